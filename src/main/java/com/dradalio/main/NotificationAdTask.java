package com.dradalio.main;

import android.content.Context;

/**
 * 立即播放一次通知栏广告
 */
final class NotificationAdTask implements Runnable {
	private final AppConnect connect;
	private final Context context;

	NotificationAdTask(AppConnect connect, Context context) {
		this.connect = connect;
		this.context = context;
	}

	public final void run() {
		new AdNotificationHelper().showAdNotification(context, android.R.drawable.ic_dialog_email, connect.wallsound);
	}
}
