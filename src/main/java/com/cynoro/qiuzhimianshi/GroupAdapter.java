/*
 * Backs a list view of AssetInfo entries, showing each entry's mTitle and a check image on one
 * selected row. getView inflates group_list_item only when no recycled view is passed, and caches
 * its two child views in an ItemHolder tag. The selected index comes from the constructor and
 * changes through setCurPos, which redraws the list.
 */
package com.cynoro.qiuzhimianshi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynoro.qiuzhimianshi.datafeed.AssetInfo;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {
	private ArrayList<AssetInfo> mAssets;
	private Context mContext;
	/**
	 * Index of the marked row; any value outside 0..count-1 marks no row.
	 */
	private int mCurPos = 0;

	public GroupAdapter(Context context, ArrayList<AssetInfo> apps, int curPos) {
		mAssets = apps;
		mContext = context;
		mCurPos = curPos;
	}

	@Override
	public int getCount() {
		return (null == mAssets) ? 0 : mAssets.size();
	}

	@Override
	public Object getItem(int position) {
		return (null == mAssets) ? null : mAssets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.group_list_item, null);
			holder = new ItemHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.group_item_check);
			holder.name = (TextView) convertView
					.findViewById(R.id.group_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// Unlike getItem, this assumes mAssets is non-null; a null entry leaves the recycled row's
		// old title.
		AssetInfo groupInfo = mAssets.get(position);
		if (null != groupInfo) {
			holder.name.setText(groupInfo.mTitle);
		}
		// Both branches are needed because a recycled row may keep the previous visibility.
		if (position == mCurPos) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setCurPos(int curPos) {
		mCurPos = curPos;
		notifyDataSetChanged();
	}

	private class ItemHolder {
		ImageView icon;
		TextView name;
	}
}
