/*
 * Stand-in for the Domob ad SDK's update check (cn.domob.android.ads.DomobAdManager), which can't be had here.
 * It keeps only the call the app makes and logs that no update is offered.
 */
package cn.domob.android.ads;

import android.content.Context;
import android.util.Log;

public class DomobAdManager {
	public static void checkUpdate(Context context) {
		Log.i("DomobAdManager", "checkUpdate " + context.getPackageName() + ": no update offered");
	}
}
