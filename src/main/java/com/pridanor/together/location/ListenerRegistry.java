package com.pridanor.together.location;

import java.util.ArrayList;

/**
 * Keeps the device screens that are open; each registers when created and unregisters when
 * destroyed.
 */
public class ListenerRegistry {
    private static ListenerRegistry instance = null;
    private ArrayList<Marker2> listeners = new ArrayList();

    public static ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    public void register(Marker2 listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void unregister(Marker2 listener) {
        this.listeners.remove(listener);
    }
}
