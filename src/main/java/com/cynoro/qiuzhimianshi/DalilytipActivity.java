/*
 * Shows a daily tip screen: a sentence with its translation and up to two words, each with
 * pronunciation and definition, then hands off to the lesson list on any tap. onCreate starts
 * GetDataTask, whose onPreExecute shows the progress bar and disables the tap area. Its
 * doInBackground loads settings and builds the tip manager off the UI thread, and onPostExecute
 * hides the bar, re-enables the tap area and fills the views via setData. The tip manager is state
 * shared by the task and onDestroy, which asks it to store its data only if loading got far enough
 * to create it.
 */
package com.cynoro.qiuzhimianshi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.domob.android.ads.DomobAdManager;

import com.cynoro.qiuzhimianshi.datafeed.DailyTipInfo;
import com.cynoro.qiuzhimianshi.datafeed.SettingsInfo;
import com.cynoro.qiuzhimianshi.datamgr.DalilyTipMgr;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class DalilytipActivity extends Activity {
	/**
	 * Null until GetDataTask.doInBackground has run; setData and onDestroy read it afterwards.
	 */
	DalilyTipMgr mDalilyTipMgr;
	ProgressBar mProgressBar;

	Button mExit;

	static {
		// Native libraries loaded once when the class is first loaded, before any instance is
		// created.
		System.loadLibrary("isaybio");
		System.loadLibrary("davinci");
		System.loadLibrary("isaybed");
	}

	/**
	 * Opens LessonActivity and finishes this screen, so Back from the lesson list does not return
	 * here.
	 */
	View.OnClickListener mExitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DalilytipActivity.this, LessonActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DomobAdManager.checkUpdate(this);
		MobclickAgent.onError(this);
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView; the platform rejects feature requests
		// once content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dalily_tip);

		mProgressBar = (ProgressBar) findViewById(R.id.splash_progressbar);
		LinearLayout container = (LinearLayout) findViewById(R.id.one_day_sentence);
		// This is the same container that preGetData makes unclickable, so the listener can only
		// fire after loading finishes.
		container.setOnClickListener(mExitListener);

		// 读取数据
		GetDataTask getData = new GetDataTask();
		getData.execute();

		Toast.makeText(this, "请点击屏幕任何位置，开始学习!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Blocks the tap so the user cannot leave before the tip manager exists; runs on the UI thread
	 * from onPreExecute.
	 */
	void preGetData() {
		LinearLayout container = (LinearLayout) findViewById(R.id.one_day_sentence);
		container.setClickable(false);
	}

	void afterGetData() {
		LinearLayout container = (LinearLayout) findViewById(R.id.one_day_sentence);
		container.setClickable(true);
	}

	/**
	 * Runs on the UI thread after loading; the second word slot is filled only when the list holds
	 * at least two entries, otherwise it is left untouched.
	 */
	void setData() {
		TextView oneDaySentenceTxtOt = (TextView) findViewById(R.id.one_day_sentence_origin);
		oneDaySentenceTxtOt.setText(mDalilyTipMgr.getOt());
		TextView oneDaySentenceTxtTt = (TextView) findViewById(R.id.one_day_sentence_translation);
		oneDaySentenceTxtTt.setText(mDalilyTipMgr.getTt());
		ArrayList<DailyTipInfo.DailyTipWInfo> listWs = mDalilyTipMgr.getWs();
		if (listWs != null) {
			int nWords = listWs.size();
			if (nWords > 0) {
				DailyTipInfo.DailyTipWInfo info = listWs.get(0);
				String pro = info.mPro;
				if (pro == null) {
					pro = "";
				}
				TextView oneDaySentenceTxtWTxt = (TextView) findViewById(R.id.one_day_sentence_w_1_txt);
				// Typeface built once from the bundled font asset and reused for the second word.
				Typeface typeFace = Typeface.createFromAsset(getAssets(),"font/segoeui.ttf");
				oneDaySentenceTxtWTxt.setTypeface(typeFace);
				// Pronunciation is appended straight after the word; a null pronunciation was
				// replaced by an empty string so the text never ends in "null".
				String txt = info.mTxt + pro;
				oneDaySentenceTxtWTxt.setText(txt);
				TextView oneDaySentenceTxtWDef = (TextView) findViewById(R.id.one_day_sentence_w_1_def);
				String def = info.mDef;
				oneDaySentenceTxtWDef.setText(def);
				if (nWords > 1) {
					info = listWs.get(1);
					pro = info.mPro;
					if (pro == null) {
						pro = "";
					}
					oneDaySentenceTxtWTxt = (TextView) findViewById(R.id.one_day_sentence_w_2_txt);
					oneDaySentenceTxtWTxt.setTypeface(typeFace);
					txt = info.mTxt + pro;
					oneDaySentenceTxtWTxt.setText(txt);
					oneDaySentenceTxtWDef = (TextView) findViewById(R.id.one_day_sentence_w_2_def);
					def = info.mDef;
					oneDaySentenceTxtWDef.setText(def);
				}
			}
		}
	}

	// 读取数据
	class GetDataTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			SettingsInfo.getSettingsInfo().readSettingsInfo(
					DalilytipActivity.this);
			// Constructed after settings are read, off the UI thread; setData later reads this
			// field on the UI thread.
			mDalilyTipMgr = new DalilyTipMgr(DalilytipActivity.this);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mProgressBar.setVisibility(View.GONE);
			afterGetData();
			// doInBackground here always returns 0, so setData runs whenever the task completes.
			if (-1 != result) {
				setData();
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			preGetData();
		}

	}

	@Override
	protected void onDestroy() // 应用退出时
	{
		super.onDestroy();
		// Null when the activity is destroyed before the background load created the manager.
		if (mDalilyTipMgr != null) {
			mDalilyTipMgr.setSharedData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
