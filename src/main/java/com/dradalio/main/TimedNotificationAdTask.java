package com.dradalio.main;

import android.content.Context;
import android.os.SystemClock;

/**
 * 等待指定秒数后播放通知栏广告
 */
final class TimedNotificationAdTask implements Runnable {
	private final Context context;
	private final int seconds;
	private final boolean sound;

	TimedNotificationAdTask(AppConnect connect, Context context, int seconds, boolean sound) {
		this.context = context;
		this.seconds = seconds;
		this.sound = sound;
	}

	public final void run() {
		long end = SystemClock.uptimeMillis() + seconds * 1000L;
		while (SystemClock.uptimeMillis() < end) {
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				return;
			}
		}
		new AdNotificationHelper().showAdNotification(context, android.R.drawable.ic_dialog_email, sound);
	}
}
