/*
 * Holds the ad settings and run state in static fields and drives ad refreshes on a private
 * HandlerThread. The constructor resolves the app and market ids, marks the app active, publishes
 * itself as the single instance and starts the worker loop with an initial message. showAd then
 * posts AdRefreshTask onto that same looper, so the constructor must have run first. pause and
 * stop clear AppConfig.active, and resume sets it again and runs AdEndTask on a new thread when an
 * ad view and a manager exist.
 */
package com.dradalio.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * 广告实际处理类
 */
final class AdSdk {

	private static int minRefreshInterval = 20;

	private static AdSdk instance;

	private EventHandler handler;

	private HandlerThread workThread;

	Context context;

	protected static String appId;

	protected static String marketId;

	static AdManager adManager;

	protected static boolean enabled = true;

	protected static float textSize = 15f;

	protected static int refreshInterval = 20;

	protected static int textColor = 0xFF000000;

	protected static int backgroundColor = 0xFF000000;

	protected static Drawable background = null;

	protected static int adWidth = 0;

	protected static float paddingLeft = 0, paddingTop = 0, paddingRight = 0;

	private static boolean running = false;

	protected static void pause() {
		if (adManager != null) {
			adManager.pause();
		}
		AppConfig.active = false;
	}

	protected static void stop() {
		if (adManager != null) {
			adManager.pause();
		}
		AppConfig.active = false;
	}

	protected static void resume() {
		// The body runs only when an ad view exists and the app is inactive, so a second resume in
		// a row does nothing.
		if (AdView.adview != null & !AppConfig.active) {
			AppConfig.active = true;
			if (adManager != null & AdManager.instance != null) {
				final HandlerThread thread = new HandlerThread(
						"juziadend_thread");
				thread.start();
				Handler handler = new Handler(thread.getLooper());
				handler.post(new AdEndTask());
			}
		}
	}

	protected AdSdk(final Context context) {
		appId = AppConfig.defaultAppId;
		marketId = AppConfig.defaultMarketId;
		try {
			// The manifest branch is taken when AppConnect.appId is a suffix of "false", for
			// example "false" itself. A null AppConnect.appId throws, which the outer catch logs,
			// leaving the defaults.
			if (!"false".endsWith(AppConnect.appId)) {
				appId = AppConnect.appId;
				marketId = AppConnect.marketId;
			} else {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA); 
				Object obj = appInfo.metaData.get("JUZI_APPID");
				// A missing JUZI_APPID entry makes toString throw, which the outer catch handles,
				// so appId keeps its default.
				appId = obj.toString();
				try{
					obj = appInfo.metaData.get("MARKET_ID");
					marketId = obj.toString();
				}catch (Exception ex) {
					// When MARKET_ID is absent, the manifest appId is kept and only the market id
					// falls back.
					marketId = "juzi";
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.logError("JuZiAd_getAppid="+ex.toString());
		}
		AppConfig.active = true;
		instance = this;
		this.context = context;
		workThread = new HandlerThread("JuZiAD_thread");
		workThread.start();
		handler = new EventHandler(this, workThread.getLooper());
		// An empty message starts the EventHandler's work on the worker looper.
		handler.obtainMessage().sendToTarget();
	}

	protected static void showAd() {
		if (enabled & AppConfig.active) {
			try {
				Thread.sleep(0L);
			} catch (InterruptedException e) {
			}
			if (AppConfig.active) {
				// instance is set only by the constructor, so calling showAd before an AdSdk
				// exists throws here.
				instance.handler.post(new AdRefreshTask());
			}
		}
	}

	/**
	 * 设置广告内容刷新间隔
	 */
	public static void setRefreshInterval(final int seconds) {
		// Values at or below the minimum are raised to it: 10 becomes 20, and 45 stays 45.
		refreshInterval = (seconds <= minRefreshInterval ? minRefreshInterval
				: seconds);
	}

}
