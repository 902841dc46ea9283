package com.torravik.main;

import static com.torravik.main.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cynoro.qiuzhimianshi.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	private FeedbackActivity activity;

	@Before
	public void setUp() throws Exception {
		SdkHost.setUp();
		SdkHost.start().showFeedback();
		Intent intent = shadowOf(SdkHost.activity).getNextStartedActivity();
		activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text of a row the list shows. */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.juzi_feedback_atomtxt)).getText().toString();
	}

	/** Asks a question on the form, with name, e-mail, gender 男 and age 16-20岁. */
	private void ask(String question) {
		type(R.id.juzi_feedback_content, question);
		type(R.id.juzi_feedback_name, "王明");
		type(R.id.juzi_feedback_email, "wang.ming@example.com");
		((Spinner) activity.findViewById(R.id.juzi_feedback_gender_spinner)).setSelection(1);
		((Spinner) activity.findViewById(R.id.juzi_feedback_age_spinner)).setSelection(2);
		click(R.id.juzi_main_put);
	}

	private static JSONObject lastItem(String key) throws Exception {
		java.util.List<JSONObject> batches = ReportServer.uploads(key);
		JSONArray data = batches.get(batches.size() - 1).getJSONArray("data");
		return data.getJSONObject(data.length() - 1);
	}

	@Test
	public void formChecksInputListsAndUploadsTheQuestion() throws Exception {
		click(R.id.juzi_main_put);
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		type(R.id.juzi_feedback_content, "怎么录音？");
		type(R.id.juzi_feedback_email, "wang.ming@");
		click(R.id.juzi_main_put);
		assertEquals("输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		assertNull(activity.findViewById(R.id.juzi_list));

		ask("怎么录音？");
		ListView list = activity.findViewById(R.id.juzi_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("怎么录音？", row(list, 0));
		waitFor(() -> ReportServer.uploads("jz_fd").size() == 1 && !SdkHost.uploading(activity.reporter));
		JSONObject question = lastItem("jz_fd");
		assertEquals("怎么录音？", question.getString("content"));
		assertEquals("q", question.getString("rpg"));
		assertEquals("王明", question.getString("name"));
		assertEquals("wang.ming@example.com", question.getString("email"));
		assertEquals("男", question.getString("gender"));
		assertEquals("16-20岁", question.getString("age"));
		assertEquals(question.getString("qid"), question.getString("class"));
		assertEquals("qzms0001", ReportServer.uploads("jz_fd").get(0).getString("appid"));
		assertNull(new PrefStore().getFeedback("send"));
	}

	@Test
	public void conversationShowsAnswersTakesRepliesAndBackGoesToTheForm() throws Exception {
		click(R.id.juzi_quaere_list_btn);
		assertEquals("您没有提交问题", ShadowToast.getTextOfLatestToast());
		assertNull(activity.findViewById(R.id.juzi_list));

		ask("怎么录音？");
		waitFor(() -> ReportServer.uploads("jz_fd").size() == 1 && !SdkHost.uploading(activity.reporter));
		String qid = lastItem("jz_fd").getString("qid");
		ReportServer.answer(qid, "点录音按钮即可");

		ListView list = activity.findViewById(R.id.juzi_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ListView content = activity.findViewById(R.id.juzi_list_content);
		waitFor(() -> content.getAdapter().getCount() == 2);
		assertEquals("怎么录音？", row(content, 0));
		assertEquals("点录音按钮即可", row(content, 1));

		type(R.id.juzi_feedback_editTxtFb, "谢谢");
		click(R.id.juzi_feedback_btnSendFb);
		assertSame(content, activity.findViewById(R.id.juzi_list_content));
		assertEquals(3, content.getAdapter().getCount());
		assertEquals("谢谢", row(content, 2));
		waitFor(() -> ReportServer.uploads("jz_fd").size() == 2 && !SdkHost.uploading(activity.reporter));
		JSONObject reply = lastItem("jz_fd");
		assertEquals("谢谢", reply.getString("content"));
		assertEquals(qid, reply.getString("class"));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list = activity.findViewById(R.id.juzi_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("怎么录音？", row(list, 0));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(activity.findViewById(R.id.juzi_list));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.juzi_main_put).getVisibility());
	}

	@Test
	public void feedbackThatFailsToUploadIsSentWithTheNext() throws Exception {
		ReportServer.setDown(true);
		ask("第一个问题");
		Thread.sleep(200);
		waitFor(() -> !SdkHost.uploading(activity.reporter));
		assertTrue(new PrefStore().getFeedback("send").contains("第一个问题"));
		ReportServer.setDown(false);
		click(R.id.juzi_feedback_add_btn);
		ask("第二个问题");
		waitFor(() -> ReportServer.uploads("jz_fd").size() == 1 && !SdkHost.uploading(activity.reporter));
		JSONArray data = ReportServer.uploads("jz_fd").get(0).getJSONArray("data");
		assertEquals(2, data.length());
		assertEquals("第一个问题", data.getJSONObject(0).getString("content"));
		assertEquals("第二个问题", data.getJSONObject(1).getString("content"));
		assertNull(new PrefStore().getFeedback("send"));
	}

	@Test
	public void questionAskedWhileTheLastIsSentIsKeptForTheNextSend() throws Exception {
		CountDownLatch held = ReportServer.hold();
		ask("第一个问题");
		assertTrue(held.await(5, TimeUnit.SECONDS));
		click(R.id.juzi_feedback_add_btn);
		ask("第二个问题");
		ReportServer.release();
		waitFor(() -> ReportServer.uploads("jz_fd").size() == 1 && !SdkHost.uploading(activity.reporter));
		activity.reporter.dispatch(4);
		waitFor(() -> ReportServer.uploads("jz_fd").size() == 2 && !SdkHost.uploading(activity.reporter));
		JSONArray data = ReportServer.uploads("jz_fd").get(1).getJSONArray("data");
		assertEquals(1, data.length());
		assertEquals("第二个问题", data.getJSONObject(0).getString("content"));
		assertNull(new PrefStore().getFeedback("send"));
	}
}
