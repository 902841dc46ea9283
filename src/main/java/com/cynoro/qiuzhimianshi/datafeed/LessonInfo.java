/*
 * Plain holder for a lesson's title, path and file name, alongside string key constants for lesson
 * entries; each constructor sets the fields it is given and leaves the rest null.
 */
package com.cynoro.qiuzhimianshi.datafeed;

public class LessonInfo {
	
	public static final String LESSONS_ENTRY = "lessons";
	public static final String LESSONS_PATH = "path";
	public static final String LESSONS_TITLE = "title";
	public static final String LESSONS_FILE = "file";
	public static final String LESSONS_COUNT = "count";
	
	public static final String LESSON_ENTRY = "lesson";
	
	public String mTitle;
	public String mPath;
	public String mFile;
	
	public LessonInfo() {
		mTitle = null;
		mPath = null;
		mFile = null;
	}
	
	/**
	 * The single argument is the title, not the path; path and file both stay null.
	 */
	public LessonInfo(String title) {
		mPath = null;
		mTitle = title;
		mFile = null;
	}
	
	public LessonInfo(String path, String title) {
		mPath = path;
		mTitle = title;
		mFile = null;
	}
	
	public LessonInfo(String path, String title, String strFile) {
		mPath = path;
		mTitle = title;
		mFile = strFile;
	}
}
