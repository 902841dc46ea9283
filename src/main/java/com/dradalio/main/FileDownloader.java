/*
 * Downloads a URL into a JuZiAD folder under device storage, named by the URL's last segment.
 * startDownload sets the url and localPath fields, then calls downloadFile only when that file is
 * absent.
 */
package com.dradalio.main;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

final class FileDownloader {

    private int bufferSize;

    private String url, fileName, localPath;


    public FileDownloader(){
        bufferSize = 65536;
    }
    
    /**
     * Writes to localPath plus .temp and renames only after the read loop ends, so a partial
     * download never sits at localPath; failures are printed and logged, not thrown.
     */
    private void downloadFile() {

        HttpURLConnection httpc = null;
        InputStream is = null;
        try {
        	//创建文件流
            RandomAccessFile file = new RandomAccessFile(localPath+ ".temp", "rwd");
            //创建连接
            URL url = new URL(this.url);
            httpc = (HttpURLConnection) url.openConnection();
            httpc.setConnectTimeout(20000);
            httpc.disconnect();
            
            //获取流
            is = httpc.getInputStream();
            byte[] buffer = new byte[this.bufferSize];
            int readBytes = 0;
            //下载文件
            while ((readBytes = is.read(buffer)) != -1) {
                file.write(buffer, 0, readBytes);
            }
            //关闭流
            file.close();
            is.close();
            new File(localPath+ ".temp").renameTo(new File(localPath));
        } catch (Exception ex) {
            ex.printStackTrace();
    		Logger.logError("loadImageRun="+ex.toString());
        }finally{
        	if(httpc!=null){
        		httpc.disconnect();
        	}
        }
    }

    public final void startDownload(String url) {
        this.url = url;
        String[] t = url.split("/");
        fileName = t[t.length - 1];
        localPath = DeviceUtil.getStoragePath() + "/JuZiAD/" + fileName;
        //创建目录
        File adFilePath = new File(DeviceUtil.getStoragePath() + "/JuZiAD");
        if (!adFilePath.exists()) {
        	adFilePath.mkdirs();
        }
        
        // An existing file of that name counts as already downloaded, whatever its URL.
        boolean adImageExists = new File(localPath).exists();
        if (!adImageExists) {
        	downloadFile();
        }
    }
}
