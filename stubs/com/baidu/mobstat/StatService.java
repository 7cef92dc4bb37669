/** Stand-in for the Baidu statistics SDK's StatService: every call is only logged (no network). */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	private static final String TAG = "StatService";

	/** Logs the application key. */
	public static void setAppKey(String appKey) {
		Log.d(TAG, "setAppKey " + appKey);
	}

	/** Logs the distribution channel. */
	public static void setAppChannel(String channel) {
		Log.d(TAG, "setAppChannel " + channel);
	}

	/** Logs that a page came to the front. */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	/** Logs that a page left the front. */
	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	/** Logs an event with its id and label. */
	public static void onEvent(Context context, String id, String label) {
		Log.d(TAG, "onEvent " + id + " " + label);
	}
}
