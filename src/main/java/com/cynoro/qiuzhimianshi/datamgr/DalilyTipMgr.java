/*
 * Picks one tip sentence per calendar day from bundled XML files under the oneday assets folder
 * and exposes its original text, translation and word list. The constructor runs init:
 * getSharedData turns the stored day and sentence index into a file number and position, then
 * parseFile loads that sentence into mDailyTipInfo. setSharedData writes the day and index back to
 * private SharedPreferences. Until it is called, the next launch computes its index from the old
 * stored values.
 */
package com.cynoro.qiuzhimianshi.datamgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.cynoro.qiuzhimianshi.datafeed.DailyTipInfo;
import com.cynoro.qiuzhimianshi.datafeed.TeacherSentence;
import com.cynoro.qiuzhimianshi.util.PublicFunc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DalilyTipMgr{
    Context mContext;
    private final String DALILY_DIR_NAME="oneday";
    private final String DALILY_INFO_NAME="dalily_info";
    private final String LAST_MODIFY= "last_modify";
    private final String LAST_SENTENCE= "last_sentence";
    /**
     * The number of tip sentences assumed for every file in the oneday folder. getSharedData uses
     * it both to count all tips and to split an index into a file number and a position.
     */
    private final int FILE_SENTENCE_SIZE=5;
    
    /**
     * The stored day in milliseconds, where zero means no saved data. setSharedData replaces zero
     * with the current time before saving.
     */
    long mModify=0;
    int mSentence=0;
    
    /**
     * File numbers start at 1, so index 0 maps to oneday/1.xml, while mPosInFile is zero-based.
     */
    int mFileName=1;
    int mPosInFile=0;
    
    DailyTipInfo mDailyTipInfo=new DailyTipInfo();
    
    public DalilyTipMgr(Context c){
        mContext=c;
        init();
    }
    
    /**
     * Saves mSentence together with mModify, which getSharedData sets to the current time whenever
     * saved data existed, so the next launch compares against today's date. commit writes
     * synchronously.
     */
    public void setSharedData(){
        SharedPreferences preferences=mContext.getSharedPreferences(DALILY_INFO_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        if(0==mModify){
            mModify=System.currentTimeMillis();
        }
        editor.putLong(LAST_MODIFY, mModify);
        editor.putInt(LAST_SENTENCE, mSentence);
        editor.commit();
    }
    /**
     * These getters return what parseFile stored; any field it could not find keeps the initial
     * value from DailyTipInfo.
     */
    public String getOt(){
        return mDailyTipInfo.mOt;
    }
    public String getTt(){
        return mDailyTipInfo.mTt;
    }
    public ArrayList<DailyTipInfo.DailyTipWInfo> getWs(){
        return mDailyTipInfo.mWs;
    }
    
    /**
     * Init params.
     */
    private void init(){
        getSharedData();
        parseFile();
    }
    
    /** 
     * Load cached data.
     */
    private boolean getSharedData(){
        boolean nRetCode=false;
        SharedPreferences preferences=mContext.getSharedPreferences(DALILY_INFO_NAME, Context.MODE_PRIVATE);
        do{
            if(null==preferences){break;}
            long lastModify=preferences.getLong(LAST_MODIFY, 0);
            int lastSentence=preferences.getInt(LAST_SENTENCE, 0);
            // Without a stored time, mSentence stays 0 and the first sentence of oneday/1.xml is
            // shown.
            if(0!=lastModify){
                String lastDate=DateFormat.format("yyyy/MM/dd", lastModify).toString();
                mModify=System.currentTimeMillis();
                String curDate=DateFormat.format("yyyy/MM/dd", mModify).toString();
               
                // Dates are compared as yyyy/MM/dd text in the default time zone. The index
                // therefore moves forward by one on the first launch of any later day, however
                // many days have passed, and stays the same for further launches that day.
                if(!lastDate.equals(curDate)){
                    mSentence=lastSentence+1;
                }else{
                    mSentence=lastSentence;
                }
                try{
                    //All tips shown, begin again from the first one.
                    int nTipN=mContext.getAssets().list(DALILY_DIR_NAME).length*FILE_SENTENCE_SIZE;
                    // nTipN is the number of entries in the folder times five; for example, three
                    // files give 15, so index 15 wraps to 0. If listing fails, the index is used
                    // without wrapping.
                    if(0<nTipN){mSentence%=nTipN;}
                } catch(IOException e) {
                }
                // For example, index 7 gives file 7/5+1 = 2 and position 7%5 = 2, which is the
                // third s element of oneday/2.xml.
                mFileName=mSentence/FILE_SENTENCE_SIZE+1;//Instead of div module, begin file with 1.
                mPosInFile=mSentence%FILE_SENTENCE_SIZE;
            }
            nRetCode=true;
        }while(false);
        return nRetCode;
    }
    
    /**
     * Returns false when the asset cannot be opened, a required element is missing, or any
     * exception occurs. In that case mDailyTipInfo is left untouched or only partly filled; init
     * ignores the result.
     */
    private boolean parseFile(){
        boolean nRetCode=false;
        String fileName=DALILY_DIR_NAME+File.separator+mFileName+".xml";
        InputStream inputStream=null;
        try{
            inputStream=mContext.getAssets().open(fileName);
        } catch(IOException e1) {
            e1.printStackTrace();
        }
        do{
            if(null==inputStream){break;}
            
            Document doc=PublicFunc.getXMLDocument(inputStream);
            if(null==doc){break;}
            try{
                Element root=doc.getDocumentElement();
                if(null==root){break;}
                
                // Only the first body, the first textstream inside it and the first p inside that
                // are used. The sentence is chosen among the s elements under that p, found at any
                // depth.
                NodeList bodyList=root.getElementsByTagName("body");
                if(null==bodyList||0==bodyList.getLength()){break;}
                Element bodyRoot=(Element)bodyList.item(0);
                
                NodeList textstreamList=bodyRoot.getElementsByTagName(TeacherSentence.TEXT_STREAM_ENTRY);
                if(null==textstreamList||0==textstreamList.getLength()){break;}
                Element textstreamRoot=(Element)textstreamList.item(0);
    
                NodeList pList=textstreamRoot.getElementsByTagName(TeacherSentence.P_ENTRY);
                if(null==pList||0==pList.getLength()){break;}
                Element pRoot=(Element)pList.item(0);
                
                NodeList sList=pRoot.getElementsByTagName(TeacherSentence.P_S_ENTRY);
                if(null==sList||0==sList.getLength()){break;}
                int sLen=sList.getLength();
                // A file with fewer s elements than expected falls back to its last one; for
                // example, position 4 in a file of 3 sentences picks index 2.
                if(mPosInFile>=sLen){//array adress from 0.
                    mPosInFile=sLen-1;
                }
                Element sRoot=(Element)sList.item(mPosInFile);
                if(null==sRoot){break;}
                
                NodeList cNodeList;
                // For each field, the text of the first child of the first matching element is
                // taken; if that element has no child, the field is left unset.
                cNodeList=sRoot.getElementsByTagName(TeacherSentence.P_S_OT_ENTRY);
                if(null!=cNodeList  &&  0!=cNodeList.getLength()){
                    Node node=cNodeList.item(0).getFirstChild();
                    if(null!=node)
                        mDailyTipInfo.mOt=node.getNodeValue();
                }
                
                cNodeList=sRoot.getElementsByTagName(TeacherSentence.P_S_TT_ENTRY);
                if(null!=cNodeList  &&  0!=cNodeList.getLength()){
                    Node node=cNodeList.item(0).getFirstChild();
                    if(null!=node)
                        mDailyTipInfo.mTt=node.getNodeValue();
                }
                
                cNodeList=sRoot.getElementsByTagName(TeacherSentence.P_S_WD_ENTRY);
                if(null!=cNodeList  &&  0!=cNodeList.getLength()){
                    Element eLemWD=(Element)cNodeList.item(0);
                    NodeList wNodeList=eLemWD.getElementsByTagName(TeacherSentence.P_S_WD_W_ENTRY);
                    if(null!=wNodeList){
                        int wLen=wNodeList.getLength();
                        // Each w element adds one entry in document order; a missing txt, pro or
                        // def is passed to addWInfo as null.
                        for(int i=0;i<wLen;++i){
                            Element wElement=(Element)wNodeList.item(i);
                            if(null==wElement){continue;}
                            
                            String txt=null;
                            NodeList wList=wElement.getElementsByTagName(TeacherSentence.P_S_WD_W_TXT);
                            do{
                                if(null==wList  ||  0==wList.getLength()){break;}
                                Node node=wList.item(0).getFirstChild();
                                if(null!=node)
                                    txt=node.getNodeValue();
                            }while(false);
                            
                            String pro=null;
                            wList=wElement.getElementsByTagName(TeacherSentence.P_S_WD_W_PRO);
                            do{
                                if(null==wList  ||  0==wList.getLength()){break;}
                                Node node=wList.item(0).getFirstChild();
                                if(null!=node)
                                    pro=node.getNodeValue();
                            }while(false);
                            
                            String def=null;
                            wList=wElement.getElementsByTagName(TeacherSentence.P_S_WD_W_DEF);
                            do{
                                if(null==wList  ||  0==wList.getLength()){break;}
                                Node node=wList.item(0).getFirstChild();
                                if(null!=node)
                                    def=node.getNodeValue();
                            }while(false);
                            
                            mDailyTipInfo.addWInfo(txt, pro, def);
                        }
                    }
                }
                nRetCode=true;
                
            }catch(Exception e){
                
            }
        }while(false);
        return nRetCode;
    }
}
