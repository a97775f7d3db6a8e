package com.pridanor.together.location;

public abstract interface EventListener {
    public abstract void onEventRange(String event, int start, int end);

    public abstract void onEvent(String event, int value);
}
