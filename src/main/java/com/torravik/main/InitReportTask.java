package com.torravik.main;

import org.json.JSONException;
import org.json.JSONObject;

final class InitReportTask implements Runnable {
    private JuZiData data;

    InitReportTask(JuZiData juZiData) {
        this.data = juZiData;
    }

    /**
     * Saves an init report, then a crash report when autoErrorEnabled and a crash log exists.
     * Every path ends with dispatch(1).
     */
    public final void run() {
        // network type 1 is wifi
        if (JuZiData.deviceInfo.getNetworkType() == 1
                && this.data.wifiLocator != null) {
            this.data.saveWifi(this.data.wifiLocator.getWifi());
        }

        JSONObject initObject = new JSONObject();
        try {
            initObject.put("nettype",
                    JuZiData.deviceInfo.getNetworkType());
            initObject.put("adtime",
                    JuZiData.deviceInfo.getCurrentTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.data.saveReport(this.data.buildPayload(initObject), "jz_init");

        if (this.data.autoErrorEnabled) {

            LogcatReader logger = new LogcatReader(JuZiData.context);
            String crashLog = logger.getCrashLog();
            // No usable crash log (none, or longer than 10240 characters): skip the error report
            // but still dispatch.
            if (crashLog == null) {
                JuZiData.scheduler.dispatch(1);
                return;
            }

            JSONObject errorObject = new JSONObject();
            try {
                errorObject.put("nettype",
                        JuZiData.deviceInfo.getNetworkType());
                errorObject.put("adtime",
                        JuZiData.deviceInfo.getCurrentTime());
                errorObject.put("content", crashLog);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.data.saveReport(this.data.buildPayload(errorObject), "jz_err");

        }
        JuZiData.scheduler.dispatch(1);
    }
}
