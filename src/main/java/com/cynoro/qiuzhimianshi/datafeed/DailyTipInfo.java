/*
 * Collects a daily tip's two text fields plus a list of word entries appended through addWInfo;
 * the list stays null until the first entry is added.
 */
package com.cynoro.qiuzhimianshi.datafeed;

import java.util.ArrayList;

public class DailyTipInfo {
	
	public String mOt;
	public String mTt;
	public ArrayList<DailyTipWInfo> mWs;
	
	public DailyTipInfo() {
		mOt = null;
		mTt = null;
		mWs = null;
	}
	
	public class DailyTipWInfo {
		public String mTxt;
		public String mPro;
		public String mDef;
		
		public DailyTipWInfo() {
			mTxt = null;
			mPro = null;
			mDef = null;
		}
	}
	
	public void addWInfo(String txt, String pro, String def) {
		// An entry is skipped only when all three values are null; one non-null value is enough to
		// add it.
		if (txt != null || pro != null || def != null) {
			if (mWs == null) {
				mWs = new ArrayList<DailyTipWInfo>();
			}
			
			DailyTipWInfo dtwInfo = new DailyTipWInfo();
			dtwInfo.mTxt = txt;
			dtwInfo.mPro = pro;
			dtwInfo.mDef = def;
			
			mWs.add(dtwInfo);
		}
	}
}
