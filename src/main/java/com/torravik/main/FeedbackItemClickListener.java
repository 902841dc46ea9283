/*
 * Handles taps on the feedback list by storing the tapped row's JSON array on the activity,
 * showing the content view, then uploading the array's first object in the background.
 */
package com.torravik.main;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;

final class FeedbackItemClickListener implements AdapterView.OnItemClickListener {
    private FeedbackActivity activity;

    FeedbackItemClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
        // Clicks from any other list are ignored.
        if (parent == activity.feedbackList) {
            try {
                // Set before parsing, so it keeps the new position even if the lookup below
                // throws.
                activity.lastRequestId = position;
                activity.contentItems = activity.feedbackItems
                        .getJSONArray(position);
                activity.pendingRequestId = position;
                activity.showContentView();
                // Runs on a new thread, so the click handler returns without waiting for the
                // upload.
                new Thread(new ConfigUploadTask("feedback",
                        activity.contentItems.getJSONObject(0), position,
                        activity)).start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
