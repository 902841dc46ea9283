package com.cynoro.qiuzhimianshi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynoro.qiuzhimianshi.datafeed.FilePathMgr;
import com.cynoro.qiuzhimianshi.datafeed.SettingsInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SentenceActivityTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.setUp();
	}

	static ActivityController<SentenceActivity> open(String lessonFileName) {
		Intent intent = new Intent().putExtra("lessonFileName", lessonFileName).putExtra("parentPath", "resource/");
		return Robolectric.buildActivity(SentenceActivity.class, intent);
	}

	static SentenceActivity openLesson() {
		SentenceActivity activity = open("course1/lesson1.xml").setup().get();
		AppTestSupport.idle();
		return activity;
	}

	private static View row(SentenceActivity a, int position) {
		ListView list = a.findViewById(R.id.sentence_list);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String progress(Activity a) {
		return text(a.getWindow().getDecorView(), R.id.sentence_menu_progress);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppTestSupport.idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void firstOpenCopiesTheAudioBehindTheHoldOnDialog() {
		ActivityController<SentenceActivity> c = open("course1/lesson1.xml").create();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		c.start().resume().visible();
		AppTestSupport.idle();
		assertFalse(dialog.isShowing());
		SentenceActivity a = c.get();
		assertTrue(new File(SentenceActivity.mSentenceMgr.createPlayFile()).length() > 44);
		assertEquals("1/4", progress(a));
		View first = row(a, 0);
		assertEquals("Tell me about yourself.", text(first, R.id.sentence_item_original));
		assertEquals("请介绍一下你自己。", text(first, R.id.sentence_item_transport));
		assertEquals(View.GONE, first.findViewById(R.id.sentence_item_transcription).getVisibility());
		c.pause().stop().destroy();

		ShadowDialog.reset();
		open("course1/lesson1.xml").setup();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void singlePlaybackFollowsTapsAndButtons() {
		SettingsInfo.getSettingsInfo().mReadConsistent = false;
		SentenceActivity a = openLesson();
		click(a, R.id.sentence_menu_previous);
		assertEquals(a.getString(R.string.top_sentence), toast());

		shadowOf((ListView) a.findViewById(R.id.sentence_list)).performItemClick(2);
		AppTestSupport.idle();
		assertEquals("3/4", progress(a));
		assertEquals(Color.BLUE, ((TextView) row(a, 2).findViewById(R.id.sentence_item_original)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) row(a, 0).findViewById(R.id.sentence_item_original)).getCurrentTextColor());
		// sentence 3 runs from 0:05.16 to 0:07.02: 1.86 s of 16 kHz 16-bit samples
		assertEquals(1860 * 32, a.mCurBuffer.length);
		assertEquals(View.VISIBLE, a.findViewById(R.id.sentence_menu_play_control).getVisibility());

		click(a, R.id.sentence_menu_next);
		assertEquals("4/4", progress(a));
		click(a, R.id.sentence_menu_next);
		assertEquals(a.getString(R.string.last_sentence), toast());
		click(a, R.id.sentence_menu_previous);
		assertEquals("3/4", progress(a));

		a.mIsPlaying = true;
		click(a, R.id.sentence_menu_next);
		assertEquals(a.getString(R.string.toast_isplaying), toast());
		click(a, R.id.sentence_menu_pause_control);
		assertEquals(View.VISIBLE, a.findViewById(R.id.sentence_menu_play_control).getVisibility());
		click(a, R.id.sentence_menu_play_control);
		assertEquals("3/4", progress(a));
		assertFalse(a.mIsPlaying);
	}

	@Test
	public void readAllPlaysOnToTheEndAndReadAlongPlaysTheCue() {
		SentenceActivity a = openLesson();
		shadowOf((ListView) a.findViewById(R.id.sentence_list)).performItemClick(2);
		AppTestSupport.idle();
		assertEquals("4/4", progress(a));
		assertEquals(Color.BLUE, ((TextView) row(a, 3).findViewById(R.id.sentence_item_original)).getCurrentTextColor());
		assertEquals(View.VISIBLE, a.findViewById(R.id.sentence_menu_play_control).getVisibility());
		assertNull(a.mTipMediaPlayer);

		List<ShadowMediaPlayer> cues = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> cues.add(shadow));
		SettingsInfo.getSettingsInfo().mReadAlong = true;
		click(a, R.id.sentence_menu_play_control);
		assertEquals(1, cues.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, cues.get(0).getState());
	}

	@Test
	public void jumpDialogPlaysTheChosenSentence() {
		SettingsInfo.getSettingsInfo().mReadConsistent = false;
		SentenceActivity a = openLesson();
		click(a, R.id.sentence_menu_progress);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.current_sentence)).setText("3");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertEquals("3/4", progress(a));

		click(a, R.id.sentence_menu_progress);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) dialog.findViewById(R.id.progress_seekbar)).setProgress(3);
		assertEquals("4", ((EditText) dialog.findViewById(R.id.current_sentence)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertEquals("4/4", progress(a));

		String[][] inputs = { { "", a.getString(R.string.error_null) }, { "5", a.getString(R.string.error_numeric_count) },
				{ "0", a.getString(R.string.error_numeric_count) } };
		for (String[] input : inputs) {
			click(a, R.id.sentence_menu_progress);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.current_sentence)).setText(input[0]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppTestSupport.idle();
			assertEquals(input[1], toast());
			assertEquals("4/4", progress(a));
		}
	}

	@Test
	public void sentencesPlayOffTheScreenThreadOnOneTrackAtATime() throws Exception {
		SettingsInfo.getSettingsInfo().mReadConsistent = false;
		ActivityController<SentenceActivity> c = open("course1/lesson1.xml").setup();
		AppTestSupport.idle();
		SentenceActivity a = c.get();
		assertEquals(AudioManager.STREAM_MUSIC, a.getVolumeControlStream());
		List<AudioTrack> tracks = Collections.synchronizedList(new ArrayList<AudioTrack>());
		List<Thread> writers = Collections.synchronizedList(new ArrayList<Thread>());
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			tracks.add(track);
			writers.add(Thread.currentThread());
		});
		List<Runnable> queued = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		ListView list = a.findViewById(R.id.sentence_list);
		shadowOf(list).performItemClick(1);
		click(a, R.id.sentence_menu_progress); // while sentence 2 still loads
		AppTestSupport.runQueued(queued);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.current_sentence)).setText("3");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		AppTestSupport.runQueued(queued);
		assertEquals("3/4", progress(a));
		for (int i = 0; i < 100 && tracks.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, tracks.size());
		assertNotSame(Looper.getMainLooper().getThread(), writers.get(0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.sentence_menu_play_control).getVisibility());

		shadowOf(list).performItemClick(3);
		AppTestSupport.runQueued(queued);
		for (int i = 0; i < 100 && tracks.size() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(2, tracks.size());
		assertEquals(AudioTrack.STATE_UNINITIALIZED, tracks.get(0).getState());
		c.pause().stop().destroy();
		assertEquals(AudioTrack.STATE_UNINITIALIZED, tracks.get(1).getState());
	}

	@Test
	public void seekBarDialogCountsFromItsMinimumAndReportsDrags() {
		PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		List<String> events = new ArrayList<String>();
		new SeekBarDialog(prefs, "t", 100, 10, 30, new SeekBarDialog.OnSeekBarChangeListener() {
			public void onChange(int progress) {
				events.add("change " + progress);
			}

			public void onStop(int progress) {
				events.add("stop " + progress);
			}

			public void onOk(int progress) {
				events.add("ok " + progress);
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar bar = dialog.findViewById(R.id.seek_bar);
		assertEquals(90, bar.getMax());
		assertEquals(20, bar.getProgress());
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("60", ((TextView) dialog.findViewById(R.id.seek_bar_value)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.idle();
		assertEquals(Arrays.asList("change 60", "stop 60", "ok 60"), events);
	}

	private static int icon(ListView list, int position) {
		ImageView check = list.getAdapter().getView(position, null, list).findViewById(R.id.premerence_item_check);
		return shadowOf(check.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsFlipAndAreKeptAcrossStarts() {
		SentenceActivity a = openLesson();
		click(a, R.id.sentence_menu_settings);
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class, request).setup().get();
		ListView display = prefs.findViewById(R.id.preference_list_1);
		ListView reading = prefs.findViewById(R.id.preference_list_2);
		assertEquals(R.drawable.checkbox_on_background, icon(display, 0));
		assertEquals(R.drawable.checkbox_off_background, icon(display, 1));
		shadowOf(display).performItemClick(0);
		shadowOf(display).performItemClick(1);
		shadowOf(reading).performItemClick(0);
		shadowOf(reading).performItemClick(1);
		assertEquals(R.drawable.checkbox_off_background, icon(display, 0));
		assertEquals(R.drawable.checkbox_on_background, icon(display, 1));
		assertEquals(R.drawable.checkbox_off_background, icon(reading, 0));
		assertEquals(R.drawable.checkbox_on_background, icon(reading, 1));

		shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
		View first = row(a, 0);
		assertEquals(View.GONE, first.findViewById(R.id.sentence_item_transport).getVisibility());
		assertEquals("[tel] [mi:] [əbaut] [iɔ:self] ", text(first, R.id.sentence_item_transcription));

		Robolectric.buildActivity(LessonActivity.class).setup().destroy();
		assertTrue(new File(FilePathMgr.getInstance(app).getSettingsPath()).exists());
		SettingsInfo.getSettingsInfo().mShowTranslate = true;
		SettingsInfo.getSettingsInfo().mShowTranscript = false;
		SettingsInfo.getSettingsInfo().mReadConsistent = true;
		SettingsInfo.getSettingsInfo().mReadAlong = false;
		Robolectric.buildActivity(DalilytipActivity.class).setup();
		AppTestSupport.idle();
		SettingsInfo settings = SettingsInfo.getSettingsInfo();
		assertFalse(settings.mShowTranslate);
		assertTrue(settings.mShowTranscript);
		assertFalse(settings.mReadConsistent);
		assertTrue(settings.mReadAlong);
	}

	@Test
	public void missingAudioAndUnreadableLessonAreToasted() throws Exception {
		File blocker = new File(app.getCacheDir(), "not-a-folder");
		assertTrue(blocker.createNewFile());
		FilePathMgr.getInstance(app).setResourceDir(blocker.getPath() + File.separator + "resource");
		openLesson();
		assertEquals("音频文件解压失败！", toast());

		SentenceActivity a = open("course1/missing.xml").setup().get();
		AppTestSupport.idle();
		assertEquals("发生未知错误！", toast());
		click(a, R.id.sentence_menu_play_control);
		assertEquals(a.getString(R.string.toast_play_null), toast());
	}
}
