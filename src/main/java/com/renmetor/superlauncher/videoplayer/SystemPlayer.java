/*
 * Wraps one MediaPlayer and keeps a state number beside it. Each control method forwards its call
 * and then sets mState. Each listener setter installs a MediaPlayer listener that updates mState
 * on prepared, completion or error, then passes the event on with this wrapper as the source. The
 * state is never read back from MediaPlayer, so it shows only which of these calls or callbacks
 * ran last. The data source must be set before prepareAsync, and listeners must be set before
 * prepareAsync to catch its callbacks.
 */
package com.renmetor.superlauncher.videoplayer;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The system's MediaPlayer behind the IMediaPlayer callbacks, with the state the player screen
 * reads: 0 idle, 1 initialized, 2 preparing, 3 prepared, 4 started, 5 paused, 6 completed,
 * 7 stopped, 8 released, 9 error.
 */
public class SystemPlayer implements IMediaPlayer {

    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_STARTED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_COMPLETED = 6;
    public static final int STATE_STOPPED = 7;
    public static final int STATE_RELEASED = 8;
    public static final int STATE_ERROR = 9;

    private final MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Starts at IDLE and is written only by the methods and callbacks below.
     */
    private int mState = STATE_IDLE;

    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    public int getCurrentState() {
        return mState;
    }

    public void setAudioStreamType(int streamType) {
        mPlayer.setAudioStreamType(streamType);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public void setDisplay(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    /** A path the player can't open is reported as an IllegalArgumentException. */
    public void setDataSource(String path) {
        try {
            mPlayer.setDataSource(path);
            // Reached only when setDataSource returned, so a thrown exception leaves mState
            // unchanged.
            mState = STATE_INITIALIZED;
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void prepareAsync() {
        // Set before the call so that a prepared or error callback finds PREPARING and moves it
        // on; if prepareAsync throws, mState stays PREPARING.
        mState = STATE_PREPARING;
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
        // The state changes only after MediaPlayer accepts the call; an IllegalStateException from
        // it leaves mState as it was, and pause works the same way.
        mState = STATE_STARTED;
    }

    public void pause() {
        mPlayer.pause();
        mState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        mPlayer.seekTo(msec);
    }

    public boolean isPlaying() {
        // mState is checked first, so after release or an error this answers false without asking
        // MediaPlayer.
        return mState != STATE_RELEASED && mState != STATE_ERROR && mPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mPlayer.getDuration();
    }

    public void release() {
        mPlayer.release();
        mState = STATE_RELEASED;
    }

    public void setOnPreparedListener(final OnPreparedListener l) {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Set before the client callback runs, so a client that calls start() inside it
                // ends with STARTED rather than having it overwritten with PREPARED.
                mState = STATE_PREPARED;
                l.onPrepared(SystemPlayer.this);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener l) {
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // MediaPlayer can report completion after an error whose listener returned false;
                // ERROR is kept so the failure stays visible.
                if (mState != STATE_ERROR) {
                    mState = STATE_COMPLETED;
                }
                l.onCompletion(SystemPlayer.this);
            }
        });
    }

    public void setOnFlagErrorListener(final OnFlagErrorListener l) {
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mState = STATE_ERROR;
                // The listener's answer goes back to MediaPlayer. Each listener passed to these
                // setters is called without a null check.
                return l.onFlagError(SystemPlayer.this, what, extra);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener l) {
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return l.onInfo(SystemPlayer.this, what, extra);
            }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                l.onBufferingUpdate(SystemPlayer.this, percent);
            }
        });
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener l) {
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(MediaPlayer mp) {
                l.onSeekComplete(SystemPlayer.this);
            }
        });
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener l) {
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                l.onVideoSizeChanged(SystemPlayer.this, width, height);
            }
        });
    }
}
