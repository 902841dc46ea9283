/*
 * Draws audio waveforms into bitmaps and shows them in a child ImageView. The three static
 * builders share one flow: they work out how many pixels stand for one second of audio, have
 * wavefile.getWaveSample turn the PCM bytes into one wavePos per column, draw each one as a
 * vertical line, and then add second ticks and labels along the bottom edge. The builders differ
 * only in where the bytes come from and in the waveform colour. The result is passed to setImage,
 * which needs the layout to be inflated first.
 */
package com.cynoro.qiuzhimianshi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynoro.qiuzhimianshi.wavede.wavePos;
import com.cynoro.qiuzhimianshi.wavede.wavefile;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WaveHandler extends LinearLayout {
	/**
	 * Bound in onFinishInflate; stays null until the layout has been inflated.
	 */
	ImageView mImage;
	
	public WaveHandler(Context context) {
		super(context);
	}
	
	public WaveHandler(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Looks up the child by id, so the inflated layout must contain an ImageView with id
	 * wave_image_view.
	 */
	@Override
	protected void onFinishInflate() {
		mImage = (ImageView)findViewById(R.id.wave_image_view);
	}
	
	/**
	 * A null bitmap is ignored and the current image is kept; the caller must not call this before
	 * inflation, because mImage is still null then.
	 */
	public void setImage(Bitmap bitmap) {
		if (bitmap != null) {
			mImage.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Builds a grey waveform from a buffer the caller has already filled; returns null when either
	 * the file or the buffer is missing.
	 */
	protected static Bitmap createBitmap(wavefile wvFile, byte[] pBuffer, int nWaveWidth, int nWaveHeight) {
		if (wvFile == null || pBuffer == null)
			return null;
		
		long nBufferSize = pBuffer.length;
		// The duration is the byte count divided by the average byte rate, truncated and then
		// raised by one: 88200 bytes at 44100 bytes/s gives 2.0, so 3 seconds; at width 600 that
		// gives 200 px per second.
		double dWavesecond = (((double)nBufferSize) / wvFile.mFormat.waveFormatEx.nAvgBytesPerSec);
		long wavesecond = (long)dWavesecond + 1;
		long dwWidPerSecond = nWaveWidth / wavesecond;
		
		List<wavePos> listWavPos = new ArrayList<wavePos>();
		// The pixels-per-second value also tells getWaveSample how many bytes to fold into each
		// column; list index i becomes column i.
		wavefile.getWaveSample(wvFile.mFormat.waveFormatEx, pBuffer, nBufferSize, (int)dwWidPerSecond, nWaveHeight, listWavPos);
		
		Bitmap newb = Bitmap.createBitmap(nWaveWidth, nWaveHeight, Bitmap.Config.ARGB_8888);  
		Canvas canvas = new Canvas(newb);
        
		Paint paint = new Paint();  
        paint.setColor(Color.argb(0xFF, 0x68, 0x6F, 0x73));  
        
        int i = 0;
        // Each entry becomes a one-pixel vertical stroke from wavPos.x to wavPos.y, so both fields
        // hold y coordinates and not a point.
        for (i = 0; i < listWavPos.size(); i++) {
        	wavePos wavPos = listWavPos.get(i);
        	if (wavPos != null) {
        		canvas.drawLine(i, wavPos.x, i, wavPos.y, paint);  
        	}
        }
        //画字体
        Paint paintFont = new Paint();
        
        paintFont.setColor(Color.GREEN);  
        paintFont.setTypeface(Typeface.DEFAULT_BOLD);
        paintFont.setFlags(Paint.ANTI_ALIAS_FLAG);  
        paintFont.setTextSize(17);
        //画分隔线
        Paint paintSeperator = new Paint();
        paintSeperator.setColor(Color.LTGRAY);  
        paintSeperator.setStrokeWidth(4);
        int nLastDrawPos = 0;
        // Draws one tick per second of width; when the audio has more seconds than the bitmap has
        // pixels, dwWidPerSecond is 0 and the guard skips ticks and labels so the loop cannot run
        // forever.
        for (i = 0; dwWidPerSecond > 0 && i < nWaveWidth; i += dwWidPerSecond) {
        	if (i > 0) {
        		canvas.drawLine(i - 2, nWaveHeight - 10, i - 2, nWaveHeight, paintSeperator);
        		// Labels need more than 100 px since the last one: at 83 px per second, ticks fall
        		// at 83, 166 and 249, but only 166 is labelled, because 83 and 249 are too close
        		// to 0 and 166.
        		if (i - nLastDrawPos > 100) {
        			DecimalFormat decFormat = new DecimalFormat("0.00");
        			// Both operands are long, so this is whole seconds and the two decimals are
        			// always zeros, for example 2 becomes "2.00"; the text baseline is the
        			// bitmap's bottom edge, just right of the tick.
        			String strText = decFormat.format(i / dwWidPerSecond).toString();
        			canvas.drawText(strText, i + 2, nWaveHeight, paintFont);
        			nLastDrawPos = i;
        		}
        	} 
        }
        
        canvas.save(Canvas.ALL_SAVE_FLAG);

        canvas.restore();
        
        return newb;
	}
	
	/**
	 * Same drawing as the buffer-only builder, but the time range is used only when pBuffer is
	 * null; a supplied buffer is drawn whole.
	 */
	protected static Bitmap createBitmap(wavefile wvFile, byte[] pBuffer, 
			long dwStartMilli, long dwEndMilli, int nWaveWidth, int nWaveHeight) {
		if (wvFile == null)
			return null;
		
		long nBufferSize = 0;
		// Sizes a new buffer to the wave data between the two millisecond marks and fills it from
		// the file; the cast to int limits such a range to int size.
		if (pBuffer == null) {
			nBufferSize = wvFile.getWaveDataLen(dwStartMilli, dwEndMilli);
			pBuffer = new byte[(int) nBufferSize];
			wvFile.readWaveData(pBuffer, nBufferSize);
		} else {
			nBufferSize = pBuffer.length;
		}
		
		double dWavesecond = (((double)nBufferSize) / wvFile.mFormat.waveFormatEx.nAvgBytesPerSec);
		long wavesecond = (long)dWavesecond + 1;
		long dwWidPerSecond = nWaveWidth / wavesecond;
		
		List<wavePos> listWavPos = new ArrayList<wavePos>();
		wavefile.getWaveSample(wvFile.mFormat.waveFormatEx, pBuffer, nBufferSize, (int)dwWidPerSecond, nWaveHeight, listWavPos); 
		
		Bitmap newb = Bitmap.createBitmap(nWaveWidth, nWaveHeight, Bitmap.Config.ARGB_8888);  
		Canvas canvas = new Canvas(newb);
        
		Paint paint = new Paint();  
        paint.setColor(Color.argb(0xFF, 0x68, 0x6F, 0x73));  
        
        int i = 0;
        for (i = 0; i < listWavPos.size(); i++) {
        	wavePos wavPos = listWavPos.get(i);
        	if (wavPos != null) {
        		canvas.drawLine(i, wavPos.x, i, wavPos.y, paint);  
        	}
        }
        //画字体
        Paint paintFont = new Paint();
        
        paintFont.setColor(Color.GREEN);  
        paintFont.setTypeface(Typeface.DEFAULT_BOLD);
        paintFont.setFlags(Paint.ANTI_ALIAS_FLAG);  
        paintFont.setTextSize(17);
        //画分隔线
        Paint paintSeperator = new Paint();
        paintSeperator.setColor(Color.LTGRAY);  
        paintSeperator.setStrokeWidth(4);
        int nLastDrawPos = 0;
        for (i = 0; dwWidPerSecond > 0 && i < nWaveWidth; i += dwWidPerSecond) {
        	if (i > 0) {
        		canvas.drawLine(i - 2, nWaveHeight - 10, i - 2, nWaveHeight, paintSeperator);
        		if (i - nLastDrawPos > 100) {
        			DecimalFormat decFormat = new DecimalFormat("0.00");
        			String strText = decFormat.format(i / dwWidPerSecond).toString();
        			canvas.drawText(strText, i + 2, nWaveHeight, paintFont);
        			nLastDrawPos = i;
        		}
        	} 
        }
        
        canvas.save(Canvas.ALL_SAVE_FLAG);

        canvas.restore();
        
        return newb;
	}
	
	/**
	 * Same layout as the other builders but drawn in red, and when no buffer is given it loads the
	 * whole file length with getFileLen instead of a time range.
	 */
	protected static Bitmap createRecordBitmap(wavefile wvFile, byte[] pBuffer, int nWaveWidth, int nWaveHeight) {
		if (wvFile == null)
			return null;
		
		long nBufferSize = 0;
		if (pBuffer == null) {
			nBufferSize = wvFile.getFileLen();
			pBuffer = new byte[(int) nBufferSize];
			wvFile.readWaveData(pBuffer, nBufferSize);
		} else {
			nBufferSize = pBuffer.length;
		}
		
		double dWavesecond = (((double)nBufferSize) / wvFile.mFormat.waveFormatEx.nAvgBytesPerSec);
		long wavesecond = (long)dWavesecond + 1;
		long dwWidPerSecond = nWaveWidth / wavesecond;
		
		List<wavePos> listWavPos = new ArrayList<wavePos>();
		wavefile.getWaveSample(wvFile.mFormat.waveFormatEx, pBuffer, nBufferSize, (int)dwWidPerSecond, nWaveHeight, listWavPos); 
		
		Bitmap newb = Bitmap.createBitmap(nWaveWidth, nWaveHeight, Bitmap.Config.ARGB_8888);  
		Canvas canvas = new Canvas(newb);
        
		Paint paint = new Paint();  
        paint.setColor(Color.RED);
        
        int i = 0;
        for (i = 0; i < listWavPos.size(); i++) {
        	wavePos wavPos = listWavPos.get(i);
        	if (wavPos != null) {
        		canvas.drawLine(i, wavPos.x, i, wavPos.y, paint);  
        	}
        }
        
        Paint paintFont = new Paint();
        
        paintFont.setColor(Color.GREEN);  
        paintFont.setTypeface(Typeface.DEFAULT_BOLD);
        paintFont.setFlags(Paint.ANTI_ALIAS_FLAG);  
        paintFont.setTextSize(17);
        //画分隔线
        Paint paintSeperator = new Paint();
        paintSeperator.setColor(Color.LTGRAY);  
        paintSeperator.setStrokeWidth(4);
        int nLastDrawPos = 0;
        for (i = 0; dwWidPerSecond > 0 && i < nWaveWidth; i += dwWidPerSecond) {
        	if (i > 0) {
        		canvas.drawLine(i - 2, nWaveHeight - 10, i - 2, nWaveHeight, paintSeperator);
        		if (i - nLastDrawPos > 100) {
        			DecimalFormat decFormat = new DecimalFormat("0.00");
        			String strText = decFormat.format(i / dwWidPerSecond).toString();
        			canvas.drawText(strText, i + 2, nWaveHeight, paintFont);
        			nLastDrawPos = i;
        		}
        	} 
        }
        
        canvas.save(Canvas.ALL_SAVE_FLAG);

        canvas.restore();
        
        return newb;
	}
}
