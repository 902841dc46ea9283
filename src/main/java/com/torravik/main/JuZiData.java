package com.torravik.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JuZiData {

	static ReportDispatcher scheduler;

	WifiLocator configLoader;

	private static JSONObject eventStarts;
	private static WeakReference<JuZiData> instance; // weak, so that the session end (finalize) is reported
	private static boolean initialized = false;

	private static long sessionStart;

	private static String versionName = "";

	protected static String market_m;

	protected static String appid_m;
	protected static Context context;

	protected static DeviceInfo ji;

	protected static JuZiRes jr;

	private static PrefStore dataStore;

	private static long[] lastTraffic;

	public static String day;

	private static String configCache;

	@SuppressWarnings("unused") boolean autoErrorEnabled = true;
	@SuppressWarnings("unused")
	private String previousPage;

	private long pageStartTime;

	static JSONObject buildPayload(JSONObject fData) {
		JSONObject pyload = new JSONObject();

		try {
			pyload.put("appid", appid_m);
			pyload.put("imei", ji.deviceId);
			pyload.put("market", market_m);
			pyload.put("model", ji.model);
			pyload.put("imsi", ji.subscriberId);
			pyload.put("brand", ji.brand);
			pyload.put("stropt", ji.screenSize);
			pyload.put("local", "");

			pyload.put("versdk", "1.0.3");
			pyload.put("version", versionName);
			pyload.put("release", ji.osVersion);
			pyload.put("data", fData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pyload;
	}

	protected static void setId(Context mContext) {
		context = mContext;
		try {

			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;

			appid_m = metaData.get("JUZI_APPID").toString();
			market_m = metaData.get("MARKET_ID").toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Deletes collected preference files that are more than 7 days old
	private static void cleanOldPrefs() {
		String path = "/data/data/" + context.getPackageName()
				+ "/shared_prefs";
		File file = new File(path);
		String[] names = file.list();
		if (names != null) {
			showLog(" readLine = " + String.valueOf(names.length));
			for (int i = 0; i < names.length; i++) {
				if (names[i].contains("juzi_collect")) {
					String time = names[i].replaceAll(".xml", "")
							.replaceAll("juzi_collect", "");
					try {
						if (getDiffer(day, time) > 7) {
							new File(file, names[i]).delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			scheduler.dispatch(3);
			dataStore.setTime(day);
			return;
		}

	}

	public static String getConfirg(String key) {
		String value = null;
		configCache = dataStore.getConfig();
		if (configCache != null) {
			try {
				JSONObject jsonObjectCache = new JSONObject(configCache);
				showLog("getConfirg = " + jsonObjectCache);
				value = jsonObjectCache.getJSONObject("config").getString(key);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return value;
	}

	public static JSONObject getConfirgJson() {
		JSONObject value = null;
		configCache = dataStore.getConfig();
		if (configCache != null) {
			try {
				JSONObject jsonObjectCache = new JSONObject(configCache);

				value = jsonObjectCache;
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return value;
	}

	protected static long getDiffer(String startTime, String endTime)
			throws ParseException {
		long quot = 0;
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = ft.parse(startTime);
		Date date2 = ft.parse(endTime);
		quot = date1.getTime() - date2.getTime();
		quot = quot / 1000 / 60 / 60 / 24;

		showLog("相差" + quot + "天");
		return quot;
	}

	public static JuZiData getInstance(Context context) {

		JuZiData.context = context;
		setId(context);
		JuZiData juzi = instance == null ? null : instance.get();
		if (juzi == null) {
			try {
				versionName = context
						.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {

				e.printStackTrace();
			}
			juzi = new JuZiData(context);
			instance = new WeakReference<JuZiData>(juzi);
		}
		return juzi;
	}

	// Appends the payload's data entry to the batch stored under the key
	static synchronized void saveReport(JSONObject dataJson, String key) {

		try {
			if (dataStore.getCollect(key) != null) {
				JSONObject object = new JSONObject(dataStore.getCollect(key));
				JSONArray collectData = object.getJSONArray("data");

				collectData.put(dataJson.getJSONObject("data"));

				if (object.length() < dataJson.length()) {

					object.put("data", collectData);
					dataStore.putCollect(key, object.toString());
				} else {
					dataJson.put("data", collectData);
					dataStore.putCollect(key, dataJson.toString());
				}
			} else {

				JSONArray collectData = new JSONArray();
				collectData.put(dataJson.getJSONObject("data"));
				dataJson.put("data", collectData);
				dataStore.putCollect(key, dataJson.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		showLog("setDate == " + dataStore.getCollect(key));
	}

	// Saves the Wi-Fi the phone is on as a record of the init batch
	void handleConfig(JSONObject wifi) {
		saveReport(buildPayload(wifi), "jz_init");
	}

	protected static void showLog(String msg) {
		System.out.println(msg);
	}

	public JuZiData(Context context) {

		jr = new JuZiRes(context);
		if (configLoader == null) {
			configLoader = new WifiLocator(JuZiData.context);
		}
		if (scheduler == null) {
			scheduler = new ReportDispatcher();
		}
		if (dataStore == null) {
			dataStore = new PrefStore();
		}
		if (ji == null) {
			ji = new DeviceInfo(context);
		}

		if (eventStarts == null) {
			eventStarts = new JSONObject();
		}
		lastTraffic = ji.getTrafficBytes(JuZiData.context);
		day = ji.dateFormat.format(new Date());
		if (!day.equals(dataStore.getTime())) {
			cleanOldPrefs();
		}

		if (!initialized) {
			if (configCache == null) {
				configCache = dataStore.getConfig();
			}
			sessionStart = System.currentTimeMillis();
			initialized = true;
		}

		newThread(new ConfigUploadTask("appconfig"));
		newThread(new InitReportTask(this));
	}

	private Thread newThread(Runnable run) {

		Thread thread = new Thread(run);
		thread.start();

		return thread;
	}

	public String getDataRead(String nullData) {
		if (nullData == null) {
			return "";
		} else {
			return nullData;
		}
	}

	public void autoError(boolean enable) {
		autoErrorEnabled = enable;
	}

	@Override
	public void finalize() {
		long cur = System.currentTimeMillis();
		long staytime = cur - sessionStart;
		initialized = false;
		JSONObject data = new JSONObject();

		try {
			data.put("nettype", ji.getNetworkType());
			data.put("adtime", ji.getCurrentTime());
			data.put("staytime", staytime / 1000);
			data.put("prepage", context.getClass().getName());
			long[] cur_m = ji.getTrafficBytes(context);
			if (cur_m != null & lastTraffic != null) {
				data.put("uflow", cur_m[0] - lastTraffic[0]);
				data.put("dflow", cur_m[1] - lastTraffic[1]);
				lastTraffic = cur_m;
			} else {
				data.put("uflow", 0);
				data.put("dflow", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		saveReport(buildPayload(data), "jz_fina");
	}

	protected DeviceInfo getJuZiInfo() {
		return ji;
	}

	public void onEvent(String eventName) {
		reportEvent(eventName, "", "", "");
	}

	public void onEvent(String eventName, String evenState) {
		reportEvent(eventName, evenState, "", "");
	}

	public void onEventBegin(String eventName) {
		try {
			eventStarts.put(eventName, System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		reportEvent(eventName, "", "1", "");
	}

	public void onEventBegin(String eventName, String evenState) {
		try {
			eventStarts.put(eventName + evenState, System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		reportEvent(eventName, evenState, "1", "");
	}

	public void onEventEnd(String eventName) {
		try {
			reportEvent(eventName, "", "2", ""
					+ (System.currentTimeMillis() - eventStarts
							.getLong(eventName)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onEventEnd(String eventName, String evenState) {
		try {
			reportEvent(eventName, evenState, "2", ""
					+ (System.currentTimeMillis() - eventStarts
							.getLong(eventName + evenState)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onPause() {
		long timeElapsed = System.currentTimeMillis() - pageStartTime;
		pageStartTime = timeElapsed;
		showLog("acttime = " + pageStartTime);
		showLog("=================== onPause =======================");
		showLog("prepage = " + previousPage);
		showLog("curpage = " + context.getClass().getName());
		JSONObject data_m = new JSONObject();

		try {
			data_m.put("nettype", ji.getNetworkType());
			data_m.put("adtime", ji.getCurrentTime());
			data_m.put("staytime", timeElapsed / 1000);
			data_m.put("prepage", getDataRead(previousPage));
			data_m.put("curpage", context.getClass().getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		previousPage = context.getClass().getName();

		saveReport(buildPayload(data_m), "jz_pv");
		scheduler.dispatch(2);
	}

	public void onResume() {
		pageStartTime = System.currentTimeMillis();
		System.out.println("==================onResume =================== ");
	}

	public void reportError(String errorContent) {
		JSONObject data = new JSONObject();

		try {
			data.put("nettype", ji.getNetworkType());
			data.put("adtime", ji.getCurrentTime());
			data.put("content", errorContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		saveReport(buildPayload(data), "jz_err");
		scheduler.dispatch(5);

	}

	private void reportEvent(String action, String tag, String state,
			String staytime) {
		JSONObject data = new JSONObject();
		try {

			data.put("nettype", ji.getNetworkType());
			data.put("adtime", ji.getCurrentTime());
			data.put("action", getDataRead(action));
			data.put("tag", getDataRead(tag));
			data.put("state", getDataRead(state));
			data.put("staytime", getDataRead(staytime));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		saveReport(buildPayload(data), "jz_ua");
		scheduler.dispatch(2);
	}

	public void setAutoLocation(boolean enabled) {

	}

	public void setSessionContinueMillis(long seconds) {

	}

	public void showFeedback() {
		Intent intent = new Intent(context, FeedbackActivity.class);
		context.startActivity(intent);

	}
}
