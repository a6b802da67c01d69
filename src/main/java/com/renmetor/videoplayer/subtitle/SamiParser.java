/*
 * Parses SAMI files. Every line containing a "<SYNC Start=n" tag opens a new subtitle element with
 * start time n, and following lines without such a tag are HTML-decoded and appended to that
 * element's text. Lines before the first SYNC line are ignored. After reading, each element
 * without an end time ends where the next one begins, and the whole list is added as one group to
 * Parser's shared results.
 */
package com.renmetor.videoplayer.subtitle;

import android.text.Html;

import com.renmetor.videoplayer.utils.VideoLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SamiParser extends Parser {

    /**
     * This is added to the last element's start to give its end time.
     */
    private int maxValue = Integer.MAX_VALUE;
    private SubtitleElement eachLineElement;
    private List<SubtitleElement> mWholeSubElements;
    private SubtitleElements mSubtitleElements;

    public SamiParser() {
        super();
        type = "sami";
    }
    
    @Override
    protected synchronized boolean parse_l() {

        boolean status = true ;
        BufferedReader br = getBufferedReader(); 
        mWholeSubElements = new ArrayList<SubtitleElement>();
        mSubtitleElements = new SubtitleElements();
        // stated or startEnd becomes true at the first line with a SYNC start tag, and from then
        // on every line is processed.
        boolean stated = false;
        boolean startEnd = false;
        
        if (br == null) {
            status = false;
        } else {
            Pattern startPattern = Pattern.compile(".*<SYNC Start=(\\d+)>.*", Pattern.CASE_INSENSITIVE);
            Pattern startEndPattern = Pattern.compile(".*<SYNC Start=(\\d+.+)End=(\\d+)>", Pattern.CASE_INSENSITIVE);
            Pattern subStringPatter = Pattern.compile(".*<SYNC Start=(\\d+)", Pattern.CASE_INSENSITIVE);
            String smiTempt = "";
            try {
                String data = null;
                while ((data = br.readLine()) != null) {
                    if(!stated && startPattern.matcher(data).find()){
                        stated = true;
                    }
                    if(!stated && !startEnd && startEndPattern.matcher(data).find()){
                        startEnd = true;
                    }
                    if(!stated && !startEnd){
                        continue;
                    }
                    Matcher matcher = subStringPatter.matcher(data);
                    if(matcher.find()){
                        // replaceFirst removes the tag prefix through the digits, and removing
                        // that remainder from the line leaves the prefix, so the number after '='
                        // is the start. For example, "<SYNC Start=1000><P>Hi" leaves "<SYNC
                        // Start=1000" and a start of 1000.
                        String sub = matcher.replaceFirst("");
                        sub = data.replace(sub, "");
                        eachLineElement = new SubtitleElement();
                        eachLineElement.startTime = Integer.parseInt(sub.substring((sub.indexOf("=")+1)));
                        // The first line's text is the text after its first '>', e.g. "<P>Hi",
                        // HTML-decoded like the lines that follow.
                        smiTempt = Html.fromHtml(data.substring(data.indexOf(">")+1)).toString();
                        eachLineElement.text = smiTempt.trim();
                        mWholeSubElements.add(eachLineElement);
                    }else{
                        // Continuation lines accumulate in smiTempt, so the element's text is the
                        // trimmed concatenation of all decoded lines since its SYNC tag.
                        smiTempt = smiTempt + Html.fromHtml(data);
                        eachLineElement.text = smiTempt.trim();
                    }
                }
            } catch (IOException e) {
                VideoLogger.w(getClass(), "IOException", e);
                status = false;
            }
            close();
            
            if (mWholeSubElements.size() == 0) {
                status = false;
            }
            for(int i = 0; i < mWholeSubElements.size(); i++){
                // Elements whose end time is still 0 take the next element's start, and the last
                // one takes its start plus maxValue.
                if(mWholeSubElements.get(i).endTime == 0){
                    if(i < mWholeSubElements.size() - 1){
                        mWholeSubElements.get(i).endTime = mWholeSubElements.get(i + 1).startTime;
                    }else{
                        mWholeSubElements.get(i).endTime = mWholeSubElements.get(i).startTime + maxValue;
                    }
                }
            }
            
            mSubtitleElements.elements = mWholeSubElements;

            if (subtitleElements == null) {
                subtitleElements = new ArrayList<SubtitleElements>();
            } 

            subtitleElements.add(mSubtitleElements);
        }
        
        return status;
    }
}
