/*
 * Callback for a finished request, receiving its result array and request id.
 */
package com.torravik.main;

import org.json.JSONArray;

public interface UpdateListener {

	public void onConnectionEndListener(JSONArray parameters, int mID);
}
