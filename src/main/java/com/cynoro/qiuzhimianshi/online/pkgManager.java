/*
 * Fetches the fixed course catalogue XML over HTTP and turns it into package records, each holding
 * its courses. parsePkgs expects root, then exactly one body, then exactly one pkgs, then pkg
 * elements, each holding course elements. On failure it returns false and stores a message that
 * getError returns. Records are appended to mpkgList, so a second call adds the catalogue again.
 */
package com.cynoro.qiuzhimianshi.online;

import android.content.Context;

import com.cynoro.qiuzhimianshi.util.PublicFunc;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class pkgManager {
    protected List<pkgRecord> mpkgList;
    protected String mError = "";
    protected int count;

    public static final String DEFAULT_BASE_ANDROID_URL = 
    								"http://courses.example/index_android.xml";
    public static final String DEFAULT_BASE_URL = 
    								"http://courses.example/";
    protected Context mContext;

	public pkgManager(Context context) {
    	mContext = context;
    	mpkgList = new ArrayList<pkgRecord>();

    }
    
    public String getError() {
    	return mError;
    } 

    public void setError(String msg) {
    	mError = msg;
    } 
    
    public boolean parsePkgs() {
		try {
			//获取课程包列表
			URL url = new URL(DEFAULT_BASE_ANDROID_URL);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

            int resCode = urlConnection.getResponseCode();
			// Only status 200 counts as success; any other code, even another 2xx, is reported as
			// its number.
			if (resCode != 200) {
				mError = "Error Code : " + resCode;
				return false;
			}
			
			Document doc = PublicFunc.getXMLDocument(urlConnection);
			if (doc == null){
				setError("xml解析错误");
				return false;
			}
			Element xmlRoot = doc.getDocumentElement();
			if(xmlRoot == null) return false;
			NodeList list = xmlRoot.getElementsByTagName("body");
			// Zero or several matches both fail. getElementsByTagName searches all descendants,
			// not only direct children.
			if(list.getLength() != 1){
				setError("xml解析错误");
				return false;
			}
			Element parent = (Element)list.item(0);
			list = parent.getElementsByTagName("pkgs");//读取课程包集合
			if(list.getLength() != 1){
				setError("xml解析错误");
				return false;
			}
			parent = (Element)list.item(0);
			NodeList pkgList = parent.getElementsByTagName("pkg");//读取课程包
			
			for(int i=0; i<pkgList.getLength(); i++){//获取服务器上的图书列表
				Element eRoot = (Element)pkgList.item(i);
				pkgRecord item = new pkgRecord();
				
				//获取包信息
				item.title = eRoot.getAttribute("title");
				item.baseurl = eRoot.getAttribute("url");	
				// URLs are the package url attribute joined directly to the relative name. For
				// example, base "a/" and file "b.xml" give "a/b.xml"; no separator is inserted.
				item.coverUrl = item.baseurl + eRoot.getAttribute("cover");	
				
				//获取课程信息
				NodeList courseList = eRoot.getElementsByTagName("course");//读取课程
				courseRecord course;
				for(int j=0; j<courseList.getLength(); j++){
					course = new courseRecord();
					// Reassigning eRoot does not change courseList, which was taken from the pkg
					// element before this loop.
					eRoot = (Element)courseList.item(j);
					course.title = eRoot.getAttribute("title");
					course.url = item.baseurl + eRoot.getAttribute("file");
					item.addCourse(course);
				}
				mpkgList.add(item);
			}				
		} catch (Exception e) {
			setError(e.toString());
			return false;
		}
		return true;
	}
}
