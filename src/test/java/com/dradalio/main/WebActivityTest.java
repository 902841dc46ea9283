package com.dradalio.main;

import static com.dradalio.main.SdkHost.host;
import static com.dradalio.main.SdkHost.nextStarted;
import static com.dradalio.main.SdkHost.waitFor;
import static com.dradalio.main.SdkHost.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import java.io.File;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	private static final String APK = "http://ad.adserver.example/advg/apk/jzenglish.apk";
	private WebActivity web;
	private WebView view;
	private JuZiUrl bridge;

	@Before
	public void setUp() throws Exception {
		Activity activity = host();
		new AppConnect(activity).showOffers(activity);
		web = Robolectric.buildActivity(WebActivity.class, nextStarted()).setup().get();
		view = webView(web);
		bridge = (JuZiUrl) shadowOf(view).getJavascriptInterface("JuZiUrl");
	}

	@Test
	public void thePageScriptReadsTheDeviceAndPackagesKeepsCacheAndCpaAndClosesThePage() throws Exception {
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://ad.adserver.example/advg/offers/"));
		assertEquals("860012345678901", bridge.getImei());
		assertEquals(Build.MODEL, bridge.getModel());
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), bridge.getSDK());
		assertEquals("wifi", bridge.netType());
		assertTrue(bridge.getStrOpt(), bridge.getStrOpt().matches("\\d+\\*\\d+"));
		assertEquals("qzms0001", bridge.getAppId());

		assertFalse(bridge.getPackagename("com.example.jzenglish"));
		assertEquals("false", bridge.getPackageVersion("com.example.jzenglish"));
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.jzenglish";
		installed.versionName = "2.0";
		shadowOf(web.getPackageManager()).installPackage(installed);
		assertTrue(bridge.getPackagename("com.example.jzenglish"));
		assertEquals("2.0", bridge.getPackageVersion("com.example.jzenglish"));

		bridge.cleanWebCache();
		assertTrue(shadowOf(view).wasClearCacheCalled());
		new CpaPreferenceStore(web).saveCpa("cpa-7");
		assertEquals("cpa-7", bridge.getCpaData());
		bridge.deleteCpa();
		assertNull(bridge.getCpaData());
		web.getSharedPreferences("juziNumber", Context.MODE_PRIVATE).edit().putString("josn", "12;34").commit();
		assertEquals("12;34", bridge.getFlowNumber());
		bridge.cleanRms();
		assertEquals("null", bridge.getFlowNumber());

		bridge.closeWebview();
		assertEquals("/closejzimg.rar", shadowOf(view).getLastLoadedUrl());
		assertFalse(web.isFinishing());
		shadowOf(view).getWebViewClient().onPageStarted(view, "/closejzimg.rar", null);
		assertTrue(web.isFinishing());
	}

	@Test
	public void aDownloadFromThePageNotifiesAsksToInstallAndReportsTheInstallOnce() throws Exception {
		long length = new URL(APK).openConnection().getContentLengthLong();
		shadowOf(view).getDownloadListener().onDownloadStart(APK, "", "", "application/vnd.android.package-archive", length);
		waitFor(SdkHost::activityStarted);
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(length, new File(install.getData().getPath()).length());
		assertEquals("100/100", bridge.getProgress());
		Notification done = shadowOf((NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("jzenglish.apk", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("已完成", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		int reports = AdServer.installs().size();
		Application app = RuntimeEnvironment.getApplication();
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.jzenglish"));
		app.sendBroadcast(added);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> AdServer.installs().size() == reports + 1);
		assertTrue(AdServer.installs().get(reports).contains("\"package\":\"com.example.jzenglish\""));
		assertTrue(AdServer.installs().get(reports).contains("\"apk\":\"jzenglish\""));
		app.sendBroadcast(added);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		assertEquals(reports + 1, AdServer.installs().size());
	}

	@Test
	public void aDownloadedApkInstallsWithoutDownloadingAgainAndNoStorageAsksForAnSdCard() throws Exception {
		DownloadListener listener = shadowOf(view).getDownloadListener();
		File apk = new File(Environment.getExternalStorageDirectory(), "JuZiDownloads/qzms0001/old.apk");
		apk.getParentFile().mkdirs();
		java.nio.file.Files.write(apk.toPath(), new byte[] { 1, 2, 3 });
		listener.onDownloadStart("http://ad.adserver.example/advg/apk/old.apk", "", "", "", 3);
		assertEquals(Uri.fromFile(apk), nextStarted().getData());
		assertEquals("100/100", bridge.getProgress());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		listener.onDownloadStart(APK, "", "", "", 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void aDownloadStartedFromTheApplicationContextAsksToInstallItAndThenItsFile() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		long length = new URL(APK).openConnection().getContentLengthLong();
		new ApkDownloader().startDownload(app, APK, "jzenglish.apk", length, "qzms0001");
		waitFor(SdkHost::activityStarted);
		assertEquals("application/vnd.android.package-archive", nextStarted().getType());
		new ApkDownloader().startDownload(app, APK, "jzenglish.apk", length, "qzms0001"); // now downloaded
		assertEquals("application/vnd.android.package-archive", nextStarted().getType());
	}
}
