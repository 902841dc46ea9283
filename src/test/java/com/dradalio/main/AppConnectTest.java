package com.dradalio.main;

import static com.dradalio.main.SdkHost.host;
import static com.dradalio.main.SdkHost.network;
import static com.dradalio.main.SdkHost.nextStarted;
import static com.dradalio.main.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AppConnectTest {
	private Activity activity;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		activity = host();
		notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void getInstanceConfiguresFromManifestOrSetAppidAndPlaysANotificationAdThatOpensItsPage() throws Exception {
		AppConnect connect = AppConnect.getInstance(activity);
		assertSame(connect, AppConnect.getInstance(activity, "user7"));
		assertEquals("user7", AppConnect.usrdata);
		new AppConnect(activity);
		assertEquals("qzms0001", AppConfig.appId);
		assertEquals("android_market", AppConfig.marketListId);
		AppConnect.setAppid("demo42", "store9");
		new AppConnect(activity);
		assertEquals("demo42", AppConfig.appListId);
		assertEquals("store9", AppConfig.markId);

		waitFor(() -> notifications.getNotification(0) != null);
		Notification ad = notifications.getNotification(0);
		Intent page = shadowOf(ad.contentIntent).getSavedIntent();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("responseURL").startsWith("http://ad.adserver.example/advg/page/"));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		assertEquals(page.getStringExtra("responseURL"), shadowOf(SdkHost.webView(web)).getLastLoadedUrl());
		assertTrue(SdkHost.load(page.getStringExtra("responseURL")).contains("JuZiUrl.getImei()"));
	}

	@Test
	public void timedNotificationAdWaitsItsSeconds() throws Exception {
		AppConnect connect = new AppConnect(activity);
		waitFor(() -> notifications.getNotification(0) != null);
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		connect.playNotificationAd(activity, 30, true);
		Thread.sleep(500);
		assertNull(notifications.getNotification(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		waitFor(() -> notifications.getNotification(0) != null);
		assertEquals(Notification.DEFAULT_SOUND, notifications.getNotification(0).defaults);
	}

	@Test
	public void pointsAreTheServersUserInfoAndASpendNeedsABalance() throws Exception {
		AppConnect connect = new AppConnect(activity);
		assertEquals(0, new JSONObject(connect.getPoints()).getInt("points"));
		assertEquals(AppConfig.deviceInfo.imei, new JSONObject(connect.getPoints(activity)).getString("imei"));
		assertEquals("Lackofbalance", connect.spendPoints(5));
		assertEquals("Lackofbalance", connect.spendPoints(5, activity));
		waitFor(SdkHost::activityStarted);
		assertTrue(nextStarted().getStringExtra("responseURL").startsWith("http://api.adserver.example/idva/recharge/"));
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

		AdServer.setBalance(30);
		assertEquals("Success", connect.spendPoints(20));
		assertEquals(10, AdServer.balance());
		assertNull(connect.spendPoints(0));
		assertEquals("null", CpaPreferenceStore.getSavedJosn(activity));
		network(false);
		assertEquals("Error:linkexceptional", connect.getPoints(activity));
		assertEquals("linkexceptional", connect.spendPoints(5, activity));
		assertTrue(CpaPreferenceStore.getSavedJosn(activity).matches("\\d{16}"));
		waitFor(() -> "购买失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, AdServer.balance());
	}

	@Test
	public void aSpendWithNoMessageRecordedClosesItsDialog() throws Exception {
		AppConnect connect = new AppConnect(activity);
		network(false);
		assertNull(connect.spendPoints(5)); // the answer held no message
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.show();
		new PurchaseResultToastTask(activity, dialog).run(); // as a spend with its dialog reports then
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void actionsCustomDataAndSmsDataAreTheServersAnswers() throws Exception {
		AppConnect connect = new AppConnect(activity);
		int count = new JSONObject(connect.action("share")).getInt("count");
		assertEquals(count + 1, new JSONObject(connect.action("share")).getInt("count"));
		AdServer.putData("notice", "v2.1");
		assertEquals("v2.1", connect.getData("notice"));
		assertEquals("null", connect.getData("unset"));
		assertEquals("JZqzms0001", new JSONObject(connect.getDataSMS()).getString("content"));
	}

	@Test
	public void pagesOpenInWebActivityAndTellTheListener() throws Exception {
		AppConnect connect = new AppConnect(activity);
		List<String> told = new ArrayList<>();
		connect.setMethodRewrite(new JuZiListener() {
			@Override public void setShowOffers(Context c) { told.add("offers"); }
			@Override public void setShowMore(Context c) { told.add("more"); }
			@Override public void setShowAdFull(Context c) { told.add("adfull"); }
			@Override public void setLogin(Context c) { told.add("login"); }
		});
		connect.showOffers(activity);
		assertTrue(nextStarted().getStringExtra("responseURL").startsWith("http://ad.adserver.example/advg/offers/"));
		connect.showMore(activity);
		assertTrue(nextStarted().getStringExtra("responseURL").startsWith("http://ad.adserver.example/advg/more/"));
		connect.showAdFull(activity);
		assertTrue(nextStarted().getStringExtra("responseURL").startsWith("http://ad.adserver.example/advg/adfull/"));
		connect.Login(activity);
		assertTrue(nextStarted().getStringExtra("responseURL").startsWith("http://api.adserver.example/idva/login/"));
		assertEquals(Arrays.asList("offers", "more", "adfull", "login"), told);
		AppConfig.fullAdSwitch = "false";
		connect.showAdFull(activity);
		AppConfig.fullAdSwitch = "true";
		assertNull(nextStarted());
		assertEquals(4, told.size());
		AppConnect.getInstance(activity).showFeedback();
		assertEquals("com.torravik.main.FeedbackActivity", nextStarted().getComponent().getClassName());
	}

	@Test
	public void alipayAnswersUnpaidInBothForms() throws Exception {
		AppConnect connect = AppConnect.getInstance(activity);
		assertEquals("unpaid", new JSONObject(connect.showAlipay("会员", "6", "一个月")).getString("status"));
		Object[] answer = new Object[1];
		connect.showAlipay("会员", "6", "一个月", new Handler(Looper.getMainLooper()) {
			@Override public void handleMessage(Message msg) { answer[0] = msg.obj; }
		});
		waitFor(() -> answer[0] != null);
		assertEquals("unpaid", new JSONObject((String) answer[0]).getString("status"));
	}
}
