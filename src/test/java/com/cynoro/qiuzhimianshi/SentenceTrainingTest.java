package com.cynoro.qiuzhimianshi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynoro.qiuzhimianshi.wavede.wavefile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SentenceTrainingTest {
	@Before
	public void setUp() throws Exception {
		AppTestSupport.setUp();
	}

	private static String text(SentenceTraining a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static BitmapDrawable wave(SentenceTraining a, int waveId) {
		return (BitmapDrawable) ((ImageView) a.findViewById(waveId).findViewById(R.id.wave_image_view)).getDrawable();
	}

	private static void click(SentenceTraining a, int id) {
		a.findViewById(id).performClick();
		AppTestSupport.idle();
	}

	@Test
	public void trainerShowsPlaysRecordsAndMoves() throws Exception {
		SentenceActivity sentences = SentenceActivityTest.openLesson();
		ListView list = sentences.findViewById(R.id.sentence_list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		Intent intent = shadowOf(sentences).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra(SentenceTraining.CUR_POS, -1));

		SentenceTraining a = Robolectric.buildActivity(SentenceTraining.class, intent).setup().get();
		AppTestSupport.idle();
		assertEquals("I am a software engineer from Shanghai.", text(a, R.id.current_sentence));
		assertEquals("我是来自上海的软件工程师。", text(a, R.id.current_sentence_translation));
		assertTrue(text(a, R.id.current_sentence_transcript).startsWith("[ai] [æm]"));
		assertEquals("2/4", text(a, R.id.single_sentence_progress));
		assertEquals(a.mWaveWidth, wave(a, R.id.origin_sentence_wave).getBitmap().getWidth());
		click(a, R.id.single_sentence_play);
		assertFalse(a.mPlaying);

		// the microphone gives a loud square wave, at the pace of a real one
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				for (int i = 0; i < size; i += 2) {
					data[offset + i + 1] = (byte) ((i / 64) % 2 == 0 ? 0x40 : 0xc0);
				}
				try {
					Thread.sleep(size / 32);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		click(a, R.id.start_single_sentence_recording);
		assertTrue(a.mGAudioRecord.isRecording);
		Thread.sleep(300);
		click(a, R.id.stop_single_sentence_recording);
		File record = new File(a.mGAudioRecord.getCurRecordFile());
		wavefile wav = new wavefile();
		assertTrue(wav.open(record.getPath()));
		assertEquals(16000, wav.mFormat.waveFormatEx.nSamplesPerSec);
		assertEquals(44, wav.mDataStartPos);
		assertEquals(record.length() - 44, wav.mDataChunkSize);
		assertTrue(wav.mDataChunkSize > 3200);
		assertNotNull(wave(a, R.id.trainer_sentence_wave));
		click(a, R.id.play_recording);

		// Back while recording stops it as the stop button does, and another recording can be made
		click(a, R.id.start_single_sentence_recording);
		a.onBackPressed();
		assertFalse(a.mGAudioRecord.isRecording);
		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.start_single_sentence_recording).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.stop_single_sentence_recording).getVisibility());
		click(a, R.id.start_single_sentence_recording);
		assertTrue(a.mGAudioRecord.isRecording);
		click(a, R.id.stop_single_sentence_recording);
		assertFalse(a.mGAudioRecord.isRecording);
		assertEquals(View.VISIBLE, a.findViewById(R.id.start_single_sentence_recording).getVisibility());

		click(a, R.id.single_sentence_menu_previous);
		assertEquals("Tell me about yourself.", text(a, R.id.current_sentence));
		click(a, R.id.single_sentence_menu_previous);
		assertEquals(a.getString(R.string.top_sentence), ShadowToast.getTextOfLatestToast());
		click(a, R.id.single_sentence_progress);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.current_sentence)).setText("4");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertEquals("4/4", text(a, R.id.single_sentence_progress));
		click(a, R.id.single_sentence_menu_next);
		assertEquals(a.getString(R.string.last_sentence), ShadowToast.getTextOfLatestToast());
	}

	private static void jumpTo(SentenceTraining a, String number) {
		click(a, R.id.single_sentence_progress);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.current_sentence)).setText(number);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
	}

	@Test
	public void trainerWithoutALessonCloses() {
		assertTrue(Robolectric.buildActivity(SentenceTraining.class).setup().get().isFinishing());
	}

	@Test
	public void jumpsWhileLoadingAndToTheShownSentencePlayOffTheScreenThread() throws Exception {
		List<Thread> writers = Collections.synchronizedList(new ArrayList<Thread>());
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> writers.add(Thread.currentThread()));
		SentenceActivityTest.openLesson();
		SentenceTraining a = Robolectric.buildActivity(SentenceTraining.class,
				new Intent().putExtra(SentenceTraining.CUR_POS, 1)).setup().get();
		AppTestSupport.idle();
		assertEquals(AudioManager.STREAM_MUSIC, a.getVolumeControlStream());

		List<Runnable> queued = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		click(a, R.id.single_sentence_menu_next);
		jumpTo(a, "4"); // while sentence 3 still loads
		AppTestSupport.runQueued(queued);
		assertFalse(a.mPlaying);
		assertEquals(3, a.mCurPos);
		// sentence 4 runs from 0:07.22 to 0:09.90
		assertEquals(2680 * 32, a.mCurSentenceBuffer.length);

		jumpTo(a, "4");
		AppTestSupport.runQueued(queued);
		click(a, R.id.single_sentence_play);
		for (int i = 0; i < 100 && writers.size() < 4; i++) {
			Thread.sleep(50);
		}
		assertEquals(4, writers.size());
		assertFalse(writers.contains(Looper.getMainLooper().getThread()));
		click(a, R.id.single_sentence_menu_previous);
		assertEquals("3/4", text(a, R.id.single_sentence_progress));
	}
}
