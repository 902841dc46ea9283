/*
 * Holds one lesson's title and file location, both starting as empty strings.
 */
package com.cynoro.qiuzhimianshi.online;

public class courseRecord {
	public String title;//标题
	public String url;//课文文件地址
	
	public courseRecord(){
		title = "";
		url = "";
	}
}
