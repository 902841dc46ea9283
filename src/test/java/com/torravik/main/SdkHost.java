package com.torravik.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.ReportServer;

/** The host's part for the SDK's tests: a phone on Wi-Fi "office", the report server, a fresh JuZiData. */
final class SdkHost {
	static Activity activity;

	/** Report server up with its defaults, the manifest's permissions granted, the phone on Wi-Fi. */
	static void setUp() throws Exception {
		ReportServer.start();
		ReportServer.reset();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460001234567890");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("office");
		shadowOf(wifi).setBSSID("00:11:22:33:44:55");
		shadowOf(wifi).setRssi(-55);
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		network("WIFI", null);
	}

	/** The active network: type name WIFI, or MOBILE with its APN (cmnet, …) as extra info. */
	static void network(String typeName, String apn) {
		Application app = RuntimeEnvironment.getApplication();
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				typeName.equals("WIFI") ? 1 : 0, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		shadowOf(info).setExtraInfo(apn);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	/** A freshly started app's JuZiData, once its configuration is fetched and its start-up uploaded. */
	static JuZiData start() throws Exception {
		Field instance = JuZiData.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		JuZiData.deviceInfo = null;
		JuZiData.scheduler = null;
		activity = Robolectric.setupActivity(Activity.class);
		JuZiData juzi = JuZiData.getInstance(activity);
		waitFor(() -> !ReportServer.uploads("jz_init").isEmpty() && JuZiData.getConfirgJson() != null);
		return juzi;
	}

	/** Waits (at most 5 s, idling the main looper) until cond holds and no upload of the SDK runs. */
	static void waitFor(BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean() && !uploading(JuZiData.scheduler)) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static boolean uploading(ReportDispatcher dispatcher) {
		try {
			for (Field f : ReportDispatcher.class.getDeclaredFields()) {
				f.setAccessible(true);
				if (f.getType() == Uploader.class && ((Uploader) f.get(dispatcher)).isUploading()) {
					return true;
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
		return false;
	}
}
