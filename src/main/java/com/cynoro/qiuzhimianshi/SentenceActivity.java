/*
 * Plays a lesson's sentences from one wave file, either one sentence at a time or continuously
 * from a chosen sentence, while highlighting and scrolling to the current row. onCreate hands the
 * lesson names to a SentenceMgr, and a GetDataTask loads the sentence list and opens the shared
 * wavefile before the toolbar is enabled and the adapter is attached. Playback requests from the
 * list, the toolbar and the progress dialog call setPauseVisible and then either startReadAll
 * (PlayAllTask) or playSingleSentence (PlaySingleTask), depending on the consistent-reading
 * setting. Those tasks share mCurBuffer, mCurPlayPos and mCurShowPos with the UI thread, and they
 * stop cooperatively by polling mPlayCanceled, which the pause, stop and settings paths raise.
 */
package com.cynoro.qiuzhimianshi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cynoro.qiuzhimianshi.ProgressDlg.OnProgressListener;
import com.cynoro.qiuzhimianshi.datafeed.SettingsInfo;
import com.cynoro.qiuzhimianshi.datafeed.TeacherSentence;
import com.cynoro.qiuzhimianshi.datamgr.SentenceMgr;
import com.cynoro.qiuzhimianshi.util.PublicFunc;
import com.cynoro.qiuzhimianshi.wavede.wavefile;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

public class SentenceActivity extends Activity {
    /**
     * Request code for the preference screen; onActivityResult matches it to refresh the list.
     */
    private final int PREFERENCE_RESULT = 10;
    private final int READ_ALL_INTERVAL = 2000; // 朗读连贯时，播放下句的间隔
    private final float READ_ALONG_INTERVAL = 1.1F; // 朗读跟读时，播放下句的间隔

    /**
     * Static, so the manager and the opened wave file outlive this instance until onDestroy clears
     * both; every loading and playback path reads them.
     */
    static SentenceMgr mSentenceMgr;
    static wavefile mWavefile;

    Button mProgress;

    /**
     * Built on the loader's background thread and attached in its onPostExecute. It is null until
     * loading succeeds, which updateUi checks.
     */
    SentenceAdapter mAdapter;
    /**
     * Sentence count set by the loader; used for the "n/total" label and to bound the row picked
     * in the progress dialog.
     */
    int mTotalSize;
    ListView mList;
    /**
     * The current continuous-play task; it is replaced on each startReadAll and cancelled with
     * interruption by stopReadAll.
     */
    PlayAllTask mPlayAllTask;
    TipMediaPlayer mTipMediaPlayer;

    /**
     * Playback format used for every AudioTrack here is 16000 Hz, mono, 16-bit PCM; the sentence
     * bytes are written to the track as read from the wave file.
     */
    private final int WAV_FREQUENCY = 16000;
    private final int WAV_CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    private final int WAV_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Only one track exists at a time: playCurSentence releases the previous one before creating
     * the next, and onDestroy releases the last.
     */
    AudioTrack mAudioTrack;

    /**
     * Paired with mCurBuffer as a one-entry cache in getSentenceData. It is set before the load,
     * so a failed load leaves it set with a null buffer.
     */
    int mCurPlayPos = -1; // 当前播放句子位置索引
    int mCurShowPos = 0;// 当前背景显示位置计数


    /**
     * Polled by both tasks, getSentenceData, playCurSentence and updateUi. setPauseVisible ends by
     * raising it again through stopReadAll, so startReadAll or playSingleSentence must run
     * afterwards to clear it.
     */
    boolean mPlayCanceled = false;// 同步控制，如果列表被点击或者停止播放时值为true


    boolean mIsPlaying = false; // 该变量为总开关，playall或者playsingle都需要先设置该变量的值，否则不能播放
    /**
     * True from PlaySingleTask's onPreExecute until its onPostExecute or onCancelled, so a second
     * single play can tell that one is still loading.
     */
    boolean mPlayingSingle = false;
    /**
     * Guards startReadAll against starting a second continuous run; set in
     * PlayAllTask.onPreExecute and cleared on natural end, on cancel or by stopReadAll.
     */
    boolean mPlayingAll = false;


    /**
     * PCM bytes of the sentence at mCurPlayPos, filled by getSentenceData and played by
     * playCurSentence.
     */
    byte[] mCurBuffer = null;

    /**
     * Tapping a row plays from that row. While the mIsPlaying gate is held, taps only show a
     * toast.
     */
    OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (mSentenceMgr == null || mSentenceMgr.getSentences() == null) {
                Toast.makeText(SentenceActivity.this, R.string.toast_play_null, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mIsPlaying) {
                Toast.makeText(SentenceActivity.this, R.string.toast_isplaying, Toast.LENGTH_SHORT).show();
            } else {
                // Must come before the start calls: it sets mIsPlaying but leaves mPlayCanceled
                // raised via stopReadAll, and only startReadAll or playSingleSentence clears it.
                setPauseVisible();

                if (SettingsInfo.getSettingsInfo().mReadConsistent) {
                    startReadAll(position);
                } else {
                    playSingleSentence(position);
                }
            }
        }
    };


    /**
     * A long press stops any continuous run, resets the play/pause buttons and opens
     * SentenceTraining at the pressed row. Returning true consumes the event, so no click follows.
     */
    AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            stopReadAll();
            setPlayVisible();
            Intent intent = new Intent();
            intent.setClass(SentenceActivity.this, SentenceTraining.class);
            intent.putExtra(SentenceTraining.CUR_POS, position);
            startActivity(intent);
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.sentence);
		// Routes the hardware volume keys to the music stream that every AudioTrack here plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Bundle bundle = getIntent().getExtras();
        // Without extras or a lesson file name there is nothing to load, so the screen closes at
        // once.
        if (bundle == null) {
            finish();
            return;
        }

        String lessonFileName = bundle.getString("lessonFileName");
        if (lessonFileName == null) {
            finish();
            return;
        }
        
        // May be null; it is passed to SentenceMgr without a check.
        String parentPath = bundle.getString("parentPath");

        mProgress = (Button) findViewById(R.id.sentence_menu_progress);
        mProgress.setOnClickListener(mProgressListener);

        mList = (ListView) this.findViewById(R.id.sentence_list);
        mList.setOnItemClickListener(mOnItemClickListener);
        mList.setOnItemLongClickListener(mOnItemLongClickListener);

        ImageView playBtn = (ImageView) this.findViewById(R.id.sentence_menu_play_control);
        playBtn.setOnClickListener(mPlayListener);

        ImageView pauseBtn = (ImageView) this.findViewById(R.id.sentence_menu_pause_control);
        pauseBtn.setOnClickListener(mPauseListener);

        ImageView previousBtn = (ImageView) this.findViewById(R.id.sentence_menu_previous);
        previousBtn.setOnClickListener(mPreviousListener);

        ImageView nextBtn = (ImageView) this.findViewById(R.id.sentence_menu_next);
        nextBtn.setOnClickListener(mNextListener);

        ImageView settings = (ImageView) this.findViewById(R.id.sentence_menu_settings);
        settings.setOnClickListener(mSettingListener);

        mSentenceMgr = new SentenceMgr(SentenceActivity.this, parentPath, lessonFileName);

        // Loading runs off the UI thread, and the toolbar stays unclickable until it finishes.
        GetDataTask getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        // Cancelling here makes a running continuous loop exit at its next flag check or
        // interrupted sleep once the screen loses focus.
        stopReadAll();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the worker before the track is released and the static manager and wave file are
        // cleared, since the worker reads all three.
        stopReadAll();
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
        if (mSentenceMgr != null) {
            mSentenceMgr.onDestroy();
        }
        mSentenceMgr = null;
        // Clearing the static reference makes the next initWavFile reopen the file from
        // SentenceMgr.createPlayFile.
        mWavefile = null;

        if (mTipMediaPlayer != null) {
            mTipMediaPlayer.destroy();
            mTipMediaPlayer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from the preference screen, the adapter is asked to rebind every row; the
        // result code is not checked.
        if (PREFERENCE_RESULT == requestCode) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onStop() {
        // Resets the buttons and raises mPlayCanceled before the mode-specific stop.
        setPlayVisible();
        if (SettingsInfo.getSettingsInfo().mReadConsistent) {
            stopReadAll();
        } else {
            stopSinglePlay();
        }
        super.onStop();
    }

    /**
     * Play resumes from the highlighted row mCurShowPos, either continuously or as a single
     * sentence according to the setting.
     */
    OnClickListener mPlayListener = new OnClickListener() {

        public void onClick(View v) {
            if (mSentenceMgr == null || mSentenceMgr.getSentences() == null) {
                Toast.makeText(SentenceActivity.this, R.string.toast_play_null, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mIsPlaying) {
                Toast.makeText(SentenceActivity.this, R.string.toast_isplaying, Toast.LENGTH_SHORT).show();
            } else {
                setPauseVisible();
                if (SettingsInfo.getSettingsInfo().mReadConsistent) {
                    startReadAll(mCurShowPos);
                } else {
                    playSingleSentence(mCurShowPos);
                }
            }
        }
    };

    /**
     * Pause resets the buttons first, which also clears mIsPlaying and raises mPlayCanceled, then
     * stops the mode chosen by the setting.
     */
    OnClickListener mPauseListener = new OnClickListener() {
        public void onClick(View v) {
            setPlayVisible();
            if (SettingsInfo.getSettingsInfo().mReadConsistent) {
                stopReadAll();
            } else {
                stopSinglePlay();
            }
        }
    };

    OnClickListener mPreviousListener = new OnClickListener() {
        public void onClick(View v) {
            if (mSentenceMgr == null || mSentenceMgr.getSentences() == null) {
                Toast.makeText(SentenceActivity.this, R.string.toast_play_null, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mIsPlaying) {
                Toast.makeText(SentenceActivity.this, R.string.toast_isplaying, Toast.LENGTH_SHORT).show();
                return;
            }
            // Row 0 has no predecessor, so a toast replaces playback.
            if (mCurShowPos == 0) {
                Toast.makeText(SentenceActivity.this, R.string.top_sentence, Toast.LENGTH_SHORT).show();
                return;
            }
            setPauseVisible();

            if (SettingsInfo.getSettingsInfo().mReadConsistent) {
                startReadAll(mCurShowPos - 1);
            } else {
                playSingleSentence(mCurShowPos - 1);
            }
        }
    };

    OnClickListener mNextListener = new OnClickListener() {
        public void onClick(View v) {
            if (mSentenceMgr == null || mSentenceMgr.getSentences() == null) {
                Toast.makeText(SentenceActivity.this, R.string.toast_play_null, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mIsPlaying) {
                Toast.makeText(SentenceActivity.this, R.string.toast_isplaying, Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<TeacherSentence> tempSentences = mSentenceMgr.getSentences();
            // Example: with 12 sentences and row 11 shown, 11 + 1 == 12, so the toast fires
            // instead of playing row 12.
            if (mCurShowPos + 1 == tempSentences.size()) {
                Toast.makeText(SentenceActivity.this, R.string.last_sentence, Toast.LENGTH_SHORT).show();
                return;
            }
            setPauseVisible();

            if (SettingsInfo.getSettingsInfo().mReadConsistent) {
                startReadAll(mCurShowPos + 1);
            } else {
                playSingleSentence(mCurShowPos + 1);
            }
        }
    };


    /**
     * Opens ProgressDlg at the current row after stopping continuous play; its onOk plays the
     * picked sentence on its own.
     */
    OnClickListener mProgressListener = new OnClickListener() {

        public void onClick(View v) {
            stopReadAll();

            OnProgressListener onProgressListener = new OnProgressListener() {

                public void onOk(int progress) {
                    // Picks outside 0 to mTotalSize - 1 are ignored; with 12 sentences, 12 or -1
                    // do nothing.
                    if (progress >= mTotalSize || progress < 0) {
                        return;
                    } else {
                        playSingleSentence(progress);
                    }
                }
            };

            new ProgressDlg(SentenceActivity.this, mTotalSize, 0, mCurShowPos, onProgressListener);
        }
    };

    /**
     * Continuous play is stopped before leaving for preferences, whose result comes back through
     * onActivityResult with PREFERENCE_RESULT.
     */
    OnClickListener mSettingListener = new OnClickListener() {

        public void onClick(View v) {
            stopReadAll();
            setPlayVisible();
            Intent intent = new Intent();
            intent.setClass(SentenceActivity.this, PreferenceActivity.class);
            startActivityForResult(intent, PREFERENCE_RESULT);
        }
    };

    /**
     * Blocks the five toolbar buttons while GetDataTask runs; afterGetData re-enables them
     * whatever the load result.
     */
    void preGetData() {
        ImageView playBtn = (ImageView) this.findViewById(R.id.sentence_menu_play_control);
        playBtn.setClickable(false);
        ImageView pauseBtn = (ImageView) this.findViewById(R.id.sentence_menu_pause_control);
        pauseBtn.setClickable(false);
        ImageView previousBtn = (ImageView) this.findViewById(R.id.sentence_menu_previous);
        previousBtn.setClickable(false);
        ImageView nextBtn = (ImageView) this.findViewById(R.id.sentence_menu_next);
        nextBtn.setClickable(false);
        ImageView settings = (ImageView) this.findViewById(R.id.sentence_menu_settings);
        settings.setClickable(false);
    }

    void afterGetData() {
        ImageView playBtn = (ImageView) this.findViewById(R.id.sentence_menu_play_control);
        playBtn.setClickable(true);
        ImageView pauseBtn = (ImageView) this.findViewById(R.id.sentence_menu_pause_control);
        pauseBtn.setClickable(true);
        ImageView previousBtn = (ImageView) this.findViewById(R.id.sentence_menu_previous);
        previousBtn.setClickable(true);
        ImageView nextBtn = (ImageView) this.findViewById(R.id.sentence_menu_next);
        nextBtn.setClickable(true);
        ImageView settings = (ImageView) this.findViewById(R.id.sentence_menu_settings);
        settings.setClickable(true);
    }

    /**
     * Shows play, hides pause and drops the master switch. Raising mPlayCanceled here also makes
     * running tasks and updateUi stop at their next check.
     */
    void setPlayVisible() {
        ImageView pauseBtn = (ImageView) this.findViewById(R.id.sentence_menu_pause_control);
        pauseBtn.setVisibility(View.GONE);
        ImageView playBtn = (ImageView) this.findViewById(R.id.sentence_menu_play_control);
        playBtn.setVisibility(View.VISIBLE);

        mIsPlaying = false;
        mPlayCanceled = true;

    }

    /**
     * Shows pause and claims the master switch, then stops any continuous run. That stop raises
     * mPlayCanceled again, so callers rely on the start method that follows to clear it.
     */
    void setPauseVisible() {
        ImageView playBtn = (ImageView) this.findViewById(R.id.sentence_menu_play_control);
        playBtn.setVisibility(View.GONE);
        ImageView pauseBtn = (ImageView) this.findViewById(R.id.sentence_menu_pause_control);
        pauseBtn.setVisibility(View.VISIBLE);
        mIsPlaying = true;
        mPlayCanceled = false;

        stopReadAll();
    }

    /**
     * Only flags change here. A loading PlaySingleTask sees the flag and skips playback, but audio
     * already handed to the track is not stopped.
     */
    private void stopSinglePlay() {
        mPlayCanceled = true;
        mPlayingSingle = false;
    }

    /**
     * A repeat request for the sentence already buffered plays it at once and resets the buttons.
     * Any other position moves the highlight and loads the sentence on a PlaySingleTask. If a
     * single task is still loading, the cancel flag is raised and stays raised for this call, so
     * neither the pending task nor this request plays.
     */
    boolean playSingleSentence(int position) {
        if (mPlayingSingle) { // 处理如果连续点击某句的情况
            mPlayCanceled = true;
        } else {
            mPlayCanceled = false;
        }

        if (position == mCurPlayPos) { // 处理播放单句情况，但是列表不动
            playCurSentence(true);
            setPlayVisible();
        } else {
            updateUi(position);
            PlaySingleTask playTask = new PlaySingleTask();
            playTask.execute(position);
        }
        return true;
    }

    /**
     * Cancels with interruption, so a sleeping worker wakes with InterruptedException and returns.
     * mPlayCanceled stops the loop at its next check even where cancel alone is not seen.
     */
    void stopReadAll() {
        if (mPlayAllTask != null) {
            mPlayAllTask.cancel(true);
            mPlayAllTask = null;
        }
        mPlayCanceled = true;
        mPlayingAll = false;
    }

    /**
     * Does nothing while a run is active. Otherwise it sets the start row, which PlayAllTask reads
     * as its first index, and launches a fresh task.
     */
    void startReadAll(int position) {
        if (!mPlayingAll) {
            mPlayCanceled = false;
            mCurShowPos = position;
            if (mPlayAllTask != null) {
                mPlayAllTask.cancel(true);
                mPlayAllTask = null;
            }
            mPlayAllTask = new PlayAllTask();
            mPlayAllTask.execute();
        }
    }

    /**
     * Loads the lesson off the UI thread and reports a status code: 0 for success, the nonzero
     * value from prepareLesson unchanged, -3 for a null or empty sentence list, and -4 when the
     * wave file cannot be opened.
     */
    class GetDataTask extends AsyncTask<String, Integer, Integer> {
        private ProgressDialog mProgressDialog;
        /**
         * Decided in onPreExecute from isNeedDownload; it tells onPostExecute whether there is a
         * blocking dialog to dismiss.
         */
        private boolean bPrompt = false;

        protected Integer doInBackground(String... params) {

            // A nonzero result ends the load and is passed straight to onPostExecute.
            int nResult = mSentenceMgr.prepareLesson();

            if (nResult != 0) {
                return nResult;
            } else {
                ArrayList<TeacherSentence> tempSentences = mSentenceMgr.getSentences();
                if (null == tempSentences) {

                    return -3;
                }
                mTotalSize = tempSentences.size();
                if (mTotalSize == 0) {
                    return -3;
                }
            }

            if (!initWavFile()) {
                return -4;
            }

            // The highlight starts at mCurShowPos, which is 0 on the first load.
            mAdapter = new SentenceAdapter(SentenceActivity.this, mSentenceMgr.getSentences(), mCurShowPos);

            return 0;
        }

        @Override
        protected void onPostExecute(final Integer result) {

            if (bPrompt) {
                mProgressDialog.dismiss();
            }

            // Re-enables the toolbar before any failure return, so the buttons respond even when
            // loading failed.
            afterGetData();

            // Codes -1 to -4 show a message and return before the adapter is attached, leaving the
            // list empty.
            if (result == 0) {
            } else if (result == -1) {
                Toast.makeText(SentenceActivity.this, "您的手机网络不可用，请检查网络配置！", Toast.LENGTH_LONG).show();
                return;
            } else if (result == -2) {
                Toast.makeText(SentenceActivity.this, "音频文件解压失败！", Toast.LENGTH_LONG).show();
                return;
            } else if (result == -3) {
                Toast.makeText(SentenceActivity.this, "发生未知错误！", Toast.LENGTH_LONG).show();
                return;
            } else if (result == -4) {
                Toast.makeText(SentenceActivity.this, "初始化课文失败！", Toast.LENGTH_SHORT).show();
                return;
            }

            mList.setAdapter(mAdapter);

            // Before any playback mCurPlayPos is -1, so the label starts at "1/total".
            int curPos = mCurPlayPos;
            if (-1 == curPos) {
                curPos = 0;
            }

            mProgress.setText(String.valueOf(curPos + 1) + "/" + String.valueOf(mTotalSize));

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            bPrompt = mSentenceMgr.isNeedDownload();
            if (bPrompt) {
                mProgressDialog = new ProgressDialog(SentenceActivity.this);
                mProgressDialog.setMessage(getResources().getString(R.string.alert_hold_on));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
            preGetData();

            super.onPreExecute();
        }
    }

    /**
     * Loads one sentence on a worker thread and plays it from onPostExecute on the UI thread,
     * unless mPlayCanceled was raised before or during the load.
     */
    class PlaySingleTask extends AsyncTask<Integer, Integer, Integer> {
        protected Integer doInBackground(Integer... position) {
            if (mPlayCanceled) {
                return -1;
            }

            if (position == null || position.length != 1) {
                return -1;
            }

            int curPos = position[0];

            getSentenceData(curPos);

            // The load can take time, so the flag is checked again in case a stop arrived
            // meanwhile.
            if (mPlayCanceled) {
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (!mPlayCanceled && -1 != result) {
                // Passing true hands the write to PublicFunc.playInBackground, keeping the UI
                // thread free. setPlayVisible then releases mIsPlaying while the audio is still
                // playing.
                playCurSentence(true);
                setPlayVisible();
            }
            mPlayingSingle = false;
        }

        @Override
        protected void onPreExecute() {
            mPlayingSingle = true;
        }

        /**
         * Runs when the task is cancelled; it clears the loading flag so the next request is not
         * treated as a repeat.
         */
        @Override
        protected void onCancelled() {
            mPlayCanceled = true;
            mPlayingSingle = false;
            super.onCancelled();
        }
    }

    /**
     * Plays sentences in order from mCurShowPos to the end on one worker thread. Each index is
     * published so the UI thread highlights it while its audio is loaded and played.
     */
    class PlayAllTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Set in onCancelled, so this run stays stopped even if a new start clears the shared
         * mPlayCanceled.
         */
        boolean mCanceled = false;

        protected Integer doInBackground(Integer... position) {
            if (mCanceled) {
                return -1;
            }

            int resultCmd = -1;

            ArrayList<TeacherSentence> tempSentences = mSentenceMgr.getSentences();
            if (null == tempSentences) {
                return -3;
            }

            int len = tempSentences.size();

            // Starting at or past the last index plays nothing; with 12 sentences, mCurShowPos 12
            // returns -1.
            if (tempSentences == null || mCurShowPos >= len) {
                return -1;
            }

            for (int i = mCurShowPos; i < len; ++i) {
                if (mCanceled || mPlayCanceled) {
                    return -1;
                }

                // Triggers onProgressUpdate on the UI thread, which moves the highlight to row i.
                publishProgress(i);

                // Duration in milliseconds of sentence i; -1 when it could not be loaded, 0 when
                // cancelled.
                resultCmd = getSentenceData(i);

                // Blocking variant: write on this worker thread blocks until the whole buffer is
                // accepted, so the pauses below are measured from that point.
                playCurSentence(false);
                // In read-along mode, a tip sound plays 300 ms after the sentence is written.
                if (SettingsInfo.getSettingsInfo().mReadAlong && SettingsInfo.getSettingsInfo().mReadConsistent) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return -1;
                    }
                    playTip();
                }

                if (SettingsInfo.getSettingsInfo().mReadConsistent) {
                    if (SettingsInfo.getSettingsInfo().mReadAlong) {
                        try {
                            // Leaves a gap of 1.1 times the sentence length: a 2000 ms sentence
                            // waits 2200 ms, and -1 from a failed load clamps to 0.
                            Thread.sleep(Math.max(0, (int) (resultCmd * READ_ALONG_INTERVAL)));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return -1;
                        }
                    } else {
                        try {
                            // Continuous mode without read-along waits a fixed 2000 ms between
                            // sentences.
                            Thread.sleep(READ_ALL_INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return -1;
                        }
                    }

                }
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only a run that reached the end resets the buttons and mPlayingAll; cancelled or
            // stopped runs leave that to the stop path.
            if (!mCanceled && !mPlayCanceled && -1 != result) {
                setPlayVisible();
                mPlayingAll = false;
            }
        }

        @Override
        protected void onPreExecute() {
            mPlayingAll = true;
        }

        @Override
        protected void onCancelled() {
            mCanceled = true;
            mPlayCanceled = true;
            mPlayingAll = false;
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Forwards only a non-empty index array to updateUi, which does nothing once
            // mPlayCanceled is set.
            if (progress != null && progress.length > 0) {
                updateUi(progress[0]);
                super.onProgressUpdate(progress);
            }
        }
    }

    /**
     * Returns the sentence length in milliseconds, reusing mCurBuffer when the same position is
     * already loaded. It returns 0 when cancelled and -1 on any load failure.
     */
    int getSentenceData(int position) { // 获取某句话音频数据，注意只获取数据，不播放
        int resultCmd = -1;

        if (mPlayCanceled) {
            resultCmd = 0;
        } else if (mCurPlayPos == position && mCurBuffer != null) {
            // The cached case derives the length from bytes: with nAvgBytesPerSec 32000, a
            // 64000-byte buffer gives 64000 * 1000 / 32000 = 2000 ms. The long literal keeps the
            // product from overflowing int.
            resultCmd = (int) (mCurBuffer.length * 1000L / mWavefile.mFormat.waveFormatEx.nAvgBytesPerSec);
        } else {
            // The position is recorded and the buffer cleared before loading, so a failed load
            // leaves no stale audio under the new position.
            mCurPlayPos = position;
            mCurBuffer = null;
            if (!initWavFile()) {
                return resultCmd;
            }

            ArrayList<TeacherSentence> tempSentences = mSentenceMgr.getSentences();
            if (null == tempSentences || position >= tempSentences.size()) {
                return resultCmd;
            }

            TeacherSentence sentenceInfo = tempSentences.get(position);

            if (sentenceInfo == null) {
                return resultCmd;
            }

            // A sentence without mPs, mSt or mEt is not loaded.
            if (sentenceInfo.mPs == null) {
                return resultCmd;
            }
            if (sentenceInfo.mSt == null || sentenceInfo.mEt == null) {
                return resultCmd;
            }
            // 时间格式为 分:秒，换算为毫秒
            String[] stArray = sentenceInfo.mSt.split(":");
            String[] etArray = sentenceInfo.mEt.split(":");
            if (stArray == null || etArray == null || 2 != stArray.length || 2 != etArray.length) {
                return resultCmd;
            }
            // Example: "1:02.5" gives 1 * 60000 + 2.5 * 1000 = 62500 ms. A non-numeric part throws
            // NumberFormatException, which is not caught here.
            float stF = Float.valueOf(stArray[0]) * 60000.0F + Float.valueOf(stArray[1]) * 1000.0F;
            float etF = Float.valueOf(etArray[0]) * 60000.0F + Float.valueOf(etArray[1]) * 1000.0F;
            int startTime = (int) stF;
            int endTime = (int) etF;


            // The byte count for the span comes from wavefile, and readWaveData fills the new
            // buffer with that many bytes.
            long nBufferSize = mWavefile.getWaveDataLen(startTime, endTime);
            mCurBuffer = new byte[(int) nBufferSize];
            mWavefile.readWaveData(mCurBuffer, nBufferSize);
            return (endTime - startTime);
        }

        return resultCmd;
    }

    void playCurSentence(boolean inBackground) { // inBackground: 数据交给后台线程写入，不阻塞界面
        // Nothing plays once cancelled or when no buffer was loaded.
        if (mPlayCanceled) {
            return;
        }
        if (mCurBuffer == null) {
            return;
        }
        // A fresh track is made for each sentence, sized to the minimum stream buffer for the
        // fixed format. The previous track is released first, so only one holds audio resources.
        int bufferSize = AudioTrack.getMinBufferSize(WAV_FREQUENCY, WAV_CHANNEL_CONFIG, WAV_ENCODING);
        if (mAudioTrack != null) {
            mAudioTrack.release();
        }
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, WAV_FREQUENCY, WAV_CHANNEL_CONFIG, WAV_ENCODING, bufferSize, AudioTrack.MODE_STREAM);
        if (inBackground) {
            PublicFunc.playInBackground(mAudioTrack, mCurBuffer);
            return;
        }
        // In stream mode, play starts the track and write then feeds the whole buffer, blocking
        // the calling thread until it is accepted, so this branch belongs on a worker thread.
        mAudioTrack.play();
        mAudioTrack.write(mCurBuffer, 0, mCurBuffer.length);

    }

    /**
     * Converts "minutes:seconds" start and end strings to milliseconds the same way
     * getSentenceData does. It returns {start, end}, or null when either string is null.
     */
    Integer[] getStAndEt(String st, String et) {
        if (st == null || et == null) {
            return null;
        }
        String[] stArray = st.split(":");
        String[] etArray = et.split(":");
        if (stArray == null || etArray == null || stArray.length == 0 || etArray.length == 0) {
            return null;
        }
        float stF = Float.valueOf(stArray[0]) * 60000.0F + Float.valueOf(stArray[1]) * 1000.0F;
        float etF = Float.valueOf(etArray[0]) * 60000.0F + Float.valueOf(etArray[1]) * 1000.0F;
        int startTime = (int) stF;
        int endTime = (int) etF;

        return new Integer[]{startTime, endTime};
    }

    /**
     * Highlights a row, scrolls to it and updates the "n/total" label; -1 becomes row 0. Nothing
     * happens once cancelled or before the adapter exists.
     */
    void updateUi(int position) {
        if (mPlayCanceled) {
            return;
        }
        if (mAdapter == null) {
            return;
        }

        int curPosition = position;
        if (-1 == curPosition) {
            curPosition = 0;
        }
        mCurShowPos = curPosition;
        mAdapter.setCurPos(curPosition);
        mProgress.setText(String.valueOf(curPosition + 1) + "/" + String.valueOf(mTotalSize));
        mList.setSelection(curPosition);
    }

    /**
     * Redraws at mCurShowPos without checking the cancel flag or a null adapter, so it can only be
     * used after loading.
     */
    void updateUi() {
        mAdapter.setCurPos(mCurShowPos);
        mProgress.setText(String.valueOf(mCurShowPos + 1) + "/" + String.valueOf(mTotalSize));
        mList.setSelection(mCurShowPos);
    }

    /**
     * Builds an unstarted track in the same format as playCurSentence; the caller owns it and must
     * release it.
     */
    AudioTrack getAudioTrack() {
        int bufferSize = AudioTrack.getMinBufferSize(WAV_FREQUENCY, WAV_CHANNEL_CONFIG, WAV_ENCODING);
        return new AudioTrack(AudioManager.STREAM_MUSIC, WAV_FREQUENCY, WAV_CHANNEL_CONFIG, WAV_ENCODING, bufferSize, AudioTrack.MODE_STREAM);
    }

    /**
     * Opens the play file once and keeps it in the static mWavefile, so later calls return true at
     * once. A null or empty path, or a failed open, returns false and leaves mWavefile null, so
     * the next call tries again.
     */
    boolean initWavFile() {
        boolean ready = false;


        if (mWavefile == null) {
            String filePath = mSentenceMgr.createPlayFile();
            if (filePath == null || filePath.length() == 0) {
                return ready;
            }

            mWavefile = new wavefile();
            if (!mWavefile.open(filePath)) {
                mWavefile = null;
                return ready;
            }
        }
        if (mWavefile != null) {
            ready = true;
        }

        return ready;
    }

    /**
     * Creates the tip player lazily on first use and keeps it for onDestroy to destroy; it is
     * called from the PlayAllTask worker thread.
     */
    private void playTip() {
        if (mTipMediaPlayer == null) {
            mTipMediaPlayer = new TipMediaPlayer(this);
        }
        mTipMediaPlayer.play();
    }

}
