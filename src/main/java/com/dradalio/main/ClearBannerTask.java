/*
 * Runnable that empties the shared AdView.adview; it keeps no reference to the banner it is given.
 */
package com.dradalio.main;

final class ClearBannerTask implements Runnable {
	ClearBannerTask(AdBanner banner) {
	}

	public final void run() {
		AdView.adview.removeAllViews();
	}

}
