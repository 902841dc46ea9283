/*
 * Fills the submitted-feedback list with one row per element of an array of arrays. Each row shows
 * the "content" and "adtime" of the inner array's first object. Since every row uses one layout,
 * recycled views are reused through the ViewHolder tag.
 */
package com.torravik.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class JuziAdapter extends BaseAdapter {
	private Context context;
	private JSONArray data;

	public JuziAdapter(JSONArray data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		if (data != null) {
			return data.length();
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reuse is possible because all rows share the juzi_feedback_item layout, unlike
		// ContentAdapter, which inflates a new view for every row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					JuZiData.resources.getLayoutId("juzi_feedback_item"), null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(JuZiData.resources
					.getId("juzi_feedback_atomtxt"));
			holder.time = (TextView) convertView.findViewById(JuZiData.resources
					.getId("juzi_feedback_stateOrTime"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// The element at each position must be a JSON array whose first item is an object.
			// Anything else throws, and a reused row then keeps its earlier text.
			holder.title.setText(data.getJSONArray(position).getJSONObject(0)
					.getString("content"));
			holder.time.setText(data.getJSONArray(position).getJSONObject(0)
					.getString("adtime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		public RelativeLayout background;
		public TextView time;
		public TextView title;

		public ViewHolder() {
		}
	}

}
