package com.torravik.main;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts params as a single form field "data" to baseUrl + type + "/". A reply that starts with
 * "001" carries a URL-encoded JSON payload after those three characters.
 */
final class ConfigUploadTask implements Runnable {
    private String baseUrl;
    private String type;
    private String feedbackType;
    private HttpPost post;
    private JSONObject params;
    private PrefStore store;
    private int position;
    private UpdateListener listener;

    /**
     * Config request: sends appid, plus the addtime stored under configType in today's collect
     * store when there is one.
     */
    public ConfigUploadTask(String configType) {
        this.feedbackType = "feedback";
        this.baseUrl = "http://data.sdkservice.example/jdconfig/";
        if (this.store == null) {
            this.store = new PrefStore();
        }
        this.type = configType;

        this.params = new JSONObject();

        try {
            this.params.put("appid", JuZiData.appId);

            // getCollect reads the file for JuZiData.day, so only a value stored on the same day
            // is sent.
            if (this.store.getCollect(configType) != null) {
                this.params.put(
                        "addtime",
                        new JSONObject(this.store.getCollect(configType))
                                .getString("addtime"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Feedback request for one thread. requestIndex is the slot in the local feedback array that
     * the reply replaces.
     */
    public ConfigUploadTask(String type, JSONObject paramObj, int requestIndex,
            UpdateListener listener) {
        this.feedbackType = "feedback";
        this.baseUrl = "http://data.sdkservice.example/jdconfig/";
        if (this.store == null) {
            this.store = new PrefStore();
        }
        this.listener = listener;

        this.type = type;
        this.position = requestIndex;

        this.params = new JSONObject();
        try {
            this.params.put("appid", JuZiData.appId);
            this.params.put("imei", JuZiData.deviceInfo.deviceId);

            this.params.put("adtime", paramObj.getString("adtime"));
            // A message without a qid falls back to its adtime, so a qid is always sent whenever
            // adtime exists.
            try {
                this.params.put("qid", paramObj.getString("qid"));
            } catch (Exception e) {
                this.params.put("qid", paramObj.getString("adtime"));
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void run() {
        this.post = new HttpPost(new StringBuilder(String.valueOf(this.baseUrl))
                .append(this.type).append("/").toString());
        try {
            List pairs = new ArrayList();
            pairs.add(new BasicNameValuePair("data", this.params.toString()));

            HttpParams httpParams = new BasicHttpParams();
            // 10 s to connect, 30 s per socket read.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);

            this.post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            JuZiData.showLog(this.type + "======" + this.baseUrl + this.type
                    + "/" + this.params.toString());
            HttpClient client = new DefaultHttpClient(httpParams);
            HttpResponse response = client.execute(this.post);
            if (response.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(response
                        .getEntity());
                JuZiData.showLog("GetData:strResult == " + strResult);
                // A non-200 status or any other prefix is dropped silently: nothing is stored and
                // the listener is not called.
                if (strResult.startsWith("001")) {
                    if (type.equals(feedbackType)) {
                        try {
                            JSONArray feedbackContent = new JSONArray(
                                    this.store.getFeedback("local"));
                            // substring(3) strips the "001" prefix. For example, "001%5B%5D"
                            // decodes to "[]".
                            JSONArray item = new JSONArray(URLDecoder.decode(
                                    strResult.substring(3, strResult.length())));

                            // Overwrites the thread at position. A position past the end pads the
                            // gap with nulls.
                            feedbackContent.put(this.position, item);
                            this.store.putFeedback("local",
                                    feedbackContent.toString());
                            if (this.listener != null) {
                                this.listener.onConnectionEndListener(item,
                                        this.position);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        JuZiData.showLog("GetData: state == "
                                + URLDecoder.decode(strResult.substring(3,
                                        strResult.length())));
                        // Every non-feedback reply replaces the whole stored "Confirg" value.
                        this.store.setConfig(URLDecoder.decode(
                                strResult.substring(3, strResult.length())));
                    }
                }

            }
            // Reached only when no exception is thrown. Any of the caught exceptions skips this
            // shutdown.
            client.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
