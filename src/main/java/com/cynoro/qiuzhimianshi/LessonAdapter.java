package com.cynoro.qiuzhimianshi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynoro.qiuzhimianshi.datafeed.LessonInfo;

import java.util.ArrayList;

public class LessonAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<LessonInfo> mLessons;

	public LessonAdapter(Context context, ArrayList<LessonInfo> lessons) {
		mLessons = lessons;
		mContext = context;
	}

	@Override
	public int getCount() {
		return (null == mLessons) ? 0 : mLessons.size();
	}

	@Override
	public Object getItem(int position) {
		return (null == mLessons) ? null : mLessons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lesson_list_item, null);
		}
		LessonInfo item = mLessons.get(position);
		if (null != item) {
			((TextView) convertView.findViewById(R.id.lesson_item_name)).setText(item.mTitle);
		}
		return convertView;
	}
}
