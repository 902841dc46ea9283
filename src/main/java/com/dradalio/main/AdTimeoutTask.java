/*
 * Polls every 200 ms while the shared banner flag and AppConfig.active both hold. Once the banner
 * has run longer than AdSdk.refreshInterval seconds, it clears the flag, resets the start time,
 * calls AdSdk.showAd() and stops.
 */
package com.dradalio.main;

import android.content.Context;

final class AdTimeoutTask implements Runnable {
    private final Context context;
    private AdBanner banner;

	AdTimeoutTask(AdBanner banner, Context context) {
		this.banner=banner;
		this.context=context;
	}

	public final void run() {
		while (AdBanner.running & AppConfig.active) {
			if (System.currentTimeMillis() - banner.startTime > AdSdk.refreshInterval * 1000)
			{
				//当前时间戳与开始时间戳之差大于刷新间隔时间，重新开始广告缓存处理
				banner.startTime = System.currentTimeMillis();
				
				 AdBanner.running = false;
				 AdSdk.showAd();
				 break;
			}
			try
			{
				Thread.sleep(200L);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

}
