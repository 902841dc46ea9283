/*
 * Downloads one HTTP resource into a local file, optionally putting a device ID in front of it,
 * and returns an int status code rather than throwing. downloadFile opens the connection, checks
 * the HTTP status, then copies the body through a buffer of DOWNLOAD_MAXSIZE bytes.
 */
package com.cynoro.qiuzhimianshi.online;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class download {
	
    /**
     * Zero means success and every failure code is negative, so callers can test for a result
     * below zero.
     */
    public static final int DOWNLOAD_ERROR_OK = 0;
    public static final int DOWNLOAD_ERROR_FAILED = -1;
    public static final int DOWNLOAD_ERROR_NET_CONNECTION = -2;//网络连接失败
    public static final int DOWNLOAD_ERROR_NET_NO_RESPONSE = -3;//网络无响应
    public static final int DOWNLOAD_CONTENT_FAILED = -4;     //指定下载内容的网络连接失败
	 
	public static final int DOWNLOAD_MAXSIZE = 5*1024; // 每次下载的单位

	/**
	 * Status -1 gives DOWNLOAD_ERROR_NET_NO_RESPONSE and 400 or above gives
	 * DOWNLOAD_CONTENT_FAILED. Any exception, including a malformed URL, gives
	 * DOWNLOAD_ERROR_FAILED.
	 */
	public static int downloadFile(String fileUrl, String filePath,byte[] deviceID) {
        int res;
		
		DataOutputStream outputStream = null;
		BufferedInputStream inputStream = null;
		FileOutputStream fileout = null;
    	try {
    		byte[] buf=new byte[DOWNLOAD_MAXSIZE];
    		
    		URL url = new URL(fileUrl);
    		HttpURLConnection con;
    		res = DOWNLOAD_ERROR_NET_CONNECTION;
    		try{
    			con = (HttpURLConnection) url.openConnection();
    		}
    		catch(IOException e1){
    			return res; //网络连接失败			
    		}
    		res = con.getResponseCode();
		     // getResponseCode gives -1 when the reply is not valid HTTP. For example, 200 or 304
		     // go on to the copy, while 404 ends in DOWNLOAD_CONTENT_FAILED.
		     if( res != -1 && res < 400 )
		      {
		         con.connect();
		
		         File file = new File(filePath);
		         if (!file.exists()) {
			           file.createNewFile();
		         }
		         // FileOutputStream truncates an existing file, so a repeated download replaces
		         // its contents.
		         fileout = new FileOutputStream(file);
		         outputStream = new DataOutputStream(fileout);
	             inputStream = new BufferedInputStream(con.getInputStream());
	             
	             byte[] userDataLen=new byte[1];

	             // 文件开头写入设备ID的长度(1字节)和设备ID
	             if(deviceID != null)
	             {
	            	 // The file starts with one length byte, then the raw ID bytes, then the
	            	 // payload.
	            	 userDataLen[0]=(byte) deviceID.length;
	            	 outputStream.write(userDataLen, 0, 1);
	            	 outputStream.write(deviceID, 0, deviceID.length);
	             }
    		            
			     while (true) {
			          int len = inputStream.read(buf);
			          // read gives -1 at end of stream, so the loop ends there.
			          if (len <= 0)
			           break;
			
			          outputStream.write(buf, 0, len);
			     }
			
			     con.disconnect();
			     if(inputStream != null)
			    	 inputStream.close();
			     if(outputStream != null)
			    	 outputStream.close();
			     if(fileout != null)
			    	 fileout.close();
			     res = DOWNLOAD_ERROR_OK;
		      }	
		     else if( res == -1 )
		     {
		        res = DOWNLOAD_ERROR_NET_NO_RESPONSE;
		     }		    
		     else
		     {
		        res = DOWNLOAD_CONTENT_FAILED;
		     }
    	}
		catch(Exception e){
			try {
				if(inputStream != null)
					inputStream.close();
				if(outputStream != null)
					outputStream.close();
				if(fileout != null)
					fileout.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			res = DOWNLOAD_ERROR_FAILED;
		}
    	return res;   	          
	}	
}
