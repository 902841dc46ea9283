package com.torravik.main;

import static com.torravik.main.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class JuZiDataTest {
	private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

	@Before
	public void setUp() throws Exception {
		SdkHost.setUp();
	}

	/** The last record of the last batch uploaded under key, once count batches arrived. */
	private static JSONObject last(String key, int count) throws Exception {
		waitFor(() -> ReportServer.uploads(key).size() == count);
		JSONArray data = ReportServer.uploads(key).get(count - 1).getJSONArray("data");
		return data.getJSONObject(data.length() - 1);
	}

	@Test
	public void getInstanceFetchesConfigurationAndUploadsStartUp() throws Exception {
		ReportServer.setConfig("{\"policy\":\"1\",\"config\":{\"feedback\":\"0\"}}");
		SdkHost.start();
		JSONObject batch = ReportServer.uploads("jz_init").get(0);
		assertEquals("qzms0001", batch.getString("appid"));
		assertEquals("android_market", batch.getString("market"));
		assertEquals("860000000000001", batch.getString("imei"));
		assertEquals("460001234567890", batch.getString("imsi"));
		assertEquals(Build.MODEL, batch.getString("model"));
		assertEquals(Build.BRAND, batch.getString("brand"));
		assertEquals(Build.VERSION.RELEASE, batch.getString("release"));
		assertEquals("1.0", batch.getString("version"));
		JSONArray data = batch.getJSONArray("data");
		assertEquals(2, data.length());
		// on Wi-Fi the start-up batch also carries the Wi-Fi the phone is on
		JSONObject wifi = data.getJSONObject(0);
		assertEquals("\"office\"", wifi.getString("ssid"));
		assertEquals("00:11:22:33:44:55", wifi.getString("bssid"));
		assertEquals(-55, wifi.getInt("rssi"));
		JSONObject startUp = data.getJSONObject(1);
		assertEquals(1, startUp.getInt("nettype"));
		assertTrue(startUp.getString("adtime").matches(TIME));
		assertEquals("0", JuZiData.getConfirg("feedback"));
		// what was sent is no longer kept
		assertNull(new PrefStore().getCollect("jz_init"));
	}

	@Test
	public void recordsEventsPagesAndErrorsAndReturnsConfiguration() throws Exception {
		JuZiData juzi = SdkHost.start();
		String page = SdkHost.activity.getClass().getName();
		juzi.onEvent("open_lesson", "course1");
		JSONObject event = last("jz_ua", 1);
		assertEquals("open_lesson", event.getString("action"));
		assertEquals("course1", event.getString("tag"));
		assertEquals("", event.getString("state"));
		juzi.onEventBegin("record");
		assertEquals("1", last("jz_ua", 2).getString("state"));
		Thread.sleep(100);
		juzi.onEventEnd("record");
		event = last("jz_ua", 3);
		assertEquals("2", event.getString("state"));
		long elapsed = Long.parseLong(event.getString("staytime"));
		assertTrue(elapsed >= 100 && elapsed < 5000);

		juzi.onResume();
		Thread.sleep(1100);
		juzi.onPause();
		JSONObject view = last("jz_pv", 1);
		assertEquals("", view.getString("prepage"));
		assertEquals(page, view.getString("curpage"));
		assertEquals(1, view.getLong("staytime"));
		juzi.onResume();
		juzi.onPause();
		view = last("jz_pv", 2);
		assertEquals(page, view.getString("prepage"));
		assertEquals(0, view.getLong("staytime"));

		juzi.reportError("NullPointerException at Lesson");
		JSONObject error = last("jz_err", 1);
		assertEquals("NullPointerException at Lesson", error.getString("content"));
		assertTrue(error.getString("adtime").matches(TIME));

		assertEquals("1", JuZiData.getConfirg("feedback"));
		assertEquals("1", JuZiData.getConfirgJson().getString("policy"));
	}

	/** Puts the policy into the fetched configuration, as the server would hand it out. */
	private static void policy(String policy) {
		new PrefStore().setConfig("{\"policy\":\"" + policy + "\",\"config\":{}}");
	}

	private static List<String> actions(String key, int batch) throws Exception {
		JSONArray data = ReportServer.uploads(key).get(batch).getJSONArray("data");
		List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			out.add(item.has("action") ? item.getString("action") : item.getString("content"));
		}
		return out;
	}

	/** Lets a dispatch that should send nothing show itself. */
	private static void settle() throws Exception {
		Thread.sleep(200);
		waitFor(() -> true);
	}

	@Test
	public void sendPoliciesChooseWhichBatchesGo() throws Exception {
		SdkHost.network("MOBILE", "cmnet");
		JuZiData juzi = SdkHost.start();
		// off Wi-Fi the start-up batch has no Wi-Fi record
		JSONArray startUp = ReportServer.uploads("jz_init").get(0).getJSONArray("data");
		assertEquals(1, startUp.length());
		assertEquals(2, startUp.getJSONObject(0).getInt("nettype"));

		// 2: only the start-up dispatch sends (start-up, session end, error, feedback batches)
		policy("2");
		juzi.onEvent("p2");
		juzi.reportError("e2");
		settle();
		assertTrue(ReportServer.uploads("jz_err").isEmpty());
		JuZiData.scheduler.dispatch(1);
		waitFor(() -> ReportServer.uploads("jz_err").size() == 1);
		assertEquals(List.of("e2"), actions("jz_err", 0));

		// 4: nothing goes off Wi-Fi
		policy("4");
		juzi.reportError("e4");
		settle();
		assertEquals(1, ReportServer.uploads("jz_err").size());

		// 3: any dispatch sends every batch
		policy("3");
		juzi.onEvent("p3");
		waitFor(() -> ReportServer.uploads("jz_ua").size() == 1 && ReportServer.uploads("jz_err").size() == 2);
		assertEquals(List.of("p2", "p3"), actions("jz_ua", 0));
		assertEquals(List.of("e4"), actions("jz_err", 1));

		// 4 on Wi-Fi, and 1: a dispatch sends its own batches only
		policy("4");
		juzi.onEvent("p4");
		SdkHost.network("WIFI", null);
		juzi.reportError("e4wifi");
		waitFor(() -> ReportServer.uploads("jz_err").size() == 3);
		policy("1");
		SdkHost.network("MOBILE", "cmnet");
		juzi.reportError("e1");
		waitFor(() -> ReportServer.uploads("jz_err").size() == 4);
		assertEquals(List.of("e1"), actions("jz_err", 3));
		assertEquals(1, ReportServer.uploads("jz_ua").size());
		juzi.onEvent("p1");
		waitFor(() -> ReportServer.uploads("jz_ua").size() == 2);
		assertEquals(List.of("p4", "p1"), actions("jz_ua", 1));
	}

	@Test
	public void failedUploadKeepsRecordsForTheNextDispatch() throws Exception {
		JuZiData juzi = SdkHost.start();
		ReportServer.setDown(true);
		juzi.onEvent("offline");
		settle();
		assertTrue(new PrefStore().getCollect("jz_ua").contains("offline"));
		ReportServer.setDown(false);
		juzi.onEvent("online");
		waitFor(() -> ReportServer.uploads("jz_ua").size() == 1);
		assertEquals(List.of("offline", "online"), actions("jz_ua", 0));
		assertNull(new PrefStore().getCollect("jz_ua"));
	}

	@Test
	public void recordSavedWhileItsBatchIsSentGoesWithTheNextSendOnce() throws Exception {
		JuZiData juzi = SdkHost.start();
		CountDownLatch held = ReportServer.hold();
		juzi.onEvent("first");
		assertTrue(held.await(5, TimeUnit.SECONDS));
		juzi.onEvent("second");
		// a second run of the same Uploader, as two dispatches close together start it
		Field ua = ReportDispatcher.class.getDeclaredField("uaTask");
		ua.setAccessible(true);
		new Thread((Uploader) ua.get(JuZiData.scheduler)).start();
		ReportServer.release();
		List<String> sent = new java.util.ArrayList<>();
		waitFor(() -> {
			sent.clear();
			try {
				for (int i = 0; i < ReportServer.uploads("jz_ua").size(); i++) {
					sent.addAll(actions("jz_ua", i));
				}
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return sent.contains("second");
		});
		assertEquals(List.of("first", "second"), sent);
		assertNull(new PrefStore().getCollect("jz_ua"));
	}

	@Test
	public void worksInAnAppBuiltForAndroid7OrLater() throws Exception {
		// such an app is refused world-readable preferences (SecurityException)
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
		JuZiData juzi = SdkHost.start();
		juzi.onEvent("open_lesson");
		assertEquals("open_lesson", last("jz_ua", 1).getString("action"));
	}

	@Test
	public void sessionEndIsSavedWhenTheAppLetsGoOfJuZiData() throws Exception {
		JuZiData juzi = SdkHost.start();
		for (int i = 0; i < 3; i++) { // the ends of earlier tests' sessions
			System.gc();
			System.runFinalization();
		}
		new PrefStore().removeCollect("jz_fina");
		juzi = null;
		for (int i = 0; i < 50 && new PrefStore().getCollect("jz_fina") == null; i++) {
			System.gc();
			System.runFinalization();
			Thread.sleep(20);
		}
		JuZiData.scheduler.dispatch(1);
		JSONObject end = last("jz_fina", 1);
		assertEquals(SdkHost.activity.getClass().getName(), end.getString("prepage"));
		assertTrue(end.getLong("staytime") < 60);
	}
}
