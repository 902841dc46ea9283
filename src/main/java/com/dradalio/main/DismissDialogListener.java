package com.dradalio.main;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	DismissDialogListener(TheAdVirtualGoods goods) {
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
