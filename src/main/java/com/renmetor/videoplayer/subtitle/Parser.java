/*
 * Detects a subtitle file's charset and format, then parses the file on a background thread into
 * groups of timed elements. The source path, charset, type name and result list are static fields
 * shared with every subclass. A subclass created in iniInstance therefore reads the same file and
 * fills the same list that getSubtitleElements returns. Callers first get the instance for a path
 * with getInstance and then call startParseSubtitle. Its thread replaces mInstance with a
 * format-specific subclass, runs parse_l, then sorts each group and merges entries that have equal
 * times.
 */
package com.renmetor.videoplayer.subtitle;

import android.text.TextUtils;

import com.renmetor.videoplayer.utils.Utils;
import com.renmetor.videoplayer.utils.VideoLogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.universalchardet.UniversalDetector;

public class Parser  {
    private static Parser mInstance = null;
    protected static String type = "";
    protected static String mSource = "";
    protected static String mCharset;
    protected static List<SubtitleElements> subtitleElements; 
    
    /**
     * Returns the shared static list; startParseSubtitle sets it to null when parsing fails.
     */
    public List<SubtitleElements> getSubtitleElements(){
        return subtitleElements;
    }
    
    /**
     * The base class recognises no format, so parsing fails unless iniInstance swapped in a
     * subclass.
     */
    protected synchronized boolean parse_l() {
        return false;
    }
    
    protected void postParse(){
        
    }
    
    private FileInputStream fis = null;  
    private InputStreamReader is = null;
    private BufferedReader br = null;
    
    /**
     * Opens mSource with mCharset and keeps all three streams in fields so close() can release
     * them. Any failure, such as a missing file or an unknown charset name, is logged and gives
     * null.
     */
    protected BufferedReader getBufferedReader() {
        BufferedReader br = null;
        try {
            fis = new FileInputStream(mSource);
            is = new InputStreamReader(fis, mCharset);
            br = new BufferedReader(is);
            this.br = br;
        } catch (Exception e) {
            VideoLogger.w(getClass(), "Exception", e);
        }
        
        return br;
    }

    protected void close() {
        try {
            if(fis!=null){
                fis.close();
            }
            if(is!=null){
                is.close();  
            }
            if(br!=null){
                br.close();
            }
        } catch (IOException e) {
            VideoLogger.w(getClass(), "IOException", e);
        }
    }
    
    /**
     * Tries UniversalDetector first and returns its single answer if it names a charset. Otherwise
     * it scans the file in 1 KB chunks with nsDetector. While every chunk so far is ASCII, nothing
     * is fed to the detector; from the first non-ASCII chunk on, chunks are fed until it reports a
     * match. The result is {"ASCII"}, the detector's probable list, or {"GBK"} if the file cannot
     * be read.
     */
    public String[] detectCharsets(String filename) {
        try {
            String guessCharset = detect(filename);
            if (!TextUtils.isEmpty(guessCharset)) {
                String[] charsets = new String[] { guessCharset };
                return charsets;
            }
        } catch (IOException e) {
            VideoLogger.w(getClass(), "IOException", e);
        }
        
        boolean found = false;
        boolean ascii =true;
        
        byte[] buf = new byte[1024];
        nsDetector det = new nsDetector();
        
        FileInputStream fis;
        try {
            fis = new FileInputStream(filename);
            int len = 0;
            while ((len = fis.read(buf)) != -1) {
                if(ascii == true){
                    ascii = det.isAscii(buf, len);
                }
                
                if (ascii == true || found == true)
                    continue;
                else{
                    found = det.DoIt(buf, len, false);
                }
            }

            det.DataEnd();
            fis.close();

            if (ascii == true) {
                String[] charsets = new String[] { "ASCII" };
                return charsets;
            } else {
                String[] charsets = det.getProbableCharsets();
                return charsets;
            }
        } catch (IOException e) {
            VideoLogger.w(getClass(), "IOException", e);
        }

        String[] charsets = new String[] { "GBK" };
        return charsets;
    }
    
    /**
     * Feeds 4 KB chunks until end of file or until the detector is sure, then returns its charset
     * name, which is null when it found none.
     */
    private String detect(String filename) throws IOException {
        byte[] buf = new byte[4096];

        FileInputStream fis = new FileInputStream(filename);
        UniversalDetector detector = new UniversalDetector(null);
        int nread;
        while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
          detector.handleData(buf, 0, nread);
        }

        detector.dataEnd();
        String encoding = detector.getDetectedCharset();
        detector.reset();
        fis.close();
        
        return encoding;
    }

    /**
     * Returns the cached instance when the path is unchanged. Otherwise it records the new path,
     * and unless the current instance is a plain Parser, it replaces that instance with a new
     * Parser and clears the shared results.
     */
    public static Parser getInstance(String fPath) {
        if(mSource.equals(fPath) && mInstance!=null){
            return mInstance;
        }else{
            if(mInstance==null || !mInstance.getClass().equals(Parser.class)){
                mInstance= new Parser();
                subtitleElements = null;
            }
            mSource = fPath;
            return mInstance;
        }
    }
    
    /**
     * Opens the file once for each candidate charset and uses the first non-empty trimmed line to
     * pick the subclass. "[Script Info]" selects SSA, "<SAMI>" selects SAMI, a bracketed
     * two-character tag followed by ':' selects LRC, and a line of only digits selects SRT. If no
     * rule matches, mInstance stays as it was.
     */
    private void iniInstance(){
        String[] charsets = mInstance.detectCharsets(mSource);
        for(String charset : charsets){
            mCharset = charset;
            VideoLogger.d("Parser", "Try charset:" + charset);
            BufferedReader br = mInstance.getBufferedReader();
            if (br == null) {
                break;
            }

            try {  
                String inputLine = null;
                // only the first non-empty line decides the subtitle format
                while ((inputLine = br.readLine()) != null) {  
                    inputLine = Utils.trim(inputLine);  
  
                    if (!TextUtils.isEmpty(inputLine)) {  
                        if(inputLine.contains("[Script Info]")){  
                            mInstance = new SSAParser();  
                        }else if(inputLine.matches(".*<SAMI>.*")){  
                            mInstance = new SamiParser();  
                        }else if(inputLine.matches(".*\\[[A-Za-z0-9]{2}:+.*")){  
                            mInstance = new LrcParser();  
                        }else if(inputLine.matches("[0-9]+")){  
                            mInstance = new SrtParser();  
                        }  
                        break;
                    }  
                }  
            }catch (IOException e) {
                VideoLogger.w("Parser", "can not get instance of Parser" , e);
            }
            
            mInstance.close();
        }
    }
    
    public void startParseSubtitle() {  
        Runnable parseSubtitleRunnable = new Runnable() {  
            @Override  
            public void run() {  
                // This runs on the new thread, so format detection and file reading do not block
                // the caller.
                iniInstance();
                
                VideoLogger.d("Parser", "Start to parseSubtitle ...");  
                
                if (!mInstance.parse_l()) {  
                    subtitleElements = null;
                    VideoLogger.d(Parser.class, "Parse subtitle failed, path: " + mSource); 
                }else{
                    for(SubtitleElements subtitleElement : subtitleElements){
                        if(subtitleElement!=null && subtitleElement.elements!=null){
                            Utils.ComparatorSubtitle comparator = new Utils.ComparatorSubtitle();
                            Collections.sort(subtitleElement.elements, comparator);
                            
                            int len = subtitleElement.elements.size();
                            List<SubtitleElement> tmpList = new ArrayList<SubtitleElement>();
                            // The first element is kept, and each odd index is compared with the
                            // element before it. When both start and end times match, the element
                            // is folded into the one before, and its text is appended on a new
                            // line if the trimmed texts differ. For example, A(0–1000, "a"),
                            // B(0–1000, "b"), C gives [A with "a\nb", C].
                            tmpList.add(subtitleElement.elements.get(0));
                            
                            for(int i=1; i<len; i++){
                                SubtitleElement tmp = subtitleElement.elements.get(i);
                                if(i%2==0){
                                    tmpList.add(tmp);
                                }else{
                                    SubtitleElement lastTmp = subtitleElement.elements.get(i-1);
                                    if(lastTmp.startTime==tmp.startTime && lastTmp.endTime==tmp.endTime){
                                        if(!lastTmp.text.trim().equals(tmp.text.trim())){
                                            lastTmp.text += "\n" + tmp.text;
                                        }
                                    }else{
                                        tmpList.add(tmp);
                                    }
                                }
                            }
                            subtitleElement.elements = tmpList;
                        }
                    }
                    
                    // Only LRC end times come from the next start, so they are filled in after
                    // sorting and merging; the other formats set end times while parsing.
                    if (mInstance instanceof LrcParser)
                        mInstance.postParse();
                }
            }  
        };  
        
        new Thread(parseSubtitleRunnable).start();
    } 
}
