/*
 * Shows an alert dialog with a seek bar for picking an integer between a minimum and a maximum,
 * and a text view that echoes the value. The bar runs from zero to max minus min, so each progress
 * value is shifted by the minimum before it reaches the text or the caller's listener. The
 * six-argument constructor builds and shows the dialog at once, and the text setters rely on the
 * view that this creates.
 */
package com.cynoro.qiuzhimianshi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarDialog {
	/**
	 * Upper limit that the constructor clamps the maximum to.
	 */
	private static final int MAX_INT = 0xffff;

	private String mTitle;
	private SeekBar mSeekBar;
	private AlertDialog mSeekBarDialog;
	private OnSeekBarChangeListener mOnSeekBarChangeListener;
	private Context mContext;
	private int mMin = 0;
	private int mMax = MAX_INT;
	private TextView mTextView;
	private int mOriginal = 0;

	/**
	 * Every callback gets a value already shifted by the minimum: onChange on each progress
	 * change, onStop when a drag ends, onOk from the button labelled ok.
	 */
	public interface OnSeekBarChangeListener {
		void onChange(int progress);

		void onStop(int progress);

		void onOk(int progress);
	}

	SeekBarDialog(Context context, String title, int max, int min) {

	}

	SeekBarDialog(Context context, String title, int max, int min,
			int original, OnSeekBarChangeListener listener) {
		mContext = context;
		mTitle = title;

		mMax = max;
		mMin = min;
		// Clamping keeps max at or below MAX_INT and min at or above zero, so max 70000 and min -5
		// become 65535 and 0.
		if (mMax > MAX_INT) {
			mMax = MAX_INT;
		}

		if (mMin < 0) {
			mMin = 0;
		}

		mOnSeekBarChangeListener = listener;
		mOriginal = original;

		// The dialog must exist before showDialog, which inflates its layout through it.
		mSeekBarDialog = new AlertDialog.Builder(mContext).create();

		showDialog();
	}

	// Builds the seek bar dialog content and shows it.
	private void showDialog() {
		RelativeLayout layout = (RelativeLayout) (mSeekBarDialog
				.getLayoutInflater()).inflate(R.layout.seek_bar_dlg, null);

		if (mTitle != null) {
			mSeekBarDialog.setTitle(mTitle);
		}

		mSeekBarDialog.setView(layout);

		mTextView = (TextView) layout
				.findViewById(R.id.seek_bar_value);
		mTextView.setText(String.valueOf(mOriginal));

		mSeekBar = (SeekBar) layout.findViewById(R.id.seek_bar);

		// With min 10 and max 60 the bar runs 0 to 50, and progress 20 shows 30; a min above max
		// leaves a zero-length bar.
		int max = (mMax - mMin);

		if (max < 0) {
			max = 0;
		}

		mSeekBar.setMax(max);
		mSeekBar.setProgress(mOriginal - mMin);

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mTextView.setText(String.valueOf(seekBar.getProgress() + mMin));
				if (mOnSeekBarChangeListener != null) {
					mOnSeekBarChangeListener.onStop(seekBar.getProgress() + mMin);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mTextView.setText(String.valueOf(progress + mMin));
				if (mOnSeekBarChangeListener != null) {
					mOnSeekBarChangeListener.onChange(progress + mMin);
				}
			}
		});

		// Only this button passes the current value to the listener before dismissing.
		mSeekBarDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				mContext.getText(R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mOnSeekBarChangeListener != null) {
							mOnSeekBarChangeListener.onOk(mSeekBar
									.getProgress() + mMin);
						}

						dialog.dismiss();
					}
				});

		// Closes the dialog without notifying the listener.
		mSeekBarDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext
				.getText(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		mSeekBarDialog.show();
	}

	/**
	 * Null is ignored, and the next progress change overwrites this text.
	 */
	public void setOriginalText(String text) {
		if (text != null) {
			mTextView.setText(text);
		}
	}

	public void setTextOnProgressChanged(String text) {
		if (text != null) {
			mTextView.setText(text);
		}
	}
}
