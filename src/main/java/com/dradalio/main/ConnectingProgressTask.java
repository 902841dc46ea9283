package com.dradalio.main;

import android.app.ProgressDialog;
import android.content.Context;

final class ConnectingProgressTask implements Runnable {

	private final ProgressDialog dialog;
	private final Context context;

	ConnectingProgressTask(Context context, ProgressDialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	public final void run() {
		if (DeviceUtil.isNetworkAvailable(context)) {
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("连接中");
			dialog.show();
		}
	}
}
