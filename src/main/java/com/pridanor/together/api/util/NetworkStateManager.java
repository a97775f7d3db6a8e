package com.pridanor.together.api.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.location.ToggleListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells each registered context's listener when the network comes up (onOpen) or goes down
 * (onClose).
 */
public class NetworkStateManager {

    private static NetworkStateManager instance = null;

    private Map<Context, BroadcastReceiver> receivers = new HashMap<Context, BroadcastReceiver>();

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            instance = new NetworkStateManager();
        }
        return instance;
    }

    public void register(Context context, final ToggleListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AppUtils.isNetworkAvailable(context)) {
                    listener.onOpen();
                } else {
                    listener.onClose();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receivers.put(context, receiver);
    }

    public void unregister(Context context) {
        BroadcastReceiver receiver = receivers.remove(context);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
