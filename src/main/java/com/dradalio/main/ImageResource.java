package com.dradalio.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import java.io.IOException;

class ImageResource {
	private Bitmap bitmap;

	ImageResource() {
	}

	protected ImageResource(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static int clampColor(int i, int red, int green, int blue) {
		int r = i >> 16 & 0xFF;
		int g = i >> 8 & 0xFF;
		int b = i & 0xFF;
		r = r < 0 ? 0 : r;
		g = g < 0 ? 0 : g;
		b = b < 0 ? 0 : b;
		if (r > 255)
			r = 255;
		if (g > 255)
			g = 255;
		if (b > 255)
			b = 255;
		return Color.argb(255, r, g, b);
	}

	public static GradientDrawable createSolidDrawable(int color,
			float stroke, int strokeColor, float[] float2) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadii(float2);
		if (stroke > 0){
			d.setStroke((int) stroke, strokeColor);
		}
		d.setGradientRadius(50);
		return d;
	}

	public static GradientDrawable createGradientDrawable(int color,
			int red, int green, float stroke, int strokeColor, boolean isVertical ,float[] float2) {
		int[] colors = new int[100];
		int colorCount = colors.length;
		int R = (color >> 16 & 0xFF) - red;
		int G = (color >> 8 & 0xFF) - red;
		int B = (color & 0xFF) - red;
		R = R < 0 ? 0 : R;
		G = G < 0 ? 0 : G;
		B = B < 0 ? 0 : B;
		int colorOffset = (red + green) / colorCount;
		colorOffset = colorOffset <= 0 ? 1 : colorOffset;
		for (int k = 0; k < colorCount; k++) {
			R += colorOffset;
			G += colorOffset;
			B += colorOffset;
			if (R > 255)
				R = 255;
			if (G > 255)
				G = 255;
			if (B > 255)
				B = 255;
			colors[k] = Color.argb(255, R, G, B);
		}
		 GradientDrawable.Orientation localOrientation = GradientDrawable.Orientation.BOTTOM_TOP;
		    if (isVertical)
		      localOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
		GradientDrawable localGradientDrawable = new GradientDrawable(localOrientation, colors);
		localGradientDrawable.setCornerRadii(float2);
		
		if (stroke > 0)
			localGradientDrawable.setStroke((int) stroke, strokeColor);
		localGradientDrawable.setGradientRadius(50);
		return localGradientDrawable;
	}

	public static ImageResource createImage(String paramString)
			throws IOException {
		Log.d("createImage", "resource=" + paramString);
		 String str = paramString.startsWith("/")
				 ? paramString.substring(1, paramString.length()) : paramString;
		Bitmap localBitmap;
		if ((localBitmap = BitmapFactory
				.decodeStream(ResourceLoader.openStream(str))) != null) {
			return new ImageResource(localBitmap);
		}
		return null;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}
}
