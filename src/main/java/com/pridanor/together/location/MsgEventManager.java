package com.pridanor.together.location;

import java.util.ArrayList;

/**
 * Keeps the message screens that are open; each registers when created and unregisters when
 * destroyed.
 */
public class MsgEventManager {
    private static MsgEventManager instance = null;
    private ArrayList<Hook> hooks = new ArrayList();

    public static MsgEventManager getInstance() {
        if (instance == null) {
            instance = new MsgEventManager();
        }
        return instance;
    }

    public void register(Hook hook) {
        if (!this.hooks.contains(hook)) {
            this.hooks.add(hook);
        }
    }

    public void unregister(Hook hook) {
        this.hooks.remove(hook);
    }
}
