package com.cynoro.qiuzhimianshi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynoro.qiuzhimianshi.datafeed.SettingsInfo;
import com.cynoro.qiuzhimianshi.regard.MainActivity;
import com.cynoro.qiuzhimianshi.regard.Player;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class LessonFlowTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.setUp();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void splashShowsTodaysTipAndTapOpensLessons() {
		DalilytipActivity splash = Robolectric.buildActivity(DalilytipActivity.class).setup().get();
		AppTestSupport.idle();
		assertEquals("Research the company before the interview.", text(splash, R.id.one_day_sentence_origin));
		assertEquals("面试前先研究一下这家公司。", text(splash, R.id.one_day_sentence_translation));
		assertEquals("research /rɪˈsɜːtʃ/", text(splash, R.id.one_day_sentence_w_1_txt));
		assertEquals("n. 公司", text(splash, R.id.one_day_sentence_w_2_def));

		splash.findViewById(R.id.one_day_sentence).performClick();
		assertEquals(LessonActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashShowsTheNextTipOnAnotherDay() {
		long yesterday = System.currentTimeMillis() - 24L * 3600 * 1000;
		app.getSharedPreferences("dalily_info", Context.MODE_PRIVATE).edit()
				.putLong("last_modify", yesterday).putInt("last_sentence", 0).commit();
		ActivityController<DalilytipActivity> c = Robolectric.buildActivity(DalilytipActivity.class).setup();
		AppTestSupport.idle();
		String first = text(c.get(), R.id.one_day_sentence_origin);
		assertNotEquals("Research the company before the interview.", first);
		c.destroy();
		assertEquals(1, app.getSharedPreferences("dalily_info", Context.MODE_PRIVATE).getInt("last_sentence", -1));
	}

	@Test
	public void lessonListShowsTheCourseAndOpensALesson() throws Exception {
		SettingsInfo.getSettingsInfo().mCurSentence = 1;
		LessonActivity lessons = Robolectric.buildActivity(LessonActivity.class).setup().get();
		AppTestSupport.idle();
		assertEquals("面试开场", text(lessons, R.id.lesson_title));
		ListView list = lessons.findViewById(R.id.lesson_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Lesson 2 优点与缺点", rowText(list, 1, R.id.lesson_item_name));
		// in touch mode ListView.setSelection keeps the position to scroll to
		java.lang.reflect.Field selection = android.widget.AbsListView.class.getDeclaredField("mResurrectToPosition");
		selection.setAccessible(true);
		assertEquals(1, selection.getInt(list));

		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SentenceActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("course1/lesson1.xml", intent.getStringExtra("lessonFileName"));
		assertEquals("resource/", intent.getStringExtra("parentPath"));
		assertEquals("Lesson 1 自我介绍", intent.getStringExtra("title"));
		assertEquals(0, SettingsInfo.getSettingsInfo().mCurSentence);
	}

	@Test
	public void courseSwitchLoadsTheChosenCourse() {
		LessonActivity lessons = Robolectric.buildActivity(LessonActivity.class).setup().get();
		AppTestSupport.idle();
		lessons.findViewById(R.id.lesson_group).performClick();
		PopupWindow popup = lessons.mGroupListView.mPopup;
		assertTrue(popup.isShowing());
		ListView courses = popup.getContentView().findViewById(R.id.view_group_list);
		assertEquals(2, courses.getAdapter().getCount());
		android.view.View current = courses.getAdapter().getView(0, null, courses);
		assertEquals(android.view.View.VISIBLE, current.findViewById(R.id.group_item_check).getVisibility());
		assertEquals(android.view.View.GONE,
				courses.getAdapter().getView(1, null, courses).findViewById(R.id.group_item_check).getVisibility());

		shadowOf(courses).performItemClick(1);
		AppTestSupport.idle();
		assertFalse(popup.isShowing());
		assertEquals(1, SettingsInfo.getSettingsInfo().mCurLesson);
		assertEquals("谈论经历", text(lessons, R.id.lesson_title));
		ListView list = lessons.findViewById(R.id.lesson_list);
		assertEquals("Lesson 1 工作经验", rowText(list, 0, R.id.lesson_item_name));
	}

	@Test
	public void courseListIsAsTallAsItsCoursesOnADenseScreen() {
		RuntimeEnvironment.setQualifiers("hdpi");
		LessonActivity lessons = Robolectric.buildActivity(LessonActivity.class).setup().get();
		AppTestSupport.idle();
		lessons.findViewById(R.id.lesson_group).performClick();
		assertEquals(2 * lessons.getResources().getDimensionPixelSize(R.dimen.group_item_height),
				lessons.mGroupListView.mPopup.getHeight());
	}

	@Test
	public void backOnTheLessonListAsksBeforeQuitting() {
		LessonActivity lessons = Robolectric.buildActivity(LessonActivity.class).setup().get();
		AppTestSupport.idle();
		lessons.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出求职面试吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.idle();
		assertFalse(dialog.isShowing());
		assertFalse(lessons.isFinishing());

		lessons.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertTrue(lessons.isFinishing());
	}

	@Test
	public void bookListOpensTheChosenCoursesLessons() {
		MainActivity books = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.idle();
		ListView list = books.findViewById(R.id.book_list);
		assertEquals("面试开场", rowText(list, 0, R.id.book_item_name));
		assertEquals("谈论经历", rowText(list, 1, R.id.book_item_name));

		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LessonActivity.class.getName(), intent.getComponent().getClassName());
		LessonActivity lessons = Robolectric.buildActivity(LessonActivity.class, intent).setup().get();
		AppTestSupport.idle();
		assertEquals("谈论经历", text(lessons, R.id.lesson_title));
	}

	private static View.OnClickListener listener(Player player, String name) throws Exception {
		java.lang.reflect.Field field = Player.class.getDeclaredField(name);
		field.setAccessible(true);
		return (View.OnClickListener) field.get(player);
	}

	@Test
	public void regardPlayerPlaysItsFileOnPlayAfterStop() throws Exception {
		// a mono WAV: channels at byte 22, the data length at byte 40, 1000 bytes of samples from byte 44
		byte[] wav = new byte[1044];
		wav[22] = 1;
		wav[40] = (byte) 1000;
		wav[41] = (byte) (1000 >> 8);
		File file = new File(app.getCacheDir(), "regard.wav");
		FileOutputStream os = new FileOutputStream(file);
		os.write(wav);
		os.close();
		Player player = new Player();
		java.lang.reflect.Method onCreate = Player.class.getDeclaredMethod("onCreate", Context.class, File.class);
		onCreate.setAccessible(true);
		onCreate.invoke(player, app, file);
		View.OnClickListener stop = listener(player, "mPauseListener");
		stop.onClick(null);

		AtomicInteger played = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
		listener(player, "mPlayListener").onClick(null);
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		for (long end = System.currentTimeMillis() + 10000; am.getMode() != AudioManager.MODE_NORMAL
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertEquals(AudioManager.MODE_NORMAL, am.getMode());
		assertEquals(wav.length, played.get());
		stop.onClick(null); // the play thread has stopped and released the track already
	}
}
