/*
 * Logs a warning under one tag, only when isDebug is true, which it is not here.
 */
package com.zenrano.kidsongs3.utils;

import android.util.Log;

public class LogInfo {

	private static boolean isDebug = false;

	private static String TAG = "zenrano";

	public static void log(String log) {
		if (isDebug) {
			Log.w(TAG, log);
		}
	}
}
