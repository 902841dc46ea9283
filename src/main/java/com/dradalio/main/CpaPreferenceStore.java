package com.dradalio.main;

import android.content.Context;
import android.content.SharedPreferences;

final class CpaPreferenceStore {
	private Context context;

	public CpaPreferenceStore(Context context) {
		this.context = context;
	}

	protected final String getSavedCpa() {
		final SharedPreferences mysp = context.getSharedPreferences("juzihtml",
				Context.MODE_PRIVATE);

		final String title = mysp.getString("cpa", null);// 如果存在取相应的值，否则取null
		return title;
	}

	protected final void saveCpa(String cpa) {
		final SharedPreferences mysp = context.getSharedPreferences("juzihtml",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor ed = mysp.edit();
		ed.clear();
		ed.putString("cpa", cpa);
        ed.commit();  //提交数据存入到xml文件中  
        
	}
	protected static String getSavedJosn(Context c) {
		final SharedPreferences mysp =  c.getSharedPreferences("juziNumber",
				Context.MODE_PRIVATE);

		final String josn = mysp.getString("josn", "null");// 如果存在取相应的值，否则取"null"
		return josn;

	}
}
