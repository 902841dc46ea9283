/*
 * Lists the lessons of the selected group and opens a chosen lesson in SentenceActivity.
 * GetDataTask reads the group index from the shared settings, resolves it to an asset file through
 * AssetsMgr, builds the LessonMgr and adapter in the background, then binds them and scrolls to
 * the last opened lesson. The group button shows a GroupListView popup; picking a group updates
 * the settings and reruns GetDataTask. onDestroy releases the assets manager and saves the
 * settings, and Back asks for confirmation before finishing.
 */
package com.cynoro.qiuzhimianshi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynoro.qiuzhimianshi.datafeed.AssetInfo;
import com.cynoro.qiuzhimianshi.datafeed.LessonInfo;
import com.cynoro.qiuzhimianshi.datafeed.SettingsInfo;
import com.cynoro.qiuzhimianshi.datamgr.AssetsMgr;
import com.cynoro.qiuzhimianshi.datamgr.LessonMgr;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class LessonActivity extends Activity {
	LessonMgr mLessonMgr;

	ListView mListView;

	ProgressBar mProgressBar;

	AssetsMgr mAssetsMgr;

	GroupListView mGroupListView;

	int mCurPos = 0;

	// listview响应事件
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			ArrayList<LessonInfo> lessonInfos = mLessonMgr.getLessons();
			// Ignores taps while no lessons are loaded.
			if (lessonInfos == null || lessonInfos.size() == 0) {
				return;
			}

			LessonInfo info = lessonInfos.get(position);
			if (null != info && null != info.mPath) {
				// Remembered in the settings so the list reopens scrolled to this lesson.
				SettingsInfo.getSettingsInfo().mCurSentence = position;
				// 启动SentenceActivity
				Intent intent = new Intent();
				intent.setClass(LessonActivity.this, SentenceActivity.class);
				// The lesson file is passed as its folder, the platform separator and the file
				// name joined together.
				intent.putExtra("lessonFileName",
						info.mPath + File.separator + info.mFile);
				intent.putExtra("parentPath", "resource/");
				intent.putExtra("title", info.mTitle);
				startActivity(intent);
			}
		}
	};

	// 频道组响应
	GroupListView.ExternalOnItemClickListener mOnGroupItemClickListener = new GroupListView.ExternalOnItemClickListener() {
		@Override
		public void onItemClickend() {
			// 读取数据
			GetDataTask getData = new GetDataTask();
			getData.execute();
		}
	};

	// 频道按钮点击响应
	View.OnClickListener mGroupListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Popup built on the first tap and reused; later taps only show it again.
			if (null == mGroupListView) {
				mGroupListView = new GroupListView(LessonActivity.this,
						mAssetsMgr,
						SettingsInfo.getSettingsInfo().mCurLesson,
						mOnGroupItemClickListener);
			}
			mGroupListView.showDown(view);
		}
	};

	// 界面创建
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.lesson);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

		mListView = (ListView) findViewById(R.id.lesson_list);
		mListView.setOnItemClickListener(mOnItemClickListener);
		// 设置频道
		Button group = (Button) findViewById(R.id.lesson_group);
		group.setOnClickListener(mGroupListener);

		mAssetsMgr = new AssetsMgr(this);
		// 读取数据
		GetDataTask getData = new GetDataTask();
		getData.execute();
	}

	@Override
	protected void onDestroy() // 应用退出时
	{
		super.onDestroy();
		if (null != mAssetsMgr) {
			mAssetsMgr.destroy();
			mAssetsMgr = null;
		}
		SettingsInfo.getSettingsInfo().saveSettingsInfo(this);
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
	
	//监听系统“返回”
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean onPressing = false;
		// super is not called for Back, so the activity finishes only when the dialog's onOk runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			CheckQuitInterface mCheckQuitListener = new CheckQuitInterface(){

				@Override
				public void onOk() {
					finish();
				}	
			};
			CheckQuitDialog mCheckQuitDialog = new CheckQuitDialog(LessonActivity.this, mCheckQuitListener);
			mCheckQuitDialog.showDialog();
		}else{
			onPressing = super.onKeyDown(keyCode, event);
		}
		return onPressing;
	}

	/**
	 * Returns null when the list is missing or the saved index is past its end, e.g. index 3 with
	 * 3 assets; recreates the assets manager if onDestroy has cleared it.
	 */
	AssetInfo getCurSAssetInfo() {
		if (null == mAssetsMgr) {
			mAssetsMgr = new AssetsMgr(this);
		}
		ArrayList<AssetInfo> assets = mAssetsMgr.getAssetsList();
		return (null == assets || SettingsInfo.getSettingsInfo().mCurLesson >= assets
				.size()) ? null : assets.get(SettingsInfo.getSettingsInfo().mCurLesson);
	}

	class GetDataTask extends AsyncTask<Void, Integer, Integer> {
		LessonAdapter mAdapter;

		@Override
		protected Integer doInBackground(Void... params) {
			AssetInfo assetInfo = getCurSAssetInfo();
			// -1 tells onPostExecute to keep the current adapter and selection.
			if (null == assetInfo || null == assetInfo.mFileName) {
				return -1;
			}
			mLessonMgr = new LessonMgr(LessonActivity.this,
					assetInfo.mFileName);

			// Adapter built off the UI thread and handed to onPostExecute through the field.
			mAdapter = new LessonAdapter(LessonActivity.this,
					mLessonMgr.getLessons());
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mProgressBar.setVisibility(View.GONE);
			if (-1 != result) {
				mListView.setAdapter(mAdapter);
				// Index 0 is skipped because the list already starts at the top; an index past the
				// end of this group's lessons is ignored.
				if (SettingsInfo.getSettingsInfo().mCurSentence > 0 && SettingsInfo.getSettingsInfo().mCurSentence < mLessonMgr
						.getLessons().size()) {
					mListView.setSelection(SettingsInfo.getSettingsInfo().mCurSentence);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			// Title set before loading starts, so it names the chosen group while the progress bar
			// shows.
			AssetInfo assetInfo = getCurSAssetInfo();
			if (null != assetInfo) {
				TextView textView = (TextView) LessonActivity.this
						.findViewById(R.id.lesson_title);
				textView.setText(assetInfo.mTitle);
			}
		}

	}
}
