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
			NodeList nodeList1 = xmlRoot.getElementsByTagName("body");
			if(nodeList1.getLength() != 1){
				setError("xml解析错误");
				return false;
			}
			Element eRoot1 = (Element)nodeList1.item(0);
			nodeList1 = eRoot1.getElementsByTagName("pkgs");//读取课程包集合
			if(nodeList1.getLength() != 1){
				setError("xml解析错误");
				return false;
			}
			eRoot1 = (Element)nodeList1.item(0);
			NodeList nodeList2 = eRoot1.getElementsByTagName("pkg");//读取课程包
			
			for(int i=0; i<nodeList2.getLength(); i++){//获取服务器上的图书列表
				Element eRoot = (Element)nodeList2.item(i);
				pkgRecord item = new pkgRecord();
				
				//获取包信息
				item.title = eRoot.getAttribute("title");
				item.baseurl = eRoot.getAttribute("url");	
				item.coverUrl = item.baseurl + eRoot.getAttribute("cover");	
				
				//获取课程信息
				NodeList nodeList3 = eRoot.getElementsByTagName("course");//读取课程
				courseRecord course;
				for(int j=0; j<nodeList3.getLength(); j++){
					course = new courseRecord();
					eRoot = (Element)nodeList3.item(j);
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
