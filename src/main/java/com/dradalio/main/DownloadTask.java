/*
 * Downloads a file into "<filePath>.temp" in up to two attempts, resuming from the temp file's
 * length with a Range header. On success it renames the file to filePath and opens the package
 * installer. It shares state with ApkDownloader: it writes the connection, URL, total and
 * downloaded lengths and the notify time, and posts a ProgressUpdater to the downloader's handler
 * after every chunk. The static ApkDownloader.downloading flag gates the read loop. If another
 * component clears it, the loop stops and a paused notification is shown.
 */
package com.dradalio.main;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 下载任务类
 */
final class DownloadTask implements Runnable {

	private final String filePath, url;
	
	private boolean finished;
	
	final ApkDownloader downloader;

	DownloadTask(final ApkDownloader downloader, final String filePath, final String url) {
		this.downloader = downloader;
		this.filePath = filePath;
		this.url = url;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		downloader.connection = null;
		finished = false;
		// continueDownload turns false only after a timeout, so the second try deletes the temp
		// file and restarts from byte zero.
		boolean continueDownload = true;
		// 最多尝试下载两次
		for (int tries = 0; tries < 2; ++tries) {
			try {
				// 不续传则删除文件
				if (!continueDownload) {
					new File(filePath + ".temp").delete();
				}

				final RandomAccessFile dest = new RandomAccessFile(filePath
						+ ".temp", "rwd");

				final long downloaded = dest.length();

				// 如果文件长度已经超出
				if (downloaded > downloader.totalLength) {
					dest.close();
					new File(filePath + ".temp").delete();
					downloader.startDownloadThread(filePath, url);
					return;
				}

				/**
				 * 开始下载文件
				 */
				final String encodedUrl = url.replaceAll(" ", "%20");
				downloader.url = new URL(encodedUrl);
				
				// 创建连接
				/**
				 * cmwap(2) 与 ctwap(8) 接入点通过网关代理连接，否则直接连接
				 */
				if (AppConfig.deviceInfo.networkTypeCode == 2) {
					final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
					downloader.connection = (HttpURLConnection) downloader.url.openConnection(proxy);
				} else if (AppConfig.deviceInfo.networkTypeCode == 8){
					final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80));
					downloader.connection = (HttpURLConnection) downloader.url.openConnection(proxy);
				} else {
					downloader.connection = (HttpURLConnection) downloader.url.openConnection();
				}
				
				downloader.connection.setRequestMethod("GET");
				downloader.connection.setConnectTimeout(20000);

				// 如果文件已经存在,则续传
				if (!continueDownload || downloaded == 0) {
					downloader.totalLength = downloader.connection
							.getContentLength();
					Logger.logDebug();
				} else {
					downloader.connection.setRequestProperty("RANGE", "bytes="
							+ downloaded + "-" + downloader.totalLength);
					Logger.logDebug();
					Logger.logDebug();
				}
				final InputStream is = downloader.connection
						.getInputStream();
				final byte[] buffer = new byte[downloader.bufferSize];

				int readBytes = 0;

				dest.seek(downloaded);

				// 获得当前时间毫秒
				downloader.lastNotifyTime = System.currentTimeMillis();
				// 下载文件
				while ((readBytes = is.read(buffer)) != -1
						&& ApkDownloader.downloading) {

					dest.write(buffer, 0, readBytes);

					// The temp file's length includes bytes from earlier attempts, so the progress
					// value is cumulative.
					downloader.downloadedLength = (int) dest.length();

					downloader.handler
							.post(new ProgressUpdater(DownloadTask.this));
				}

				// 下载完成,关闭相应流
				dest.close();
				is.close();
				// 下载完成
				if (ApkDownloader.downloading) {
					downloader.showNotification("正在下载", downloader.fileName,
							"已完成");
					downloader.progressText = "100/100";
					new File(filePath + ".temp").renameTo(new File(filePath));

					ApkDownloader.downloading = false;
					
					ApkDownloader.registerPackageReceiver(ApkDownloader.receiver);
					
					/**
					 * 安装apk文件
					 */
					Intent intent = new Intent(Intent.ACTION_VIEW);   
			        // The installer opens downloader.localPath, so it finds the renamed file only
			        // when that path equals filePath.
			        intent.setDataAndType(Uri.fromFile(new File(downloader.localPath)), "application/vnd.android.package-archive");   
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ApkDownloader.appContext.startActivity(intent);
					
					finished = true;
					break;
				}
			} catch (final Exception ex) {
				// 连接超时后, 重新下载
				if (ex.toString().indexOf("Timeout") > 0) {
					ex.printStackTrace();
					Logger.logError("downing=" + ex.toString());
					continueDownload = false;
				} else {
					// 其他异常时停止下载
					Logger.logError("downing=" + ex.toString());
					break;
				}
			} finally {
				if (downloader.connection != null) {
					downloader.connection.disconnect();
				}
				// 停止下载，显示通知
				if (!ApkDownloader.downloading & !finished) {
					if (ApkDownloader.downloadName == null) {
						ApkDownloader.downloadName = "";
					}
					downloader.showNotification("暂停", downloader.fileName,
							ApkDownloader.downloadName + "(暂停中)");
				}
			}
		}
	}
}
