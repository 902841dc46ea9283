/*
 * This code is a settings screen that stacks three lists inside one scroll view, each list with
 * its own inner adapter. Rows draw their checkbox icon from flags on the shared SettingsInfo
 * singleton, reading them fresh each time a row is drawn. A tap reaches onItemClick, which picks
 * the setting by list id and row position. It then flips a boolean in SettingsInfo or opens a
 * SeekBarDialog for mIntermediate, and calls notifyDataSetChanged so the affected list redraws
 * from the new value. MobclickAgent is told when the screen resumes and pauses.
 */
package com.cynoro.qiuzhimianshi;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynoro.qiuzhimianshi.datafeed.SettingsInfo;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * One listener serves all three lists, so onItemClick must tell them apart by the parent view's id
 * rather than by the adapter.
 */
public class PreferenceActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Each adapter is kept in a field so a handler can refresh exactly the list whose setting it
	 * changed.
	 */
	private ListView mListView1;
	private ListView1Adapter mListView1Adapter;
	private ListView mListView2;
	private ListView2Adapter mListView2Adapter;
	private ListView mListView3;
	private ListView3Adapter mListView3Adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android throws if a window
		// feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The inflated root is cast to ScrollView, so the preference layout's root element must be
		// a ScrollView or this cast fails at runtime.
		ScrollView settingLayout = (ScrollView) inflater.inflate(R.layout.preference, null);
		setContentView(settingLayout);

		mListView1 = (ListView) settingLayout.findViewById(R.id.preference_list_1);
		// Scroll bars are hidden on each inner list; the outer ScrollView holds all three lists.
		mListView1.setVerticalScrollBarEnabled(false);
		mListView1.setOnItemClickListener(this);
		mListView1Adapter = new ListView1Adapter();
		mListView1.setAdapter(mListView1Adapter);

		mListView2 = (ListView) settingLayout.findViewById(R.id.preference_list_2);
		mListView2.setVerticalScrollBarEnabled(false);
		mListView2.setFooterDividersEnabled(false);
		mListView2.setOnItemClickListener(this);
		mListView2Adapter = new ListView2Adapter();
		mListView2.setAdapter(mListView2Adapter);

		mListView3 = (ListView) settingLayout.findViewById(R.id.preference_list_3);
		mListView3.setVerticalScrollBarEnabled(false);
		mListView3.setFooterDividersEnabled(false);
		mListView3.setOnItemClickListener(this);
		mListView3Adapter = new ListView3Adapter();
		mListView3.setAdapter(mListView3Adapter);

	}

	@Override
	public void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here is paired with MobclickAgent.onPause in onPause, so each
		// visible period is opened and closed once.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the order strings are added in ListView1Adapter's constructor: row 0 is
		// show-translate and row 1 is show-transcript.
		if (parent.getId() == R.id.preference_list_1) {
			if (0 == position) {
				onShowTranslate();
			} else if (1 == position) {
				onShowTranscript();
			}
		}
		// In list 2, positions 0 and 1 toggle the loop and read-along flags in ListView2Adapter's
		// order, and position 2 opens the interval dialog.
		if (parent.getId() == R.id.preference_list_2) {
			if (position == 0) {// loop
				onReadLoop();
			} else if (position == 1) {//read along
				onReadAlong();
			} else if (position == 2) { // time interval
				// Only onOk stores anything; onStop and onChange are empty, so moving the bar
				// leaves mIntermediate alone until the dialog is confirmed.
				SeekBarDialog.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBarDialog.OnSeekBarChangeListener() {
					
					@Override
					public void onStop(int progress) {
						
					}
					
					@Override
					public void onOk(int progress) {
						SettingsInfo.getSettingsInfo().mIntermediate = progress;
						// The list is refreshed after mIntermediate is written so any row drawn
						// from settings shows the stored value.
						mListView2Adapter.notifyDataSetChanged();
					}
					
					@Override
					public void onChange(int progress) {
						
					}
				}; 
				// The dialog is given the current mIntermediate along with the constants 60000 and
				// 0; the chosen value comes back only through the listener.
				new SeekBarDialog(this, getResources().getString(R.string.read_along), 
						60000, 0 , SettingsInfo.getSettingsInfo().mIntermediate, onSeekBarChangeListener);
			}
		}
		if (parent.getId() == R.id.preference_list_3) {
			
		}
	}
	
	/** ItemHolder. */
	public class ItemHolder {
		/**
		 * A row's holder is stored as the view's tag, so a recycled row reuses these two
		 * references without calling findViewById again.
		 */
		public ImageView mOnCheck;
		public TextView mTitle;
	}

	/**
	 * get ShowTranslate icon
	 * @return Drawable
	 */
	private Drawable getShowTranslateIcon() {
		Drawable icon;
		// The four icon getters share one rule: a true flag gives checkbox_on_background and a
		// false flag gives checkbox_off_background, loaded from resources on each call.
		if (SettingsInfo.getSettingsInfo().mShowTranslate) {
			icon = this.getResources().getDrawable(R.drawable.checkbox_on_background);
		} else {
			icon = this.getResources().getDrawable(R.drawable.checkbox_off_background);
		}
		return icon;
	}
	
	/**
	 * get ShowTranscript icon
	 * @return Drawable
	 */
	private Drawable getShowTranscriptIcon() {
		Drawable icon;
		if (SettingsInfo.getSettingsInfo().mShowTranscript) {
			icon = this.getResources().getDrawable(R.drawable.checkbox_on_background);
		} else {
			icon = this.getResources().getDrawable(R.drawable.checkbox_off_background);
		}
		return icon;
	}
	
	/**
	 * get ReadLoop icon
	 * @return Drawable
	 */
	private Drawable getReadLoopIcon() {
		Drawable icon;
		if (SettingsInfo.getSettingsInfo().mReadConsistent) {
			icon = this.getResources().getDrawable(R.drawable.checkbox_on_background);
		} else {
			icon = this.getResources().getDrawable(R.drawable.checkbox_off_background);
		}
		return icon;
	}
	
	/**
	 * get ReadAlong icon
	 * @return Drawable
	 */
	private Drawable getReadAlongIcon() {
		Drawable icon;
		if (SettingsInfo.getSettingsInfo().mReadAlong) {
			icon = this.getResources().getDrawable(R.drawable.checkbox_on_background);
		} else {
			icon = this.getResources().getDrawable(R.drawable.checkbox_off_background);
		}
		return icon;
	}
	
	/** Change ShowTranslate */
	private void onShowTranslate() {       
		// The toggle reads and writes the same singleton field; the null check skips the refresh
		// if the adapter has not been created yet.
		SettingsInfo.getSettingsInfo().mShowTranslate = !(SettingsInfo.getSettingsInfo().mShowTranslate);
		if (null != mListView1Adapter) {
			mListView1Adapter.notifyDataSetChanged();
		}  
	}
	
	/** Change ShowTranscript */
	private void onShowTranscript() { 
		SettingsInfo.getSettingsInfo().mShowTranscript = !(SettingsInfo.getSettingsInfo().mShowTranscript);
		if (null != mListView1Adapter) {
			mListView1Adapter.notifyDataSetChanged();
		}  
	}
	
	/** Change ReadAlong */
	private void onReadAlong() {
		SettingsInfo.getSettingsInfo().mReadAlong = !(SettingsInfo.getSettingsInfo().mReadAlong);
		if (null != mListView2Adapter) {
			mListView2Adapter.notifyDataSetChanged();
		}
	}
	
	/** Change ReadLoop */
	private void onReadLoop() {
		// The loop row maps to mReadConsistent, the same flag getReadLoopIcon reads, so a tap and
		// a redraw stay in step.
		SettingsInfo.getSettingsInfo().mReadConsistent = !(SettingsInfo.getSettingsInfo().mReadConsistent);
		if (null != mListView2Adapter) {
			mListView2Adapter.notifyDataSetChanged();
		}
	}
	
	/** ListViewAdapter1 */
	private class ListView1Adapter extends BaseAdapter {

		/**
		 * This holder field is only scratch space between the lines of one getView call; each
		 * row's own holder lives in that row's tag.
		 */
		private ItemHolder mSettingsItemHolder;
		private List<String> mItems = new ArrayList<String>();

		public ListView1Adapter() {
			mItems.add(getResources().getString(R.string.show_translate));
			mItems.add(getResources().getString(R.string.show_transcript));
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated, its views are looked up once and its holder is saved as the
			// tag; a recycled row gets its holder back from the tag.
			if (null == convertView) {
				mSettingsItemHolder = new ItemHolder();
				convertView = LayoutInflater.from(PreferenceActivity.this.getBaseContext()).inflate(R.layout.preference_list_item, null);
				mSettingsItemHolder.mTitle = (TextView) convertView.findViewById(R.id.preference_list_item_title);
				mSettingsItemHolder.mOnCheck = (ImageView) convertView.findViewById(R.id.premerence_item_check);
				convertView.setTag(mSettingsItemHolder);
			} else {
				mSettingsItemHolder = (ItemHolder) convertView.getTag();
			}
			mSettingsItemHolder.mTitle.setText(mItems.get(position));
            // The check image is made visible on every row this adapter draws, whether the row is
            // new or recycled.
            mSettingsItemHolder.mOnCheck.setVisibility(View.VISIBLE);
			
			// Position picks the flag. For example, after onShowTranslate turns mShowTranslate
			// from false to true, notifyDataSetChanged calls getView for position 0, which now
			// sets the on drawable.
			if (position == 0) { 
				mSettingsItemHolder.mOnCheck.setImageDrawable(getShowTranslateIcon());
			} else if (position == 1) {
				mSettingsItemHolder.mOnCheck.setImageDrawable(getShowTranscriptIcon());
			}
			return convertView;
		}
	}

	/** ListViewAdapter2 */
	private class ListView2Adapter extends BaseAdapter {

		private ItemHolder mSettingsItemHolder;
		private List<String> mItems = new ArrayList<String>();
		/**
		 * Holds one description string per title, in the same order as mItems.
		 */
		private List<String> mItemsIntroduct;

		public ListView2Adapter() {
			mItems.add(getResources().getString(R.string.loop_reading));
			mItems.add(getResources().getString(R.string.read_along));
			mItemsIntroduct = new ArrayList<String>();
			mItemsIntroduct.add(getResources().getString(R.string.loop_reading_description));
			mItemsIntroduct.add(getResources().getString(R.string.read_along_description));
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (null == convertView) {
				mSettingsItemHolder = new ItemHolder();
				convertView = LayoutInflater.from(PreferenceActivity.this.getBaseContext()).inflate(R.layout.preference_list_item, null);
				mSettingsItemHolder.mTitle = (TextView) convertView
						.findViewById(R.id.preference_list_item_title);
				mSettingsItemHolder.mOnCheck = (ImageView) convertView
						.findViewById(R.id.premerence_item_check);
				convertView.setTag(mSettingsItemHolder);
			} else {
				mSettingsItemHolder = (ItemHolder) convertView.getTag();
			}

			// Only the title and the icon are set here; the check image's visibility is left as
			// the layout inflated it.
			mSettingsItemHolder.mTitle.setText(mItems.get(position));
			if (position == 0) { // loop
				mSettingsItemHolder.mOnCheck
						.setImageDrawable(getReadLoopIcon());
			} else if (1 == position) {// read along
				mSettingsItemHolder.mOnCheck
				.setImageDrawable(getReadAlongIcon());
			} 
			return convertView;
		} 
	}

	/** ListViewAdapter3 */
	private class ListView3Adapter extends BaseAdapter {

		private List<String> mItems = new ArrayList<String>();

		public ListView3Adapter() {
			mItems.add(getResources().getString(R.string.app_introduction));
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused. The check image
			// is set to GONE because this row is a plain entry, not a toggle.
			View view = LayoutInflater.from(PreferenceActivity.this.getBaseContext())
					.inflate(R.layout.preference_list_item, null);
			TextView title = (TextView) view.findViewById(R.id.preference_list_item_title);

			title.setText(mItems.get(position));

			ImageView onCheckImage = (ImageView) view.findViewById(R.id.premerence_item_check);
			onCheckImage.setVisibility(View.GONE);

			return view;
		}
	}
}
