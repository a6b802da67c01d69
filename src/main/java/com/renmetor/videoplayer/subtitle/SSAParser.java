/*
 * Parses SSA/ASS subtitle scripts line by line in three stages. It waits for the "[Events]"
 * header, then reads a "Format:" line to learn which comma-separated columns hold the start time,
 * end time and text. From then on it turns each "Dialogue:" line into a subtitle element. The
 * elements form one group appended to Parser's shared list. Times are "h:mm:ss.cc" strings
 * converted to milliseconds, and the text loses override blocks and angle-bracket tags, with "\N"
 * turned into "<br>".
 */
package com.renmetor.videoplayer.subtitle;

import com.renmetor.videoplayer.utils.Utils;
import com.renmetor.videoplayer.utils.VideoLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SSAParser extends Parser {

    /**
     * These are column positions from the Format line, and 0 means not yet found; see
     * isFormatParsed.
     */
    private int startTimeIndex = 0;
    private int endTimeIndex = 0;
    private int textIndex = 0;
    
    /**
     * Set once the "[Events]" header has been seen, and never reset on this instance.
     */
    private boolean isFormatFound = false;

    /**
     * Only entries 1, 2 and 9 (Start, End, Text) are compared against the Format columns.
     */
    private final String FORMAT[] = { 
        "Layer", 
        "Start", 
        "End", 
        "Style",
        "Name", 
        "MarginL", 
        "MarginR", 
        "MarginV", 
        "Effect",
        "Text"
    };

    public SSAParser() {
        super();
        type = "ssa";
    }

    @Override
    protected synchronized boolean parse_l() {

        boolean status = true;

        SubtitleElements subtitleElements = new SubtitleElements();

        BufferedReader br = getBufferedReader();

        if (br == null) {
            // A null reader fails without adding a group; later failures still append the group
            // below.
            status = false;
        } else {
            try {
                String inputLine = null;

                while ((inputLine = br.readLine()) != null) {
                    SubtitleElement element = parseRawData(inputLine);

                    if (element != null) {
                        if (subtitleElements.elements == null) {
                            subtitleElements.elements = new ArrayList<SubtitleElement>();
                        }

                        subtitleElements.elements.add(element);
                    }
                }

            } catch (IOException e) {
                VideoLogger.w(getClass(), "parse error", e);
                status = false;
            }

            close();

            // The element list is created only when the first Dialogue line parses, so null means
            // no dialogue was found.
            if (subtitleElements.elements == null || subtitleElements.elements.size() == 0) {
                status = false;
            }

            if (this.subtitleElements == null) {
                this.subtitleElements = new ArrayList<SubtitleElements>();
            }

            this.subtitleElements.add(subtitleElements);

        }

        return status;
    }

    // this function will be invoked in background
    public SubtitleElement parseRawData(String inputLine) {

        SubtitleElement element = null;

        // A line that completes a stage yields no element. Until all three indexes are set, every
        // later line is retried as a Format line.
        if (isFormatFound == false) {
            findFormat(inputLine);
        } else if (isFormatParsed()) {
            element = parseElement(inputLine);
        } else {
            parseFormat(inputLine);
        }

        return element;
    }

    private boolean findFormat(String inputLine) {

        if (isFormatFound) {
            return isFormatFound;
        }

        inputLine = Utils.trim(inputLine);

        if (inputLine.equals("[Events]")) {
            isFormatFound = true;
        }

        return isFormatFound;
    }

    private boolean isFormatParsed() {

        if (startTimeIndex == 0 || endTimeIndex == 0 || textIndex == 0) {
            return false;
        } else {
            return true;
        }
    }

    private boolean parseFormat(String inputLine) {

        boolean status = false;

        String content = Utils.trim(inputLine);

        if (content.startsWith("Format:")) {

            // try to parse "Format: Layer, Start, End, Style,
            // Name, MarginL, MarginR, MarginV, Effect,
            // Text"

            String[] slices = content.split(":");

            // Exactly one ':' is required. "Format: Layer, Start, End, Style, Name, MarginL,
            // MarginR, MarginV, Effect, Text" becomes ten columns, giving start 1, end 2 and text
            // 9.
            if (slices.length == 2) {

                slices = slices[1].split(",");

                if (slices.length >= 3) {
                    for (int index = 0; index < slices.length; index++) {
                        slices[index] = slices[index].trim();

                        if (slices[index].equals(FORMAT[1])) {
                            startTimeIndex = index;
                        } else if (slices[index].equals(FORMAT[2])) {
                            endTimeIndex = index;
                        } else if (slices[index].equals(FORMAT[9])) {
                            textIndex = index;
                        }
                    }

                    status = isFormatParsed();
                }
            }
        }

        return status;
    }

    private SubtitleElement parseElement(String inputLine) {

        SubtitleElement element = null;

        String content = Utils.trim(inputLine);

        if (content.startsWith("Dialogue:")) {

            // try to parse "Dialogue: %i,%d,%s,%s,
            // %s,%d,%d,%d,%s,%q", Layer, Start,
            // End, Style, Name, MarginL, MarginR,
            // MarginV, Effect, Text

            // skip Dialogue:

            String[] slices = content.split("Dialogue:");

            // Splitting on "Dialogue:" gives two parts only if the marker occurs once and text
            // follows it.
            if (slices.length == 2) {

                slices = slices[1].split(",");

                if (slices.length >= 3) {

                    String startTime = slices[startTimeIndex].trim();

                    String endTime = slices[endTimeIndex].trim();

                    String text = "";

                    if (textIndex <= slices.length - 1) {

                        // Text can contain commas, so every slice from textIndex on is trimmed and
                        // rejoined with ','. For example, "Hello, world" becomes "Hello,world".
                        for (int index = textIndex; index < slices.length; index++) {
                            slices[index] = slices[index].trim();

                            if (index == slices.length - 1) {
                                text += slices[index];
                            } else {
                                text += slices[index] + ",";
                            }
                        }
                    } else {
                        VideoLogger.w("SSAParser", " the input content is :   " + content);
                        text = "";
                    }

                    element = new SubtitleElement();
                    element.startTime = parseTime(startTime);
                    element.endTime = parseTime(endTime);
                    element.text = parseText(text);
                }
            }
        }

        return element;
    }


    /**
     * Returns -1 for a string shorter than 10 characters, a non-numeric field, or any shape other
     * than hours:minutes:seconds.fraction. For example, "0:01:02.50" gives (0 + 60 + 2) * 1000 +
     * 50 * 10 = 62500.
     */
    private long parseTime( String timeStr ) {
        
        long time = -1;
        
        if( timeStr == null || timeStr.length() < 10 ) {
            
            return time;
        } 

        String[] slices = timeStr.split(":");
        
        int hour = 0;
        int minute = 0;
        int second = 0;
        int msecond = 0;
        
        try {
            hour = Integer.parseInt(slices[0]);
        } catch ( NumberFormatException nfe ) {
            
            VideoLogger.w(getClass(), "NumberFormatException", nfe);  
            return time;
        }
        
        if( slices.length == 3 ) {

            try {
                minute = Integer.parseInt( slices[1] );
            } catch ( NumberFormatException nfe ) {

                VideoLogger.w( getClass(), "NumberFormatException", nfe );  
                return time;
            }
            
            slices = slices[2].split( "\\." );
            
            if( slices.length == 2 ) {
                
                try {
                    second = Integer.parseInt( slices[0] );
                    msecond = Integer.parseInt( slices[1] );
                } catch ( NumberFormatException nfe ) {
                    
                    VideoLogger.w( getClass() , "NumberFormatException", nfe );  
                    return time;
                }
                
                // The fraction is in hundredths: "0:00:01.50" is 1500 ms.
                time =  ( hour*60L*60 + minute*60L + second ) * 1000L + msecond * 10;
            }
        }
       
        return time;
    }
    
    /**
     * Cuts the text so it starts one character before the end of the first pattern match, and
     * drops its last character. It then removes every {...} block, strips <...> tags when both
     * angle brackets occur, and turns the literal "\N" into "<br>". For example, "{\b1}Hi\Nthere"
     * becomes "Hi<br>there".
     */
    private String parseText( String text ) {
        
        String reg = "m.+?\\{.p\\d\\}";
        
        Pattern pattern = Pattern.compile( reg );
        Matcher matcher = pattern.matcher( text );
        int index = 0;
        
        if( matcher.find() ) {
            index = matcher.end();
        }
        
        if( index != 0 ) {
            
            text = text.substring( index -1 , text.length() -1 );
        }
        
        text = text.replaceAll( "(\\{.+?\\})" , "" );
        
        if( text.contains( "<" ) && text.contains( ">" ) ) {
            
            text = text.replaceAll( "(\\<.+?\\>)" , "" );
        }
        
        text = text.toString().replace("\\N", "<br>");
       
        return text;
    }
}
