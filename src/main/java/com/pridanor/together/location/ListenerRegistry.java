package com.pridanor.together.location;

import java.util.ArrayList;

/**
 * Keeps the device screens that are open; each registers when created and unregisters when
 * destroyed.
 */
public class ListenerRegistry {
    private static ListenerRegistry instance = null;
    private ArrayList<DeviceScreen> listeners = new ArrayList();

    public static ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    public void register(DeviceScreen listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void unregister(DeviceScreen listener) {
        this.listeners.remove(listener);
    }
}
