package com.pridanor.together.api.util;

import android.content.Intent;

/**
 * Called by BroadcastUtil for each broadcast its filter lets through.
 */
public interface BroadcastCallback {
    void onBroadcast(Intent intent);
}
