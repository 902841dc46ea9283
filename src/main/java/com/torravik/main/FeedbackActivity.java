/*
 * Runs a feedback screen that switches one activity among three views inflated once: a form, the
 * list of feedback stored locally, and a conversation view. viewState records which view is
 * showing, and the Back key uses it to step from conversation to list and from list to form. Each
 * view's widgets are looked up on first display and kept, sharing one click listener. Replies
 * arrive through onConnectionEndListener and are applied only in the conversation view when their
 * id matches pendingRequestId.
 */
package com.torravik.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements UpdateListener {
	/**
	 * Key of the stored feedback array that showListView reads.
	 */
	String localKey = "local";
	String sendKey = "send";
	ReportDispatcher reporter;
	// 1 = conversation view, 2 = feedback form, 3 = submitted feedback list
	int viewState = 0;
	JSONArray feedbackItems;
	JSONArray contentItems;
	View contentView;
	private View mainView;
	private View feedbackListView;
	ListView feedbackList;
	EditText contentInput, nameInput, replyInput;
	EditText emailInput;
	Spinner genderSpinner, ageSpinner;
	/**
	 * The first entry of each option array is the placeholder label shown before a choice.
	 */
	static final String[] genderOptions = { "性别", "男", "女" };
	static final String[] ageOptions = { "年龄", "16岁以下", "16-20岁", "20-25岁",
			"25-30岁", "30-35岁", "35-40岁", "40-45岁", "45-50岁", "50-55岁", "55-60岁",
			"60岁以上" };
	JuZiRes resources;
	DeviceInfo deviceInfo;
	TextView finishButton, putButton;
	ImageView addButton, listButton;
	private RelativeLayout mainLayout;
	/**
	 * A reply updates the conversation only if its id equals pendingRequestId.
	 */
	int pendingRequestId, lastRequestId;
	ListView contentList;
	PrefStore dataStore;
	Button sendButton;

	/**
	 * Wraps the array under "data" with app id, market, device fields, SDK version "1.0.3" and the
	 * app's versionName. On any failure it stops filling and returns the partly filled object.
	 */
	final JSONObject buildRequestJson(JSONArray data) {
		JSONObject json = new JSONObject();
		try {
			json.put("appid", JuZiData.appId);
			json.put("imei", deviceInfo.deviceId);
			json.put("market", JuZiData.marketId);
			json.put("model", deviceInfo.model);
			json.put("imsi", deviceInfo.subscriberId);
			json.put("brand", deviceInfo.brand);
			json.put("stropt", deviceInfo.screenSize);
			json.put("versdk", "1.0.3");
			json.put("version",
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			json.put("release", deviceInfo.osVersion);
			json.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;

	}

	View.OnClickListener clickListener = new FeedbackClickListener(this);

	private AdapterView.OnItemClickListener itemClickListener = new FeedbackItemClickListener(
			this);

	/**
	 * setContentView must come before the lookups, because findViewById searches the current
	 * content view. The null checks make lookup and listener setup happen once.
	 */
	final void showMainView() {
		viewState = 2;
		setContentView(mainView);

		if (mainLayout == null) {
			mainLayout = (RelativeLayout) findViewById(resources
					.getId("juzi_main_rl"));
		}

		if (finishButton == null) {
			finishButton = (TextView) findViewById(resources
					.getId("juzi_finsh_btn"));
			finishButton.setOnClickListener(clickListener);
		}
		if (listButton == null) {
			listButton = (ImageView) findViewById(resources
					.getId("juzi_quaere_list_btn"));
			listButton.setOnClickListener(clickListener);
		}
		if (putButton == null) {
			putButton = (TextView) findViewById(resources
					.getId("juzi_main_put"));
			putButton.setOnClickListener(clickListener);
		}

		if (contentInput == null) {
			contentInput = (EditText) findViewById(resources
					.getId("juzi_feedback_content"));
		}
		if (nameInput == null) {

			nameInput = (EditText) findViewById(resources
					.getId("juzi_feedback_name"));
		}
		if (emailInput == null) {

			emailInput = (EditText) findViewById(resources
					.getId("juzi_feedback_email"));
		}

		if (ageSpinner == null) {

			ageSpinner = (Spinner) findViewById(resources
					.getId("juzi_feedback_age_spinner"));

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, ageOptions);
			ageSpinner.setAdapter(adapter);
		}
		if (genderSpinner == null) {
			genderSpinner = (Spinner) findViewById(resources
					.getId("juzi_feedback_gender_spinner"));

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, genderOptions);
			genderSpinner.setAdapter(adapter);
		}
	}

	final void showListView() {
		// With nothing stored, only a toast is shown and viewState is left as it was.
		if (dataStore.getFeedback(localKey) == null) {
			Toast.makeText(this, "您没有提交问题", Toast.LENGTH_SHORT).show();
		} else {
			viewState = 3;
			setContentView(feedbackListView);

			if (addButton == null) {
				addButton = (ImageView) findViewById(resources
						.getId("juzi_feedback_add_btn"));
				addButton.setOnClickListener(clickListener);
			}
			if (feedbackList == null) {
				feedbackList = (ListView) findViewById(resources
						.getId("juzi_list"));
			}
			try {
				// If the stored text is not a JSON array, feedbackItems keeps its earlier value
				// (null on first use), and the list then shows no rows.
				feedbackItems = new JSONArray(dataStore.getFeedback(localKey));
				JuZiData.showLog("rms = " + feedbackItems.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			feedbackList.setAdapter(new JuziAdapter(feedbackItems, this));
			feedbackList.setOnItemClickListener(itemClickListener);
		}
	}

	void showContentView() {
		viewState = 1;
		setContentView(contentView);
		if (replyInput == null) {
			replyInput = (EditText) findViewById(resources
					.getId("juzi_feedback_editTxtFb"));
			sendButton = (Button) findViewById(resources
					.getId("juzi_feedback_btnSendFb"));
			sendButton.setOnClickListener(clickListener);
		}
		if (contentList == null) {
			contentList = (ListView) findViewById(resources
					.getId("juzi_list_content"));
		}
		contentList.setAdapter(new ContentAdapter(contentItems, this));
	}

	public static boolean isEmail(String strEmail) {
		String strPattern = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	@Override
	public void onConnectionEndListener(JSONArray parameters, int mID) {
		JuZiData.showLog("in = " + mID);
		JuZiData.showLog("in_main = " + pendingRequestId);
		// Replies for another view or an older request are dropped. Accepted ones are posted to
		// the list's handler to update the adapter.
		if (viewState == 1 && mID == pendingRequestId) {
			if (contentList != null) {

				contentList.getHandler().post(
						new AdapterUpdateTask(this, parameters));
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = new JuZiRes(this);
		JuZiData.setId(this);
		// requestWindowFeature must run before the first setContentView, which happens in
		// showMainView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (reporter == null) {
			reporter = new ReportDispatcher();
		}
		if (mainView == null) {
			feedbackListView = LayoutInflater.from(this).inflate(
					resources.getLayoutId("juzi_feedback_list"), null);
			mainView = LayoutInflater.from(this).inflate(
					resources.getLayoutId("juzi_feedback"), null);

			contentView = LayoutInflater.from(this).inflate(
					resources.getLayoutId("juzi_feedback_content"), null);
			dataStore = new PrefStore();
		}
		deviceInfo = new DeviceInfo(this);
		showMainView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (viewState == 1) {
				showListView();
				// Returning false after switching views keeps Back from closing the activity; from
				// the form it falls through to default handling.
				return false;
			} else if (viewState == 3) {
				showMainView();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
