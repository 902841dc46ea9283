/*
 * Wraps a decoded Bitmap and offers static helpers that build GradientDrawables for flat or shaded
 * fills and decode bundled images through ResourceLoader.
 */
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

	/**
	 * Keeps only the RGB of i and forces full alpha, so 0x80FF8000 gives opaque 0xFFFF8000.
	 */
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
			float stroke, int strokeColor, float[] cornerRadii) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadii(cornerRadii);
		if (stroke > 0){
			d.setStroke((int) stroke, strokeColor);
		}
		d.setGradientRadius(50);
		return d;
	}

	/**
	 * Builds 100 colour stops. Each channel starts at its value minus darker, floored at 0, then
	 * rises by (darker + lighter) / 100 per stop, at least 1 and capped at 255. For example, grey
	 * 0x80 with darker 20 and lighter 30 starts at 108 with step 50 / 100 = 0 raised to 1, giving
	 * stops 109 to 208.
	 */
	public static GradientDrawable createGradientDrawable(int color,
			int darker, int lighter, float stroke, int strokeColor, boolean isVertical ,float[] cornerRadii) {
		int[] colors = new int[100];
		int colorCount = colors.length;
		int R = (color >> 16 & 0xFF) - darker;
		int G = (color >> 8 & 0xFF) - darker;
		int B = (color & 0xFF) - darker;
		R = R < 0 ? 0 : R;
		G = G < 0 ? 0 : G;
		B = B < 0 ? 0 : B;
		int colorOffset = (darker + lighter) / colorCount;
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
		 GradientDrawable.Orientation orientation = GradientDrawable.Orientation.BOTTOM_TOP;
		    // Stops run bottom to top by default and top to bottom when isVertical is set.
		    if (isVertical)
		      orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		GradientDrawable drawable = new GradientDrawable(orientation, colors);
		drawable.setCornerRadii(cornerRadii);
		
		if (stroke > 0)
			drawable.setStroke((int) stroke, strokeColor);
		drawable.setGradientRadius(50);
		return drawable;
	}

	/**
	 * Strips one leading slash, so "/adimage/x.png" becomes "adimage/x.png", and returns null when
	 * the stream cannot be decoded into a bitmap.
	 */
	public static ImageResource createImage(String resource)
			throws IOException {
		Log.d("createImage", "resource=" + resource);
		 String str = resource.startsWith("/")
				 ? resource.substring(1, resource.length()) : resource;
		Bitmap bitmap;
		if ((bitmap = BitmapFactory
				.decodeStream(ResourceLoader.openStream(str))) != null) {
			return new ImageResource(bitmap);
		}
		return null;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}
}
