package com.dradalio.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * SDK配置：应用id、渠道id、设备信息与服务器地址
 */
final class AppConfig {
	protected static Context context;
	protected static DeviceInfo deviceInfo;
	protected static boolean active = false;
	protected static String appId;
	protected static String defaultAppId;
	protected static String defaultMarketId;
	protected static String appListId;
	protected static String marketListId;
	protected static String markId;
	protected static String sdkNumber = "1.0.3";
	protected static String fullAdSwitch = "true";
	protected static String adServerUrl = "http://ad.adserver.example";
	protected static String apiServerUrl = "http://api.adserver.example";
	protected static String folderName;
	protected static int resultCode = Activity.RESULT_OK;

	AppConfig(Context c) {
		context = c;
		String marketId = "juzi";
		// 优先用setAppid设置的id，否则读清单里的JUZI_APPID和MARKET_ID
		if (!"false".equals(AppConnect.appId)) {
			appId = AppConnect.appId;
			marketId = AppConnect.marketId;
		} else {
			try {
				ApplicationInfo appInfo = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
				appId = appInfo.metaData.get("JUZI_APPID").toString();
				if (appInfo.metaData.get("MARKET_ID") != null) {
					marketId = appInfo.metaData.get("MARKET_ID").toString();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.logError("JuZiAd_getAppid=" + ex.toString());
			}
		}
		defaultAppId = appListId = appId;
		defaultMarketId = marketListId = markId = marketId;
		folderName = appId;
		deviceInfo = new DeviceInfo(c);
	}

	protected final void destroy() {
		active = false;
	}
}
