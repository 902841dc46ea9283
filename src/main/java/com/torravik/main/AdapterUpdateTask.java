package com.torravik.main;

import org.json.JSONArray;

final class AdapterUpdateTask implements Runnable {
    private FeedbackActivity activity;
    private final JSONArray array;

    AdapterUpdateTask(FeedbackActivity activity, JSONArray array) {
        this.activity = activity;
        this.array = array;
    }

    /**
     * Touches a view, so it has to run on the UI thread. contentItems and the new adapter share
     * the same array, so later appends to one show up in the other.
     */
    public final void run() {
        activity.contentItems = array;
        ContentAdapter adapter = new ContentAdapter(array, activity);
        activity.contentList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
