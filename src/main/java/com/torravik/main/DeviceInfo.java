package com.torravik.main;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

/**
 * Device fields are read once, at construction. deviceId, subscriberId and screenSize fall back to
 * empty strings when unavailable.
 */
final class DeviceInfo {
    private Context context;

    protected String osVersion;
    protected String brand;
    protected String model;
    protected String screenSize;
    protected String deviceId;
    protected String subscriberId;
    SimpleDateFormat dateFormat;
    private String networkType;
    private SimpleDateFormat timestampFormat;

    protected DeviceInfo(Context context) {
        this.osVersion = "";
        this.brand = "";
        this.model = "";
        this.screenSize = "";
        this.deviceId = "";
        this.subscriberId = "";
        this.networkType = "";
        this.timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.context = context;
        getCurrentTime();
        this.osVersion = Build.VERSION.RELEASE;
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        getLocalIp();
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        this.deviceId = tm.getDeviceId();

        if (this.deviceId == null) {
            // fall back to ANDROID_ID when the IMEI is unavailable
            try {
                this.deviceId = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Neither IMEI nor ANDROID_ID was available, so callers get an empty string instead of
        // null.
        if (this.deviceId == null) {
            this.deviceId = "";
        }
        try {
            // If this throws, subscriberId keeps the empty string set at the top of the
            // constructor.
            this.subscriberId = tm.getSubscriberId();
            if (subscriberId == null) {
                subscriberId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayMetrics metric = new DisplayMetrics();
        // The cast requires the Context to be an Activity. Any other Context throws here, and
        // screenSize stays "".
        try {
            ((Activity) this.context).getWindowManager().getDefaultDisplay()
                    .getMetrics(metric);
            // Width then height in pixels, e.g. "720*1280".
            this.screenSize = new StringBuilder(String.valueOf(metric.widthPixels))
                    .append("*").append(metric.heightPixels).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {rx, tx} bytes for this app's uid, looked up through reflection. Returns null when
     * the uid is -1, when either count is zero or negative, or when the lookup throws.
     */
    public static long[] getTrafficBytes(Context context) {
        try {
            Class trafficStats = Class.forName("android.net.TrafficStats");
            Method rxMethod = trafficStats.getMethod("getUidRxBytes",
                    new Class[] { Integer.TYPE });
            Method txMethod = trafficStats.getMethod("getUidTxBytes",
                    new Class[] { Integer.TYPE });
            int uid = context.getApplicationInfo().uid;
            long[] bytes;
            if (uid == -1) {
                return null;
            }
            bytes = new long[2];
            bytes[0] = ((Long) rxMethod.invoke(null,
                    new Object[] { Integer.valueOf(uid) })).longValue();

            bytes[1] = ((Long) txMethod.invoke(null,
                    new Object[] { Integer.valueOf(uid) })).longValue();
            if ((bytes[0] > 0L) && (bytes[1] > 0L)) {
                return bytes;
            }

        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Returns the first non-loopback address of any interface, IPv4 or IPv6. Returns null when
     * there is none or on SocketException.
     */
    private static String getLocalIp() {
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr
                            .nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("LOG_TAG", ex.toString());
        }
        return null;
    }

    /**
     * Maps the active connection to a code: 1 wifi, 2 to 10 the APN names below, and 12 when
     * offline or the name is not recognized.
     */
    public final int getNetworkType() {
        boolean hasNetwork = false;

        ConnectivityManager manager = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = manager.getActiveNetworkInfo();
        if ((info != null) && (info.isAvailable())) {
            hasNetwork = true;
        }
        if (!hasNetwork) {
            return 12;
        }

        int connectStatus = 12;// unknow
        ConnectivityManager connectManager = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeInfo = connectManager.getActiveNetworkInfo();
        // Mobile connections are told apart by the APN name from getExtraInfo, compared in lower
        // case.
        if (activeInfo.getTypeName().equals("WIFI")) {
            this.networkType = "wifi";
        } else {
            try {
                this.networkType = activeInfo.getExtraInfo().toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
                // This fallback matches none of the names below, so the result is 12.
                this.networkType = "未知";
            }
        }
        if (this.networkType != null) {
            String netName = this.networkType.toLowerCase().trim();
            if (netName.length() != 0) {
                if (netName.equals("wifi")) {
                    connectStatus = 1;
                } else if (netName.equals("cmnet")) {
                    connectStatus = 2;
                } else if (netName.equals("cmwap")) {
                    connectStatus = 3;
                } else if (netName.equals("uninet")) {
                    connectStatus = 4;
                } else if (netName.equals("uniwap")) {
                    connectStatus = 5;
                } else if (netName.equals("3gnet")) {
                    connectStatus = 6;
                } else if (netName.equals("3gwap")) {
                    connectStatus = 7;
                } else if (netName.equals("ctnet")) {
                    connectStatus = 8;
                } else if (netName.equals("ctwap")) {
                    connectStatus = 9;
                } else if (netName.equals("internet")) {
                    connectStatus = 10;
                }
            }
        }
        return connectStatus;
    }

    /**
     * Resolution is one second, so two calls within the same second return equal strings.
     */
    protected final String getCurrentTime() {
        Date now = new Date();
        String timestamp = this.timestampFormat.format(now);

        return timestamp;
    }
}
