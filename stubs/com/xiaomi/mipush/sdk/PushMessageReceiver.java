/* Stand-in for the Xiaomi push SDK (the app's push receiver base), for running under Robolectric. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the MiPushMessage in the intent's "key_message" extra. With the action MESSAGE_ARRIVED it
 * goes to onNotificationMessageArrived; otherwise a pass-through message goes to
 * onReceivePassThroughMessage and a notification message (one the user tapped) to
 * onNotificationMessageClicked.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String KEY_MESSAGE = "key_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE);
        if (message == null) {
            return;
        }
        if (MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (message.getPassThrough() == 1) {
            onReceivePassThroughMessage(context, message);
        } else {
            onNotificationMessageClicked(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }
}
