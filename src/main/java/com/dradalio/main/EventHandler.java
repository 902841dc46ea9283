package com.dradalio.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 广告线程的处理器：创建广告管理并显示第一条广告
 */
final class EventHandler extends Handler {
	private final AdSdk sdk;

	EventHandler(AdSdk sdk, Looper looper) {
		super(looper);
		this.sdk = sdk;
	}

	@Override
	public void handleMessage(Message msg) {
		AdSdk.adManager = new AdManager(sdk.context);
		AdSdk.adManager.refresh();
	}
}
