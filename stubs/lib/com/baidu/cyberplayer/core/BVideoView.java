/*
 * Stand-in for the Baidu player view (a native engine that no registry serves for this machine):
 * a SurfaceView that plays through the system's MediaPlayer and reports to the engine's
 * listeners. The decode mode, licence keys and library folder are taken and not used.
 */
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class BVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    public interface OnPlayingBufferCacheListener {
        void onPlayingBufferCache(int percent);
    }

    private MediaPlayer mPlayer;
    private String mPath;
    private boolean mStartWhenReady;
    private SurfaceHolder mHolder;
    private OnPreparedListener mPrepared;
    private OnCompletionListener mCompletion;
    private OnSeekCompleteListener mSeekComplete;
    private OnErrorListener mError;
    private OnInfoListener mInfo;
    private OnPlayingBufferCacheListener mBuffer;

    public BVideoView(Context context) {
        this(context, null);
    }

    public BVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public static void setNativeLibsDirectory(String dir) {
    }

    public static void setAKSK(String ak, String sk) {
    }

    public void setDecodeMode(int mode) {
    }

    public void showCacheInfo(boolean show) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mPrepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mCompletion = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mSeekComplete = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mError = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mInfo = l;
    }

    public void setOnPlayingBufferCacheListener(OnPlayingBufferCacheListener l) {
        mBuffer = l;
    }

    public void setVideoPath(String path) {
        mPath = path;
    }

    /** Opens the path set last and plays it once prepared. */
    public void start() {
        stopPlayback();
        mStartWhenReady = true;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                if (mStartWhenReady) {
                    mp.start();
                }
                if (mPrepared != null) {
                    mPrepared.onPrepared();
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (mCompletion != null) {
                    mCompletion.onCompletion();
                }
            }
        });
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(MediaPlayer mp) {
                if (mSeekComplete != null) {
                    mSeekComplete.onSeekComplete();
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return mError != null && mError.onError(what, extra);
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return mInfo != null && mInfo.onInfo(what, extra);
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mBuffer != null) {
                    mBuffer.onPlayingBufferCache(percent);
                }
            }
        });
        try {
            if (mHolder != null) {
                mPlayer.setDisplay(mHolder);
            }
            mPlayer.setDataSource(getContext(), android.net.Uri.parse(mPath), null);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            if (mError != null) {
                mError.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void resume() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void stopPlayback() {
        mStartWhenReady = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /** 1 fits the picture into the view keeping its shape, 2 fills the view. */
    public void setVideoScalingMode(int mode) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null || mPlayer == null) {
            return;
        }
        int w = mPlayer.getVideoWidth();
        int h = mPlayer.getVideoHeight();
        View parent = (View) getParent();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (mode == 1 && w > 0 && h > 0 && parent != null && parent.getWidth() > 0) {
            int pw = parent.getWidth();
            int ph = parent.getHeight();
            if ((long) h * pw > (long) w * ph) {
                lp.width = ph * w / h;
            } else {
                lp.height = pw * h / w;
            }
        }
        setLayoutParams(lp);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
    }
}
