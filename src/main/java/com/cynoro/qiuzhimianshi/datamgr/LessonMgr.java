package com.cynoro.qiuzhimianshi.datamgr;

import android.content.Context;

import com.cynoro.qiuzhimianshi.datafeed.AssetInfo;
import com.cynoro.qiuzhimianshi.datafeed.LessonInfo;
import com.cynoro.qiuzhimianshi.util.PublicFunc;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 读取一门课程的课文列表
 */
public class LessonMgr {
	private ArrayList<LessonInfo> mLessons;

	public LessonMgr(Context context, String courseFile) {
		mLessons = new ArrayList<LessonInfo>();
		try {
			InputStream is = context.getAssets().open(AssetInfo.ASSET_RESOURCE_PATH + courseFile);
			Document doc = PublicFunc.getXMLDocument(is);
			is.close();
			if (doc == null) {
				return;
			}
			Element root = doc.getDocumentElement();
			if (!LessonInfo.LESSONS_ENTRY.equals(root.getTagName())) {
				return;
			}
			String path = root.getAttribute(LessonInfo.LESSONS_PATH);
			NodeList lessonList = root.getElementsByTagName(LessonInfo.LESSON_ENTRY);
			for (int i = 0; i < lessonList.getLength(); i++) {
				Element lesson = (Element) lessonList.item(i);
				mLessons.add(new LessonInfo(path, lesson.getAttribute(LessonInfo.LESSONS_TITLE),
						lesson.getAttribute(LessonInfo.LESSONS_FILE)));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<LessonInfo> getLessons() {
		return mLessons;
	}
}
