package com.torravik.main;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

final class Uploader implements Runnable {
    private ReportDispatcher dispatcher;
    private String key;
    private volatile boolean uploading;

    Uploader(ReportDispatcher dispatcher, String key) {
        this.dispatcher = dispatcher;
        this.key = key;
    }

    public final boolean isUploading() {
        return this.uploading;
    }

    // sends the batch kept under the key (jz_fd: the queued feedback); kept for the next try unless the server answers 001,
    // then only the records (or questions) appended while it was sent stay (one run at a time, so none is sent twice)
    public final synchronized void run() {
        this.uploading = true;
        boolean feedback = this.key.equals("jz_fd");
        String data = feedback ? this.dispatcher.store.getFeedback("send")
                : this.dispatcher.store.getCollect(this.key);
        try {
            if (data == null) {
                return;
            }
            HttpPost post = new HttpPost("http://data.sdkservice.example/jdcollect/"
                    + this.key + "/");
            List pairs = new ArrayList();
            pairs.add(new BasicNameValuePair("data", data));

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);

            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            JuZiData.showLog(this.key + "======" + data);
            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == 200
                    && EntityUtils.toString(response.getEntity()).startsWith("001")) {
                synchronized (JuZiData.class) { // the lock of JuZiData.saveReport
                    JSONObject batch = new JSONObject(feedback ? this.dispatcher.store.getFeedback("send")
                            : this.dispatcher.store.getCollect(this.key));
                    JSONArray all = batch.getJSONArray("data"), left = new JSONArray();
                    for (int i = new JSONObject(data).getJSONArray("data").length(); i < all.length(); i++) {
                        left.put(all.get(i));
                    }
                    if (left.length() == 0 && feedback) {
                        this.dispatcher.store.clearFeedback();
                    } else if (left.length() == 0) {
                        this.dispatcher.store.removeCollect(this.key);
                    } else if (feedback) {
                        this.dispatcher.store.putFeedback("send", batch.put("data", left).toString());
                    } else {
                        this.dispatcher.store.putCollect(this.key, batch.put("data", left).toString());
                    }
                }
            }
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.uploading = false;
        }
    }
}
