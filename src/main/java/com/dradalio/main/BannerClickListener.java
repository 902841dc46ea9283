/*
 * Opens the banner's target URL in WebActivity when the banner is touched and tells the AppConnect
 * listener about it.
 */
package com.dradalio.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

final class BannerClickListener implements View.OnTouchListener {
	private final Context context;
	private AdBanner banner;

	BannerClickListener(AdBanner banner, Context context) {
		this.banner = banner;
		this.context = context;
	}

	/**
	 * Runs for each touch event the banner layout gets, not only for a completed tap; with no
	 * target URL it does nothing.
	 */
	public final boolean onTouch(View v, MotionEvent event) {
		if (banner.targetUrl != null) {
			Intent intent = new Intent();
		    intent.setPackage(null);
		    intent.setClass(this.context, WebActivity.class);
		    Bundle bundle = new Bundle();
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    
		    
		    bundle.putString("responseURL", banner.targetUrl);
		    intent.putExtras(bundle);
		    try
		    {
		      this.context.startActivity(intent);
		      // The listener is told only when the context is an Activity; if WebActivity cannot
		      // start, this is skipped and the failure is logged.
		      if((AppConnect.listener != null) && ((this.context instanceof Activity)))
		        AppConnect.listener.setBannerShow(this.context);
		    }
		    catch (Exception e)
		    {
		      e.printStackTrace();
		      Logger.logError("bannerWab=" + e.toString());
		    }
		}
		// Returning false leaves the event unconsumed.
		return false;
	}

}
