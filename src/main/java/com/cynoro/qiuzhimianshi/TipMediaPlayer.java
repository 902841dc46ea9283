package com.cynoro.qiuzhimianshi;

import android.content.Context;
import android.media.MediaPlayer;

//跟读时播放提示音
public class TipMediaPlayer {
	private MediaPlayer mMediaPlayer;

	public TipMediaPlayer(Context context) {
		mMediaPlayer = MediaPlayer.create(context, R.raw.tip);
	}

	public void play() {
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(0);
			mMediaPlayer.start();
		}
	}

	public void destroy() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
