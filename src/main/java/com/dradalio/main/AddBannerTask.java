/*
 * Runnable that swaps whatever the shared AdView.adview shows for this banner's container view.
 */
package com.dradalio.main;

final class AddBannerTask implements Runnable {
	private AdBanner banner;

	AddBannerTask(AdBanner banner) {
		this.banner = banner;
	}

	public final void run() {
		AdView.adview.removeAllViews();
		AdView.adview.addView(banner.container);
	}

}
