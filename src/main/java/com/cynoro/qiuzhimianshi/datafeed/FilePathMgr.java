/*
 * Finds a writable storage location once and derives the app's directory tree from it. The private
 * constructor tries candidate locations in order and sets mRoot (and mCacheRoot) for the first one
 * where a cache folder can be made. getInstance hands the same instance to every caller. The
 * getters then build the settings, cache, resource and recording paths under mRoot on first use,
 * creating folders as needed. The create* helpers add files or folders beneath those directories,
 * and each returns quietly when its base directory is null.
 */
package com.cynoro.qiuzhimianshi.datafeed;

import android.content.Context;
import android.os.Environment;

import com.cynoro.qiuzhimianshi.util.PublicFunc;

import java.io.File;
import java.io.IOException;

public class FilePathMgr {
	public static final String ROOT_NAME = "iSay";
	public static final String CACHE_NAME = "cache";
	public static final String SETTINGS_FILE_NAME = "qiuzhimianshi.xml";
	public static final String RESOURCE_NAME = "resource";
	public static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	public static final String TMP_RECORD_FILE_NAME = "record_tmp";
	
	/**
	 * Created on the first getInstance call; the Context of later calls is ignored.
	 */
	private static FilePathMgr mInstance = null;
	private String mRoot;
	private String mCacheRoot;
	private String mResourceDir;
	private String mRecordDir;
	private String mSettingsPath;

	public static FilePathMgr getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FilePathMgr(context);
		}
		
		return mInstance;
	}
	
	public String getRoot() {
		return mRoot;
	}
	
	public void createFileToResDir(String path) {
		String resDir = getResourceDir();
		if (resDir != null) {
			createFileFromDir(resDir, path);
		}
	}
	
	public void createFileToRootDir(String path) {
		String rootDir = getRoot();
		if (rootDir != null) {
			createFileFromDir(rootDir, path);
		}
	}
	
	public void createFileToCacheDir(String path) {
		String cacheDir = getCacheDir();
		if (cacheDir != null) {
			createFileFromDir(cacheDir, path);
		}
	}
	
	/**
	 * Gives an empty file named record_tmp in the cache dir, deleting any earlier one first; the
	 * path is returned even when creation throws, and null only when there is no cache dir.
	 */
	public String createTmpRecordFile() {
		// remove previous file if exist
		String strPath = null;
		String cacheDir = getCacheDir();
		if (cacheDir == null) {
			return strPath;
		}
		
		strPath = cacheDir + File.separator + TMP_RECORD_FILE_NAME;
		File f = new File(strPath);
		if (f.exists()) {
			f.delete();
		}
		
		try {
		    f.createNewFile();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		
		return strPath;
	}
	
	/**
	 * Memoised: after the first call the folder is not checked or recreated, even if
	 * deleteRecordFiles or something else has removed files.
	 */
	public String getRecordDir() {
		if (mRecordDir == null) {
			String cachepath = getCacheDir();
			mRecordDir = cachepath + File.separator + AUDIO_RECORDER_FOLDER;
			
			File cacheFile = new File(mRecordDir);
			if (cacheFile.exists() == false) {
				cacheFile.mkdirs();
			}
		}
		
		return mRecordDir;
	}
	
	/**
	 * Builds the path itself rather than calling getRecordDir, so a missing folder is not created;
	 * only direct children are deleted, and File.delete fails on subfolders that are not empty.
	 */
	public void deleteRecordFiles() {
		String filepath = getCacheDir();
		File file = new File(filepath + File.separator + AUDIO_RECORDER_FOLDER);
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null && files.length != 0) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}
	
	/**
	 * Walks the relative path one segment at a time, creating each level that is missing:
	 * "a/b/c.txt" makes folders a and a/b, then an empty file c.txt.
	 */
	private void createFileFromDir(String parentDir, String path) {
		if (parentDir == null || parentDir.length() == 0 || path == null || path.length() == 0) {
			return;
		}
		
		// The separator is used as a regex; a leading separator gives an empty first segment that
		// just resolves back to parentDir.
		String[] subPath = path.split(File.separator);
		if (subPath == null || path.length() == 0) {
			return;
		}
		
		String filePath = parentDir;
		for (String strSubPath : subPath) {
			if (strSubPath == null) {
				continue;
			}
			
			filePath += File.separator;
			filePath += strSubPath;
			File f = new File(filePath);
			if (!f.exists()) {
				// Any segment containing a dot is treated as a file, so a folder named "v1.0"
				// would be created as a file, and creation errors are swallowed.
				if (strSubPath.contains(".")) {
					try {
					    f.createNewFile();
					} catch (Exception ex) {
					}
				} else {
					f.mkdir();
				}
			}
		}
	}
	
	public void createFolderToRootDir(String folder) {
		if (folder == null || folder.length() == 0) {
			return;
		}
		
		String rootDir = getRoot();
		if (rootDir != null) {
			File f = new File(rootDir + File.separator + folder);
			// If a plain file already has this name, mkdir is still attempted and fails, leaving
			// the file in place; only one level is created.
			if (!f.exists() || !f.isDirectory()) {
				f.mkdir();
			}
		}
	}
	
	public void createFolderToResDir(String folder) {
		if (folder == null || folder.length() == 0) {
			return;
		}
				
		String resDir = getResourceDir();
		if (resDir != null) {
			File f = new File(resDir + File.separator + folder);
			if (!f.exists() || !f.isDirectory()) {
				f.mkdir();
			}
		}
	}
	
	public void createFolderToCacheDir(String folder) {
		if (folder == null || folder.length() == 0) {
			return;
		}
		
		String cacheDir = getCacheDir();
		if (cacheDir != null) {
			File f = new File(cacheDir + File.separator + folder);
			if (!f.exists() || !f.isDirectory()) {
				f.mkdir();
			}
		}
	}
	
	/**
	 * Only builds the path root/qiuzhimianshi.xml; the file itself is not created here.
	 */
	public String getSettingsPath() {
		if (mRoot == null) {
			return null;
		}
		
		if (mSettingsPath == null || mSettingsPath.length() == 0) {
			mSettingsPath = mRoot + File.separator + SETTINGS_FILE_NAME;
		}
		
		return mSettingsPath;
	}
	
	/**
	 * Normally already set by the constructor; if empty, it is rebuilt as root/cache and created
	 * when PublicFunc.isFileExist reports it missing.
	 */
	public String getCacheDir() {
		if (mRoot == null) {
			return null;
		}
		
		if (mCacheRoot == null || mCacheRoot.length() == 0) {
			// create cache dir if it does not exist
			mCacheRoot = mRoot + File.separator + CACHE_NAME;
			if (PublicFunc.isFileExist(mCacheRoot) == false) {
				File file = new File(mCacheRoot);
				file.mkdir();
			}
		}
		
		return mCacheRoot;
	}
	
	/**
	 * Goes through setResourceDir, so the same null/empty check applies, then makes root/resource
	 * if absent.
	 */
	public String getResourceDir() {
		if (mRoot == null) {
			return null;
		}
		
		if (mResourceDir == null || mResourceDir.length() == 0) {
			setResourceDir(mRoot + File.separator + RESOURCE_NAME);
			File f = new File(mResourceDir);
			if (!f.exists()) {
				f.mkdir();
			}
		}
		
		return mResourceDir;
	}
	
	public void setResourceDir(String resourceDir) {
		if (resourceDir == null || resourceDir.length() == 0) {
			return ;    
		}
		
		mResourceDir = resourceDir;
	}
	
	/**
	 * Only mRoot changes; cache, resource, settings and record paths already worked out keep
	 * pointing under the old root.
	 */
	public void setRoot(String root) {
		if (root == null || root.length() == 0) {
			return ;    
		}
		
		mRoot = root;
	}
	
	public void setCacheRoot(String cacheRoot) {
		if (cacheRoot == null || cacheRoot.length() == 0) {
			return ;    
		}
		
		mCacheRoot = cacheRoot;
	}
	
	/**
	 * Takes the first branch whose outer test passes; because the chain is else-if, a mounted but
	 * unreadable external card returns null without trying the other locations.
	 */
	public String getReadablePath(Context context) {
		String sPath = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			if (sdDir.exists() && sdDir.canRead())  
				sPath = sdDir.getAbsolutePath();
		} else if (Environment.getRootDirectory().canRead()){
			File rDir = Environment.getRootDirectory();
			if (rDir.exists() && rDir.canRead())  
				sPath = rDir.getAbsolutePath();
		} else if (Environment.getDataDirectory().canRead()){
			File rDir = Environment.getDataDirectory();
			if (rDir.exists() && rDir.canRead())  
				sPath = rDir.getAbsolutePath();
		} else if(context.getFilesDir().canRead()){
			File fDir = context.getFilesDir();
			if (fDir.exists() && fDir.canRead()) 
				sPath = fDir.getAbsolutePath();
		} else if (context.getCacheDir().canRead()) {
			File cDir = context.getCacheDir();
			if (cDir.exists() && cDir.canRead())
				sPath = cDir.getAbsolutePath();
		}
		
		return sPath;
	}
	
	private FilePathMgr(Context context) {
		mRoot = null;
		mCacheRoot = null;
		mResourceDir = null;
		mSettingsPath = null;
		mRecordDir = null;
		init(context);
	}
	
	private boolean init(Context context) {
		return findWritableDir(context);
	}
	
	/**
	 * Order: external storage/iSay, then the app files dir used directly, then data
	 * dir/packageName, then /mnt/sdcard or /sdcard with /iSay. A branch wins only if its cache
	 * folder ends up existing.
	 */
	private boolean findWritableDir(Context context) {
		
		boolean result = true;
		
		// find resource file directory
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && 
    			createResourceFileDir(context, Environment.getExternalStorageDirectory())) {
    		// do nothing
    	} else if (context.getFilesDir().exists() && context.getFilesDir().canWrite() && 
    			createResourceFileDir(context, context.getFilesDir(), false)) {
    		// fall back to the app's private files directory
    	} else if (Environment.getDataDirectory().exists() && Environment.getDataDirectory().canWrite() && 
    			createResourceFileDir(context, Environment.getDataDirectory(), true)){
    		// do nothing
    	} else {
	    	// other dirs
    		String strPath = File.separator + "mnt" + File.separator + "sdcard";
	    	File f = new File(strPath);
	    	if (!f.exists()) {
	    		strPath = File.separator + "sdcard";
	    		f = new File(strPath);
	    	}
	    	
	    	// A failed attempt may still have set mRoot (createResourceFileDir assigns it before
	    	// making folders), so the result is false only when no candidate left a root behind;
	    	// the constructor ignores this value anyway.
	    	if (!f.exists() || !f.canWrite() || !createResourceFileDir(context, f)) {
	    		if (mRoot == null || mRoot.length() == 0) {
	    			result = false;
	    		}
	    	}
       	}
    	
    	return result;
	}
    
	/**
	 * Lays out writableDir/iSay/cache and reports success only by whether the cache folder exists
	 * afterwards; the root folder's own mkdir result is not checked.
	 */
	private boolean createResourceFileDir(Context context, File writableDir) {
    	if (!writableDir.canWrite()) {
    		return false;
    	}

    	mRoot = writableDir.getAbsolutePath() + File.separator + ROOT_NAME;
    	File rootPath = new File(mRoot);
    	if (!rootPath.exists()) {
    		rootPath.mkdir();
    	}
    	
    	mCacheRoot = mRoot + File.separator + CACHE_NAME;
    	File cacheRootPath = new File(mCacheRoot);
    	if (!cacheRootPath.exists()) {
    		cacheRootPath.mkdir();
    	}
    	
    	return cacheRootPath.exists();
	}

	/**
	 * With createSubDir the root is writableDir/packageName; without it, writableDir itself is the
	 * root and only the cache folder is added.
	 */
	private boolean createResourceFileDir(Context context, File writableDir, boolean createSubDir) {
    	if (!writableDir.canWrite()) {
    		return false;
    	}

    	if (createSubDir) {
	    	mRoot = writableDir.getAbsolutePath() + File.separator + context.getPackageName();
	    	File rootPath = new File(mRoot);
	    	if (!rootPath.exists()) {
	    		rootPath.mkdir();
	    	}
    	} else {
    		mRoot = writableDir.getAbsolutePath();
    	}
    	
    	mCacheRoot = mRoot + File.separator + CACHE_NAME;
    	File cacheRootPath = new File(mCacheRoot);
    	if (!cacheRootPath.exists()) {
    		cacheRootPath.mkdir();
    	}
    	
    	return cacheRootPath.exists();
	}
}
