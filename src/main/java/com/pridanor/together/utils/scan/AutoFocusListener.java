/*
 * Camera autofocus callback that forwards each result, as a message carrying the success flag, to
 * the handler given to configure, 1.5 s later.
 */
package com.pridanor.together.utils.scan;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusListener implements Camera.AutoFocusCallback {

    private static final String TAG = AutoFocusListener.class.getSimpleName();

    private Handler autoFocusHandler;
    private int autoFocusMessage;

    void configure(Handler autoFocusHandler, int autoFocusMessage) {
        this.autoFocusHandler = autoFocusHandler;
        this.autoFocusMessage = autoFocusMessage;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (autoFocusHandler != null) {
            Message message = autoFocusHandler.obtainMessage(autoFocusMessage, success);
            autoFocusHandler.sendMessageDelayed(message, 1500L);
            // Cleared after one use, so configure must be called again before each focus request
            // whose result should be delivered; otherwise the callback is only logged.
            autoFocusHandler = null;
        } else {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }
}
