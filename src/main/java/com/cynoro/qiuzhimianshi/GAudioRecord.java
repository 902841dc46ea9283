package com.cynoro.qiuzhimianshi;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.cynoro.qiuzhimianshi.datafeed.FilePathMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//录音：在线程中录制麦克风数据，停止时生成wav文件
public class GAudioRecord {
	private static final int FREQUENCY = 16000;
	private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	public volatile boolean isRecording = false;

	private Context mContext;
	private Thread mRecordThread;
	private String mTmpFile;
	private String mCurRecordFile;

	public GAudioRecord(Context context) {
		mContext = context;
	}

	public void onRecordStart() {
		if (isRecording) {
			return;
		}
		mTmpFile = FilePathMgr.getInstance(mContext).createTmpRecordFile();
		if (mTmpFile == null) {
			return;
		}
		isRecording = true;
		mRecordThread = new Thread(new Runnable() {
			public void run() {
				record();
			}
		});
		mRecordThread.start();
	}

	public void onRecordStop() {
		isRecording = false;
		if (mRecordThread == null) {
			return;
		}
		try {
			mRecordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mRecordThread = null;
		String wavFile = FilePathMgr.getInstance(mContext).getRecordDir() + File.separator
				+ System.currentTimeMillis() + ".wav";
		if (writeWav(mTmpFile, wavFile)) {
			mCurRecordFile = wavFile;
		}
	}

	public String getCurRecordFile() {
		return mCurRecordFile;
	}

	private void record() {
		int bufferSize = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, FREQUENCY, CHANNEL, ENCODING, bufferSize);
		byte[] buffer = new byte[bufferSize];
		try (OutputStream os = new FileOutputStream(mTmpFile)) {
			audioRecord.startRecording();
			while (isRecording) {
				int len = audioRecord.read(buffer, 0, bufferSize);
				if (len > 0) {
					os.write(buffer, 0, len);
				}
			}
			audioRecord.stop();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			audioRecord.release();
		}
	}

	// 写入44字节的wav文件头及录音数据
	private boolean writeWav(String pcmFile, String wavFile) {
		try (OutputStream os = new FileOutputStream(wavFile); InputStream is = new FileInputStream(pcmFile)) {
			File pcm = new File(pcmFile);
			long dataLen = pcm.length();
			long byteRate = FREQUENCY * 2;
			byte[] header = new byte[44];
			System.arraycopy("RIFF".getBytes(), 0, header, 0, 4);
			putInt(header, 4, dataLen + 36);
			System.arraycopy("WAVEfmt ".getBytes(), 0, header, 8, 8);
			putInt(header, 16, 16);
			header[20] = 1; // PCM
			header[22] = 1; // mono
			putInt(header, 24, FREQUENCY);
			putInt(header, 28, byteRate);
			header[32] = 2; // block align
			header[34] = 16; // bits per sample
			System.arraycopy("data".getBytes(), 0, header, 36, 4);
			putInt(header, 40, dataLen);

			os.write(header);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static void putInt(byte[] b, int pos, long value) {
		for (int i = 0; i < 4; i++) {
			b[pos + i] = (byte) (value >> (8 * i));
		}
	}
}
