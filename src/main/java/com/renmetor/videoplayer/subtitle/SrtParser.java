/*
 * Parses SRT text from the inherited reader into one group of timed cues, which is appended to the
 * inherited subtitleElements list. Each cue's time line goes through parseElement and parseTime to
 * become milliseconds. The text lines below it are gathered and stripped of brace tags by
 * parseText. A cue ends at a blank line after its text, or where a number line is followed by a
 * valid time line, which is then held as the next cue.
 */
package com.renmetor.videoplayer.subtitle;

import com.renmetor.videoplayer.utils.Utils;
import com.renmetor.videoplayer.utils.VideoLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

public class SrtParser extends Parser{

    public SrtParser() {
        type = "srt";
    }

    @Override
    protected synchronized boolean parse_l() {
        // Stays true unless reading fails or no cue is found; a null reader returns false before
        // any group is added.
        boolean success = true;
        SubtitleElements elements = new SubtitleElements();
        BufferedReader br = getBufferedReader();

        if (br == null) {
            success = false;
        } else {
            try {
                // Expected index, checked only when no looked-ahead cue is pending; it rises by
                // one per stored cue.
                int startNum = 1;
                // A cue whose number and time lines were already consumed while reading the
                // previous cue's text.
                SubtitleElement nextElement = null;
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    String text = "";
                    SubtitleElement element = null;
                    inputLine = Utils.trim(inputLine);
                    if (nextElement == null) {
                        // When the line equals the expected index, e.g. "1" for the first cue,
                        // later lines are skipped until one parses as a time line; otherwise the
                        // line itself is tried as a time line.
                        if (inputLine.equals(Integer.toString(startNum))) {
                            while ((inputLine = br.readLine()) != null) {
                                element = parseElement(Utils.trim(inputLine));
                                if (element != null) {
                                    break;
                                }
                            }
                        } else {
                            element = parseElement(inputLine);
                        }
                        if (element == null) {
                            continue;
                        }
                    } else {
                        // The pending cue's time line is already read, so this line is its first
                        // text line.
                        element = nextElement;
                        nextElement = null;
                        text = inputLine;
                    }

                    // Becomes true after the first non-empty text line, so blank lines before any
                    // text are skipped instead of ending the cue.
                    boolean ignoredBlankLineUnderTime = false;
                    while ((inputLine = br.readLine()) != null) {
                        inputLine = Utils.trim(inputLine);
                        // A digit-only line may start the next cue: if the line after it parses as
                        // a time line, this cue ends and that one becomes pending; otherwise that
                        // line falls through as text.
                        if (inputLine.matches("[0-9]+")) {
                            if ((inputLine = br.readLine()) == null) {
                                break;
                            }
                            nextElement = parseElement(Utils.trim(inputLine));
                            if (nextElement != null) {
                                break;
                            }
                        }

                        if (inputLine.length() > 0) {
                            if (text.length() == 0) {
                                text = text + inputLine;
                            } else {
                                text = text + "\n" + inputLine;
                            }
                            ignoredBlankLineUnderTime = true;
                        } else if (ignoredBlankLineUnderTime) {
                            // The blank line under time is ignored, assume support format is:
                            //    [num]\n[time]\n[text]\n\n or [num]\n[time]\n[text]\n[text2...]\n\n
                            break;
                        }
                    }
                    element.text = parseText(text);
                    if (elements.elements == null) {
                        elements.elements = new ArrayList<SubtitleElement>();
                    }
                    elements.elements.add(element);

                    startNum++;
                }
            } catch (IOException e) {
                VideoLogger.w(getClass(), "parse error", e);
                success = false;
            }
            // Closed even after an IOException; the group is appended even when empty, and the
            // result is then false.
            close();

            if (elements.elements == null || elements.elements.size() == 0) {
                success = false;
            }

            if (subtitleElements == null) {
                subtitleElements = new ArrayList<SubtitleElements>();
            }
            subtitleElements.add(elements);
        }

        return success;
    }

    private SubtitleElement parseElement(String inputLine) {
        SubtitleElement element = new SubtitleElement();
        String[] splits = inputLine.split("-->");
        if (splits.length < 2) {
            return null;
        }
        long startTime = parseTime(splits[0].trim());
        long endTime = parseTime(splits[1].trim());
        if (startTime == -1 || endTime == -1) {
            return null;
        }
        element.startTime = startTime;
        element.endTime = endTime;
        return element;
    }

    private long parseTime(String timeStr) {
        long time = -1;
        // Shorter strings, or ones without four numeric parts, give -1, which parseElement
        // rejects.
        if (null == timeStr || timeStr.length() < 10) {
            return time;
        }
        // Colon, dot or comma split the parts, so "00:01:02,345" gives 0, 1, 2 and 345, and
        // (0*3600 + 1*60 + 2)*1000 + 345 = 62345.
        String[] splits = timeStr.split(":|\\.|,");
        if (splits.length != 4) {
            return time;
        }
        try {
            int hour = Integer.parseInt(splits[0]);
            int minute = Integer.parseInt(splits[1]);
            int second = Integer.parseInt(splits[2]);
            int millisecond = Integer.parseInt(splits[3]);

            time = (hour * 3600l + minute * 60l + second) * 1000 + millisecond;
        } catch (NumberFormatException nfe) {
            VideoLogger.w(getClass(), "NumberFormatException", nfe);
        }

        return time;
    }

    private String parseText(String text) {
        // Removes each shortest {...} span holding at least one character, so "{\an8}Hi" becomes
        // "Hi" while "{}" stays.
        if (text.contains("{") && text.contains("}")) {
            // e.g.:
            // {\pord...}
            // {\a6...}
            // {\r\and1...}
            text = text.replaceAll("(\\{.+?\\})", "");
        }

        return text;
    }
}
