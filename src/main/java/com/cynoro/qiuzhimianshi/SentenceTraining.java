/*
 * Plays one sentence at a time from a shared audio file and shows its text, translation,
 * transcription and waveform. It also lets the user record an attempt, play it back and see its
 * waveform. The sentence manager and wave file come from SentenceActivity's static fields, and the
 * activity finishes at once if the manager is null. Previous, next and the progress dialog all go
 * through playSingleSentence. That method resets the AudioTrack and the text, then starts a
 * PlaySingleTask, which cuts the sentence's slice from the wave file in the background and plays
 * it on the UI thread. The mPlaying and mPlayCanceled flags, shared between the UI thread and the
 * task, decide whether clicks and task results are acted on.
 */
package com.cynoro.qiuzhimianshi;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynoro.qiuzhimianshi.datafeed.FilePathMgr;
import com.cynoro.qiuzhimianshi.datafeed.TeacherSentence;
import com.cynoro.qiuzhimianshi.datamgr.SentenceMgr;
import com.cynoro.qiuzhimianshi.util.PublicFunc;
import com.cynoro.qiuzhimianshi.wavede.wavefile;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class SentenceTraining extends Activity {

	SentenceMgr mSentenceMgr;
	wavefile 	mWavefile;
	
	WaveHandler mOriginalWave;
	WaveHandler mTrainerWave;
	
	int 	mWaveWidth;
	int 	mWaveHeight;
	
	/**
	 * The AudioTrack is built with 16 kHz mono 16-bit PCM, so every buffer handed to it is played
	 * as that format.
	 */
	private final int WAV_FREQUENCY = 16000;
    private final int WAV_CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO ;
    private final int WAV_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	
	boolean mPlayCanceled = false;
	boolean mPlaying = false;
	
	AudioTrack	mAudioTrack;
	PlaySingleTask	mPlayTask;
	
	TextView 	mCurSentence;
	TextView 	mCurTranslate;
	TextView 	mCurTranscript;
	Button		mProgress;
	
	public static final String CUR_POS = "curpos";
	/**
	 * Starting at -1 makes the first getSentenceData call load audio even for position 0.
	 */
	int 	mCurPos = -1;
	
	GAudioRecord	mGAudioRecord;
	wavefile		mRecordWavefile;
	/**
	 * Taken once in onCreate from the sentence list; it bounds the progress dialog and the
	 * "n/total" label.
	 */
	int				mTotalSize;
	
	/**
	 * mCurSentenceBuffer holds only the current sentence's slice of PCM, while mCurRecordBuffer
	 * holds the whole last recording; both are reused to redraw waves on configuration changes.
	 */
	byte[] 			mCurSentenceBuffer = null;
	byte[] 			mCurRecordBuffer = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        // requestFeature must run before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.single_sentence);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        Bundle bundle = this.getIntent().getExtras();
        
        int curPos = 0;
        if(bundle != null) {
        
        	curPos = bundle.getInt(CUR_POS);
        	// A missing extra already reads as 0; an explicit -1 (no selection) is also mapped to
        	// the first sentence.
        	if(-1 == curPos) curPos = 0;
        }
        
    	mSentenceMgr = SentenceActivity.mSentenceMgr;
		mWavefile = SentenceActivity.mWavefile;
		if(null == mSentenceMgr) {
		
			// Returning here skips all view setup, since everything below needs the sentence
			// manager.
			finish();
			return;
		}
		
		mCurSentence = (TextView)findViewById(R.id.current_sentence);
		mCurTranslate = (TextView)findViewById(R.id.current_sentence_translation);
		mCurTranscript = (TextView)findViewById(R.id.current_sentence_transcript);
		
		Button stopButton = (Button)findViewById(R.id.stop_single_sentence_recording);
		stopButton.setOnClickListener(mStopRecordListener);
		
		Button recordButton = (Button)findViewById(R.id.start_single_sentence_recording);
		recordButton.setOnClickListener(mStartRecordListener);
		
		Button previousButton = (Button)findViewById(R.id.single_sentence_menu_previous);
		previousButton.setOnClickListener(mPreviousListener);
		
		Button nextButton = (Button)findViewById(R.id.single_sentence_menu_next);
		nextButton.setOnClickListener(mNextListener);

		mProgress = (Button)findViewById(R.id.single_sentence_progress);
		mProgress.setOnClickListener(mProgressListener);
		
		ImageView playRecord = (ImageView)findViewById(R.id.play_recording);
		playRecord.setOnClickListener(mPlayRecordListener);
		
		ImageView play_sentence = (ImageView)findViewById(R.id.single_sentence_play);
		play_sentence.setOnClickListener(mPlaySentenceListener);
		
		mOriginalWave = (WaveHandler)findViewById(R.id.origin_sentence_wave);
		mTrainerWave = (WaveHandler)findViewById(R.id.trainer_sentence_wave);
		
		ArrayList<TeacherSentence> sentences = mSentenceMgr.getSentences();
		mTotalSize = sentences.size();
		
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "font/segoeui.ttf");
		mCurTranscript.setTypeface(typeFace);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The waveform is the screen width minus 90 pixels wide and a fixed 180 pixels high; only
		// the width is recomputed on rotation.
		mWaveWidth = dm.widthPixels - 90;
		mWaveHeight = 180;

		playSingleSentence(curPos);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// cancelPlay only sets flags, so a task still running sees mPlayCanceled and will not draw
		// or play after destruction.
		cancelPlay();
		mCurRecordBuffer = null;
		mCurSentenceBuffer = null;
		
		if(mAudioTrack != null) { mAudioTrack.release(); mAudioTrack = null; }
		FilePathMgr.getInstance(this).deleteRecordFiles();
	}
	
	@Override
	public void onBackPressed() {
		
	    // Back while recording stops it and shows its waveform, using the same steps as the stop
	    // button, instead of leaving the screen.
	    if(mGAudioRecord != null && mGAudioRecord.isRecording) {
    	
	    	stopRecordUi();
	    	mGAudioRecord.onRecordStop();
	        enableRecord(false);
	        
	        wavefile recordFile = getRecordWavefile();
	        int bufferSize = (int)recordFile.getFileLen();
	        mCurRecordBuffer = new byte[bufferSize];
	        recordFile.readWaveData(mCurRecordBuffer,bufferSize);
	        Bitmap bmp = WaveHandler.createRecordBitmap(recordFile, mCurRecordBuffer, mWaveWidth, mWaveHeight);	    
	        if(bmp != null) mTrainerWave.setImage(bmp);
	    } else
			super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		// Both waves are redrawn from the cached buffers at the new width, without rereading
		// either file.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mWaveWidth = dm.widthPixels - 90;
		
		if(mRecordWavefile != null && mCurRecordBuffer != null && mTrainerWave != null) {
			Bitmap bmp_record = WaveHandler.createRecordBitmap(mRecordWavefile, mCurRecordBuffer, mWaveWidth, mWaveHeight);	    
			
			if(bmp_record != null) mTrainerWave.setImage(bmp_record);
		}
		if(mWavefile != null && mCurSentenceBuffer != null && mOriginalWave != null) {
			Bitmap bmp = WaveHandler.createBitmap(mWavefile, mCurSentenceBuffer, mWaveWidth, mWaveHeight);
			
			if(bmp != null) mOriginalWave.setImage(bmp);
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	OnClickListener mStopRecordListener = new OnClickListener() {
        public void onClick(View v) {
        	
        	// Does nothing until a recorder has been created by the first start click.
        	if(null != mGAudioRecord) {
	            stopRecordUi();
	            
	            mGAudioRecord.onRecordStop();
	            enableRecord(false);
	            
	            wavefile recordFile = getRecordWavefile();
	            int bufferSize = (int)recordFile.getFileLen();
	            mCurRecordBuffer = new byte[bufferSize];
	            recordFile.readWaveData(mCurRecordBuffer,bufferSize);
	            Bitmap bmp = WaveHandler.createRecordBitmap(recordFile, mCurRecordBuffer, mWaveWidth, mWaveHeight);	    
	            if(bmp != null) mTrainerWave.setImage(bmp);
        	}
       }
    };
    
    void stopRecordUi() {
        Button recordButton = (Button)findViewById(R.id.start_single_sentence_recording);
		recordButton.setVisibility(View.VISIBLE);
		
		Button stopButton = (Button)findViewById(R.id.stop_single_sentence_recording);
		stopButton.setVisibility(View.GONE);
    }
    
    void startRecordUi() {
        Button stopButton = (Button)findViewById(R.id.stop_single_sentence_recording);
		stopButton.setVisibility(View.VISIBLE);
		
		Button recordButton = (Button)findViewById(R.id.start_single_sentence_recording);
		recordButton.setVisibility(View.GONE);
    }

	OnClickListener mStartRecordListener = new OnClickListener() {
       public void onClick(View v) {
    	   // A second start while recording is ignored; the recorder is created once and then
    	   // reused for later recordings.
    	   if(mGAudioRecord != null && mGAudioRecord.isRecording) return;
    	   
    	   startRecordUi();
    	   
    	   enableRecord(true);
    	   
    	   if(mGAudioRecord == null)
    		   mGAudioRecord = new GAudioRecord(SentenceTraining.this);
    	   mGAudioRecord.onRecordStart();
       }
    };

    private void cancelPlay() {
    	mPlaying = false;
    	mPlayCanceled = true;
    }
    
	OnClickListener mPlayRecordListener = new OnClickListener() {
        public void onClick(View v) {
        	// Recording playback rebuilds the AudioTrack if playSingleSentence has released it,
        	// unlike sentence playback below.
        	if(!mPlaying) {
        		if(initAudioTrack()) {
	        		if(mAudioTrack != null && mCurRecordBuffer != null) {
	        			PublicFunc.playInBackground(mAudioTrack, mCurRecordBuffer);
	        		}
        		}
        	}
        }
     };

    /**
     * true disables playback and start and enables stop; false does the reverse.
     */
    private void enableRecord(boolean isRecording) {
    	
        ImageView playRecord = (ImageView)findViewById(R.id.play_recording);
		playRecord.setEnabled(!isRecording);
		
		ImageView startRecord = (ImageView)findViewById(R.id.start_recording);
		startRecord.setEnabled(!isRecording);
		
		Button startSingleRecord = (Button)findViewById(R.id.start_single_sentence_recording);
		startSingleRecord.setEnabled(!isRecording);
		
		Button stopSingleRecord = (Button)findViewById(R.id.stop_single_sentence_recording);
		stopSingleRecord.setEnabled(isRecording);
    }
    
    OnClickListener mPlaySentenceListener = new OnClickListener() {
       public void onClick(View v) {
    	   
    	   if(!mPlaying) {
    		   if(mAudioTrack != null && mCurSentenceBuffer != null) {
        			PublicFunc.playInBackground(mAudioTrack, mCurSentenceBuffer);
	        	}
    	   }
       }
    };
    
    OnClickListener mPreviousListener= new OnClickListener() {
       public void onClick(View v) {
    	   if(!mPlaying) {
    		   // At either end of the list a toast is shown instead of moving; for example, with
    		   // 20 sentences next is refused when mCurPos is 19.
    		   if(mCurPos == 0) {
    		    	
    			   Toast toast = Toast.makeText(SentenceTraining.this, R.string.top_sentence, Toast.LENGTH_SHORT);
    			   toast.show();
    		   } else {
	    		       
    			   playSingleSentence(mCurPos-1);
    		   }
    	   }
       }
    };
    
    OnClickListener mNextListener= new OnClickListener() {
       public void onClick(View v) {
    	   if(!mPlaying) {
    		   ArrayList<TeacherSentence> sentences = mSentenceMgr.getSentences();
    		    
    		   if(mCurPos + 1 ==  sentences.size()) {
    		
    			   Toast toast = Toast.makeText(SentenceTraining.this, R.string.last_sentence, Toast.LENGTH_SHORT);
    			   toast.show();
    		   } else {
	    		       
    			   playSingleSentence(mCurPos+1);
    		   }
    	   }
       }
    };
    
    OnClickListener mProgressListener= new OnClickListener() {
       public void onClick(View v) {
    	   
    	   ProgressDlg.OnProgressListener onProgressListener =  new ProgressDlg.OnProgressListener() {
				
    		   @Override
				public void onOk(int id) {
    			  // Ids outside 0..mTotalSize-1 are ignored.
    			  if(id < mTotalSize && id >= 0) playSingleSentence(id);
				}
		   };
		   
		   ProgressDlg progressDlg = new ProgressDlg(SentenceTraining.this, mTotalSize, 0, mCurPos, onProgressListener);
       }
    };
    
    /**
     * Cancels any running task and resets mPlayCanceled so the new task can run. It also releases
     * the track, so getSentenceData builds a fresh one. Always returns true.
     */
    boolean playSingleSentence(int position) {

    	if(mPlaying) mPlayTask.cancel(false);
    	mPlayCanceled = false;

    	if(mAudioTrack != null) { mAudioTrack.stop(); mAudioTrack.release(); mAudioTrack = null; }
    	
    	preUpdateUi(position);
    	
    	mPlayTask = new PlaySingleTask();
    	mPlayTask.execute(position);
    	
    	return true;
    }
    
    void preUpdateUi(int position) {
    	
    	ArrayList<TeacherSentence> sentences = mSentenceMgr.getSentences();
    	if(sentences != null) {
    	
    		// A position past the end leaves the screen unchanged; null fields also leave the
    		// previous sentence's text in place.
    		if(position >= sentences.size()) {
    		
    			return;
    		}
    		
    		TeacherSentence sentenceInfo = sentences.get(position);
    		if(null != sentenceInfo) {
    		
	    		if(null != sentenceInfo.mOt) 
	    			mCurSentence.setText(sentenceInfo.mOt);

	    		if(null != sentenceInfo.mTt) 
	    			mCurTranslate.setText(sentenceInfo.mTt);
	    		
	    		if(null != sentenceInfo.GetPs2())
	    			mCurTranscript.setText(sentenceInfo.GetPs2());
	    		
	    		// The label is 1-based: position 4 of 20 shows "5/20".
	    		mProgress.setText(String.valueOf(position+1) + "/" + String.valueOf(mTotalSize));
    		}
    	}
    }
    
    void updateWave(Bitmap bmp) {
    	if(null != bmp)  	
    		mOriginalWave.setImage(bmp);
    }
    
    /**
     * Converts "minutes:seconds" strings to milliseconds, e.g. "1:2.5" gives 60000 + 2500 = 62500.
     * Parts beyond the second are ignored, and a missing colon returns null.
     */
    Integer[] getStAndEt(String st, String et) {
    	if(st != null && et != null) {
    		
    		String[] rbegin = st.split(":");
    		String[] rend = et.split(":");
    		
    		if(rbegin == null || rend == null || rbegin.length < 2 || rend.length < 2)
    			return null;
    		
    		float temp_fStart = Float.valueOf(rbegin[0]) * 60000 +  	    			  
    				Float.valueOf(rbegin[1]) * 1000;
    	    float temp_fEnd = Float.valueOf(rend[0]) * 60000 +  	  
    	    		Float.valueOf(rend[1]) * 1000;
    	    
    	    return new Integer[] { (int)temp_fStart, (int)temp_fEnd};
    	} else 
    		return null;
    }
    
    /**
     * Sized to the platform minimum buffer for the fixed format in streaming mode; an existing
     * track is reused as is.
     */
    boolean initAudioTrack() {
	    int bufferSize;
	    if(mAudioTrack == null) {
	    	
	    	bufferSize = AudioTrack.getMinBufferSize( WAV_FREQUENCY, 
																 WAV_CHANNEL_CONFIG, 
																 WAV_ENCODING 
																 );
	    	
	    	mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
					 WAV_FREQUENCY, WAV_CHANNEL_CONFIG,
					 WAV_ENCODING, bufferSize,
					 AudioTrack.MODE_STREAM);
	    }
	    
	    if(mAudioTrack != null) return true;
	    else return false;
    }

    wavefile getWavFile() {
    	
    	if(mWavefile == null) initWavFile();
    	return mWavefile;
    }
    
    /**
     * Opens the manager's play file once; if opening fails the field is reset to null, so the next
     * call tries again.
     */
    boolean initWavFile() {
    	if(mWavefile == null) {
	    	String playfile = mSentenceMgr.createPlayFile();
			if(playfile == null || playfile.length() == 0) return false; 
	
		    mWavefile = new wavefile();
		    if(false == mWavefile.open(playfile)) { mWavefile = null; return false; }
    	}
		
    	if(mWavefile != null) return true;  
    	else return false;
    }
    
    /**
     * Opens a new wavefile on the recorder's current file on each call, replacing mRecordWavefile;
     * returns null when there is no path or opening fails. It needs mGAudioRecord to be set.
     */
    wavefile getRecordWavefile() {
    	
    	String playfile = mGAudioRecord.getCurRecordFile();
		if(playfile == null || playfile.length() == 0) return null; 

		mRecordWavefile = new wavefile();
	    if(mRecordWavefile.open(playfile) == true) 
	    	return mRecordWavefile;

	    return null;
    }
    
    /**
     * Reads mCurSentenceBuffer, so it must run after getSentenceData has filled that buffer.
     */
    Bitmap getWaveBmp(long fStart, long fEnd) {
    	
    	return WaveHandler.createBitmap(getWavFile(), mCurSentenceBuffer, fStart, fEnd, mWaveWidth, mWaveHeight);
    }
    
    Bitmap getSentenceData(int position) {
    	
    	// Replaying the same position keeps the existing buffer and only ensures a track exists;
    	// returning null leaves the drawn wave as it is.
    	if(mCurPos == position) { initAudioTrack(); return null; }
    	// The position is recorded before loading, so if loading below fails, a later call for the
    	// same position takes the early return above.
    	mCurPos = position;
    	
    	if(!initWavFile()) return null;
    	if(!initAudioTrack()) return null;
    	
    	ArrayList<TeacherSentence> sentences = mSentenceMgr.getSentences();    	
    	if(sentences != null && position < sentences.size()) {
    		
    		TeacherSentence sentenceInfo = sentences.get(position);
    		
    		if(sentenceInfo == null) 			 
    			return null;
    		
    		if(sentenceInfo.mPs == null) 		 
    			return null;
    		
    		if(sentenceInfo.mSt == null || sentenceInfo.mEt == null)	
    			return null;

    		String[] rbegin = sentenceInfo.mSt.split(":");
    		String[] rend = sentenceInfo.mEt.split(":");
    		// Times must have exactly two parts here, e.g. "0:03.2" and "0:05.8" give 3200 and
    		// 5800 ms. Non-numeric parts make Float.valueOf throw NumberFormatException, which is
    		// not caught.
    		if(rbegin == null || rend == null || rbegin.length != 2 || rend.length != 2)
    			return null;
    		
    		float temp_fStart = Float.valueOf(rbegin[0]) * 60000 +  	    			  
    				Float.valueOf(rbegin[1]) * 1000;
    	    float temp_fEnd = Float.valueOf(rend[0]) * 60000 +  	  
    	    		Float.valueOf(rend[1]) * 1000;
    	    
    	    int fStart = (int)temp_fStart;
			int fEnd = (int)temp_fEnd;
			
			// The byte length of the millisecond range sizes the buffer that readWaveData then
			// fills.
			long nBufferSize = mWavefile.getWaveDataLen(fStart, fEnd);
	    	 
	        mCurSentenceBuffer = new byte[(int)nBufferSize];
	        mWavefile.readWaveData(mCurSentenceBuffer, nBufferSize);
	        
	       return getWaveBmp(fStart, fEnd);
    	}
    	return null;
    }
    
    /**
     * Does the same load-draw-play sequence as PlaySingleTask, but all on the calling thread,
     * writing the whole buffer directly and logging how long the load took.
     */
    void replacePlayTask(int position) {
    	
    	if(!mPlayCanceled) {
    		mPlaying = true; 
    		
    		Bitmap bmp = null;
    		
    		long now = System.currentTimeMillis();
    		bmp = getSentenceData(position);
    		long scan = System.currentTimeMillis() - now;
    		Log.e("test_time_sheet ", "time_span = "+ String.valueOf(scan));
    		
    		if(bmp != null)
	    		mOriginalWave.setImage(bmp);
    		
    		if(mAudioTrack != null && mCurSentenceBuffer != null) {
    			mAudioTrack.play();
    			
    			mAudioTrack.write(mCurSentenceBuffer, 0, mCurSentenceBuffer.length);
    		}
    		
    		mPlaying = false;
    	}
    }
    
    /**
     * onPreExecute marks playback busy on the UI thread, and doInBackground loads the slice and
     * bitmap. onPostExecute then draws and plays unless the task was cancelled in the meantime.
     */
    class PlaySingleTask extends AsyncTask<Integer, Integer, Integer> {
    	
    	/**
    	 * Carries the bitmap built in the background over to onPostExecute.
    	 */
    	Bitmap	mBmp;
    	
    	@Override	
    	protected Integer doInBackground(Integer... params) {
    		
    		if(mPlayCanceled) return -1;
    		
    		// Exactly one position is expected; any other count gives -1, which suppresses
    		// playback.
    		if(null == params || 1 != params.length) 
    			return -1;
    		
    		int position = params[0];
    		mBmp = getSentenceData(position);
    		
    		// Checked again after the slow load, so a cancel arriving during it still suppresses
    		// drawing and playback.
    		if(mPlayCanceled) return -1;
    		return 0;
		}
    	
    	@Override
    	protected void onPostExecute(Integer result) {
    		
    		if(!mPlayCanceled && -1 != result) {
	    		if(mBmp != null)
		    		mOriginalWave.setImage(mBmp);
	    		
	    		if(mAudioTrack != null && mCurSentenceBuffer != null) {
	    			PublicFunc.playInBackground(mAudioTrack, mCurSentenceBuffer);
	    		}
	    		// mPlaying is cleared once playback is handed to PublicFunc.playInBackground, so
	    		// the clicks gated on it are accepted again.
	    		mPlaying = false;
    		}
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		
    		mPlaying = true;
    	}
    }
}
