/*
 * Stand-in for the Umeng analytics SDK (com.mobclick.android.MobclickAgent), which can't be had here.
 * It keeps only the calls the app makes and logs each one; nothing is sent anywhere.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}

	public static void onError(Context context) {
		Log.i(TAG, "onError " + context.getClass().getName());
	}
}
