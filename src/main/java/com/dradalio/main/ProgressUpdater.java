/*
 * Runs on the downloader's handler after each written chunk. It refreshes the notification at most
 * once every 2000 ms, putting progress in kilobytes into ApkDownloader.downloadName and raw byte
 * counts into progressText.
 */
package com.dradalio.main;

/**
 * 更新下载进度
 */
final class ProgressUpdater implements Runnable {

	private DownloadTask task;

	ProgressUpdater(final DownloadTask task) {
		this.task = task;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {

		try {
			// 当下载间隔超过 2000 毫秒
			if (System.currentTimeMillis() - task.downloader.lastNotifyTime > 2000) {
				task.downloader.lastNotifyTime = System.currentTimeMillis();
				// Uses integer division, so 52480 of 1048576 bytes shows "51KB/1024KB".
				ApkDownloader.downloadName = "" + task.downloader.downloadedLength / 1024
						+ "KB" + "/" + task.downloader.totalLength / 1024 + "KB";
				task.downloader.progressText = "" + task.downloader.downloadedLength
						+ "/" + task.downloader.totalLength;
				task.downloader.showNotification("正在下载",
						task.downloader.fileName,
						ApkDownloader.downloadName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.logError("downing=" + ex.toString());
		}
	}
}
