/*
 * Sizes a player's SurfaceView from a saved display mode and the video's pixel size: it starts
 * from full-screen params and, unless the mode is "1", fits the video's aspect ratio inside the
 * real screen.
 */
package com.renmetor.livetv.porting;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * The device port of this build: display mode "1" fills the screen, "0" and "2" fit the video's
 * shape into it (the whole screen while the size is not known yet).
 */
public class HelperInstance implements MediaPlayerInterface {

    /**
     * Created when the class loads; getInstance always returns this one object.
     */
    private static final HelperInstance sInstance = new HelperInstance();

    public static HelperInstance getInstance() {
        return sInstance;
    }

    public MediaPlayerInterface getHelper() {
        return this;
    }

    @Override
    public void setDisplayMode(Parameters args, String prefKey) {
        if (args.surfaceView == null) {
            return;
        }
        String mode = args.context.getSharedPreferences("channel", Context.MODE_PRIVATE)
                .getString(prefKey, "0");
        ViewGroup.LayoutParams lp = args.surfaceView.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // A missing player or a zero width or height keeps MATCH_PARENT on both sides.
        int w = args.player == null ? 0 : args.player.getVideoWidth();
        int h = args.player == null ? 0 : args.player.getVideoHeight();
        if (!"1".equals(mode) && w > 0 && h > 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) args.context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRealMetrics(dm);
            // Cross-multiplies in long to compare aspect ratios without int overflow; a 640x480
            // video on a 1920x1080 screen gives 921600 > 691200, so height becomes 1080 and width
            // 1080*640/480 = 1440.
            if ((long) h * dm.widthPixels > (long) w * dm.heightPixels) {
                lp.height = dm.heightPixels;
                lp.width = dm.heightPixels * w / h;
            } else {
                lp.width = dm.widthPixels;
                // A 1280x720 video on the same screen lands here: width 1920, height 1920*720/1280
                // = 1080.
                lp.height = dm.widthPixels * h / w;
            }
        }
        args.surfaceView.setLayoutParams(lp);
    }
}
