package com.dradalio.main;

import android.app.ProgressDialog;
import android.content.DialogInterface;

final class PurchaseClickListener implements DialogInterface.OnClickListener {
	TheAdVirtualGoods goods;

	PurchaseClickListener(TheAdVirtualGoods goods) {
		this.goods = goods;
	}

	public final void onClick(DialogInterface dialog, int which) {
		final ProgressDialog progressDialog = new ProgressDialog(goods.activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("处理中");
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new PurchaseRequestTask(PurchaseClickListener.this, progressDialog)).start();
	}
}
