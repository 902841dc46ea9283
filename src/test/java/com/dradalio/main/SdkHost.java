package com.dradalio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.AdServer;

/** What the SDK tests share: the stand-in ad server, the host's grants, bounded waiting. */
final class SdkHost {
	/** Starts the server at balance 0, gives the phone an identity, Wi-Fi and storage; gives an activity to host the SDK. */
	static Activity host() throws Exception {
		AdServer.start();
		AdServer.setBalance(0);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860012345678901");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppConnect.setAppid("false", "");
		AppConnect.listener = null;
		network(true);
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Polls for up to 10 s, idling the main looper between looks. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The phone on Wi-Fi, or with no network. */
	static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as a phone's network names its type
		shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
	}

	/** The page at url as the web view would load it; the server must answer it 200. */
	static String load(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, connection.getResponseCode());
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static WebView webView(Activity web) {
		return (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
	}

	static boolean activityStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
