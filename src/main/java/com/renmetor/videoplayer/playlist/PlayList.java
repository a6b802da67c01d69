/*
 * Keeps an ordered list of videos and a cursor into it that marks the item now playing.
 * setNowPlaying places the cursor on a given item and appends the item when it is absent.
 * getNextPlaying moves the cursor according to the play mode, which comes from Preferences unless
 * VideoSession or the switchNow flag forces looping. A cursor of -1, or one past the list's end,
 * makes getNowPlaying return null.
 */
package com.renmetor.videoplayer.playlist;

import com.renmetor.videoplayer.bean.VideoBean;
import com.renmetor.videoplayer.db.Preferences;
import com.renmetor.videoplayer.db.VideoSession;
import com.renmetor.videoplayer.utils.VideoLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayList {

    /**
     * Cursor into mPlayList; -1 means nothing is selected.
     */
    private int mPoint = 0;
    private String mName = "";
    private VideoSession.PlayerType mType;
    private boolean mSeekable = true;
    private List<VideoBean> mPlayList = new ArrayList<>();


    public void setPlayerType(VideoSession.PlayerType type) {
        mType = type;
    }

    public boolean isSeekable() {
        return mSeekable;
    }

    public void setSeekable(boolean seekable) {
        mSeekable = seekable;
    }


    public List<VideoBean> getPlayList() {
        if (mPlayList == null)
            mPlayList = new ArrayList<>();
        return mPlayList;
    }

    public void setPlayList(List<VideoBean> list) {
        mPlayList = list;
        if (mPlayList == null)
            mPlayList = new ArrayList<>();
    }

    // must invoke after playlist is initialized.
    public void setNowPlaying(VideoBean vb) {
        // A null item sets the cursor to -1, so getNowPlaying returns null.
        if (vb == null)
            mPoint = -1;
        else if (mPlayList.contains(vb))
            mPoint = mPlayList.indexOf(vb);
        else {
            mPoint = -1;
            VideoLogger.w(getClass(), "no item: " + vb.path + " in list: " + mName);
            // contains and indexOf compare with VideoBean.equals. When they find nothing, the
            // items are matched again by path, ignoring case, and the last matching index wins
            // because the loop does not stop early.
            for (int i = 0; i < mPlayList.size(); i++) {
                VideoLogger.d(getClass(), "list: " + mPlayList.get(i).path);
                if (mPlayList.get(i).path.equalsIgnoreCase(vb.path)) {
                    mPoint = i;
                }
            }

            // With no match at all the item is appended, so for a non-null vb the cursor ends on a
            // valid index.
            if (mPoint == -1) {
                VideoLogger.w(getClass(), "correct failed! recorrect!");
                if (mPlayList == null)
                    mPlayList = new ArrayList<VideoBean>();
                mPlayList.add(vb);
                mPoint = mPlayList.size() - 1;
            } else
                VideoLogger.d(getClass(), "correct index to " + mPoint);
        }


    }

    public VideoBean getNowPlaying() {
        return getItem(mPoint);
    }

    public VideoBean getNextPlaying(boolean nextDirection, boolean switchNow) {
        mPoint = next(nextDirection, switchNow);
        return getItem(mPoint);
    }

    private VideoBean getItem(int point) {
        if (point > mPlayList.size() - 1 || point < 0)
            return null;
        return mPlayList.get(point);

    }

    /**
     * Returns the new cursor, or -1 to stop. Play modes are 0 repeat, 1 loop, 2 random, 3 stop and
     * 4 in order, and any other value also gives -1.
     */
    private int next(boolean nextDirection, boolean switchNow) {

        int target = -1;

        // Without a Preferences instance no mode can be read, and the result is -1.
        if (Preferences.getInstance() == null)
            VideoLogger.e(getClass(),"no Preferences instance");
        else {

            int playMode;
            // The voice assistant setting always loops, whatever mode is saved.
            if (VideoSession.getInstance().getSettingType()
                    == VideoSession.SettingType.VOICE_ASSISTANT) {
                playMode = 1;
            } else {
                playMode = Preferences.getInstance().getPlayMode();
            }

            // a switch triggered by the user loops through the list unless random mode is set
            if(switchNow) {
                if(playMode != 2) {

                    playMode = 1;

                }
            }

            int direction = nextDirection ? 1 : -1;

            switch (playMode) {

                case 3: { // stop after the current item

                    target = -1;

                    break;
                }

                case 1: { // loop through the list

                    target = mPoint + direction;
                    // Wrap-around example: with 5 items, forward from index 4 gives 5, which
                    // becomes 0; backward from 0 gives -1, which becomes 4.
                    if (target > mPlayList.size() - 1) {
                        target = 0;
                    } else if (target < 0) {
                        target = mPlayList.size() - 1;
                    }

                    break;
                }

                case 0: { // repeat the current item

                    target = mPoint;

                    break;

                }

                case 2: { // random item

                    Random r = new Random();
                    // An empty list leaves -1. Otherwise the result is any index from 0 to size-1,
                    // including the current one.
                    if (mPlayList.size() > 0)
                        target = r.nextInt(mPlayList.size());

                    break;
                }

                case 4: { // in order, stop at either end

                    target = mPoint + direction;

                    // With 5 items, forward from 4 or backward from 0 gives -1 instead of
                    // wrapping.
                    if (target > mPlayList.size() - 1 || target < 0) {
                        target = -1;
                    }

                    break;
                }

                default:
                    break;

            }


        }


        return target;

    }


}
