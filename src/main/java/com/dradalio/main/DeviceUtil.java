package com.dradalio.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络与存储状态，以及积分墙、更多应用、全屏广告、登录、充值、支付宝页面
 */
final class DeviceUtil {
	private Context context;

	DeviceUtil(Context context) {
		this.context = context;
	}

	protected static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 外部存储根目录，没有时为"null"
	protected static String getStoragePath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return "null";
	}

	// 服务器页面地址，参数按Base64放在路径里
	private static String pageUrl(String path, JSONObject extra) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsondate = extra == null ? new JSONObject() : extra;
		try {
			jsondate.put("app_list_id", AppConfig.appListId);
			jsondate.put("market_list_id", AppConfig.marketListId);
			jsondate.put("imei", AppConfig.deviceInfo.imei);
			jsondate.put("usrdata", AppConnect.usrdata);
			jsonObject.put("data", jsondate);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.logError(path + "=" + e.toString());
		}
		return path + Base64.encode(jsonObject.toString().getBytes());
	}

	private static boolean openPage(Context context, String url) {
		Intent intent = new Intent();
		intent.setClass(context, WebActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putString("responseURL", url);
		intent.putExtras(bundle);
		try {
			context.startActivity(intent);
			return AppConnect.listener != null;
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.logError("openPage=" + ex.toString());
			return false;
		}
	}

	protected static void showOffers(Context context) {
		if (openPage(context, pageUrl(AppConfig.adServerUrl + "/advg/offers/", null))) {
			AppConnect.listener.setShowOffers(context);
		}
	}

	protected final void showMore(Context context) {
		if (openPage(context, pageUrl(AppConfig.adServerUrl + "/advg/more/", null))) {
			AppConnect.listener.setShowMore(context);
		}
	}

	protected final void showAdFull(Context context) {
		if (openPage(context, pageUrl(AppConfig.adServerUrl + "/advg/adfull/", null))) {
			AppConnect.listener.setShowAdFull(context);
		}
	}

	protected final void login(Context context) {
		if (openPage(context, pageUrl(AppConfig.apiServerUrl + "/idva/login/", null))) {
			AppConnect.listener.setLogin(context);
		}
	}

	protected static void openRecharge(Context context) {
		openPage(context, pageUrl(AppConfig.apiServerUrl + "/idva/recharge/", null));
	}

	// 向支付页面提交订单，返回服务器的支付结果
	protected final String showAlipay(Context context, String subject, String price, String body) {
		JSONObject order = new JSONObject();
		try {
			order.put("subject", subject);
			order.put("price", price);
			order.put("body", body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return DeviceInfo.httpGet(pageUrl(AppConfig.apiServerUrl + "/idva/alipay/", order));
	}

	// 线程中支付，结果作为消息发给handler
	protected final void showAlipay(final Context context, final String subject, final String price, final String body,
			final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				handler.obtainMessage(0, showAlipay(context, subject, price, body)).sendToTarget();
			}
		}).start();
	}
}
