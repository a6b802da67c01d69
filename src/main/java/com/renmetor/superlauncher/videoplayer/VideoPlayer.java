/*
 * Wraps a SystemPlayer in a SurfaceView and ties its lifetime to the surface: surfaceCreated
 * reopens the cached URL when isContinue is set, and surfaceDestroyed releases the player.
 * openVideo builds a fresh player, wires the anonymous IMediaPlayer listeners and calls
 * prepareAsync; the prepared and seek-complete callbacks then start playback, resuming from
 * mCurrentPosition when it is positive. A main-thread Handler loop reports the position to the
 * VideoPlayerListener once a second while playing. The player, cached URL and position are shared
 * fields read by both the public controls and these callbacks.
 */
package com.renmetor.superlauncher.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renmetor.livetv.porting.HelperInstance;
import com.renmetor.livetv.porting.MediaPlayerInterface;

@SuppressWarnings("deprecation")
public class VideoPlayer extends SurfaceView implements SurfaceHolder.Callback {

    private SystemPlayer mMedia;// 播放器对象

    public SurfaceHolder mSurfaceHolder = null;// SurfaceHolder对象，存放当前播放的surfaceview

    private Context mContext;

    public String mUrl;

    public boolean isError = false; // 标记播放是否出错

    private MediaPlayerInterface mHelper;

    /**
     * Only a positive value makes onPrepared seek before starting; pause() refreshes it while
     * surfaceDestroyed does not, so a resume after the surface is rebuilt returns to the last
     * pause point.
     */
    public int mCurrentPosition = 0;// 缓存当前的播放进度，准备完成后从该位置继续播放

    /**
     * Checked in surfaceCreated; when false, a recreated surface leaves playback closed even
     * though mUrl is still set.
     */
    public boolean isContinue = true;// surface创建后是否继续播放

    public VideoPlayer(Context context) {
        super(context);
        mContext = context;
        initVideoView();
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initVideoView();
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initVideoView();
    }

    private void initVideoView() {
        mCurrentPosition = 0;
        mHelper = HelperInstance.getInstance().getHelper();
        // Registering this view as the holder callback is what lets surface creation and
        // destruction open and release the player.
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * Message 0 drives the progress loop: each run reports the position and reschedules itself
     * 1000 ms later, and the loop ends on the first run that finds no player or a paused one.
     * Example: started at the beginning of playback, it reports about 0, 1000, 2000 and so on
     * until pause.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    if (mMedia != null && mMedia.isPlaying()) {
                        mListener.onPlaying(mMedia.getCurrentPosition());
                        sendEmptyMessageDelayed(0, 1000);
                    }
                    break;

                default:
                    break;
            }
        };
    };

    private VideoPlayerListener mListener;

    public void setVideoPlayerListener(VideoPlayerListener l) {
        mListener = l;
    }

    public int getCurrentPosition() {
        return mMedia != null ? mMedia.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mMedia != null ? mMedia.getDuration() : 0;
    }

    /**
     * Passes the context, the underlying player object and this view to the helper along with a
     * preference key, leaving the actual display mode change to the helper.
     */
    public void changeDisplayMode() {
        MediaPlayerInterface.Parameters args = new MediaPlayerInterface.Parameters();
        args.context = mContext;
        args.player = mMedia.getPlayer();
        args.surfaceView = this;
        mHelper.setDisplayMode(args, "pref_key_video_display_mode");
    }

    /**
     * Returns -1 when no player exists, otherwise whatever state the player reports.
     */
    public int getCurrentStatus() {
        return mMedia != null ? mMedia.getCurrentState() : -1;
    }

    /**
     * Does nothing when no player exists; otherwise frees it and cancels pending progress messages
     * so no report is queued after release.
     */
    public void release() {
        if (mMedia != null) {
            mMedia.release();
            mMedia = null;
            mHandler.removeMessages(0);
        }
    }

    public void pause() {
        // The position is cached before the playing check, so calling pause with no player stores
        // 0 and clears any resume point.
        mCurrentPosition = getCurrentPosition();
        if (mMedia != null && mMedia.isPlaying()) {
            mMedia.pause();
        }
    }

    public boolean isPlaying() {
        return mMedia != null ? mMedia.isPlaying() : false;
    }

    /**
     * Clears the error flag, then either resumes the existing player and restarts the progress
     * loop, or reopens mUrl when the player was released, in which case playback begins through
     * onPrepared.
     */
    public void restart() {
        isError = false;
        if (mMedia != null) {
            mMedia.start();
            mHandler.sendEmptyMessage(0);
        } else {
            openVideo(mUrl);
        }
    }

    public void seekTo(int msec) {
        if (mMedia != null) {
            mMedia.seekTo(msec);
        }
    }

    public void stopUpdateProgress() {
        mHandler.removeMessages(0);
    }

    /**
     * 用于打开一个视频文件进行播放
     */
    public void openVideo(String path) {

        isError = false;

        // 通知系统音乐播放器暂停播放，避免两个播放器同时播放。
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        mContext.sendBroadcast(intent);

        // 将该视频的播放地址缓存起来，以备surface重建时再次打开
        mUrl = path;

        // Audio focus is requested without a change listener, and both the result and any
        // exception are ignored, so opening continues either way.
        try {
            // 请求音频焦点
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
        }

        // 创建播放器
        try {
            // Any previous player is released first, which also stops its progress loop, so each
            // view holds one player at a time.
            release();
            mMedia = new SystemPlayer();
            mMedia.setAudioStreamType(AudioManager.STREAM_MUSIC);// 音频流类型为音乐
            mMedia.setScreenOnWhilePlaying(true);// 播放时保持屏幕常亮
            // 调用各个Listener，用于实现视频播放时的状态监控。
            mMedia.setOnPreparedListener(mOnPreparedListener);
            mMedia.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
            mMedia.setOnCompletionListener(mOnCompletionListener);
            mMedia.setOnFlagErrorListener(mOnFlagErrorListener);
            mMedia.setOnInfoListener(mOnInfoListener);
            mMedia.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
            mMedia.setOnSeekCompleteListener(mOnSeekCompleteListener);
            // mSurfaceHolder is null until surfaceCreated runs; surfaceCreated then calls
            // openVideo again with the cached URL and the current holder.
            mMedia.setDisplay(mSurfaceHolder);// 绑定当前视频要显示到的SurfaceHolder对象
            mMedia.setDataSource(path);// 设置数据源为传入的播放地址
            mMedia.prepareAsync();// 首先执行prepareAsync操作进行缓冲，回调onPrepared函数用于真正播放。
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the buffering percentage unchanged to the listener when one is set.
     */
    IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (mListener != null) {
                mListener.onBuffering(percent);
            }
        }
    };

    IMediaPlayer.OnFlagErrorListener mOnFlagErrorListener = new IMediaPlayer.OnFlagErrorListener() {

        @Override
        public boolean onFlagError(IMediaPlayer mp, int what, int extra) {
            // isError marks the failure for callers, and returning true reports the error to the
            // player as handled.
            isError = true;
            if (mListener != null) {
                mListener.onError(what, extra);
            }
            return true;// 返回true表示错误已处理
        }
    };

    IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (mListener != null) {
                // Only the buffering start and end codes are forwarded; every other info code is
                // consumed, since true is returned regardless.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        mListener.onBufferStart();
                        break;

                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        mListener.onBufferEnd();
                        break;

                    default:
                        break;
                }
            }
            return true;
        }
    };

    IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (mListener != null) {
                // With a saved position the player seeks instead of starting, and onSeekComplete
                // then performs the start and begins the progress loop; mListener.onPrepared is
                // sent only on the from-zero path. Nothing happens here when no listener is set.
                if (mCurrentPosition > 0) {
                    mMedia.seekTo(mCurrentPosition);
                } else {
                    if (mMedia != null) {
                        mMedia.start();
                    }
                    mListener.onPrepared();
                    mHandler.sendEmptyMessage(0);
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (mListener != null) {
                mListener.onCompletion();
            }
        }
    };

    IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {

        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
        }
    };

    IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            if (mListener != null) {
                // Starts playback after any seek, including the resume seek from onPrepared;
                // pending progress messages are cleared before sending a new one so only one loop
                // runs.
                mMedia.start();
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);
                mListener.onSeekComplete();
            }
        }
    };

    /**
     * Receiver of playback events; onPlaying gets the player's current position once per loop run,
     * and onBuffering the percentage the player reports.
     */
    public interface VideoPlayerListener {
        void onError(int what, int extra);

        void onPlaying(int currentPosition);

        void onPrepared();

        void onCompletion();

        void onBuffering(int percent);

        void onBufferStart();

        void onBufferEnd();

        void onSeekComplete();
    }

    // surface创建后，如已有播放地址且允许继续播放，则打开视频
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mUrl != null && isContinue) {
            openVideo(mUrl);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Fixes the surface buffer to the size the surface reports.
        mSurfaceHolder.setFixedSize(width, height);
    }

    // release the player
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

}
