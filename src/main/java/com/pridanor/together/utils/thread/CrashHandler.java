package com.pridanor.together.utils.thread;

import android.content.Context;

/**
 * The context is stored but never used.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;

    public CrashHandler(Context context) {
        this.context = context;
    }

    // Uncaught exceptions are silently ignored
    @Override
    public void uncaughtException(Thread thread, Throwable e) {

    }
}
