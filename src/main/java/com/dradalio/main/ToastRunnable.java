package com.dradalio.main;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
	private final String message;
	private TheAdVirtualGoods goods;

	ToastRunnable(TheAdVirtualGoods goods, String message) {
		this.goods = goods;
		this.message = message;
	}

	public final void run() {
		Toast.makeText(goods.getApplicationContext(), message, 0).show();
	}
}
