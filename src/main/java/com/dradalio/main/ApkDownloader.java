/*
 * Downloads an APK into external storage and opens the system installer for it. startDownload()
 * records the URL, name and expected length, builds a PackageInstallReceiver from the package's
 * base name and app id, and looks for a local copy under JuZiDownloads/<AppConfig.folderName>/. If
 * the copy's length matches, the receiver is registered and the copy goes straight to the
 * installer. Otherwise the file is deleted and a DownloadTask thread starts, with progress shown
 * in one status-bar notification. The downloading flag, appContext and receiver are static, so all
 * instances share them.
 */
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
	  /**
	   * Static and replaced by each startDownload(); registerPackageReceiver() and
	   * showNotification() both read it.
	   */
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
	  long lastNotifyTime;
	  String localPath;
	  int bufferSize = 4096;
	  private Notification notification;
	  public static String downloadName;
	  int downloadedLength;
	  URL url = null;
	  HttpURLConnection connection = null;
	  /**
	   * Progress as done/total out of 100. It is reset to 0/100 on each start and set to 100/100
	   * when an existing file goes to the installer.
	   */
	  String progressText = 0 + "/" + 100;
	  
	  
	  
	  //注册ＡＰＫ接收者
	  static void registerPackageReceiver(PackageInstallReceiver receiver)
	  {
	    try {
	      IntentFilter intentFilter = new IntentFilter();
	      intentFilter.addDataScheme("package");
	      intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
	      appContext.registerReceiver(receiver, intentFilter);
	    } catch (Exception e) {
	      e.printStackTrace();
	      Logger.logError("addAction=" + e.toString());
	    }
	  }
	  //显示或更新下载通知
	  final void showNotification(String tickerText, String title,String content)
	  {
	    if (content == null)
	      content = "";
	    // The manager, pending intent and notification are created on first use and then reused,
	    // so intent must already be set; startDownload() sets it before startDownloadThread()
	    // posts the first notice.
	    if (notificationManager == null)
	      notificationManager = ((NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE));
	    if (pendingIntent == null)
	      pendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    if (notification == null)
	      notification = new Notification();
	    // The completed or paused status text switches to the done icon; any other text keeps the
	    // downloading icon.
	    if ((content.equals("已完成")) || (content.contains("暂停中")))
	      notification.icon = android.R.drawable.stat_sys_download_done;
	    else {
	      notification.icon = android.R.drawable.stat_sys_download;
	    }notification.tickerText = tickerText;
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    notification.setLatestEventInfo(appContext, title, content, pendingIntent);
	    // Always id 0, so each call replaces the one notification instead of adding another.
	    notificationManager.notify(0, notification);
	  }
	  
	  /**
	   * Clears the shared downloading flag and drops any open connection.
	   */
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
	    appContext=context;
	    totalLength=length;
	    
	    downloadUrl=url;
	    fileName=name;
	    // The base name is the part before the first ".apk", so game.apk gives game.
	    apkBaseName=name.split("\\.apk")[0];
	    receiver =new PackageInstallReceiver(apkBaseName, appId);
	    
	    
	    
	    // A storage path of "null" means no usable card: the user is told and nothing else
	    // happens.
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
	        	        File file = new File(tempPath);
	        	        // The length check decides reuse. File.length() is 0 for a missing file,
	        	        // so even an expected length of 0 matches only to have exists() report
	        	        // false, and a download starts.
	        	        if(file.length()!=totalLength){
	        	        	file.delete();
	        	        }
	        	        else{
	        	        	exists = file.exists();
	        	        }
	                  if (exists) {
	                  try {
	                    progressText = 100 + "/" + 100;
	                    // The receiver is registered before the installer opens, so the
	                    // package-added broadcast for this install is caught.
	                    registerPackageReceiver(receiver);
	                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
	                    installIntent.setDataAndType(Uri.fromFile(new File(storageRoot + fileLocalPath + name)),
	                      "application/vnd.android.package-archive");
	                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    appContext.startActivity(installIntent);
	                  }
	                  catch (Exception e)
	                  {
	                    e.printStackTrace();
	                    Logger.logError("openApp=" + e.toString());
	                  }
	                  finally
	                  {
	                    // The flag is cleared whether or not the installer could be started.
	                    downloading = false;
	                  }

	                }
	                else
	                {
	                  // Reached for a missing file or one deleted above after a size mismatch.
	                  startDownloadThread(storageRoot +fileLocalPath+name, this.downloadUrl);
	                }
	              }
	              catch (Exception e)
	              {
	                e.printStackTrace();
	              
	                Logger.logError("openApp=" + e.toString());
	              }
	          }
	          
	    }
	  }
	  
	/**
	 * Posts a first notification, marks downloading, and runs DownloadTask on its own thread with
	 * this downloader, the target path and the URL.
	 */
	protected final void startDownloadThread(String filePath, String url)
	{
		showNotification("读取数据", "正在获取下载数据", "");
		downloading = true;
		new Thread(new DownloadTask(this, filePath,
				url)).start();
	}
	  
	  protected final String getProgressText()
	  {
	    return progressText;
	  }  
}
