/*
 * Provides the color constants and custom resource ids as static fields shared across the package.
 * The colors come from ImageResource.clampColor applied to packed RGB integers, and the seven
 * resource ids start at 0 when the class loads.
 */
package com.dradalio.main;

import android.graphics.Color;

final class Theme {
	protected static final int colorWhite =ImageResource.clampColor(16777215, 0, 0, 0);
	protected static final int colorLightGray =ImageResource.clampColor(14540253, 0, 0, 0);
	protected static final int colorOrange =ImageResource.clampColor(16737792, 0, 0, 0);
	protected static final int colorYellow = ImageResource.clampColor(16775378, 0, 0, 0);
	protected static final int colorGray2 = ImageResource.clampColor(13926697, 0, 0, 0);
	protected static final int colorSilver = ImageResource.clampColor(15856113, 0, 0, 0);
	/**
	 * Unlike the final colors above, this one is assigned in the static block below and stays
	 * writable.
	 */
	protected static int colorGray;
	
	//定义自定义背景
    protected static int backgroundResId;
    protected static  int iconResId;
    protected static  int textResId;
    protected static int titleResId;
    
    //定义logo
    protected static  int logoResId;
    protected static  int closeResId;
    protected static  int extraResId;
    
    //把自定义资源初始化设置为0
	static
	{
			  ImageResource.clampColor(16711680, 0, 0, 0);
			  Color.argb(255, 255, 127, 0);
			  colorGray = ImageResource.clampColor(5000268, 0, 0, 0);
			  ImageResource.clampColor(5000268, 0, 0, 0);
			  ImageResource.clampColor(7829367, 0, 0, 0);
			  ImageResource.clampColor(16770882, 0, 0, 0);
			  ImageResource.clampColor(16737792, 0, 0, 0);
			  ImageResource.clampColor(15856113, 0, 0, 0);
			  // The ids are not final, so code in this package can replace these zero defaults
			  // after loading.
			  backgroundResId=0;
			  iconResId=0;
			  textResId=0;
			  titleResId=0;
			  logoResId=0;
			  closeResId=0;
			  extraResId=0;
			  
		}

}
