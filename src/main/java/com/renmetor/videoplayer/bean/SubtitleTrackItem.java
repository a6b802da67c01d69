package com.renmetor.videoplayer.bean;

import java.io.Serializable;

/**
 * Serializable so it can be carried inside a VideoBean. trackId starts at -1 and the strings start
 * empty instead of null.
 */
public class SubtitleTrackItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public int trackId = -1;// subtitle track id
    public int confidence = 0;// subtitle confidence
    public int delay = 0;// subtitle delay
    public String title = "";// subtitle title
    public String codecType = "";// subtitle codec type
    public String language = "";// subtitle language
    public String path = "";// subtitle path
    public Source source = Source.EXTERNAL;// subtitle source type. internal/external/wan/lan/manual

    @Override
    public String toString() {
        // delay is not part of this text.
        String ret = "trackId:" + trackId + "\n"
                + "confidence:" + confidence + "\n"
                + "title:" + title + "\n"
                + "codecType:" + codecType + "\n"
                + "language:" + language + "\n"
                + "path:" + path + "\n"
                + "source:" + source;
        return ret;
    }

    public enum Source {
        INTERNAL, EXTERNAL, WAN, LAN, MANUAL;
    }
}
