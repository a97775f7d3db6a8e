package com.pridanor.together.utils.thread;

import android.content.Context;
import android.util.Log;

/**
 * The context is stored but never used.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;

    public CrashHandler(Context context) {
        this.context = context;
    }

    // Uncaught exceptions are logged; the app goes on without the thread
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e("CrashHandler", "Uncaught exception in thread " + thread.getName(), e);
    }
}
