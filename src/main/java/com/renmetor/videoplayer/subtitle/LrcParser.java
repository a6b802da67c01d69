/*
 * Parses LRC lyric files into subtitle elements, one per time tag, and appends them as one group
 * to the list shared through Parser. Parser picks this class when a file's first non-empty line
 * looks like a bracketed tag, then calls parse_l on a background thread and sorts and merges the
 * group. It then calls postParse, which gives every line an end time equal to the next line's
 * start.
 */
package com.renmetor.videoplayer.subtitle;

import com.renmetor.videoplayer.utils.VideoLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcParser extends Parser {

    public LrcParser() {
        super();
        type = "lrc";
    }

    @Override
    protected synchronized boolean parse_l() {

        boolean status = true;
        // Matches time tags such as "[01:23.45]": two-digit minutes and seconds, then hundredths
        // or thousandths.
        String reg = "\\[(\\d{2}:\\d{2}\\.\\d{2,3})\\]*";
        Pattern pattern = Pattern.compile(reg);
        BufferedReader br = getBufferedReader();
        if (br == null) {
            return false;
        }
        SubtitleElements subtitleElements = new SubtitleElements();
        subtitleElements.elements = new ArrayList<SubtitleElement>();

        try {
            while (true) {
                String content = br.readLine();
                if (content == null) {
                    break;
                }

                // Lines starting with the [ti:, [ar:, [al: or [by: header tags carry no timing, so
                // they are skipped.
                if (content.startsWith("[ti:") || content.startsWith("[ar:")
                        ||

                        content.startsWith("[al:") || content.startsWith("[by:")) {
                    continue;
                }
                Matcher matcher = pattern.matcher(content);
                String text = null;// 用于暂存2个以上时间
                // A line can carry several time tags, and each becomes its own element with the
                // line's text: "[00:12.00][00:30.50]Hi" gives starts 12000 and 30500, both with
                // text "Hi".
                while (matcher.find()) {
                    SubtitleElement element = new SubtitleElement();
                    element.startTime = parseTime(matcher.group());

                    if (text == null) {
                        String[] splits = pattern.split(content);// 得到歌词文本
                        if (splits.length > 0) {
                            text = splits[splits.length - 1];// 可能不规范的lrc里面没有加歌词
                        } else
                            text = "";
                    }
                    element.text = text;
                    subtitleElements.elements.add(element);
                }
            }
        } catch (FileNotFoundException e) {
            VideoLogger.w(getClass(), "FileNotFoundException", e);
            status = false;
        } catch (IOException e) {
            VideoLogger.w(getClass(), "IOException", e);
            status = false;
        }

        close();

        // An empty result counts as failure, but the empty group is still appended below.
        if (subtitleElements.elements.size() == 0) {
            status = false;
        }

        if (this.subtitleElements == null) {
            this.subtitleElements = new ArrayList<SubtitleElements>();
        }

        this.subtitleElements.add(subtitleElements);

        return status;
    }

    /**
     * Drops the first and last characters of the matched tag, splits the rest on ':' and '.', and
     * adds minutes, seconds and the fraction. A two-digit fraction is hundredths and a three-digit
     * one is milliseconds, so "[01:23.45]" gives 60000 + 23000 + 450 = 83450. Fewer than three
     * parts gives 0.
     */
    public int parseTime(String str) {

        str = str.substring(1, str.length() - 1);
        String[] str1 = str.split(":|\\.");
        int time = 0;
        if (str1.length >= 3) {
            int minute = Integer.parseInt(str1[0]);
            int second = Integer.parseInt(str1[1]);
            int millisecond = Integer.parseInt(str1[2]);
            time = minute * 60 * 1000 + second * 1000
                    + (str1[2].length() >= 3 ? millisecond : millisecond * 10);
        }
        return time;
    }

    @Override
    protected void postParse() {

        if (subtitleElements != null) {
            for (SubtitleElements subtitleElement : subtitleElements) {
                if (subtitleElement != null && subtitleElement.elements != null) {
                    int len = subtitleElement.elements.size();

                    // Each element ends where the next one starts, so this relies on the sort done
                    // in startParseSubtitle before postParse runs. The last element lasts until
                    // Integer.MAX_VALUE.
                    for (int i = 0; i < len - 1; i++) {
                        subtitleElement.elements.get(i).endTime = subtitleElement.elements
                                .get(i + 1).startTime;
                    }

                    subtitleElement.elements.get(len - 1).endTime = Integer.MAX_VALUE;
                }
            }
        }
    }
}
