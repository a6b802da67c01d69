/*
 * Wraps android.media.MediaPlayer for the player: it creates and keeps one player, reports fixed
 * track data, installs an info listener and sizes the video surface. setPrivateListener must get a
 * Parameters whose player and onInfoListener are set. The listener it installs sends the
 * first-frame event to the stored PrivateListener and hands most other info codes to the caller's
 * listener. setDisplaySize reads the player's video size and the real screen size to lay out the
 * surface, and returns the video size.
 */
package com.renmetor.videoplayer.porting;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;

import com.renmetor.videoplayer.bean.AudioTrackItem;
import com.renmetor.videoplayer.bean.SubtitleTrackItem;
import com.renmetor.videoplayer.db.Preferences;
import com.renmetor.videoplayer.db.VideoSession;
import com.renmetor.videoplayer.utils.Utils;
import com.renmetor.videoplayer.utils.VideoLogger;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerHelper implements MediaPlayerInterface {

    private static final String TAG = MediaPlayerHelper.class.getSimpleName();
    private VideoSession mSession = VideoSession.getInstance();
    private PrivateListener mPrivateListener;
    private MediaPlayer mMediaPlayer;

    public MediaPlayer getNewMediaPlayer() {
        // Each call replaces the stored reference, so mMediaPlayer names the most recently created
        // player.
        mMediaPlayer = new MediaPlayer();
        return mMediaPlayer;
    }

    public void selectInternalSubtitleTrack(MediaPlayer mp, SubtitleTrackItem stItem) {
    }

    public void selectAudioTrack(MediaPlayer mp, AudioTrackItem atItem) {
    }

    public void offSubtitleTrack() {
    }

    public void onSubtitleTrack() {
    }

    public List<SubtitleTrackItem> getInternalSubtitleTrack(MediaPlayer mp,
            String currPath) {
        String extension = Utils.getFileNameExtension(currPath);
        // A path with the mid extension gets an empty list and any other path gets null, so
        // callers must handle both results.
        if ("mid".equals(extension)) {
            return new ArrayList<SubtitleTrackItem>();
        }
        return null;
    }

    public String getAudioCodecType(MediaPlayer mp) {
        return null;
    }

    public List<AudioTrackItem> getAudioTrack(MediaPlayer mp, String currPath) {
        // The list holds exactly one item with track id 0, whatever the media.
        List<AudioTrackItem> aTracks = new ArrayList<AudioTrackItem>();
        AudioTrackItem item = new AudioTrackItem();
        item.trackId = 0;
        aTracks.add(item);
        return aTracks;
    }

    public int getDefaultAudioTrackId(MediaPlayer mp) {
        return -1;
    }

    public void setPrivateListener(Parameters p, PrivateListener listener) {
        mPrivateListener = listener;
        // mPrivateListener is assigned before the info listener is installed, because onInfo calls
        // it without a null check.
        p.player.setOnInfoListener(new MyOnInfoListener(p));
    }

    /**
     * Sizes the surface for the display mode. The result is {width, height} of the video. Both
     * stay 0, and the surface keeps its size, until the player reports a non-zero width and height.
     */
    public int[] setDisplaySize(Context context, SurfaceView surface,
            MediaPlayer videoPlayer) {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics gives the full physical display size, so ratio is screen height over
        // width, e.g. 1920 / 1080 ≈ 1.78 for a 1080x1920 screen.
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        int deviceWidth = dm.widthPixels;
        int deviceHeight = dm.heightPixels;
        float ratio = (float) deviceHeight / (float) deviceWidth;
        int[] videoWH = new int[2];
        videoWH[0] = 0;
        videoWH[1] = 0;

        int videoWidth = videoPlayer.getVideoWidth();
        int videoheight = videoPlayer.getVideoHeight();

        if (videoWidth != 0 && videoheight != 0) {
            videoWH[0] = videoWidth;
            videoWH[1] = videoheight;
            // Mode 0 (original) fits the video's shape into the screen, mode 1 fills it.
            android.view.ViewGroup.LayoutParams lp = surface.getLayoutParams();
            // Any display mode other than 0 keeps these MATCH_PARENT values.
            lp.width = lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            if (Preferences.getInstance(context).getDisplayMode() == 0) {
                // taller is true when the video's height-to-width ratio exceeds the screen's, so
                // the height is pinned to the screen and the width is scaled. On 1080x1920, a
                // 1920x1080 video gives 0.5625 < 1.78, so the width is 1080 and the height is 1080
                // * 1080 / 1920 = 607 after integer division.
                boolean taller = (float) videoheight / videoWidth > ratio;
                lp.width = taller ? deviceHeight * videoWidth / videoheight : deviceWidth;
                lp.height = taller ? deviceHeight : deviceWidth * videoheight / videoWidth;
            }
            surface.setLayoutParams(lp);
        }
        return videoWH;
    }

    public void setSubtitleDisplay(SurfaceHolder holder) {
    }

    private class MyOnInfoListener implements MediaPlayer.OnInfoListener {

        private android.media.MediaPlayer.OnInfoListener mOnInfoListener;
        private TextView mSubtitleView;
        private Preferences mPreferences;

        private MyOnInfoListener(Parameters p) {
            // p.view must be a TextView and p.onInfoListener a MediaPlayer.OnInfoListener, or
            // these casts throw ClassCastException.
            mSubtitleView = (TextView) p.view;
            mPreferences = Preferences.getInstance(p.context);
            mOnInfoListener = (android.media.MediaPlayer.OnInfoListener) p.onInfoListener;
        }

        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            VideoLogger.d(TAG, "onInfo: what:" + what + " extra:" + extra);
            // Returning true tells MediaPlayer the event was handled: code 1000 fires
            // onFirstFrameDecoded, and 801 is consumed with no action.
            switch (what) {
            case 1000:
                mPrivateListener.onFirstFrameDecoded();
                break;
            case 801:
                break;
            default:
                // Every other code goes to the caller's listener, so that listener must not be
                // null, and false is returned whatever it returns.
                mOnInfoListener.onInfo(mp, what, extra);
                return false;
            }
            return true;
        }
    }

    public void changePlaySpeed(Parameters p) {
        if (p.playSpeed == VideoSession.PlaySpeed.X1 || p.playSpeed == VideoSession.PlaySpeed.X2
                || p.playSpeed != VideoSession.PlaySpeed.X4) {
        }
        if (!p.player.isPlaying()) {
        }
    }
}
