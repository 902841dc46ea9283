/*
 * Feeds a list view with one row per AssetInfo and shows only its title; a null list gives zero
 * rows. Each row view is inflated once, and its holder is kept in the view's tag, so recycled rows
 * skip the findViewById lookup.
 */
package com.cynoro.qiuzhimianshi.regard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynoro.qiuzhimianshi.R;
import com.cynoro.qiuzhimianshi.datafeed.AssetInfo;

import java.util.ArrayList;

public class BookAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AssetInfo> mAssets;

	public BookAdapter(Context context, ArrayList<AssetInfo> assets) {
		mAssets = assets;
		mContext = context;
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
		// Row ids are just positions, so a row's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		// A recycled view already carries the holder set below, so only freshly inflated views
		// need the lookup.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.book_list_item, null);
			holder = new ItemHolder();
			holder.name = (TextView)convertView.findViewById(R.id.book_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder)convertView.getTag();
		}
		AssetInfo item = mAssets.get(position);
		// A null entry leaves a recycled row showing its previous title.
		if(null != item) {
			holder.name.setText(item.mTitle);
		}
		return convertView;
	}

	private class ItemHolder {
		TextView name;
	}
}
