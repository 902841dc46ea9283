package com.cynoro.qiuzhimianshi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

//退出确认对话框，选择“是”时回调CheckQuitInterface
public class CheckQuitDialog {
	private Context mContext;
	private CheckQuitInterface mCheckQuitInterface;

	public CheckQuitDialog(Context context, CheckQuitInterface checkQuitInterface) {
		mContext = context;
		mCheckQuitInterface = checkQuitInterface;
	}

	public void showDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.quit_app_dlg_title)
				.setMessage(R.string.quit_app_dlg_msg)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mCheckQuitInterface.onOk();
					}
				})
				.setNegativeButton(R.string.btn_cancel, null)
				.show();
	}
}
