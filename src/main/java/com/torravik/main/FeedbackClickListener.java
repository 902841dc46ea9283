package com.torravik.main;

import android.view.View;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves every button on the feedback screen. It picks the action by the identity of
 * the clicked view.
 */
final class FeedbackClickListener implements View.OnClickListener {
    private FeedbackActivity activity;

    FeedbackClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {

        if (activity.finishButton == v) {
            activity.finish();
        } else if (activity.listButton == v) {
            activity.showListView();
        } else if (activity.putButton == v) {
            // An empty message is rejected. The email field is optional, but when filled it must
            // pass isEmail.
            if (activity.contentInput.getText() == null
                    || activity.contentInput.getText().length() <= 0) {
                Toast.makeText(activity, "反馈内容不能为空", 2000).show();
            } else if (activity.emailInput.getText().length() > 0
                    && !FeedbackActivity.isEmail(activity.emailInput.getText()
                            .toString())) {
                Toast.makeText(activity, "输入正确的邮箱", 2000).show();
            } else {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("nettype", activity.deviceInfo.getNetworkType());
                    obj.put("adtime", activity.deviceInfo.getCurrentTime());
                    // qid and class both take the creation time, so a new thread's id is a
                    // timestamp at one-second resolution.
                    obj.put("qid", activity.deviceInfo.getCurrentTime());
                    obj.put("content", activity.contentInput.getText());
                    obj.put("rpg", "q");
                    obj.put("class", activity.deviceInfo.getCurrentTime());
                    // Position 0 is the placeholder and sends "". Other positions index ageOptions
                    // directly, so the spinner and the array must list entries in the same order.
                    if (activity.ageSpinner.getSelectedItemPosition() != 0) {
                        obj.put(
                                "age",
                                FeedbackActivity.ageOptions[activity.ageSpinner
                                        .getSelectedItemPosition()]);
                    } else {
                        obj.put("age", "");
                    }
                    obj.put("name", activity.nameInput.getText());
                    if (activity.genderSpinner.getSelectedItemPosition() != 0) {
                        obj.put(
                                "gender",
                                FeedbackActivity.genderOptions[activity.genderSpinner
                                        .getSelectedItemPosition()]);
                    } else {
                        obj.put("gender", "");
                    }
                    obj.put("email", activity.emailInput.getText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 添加到本地列表
                if (activity.dataStore.getFeedback(activity.localKey) != null) {
                    try {
                        JSONArray array = new JSONArray(
                                activity.dataStore
                                        .getFeedback(activity.localKey));
                        JSONArray temp = new JSONArray();
                        temp.put(obj);
                        array.put(temp);
                        activity.dataStore.putFeedback(activity.localKey,
                                array.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    JSONArray array = new JSONArray();
                    JSONArray temp = new JSONArray();
                    temp.put(obj);
                    array.put(temp);
                    activity.dataStore.putFeedback(activity.localKey,
                            array.toString());
                }
                // 添加到本地发送列表
                if (activity.dataStore.getFeedback(activity.sendKey) != null) {
                    try {
                        JSONObject objSend = new JSONObject(
                                activity.dataStore.getFeedback(activity.sendKey));
                        JSONArray array = objSend.getJSONArray("data");
                        array.put(obj);
                        activity.dataStore.putFeedback(activity.sendKey,
                                objSend.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    JSONArray array = new JSONArray();
                    array.put(obj);
                    activity.dataStore.putFeedback(activity.sendKey,
                            activity.buildRequestJson(array).toString());
                }
                // Type 4 bypasses the server send policy and starts only the feedback upload.
                activity.reporter.dispatch(4);
                activity.contentInput.setText("");
                activity.showListView();
            }
        } else if (activity.addButton == v) {
            activity.showMainView();
        } else if (activity.sendButton == v) {
            if (activity.replyInput.getText() == null
                    || activity.replyInput.getText().length() <= 0) {
                Toast.makeText(activity, "反馈内容不能为空", 2000).show();
            } else {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("nettype", activity.deviceInfo.getNetworkType());
                    obj.put("adtime", activity.deviceInfo.getCurrentTime());
                    obj.put("content", activity.replyInput.getText());
                    JSONObject jsonFirst = activity.contentItems
                            .getJSONObject(0);
                    // A reply's class is the qid of the thread's first message, which ties the
                    // reply to that question.
                    obj.put("class", jsonFirst.getString("qid"));
                    obj.put("rpg", "q");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JuZiData.showLog("FeedbackActivity  = " + obj);
                // 添加到本地列表
                if (activity.dataStore.getFeedback(activity.localKey) != null) {
                    try {
                        JSONArray array = new JSONArray(
                                activity.dataStore
                                        .getFeedback(activity.localKey));
                        JSONArray temp = array
                                .getJSONArray(activity.lastRequestId);
                        temp.put(obj);
                        activity.contentItems.put(obj);
                        activity.dataStore.putFeedback(activity.localKey,
                                array.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 添加到本地发送列表
                if (activity.dataStore.getFeedback(activity.sendKey) != null) {
                    try {
                        JSONObject objSend = new JSONObject(
                                activity.dataStore.getFeedback(activity.sendKey));
                        JSONArray array = objSend.getJSONArray("data");
                        array.put(obj);
                        activity.dataStore.putFeedback(activity.sendKey,
                                objSend.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    JSONArray array = new JSONArray();
                    array.put(obj);
                    activity.dataStore.putFeedback(activity.sendKey,
                            activity.buildRequestJson(array).toString());
                }
                activity.reporter.dispatch(4);
                activity.replyInput.setText("");
                activity.showContentView();
            }
        }
    }
}
