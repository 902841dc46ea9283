package com.torravik.main;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONException;
import org.json.JSONObject;

final class WifiLocator {
    private Context context;

    WifiLocator(Context context) {
        this.context = context;
    }

    // the Wi-Fi the phone is on: SSID, BSSID and signal level
    public final JSONObject getWifi() {
        WifiInfo info = ((WifiManager) this.context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        JSONObject wifi = new JSONObject();
        try {
            wifi.put("ssid", info.getSSID());
            wifi.put("bssid", info.getBSSID());
            wifi.put("rssi", info.getRssi());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wifi;
    }
}
