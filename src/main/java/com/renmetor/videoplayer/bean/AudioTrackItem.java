package com.renmetor.videoplayer.bean;

/**
 * Plain holder for one audio track; codecType has no default and starts null.
 */
public class AudioTrackItem {
    public int trackId;// audio track id
    public String codecType;// audio codec type
}
