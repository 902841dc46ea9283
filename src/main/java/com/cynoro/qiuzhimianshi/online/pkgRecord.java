/*
 * Holds one course package: its title, base and cover locations, a cover bitmap with a
 * load-failure flag, and a lesson list that is filled one entry at a time through addCourse.
 */
package com.cynoro.qiuzhimianshi.online;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class pkgRecord {
	public String title;//课程标题 
	public String baseurl;//课程包地址
	public String coverUrl;//课程封面地址
	public Bitmap coverBmp;
	public boolean coverfailed;
	/**
	 * The constructor leaves this at 0, and addCourse does not change it.
	 */
	public int count;
	protected List<courseRecord> mCourseList;
	
	public pkgRecord(){
		title = "";
		baseurl = "";
		coverUrl = "";
		coverBmp = null;
		coverfailed = false;
		
		mCourseList = new ArrayList<courseRecord>();
	}
	
	public void addCourse(courseRecord item) {
		mCourseList.add(item);
	}
}
