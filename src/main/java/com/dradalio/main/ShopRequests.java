package com.dradalio.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ShopRequests {

	static String lastMessage = "lose";

	protected static String getAdGold2() {
		final JSONObject jsonObject = new JSONObject();
		final JSONObject jsondate = new JSONObject();
		try {
			jsondate.put("app_list_id", AppConfig.appListId);
			jsondate.put("market_list_id", AppConfig.marketListId);
			jsondate.put("imei", AppConfig.deviceInfo.imei);
			jsonObject.put("data", jsondate);
		} catch (JSONException e) {

			e.printStackTrace();
			Logger.logError("getAdGold=" + e.toString());
		}
		Logger.flushLog();
		final String responseData = DeviceInfo.httpGet(AppConfig.adServerUrl	+ "/advg/usrinfo/" + Base64.encode(jsonObject.toString().getBytes()));
		if (responseData != null) {
			if (responseData.equals("lose")) {
				return "Error:linkexceptional";
			} else {
				return responseData;
			}
		} else {
			return responseData;
		}

	}

	protected static String toChangeMoney(int point, String usrdata) {
		final String responseData = requestChangeMoney(point, usrdata);
		final byte[] mbyte = Base64.decode(responseData);
		final String responseString = new String(mbyte);
		try {
			final JSONObject j = new JSONObject(responseString);
			lastMessage = j.getString("message");
		} catch (JSONException e) {
			lastMessage = null;
			e.printStackTrace();
			Logger.logError("toChangeMoney=" + e.toString());
		}
		Logger.flushLog();
		return lastMessage;
	}

	protected static String getAdGoldWithDialog(Context context) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		// shown on the calling thread, which cancels it: a dialog is dismissed on the thread that showed it
		new ServerConnectDialogTask(context, progressDialog).run();
		final JSONObject jsonObject = new JSONObject();
		final JSONObject jsondate = new JSONObject();
		try {
			jsondate.put("app_list_id", AppConfig.appListId);
			jsondate.put("market_list_id", AppConfig.marketListId);
			jsondate.put("imei", AppConfig.deviceInfo.imei);
			jsonObject.put("data", jsondate);
		} catch (JSONException e) {

			e.printStackTrace();
			Logger.logError("getAdGold=" + e.toString());
		}
		Logger.flushLog();
		final String responseData = DeviceInfo.httpGet(AppConfig.adServerUrl	+ "/advg/usrinfo/" + Base64.encode(jsonObject.toString().getBytes()));
		progressDialog.cancel();
		if (responseData != null) {
			if (responseData.equals("lose")) {
				return "Error:linkexceptional";
			} else {
				return responseData;
			}
		} else {
			return responseData;
		}

	}

	protected static String changeMoneyWithDialog(Context context, int point,
			String usrdata) {
		final HandlerThread handlerThread = new HandlerThread(
				"acmeadend_thread");
		handlerThread.start();
		final Handler mhandler = new Handler(handlerThread.getLooper());
		final ProgressDialog progressDialog = new ProgressDialog(context);
		new ConnectingProgressTask(context, progressDialog).run(); // shown on the thread it was made on, where its dismiss runs
		final String responseData = requestChangeMoney(point, usrdata);
		Logger.flushLog();

		final byte[] mbyte = Base64.decode(responseData);
		final String responseString = new String(mbyte);
		try {
			final JSONObject j = new JSONObject(responseString);
			lastMessage = j.getString("message");
		} catch (JSONException e) {
			lastMessage = "lose";
			e.printStackTrace();
			Logger.logError("toChangeMoney=" + e.toString());
		}
		Logger.flushLog();
		mhandler.post(new PurchaseResultToastTask(context, progressDialog));
		if (lastMessage != null) {
			if (lastMessage.equals("lose")) {
				if (!"null".equals(pendingSaveData)) {
					String josn = CpaPreferenceStore
							.getSavedJosn(AppConfig.context);
					if ("null".equals(josn)) {
						josn = pendingSaveData;
					} else {
						josn = josn + ";" + pendingSaveData;
					}
					final SharedPreferences mysp = AppConfig.context
							.getSharedPreferences("juziNumber",
									Context.MODE_PRIVATE);
					final SharedPreferences.Editor ed = mysp.edit();
					ed.clear();
					if (josn.length() > 1000) {
						josn = "null";
					}
					ed.putString("josn", josn);
			        ed.commit();  //提交数据存入到xml文件中  
				}
				return "linkexceptional";
			} else {
				return lastMessage;
			}
		} else {
			return lastMessage;
		}

	}

	private static String pendingSaveData = "null";

	private static String requestChangeMoney(int point, String usrdata) {
		pendingSaveData = "null";
		if (point <= 0) {
			return "lose";
		} else {
			pendingSaveData = IdGenerator.nextId() + "";
			final JSONObject jsonObject = new JSONObject();
			final JSONObject jsondate = new JSONObject();
			try {
				jsondate.put("app_list_id", AppConfig.appListId);
				jsondate.put("market_list_id", AppConfig.marketListId);
				jsondate.put("imei", AppConfig.deviceInfo.imei);
				jsondate.put("money", point);
				jsondate.put("flownumber", pendingSaveData);
				jsondate.put("usrdata", usrdata);
				jsonObject.put("data", jsondate);
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.logError("toChangeMoneys=" + e.toString());
			}
			return DeviceInfo.httpGet(AppConfig.apiServerUrl + "/idva/chgmnyva/"
					+ Base64.encode(jsonObject.toString().getBytes()));
		}
	}

	protected static String toAction(String ctype) {
		final JSONObject jsonObject = new JSONObject();
		final JSONObject jsondate = new JSONObject();
		try {
			jsondate.put("app_list_id", AppConfig.appListId);
			jsondate.put("market_list_id", AppConfig.marketListId);
			jsondate.put("imei", AppConfig.deviceInfo.imei);
			jsondate.put("imsi", AppConfig.deviceInfo.imsi);
			jsondate.put("action_id", ctype);
			jsondate.put("usrdata", AppConnect.usrdata);
			jsonObject.put("data", jsondate);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.logError("toAction=" + e.toString());
		}
		return DeviceInfo.httpGet(AppConfig.apiServerUrl + "/idva/usraction/"
				+ Base64.encode(jsonObject.toString().getBytes()));
	}

	protected static String expendGoods(JSONArray sc) {
		final JSONObject jsonObject = new JSONObject();
		final JSONObject jsondate = new JSONObject();
		try {
			jsondate.put("app_list_id", AppConfig.appListId);
			jsondate.put("market_list_id", AppConfig.marketListId);
			jsondate.put("usrdata", AppConnect.usrdata);
			jsondate.put("imei", AppConfig.deviceInfo.imei);
			jsondate.put("goods", sc);
			jsonObject.put("data", jsondate);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.logError("ExpendGoods=" + e.toString());
		}
		Logger.flushLog();
		final String responseData = DeviceInfo.httpGet(AppConfig.apiServerUrl
				+ "/idva/svgoodsdk/"
				+ Base64.encode(jsonObject.toString().getBytes()));
		if (responseData != null) {
			if (responseData.equals("lose")) {
				return "Error:linkexceptional";
			} else {
				return responseData;
			}
		} else {
			return responseData;
		}
	}

	protected static String getSmsData() {
		final JSONObject jsonObject = new JSONObject();
		final JSONObject jsondate = new JSONObject();
		try {
			jsondate.put("app_list_id", AppConfig.appListId);
			jsondate.put("market_list_id", AppConfig.marketListId);
			jsondate.put("imei", AppConfig.deviceInfo.imei);
			jsonObject.put("data", jsondate);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.logError("getDataSMS=" + e.toString());
		}

		return DeviceInfo.httpGet(AppConfig.apiServerUrl + "/idva/sms/"
				+ Base64.encode(jsonObject.toString().getBytes()));

	}

	protected static String requestData(String url) {
		return DeviceInfo.httpGet(url);
	}

	protected static String getTypedData(String flag) {
		final JSONObject jsonObject = new JSONObject();
		final JSONObject jsondate = new JSONObject();
		try {
			jsondate.put("app_list_id", AppConfig.appListId);
			jsondate.put("market_list_id", AppConfig.marketListId);
			jsondate.put("imei", AppConfig.deviceInfo.imei);
			jsonObject.put("data", jsondate);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.logError("getData=" + e.toString());
		}
		return DeviceInfo.httpGet(AppConfig.apiServerUrl + "/idva/" + flag + "/"
				+ Base64.encode(jsonObject.toString().getBytes()));
	}
}
