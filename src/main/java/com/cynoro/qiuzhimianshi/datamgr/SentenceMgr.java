package com.cynoro.qiuzhimianshi.datamgr;

import android.content.Context;

import com.cynoro.qiuzhimianshi.datafeed.FilePathMgr;
import com.cynoro.qiuzhimianshi.datafeed.TeacherSentence;
import com.cynoro.qiuzhimianshi.util.PublicFunc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 读取课文的句子，并把课文音频复制到资源目录（wavefile需要随机读取文件）
 */
public class SentenceMgr {
	private Context mContext;
	private String mParentPath;
	private String mLessonFileName;
	private ArrayList<TeacherSentence> mSentences;
	private String mMediaSrc;

	public SentenceMgr(Context context, String parentPath, String lessonFileName) {
		mContext = context;
		mParentPath = parentPath == null ? "" : parentPath;
		mLessonFileName = lessonFileName;
	}

	// 读取课文并准备音频：0 成功，-2 音频复制失败，-3 课文读取失败
	public int prepareLesson() {
		if (!readLesson()) {
			return -3;
		}
		if (isNeedDownload() && !copyAudio()) {
			return -2;
		}
		return 0;
	}

	public boolean isNeedDownload() {
		String playFile = getPlayFilePath();
		return playFile != null && !new File(playFile).exists();
	}

	public ArrayList<TeacherSentence> getSentences() {
		return mSentences;
	}

	public String createPlayFile() {
		String playFile = getPlayFilePath();
		return (playFile != null && new File(playFile).exists()) ? playFile : null;
	}

	public void onDestroy() {
		if (mSentences != null) {
			mSentences.clear();
		}
		mSentences = null;
	}

	// 课文所在目录（相对于parentPath）
	private String getLessonDir() {
		int pos = mLessonFileName.lastIndexOf('/');
		return pos < 0 ? "" : mLessonFileName.substring(0, pos + 1);
	}

	private String getPlayFilePath() {
		if (mMediaSrc == null && !readLesson()) {
			return null;
		}
		String resDir = FilePathMgr.getInstance(mContext).getResourceDir();
		return resDir == null ? null : resDir + File.separator + getLessonDir() + mMediaSrc;
	}

	private boolean copyAudio() {
		File dest = new File(getPlayFilePath());
		File tmp = new File(dest.getPath() + ".tmp");
		dest.getParentFile().mkdirs();
		try (InputStream is = mContext.getAssets().open(mParentPath + getLessonDir() + mMediaSrc);
				OutputStream os = new FileOutputStream(tmp)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
			return tmp.renameTo(dest);
		} catch (IOException e) {
			tmp.delete();
			return false;
		}
	}

	private boolean readLesson() {
		if (mSentences != null) {
			return true;
		}
		if (mLessonFileName == null) {
			return false;
		}
		Document doc = null;
		try {
			InputStream is = mContext.getAssets().open(mParentPath + mLessonFileName);
			doc = PublicFunc.getXMLDocument(is);
			is.close();
		} catch (IOException e) {
			return false;
		}
		if (doc == null) {
			return false;
		}
		Element root = doc.getDocumentElement();
		NodeList files = root.getElementsByTagName(TeacherSentence.MEDIA_ENTRY);
		if (files.getLength() == 0) {
			return false;
		}
		files = ((Element) files.item(0)).getElementsByTagName(TeacherSentence.MEDIA_FILE);
		if (files.getLength() == 0) {
			return false;
		}
		String src = ((Element) files.item(0)).getAttribute(TeacherSentence.MEDIA_FILE_SRC);
		if (src.length() == 0) {
			return false;
		}
		ArrayList<TeacherSentence> sentences = new ArrayList<TeacherSentence>();
		NodeList sList = root.getElementsByTagName(TeacherSentence.P_S_ENTRY);
		for (int i = 0; i < sList.getLength(); i++) {
			Element s = (Element) sList.item(i);
			TeacherSentence sentence = new TeacherSentence(s.getAttribute(TeacherSentence.P_S_ST),
					s.getAttribute(TeacherSentence.P_S_ET), getText(s, TeacherSentence.P_S_OT_ENTRY),
					getText(s, TeacherSentence.P_S_TT_ENTRY), getText(s, TeacherSentence.P_S_PS_ENTRY), null);
			sentence.mSex = !TeacherSentence.FEMALE_FLAG.equals(s.getAttribute(TeacherSentence.P_S_T));
			sentences.add(sentence);
		}
		mMediaSrc = src;
		mSentences = sentences;
		return true;
	}

	private static String getText(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		if (list.getLength() == 0) {
			return null;
		}
		Node node = list.item(0).getFirstChild();
		return node == null ? null : node.getNodeValue();
	}
}
