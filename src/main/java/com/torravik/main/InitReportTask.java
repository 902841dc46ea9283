package com.torravik.main;

import org.json.JSONException;
import org.json.JSONObject;

final class InitReportTask implements Runnable {
    private JuZiData data;

    InitReportTask(JuZiData juZiData) {
        this.data = juZiData;
    }

    public final void run() {
        // network type 1 is wifi
        if (JuZiData.ji.getNetworkType() == 1
                && this.data.configLoader != null) {
            this.data.handleConfig(this.data.configLoader.getConfig());
        }

        JSONObject initObject = new JSONObject();
        try {
            initObject.put("nettype",
                    JuZiData.ji.getNetworkType());
            initObject.put("adtime",
                    JuZiData.ji.getCurrentTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.data.saveReport(this.data.buildPayload(initObject), "jz_init");

        if (this.data.autoErrorEnabled) {

            LogcatReader logger = new LogcatReader(JuZiData.context);
            String crashLog = logger.getCrashLog();
            if (crashLog == null) {
                JuZiData.scheduler.dispatch(1);
                return;
            }

            JSONObject errorObject = new JSONObject();
            try {
                errorObject.put("nettype",
                        JuZiData.ji.getNetworkType());
                errorObject.put("adtime",
                        JuZiData.ji.getCurrentTime());
                errorObject.put("content", crashLog);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.data.saveReport(this.data.buildPayload(errorObject), "jz_err");

        }
        JuZiData.scheduler.dispatch(1);
    }
}
