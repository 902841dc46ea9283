/*
 * Keeps one shared set of reading preferences, along with the current lesson and sentence
 * position, and saves them as a small XML file at the path supplied by FilePathMgr.
 * getSettingsInfo lazily creates the single instance with the constructor defaults.
 * readSettingsInfo then overwrites any field whose element is found in the file, and
 * saveSettingsInfo replaces the file with the text that writeSettingsInfo builds from all seven
 * fields. The element names written and read must stay identical, since reading matches them by
 * name and quietly keeps the current value when one is missing.
 */
package com.cynoro.qiuzhimianshi.datafeed;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class SettingsInfo {
    /**
     * Created on the first getSettingsInfo call and then returned to every caller, so all callers
     * read and change the same fields.
     */
    private static SettingsInfo mInstance;
    
    public boolean mShowTranslate;
    public boolean mReadAlong;
    public int mIntermediate;
    public boolean mReadConsistent;    
    public boolean mShowTranscript;
    
    public int mCurLesson;
    public int mCurSentence;
    
    public static final int MIN_INTERMEDIATE = 0;    
    public static final int MAX_INTERMEDIATE = 60000;    
    
    /**
     * These defaults apply when no settings file exists or an element is absent from it:
     * translation shown, read-along off, mIntermediate 10, consistent reading on, transcript
     * hidden, lesson 0, sentence 0.
     */
    private SettingsInfo() {
        mShowTranslate = true;
        mReadAlong = false;
        
        mIntermediate = 10;
        mReadConsistent = true;
        
        mShowTranscript = false;
        mCurLesson = 0;
        mCurSentence = 0;
    }
    
    
    public static SettingsInfo getSettingsInfo() {
        if (mInstance == null) {
            mInstance = new SettingsInfo();
        }
        
        return mInstance;
    }
    
    /**
     * Returns at once when the path is null or the file does not exist, so the current values stay
     * in effect. I/O and XML errors can only come from newDocumentBuilder or parse, before any
     * field is assigned, so such a failure leaves every field unchanged.
     */
    public void readSettingsInfo(Context context) {
        FilePathMgr fileMgr = FilePathMgr.getInstance(context);
        
        String filePath = fileMgr.getSettingsPath();
        if (filePath == null) {
            return;
        }
        
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
            Document doc = builder.parse(file);
            
            if (doc == null) {
                return;
            }
            
            Element root = doc.getDocumentElement();
            
            // getElementsByTagName searches all descendants of the root. A value is taken only
            // when exactly one element of that name exists and it has a first child, so zero or
            // duplicate elements leave the field as it was. Boolean.valueOf yields true only for
            // the text "true" in any letter case, so any other text reads as false.
            NodeList childnodes = root.getElementsByTagName("ShowTranslate");
            if (childnodes != null && 1 == childnodes.getLength()) {
                Node node = childnodes.item(0).getFirstChild();
                if (node != null) {
                    mShowTranslate = Boolean.valueOf(node.getNodeValue());
                }
            }
            
            childnodes = root.getElementsByTagName("ReadAlong");
            if (childnodes != null && 1 == childnodes.getLength()) {
                Node node = childnodes.item(0).getFirstChild();
                if (node != null) {
                    mReadAlong = Boolean.valueOf(node.getNodeValue());
                }
            }
            
            // Integer.valueOf parses decimal text; for example, <Intermediate>10</Intermediate>
            // sets mIntermediate to 10.
            childnodes = root.getElementsByTagName("Intermediate");
            if (childnodes != null && 1 == childnodes.getLength()) {
                Node node = childnodes.item(0).getFirstChild();
                if (node != null) {
                    mIntermediate = Integer.valueOf(node.getNodeValue());
                }
            }
            
            childnodes = root.getElementsByTagName("ReadConsistent");
            if (childnodes != null && 1 == childnodes.getLength()) {
                Node node = childnodes.item(0).getFirstChild();
                if (node != null) {
                    mReadConsistent = Boolean.valueOf(node.getNodeValue());
                }
            }
            
            childnodes = root.getElementsByTagName("ShowTranscript");
            if (childnodes != null && 1 == childnodes.getLength()) {
                Node node = childnodes.item(0).getFirstChild();
                if (node != null) {
                    mShowTranscript = Boolean.valueOf(node.getNodeValue());
                }
            }
            
            childnodes = root.getElementsByTagName("CurLesson");
            if (childnodes != null && 1 == childnodes.getLength()) {
                Node node = childnodes.item(0).getFirstChild();
                if (node != null) {
                    mCurLesson = Integer.valueOf(node.getNodeValue());
                }
            }
            
            childnodes = root.getElementsByTagName("CurSentence");
            if (childnodes != null && 1 == childnodes.getLength()) {
                Node node = childnodes.item(0).getFirstChild();
                if (node != null) {
                    mCurSentence = Integer.valueOf(node.getNodeValue());
                }
            }
            
            
        } catch (IOException ex) {
        } catch(SAXException ex) {
        } catch(ParserConfigurationException ex) {
        }
    }
    
    /**
     * Writes the whole text from writeSettingsInfo and replaces any earlier file contents. A null
     * path skips the save, and open or write failures are caught and dropped, so the caller gets
     * no signal of whether the file was written.
     */
    public void saveSettingsInfo(Context context) {
        FilePathMgr fileMgr = FilePathMgr.getInstance(context);
        
        String filePath = fileMgr.getSettingsPath();
        if (filePath == null) {
            return;
        }
        
        String text = writeSettingsInfo();

        try (FileOutputStream fOut = new FileOutputStream(filePath)) {
            OutputStreamWriter osw = new OutputStreamWriter(fOut);

            // Write the string to the file
            osw.write(text);
            osw.close();
            fOut.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }
    
    /**
     * Builds the XML in a StringWriter and returns it. On any exception it logs the error and
     * returns whatever text had been produced so far, which may be an unfinished document.
     */
    private String writeSettingsInfo() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // start DOCUMENT
            serializer.startDocument("UTF-8", true);

            // The root element carries Version="1", which readSettingsInfo does not check. Each
            // field follows as a child whose text is String.valueOf of the value; for example,
            // mShowTranslate true gives <ShowTranslate>true</ShowTranslate> and mCurLesson 3 gives
            // <CurLesson>3</CurLesson>.
            serializer.startTag("", "SettingsInfo");
            serializer.attribute("", "Version", "1");
            
            serializer.startTag("", "ShowTranslate");
            serializer.text(String.valueOf(mShowTranslate));
            serializer.endTag("", "ShowTranslate");
            
            serializer.startTag("", "ReadAlong");
            serializer.text(String.valueOf(mReadAlong));
            serializer.endTag("", "ReadAlong");

            serializer.startTag("", "Intermediate");
            serializer.text(String.valueOf(mIntermediate));
            serializer.endTag("", "Intermediate");

            serializer.startTag("", "ReadConsistent");
            serializer.text(String.valueOf(mReadConsistent));
            serializer.endTag("", "ReadConsistent");

            serializer.startTag("", "ShowTranscript");
            serializer.text(String.valueOf(mShowTranscript));
            serializer.endTag("", "ShowTranscript");
            
            serializer.startTag("", "CurLesson");
            serializer.text(String.valueOf(mCurLesson));
            serializer.endTag("", "CurLesson");
            
            serializer.startTag("", "CurSentence");
            serializer.text(String.valueOf(mCurSentence));
            serializer.endTag("", "CurSentence");
            
            serializer.endTag("", "SettingsInfo");
            serializer.endDocument();

        } catch (Exception e) {
            Log.e("I/O", e.toString());
        }
        
        return writer.toString();
    }
}
