package com.pridanor.together.location;

public abstract interface ToggleListener {
    public abstract void onClose();

    public abstract void onOpen();
}
