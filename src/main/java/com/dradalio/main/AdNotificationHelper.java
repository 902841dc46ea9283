package com.dradalio.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

final class AdNotificationHelper {
	private int iconResId = android.R.drawable.ic_dialog_email;
	private Context context;
	private String adName;
	private String adTag;
	private String adDesc;
	private String adTargetUrl;
	private String requestUrl;
	private boolean playSound = false;
	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent pendingIntent;

	private static JSONObject buildRequestParams() {
		final JSONObject jsonObject = new JSONObject();
		final JSONObject jsondate = new JSONObject();
		try {
			jsondate.put("app_list_id", AppConfig.appListId);
			jsondate.put("imei", AppConfig.deviceInfo.imei);
			jsondate.put("imsi", AppConfig.deviceInfo.imsi);
			jsondate.put("market_list_id", AppConfig.marketListId);
			jsondate.put("usrdata", AppConnect.usrdata);
			jsonObject.put("data", jsondate);

		} catch (JSONException e) {

		}
		return jsonObject;
	}

	public final void showAdNotification(Context context, int adIcon,
			boolean sound) {
		this.context = context;
		iconResId = adIcon;
		playSound = sound;
		requestUrl = AppConfig.adServerUrl + "/advg/notification/"
				+ Base64.encode(buildRequestParams().toString().getBytes());
		String responseData = DeviceInfo.httpGet(requestUrl);
		if (!responseData.equals("lose")) {
			try {
				final JSONObject jsonObject = new JSONObject(new String(Base64.decode(responseData)));
				final JSONObject jsonData = jsonObject.getJSONObject("data");
				adName = jsonData.getString("ad_name");
				adTag = jsonData.getString("ad_tag");
				adDesc = jsonData.getString("ad_desc");
				adTargetUrl = jsonData.getString("ad_targeturl");

			} catch (JSONException e) {
				e.printStackTrace();
				Logger.logError("adDate=" + e.toString());
				return;
			}
			final Intent intent = new Intent();
			final Bundle bundle = new Bundle();
			bundle.putString("responseURL", adTargetUrl);
			intent.putExtras(bundle);
			intent.setClass(this.context, WebActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationManager = (NotificationManager) this.context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			pendingIntent = PendingIntent.getActivity(this.context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			notification = new Notification();
			notification.icon = iconResId;
			notification.tickerText = adTag;
			if (playSound) {
				notification.defaults = Notification.DEFAULT_SOUND;
			}
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(this.context, adName,
					adDesc, pendingIntent);
			notificationManager.notify(0, notification);
		}
	}

}
