/*
 * Turns one ad's data into an animated banner view. show() stores the text, style and URL, parses
 * the comma-separated animation spec into intParams and floatParams, loads the ad image from local
 * storage, then calls buildLayout(). buildLayout() sizes the banner from the screen, assembles the
 * views for the style, attaches a fade-plus-effect layout animation and posts an AddBannerTask to
 * AdView's handler. The static running flag is shared with AdTimeoutTask, which show() starts so
 * the ad is refreshed later. hide() clears that flag and posts a ClearBannerTask, and
 * BannerClickListener reads targetUrl on touch.
 */
package com.dradalio.main;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

final class AdBanner {
	String targetUrl;
	private ImageResource background;
	private ImageResource logo;
	private Bitmap image;
	private String style;
	private String title;
	private String subtitle;
	/**
	 * Integers 0-6 of the animation spec: [0] picks the effect, [1] is the duration in ms, [2]-[5]
	 * are the Animation value types passed to the effect, and [6] is the banner height per 533
	 * screen pixels.
	 */
	private int[] intParams = new int[7];
	/**
	 * Floats 7-15 of the spec: [0]-[1] are the fade alpha range, [2] is the layout-animation
	 * delay, and [3]-[8] are the values for the chosen effect.
	 */
	private float[] floatParams = new float[9];
	
	long startTime;
	RelativeLayout container;
	/**
	 * Static, so every banner shares it and AdTimeoutTask's loop reads it; clearing it ends that
	 * loop at its next 200 ms check.
	 */
	static boolean running;

	public AdBanner() {
		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	private void buildLayout(Context paramContext)
	  {
	    Animation effectAnimation;
	    int wWidth;
	    int wHeight;
	    //横屏时交换宽高，广告条高度按屏幕比例计算
	    if (paramContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
	    {
	       wWidth = paramContext.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
	       wHeight = paramContext.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
	       // Height scales with screen height: a screen 1066 px high with intParams[6] = 50 gives
	       // 1066 / 533.0 * 50 = 100 px.
	       wHeight = (int) (wHeight / 533.0 * intParams[6]);		
	    }
	    else{
	    	  // In landscape the sides are swapped, so the banner still spans the shorter side and
	    	  // its height scales from the longer one, matching the portrait result on the same
	    	  // device.
	    	  wWidth = paramContext.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
	    	  wHeight = (int) (paramContext.getApplicationContext().getResources().getDisplayMetrics().widthPixels / 533.0 * intParams[6]);
	    	}

	    container =new RelativeLayout(paramContext);
		LinearLayout bannerLayout = new LinearLayout(paramContext);
		bannerLayout.setOrientation(LinearLayout.HORIZONTAL);
		bannerLayout.setGravity(Gravity.CENTER_VERTICAL);
		bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(wWidth, wHeight));
		Bitmap localBitmap;
	    // A null style leaves bannerLayout empty. Style "0" builds the image, logo and two text
	    // lines, and any other style shows the ad image alone.
	    if (style != null)
	    {
	    	if (style.equals("0"))
	       {
	    			// A nonzero Theme.backgroundResId wins; otherwise the bundled background asset
	    			// is loaded once and cached in the field for later builds.
	    			if (Theme.backgroundResId==0)
		        {
		        	if (this.background == null) {
		        	try
		          {
		        		 this.background = ImageResource.createImage("adimage/beijing.png");
		         }
		       catch (IOException e)
		        {
		        	e.printStackTrace();
		        	Logger.logError("adimage=" + e.toString());
		       }
		        	}
					localBitmap = this.background.getBitmap();
		          BitmapDrawable localBitmapDrawable = new BitmapDrawable(localBitmap);
		          bannerLayout.setBackgroundDrawable(localBitmapDrawable);
		        }
		        else
		        {
		        	bannerLayout.setBackgroundResource(Theme.backgroundResId);
		       }
	    	// The ad image and the logo share a RelativeLayout, so the logo, added second, is
	    	// drawn over the image.
	    	RelativeLayout imageLayout=new RelativeLayout(paramContext);
		    ImageView imageView;
		    if (image != null)
		    {
		    	imageView = new ImageView(paramContext);
		    	imageView.setImageBitmap(image);
		    	// The image is 2 px smaller than the banner height and shifted 1 px down and
		    	// right, which leaves a thin border of background.
		    	imageView.setLayoutParams(new LinearLayout.LayoutParams(wHeight-2, wHeight-2));
		    	imageView.setPadding(1, 1, 0, 0);
		    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		    	imageLayout.addView(imageView);
		      if ((this.logo == null))
		        try
		        {
		        	if(Theme.logoResId==0)
		          this.logo = ImageResource.createImage("adimage/log.png");
		         }
		        catch (IOException e)
		        {
		          e.printStackTrace();
		          Logger.logError("adimage=" + e.toString());
		        }
		        ImageView logoView=new ImageView(paramContext);
					// Same rule as the background: a theme logo resource beats the bundled asset,
					// and the asset is loaded only once.
					if(Theme.logoResId==0){
						logoView.setImageBitmap(this.logo.getBitmap());
					}else{
						logoView.setImageResource(Theme.logoResId);
					}
					logoView.setPadding(0, 0, 0, 0);
					logoView.setLayoutParams(new LinearLayout.LayoutParams(wHeight, wHeight));
					logoView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageLayout.addView(logoView);

		    }                    
		    bannerLayout.addView(imageLayout);
		    LinearLayout linearLayout = new LinearLayout(paramContext);
		    linearLayout.setOrientation(LinearLayout.VERTICAL);
		    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		    TextView textView = new TextView(paramContext);
		    textView.setText(title);
		    textView.setSingleLine();
		    textView.setTextSize(AdSdk.textSize);
		    textView.setShadowLayer(0F, 0F, 0F, AdSdk.backgroundColor);
		    System.out.print("banner_h = " + wHeight);
		    // Banners under 45 px tall get no bottom padding under the title, which leaves room
		    // for the subtitle.
		    textView.setPadding(2, 1, 0, wHeight < 45 ? 0 : 3);
		    textView.setGravity(Gravity.CENTER_VERTICAL);
		    textView.setTextColor(AdSdk.textColor);
		    linearLayout.addView(textView);
		    TextView subtitleView = new TextView(paramContext);
		    subtitleView.setText(subtitle);
		    subtitleView.setSingleLine();
		    subtitleView.setTextSize(AdSdk.textSize - 4.0F);
		    subtitleView.setShadowLayer(0F, 0F, 0F, AdSdk.backgroundColor);
		    subtitleView.setPadding(2, 0, 4, 4);
		    subtitleView.setGravity(Gravity.CENTER_VERTICAL);
		    subtitleView.setTextColor(-13421773);
		    
		    linearLayout.addView(subtitleView);
		    bannerLayout.addView(linearLayout);
	    }
	    else
	    {
	    	  ImageView imageView = new ImageView(paramContext);
	    	  imageView.setImageBitmap(image);
	    	  imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	    	  bannerLayout.addView(imageView);
	    }
	    }
	    container.addView(bannerLayout);
	    //显示下面的广告代码
	    AnimationSet set = new AnimationSet(true);
	    // Every banner fades from floatParams[0] to floatParams[1] alongside the chosen effect,
	    // and both run over intParams[1] ms.
	    Animation fadeAnimation = new AlphaAnimation(floatParams[0], floatParams[1]);
	    fadeAnimation.setDuration(intParams[1]);
	    set.addAnimation(fadeAnimation);
	    // intParams[0] picks the effect: 0 is alpha, 1 is scale, 2 is rotate, and any other value
	    // is translate. The default spec gives 2: a rotation from 0 to 360 degrees with both pivot
	    // types 1, which means relative to self, and the pivot at (0.0, 1.0).
	    switch (intParams[0])
	    {
	    	default:
	    		effectAnimation = new TranslateAnimation(intParams[2], floatParams[3], intParams[3], floatParams[4], intParams[4],
	            floatParams[5], intParams[5], floatParams[6]);
	    		break;
	    	case 0:
	    		effectAnimation = new AlphaAnimation(floatParams[3], floatParams[4]);
	    		break;
	    	case 1:
	    		effectAnimation = new ScaleAnimation(floatParams[3], floatParams[4], floatParams[5], floatParams[6], intParams[2], floatParams[7], intParams[3], floatParams[8]);
	    		break;
	    	case 2:
	    		effectAnimation = new RotateAnimation(floatParams[3], floatParams[4], intParams[2], floatParams[5], intParams[3], floatParams[6]);
	    		break;
	    }
	    effectAnimation.setDuration(intParams[1]);
	    set.addAnimation(effectAnimation);
	    // floatParams[2] delays each child's start by that fraction of the animation's duration;
	    // the container holds one child here.
	    LayoutAnimationController layoutanimationcontroller = new LayoutAnimationController(set, floatParams[2]);
	    container.setLayoutAnimation(layoutanimationcontroller);
	    // Views are attached on AdView's handler thread through AddBannerTask; with no AdView or
	    // no handler the banner is built but never added.
	    if ((AdView.adview != null)&&(AdView.adview.getHandler() != null))
	    	AdView.adview.getHandler().post(new AddBannerTask(this));
        
	    // Touches on the banner go to BannerClickListener, which opens targetUrl.
	    bannerLayout.setOnTouchListener(new BannerClickListener(this, paramContext));
	    
	    // Set only after the layout is built. AdTimeoutTask, started once this returns, exits at
	    // once if the flag is false.
	    running = true;
	 }
	
	public final void hide()
  {
    // Clearing the flag first ends the AdTimeoutTask loop, so a hidden banner triggers no refresh.
    running = false;
    if ((AdView.adview != null)&&(AdView.adview.getHandler() != null))
      AdView.adview.getHandler().post(new ClearBannerTask(this));
  }
	public final void show(Context context, String adshowtype, String res, String title, String img_url, String style,
			String wap_url, String subtitle, String screenready)
	{
		this.title = title;
		this.style = style;
		this.targetUrl = wap_url;
		this.subtitle = subtitle;
		// A null or literal "null" spec falls back to a default: rotate effect, 1000 ms, height
		// factor 50, fade from 0 to 1, delay 1.5.
		if (("null".equals(screenready)) || (screenready == null)){
			screenready = "2,1000,1,1,1,1,50,0.0f,1.0f,1.5f,0.0f,+360.0f,0.0f,1.0f,0.0f,0.0f";
		}
		// The spec needs at least 16 comma-separated numbers, the first 7 read as ints and the
		// next 9 as floats; fewer entries, or one that is not a number, throw and abort show().
		for (int i = 0; i < 7; i++)
			intParams[i] = new Integer(screenready.split(",")[i]);
		for (int i = 7; i < 16; i++)
			floatParams[(i - 7)] = new Float(screenready.split(",")[i]);
		FileDownloader localFileDownloader = new FileDownloader();
	    localFileDownloader.startDownload(img_url);
	    // The local file name is the URL's last path segment, so a/b/ad.png gives ad.png.
	    String[] parts = img_url.split("/");
	    String fileName= parts[(-1 + parts.length)];
	    Bitmap bitmap;
	    // Only a file already present under JuZiAD is used. If it is absent the image stays null:
	    // style "0" then shows no image or logo, and other styles show an empty image view.
	    File file = new File(DeviceUtil.getStoragePath() + "/JuZiAD/" + fileName);
	    
	    if (!file.exists())
	    	 bitmap =null;
		 else
		 {
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inSampleSize = 0;
		        bitmap = BitmapFactory.decodeFile(DeviceUtil.getStoragePath() + "/JuZiAD/" + fileName, options);
		  }
	    this.image = bitmap;
	    buildLayout(context);
	    // Set after building, so the refresh interval counts from when the banner was ready.
	    this.startTime = System.currentTimeMillis();
	    // Each show() starts a new timeout thread bound to this banner.
	    new Thread(new AdTimeoutTask(this, context)).start();
	}
	
}
