/*
 * Fills a list with one row per JSON object in an array. Each row's "rpg" value picks the question
 * or answer layout, and the row's "content" and "adtime" strings fill its two text views.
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

public class ContentAdapter extends BaseAdapter {
    /**
     * Set from the current row's "rpg" value in getView. If that lookup fails, it keeps the
     * previous row's value, so the earlier row's layout choice carries over.
     */
    private String type;
    private JSONArray data;
    private Context context;

    public ContentAdapter(JSONArray data, Context context) {
        this.data = data;
        this.context = context;
        try {
            // A null array makes toString throw, and that is caught here; getCount then reports 0
            // rows for it.
            JuZiData.showLog(data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        // Rows are addressed only by position: getItem gives null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            type = data.getJSONObject(position).getString("rpg");
        } catch (JSONException e) {

            e.printStackTrace();
        }
        ViewHolder holder;
        // "q" rows are the user's questions, all others are answers
        if ("q".equals(type)) {
            // A fresh view is inflated on every call and convertView is ignored, since a recycled
            // row may have the other layout. The holder set as the tag is never read back.
            convertView = LayoutInflater.from(context).inflate(JuZiData.resources.getLayoutId("juzi_feedback_item_content_q"), null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(JuZiData.resources.getId("juzi_feedback_atomtxt"));
            holder.time = (TextView) convertView.findViewById(JuZiData.resources.getId("juzi_feedback_stateOrTime"));
            convertView.setTag(holder);
        } else {
            convertView = LayoutInflater.from(context).inflate(JuZiData.resources.getLayoutId("juzi_feedback_item_content_a"), null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(JuZiData.resources.getId("juzi_feedback_atomtxt"));
            holder.time = (TextView) convertView.findViewById(JuZiData.resources.getId("juzi_feedback_stateOrTime"));
            convertView.setTag(holder);
        }

        try {
            // If "content" or "adtime" is missing, the exception is only printed and the remaining
            // text stays unset.
            holder.title.setText(data.getJSONObject(position).getString("content"));
            holder.time.setText(data.getJSONObject(position).getString("adtime"));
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
