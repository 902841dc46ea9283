package com.dradalio.main;

/**
 * 恢复广告时重新请求广告
 */
final class AdEndTask implements Runnable {
	public final void run() {
		AdManager.instance.refresh();
	}
}
