package com.dradalio.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载的应用安装后向服务器报告安装，并注销自己
 */
final class PackageInstallReceiver extends BroadcastReceiver {
	private final String apkName;
	private final String appId;

	PackageInstallReceiver(String apkName, String appId) {
		this.apkName = apkName;
		this.appId = appId;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final JSONObject jsonObject = new JSONObject();
		JSONObject jsondate = new JSONObject();
		try {
			jsondate.put("app_list_id", AppConfig.appListId);
			jsondate.put("market_list_id", AppConfig.marketListId);
			jsondate.put("imei", AppConfig.deviceInfo.imei);
			jsondate.put("appid", appId);
			jsondate.put("apk", apkName);
			jsondate.put("package", intent.getData() == null ? null : intent.getData().getSchemeSpecificPart());
			jsonObject.put("data", jsondate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			public void run() {
				DeviceInfo.httpGet(AppConfig.apiServerUrl + "/idva/install/" + Base64.encode(jsonObject.toString().getBytes()));
			}
		}).start();
		try {
			ApkDownloader.appContext.unregisterReceiver(this);
		} catch (Exception ex) {
			Logger.logError("unregisterReceiver=" + ex.toString());
		}
	}
}
