package com.torravik.main;

import org.json.JSONObject;

/**
 * Starts one Uploader thread per report type. An Uploader already uploading is not started again.
 */
final class ReportDispatcher {
    PrefStore store;
    private Uploader initTask;
    private Uploader finishTask;
    private Uploader errorTask;
    private Uploader feedbackTask;
    private Uploader pageViewTask;
    private Uploader uaTask;
    private int sendMode;

    public ReportDispatcher() {
        if (this.store == null) {
            this.store = new PrefStore();
        }
        if (this.initTask == null) {
            this.initTask = new Uploader(this, "jz_init");

            this.finishTask = new Uploader(this, "jz_fina");
            this.uaTask = new Uploader(this, "jz_ua");
            this.errorTask = new Uploader(this, "jz_err");
            this.feedbackTask = new Uploader(this, "jz_fd");
            this.pageViewTask = new Uploader(this, "jz_pv");
        }
    }

    /**
     * Types: 1 init, finish, error and feedback; 2 ua and page view; 3 all; 4 feedback only; 5
     * error only. Type 4 skips the stored policy.
     */
    public final void dispatch(int type) {
        this.sendMode = type;
        if ((this.store.getConfig() != null) && (type != 4)) {
            try {
                JSONObject json = JuZiData.getConfirgJson();
                if (json != null) {
                    String policyValue = json.getString("policy");
                    JuZiData.showLog("发送策略 = " + policyValue);

                    // Policy "1" sends as requested, "2" sends only type 1, "3" sends everything,
                    // and "4" sends only on wifi. An unknown policy or a failed lookup keeps the
                    // requested type.
                    if (policyValue.equals("1")) {
                        this.sendMode = type;
                    } else if (policyValue.equals("2")) {
                        if (this.sendMode != 1) {
                            return;
                        }
                    } else if (policyValue.equals("3")) {
                        this.sendMode = 3;
                    } else if ((policyValue.equals("4"))
                            && (JuZiData.deviceInfo.getNetworkType() != 1)) {
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        switch (this.sendMode) {
        case 1:
            // The group starts only when none of the checked uploaders is running. Otherwise
            // nothing in the group starts.
            if (((this.initTask.isUploading() ? 0 : 1) & (this.finishTask
                    .isUploading() ? 0 : 1)
                    & (this.errorTask.isUploading() ? 0 : 1)) != 0) {
                new Thread(this.initTask).start();
                new Thread(this.finishTask).start();
                new Thread(this.errorTask).start();
                new Thread(this.feedbackTask).start();
            }
            break;
        case 2:
            if (((this.pageViewTask.isUploading() ? 0 : 1) & (this.uaTask
                    .isUploading() ? 0 : 1)) != 0) {
                new Thread(this.uaTask).start();
                new Thread(this.pageViewTask).start();
            }
            break;
        case 3:
            if (((this.initTask.isUploading() ? 0 : 1)
                    & (this.finishTask.isUploading() ? 0 : 1)
                    & (this.errorTask.isUploading() ? 0 : 1)
                    & (this.pageViewTask.isUploading() ? 0 : 1) & (this.uaTask
                        .isUploading() ? 0 : 1)) != 0) {
                new Thread(this.initTask).start();
                new Thread(this.finishTask).start();
                new Thread(this.errorTask).start();
                new Thread(this.uaTask).start();
                new Thread(this.pageViewTask).start();
                new Thread(this.feedbackTask).start();
            }
            break;
        case 4:
            if (!this.feedbackTask.isUploading()) {
                new Thread(this.feedbackTask).start();
            }
            break;
        case 5:
            if (!this.errorTask.isUploading())
                new Thread(this.errorTask).start();
            break;
        default:
            break;
        }
    }
}
