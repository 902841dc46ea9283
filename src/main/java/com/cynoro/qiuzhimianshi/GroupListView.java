/*
 * Popup list of lesson groups shown below a button. The constructor inflates the list and binds a
 * GroupAdapter over the assets list; showDown creates the PopupWindow on first use, sizes it to
 * one item height per asset, shows it and marks the current lesson. Choosing a row writes its
 * position into the shared settings as the current lesson, notifies the external listener, then
 * dismisses the popup.
 */
package com.cynoro.qiuzhimianshi;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cynoro.qiuzhimianshi.datafeed.SettingsInfo;
import com.cynoro.qiuzhimianshi.datamgr.AssetsMgr;

public class GroupListView {
	Context mContext;
	View mView;
	AssetsMgr mAssetsMgr;
	/**
	 * Initial highlight passed to the adapter; showDown later re-highlights from the settings'
	 * current lesson instead.
	 */
	int mCurPos = 0;
	PopupWindow mPopup;
	ExternalOnItemClickListener mExternalOnItemClickListener;
	GroupAdapter mGroupAdapter;

	// Adapter响应事件
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Without an external listener the click is ignored and the lesson selection is not
			// changed.
			if (null != mExternalOnItemClickListener) {
				// Written before the callback so the listener sees the new lesson;
				// LessonActivity's task looks up the asset by this index.
				SettingsInfo.getSettingsInfo().mCurLesson = position;
				mExternalOnItemClickListener.onItemClickend();						
				hideGrid();
			}
		}
	};

	interface ExternalOnItemClickListener {
		void onItemClickend();
	}

	// 构造函数，初始化各个变量
	public GroupListView(Context context, AssetsMgr assetsMgr, int curPos,
			ExternalOnItemClickListener l) {
		mContext = context;
		mAssetsMgr = assetsMgr;
		mCurPos = curPos;
		mExternalOnItemClickListener = l;
		mView = LayoutInflater.from(context).inflate(R.layout.view_grouping,
				null);
		ListView listView = (ListView) mView.findViewById(R.id.view_group_list);
		if (null != mOnItemClickListener) {
			listView.setOnItemClickListener(mOnItemClickListener);
		}
		mGroupAdapter = new GroupAdapter(context, mAssetsMgr.getAssetsList(),
				curPos);
		listView.setAdapter(mGroupAdapter);
	}

	// 显示下拉视图
	public void showDown(View view) {
		if (null != mView) {			
			if (null == mPopup) {
				mPopup = new PopupWindow(mView, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// A background drawable is set so that touches outside can dismiss the popup;
				// PopupWindow needs one for that on older platforms.
				mPopup.setBackgroundDrawable(new BitmapDrawable());
				mPopup.setOutsideTouchable(true);//外部可以触摸
				mPopup.setFocusable(true);
				mPopup.update();
			}
			mView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			if(null != mAssetsMgr && null != mAssetsMgr.getAssetsList()){
				// Example: 5 assets with a 40px item height give a 200px popup; an empty list
				// gives 0 and leaves the height unchanged.
				int height = mContext.getResources().getDimensionPixelSize(R.dimen.group_item_height)
						* mAssetsMgr.getAssetsList().size();
				if(height > 0){
					mPopup.setHeight(height);
				}			
			}
			mPopup.setOnDismissListener(mOnDismissListener);
			if (null != view) {
				mPopup.showAsDropDown(view);
			} else {
				mPopup.showAtLocation((View) null, Gravity.TOP, 0, 0);
			}
			if (null != mGroupAdapter) {
				// Highlight follows the shared current lesson, which may have changed since this
				// view was built.
				mGroupAdapter.setCurPos(SettingsInfo.getSettingsInfo().mCurLesson);
			}
		}
	}

	// 隐藏下拉视图
	public void hideGrid() {
		if (null != mPopup && mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}

	PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			hideGrid();
		}
	};
}
