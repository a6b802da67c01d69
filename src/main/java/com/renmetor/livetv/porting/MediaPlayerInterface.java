package com.renmetor.livetv.porting;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceView;

/**
 * What the players ask of the device port: size the picture for the display mode saved under
 * prefKey in the "channel" preferences.
 */
public interface MediaPlayerInterface {

    class Parameters {
        public Context context;
        public MediaPlayer player;
        public SurfaceView surfaceView;
    }

    void setDisplayMode(Parameters args, String prefKey);
}
