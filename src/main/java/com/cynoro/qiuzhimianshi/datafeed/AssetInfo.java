/*
 * Plain holder pairing an asset title with an optional file name; each constructor leaves any
 * field it is not given null.
 */
package com.cynoro.qiuzhimianshi.datafeed;

public class AssetInfo {
	public static final String ASSET_RESOURCE_PATH = "resource/";
	
	public String mFileName;
	public String mTitle;
	
	public AssetInfo() {
		mFileName = null;
		mTitle = null;
	}
	
	public AssetInfo(String title) {
		mFileName = null;
		mTitle = title;
	}
	
	public AssetInfo(String fileName, String title) {
		mFileName = fileName;
		mTitle = title;
	}
}
