/*
 * Static wrappers over android.util.Log that prefix every message with a fixed label, at info,
 * warning or error level.
 */
package com.pridanor.together.commons;

import android.util.Log;

public class LogUtil {

	public static void logInfo(String tag, String msg) {
		Log.i(tag, "result:" + msg);
	}

	public static void logWarning(String tag, String msg) {
		Log.w(tag, "result:" + msg);
	}

	public static void logError(String tag, Object msg) {
		Log.e(tag, "LM Together : " + msg);
	}

}
