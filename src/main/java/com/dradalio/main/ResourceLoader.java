/*
 * Opens a stream for a resource name. Names that look like URLs are opened directly. Other names
 * are read fully into memory from a local file or from the class loader's resources and returned
 * as a ByteArrayInputStream. If a non-URL resource fails with an IOException, the caller gets a
 * RuntimeException instead of a null stream.
 */
package com.dradalio.main;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 资源文件加载
 * 1.从指定位置打开一个资源流
 * 2.从资源包里面获取某个资源的具体数据
 * 
 */
abstract class ResourceLoader{

    private static ClassLoader classLoader;

    static {
        try {
            classLoader = ResourceLoader.class.getClassLoader();
        } catch (Throwable t) {
            classLoader = null;
        }
    }

    /**
     * 从指定位置打开一个资源流
     * @param resName 
     * @return 资源流
     */
    protected static InputStream openStream(String resName){
        GrowableBuffer buffer;
        InputStream result;
        // "file:" anywhere, or ":/" after the first character, marks a URL. If opening it fails,
        // the error is logged and null is returned.
        if(resName.indexOf("file:") >= 0 || resName.indexOf(":/") > 0) {
            result = null;
            try {
                result = new URL(resName).openStream();
                result = new BufferedInputStream(result);
            }
            catch(Exception e) {
                Log.e("openStream", "resName =" + resName, e);
            }
        }
        else {
            buffer = loadResource(resName);
            result = new ByteArrayInputStream(buffer.getData());
        }
        return result;
    }
    
    private static GrowableBuffer loadResource(String resName){
        InputStream stream;
        GrowableBuffer out;
        GrowableBuffer growablebuffer = null;
        if(resName != null) {
            // The leading slash is dropped because ClassLoader.getResourceAsStream expects names
            // without it.
            if(resName.startsWith("/")) {
                resName = resName.substring(1);
            }
            // A "$" prefix forces the local-file path; otherwise a file existing at the relative
            // path is preferred over a class loader resource.
            if(!resName.startsWith("$") && !new File(resName).exists()) {
                stream = classLoader.getResourceAsStream(resName);
                stream = new BufferedInputStream(stream);
            }
            else {
                try {
                    // 去掉$前缀后按本地文件打开
                    if(resName.startsWith("$")) {
                        resName = resName.substring(1, resName.length());
                    }
                    stream = new FileInputStream(new File(resName));
                    stream = new BufferedInputStream(stream);
                }
                catch(FileNotFoundException e) {
                    stream = null;
                    Log.e("FileNotFoundException", "resName =" + resName);
                }
            }
            out = new GrowableBuffer();
            try {
                out.readFrom(stream);
                stream.close();
                // reset only zeroes the counter, so getData in openStream still returns every byte
                // read.
                out.reset();
                growablebuffer = out;
            }
            catch(IOException e) {
            }
            // An IOException while reading leaves this null and is turned into an unchecked error
            // that names the resource.
            if(growablebuffer == null) {
                throw new RuntimeException((new StringBuilder()).append(resName).append("file not found").toString());
            }
        }
        return growablebuffer;
    }

}
