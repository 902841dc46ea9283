/*
 * Shows a dialog where the user picks a 1-based position from 1 to a maximum, by dragging a seek
 * bar or typing a number, and passes the chosen zero-based index to a listener. The constructor
 * clamps the bounds, builds the dialog and calls onDlgShow. onDlgShow inflates the layout, keeps
 * the seek bar and text field in step, and routes the OK button and the Enter key through the same
 * validation. Empty or out-of-range input shows a toast instead of calling the listener.
 */
package com.cynoro.qiuzhimianshi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class ProgressDlg {

	/** JumpPage Dialog */
	private AlertDialog mProgressDlg;
	/** mProgressSeekBar*/
	private SeekBar mProgressSeekBar;
	/** Context */
	private Context mContext;
	/**
	 * Upper bound on the 1-based value the user may confirm; also sets the seek bar range.
	 */
	private int mMax;
	/**
	 * Zero-based starting position; the field shows it as mCurPos + 1.
	 */
	private int mCurPos; 
	private int mMin;  
	/**
	 * Ceiling applied to the max passed to the constructor.
	 */
	private static final int MAX_INT = 65535;
	private OnProgressListener mOnProgressListener;

	/** Listener. */
	public interface OnProgressListener {
		/**
		 * happen when check number.
		 */
		public void onOk(int index);
	}
	
	/**
	 * The dialog is created and shown right away, so constructing this object is enough to display
	 * it.
	 */
	public ProgressDlg(Context context, int max, int min, int original, OnProgressListener listener) {
		mCurPos = 0; 
		mMin = 0;
		mContext = context; 
		mMax = max; 
		mMin = min;
		if (mMax > MAX_INT) {
			mMax = MAX_INT;
		}
		if (mMin < 0) {
			mMin = 0;
		}
		mOnProgressListener = listener;
		
		// An original of -1 starts the selection at the first position.
		mCurPos = -1 == original ? 0 : original;
		mProgressDlg = new AlertDialog.Builder(mContext).create();
		onDlgShow();
	}
	
	/** onDlgShow.*/
	public void onDlgShow() {
		
		RelativeLayout progressView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.view_progress, null);
		mProgressDlg.setView(progressView);
		mProgressDlg.setTitle(R.string.dlg_progress_title);

		final EditText curPageContent = (EditText) progressView.findViewById(R.id.current_sentence);
		final TextView pageTotalCount = (TextView) progressView.findViewById(R.id.total_content);
		curPageContent.setText(String.valueOf(mCurPos + 1));
		pageTotalCount.setText(String.valueOf(mMax));

		mProgressSeekBar = (SeekBar) progressView.findViewById(R.id.progress_seekbar);
		// The seek bar is zero-based: a max of 10 gives progress 0 to 9, shown as 1 to 10.
		mProgressSeekBar.setMax(mMax - 1);
		mProgressSeekBar.setProgress(mCurPos);
 		mProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Integer nProgress = seekBar.getProgress();
				nProgress = nProgress + 1;
				
				if (nProgress > mMax || nProgress == 0) {
					Toast.makeText(mContext, R.string.error_numeric_count, Toast.LENGTH_SHORT).show();
				}

				// Shows the 1-based value; progress 4 becomes "5".
				curPageContent.setText(String.valueOf(nProgress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {};
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Keeps the typed field in step while dragging.
				curPageContent.setText(String.valueOf(progress + 1));
			}
  		});
		
		mProgressDlg.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getText(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String curPagetext = curPageContent.getText().toString();
 				// The dialog closes before validation, so bad input closes it and shows only a
 				// toast.
 				dialog.dismiss();
				if (null != curPagetext && curPagetext.length() > 0) {
					// Text longer than 8 characters is rejected before parsing, which keeps the
					// number within int range (8 digits at most 99,999,999).
					if (curPagetext.length() > 8) {
						Toast.makeText(mContext, R.string.error_numeric_count, Toast.LENGTH_SHORT).show();
						return;
					} else {
						if (Integer.valueOf(curPagetext) <= mMax && Integer.valueOf(curPagetext) > 0) {
							 if (null != mOnProgressListener) {
								 // Converts back to zero-based: a typed "5" calls onOk(4).
								 mOnProgressListener.onOk(Integer.valueOf(curPagetext) - 1);
							 }
						} else {
							Toast.makeText(mContext, R.string.error_numeric_count, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(mContext, R.string.error_null, Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getText(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		EditText editText = (EditText) progressView.findViewById(R.id.current_sentence);
		editText.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the Enter key-down is handled, with the same checks as the OK button;
				// returning false for other keys lets the field handle them as usual.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					String curPagetext = curPageContent.getText().toString();
					mProgressDlg.dismiss();
					if (null != curPagetext&& curPagetext.length() > 0) {
						if (curPagetext.length() > 8) {
							Toast.makeText(mContext, R.string.error_numeric_count, Toast.LENGTH_SHORT).show();
						} else {
							if (Integer.valueOf(curPagetext) <= mMax && Integer.valueOf(curPagetext) > 0) {
								if (null != mOnProgressListener) {
									 mOnProgressListener.onOk(Integer.valueOf(curPagetext) - 1);
								 }
							} else {
								Toast.makeText(mContext, R.string.error_numeric_count, Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(mContext, R.string.error_null, Toast.LENGTH_SHORT).show();
					}
					result = true;
				}
				return result;
			}
		});

		mProgressDlg.show();
	}
}
