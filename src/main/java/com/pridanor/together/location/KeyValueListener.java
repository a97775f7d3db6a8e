package com.pridanor.together.location;

public abstract interface KeyValueListener {
    public abstract void onKeyValue(String key, int value);
}
