package com.pridanor.together.api.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * A receiver that hands every broadcast to its callback, plus the matching filter and sender for
 * the app's own action strings.
 */
public class BroadcastUtil extends BroadcastReceiver {

    private BroadcastCallback callback;

    public BroadcastUtil(BroadcastCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onBroadcast(intent);
    }

    public IntentFilter createIntentFilter(String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    /**
     * Sends action with the given extras, which may be null.
     */
    public static void sendBroadcast(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }
}
