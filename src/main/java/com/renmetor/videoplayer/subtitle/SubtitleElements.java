/*
 * One track of cues; title and language default to empty strings.
 */
package com.renmetor.videoplayer.subtitle;

import java.util.List;

public class SubtitleElements {
    public String title = "";
    public String language = "";
    public List<SubtitleElement> elements;
}
