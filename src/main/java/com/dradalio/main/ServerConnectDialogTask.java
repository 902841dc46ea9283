package com.dradalio.main;

import android.app.ProgressDialog;
import android.content.Context;

final class ServerConnectDialogTask implements Runnable {
	private final ProgressDialog dialog;
	private final Context context;

	ServerConnectDialogTask(Context context, ProgressDialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	public final void run() {
		if (DeviceUtil.isNetworkAvailable(context)) {
			dialog.setMessage("正在与服务器连接");
			dialog.setIndeterminate(true);
			dialog.show();
		}
	}

}
