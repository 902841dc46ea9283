/*
 * Supplies the list rows for a list of TeacherSentence items. Each row shows a speaker icon chosen
 * by the item's sex flag, the sentence text, and, depending on the global settings, its
 * translation and transcription. Row views are recycled through a holder kept in the view's tag.
 * The row at the current position is drawn in blue, and setCurPos moves that highlight and asks
 * the list to redraw.
 */
package com.cynoro.qiuzhimianshi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynoro.qiuzhimianshi.datafeed.SettingsInfo;
import com.cynoro.qiuzhimianshi.datafeed.TeacherSentence;

import java.util.ArrayList;

public class SentenceAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<TeacherSentence> mSentences;
	/**
	 * Row positions start at 0, so -1 means no row is highlighted.
	 */
	int 	mCurPos = -1;
	
	public SentenceAdapter(Context context, ArrayList<TeacherSentence> sentences, int curPos) {
		mContext = context;
		mSentences = sentences;
		mCurPos = curPos;
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked for a position when there is no
		// data.
		return null==mSentences? 0 : mSentences.size();
	}

	@Override
	public Object getItem(int position) {
		
		return null==mSentences? null : mSentences.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ItemHolder itemHolder = null;
		// Child views are looked up only when a row is first inflated; the holder stored as the
		// tag lets recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sentence_list_item, null);
			
			itemHolder = new ItemHolder();
			itemHolder.icon = ((ImageView) convertView.findViewById(R.id.sentence_item_icon));
			itemHolder.original = ((TextView) convertView.findViewById(R.id.sentence_item_original));
			itemHolder.translate = ((TextView) convertView.findViewById(R.id.sentence_item_transport));
			itemHolder.transcript = ((TextView) convertView.findViewById(R.id.sentence_item_transcription));
			
			// The font is loaded from assets once per inflated row and applied only to the
			// transcription view.
			Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "font/segoeui.ttf");
			itemHolder.transcript.setTypeface(typeFace);
			
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		
		TeacherSentence item = mSentences.get(position);
		if(item != null) {
		
			// Both branches set the colour, because a recycled row keeps whatever colour it had
			// for its previous position.
			if(mCurPos == position)
				itemHolder.original.setTextColor(Color.BLUE);
			else itemHolder.original.setTextColor(Color.BLACK);

			if(item.mSex) itemHolder.icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.teacher_male_4));
			else itemHolder.icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.teacher_female_3));
				
			// Null text is written as "" rather than skipped, so a recycled row does not show the
			// previous item's text.
			if(item.mOt != null) 
				itemHolder.original.setText(item.mOt);
			else itemHolder.original.setText("");
			
			// The settings are read on every row bind, so a changed setting shows up on the next
			// redraw.
			if(SettingsInfo.getSettingsInfo().mShowTranslate) {
				itemHolder.translate.setVisibility(View.VISIBLE);
				
				if(item.mTt != null) 
					itemHolder.translate.setText(item.mTt);
				else itemHolder.translate.setText("");
			} else itemHolder.translate.setVisibility(View.GONE);
			
			if(SettingsInfo.getSettingsInfo().mShowTranscript) {
				itemHolder.transcript.setVisibility(View.VISIBLE);
			
				if(item.GetPs2() != null)
					itemHolder.transcript.setText(item.GetPs2());
				else itemHolder.transcript.setText("");
			} else itemHolder.transcript.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public void setCurPos(int curPos) {
		mCurPos = curPos;
		
		// Without notifyDataSetChanged the old row would stay blue until the list happened to
		// redraw.
		notifyDataSetChanged();
	}
	
	private class ItemHolder {
		
		ImageView 	icon;
		TextView	original;
		TextView 	translate;
		TextView 	transcript;
	}
}
