package com.renmetor.videoplayer.db;

import com.renmetor.videoplayer.bean.AudioTrackItem;
import com.renmetor.videoplayer.bean.SubtitleTrackItem;

import java.util.ArrayList;
import java.util.List;

public class VideoSession {

    public static enum CopyRight {
        NONE, DOLBY, DOLBY_PLUS, DTS
    }

    public static enum PlaySpeed {
        X1, X2, X4
    }

    public static enum PlayerType {
        UNKNOWN, FILE, CONTENT_MEDIA, CONTENT, HTTP
    }

    public static enum SettingType {
        COMMON, VOICE_ASSISTANT;
    }

    private PlaySpeed mSpeed = PlaySpeed.X1;
    private CopyRight mCopyright = CopyRight.NONE;
    private SettingType mSettingType = SettingType.COMMON;

    private static String mCurrentVideoPlayerClass;
    /**
     * Both track indices start at -1, before any track index has been set.
     */
    private int mCurrentATrackIndex = -1;
    private List<AudioTrackItem> mATracks = new ArrayList<AudioTrackItem>();
    private int mCurrentSTrackIndex = -1;
    private List<SubtitleTrackItem> mSTracks = new ArrayList<SubtitleTrackItem>();

    private static VideoSession mSession;

    /**
     * The recorded class is static, so it is stored even before the instance exists, and each call
     * with a name overwrites the previous one.
     */
    public static VideoSession getInstance(String VideoPlayerClass) {
        mCurrentVideoPlayerClass = VideoPlayerClass;
        return getInstance();
    }

    public static VideoSession getInstance() {
        if (mSession == null)
            mSession = new VideoSession();
        return mSession;
    }

    public int getCurrentSTrackIndex() {
        return mCurrentSTrackIndex;
    }

    public void setCurrentSTrackIndex(int mCurrentTrackIndex) {
        this.mCurrentSTrackIndex = mCurrentTrackIndex;
    }

    /**
     * The list reference is stored as given, so later changes the caller makes to that list are
     * seen here, and null is accepted.
     */
    public void setSTracks(List<SubtitleTrackItem> mTracks) {
        this.mSTracks = mTracks;
    }

    public List<SubtitleTrackItem> getSTracks() {
        return mSTracks;
    }
    public void setCurrentATrackIndex(int audioTrackIndex) {
        this.mCurrentATrackIndex = audioTrackIndex;
    }
    public int getCurrentATrackIndex() {
        return mCurrentATrackIndex;
    }

    public void setATracks(List<AudioTrackItem> mATracks) {
        this.mATracks = mATracks;
    }

    public List<AudioTrackItem> getATracks() {
        return mATracks;
    }


    public void setCopyrightType(CopyRight type) {
        mCopyright = type;
    }

    public CopyRight getCopyrightType() {
        return mCopyright;
    }

    public void setPlaySpeed(PlaySpeed speed) {
        mSpeed = speed;
    }

    public PlaySpeed getPlaySpeed() {
        return mSpeed;
    }

    /**
     * Returns true only when the argument equals the class last passed to getInstance(String); a
     * null argument throws NullPointerException.
     */
    public boolean isCanReset(String VideoPlayerClass) {
        return VideoPlayerClass.equals(mCurrentVideoPlayerClass);
    }

    public SettingType getSettingType() {
        return mSettingType;
    }

    public void setSettingType(SettingType settingType) {
        this.mSettingType = settingType;
    }

}
