package com.dradalio.main;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告条管理：向服务器请求广告并显示
 */
final class AdManager {
	static AdManager instance;

	private final Context context;

	AdBanner banner;

	AdManager(Context context) {
		this.context = context;
		instance = this;
	}

	protected final void refresh() {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsondate = new JSONObject();
		try {
			jsondate.put("app_list_id", AppConfig.appListId);
			jsondate.put("market_list_id", AppConfig.marketListId);
			jsondate.put("imei", AppConfig.deviceInfo.imei);
			jsondate.put("imsi", AppConfig.deviceInfo.imsi);
			jsondate.put("usrdata", AppConnect.usrdata);
			jsonObject.put("data", jsondate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String responseData = DeviceInfo.httpGet(AppConfig.adServerUrl + "/advg/banner/"
				+ Base64.encode(jsonObject.toString().getBytes()));
		if (responseData.equals("lose") || !AppConfig.active) {
			return;
		}
		try {
			JSONObject d = new JSONObject(new String(Base64.decode(responseData))).getJSONObject("data");
			AdBanner next = new AdBanner();
			next.show(context, d.optString("adshowtype"), d.optString("res"), d.getString("title"), d.getString("img_url"),
					d.optString("style", "0"), d.optString("wap_url", null), d.optString("subtitle"), d.optString("screenready", "null"));
			banner = next;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError("adBanner=" + e.toString());
		}
	}

	protected final void pause() {
		if (banner != null) {
			banner.hide();
		}
	}
}
