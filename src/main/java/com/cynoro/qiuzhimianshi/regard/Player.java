/*
 * Plays audio files through AudioTrack and records the microphone to a file, sharing one File, the
 * at track and an AudioManager. onCreate must run first: it stores the file and AudioManager, then
 * plays a WAV held wholly in memory in static mode. The click listeners route sound to the
 * earpiece and either stream the file's bytes through a new track on a thread, or stop that track.
 * PlayTask and RecordTask read or write 16-bit samples as big-endian shorts while isPlaying or
 * isRecording stays true.
 */
package com.cynoro.qiuzhimianshi.regard;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** 录音与播放测试 */
public class Player {

	private File audioFile;

	AudioTrack at = null;
	int pcmlen = 0;
	/**
	 * Static, so the loaded file is shared by all Player instances until the next onCreate
	 * replaces it.
	 */
	static byte[] buffer = null;

	/** 是否正在播放 */
	private boolean isPlaying = false;

	/** 录音的采样频率 */
	private int frequency = 44100;
	/** 录音的声道，单声道: CHANNEL_CONFIGURATION_MONO 双声道: CHANNEL_CONFIGURATION_STEREO */
	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	/** 量化的精度 */
	private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

	private AudioManager am;

	protected void onCreate(Context ctx, File audioFile) {
		this.am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		this.audioFile = audioFile;
		try
		{ 
			FileInputStream fis = new FileInputStream(audioFile); 
	        // The array is sized from File.length() and filled by a single read call.
	        buffer = new byte[(int) audioFile.length()]; //从文件读到buffer 
	        fis.read(buffer);
	        fis.close();
	        pcmlen = 0; //pcm长度取自wav文件头第40~43字节(小端)，数据从第44字节开始 
	        // The little-endian size is built from the high byte down. For example, bytes 40 to 43
	        // of 00 10 00 00 give ((0*256+0)*256+16)*256+0 = 4096.
	        pcmlen += buffer[43] & 0xFF; 
	        pcmlen = pcmlen * 256 + (buffer[42] & 0xFF); 
	        pcmlen = pcmlen * 256 + (buffer[41] & 0xFF); 
	        pcmlen = pcmlen * 256 + (buffer[40] & 0xFF); 
	        // Bytes 22 and 23 hold the channel count: 2 selects stereo and any other value selects
	        // mono.
	        int high = buffer[23];
	        int low = buffer[22];
	        int channelConfig = high*256 + low == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;//按声道数选AudioTrack的声道参数 
	        
	        // A MODE_STATIC track needs the whole clip written before play, so its buffer size is
	        // pcmlen. The rate is the fixed 44100, not read from the header.
	        at = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channelConfig, AudioFormat.ENCODING_PCM_16BIT, pcmlen, AudioTrack.MODE_STATIC);
	        at.write(buffer, 44, pcmlen); 
	        at.play();
		}catch (Exception e) 
		{ 
		    e.printStackTrace(); 
		}
		
	}

	protected void onDestroy() {
		if (at != null)
			at.release();
	}

	InputStream is = null;

	/**
	 * Streams the file in 44100-byte chunks into at, which mPlayListener creates in MODE_STREAM
	 * before starting this thread.
	 */
	class AudioTrackThread extends Thread {
		public void run() {
			byte[] out_bytes = new byte[44100];
			at.play();

			try {
				is = new FileInputStream(audioFile);
				while (true) {
					int k = is.read(out_bytes);
					if (k == -1)
						break;
					at.write(out_bytes, 0, k);
				}
				is.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

			// If mPauseListener has already stopped the track, it no longer reports playing and
			// this cleanup is skipped.
			if (at.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				at.stop();
				at.release();
				am.setMode(AudioManager.MODE_NORMAL);
			}

		}
	}

	View.OnClickListener mPlayListener = new View.OnClickListener() // 当进行播放时的状态
	{
		public void onClick(View v) {
			if (am.isSpeakerphoneOn())
				am.setSpeakerphoneOn(false);
			// Speakerphone off plus in-call mode sends output to the earpiece, matching the
			// STREAM_VOICE_CALL tracks below.
			am.setMode(AudioManager.MODE_IN_CALL);

			int minBufferSize = AudioTrack.getMinBufferSize(frequency,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			if (at == null) {
				at = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
						frequency, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
						AudioTrack.MODE_STREAM);
				new AudioTrackThread().start();
			} else {
				// A click while playing changes nothing; otherwise a fresh track replaces the
				// stopped one, because a released AudioTrack cannot be reused.
				if (at.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					System.out.println("111111111");
				} else {
					System.out.println("33333");
					at = new AudioTrack(
							AudioManager.STREAM_VOICE_CALL,
							frequency, AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
							AudioTrack.MODE_STREAM);
					new AudioTrackThread().start();
				}

			}
		}
	};

	View.OnClickListener mPauseListener = new View.OnClickListener() // 当进行停止的状态
	{
		public void onClick(View v) {
			if (at == null || at.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
				return; // 没有在播放：at为空，或已停止并释放
			at.stop();
			at.release();
			am.setMode(AudioManager.MODE_NORMAL);
		}

	};

	/***
	 * 播放任务
	 */
	class PlayTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			isPlaying = true;

			int bufferSize = AudioTrack.getMinBufferSize(frequency,
					channelConfig, audioEncoding);
			// getMinBufferSize is in bytes and a short takes 2, so each write fills half the
			// minimum buffer. For example, 4096 bytes gives 1024 shorts.
			short[] buffer = new short[bufferSize / 4];
			try {
				DataInputStream dis = new DataInputStream(
						new BufferedInputStream(
								new FileInputStream(audioFile)));
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,
						frequency, channelConfig, audioEncoding, bufferSize,
						AudioTrack.MODE_STREAM);
				track.play();
				// Stops when isPlaying is cleared or the file runs out; the last chunk may be
				// partial.
				while (isPlaying && dis.available() > 0) {
					int i = 0;
					while (dis.available() > 0 && i < buffer.length) {
						buffer[i] = dis.readShort();
						i++;
					}
					track.write(buffer, 0, i);
				}
				track.stop();
				track.release();
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/***
	 * 录音任务
	 */
	class RecordTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				DataOutputStream dos = new DataOutputStream(
						new BufferedOutputStream(new FileOutputStream(audioFile)));
				int bufferSize = AudioRecord.getMinBufferSize(frequency,
						channelConfig, audioEncoding);
				AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
						channelConfig, audioEncoding, bufferSize);
				// Holds bufferSize shorts; read returns how many it filled.
				short[] buffer = new short[bufferSize];
				record.startRecording();
				int r = 0;
				// isRecording starts true, so recording runs until something sets it false.
				while (isRecording) {
					int bufferReadResult = record
							.read(buffer, 0, buffer.length);
					for (int i = 0; i < bufferReadResult; i++) {
						dos.writeShort(buffer[i]);
					}
					// r counts loop passes and goes to onProgressUpdate, which is empty.
					publishProgress(new Integer(r));
					r++;
				}
				record.stop();
				record.release();
				System.out.println("The File length::" + audioFile.length());
				dos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/** 是否正在录音的标识 */
	private boolean isRecording = true;

}
