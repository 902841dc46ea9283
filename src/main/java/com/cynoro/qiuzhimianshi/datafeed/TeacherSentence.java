/*
 * Holds one sentence's timing and text strings, plus the XML tag names used when lesson and tip
 * files are read, and turns the sentence's phone codes into bracketed symbol strings. GetPs2
 * triggers parsePS2, which makes sure the shared code-to-symbol map exists through initPhones. It
 * then splits mPs into word entries and passes each entry's code part to parsePhones. The result
 * is cached in mPs2 after the first build, so later changes to mPs do not show up in it.
 */
package com.cynoro.qiuzhimianshi.datafeed;

import java.util.HashMap;

public class TeacherSentence {
    
    /**
     * These element names are matched against lesson XML; DalilyTipMgr uses p, s, ot, tt, wd, w,
     * txt, pro, def and textstream to walk tip files.
     */
    public static final String P_ENTRY = "p";    
    public static final String P_S_ENTRY = "s";
    public static final String P_S_ST = "st";
    public static final String P_S_T = "t";
    public static final String P_S_PS_ENTRY = "ps";
    public static final String P_S_PS2_ENTRY = "ps2";
    public static final String P_S_ET = "et";
    public static final String P_S_OT_ENTRY = "ot";
    public static final String P_S_TT_ENTRY = "tt";

    public static final String P_S_WD_ENTRY = "wd";
    public static final String P_S_WD_W_ENTRY = "w";
    public static final String P_S_WD_W_TXT = "txt";
    public static final String P_S_WD_W_DEF = "def";
    public static final String P_S_WD_W_PRO = "pro";
    
    public static final String TEXT_STREAM_ENTRY = "textstream";
    
    public static final String MEDIA_ENTRY = "media";
    public static final String MEDIA_FILE = "file";
    public static final String MEDIA_FILE_SRC = "src";
    public static final String MEDIA_FILE_MIME = "mime";
    
    /* Sentence start time, end time, original text,
     * translated text and phonic symbols of that Sentence.
     */
    public String mSt = null;
    public String mEt = null;
    public String mOt = null;
    public String mTt = null;
    public String mPs = null;
    public String mCps = null;
    private String mPs2 = null;
    
    public boolean mSex = true;
    
    public static final String FEMALE_FLAG = "t2";
    public static final String MALE_FLAG = "t1";
    
    /**
     * Returns null while mPs is null; otherwise it builds mPs2 once and returns the cached string
     * on every later call.
     */
    public String GetPs2() {
        parsePS2();
        return mPs2;
    }
    
    
    public TeacherSentence() {
    }
    
    public TeacherSentence(String st, String et, String ot, String tt, String ps, String cps) {
        mSt = st;
        mEt = et;
        mOt = ot;
        mTt = tt;
        mPs = ps;
        
        mCps = cps;
    }
    
    
    /**
     * mPs is a comma-separated list of entries, each with exactly one colon splitting a word from
     * its space-separated phone codes; entries without exactly one colon are skipped. For mPs
     * "hi:hh ah ih", the codes "hh ah ih" become "hai", giving "[hai] ". An empty mPs splits into
     * one empty entry, which is skipped, so mPs2 becomes the empty string.
     */
    private void parsePS2(){
        if (null != mPs2) {
            return;
        }
        
        if (null == mPs) {
            return;
        }
        
        // parsePhones reads g_mapPhones without checking for null, so the map must be filled
        // before the loop runs.
        initPhones();
        
        String words[] = mPs.split(",");
        
        if ((words == null) || (words.length == 0) ) return;
        StringBuilder ps2 = new StringBuilder();
        for(String w : words){
            if(w == null) continue;
            String wordPhone[] = w.split(":");
            if((wordPhone==null) || (2!=wordPhone.length)) continue;
            ps2.append("[");
            ps2.append(parsePhones(wordPhone[1]));
            ps2.append("] ");
        }
        mPs2 = ps2.toString();
    }
    
    /**
     * Static and shared by all instances; initPhones builds it once and it is never cleared.
     */
    public static HashMap<String, String> g_mapPhones = null;
    
    /**
     * Maps each phone code, and the three code pairs "ah ih", "ah uh" and "eh ex", to its display
     * symbol. The pair keys hold a single space because parsePhones joins paired codes with one.
     */
    public static void initPhones() {
        if (null != g_mapPhones) {
            return;
        }
        
        g_mapPhones = new HashMap<String, String>();
        
        g_mapPhones.put("ii", "i" + ":");
        g_mapPhones.put("aa", "a" + ":");
        g_mapPhones.put("oo", "\u0254" + ":");
        g_mapPhones.put("uu", "u" + ":");
        g_mapPhones.put("ih", "i");
        g_mapPhones.put("eh", "e");
        g_mapPhones.put("ae", "\u00E6");
        g_mapPhones.put("ex", "\u0259");
        g_mapPhones.put("ah", "\u028C");
        g_mapPhones.put("oh", "\u0254");        
        g_mapPhones.put("uh", "u");
        g_mapPhones.put("ah ih", "ai");
        g_mapPhones.put("ah uh", "au");
        g_mapPhones.put("eh ex", "\u03B5\u0259");
        g_mapPhones.put("th", "\u03B8");
        g_mapPhones.put("sh", "\u0283");
        g_mapPhones.put("tg", "t\u0283");
        g_mapPhones.put("tr", "tr");
        g_mapPhones.put("zh", "d\u0292");
        g_mapPhones.put("dr", "dr");
        g_mapPhones.put("ng", "\u014B");
        g_mapPhones.put("dh", "\u00F0");
        g_mapPhones.put("pp", "p");
        g_mapPhones.put("tt", "t");
        g_mapPhones.put("kk", "k");
        g_mapPhones.put("ff", "f");
        g_mapPhones.put("ss", "s");
        g_mapPhones.put("hh", "h");
        g_mapPhones.put("bb", "b");
        g_mapPhones.put("dd","d");
        g_mapPhones.put("gg","g");
        g_mapPhones.put("vv","v");
        g_mapPhones.put("dd","d");
        g_mapPhones.put("zz","z");
        g_mapPhones.put("rr","r");
        g_mapPhones.put("ww","w");
        g_mapPhones.put("mm","m");
        g_mapPhones.put("nn","n");
        g_mapPhones.put("ll","l");
    }
    
    
    /**
     * Walks the space-separated codes from left to right and appends each code's symbol. Codes
     * with no map entry, including empty strings from repeated spaces, add nothing.
     */
    private String parsePhones(String phones) {
        
        String[] words = phones.split(" ");
        String strDestText = new String();
        String strSrcText = new String();
        for (int j=0; j<words.length; j++) {
            strSrcText = words[j];
            // After "ah" or "eh" the next code is checked. "ah ih", "ah uh" and "eh ex" are looked
            // up as one key and j moves past the second code, so "ah ih" yields "ai" instead of
            // the two single-code symbols back to back.
            if ("ah".equals(words[j])){
                if (j+1<words.length && ("ih".equals(words[j+1]) || "uh".equals(words[j+1]))) {
                    strSrcText += " ";
                    strSrcText += words[j+1];
                    j++;
                }
            }else if("eh".equals(words[j])){
                if (j+1<words.length && "ex".equals(words[j+1])) {
                    strSrcText += " ";
                    strSrcText += words[j+1];
                    j++;
                }
            }
            if (g_mapPhones.containsKey(strSrcText)) {
                strDestText += g_mapPhones.get(strSrcText);
            }
        }
        
        return strDestText;
    }

}
