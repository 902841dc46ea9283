package com.dradalio.main;

import static com.dradalio.main.SdkHost.host;
import static com.dradalio.main.SdkHost.network;
import static com.dradalio.main.SdkHost.nextStarted;
import static com.dradalio.main.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class TheAdVirtualGoodsTest {
	private Activity caller;
	private TheAdVirtualGoods wall;

	@Before
	public void setUp() throws Exception {
		caller = host();
		new AppConnect(caller).showGoodsWall(caller);
	}

	private void open() throws Exception {
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		wall = Robolectric.buildActivity(TheAdVirtualGoods.class, intent).setup().get();
	}

	private ListView list() {
		return wall.rootLayout.getChildCount() == 1 && wall.contentView.getParent() != null
				? (ListView) ((ViewGroup) ((ViewGroup) wall.contentView).getChildAt(1)).getChildAt(0) : null;
	}

	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses a listed good, buys it and confirms. */
	private void buy(int index) {
		ListView list = list();
		tap(list.getAdapter().getView(index, null, list));
		tap(wall.buyButton);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否购买物品", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}

	@Test
	public void goodsAreListedAndBuyingWithoutBalanceHintsAndOpensRecharge() throws Exception {
		open();
		waitFor(() -> list() != null && list().getAdapter() != null);
		ListView list = list();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("道具|提示卡|最大上限:5|已购买|10|", texts(list.getAdapter().getView(0, null, list)));
		buy(1);
		assertTrue(texts(wall.contentView).contains("高级课程|会员|价格:50|最大上限:1|已拥有:0|购买"));
		waitFor(() -> "余额不足".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		waitFor(SdkHost::activityStarted);
		assertTrue(nextStarted().getStringExtra("responseURL").startsWith("http://api.adserver.example/idva/recharge/"));
	}

	@Test
	public void aFailedLoadShowsRetryThatLoadsAndAFailedPurchaseHints() throws Exception {
		network(false);
		open();
		waitFor(() -> wall.rootLayout.getChildCount() == 1 && wall.contentView.getParent() == null);
		Button retry = (Button) ((ViewGroup) wall.rootLayout.getChildAt(0)).getChildAt(0);
		network(true);
		retry.performClick();
		waitFor(() -> list() != null && list().getAdapter() != null && list().getAdapter().getCount() == 2);
		network(false);
		buy(0);
		waitFor(() -> "连接失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void leavingSyncsAndReturnsEachGoodsAmount() throws Exception {
		AdServer.setBalance(15);
		open();
		waitFor(() -> list() != null && list().getAdapter() != null);
		buy(0);
		waitFor(() -> texts(wall.contentView).contains("已拥有:1"));
		assertEquals(5, AdServer.balance());
		assertEquals("购买成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		wall.onBackPressed();
		assertTrue(texts(wall.contentView).contains("最大上限:5|已购买|10|"));
		wall.onBackPressed();
		waitFor(wall::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(wall).getResultCode());
		Bundle amounts = shadowOf(wall).getResultIntent().getExtras();
		assertEquals("1", amounts.getString("101"));
		assertEquals("0", amounts.getString("102"));
		assertEquals("1", AdServer.synced().get("101"));
	}
}
