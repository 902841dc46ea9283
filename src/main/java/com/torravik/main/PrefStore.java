package com.torravik.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps three SharedPreferences files, committing each write synchronously. JuZiData.context must
 * be set before any call.
 */
final class PrefStore {
    private String timePrefName;
    private String collectPrefix;
    private String feedbackPrefName;

    protected PrefStore() {
        this.collectPrefix = "juzi_collect";
        this.timePrefName = "juzi_time";
        this.feedbackPrefName = "juzi_feedback";
    }

    public final String getTime() {
        return JuZiData.context.getSharedPreferences(this.timePrefName, Context.MODE_PRIVATE)
                .getString("time", null);
    }

    /**
     * The file name ends with JuZiData.day, so each day has its own file and values from other
     * days are not visible.
     */
    public final String getCollect(String key) {
        return JuZiData.context
                .getSharedPreferences(
                        new StringBuilder(String.valueOf(this.collectPrefix))
                                .append(JuZiData.day).toString(), Context.MODE_PRIVATE)
                .getString(key, null);
    }

    public final void putCollect(String key, String value) {
        SharedPreferences.Editor editor = JuZiData.context
                .getSharedPreferences(
                        new StringBuilder(String.valueOf(collectPrefix))
                                .append(JuZiData.day).toString(), Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The "Confirg" key lives in the juzi_time file next to "time". Its spelling must match
     * setConfig.
     */
    public final String getConfig() {
        return JuZiData.context.getSharedPreferences(timePrefName, Context.MODE_PRIVATE)
                .getString("Confirg", null);
    }

    public final void removeCollect(String key) {
        SharedPreferences.Editor editor = JuZiData.context
                .getSharedPreferences(
                        new StringBuilder(String.valueOf(collectPrefix))
                                .append(JuZiData.day).toString(), Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    public final void putFeedback(String key, String value) {
        SharedPreferences.Editor editor = JuZiData.context
                .getSharedPreferences(feedbackPrefName, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.putString(key, value);
        editor.commit();
    }

    public final void clearFeedback() {
        SharedPreferences.Editor editor = JuZiData.context
                .getSharedPreferences(feedbackPrefName, Context.MODE_PRIVATE).edit();
        // Removes only the "send" queue. The local thread history under other keys is kept.
        editor.remove("send");
        editor.commit();
    }

    public final void setTime(String value) {
        SharedPreferences.Editor editor = JuZiData.context
                .getSharedPreferences(timePrefName, Context.MODE_PRIVATE).edit();
        editor.remove("time");
        editor.putString("time", value);
        editor.commit();
    }

    public final void setConfig(String value) {
        SharedPreferences.Editor editor = JuZiData.context
                .getSharedPreferences(timePrefName, Context.MODE_PRIVATE).edit();
        editor.remove("Confirg");
        editor.putString("Confirg", value);
        editor.commit();
    }

    public final String getFeedback(String key) {
        return JuZiData.context.getSharedPreferences(feedbackPrefName, Context.MODE_PRIVATE)
                .getString(key, null);
    }
}
