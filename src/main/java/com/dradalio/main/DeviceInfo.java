/*
 * Captures a snapshot of the device into fields when constructed: a start timestamp, OS release
 * and SDK, brand, model, a local address, device id, subscriber id, network type and its code, and
 * screen size. Each value is logged as it is read. The static helpers perform a plain HTTP GET and
 * find a local address. Screen size is filled only when the context is an Activity, because
 * getActivity casts it.
 */
package com.dradalio.main;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

class DeviceInfo {

	DeviceInfo() {
	}
	
	protected String sdkVersion;
	protected String imei;
	protected String imsi;
	protected String brand;
	protected String model;
	protected String screenSize;
	protected String startTime;
	protected String netIp;
	protected String networkType;
	protected int networkTypeCode;
	protected String release;
	
	Context context;
	
	protected DeviceInfo(Context context) {
        this.context = context;
        long currentTime = new Date().getTime();
        // Keeps the first 10 digits of the millisecond time, which is whole seconds for a 13-digit
        // value: 1700000000123 becomes "1700000000".
        startTime = (new StringBuilder(String.valueOf(currentTime))).toString().substring(0,10);
		Logger.appendLog("startTime="+startTime);
		
		release = android.os.Build.VERSION.RELEASE;
		Logger.appendLog("release="+release);
		
		sdkVersion = android.os.Build.VERSION.SDK;
		Logger.appendLog("sdk="+sdkVersion);
		
		brand =  android.os.Build.BRAND;
		Logger.appendLog("brand="+brand);
		
		model =android.os.Build.MODEL;
		Logger.appendLog("model="+model);
		
		netIp = getLocalIp();
		Logger.appendLog("netIP="+netIp);
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// When getDeviceId yields null, the Android ID is used instead.
		imei = tm.getDeviceId();
		if(imei ==null){
			try {
				imei = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.logError("getIMEI="+ex.toString());
			}
		}
		Logger.appendLog("IMEI="+imei);
		
		try {
			imsi = tm.getSubscriberId();
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.logError("getIMSI="+ex.toString());
		}
		Logger.appendLog("myIMSI="+imsi);
		
		if (DeviceUtil.isNetworkAvailable(context)) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Wi-Fi is reported as "wifi". Other networks use the lower-cased extra info. If that
			// is null it throws and is replaced by "未知", which matches no code below, so the code
			// stays -1.
			if (info.getTypeName().equals("WIFI")) {
				networkType = "wifi";
			} else {
				try {
					networkType = info.getExtraInfo().toLowerCase();
				} catch (Exception ex) {
					ex.printStackTrace();
					Logger.logError("getNetType="+ex.toString());
					networkType = "未知";
				}
			}
			// 0为wifi, 1为cmnet,2为cmwap ,3为uninet, 4为uniwap
			int typeCode = -1;
			// Maps the lower-cased, trimmed name to codes 0 to 9, with blank or unknown names kept
			// at -1. For example, "cmwap" gives 2, which DownloadTask uses to choose a proxy. With
			// no network the whole block is skipped and networkTypeCode keeps its default 0.
			if (networkType != null) {
				 String type = networkType.toLowerCase().trim();
			     if(type.length()==0){
			    	 typeCode = -1;
			     }else if (type.equals("wifi")){
			          typeCode = 0;   	   
			     }else if (type.equals("cmnet")){
			          typeCode = 1;    	
			     }else if (type.equals("cmwap")){
			          typeCode = 2; 	
			     }else if (type.equals("uninet")){
			          typeCode = 3;	  	
			     }else if (type.equals("uniwap")){
			          typeCode = 4; 	
			     }else if (type.equals("3gnet")){
			          typeCode  =5;	  	
			     }else if (type.equals("3gwap")){
			          typeCode  = 6;   	 
			     }else if (type.equals("ctnet")){
			          typeCode = 7;    	
			     }else if (type.equals("ctwap")){
			          typeCode = 8;	
			     }else if (type.equals("internet")){
			    	 typeCode = 9;
			     }
			}
			networkTypeCode = typeCode;
			Logger.appendLog("steyHttp="+networkTypeCode);
		}
		Locale.getDefault().getLanguage();
		
		DisplayMetrics dm =new DisplayMetrics();
		try {
			// A context that is not an Activity makes the cast throw; it is caught here and
			// screenSize stays null.
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenSize = dm.widthPixels + "*" + dm.heightPixels;
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.logError("getStrOpt="+ex.toString());
		}
		Logger.appendLog("strOpt="+ screenSize);
	}
	
	protected static String httpGet(String url) {
	     // "lose" comes back when offline, on any exception, or for a 302 response, where only the
	     // Location header is logged.
	     String result = "lose";
		InputStream is = null;
		HttpURLConnection connection = null;     

	     if(DeviceUtil.isNetworkAvailable(AppConfig.context)) {
	    	 try {
	    		 URL address = new URL(url);
	    		 connection = (HttpURLConnection)address.openConnection();
	    		 connection.setReadTimeout(60000);
	    		 connection.setConnectTimeout(5000);
	    		 connection.connect();
	    		 if (connection.getResponseCode() == 302) {
	    			 Log.i("out", connection.getHeaderField("Location"));
	    		 }else{
	    			is = connection.getInputStream();
	    	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	        try {
	    	        	int read;
	    	        	// The body is read one byte at a time, and new String decodes it with the
	    	        	// platform default charset.
	    	        	while((read = is.read()) != -1) {    
		    	          baos.write(read);
		    	        }
	    	        } catch (Exception ex) {
	    	        	throw ex;
	    	        }
	    	        byte buffer[] = baos.toByteArray();
	    	        baos.close();
	    	        result = new String(buffer);
    			    is.close();
	    		 }
	    	} catch (Exception ex) {
				ex.printStackTrace();
				Logger.logError("httpget="+ex.toString());
    		} finally {
    			if(connection!=null) {
    				connection.disconnect();
    			}
    		}
	     }
		 return result;
	}

	/**
	 * 获得本地IP地址
	 * @return
	 */
    protected static String getLocalIp(){
    	// Returns the first non-loopback address in interface enumeration order, which can be IPv4
    	// or IPv6. It returns null when there is none or when enumeration fails.
    	try {
    	    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
    	        NetworkInterface intf = en.nextElement();
    	        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
    	            InetAddress inetAddress = enumIpAddr.nextElement();
    	            if (!inetAddress.isLoopbackAddress()) {
    	                return inetAddress.getHostAddress().toString();
    	            }
    	        }
    	    }
    	} catch (SocketException ex){
    	    Log.e("LOG_TAG", ex.toString());
    	}
    	return null;
    }
    
    protected Activity getActivity() {
        return (Activity)this.context;
    }
    
	/**
	 * Reads the id again with the same Android ID fallback as the constructor and stores it in
	 * imei.
	 */
	public String getImei() {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		if(imei ==null){
			try {
				imei = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.logError("getIMEI="+ex.toString());
			}
		}
		return imei;
	}
}
