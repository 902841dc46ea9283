package com.dradalio.main;

import static com.dradalio.main.SdkHost.host;
import static com.dradalio.main.SdkHost.nextStarted;
import static com.dradalio.main.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	@After
	public void tearDown() {
		AppConnect.adStop();
	}

	@Test
	public void adViewShowsRefreshesOpensAndStopsItsBanner() throws Exception {
		Activity activity = host();
		AppConnect connect = new AppConnect(activity);
		List<Context> taps = new ArrayList<>();
		connect.setMethodRewrite(new JuZiListener() {
			@Override public void setBannerShow(Context c) { taps.add(c); }
		});
		AdView adView = new AdView(activity);
		activity.setContentView(adView);
		waitFor(() -> adView.getChildCount() > 0);
		List<String> texts = texts(adView);
		String first = texts.get(0);
		assertTrue(texts.toString(), texts.contains("每天十分钟口语") || texts.contains("名企真题解析"));
		ImageView image = (ImageView) find(adView, ImageView.class);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

		AdManager.instance.banner.startTime -= 21000; // the refresh interval (20 s) has passed
		while (AdBanner.running) {
			Thread.sleep(1); // until its timer asks for the next banner
		}
		AdBanner.running = true; // as the next banner does when it comes at once
		waitFor(() -> adView.getChildCount() > 0 && !texts(adView).get(0).equals(first));
		waitFor(() -> timers() == 1); // the first banner's timer asked once and ended

		View banner = ((ViewGroup) adView.getChildAt(0)).getChildAt(0);
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		String url = nextStarted().getStringExtra("responseURL");
		assertTrue(url.startsWith("http://ad.adserver.example/advg/page/"));
		assertTrue(SdkHost.load(url).contains("JuZiUrl.getImei()"));
		assertEquals(1, taps.size());
		assertSame(activity, taps.get(0));

		AppConnect.adStop();
		waitFor(() -> adView.getChildCount() == 0);
		AppConnect.adResume();
		waitFor(() -> adView.getChildCount() > 0);
	}

	/** Threads running a banner's refresh timer. */
	private static long timers() {
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().equals(AdTimeoutTask.class.getName()))).count();
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theRefreshIntervalIsAtLeastTwentySeconds() throws Exception {
		AppConnect connect = new AppConnect(host());
		connect.setPlayAbTime(5);
		assertEquals(20, AdSdk.refreshInterval);
		connect.setPlayAbTime(45);
		assertEquals(45, AdSdk.refreshInterval);
		connect.setPlayAbTime(20);
	}
}
