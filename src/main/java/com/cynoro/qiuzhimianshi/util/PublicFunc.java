/*
 * Static helpers for an Android app: file checks and deletions on path strings, XML parsing with
 * external entities switched off, image download, string shaping for file names, URLs and status
 * text, density and storage queries, network state checks, MD5 digests and background audio
 * writes. Nearly all methods are static and share no state; formatString and formatStringToMulLine
 * are instance methods, and formatString passes each non-empty tip to formatStringToMulLine. Most
 * failures are swallowed and come back as null, false, -1 or an empty string rather than as
 * exceptions.
 */
package com.cynoro.qiuzhimianshi.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;

public class PublicFunc {

	/**
	 * 删除指定目录下的文件以及子目录中的文件
	 * @param path
	 * @return
	 */
	public static boolean delAllFile(String path) {
		// Returns true only when at least one subdirectory was found; deleting plain files alone
		// leaves flag false, and a missing path or a plain file returns false before listing.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		// Each child path gets exactly one separator, e.g. "/a/" or "/a" with child "b" both give
		// "/a/b".
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			// Recursion empties the subdirectory's files, but no directory entry is removed,
			// because only isFile entries are deleted.
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 删除指定的一个文件
	 * @param path
	 * @return
	 */
	public static boolean delFile(String path) {
		// True once the path is a regular file and delete was called; the boolean from delete is
		// not checked, and directories or missing paths give false.
		boolean flag = false;
		File temp = new File(path);
		if (temp.isFile()) {
			temp.delete();
			flag = true;
		}
		return flag;
	}

	// 禁止解析外部实体，不支持的特性忽略
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		// Each feature sits in its own try so a parser that rejects the first still gets the
		// second; a rejected feature is ignored and parsing goes on with the factory defaults.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (ParserConfigurationException e) {
		}
		try {
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
	}

	/**
	 * 获取 HttpURLConnection 返回的 XML Document 对象
	 * @param connection
	 * @return
	 */
	public static Document getXMLDocument(HttpURLConnection connection) {
		Document document = null;
		if (connection == null) {
			return document;
		}
		// Any IO or parse failure leaves document null, and the finally block disconnects on every
		// path past the null check.
		try {
			InputStream is = connection.getInputStream();
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			disableExternalEntities(docBuilderFactory);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			document = docBuilder.parse(is);
			is.close();
			connection.disconnect();
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			connection.disconnect();
		}
		return document;
	}

	/**
	 * get image object according to URL
	 * @param strUrl
	 * @return
	 */
	public static Bitmap getBookImage(String strUrl) {
		// A null or empty URL returns null without touching the network.
		Bitmap mBitmap = null;
		URL bitmapUrl = null;
		if (null == strUrl)
			return mBitmap;

		try {
			if (strUrl.length() > 0) {
				bitmapUrl = new URL(strUrl);
				HttpGet httprequest = new HttpGet(
						bitmapUrl.toURI());
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(httprequest);
				HttpEntity entity = response.getEntity();

				// BufferedHttpEntity reads the whole body into memory before decoding; any
				// failure, or a body that does not decode as an image, leaves null.
				BufferedHttpEntity bhttpentity = new BufferedHttpEntity(
						entity);
				InputStream is = bhttpentity.getContent();
				mBitmap = BitmapFactory.decodeStream(is);
				is.close();
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
		}
		return mBitmap;
	}

	/**
	 * check is file exist or not
	 * @param fullPath
	 * @return true, exist ; false, not exist
	 */
	public static boolean
			isFileExist(String fullPath) {
		// exists() is also true for directories.
		boolean fExist = false;
		File f = new File(fullPath);
		fExist = f.exists();
		return fExist;
	}

	/**
	 * check is file empty
	 * @param fullPath
	 * @param fRetDefault default return value when path invalid
	 * @return true, empty
	 */
	public static boolean isEmptyFile(
			String fullPath, boolean fRetDefault) {
		// fRetDefault comes back unchanged for a null or missing path; an existing 0-byte file
		// gives true.
		if (null != fullPath) {
			File f = new File(fullPath);
			if (f.exists()) {
				fRetDefault = (0 == f.length() ? true
						: false);
			}
		}
		return fRetDefault;
	}

	/**
	 * get absolute path according to a file
	 * @param full path
	 * @param default return value
	 * @return if file is exist , return full path; other, return
	 *         strDefault
	 */
	public static String getAbsolutePath(
			String fullPath, String strDefault) {
		// Example: if the absolute path is "/sdcard/a.txt" and equals fullPath,
		// "/mnt/sdcard/a.txt" is returned; otherwise the plain absolute path is.
		if (null != fullPath) {
			File f = new File(fullPath);
			if (f.exists()) {
				String strAbs = f.getAbsolutePath();

				if (strAbs.startsWith("/sdcard")) {
					String strSdCard = "/mnt" + strAbs;
					if (isSameFile(strAbs, fullPath)) {
						return strSdCard;
					}
				}

				strDefault = strAbs;
			}
		}

		return strDefault;
	}

	/**
	 * File.equals compares path names, not files on disk, so two different paths to one file give
	 * false.
	 */
	public static boolean
			isSameFile(String strPath1, String strPath2) {
		boolean fRet = false;
		File f1 = new File(strPath1);
		File f2 = new File(strPath2);
		fRet = f1.equals(f2);
		return fRet;
	}

	public static String getFileExt(
			String strPath) {
		// Example: "a/b.TXT" gives "txt"; "name." and "name" give "".
		int i = strPath.lastIndexOf(".");
		if (-1 != i && i < strPath.length() - 1) {
			return strPath.substring(i + 1).toLowerCase();
		}
		return "";
	}

	// 获得添加xat后缀的字符串
	public static String getXatFile(
			String strfile) {
		if (strfile == null) {
			return "";
		}
		// Uses the first dot, so "book.tar.gz" gives ".tar.gz.xat"; no dot, or a dot at the end,
		// gives "".
		int i = strfile.indexOf(".");
		if (-1 != i && i != strfile.length() - 1) {
			return strfile.substring(i) + ".xat";
		}
		return "";
	}

	// 利用路径取得文件名称
	public static String getFileNameByPath(
			String strPath) {
		// "/x/book.txt" gives "book"; with no slash, no dot, or the last dot before the last slash
		// as in "/a.b/c", the input comes back unchanged.
		int nPos1 = strPath.lastIndexOf("/");
		int nPos2 = strPath.lastIndexOf(".");

		if (-1 == nPos1 || -1 == nPos2 || nPos2 <= nPos1) {
			return strPath;
		}

		return strPath.substring(nPos1 + 1, nPos2);
	}

	// 利用路径取得短文件名称
	public static String getFileNameByShortPath(
			String strPath) {
		int nPos1 = strPath.lastIndexOf("/");
		// Incrementing moves past the slash, or to 0 when there is none, so "book.txt" gives
		// "book"; "/x/.txt" has the dot at the name start and gives "".
		++nPos1;
		int nPos2 = strPath.lastIndexOf(".");

		if (-1 == nPos1 || -1 == nPos2 || nPos2 <= nPos1) {
			return "";
		}

		return strPath.substring(nPos1, nPos2);
	}

	// 获取文件大小（字节）
	public static long getFileSize(
			String strPath) {
		File f = new File(strPath);
		long nSize = 0;
		// File.length yields 0 for a missing path, so 0 does not tell missing from empty.
		nSize = f.length();
		return nSize;
	}

	public static void renameFile(
			String strFileOld, String strNewFileName) {
		File fOld = new File(strFileOld);
		File fNewName = new File(strNewFileName);
		// delete on the old path is only attempted after renameTo reports success.
		if (fOld.renameTo(fNewName)) {
			fOld.delete();
		}
	}

	/*
	 * 过滤掉非法的字符 \/:*?"<>|
	 */
	public static String filterInvalidChar(
			String strFileName) {
		// '/' becomes '-', the other eight listed characters are dropped: "a/b:c?" gives "a-bc".
		String tmpFileName = new String();
		if (strFileName.length() <= 0) {
			return tmpFileName;
		}
		char c;
		for (int i = 0; i < strFileName.length(); i++) {
			c = strFileName.charAt(i);
			switch (c) {
				case '\\':
					break;
				case '/':
					tmpFileName += "-";
					break;
				case ':':
					break;
				case '*':
					break;
				case '?':
					break;
				case '"':
					break;
				case '<':
					break;
				case '>':
					break;
				case '|':
					break;
				default:
					tmpFileName += c;
					break;
			}
		}
		return tmpFileName;
	}

	/*
	 * 对URL的空格进行转码，需要对中文进行编码一下
	 */
	public static String NormalizeURL(
			String strURL) {
		String tmpURL = new String();
		// Bytes come from the platform default charset; each byte of 0x80 or above (negative as a
		// Java byte) and each space becomes %xx in lowercase hex, e.g. space gives "%20" and 0xE4
		// gives "%e4".
		byte[] bytesURL = strURL.getBytes();

		for (int i = 0; i < bytesURL.length; i++) {
			if (bytesURL[i] < 0 || bytesURL[i] == ' ') {
				tmpURL += String.format("%%%02x", bytesURL[i]);
			} else {
				tmpURL += (char) bytesURL[i];
			}
		}
		return tmpURL;
	}

	// 比较两个浮点数
	public static int compareFloat(
			float fltA, float fltB) {
		// Differences within 1e-6 count as equal, e.g. 0.3f against 0.3000001f returns 0.
		float fRet = (fltA - fltB);

		if (Math.abs(fRet) <= 1.0E-6) {
			return 0;
		} else if (fRet > 1.0E-6) {
			return 1;
		}

		return -1;
	}

	/*
	 * 格式化亮度值转换成百分比数
	 */
	public static String formatScreenLight(
			int nLight) {
		// Maps 0..255 to a percentage through a two-decimal ratio: 128/255 = 0.50196 formats as
		// "0.50", giving "50%"; negatives give "1%" and 255 or more gives "100%".
		String strRet = new String();
		DecimalFormat specialFormat = new DecimalFormat("0.00");
		if (nLight < 0) {
			strRet = "1%";
		} else if (nLight < 26) {
			String strFormat = specialFormat.format((float) nLight / 255f).toString();

			// Very low values such as 1 (1/255 = 0.0039) round to "0.00" and are raised to "1%" so
			// the display never shows 0%.
			if (strFormat.equalsIgnoreCase("0.00")) {
				strRet = "1%";
			} else {
				// Joining the digit before the point with the two after drops the point: "0.05"
				// becomes "005", parsed as 5.
				strRet = Integer.parseInt(strFormat.substring(0, 1) + strFormat.substring(2)) + "%";
			}
		} else if (nLight < 255) {
			String strFormat = specialFormat.format((float) nLight / 255f).toString();
			strRet = Integer.parseInt(strFormat.substring(0, 1) + strFormat.substring(2)) + "%";
		} else {
			strRet = "100%";
		}

		return strRet;
	}

	/*
	 * 格式化提示到状态显示栏;
	 */
	public String formatString(
			boolean bIsEng, int nLineN, String strTip) {
		// An empty or null tip gives "\n"; every other path ends in the same formatStringToMulLine
		// call, whatever bIsEng or the byte length.
		String strRet = "";
		if (null == strTip || 0 == strTip.length()) {
			strRet = "\n";
			return strRet;
		}

		int nCharPerLineN = nLineN;
		int nLen = strTip.length();

		if (nCharPerLineN < nLen) {
			// do nothing
		} else {
			strRet = formatStringToMulLine(nCharPerLineN, strTip);
			return strRet;
		}

		if (bIsEng) {
			if (nLen >= strTip.getBytes().length) {
				strRet = formatStringToMulLine(nCharPerLineN, strTip);
				return strRet;
			}
		} else {
			if (nLen >= strTip.getBytes().length) {
				strRet = formatStringToMulLine(nCharPerLineN, strTip);
				return strRet;
			}
		}
		strRet = formatStringToMulLine(nCharPerLineN, strTip);
		return strRet;
	}

	/*
	 * 格式化字符串
	 * 1=====121212121212
	 * 2=====23232232
	 * 3=======2323232323
	 */
	public String formatStringToMulLine(
			int nLineN, String strSrc) {
		// A null or empty source, or nLineN below 1, gives "\n"; a source shorter than nLineN
		// comes back as one line plus "\n".
		String strRet = "";

		if (null == strSrc || 0 == strSrc.length()) {
			strRet = "\n";
			return strRet;
		}
		if (nLineN < 1) {
			strRet = "\n";
			return strRet;
		}
		strRet = "";
		int i = 0;
		int nLen = strSrc.length();
		// First line is unpadded; later lines get 14 spaces of padding, and once i reaches 4 *
		// nLineN one more character plus "..." ends it. Example nLineN 3, "abcdefghijklmn": "abc",
		// then padded "def", "ghi", "jkl", then padded "m...", then a trailing blank line.
		if (nLen >= nLineN) {
			strRet += strSrc.substring(i, i + nLineN) + "\n";
			i += nLineN;
			while (i < nLen) {
				if (i >= nLineN * 4) {
					strRet += String.format("%1$14s", " ") + strSrc.substring(i, i + 1) + "...";
					strRet += "\n";
					break;
				}
				if (nLen < (i + nLineN)) {
					strRet += String.format("%1$14s", " ") + strSrc.substring(i, nLen);
					strRet += "\n";
					break;
				}
				strRet += String.format("%1$14s", " ") + strSrc.substring(i, i + nLineN);

				strRet += "\n";
				i += nLineN;
			}
			strRet += "\n";
			return strRet;
		}
		strRet += strSrc.substring(i, nLen) + "\n";
		return strRet;
	}

	// 获取用户手机的屏幕密度系数
	public static float getDensity(
			Activity activity) {
		// Null input or a density not above 1e-6 yields -1 as a sentinel; the Context overload
		// below follows the same rules.
		float fltRet = -1;
		if (null == activity) {
			return fltRet;
		}

		fltRet = activity.getResources().getDisplayMetrics().density;

		if (fltRet > 1.0E-6) {
			return fltRet;
		} else {
			fltRet = -1;
		}

		return fltRet;
	}

	public static float getDensity(
			Context ctx) {
		float fltRet = -1;
		if (null == ctx) {
			return fltRet;
		}

		fltRet = ctx.getResources().getDisplayMetrics().density;

		if (fltRet > 1.0E-6) {
			return fltRet;
		} else {
			fltRet = -1;
		}

		return fltRet;
	}

	// 获取用户手机的字体密度系数
	public static float getScaledDensity(
			Activity activity) {
		float fltRet = -1;
		if (null == activity) {
			return fltRet;
		}

		// Same rules as getDensity, read from scaledDensity, which includes the user's font scale.
		fltRet = activity.getResources().getDisplayMetrics().scaledDensity;

		if (fltRet > 1.0E-6) {
			return fltRet;
		} else {
			fltRet = -1;
		}

		return fltRet;
	}

	public static int dipToPixel(
			Activity activity, int nSourceInDip)
	{
		int nRet = -1;

		// Null activity or a non-positive size gives -1; the cast truncates, so 3 dip at density
		// 1.33 gives 3 and 10 dip at 1.5 gives 15.
		if (null == activity || nSourceInDip <= 0) {
			return nRet;
		}

		float fltRet = getDensity(activity);
		nRet = (int) (nSourceInDip * fltRet);
		return nRet;
	}

	public static long dataSizeLeftTest() {
		File rootPathFile = Environment.getDataDirectory();
		String mountPath = rootPathFile.getPath();

		StatFs statfs = new StatFs(mountPath);
		long nBlockSize = statfs.getBlockSize();
		// 获取数据分区的可用块数
		long nAvailableBlocks = statfs.getAvailableBlocks();
		// Dividing twice by 1024 turns bytes into whole megabytes rounded down: 1000 blocks of
		// 4096 bytes is 4,096,000 bytes, giving 3.
		long nSDFreeSize = nAvailableBlocks * nBlockSize / 1024 / 1024;// 数据分区的可用容量（MB）

		return nSDFreeSize;
	}

	/**
	 * 替换字符串中的第一个指定字符
	 */
	public static String replace(
			String motherStr, char replaced, String substitute) {
		String result = null;
		// Returns null, not motherStr, when motherStr is null or lacks the character; quote and
		// quoteReplacement keep characters such as '.' and '$' literal, so replace("a.b.c", '.',
		// "$") gives "a$b.c".
		if (motherStr != null && motherStr.indexOf(replaced) != -1) {
			char[] ca = { replaced };
			String regex = new String(ca);
			result = motherStr.replaceFirst(Pattern.quote(regex), Matcher.quoteReplacement(substitute));
		}

		return result;
	}

	/**
	 * 对URL编码
	 * @param text
	 * @return
	 */
	public static String getUrlEncode(String text) {
		// '&' is escaped first so the later "&lt;" and "&gt;" are not escaped again; then UTF-8
		// URL encoding applies, so "a&b" becomes "a&amp;b" and then "a%26amp%3Bb".
		if (text.contains("&")) {  
			text = text.replaceAll("&", "&amp;");
		}
		if (text.contains("<")) {  
			text = text.replaceAll("<", "&lt;");
		}
		if (text.contains(">")) {  
			text = text.replaceAll(">", "&gt;");
		}
		
		try {
			text = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * 判断是否有网络
	 * @param context
	 * @return
	 */
	public static boolean checkWirelessEnable(
			Context context) {
		boolean fEnable = false;

		// Everything past this check needs a non-null context; WiFi connected, or else an active
		// network connected, gives true.
		if (ConnectivityManager.isNetworkTypeValid(1/* ConnectivityManager.TYPE_WIFI */)) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (checkWiFiEnable(manager)) {
				fEnable = true;
			} else if (checkActiveEnable(manager)) {
				fEnable = true;
			}

		} else {
			return fEnable;
		}

		return fEnable;
	}

	public static boolean checkWiFiEnable(
			ConnectivityManager manager)
	{
		boolean bRet = false;
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (null != info) {
			NetworkInfo.State state = info.getState();
			// Only CONNECTED counts; a network still connecting gives false.
			if (state == NetworkInfo.State.CONNECTED) {
				bRet = true;
			}
		}
		return bRet;
	}

	public static boolean checkActiveEnable(
			ConnectivityManager manager)
	{
		boolean bRet = false;
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (null != info) {
			NetworkInfo.State state = info.getState();
			if (state == NetworkInfo.State.CONNECTED) {
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * float小数零值
	 * @return 返回
	 */
	public static double getFloatZero() {
		// 0.001 as a double, a looser threshold than compareFloat's 1e-6.
		return 0.001;
	}

	/**
	 * 获取 inputstream 返回的 XML Document 对象
	 * @param is
	 * @return
	 */
	public static Document
			getXMLDocument(InputStream is) {
		Document document = null;
		// Unlike the connection overload this neither closes the stream nor disconnects, so the
		// caller keeps ownership; failures give null.
		if (is == null) {
			return document;
		}
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(docBuilderFactory);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			document = docBuilder.parse(is);
		} catch (IOException e) {
		} catch (Exception e) {
		}
		return document;

	}

	/**
	 * 用MD5对字符串计算摘要
	 * @param sourceContent
	 * @return byte
	 */
	public static byte[] getMD5Str(String sourceContent) {
		MessageDigest md = null;
		try {
			// The digest is always 16 bytes; reset clears any earlier input before the UTF-8 bytes
			// are added.
			md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(sourceContent.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException ex) {
			System.out.println("NoSuchAlgorithmException caught!");
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return md.digest();
	}

	/**
	 * 开始播放，数据交给后台线程写入，不阻塞界面
	 * @param track
	 * @param data
	 */
	public static void playInBackground(final AudioTrack track, final byte[] data) {
		// play starts before data arrives so writes play as they land; AsyncTask.execute runs the
		// write on its shared serial executor, so writes from several calls run one after another.
		track.play();
		AsyncTask.execute(new Runnable() {
			public void run() {
				track.write(data, 0, data.length);
			}
		});
	}

}
