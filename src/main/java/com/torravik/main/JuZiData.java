/*
 * Records app usage: page views, events, errors, session ends and Wi-Fi. Each record is a small
 * JSON object that buildPayload wraps with app and device identifiers. saveReport then appends it
 * to a batch kept in PrefStore under a key for its kind, and scheduler.dispatch is called with a
 * number for that kind. getInstance holds the single instance weakly, so its finalize stores a
 * session-end record when it is collected. The constructor sets the shared static state, cleans up
 * old batches on a new day, and starts two background tasks.
 */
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

	WifiLocator wifiLocator;

	private static JSONObject eventStarts;
	private static WeakReference<JuZiData> instance; // weak, so that the session end (finalize) is reported
	/**
	 * Makes sessionStart be set once per session; finalize clears it so the next instance starts a
	 * new session.
	 */
	private static boolean initialized = false;

	private static long sessionStart;

	private static String versionName = "";

	protected static String marketId;

	protected static String appId;
	protected static Context context;

	protected static DeviceInfo deviceInfo;

	protected static JuZiRes resources;

	private static PrefStore dataStore;

	/**
	 * Index 0 is reported as upload and index 1 as download. finalize reports the growth since
	 * these values and then moves the baseline forward.
	 */
	private static long[] lastTraffic;

	/**
	 * Today's date in deviceInfo.dateFormat. It is compared with the stored date to trigger
	 * cleanup, and it is the start date in cleanup's age check.
	 */
	public static String day;

	private static String configCache;

	@SuppressWarnings("unused") boolean autoErrorEnabled = true;
	@SuppressWarnings("unused")
	private String previousPage;

	private long pageStartTime;

	static JSONObject buildPayload(JSONObject fData) {
		JSONObject payload = new JSONObject();

		try {
			payload.put("appid", appId);
			payload.put("imei", deviceInfo.deviceId);
			payload.put("market", marketId);
			payload.put("model", deviceInfo.model);
			payload.put("imsi", deviceInfo.subscriberId);
			payload.put("brand", deviceInfo.brand);
			payload.put("stropt", deviceInfo.screenSize);
			payload.put("local", "");

			payload.put("versdk", "1.0.3");
			payload.put("version", versionName);
			payload.put("release", deviceInfo.osVersion);
			payload.put("data", fData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return payload;
	}

	/**
	 * appId and marketId come from manifest meta-data. If the bundle or a key is missing, the
	 * exception is printed and the earlier values stay.
	 */
	protected static void setId(Context mContext) {
		context = mContext;
		try {

			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;

			appId = metaData.get("JUZI_APPID").toString();
			marketId = metaData.get("MARKET_ID").toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Deletes collected preference files that are more than 7 days old
	private static void cleanOldPrefs() {
		// Batch files are named "juzi_collect" + date + ".xml", and stripping both parts leaves
		// the date. A file ten days older than day gives 10 and is deleted, while one exactly 7
		// days old is kept. Names that fail to parse are skipped by the catch.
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
			// Dispatch and the stored day happen only when the listing succeeds, so a failed
			// listing retries on the next construction.
			scheduler.dispatch(3);
			dataStore.setTime(day);
			return;
		}

	}

	public static String getConfirg(String key) {
		String value = null;
		// Re-reads the stored config on every call. It returns null when nothing is stored or the
		// "config" object or key is missing.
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

	/**
	 * Parses both dates as yyyy-MM-dd and returns start minus end in whole days, cut toward zero.
	 * A start three days after the end gives 3, and the reverse gives -3.
	 */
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
		// Every call refreshes context and the ids. A new instance, with its constructor tasks, is
		// made only when none exists or the previous one was collected.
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

		// dataJson must hold a "data" object, and the stored batch is a payload whose "data" is an
		// array of such objects. Static synchronization serializes this read-modify-write. Any
		// failure, such as stored text that is not JSON, drops the record.
		try {
			if (dataStore.getCollect(key) != null) {
				JSONObject object = new JSONObject(dataStore.getCollect(key));
				JSONArray collectData = object.getJSONArray("data");

				collectData.put(dataJson.getJSONObject("data"));

				// The put above already changed the array inside object, so both branches store
				// the appended array. The branch only decides which envelope is kept: the stored
				// one when it has fewer keys, otherwise the new payload.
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
	void saveWifi(JSONObject wifi) {
		saveReport(buildPayload(wifi), "jz_init");
	}

	protected static void showLog(String msg) {
		System.out.println(msg);
	}

	public JuZiData(Context context) {

		resources = new JuZiRes(context);
		if (wifiLocator == null) {
			wifiLocator = new WifiLocator(JuZiData.context);
		}
		if (scheduler == null) {
			scheduler = new ReportDispatcher();
		}
		if (dataStore == null) {
			dataStore = new PrefStore();
		}
		if (deviceInfo == null) {
			deviceInfo = new DeviceInfo(context);
		}

		if (eventStarts == null) {
			eventStarts = new JSONObject();
		}
		lastTraffic = DeviceInfo.getTrafficBytes(JuZiData.context);
		day = deviceInfo.dateFormat.format(new Date());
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

		// Both tasks run on new threads on every construction, and the constructor does not wait
		// for them.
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
		// staytime is the seconds since sessionStart; prepage is the context's class name.
		long staytime = cur - sessionStart;
		initialized = false;
		JSONObject data = new JSONObject();

		try {
			data.put("nettype", deviceInfo.getNetworkType());
			data.put("adtime", deviceInfo.getCurrentTime());
			data.put("staytime", staytime / 1000);
			data.put("prepage", context.getClass().getName());
			long[] curTraffic = DeviceInfo.getTrafficBytes(context);
			// If either reading is null, both flows are reported as 0.
			if (curTraffic != null & lastTraffic != null) {
				data.put("uflow", curTraffic[0] - lastTraffic[0]);
				data.put("dflow", curTraffic[1] - lastTraffic[1]);
				lastTraffic = curTraffic;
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
		return deviceInfo;
	}

	public void onEvent(String eventName) {
		reportEvent(eventName, "", "", "");
	}

	public void onEvent(String eventName, String eventState) {
		reportEvent(eventName, eventState, "", "");
	}

	public void onEventBegin(String eventName) {
		try {
			// Start times are keyed by name, or name + state in the two-argument form, and a
			// repeated begin overwrites the earlier one. onEventEnd must use the same arguments: a
			// missing start makes getLong throw and no end record is saved.
			eventStarts.put(eventName, System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		reportEvent(eventName, "", "1", "");
	}

	public void onEventBegin(String eventName, String eventState) {
		try {
			eventStarts.put(eventName + eventState, System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		reportEvent(eventName, eventState, "1", "");
	}

	public void onEventEnd(String eventName) {
		try {
			// staytime carries the elapsed milliseconds as text. State "1" marks a begin, "2" an
			// end, and "" a plain event.
			reportEvent(eventName, "", "2", ""
					+ (System.currentTimeMillis() - eventStarts
							.getLong(eventName)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onEventEnd(String eventName, String eventState) {
		try {
			reportEvent(eventName, eventState, "2", ""
					+ (System.currentTimeMillis() - eventStarts
							.getLong(eventName + eventState)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onPause() {
		long timeElapsed = System.currentTimeMillis() - pageStartTime;
		// The start time is replaced by the elapsed time, so onResume must run before each onPause
		// for the next measurement to be right.
		pageStartTime = timeElapsed;
		showLog("acttime = " + pageStartTime);
		showLog("=================== onPause =======================");
		showLog("prepage = " + previousPage);
		showLog("curpage = " + context.getClass().getName());
		JSONObject data = new JSONObject();

		try {
			data.put("nettype", deviceInfo.getNetworkType());
			data.put("adtime", deviceInfo.getCurrentTime());
			data.put("staytime", timeElapsed / 1000);
			data.put("prepage", getDataRead(previousPage));
			data.put("curpage", context.getClass().getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The next pause reports this page as prepage; before the first pause, the null is sent as
		// "".
		previousPage = context.getClass().getName();

		saveReport(buildPayload(data), "jz_pv");
		// Page views and events dispatch 2, errors dispatch 5, and cleanup dispatches 3.
		scheduler.dispatch(2);
	}

	public void onResume() {
		pageStartTime = System.currentTimeMillis();
		System.out.println("==================onResume =================== ");
	}

	public void reportError(String errorContent) {
		JSONObject data = new JSONObject();

		try {
			data.put("nettype", deviceInfo.getNetworkType());
			data.put("adtime", deviceInfo.getCurrentTime());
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

			data.put("nettype", deviceInfo.getNetworkType());
			data.put("adtime", deviceInfo.getCurrentTime());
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
