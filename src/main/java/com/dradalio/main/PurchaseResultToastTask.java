package com.dradalio.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

final class PurchaseResultToastTask implements Runnable {

	private final ProgressDialog dialog;
	private final Context context;

	PurchaseResultToastTask(Context context, ProgressDialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	public final void run() {
		if (ShopRequests.lastMessage == null) {
			Toast.makeText(context, "购买失败", Toast.LENGTH_SHORT).show();
		} else {
			if (ShopRequests.lastMessage.equals("Success")) {
				Toast.makeText(context, "购买成功", Toast.LENGTH_SHORT).show();
			} else {
				if (ShopRequests.lastMessage.equals("Lackofbalance")) {
					Toast.makeText(context, "余额不足", Toast.LENGTH_SHORT).show();
					DeviceUtil.openRecharge(context);
				} else {
					Toast.makeText(context, "购买失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		if (dialog.isShowing()) {
			dialog.cancel();
		}
	}
}
