/*
 * Opening screen: shows a progress bar while a background task builds the asset manager and book
 * adapter, then hands the adapter to the list. Tapping a row stores its position in the shared
 * settings and opens LessonActivity with that asset's file name and title. mAssetsMgr is assigned
 * on the worker thread, so the click listener relies on the task having finished first. That holds
 * because the list has no adapter, and so no rows to tap, until onPostExecute runs.
 */
package com.cynoro.qiuzhimianshi.regard;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cynoro.qiuzhimianshi.LessonActivity;
import com.cynoro.qiuzhimianshi.R;
import com.cynoro.qiuzhimianshi.datafeed.AssetInfo;
import com.cynoro.qiuzhimianshi.datafeed.SettingsInfo;
import com.cynoro.qiuzhimianshi.datamgr.AssetsMgr;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class MainActivity extends Activity {
	private AssetsMgr		mAssetsMgr;
	ProgressBar				mProgressBar;
	ListView				mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting one afterwards
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mListView = (ListView) findViewById(R.id.book_list);
        mListView.setOnItemClickListener(mOnItemClickListener);
        GetDataTask getDataTask = new GetDataTask();
        getDataTask.execute();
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
	
	@Override
	protected void onDestroy() {
		// Saves settings before the superclass teardown, including the mCurLesson value set on
		// each click.
		SettingsInfo.getSettingsInfo().saveSettingsInfo(this);
		super.onDestroy();
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			ArrayList<AssetInfo> assets = mAssetsMgr.getAssetsList();
			if ((null == assets) || (assets.size() == 0)) {
				return;
			}
			AssetInfo assetInfo = assets.get(position);
			if (assetInfo == null || assetInfo.mFileName == null) {
				return;
			}
			// Both the adapter and this lookup use the same asset list, so the list position
			// doubles as the lesson index.
			SettingsInfo.getSettingsInfo().mCurLesson = position;
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, LessonActivity.class);
			intent.putExtra("lessonFileName", assetInfo.mFileName);
			intent.putExtra("parentPath", assetInfo.mTitle);
			startActivity(intent);

		}

	};

	class GetDataTask extends AsyncTask<Void, Integer, Integer> {
		BookAdapter mAdapter;

		@Override
		protected Integer doInBackground(Void... arg0) {
			mAssetsMgr = new AssetsMgr(MainActivity.this);
			mAdapter = new BookAdapter(MainActivity.this, mAssetsMgr.getAssetsList());
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mProgressBar.setVisibility(View.GONE);
			// doInBackground always returns 0, so this branch always runs.
			if (-1 != result) {
				mListView.setAdapter(mAdapter);
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
}
