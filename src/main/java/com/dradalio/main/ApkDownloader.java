package com.dradalio.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

final class ApkDownloader
{
	  protected static Context appContext;
	  private String storageRoot;
	  private String downloadUrl;
	  String fileName;
	  long totalLength;
	  //布尔型的判断是否正在下载
	  protected static boolean downloading = false;
	  //包的安装接收者
	  protected static PackageInstallReceiver receiver = null;
	  //处理程序
	  Handler handler = new Handler();
	  
 	  private static  String apkBaseName;
	  private  NotificationManager notificationManager;
	  private  PendingIntent pendingIntent;
	  Intent intent;
	  long bytesRead;
	  String localPath;
	  int bufferSize = 4096;
	  private Notification notification;
	  public static String downloadName;
	  int status;
	  URL url = null;
	  HttpURLConnection connection = null;
	  String progressText = 0 + "/" + 100;
	  
	  
	  
	  //注册ＡＰＫ接收者
	  static void registerPackageReceiver(PackageInstallReceiver pckRecr)
	  {
	    try {
	      IntentFilter intentFilter = new IntentFilter();
	      intentFilter.addDataScheme("package");
	      intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
	      appContext.registerReceiver(pckRecr, intentFilter);
	    } catch (Exception localException) {
	      localException.printStackTrace();
	      Logger.logError("addAction=" + localException.toString());
	    }
	  }
	  //显示或更新下载通知
	  final void showNotification(String str1, String title,String content)
	  {
	    if (content == null)
	      content = "";
	    if (notificationManager == null)
	      notificationManager = ((NotificationManager)appContext.getSystemService("notification"));
	    if (pendingIntent == null)
	      pendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0x10000000);
	    if (notification == null)
	      notification = new Notification();
	    if ((content.equals("已完成")) || (content.contains("暂停中")))
	      notification.icon = android.R.drawable.stat_sys_download_done;
	    else {
	      notification.icon = android.R.drawable.stat_sys_download;
	    }notification.tickerText = str1;
	    notification.flags |= 16;
	    notification.setLatestEventInfo(appContext, title, content, pendingIntent);
	    notificationManager.notify(0, notification);
	  }
	  
	  protected final void cancel()
	  {
	    downloading = false;
	    if (connection != null)
	      connection.disconnect();
	  }
	  //已下载完整的文件直接安装，否则开始下载
	  public final void startDownload(Context context, String url, String name, long length, String appId)
	  {
	    Logger.appendLog("downFileName=" + name);
	    Logger.appendLog("downFileLength =" + length);
	    Logger.appendLog("downFileUrl=" + url);
	    Logger.flushLog();
	    Logger.appendLog("downFile_appid=" + appId);
	    Logger.flushLog();
	    progressText = 0 + "/" + 100;
	    appContext=(context);
	    totalLength=length;
	    
	    downloadUrl=url;
	    fileName=name;
	    apkBaseName=name.split("\\.apk")[0];
	    receiver =new PackageInstallReceiver(apkBaseName, appId);
	    
	    
	    
	    if(DeviceUtil.getStoragePath() == "null"){
	        Toast.makeText(context.getApplicationContext(), "请插入SD卡", 1000).show();
	    }
	    else{
	    	//存图标的文件目录
	    	if(DeviceUtil.getStoragePath() != "null"){
	        	File icondir = new File(DeviceUtil.getStoragePath()+"/"+"JuZiAD");
	        	if(!icondir.exists()){
	        		icondir.mkdirs();
	        	}
	    	}
	    	
	        intent = new Intent();
	        intent.setClass(appContext, WebActivity.class);
	        //获取ＳＤ卡根目录
	        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	        storageRoot = (Environment.getExternalStorageDirectory() + "/");
	         
	           boolean exists = false;
	        	if(DeviceUtil.getStoragePath() != "null"){
		        	String fileLocalPath= "/JuZiDownloads/"+AppConfig.folderName+"/";
		            File fileDirectory = new File(storageRoot + fileLocalPath);
		            if (!fileDirectory.exists()) {
		              fileDirectory.mkdirs();	
		            }
	              localPath = storageRoot + fileLocalPath+ name;
	              try {
	            	  String tempPath=storageRoot +fileLocalPath+name;
	        	        File file1 = new File(tempPath);
	        	        if(file1.length()!=totalLength){
	        	        	file1.delete();
	        	        }
	        	        else{
	        	        	exists = file1.exists();
	        	        }
	                  if (exists) {
	                  try {
	                    progressText = 100 + "/" + 100;
	                    registerPackageReceiver(receiver);
	                    Intent localIntent2 = new Intent(Intent.ACTION_VIEW);
	                    localIntent2.setDataAndType(Uri.fromFile(new File(storageRoot + fileLocalPath + name)),
	                      "application/vnd.android.package-archive");
	                    localIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    appContext.startActivity(localIntent2);
	                  }
	                  catch (Exception localException3)
	                  {
	                    localException3.printStackTrace();
	                    Logger.logError("openApp=" + localException3.toString());
	                  }
	                  finally
	                  {
	                    downloading = false;
	                  }

	                }
	                else
	                {
	                  String temp3String = storageRoot +fileLocalPath+name;
	                  String temp4String = this.downloadUrl;
	                  startDownloadThread(temp3String, temp4String);
	                }
	              }
	              catch (Exception localException1)
	              {
	                localException1.printStackTrace();
	              
	                Logger.logError("openApp=" + localException1.toString());
	              }
	          }
	          
	    }
	  }
	  
	protected final void startDownloadThread(String paramString1, String paramString2)
	{
		showNotification("读取数据", "正在获取下载数据", "");
		downloading = true;
		Thread localThread = new Thread(new DownloadTask(this, paramString1,
				paramString2));
		localThread.start();
	}
	  
	  protected final String getProgressText()
	  {
	    return progressText;
	  }  
}
