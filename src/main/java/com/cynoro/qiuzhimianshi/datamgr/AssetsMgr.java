/*
 * Loads the list of courses offered by this app from the bundled asset resource/main.xml and
 * caches it. getAssetsList walks the root, body, pkgs and pkg elements and keeps the pkg whose
 * title attribute equals the app_name string resource. It turns each of that pkg's course elements
 * into an AssetInfo. destroy drops the cache, so the next call parses the file again.
 */
package com.cynoro.qiuzhimianshi.datamgr;

import android.content.Context;

import com.cynoro.qiuzhimianshi.R;
import com.cynoro.qiuzhimianshi.datafeed.AssetInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AssetsMgr {
    /**
     * Stays null until a matching pkg with at least one course is parsed; while it is null, every
     * getAssetsList call rereads and reparses the asset.
     */
    private ArrayList<AssetInfo> mAssets;
    private Context mContext;
    
    public AssetsMgr(Context context) {
        mContext = context;
    }
    
    public void destroy() {
        if (mAssets != null) {
            mAssets.clear();
        }
        
        mAssets = null;
    }
    
    /**
     * Returns null when body or pkgs does not occur exactly once, when a matching pkg has no
     * course elements, or when no pkg title matches. Exceptions are printed, and whatever mAssets
     * holds at that point is returned.
     */
    public ArrayList<AssetInfo> getAssetsList() {
        if (mAssets == null) { 
            try {
                InputStream fileStream = mContext.getAssets().open("resource/main.xml");
                if (fileStream == null) {
                    return null;
                }
                
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document mainDoc = builder.parse(fileStream);
                fileStream.close();
                
                if (mainDoc == null) {
                    return null;
                }
                
                Element root = mainDoc.getDocumentElement();
                if (root == null) {
                    return null;
                }
                
                // getElementsByTagName counts descendants at any depth, so a second body nested
                // anywhere under the root makes the count differ from 1 and ends the load.
                NodeList bodyList = root.getElementsByTagName("body");
                if (bodyList.getLength() != 1) {
                    return null;
                }
                
                Element bodyRoot = (Element)bodyList.item(0);
                NodeList pkgsList = bodyRoot.getElementsByTagName("pkgs");
                if (pkgsList.getLength() != 1) {
                    return null;
                }
                
                Element pkgsRoot = (Element)pkgsList.item(0);
                NodeList pkgList = pkgsRoot.getElementsByTagName("pkg");
                for (int j=0; j<pkgList.getLength(); j++) {
                    Element pkgItemNode = (Element) pkgList.item(j);
                    // Each matching pkg assigns a fresh list, so if several titles match, only the
                    // last one's courses are kept.
                    if (pkgItemNode.getAttribute("title").compareTo(mContext.getResources().getString(R.string.app_name)) == 0) {
                        NodeList courseList = pkgItemNode.getElementsByTagName("course");
                        if (courseList == null || courseList.getLength() == 0) {
                            return null;
                        }

                        int courseLen = courseList.getLength();

                        if (courseLen == 0) {
                            return null;
                        }
                        
                        mAssets = new ArrayList<AssetInfo>();
                        
                        for (int i = 0; i < courseLen; i++) { 
                            Element pNode = (Element) courseList.item(i);
                         
                            if (pNode != null) { 
                                
                                String title = pNode.getAttribute("title");
                                String fileName = pNode.getAttribute("file");
                                
                                // AssetInfo takes the file name first and the title second.
                                AssetInfo assetInfo = new AssetInfo(fileName, title);
                                mAssets.add(assetInfo);
                            }
                        }
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return mAssets;
    }
}
