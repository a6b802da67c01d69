/*
 * Declares the shared types of the player contract: a mutable bundle of playback inputs, and a
 * callback for the first decoded frame.
 */
package com.renmetor.videoplayer.porting;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.renmetor.videoplayer.db.VideoSession;

public interface MediaPlayerInterface {

    public static class Parameters {
        public VideoSession.PlaySpeed playSpeed;
        public MediaPlayer player;
        public View view;
        /**
         * This is typed Object, and MediaPlayerHelper casts it to MediaPlayer.OnInfoListener.
         */
        public Object onInfoListener;
        public Context context;
    }

    public static interface PrivateListener {
        public void onFirstFrameDecoded();
    }
}
