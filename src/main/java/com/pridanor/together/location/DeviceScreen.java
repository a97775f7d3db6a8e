package com.pridanor.together.location;

public abstract interface DeviceScreen {
}
