/*
 * Plays a network video stream into a SurfaceView through Android's MediaPlayer and reports
 * playback events to registered StateChangeListener objects. play() stores the arguments and
 * queues a message for EventHandler on a background HandlerThread. That handler resolves the
 * stream URL, directly or through CDEManager. It then posts message 3 to MyHandler, which calls
 * openVideo() on the view's thread. openVideo() needs both a resolved mUri and a live surface, so
 * surfaceCreated() and message 3 each try it and whichever comes second starts playback. Errors
 * come back through MyHandler as a delayed EVENT_STOP, and stop()/stop_l() release the player and
 * can stop the download proxy in the background.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renmetor.livetv.porting.HelperInstance;
import com.renmetor.livetv.porting.MediaPlayerInterface;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.ProductUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoPlayer extends SurfaceView {

	private final static String TAG = "LauncherLivePlayer";
	// all possible internal states
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	// restarts allowed after a playback error before giving up
	private static final int RESTART_TIMES = 0;
	/**
	 * What codes for MyHandler (mHandler); EVENT_PLAY_P2P below is the only code EventHandler
	 * handles.
	 */
	private static final int EVENT_STOP = 1;
	private static final int EVENT_RESTART = 2;
	private static final int EVENT_SET_BUFF_WATERMARK = 10;
	/**
	 * Equal to EVENT_RESTART. On mHandler this code therefore means a restart, so removing it from
	 * mHandler drops any pending EVENT_RESTART.
	 */
	private final int EVENT_PLAY_P2P = 2;

	/**
	 * Buffer bounds in bytes: 512 KiB and 1.5 MiB by default, recomputed from the stream rate by
	 * calculateBufferSize().
	 */
	private int mMinSize = 512 * 1024;
	private int mMaxSize = 1536 * 1024;

	private Context mContext;

	private Uri mUri;
	private SurfaceHolder mSurfaceHolder = null;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Walked with for-each on the view's thread, so adding or removing a listener from inside a
	 * callback throws ConcurrentModificationException.
	 */
	private List<StateChangeListener> mStateChangeListeners;
	private MediaPlayerInterface mHelper;
	/**
	 * Created in init() without a Looper, so it runs on the thread that built the view; its
	 * messages touch the MediaPlayer.
	 */
	private MyHandler mHandler;
	private HandlerThread mHandlerThread;

	// restarts already attempted for the current playback
	private int mRestartTimes = RESTART_TIMES;

	/**
	 * Goes IDLE to PREPARING in openVideo(), then PREPARED and PLAYING in onPrepared(). ERROR is
	 * set by onError(), and stop_l() returns it to IDLE.
	 */
	private int mCurrentState = STATE_IDLE;
	private int mSizeChangedTimes = 0;

	private boolean mNeedMeasure; // shrink the SurfaceView by one pixel in each direction
	private int mTerminalID;
	private boolean mNeedSetBufferSize;
	private boolean mNeedSetBufferWatermark;
	private boolean mNeedEchoFirstFrame;
	private boolean mIgnoreOnVideoSizeChanged;
	private boolean mNeedFirstSizeChange;

	private CDEManager mCdeManager;
	private Parameters.PlayArgs mPlayArgs;
	private Parameters.StopArgs mStopArgs;
	private EventHandler mEventHandler;

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			LetvLog.d(TAG, "onPrepared, let's start");
			// Playback starts as soon as preparation ends, so PREPARED lasts only until start()
			// returns.
			mCurrentState = STATE_PREPARED;
			mp.start();
			mCurrentState = STATE_PLAYING;

			if (mNeedSetBufferWatermark) {
				mHandler.sendEmptyMessageDelayed(EVENT_SET_BUFF_WATERMARK, 15 * 1000);
			}

			for (StateChangeListener l : mStateChangeListeners) {
				l.onPlay(mp, 0, 0);
			}
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mCurrentState = STATE_PLAYBACK_COMPLETED;

			for (StateChangeListener l : mStateChangeListeners) {
				l.onCompletion(mp);
			}
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			mCurrentState = STATE_ERROR;

			// Several errors in quick succession produce one stop; the 500 ms delay lets them
			// gather before listeners hear OnStop.
			if (!mHandler.hasMessages(EVENT_STOP)) {
				Message m = mHandler.obtainMessage(EVENT_STOP, framework_err, impl_err, mp);
				mHandler.sendMessageDelayed(m, 500);
			}

			// Returning true marks the error handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}
	};

	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			case 704: // buffering update
				if (mCurrentState < STATE_PREPARED) {
					// ignore it before prepared complete
					return false;
				}
			}

			if (what == 1000) { // first frame shown
				// Code 1000 fixes the display mode regardless of the mIgnoreOnVideoSizeChanged
				// flag, which only gates size-change events.
				changeDisplayMode();
			}

			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				for (StateChangeListener l : mStateChangeListeners) {
					l.OnBufferingStart(mp, what, extra);
				}
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				for (StateChangeListener l : mStateChangeListeners) {
					l.OnBufferingEnd(mp, what, extra);
				}
				break;
			case 704:
				for (StateChangeListener l : mStateChangeListeners) {
					l.onBufferingChange(mp, extra);
				}
				break;
			case 1000:
				if (mNeedEchoFirstFrame) {
					for (StateChangeListener l : mStateChangeListeners) {
						l.onPlay(mp, what, extra);
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// Counted even when the event is ignored; stop_l() resets the count.
			mSizeChangedTimes++;
			LetvLog.d(TAG, "onVideoSizeChanged width: " + width + " height: " + height + " receive times: "
					+ mSizeChangedTimes);

			if (!mIgnoreOnVideoSizeChanged) {
				if (width == 0 || height == 0) {
					return;
				}

				if (mPlayArgs.pip) {// when playing in pip, don't change display mode
					return;
				}
				changeDisplayMode();
			}
		}
	};

	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			// If the URL is not resolved yet, openVideo() returns at once and message 3 from
			// EventHandler opens the video later.
			openVideo();
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
			// The player cannot outlive its display surface, so it is released and the state
			// returns to IDLE.
			stop_l();
		}
	};

	public interface StateChangeListener {

		public void onPlay(MediaPlayer mp, int what, int extra);

		public void onCompletion(MediaPlayer mp);

		public void OnBufferingStart(MediaPlayer mp, int what, int extra);

		public void OnBufferingEnd(MediaPlayer mp, int what, int extra);

		public void onBufferingChange(MediaPlayer mp, int extra);

		public void OnStop(MediaPlayer mp, int what, int extra);

		public void onRestart(MediaPlayer mp, int what, int extra);

	}

	public static class Parameters {
		/**
		 * With defined true, uri is played as given. Otherwise uri is resolved through CDEManager
		 * and rate sizes the buffer.
		 */
		public static class PlayArgs {
			public boolean defined = false;
			public boolean pip;

			public String uuid;
			public String cuid;

			public Uri uri;
			public String rate;
			public Map<String, String> headers;
		}

		public static class StopArgs {
			/**
			 * When defined is true, stop_l() does not stop the download proxy even if
			 * stopDownloadProxy is set.
			 */
			public boolean defined = false;
			public boolean stopDownloadProxy;
		}

	}

	public VideoPlayer(Context context) {
		super(context);

		init(context);
	}

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mNeedMeasure) {
			int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
			int measureHeigth = MeasureSpec.getSize(heightMeasureSpec);
			// Shrinks the view one pixel each way, e.g. a 1920x1080 spec measures 1919x1079.
			setMeasuredDimension(measureWidth - 1, measureHeigth - 1);
		}
	}

	public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mCurrentState = STATE_IDLE;

		setFocusable(false);
		setFocusableInTouchMode(false);
		getHolder().addCallback(mSHCallback);

		mHandler = new MyHandler(this);
		mHelper = HelperInstance.getInstance().getHelper();

		mStateChangeListeners = new ArrayList<StateChangeListener>();

		mNeedMeasure = ProductUtil.resizeVideo(context);
		mTerminalID = ProductUtil.terminalID(context);
		mNeedSetBufferSize = ProductUtil.resizeBuffer(context);
		mNeedSetBufferWatermark = ProductUtil.checkBuffer(context);
		mNeedEchoFirstFrame = ProductUtil.firstFrame(context);
		mIgnoreOnVideoSizeChanged = ProductUtil.enterChannel(context);
		// Product switches read once here; they fix behaviour for the life of the view.
		mNeedFirstSizeChange = ProductUtil.firstVideoSizeChange(context);
		mHandlerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();

		mEventHandler = new EventHandler(mHandlerThread.getLooper());

		mCdeManager = CDEManager.getInstance(mContext);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onDetachedFromWindow() quits the thread, which drops any queued URL resolution. If a
		// play request was still waiting for its URL, it is queued again on the new thread.
		if (mHandlerThread == null) {
			mHandlerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
			mHandlerThread.start();
			mEventHandler = new EventHandler(mHandlerThread.getLooper());
			if (mPlayArgs != null && mUri == null) {
				mEventHandler.sendEmptyMessage(EVENT_PLAY_P2P);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mHandlerThread != null) {
			mHandlerThread.quit();
			mHandlerThread = null;
		}
	}

	public void changeDisplayMode() {
		MediaPlayerInterface.Parameters args = new MediaPlayerInterface.Parameters();
		args.context = mContext;
		args.player = mMediaPlayer;
		args.surfaceView = this;

		// Passes the current player, which is null before openVideo() and after release().
		mHelper.setDisplayMode(args, "pref_key_display_mode");
	}

	public void addStateChangeListener(StateChangeListener l) {
		// Duplicates are ignored, so each listener is told once per event.
		if (!mStateChangeListeners.contains(l)) {
			mStateChangeListeners.add(l);
		}
	}

	public void removeStateChangeListener(StateChangeListener l) {
		mStateChangeListeners.remove(l);
	}

	private class MyHandler extends Handler {
		private WeakReference<VideoPlayer> mVideoPlayer;

		public MyHandler(VideoPlayer player) {
			mVideoPlayer = new WeakReference<VideoPlayer>(player);
		}

		@Override
		public void handleMessage(Message msg) {
			// Nothing is done once the view has been collected.
			VideoPlayer player = mVideoPlayer.get();
			if (player != null) {
				switch (msg.what) {
				case EVENT_STOP:
					// Below the limit, a restart is queued with the same error codes. At the
					// limit, listeners get OnStop and the player is torn down.
					if (player.mRestartTimes < RESTART_TIMES) {
						player.mRestartTimes++;

						Message m = this.obtainMessage(EVENT_RESTART, msg.arg1, msg.arg2);
						this.sendMessage(m);
					} else {
						for (StateChangeListener l : player.mStateChangeListeners) {
							l.OnStop(player.mMediaPlayer, msg.arg1, msg.arg2);
						}

						player.stop_l();
					}
					break;
				case EVENT_RESTART:
					for (StateChangeListener l : player.mStateChangeListeners) {
						l.onRestart(player.mMediaPlayer, msg.arg1, msg.arg2);
					}
					player.play_l();
					break;
				// Posted by EventHandler once mUri is set, so openVideo() runs on this handler's
				// thread.
				case 3:
					VideoPlayer.this.openVideo();
					break;
				default:
					break;
				}
			}
		}
	}

	class StopPlayTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// CDEManager.stopPlay() runs off the view's thread.
			mCdeManager.stopPlay();
			return null;
		}

	}

	public boolean isAlive() {
		// Unlike isInPlaybackState(), this also counts PREPARING as alive.
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE;
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	private boolean isInPlaybackState() {
		return (mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
	}

	public void play(Parameters.PlayArgs playArgs) {
		synchronized (this) {
			mPlayArgs = playArgs;
			// Clearing mStopArgs keeps the stop_l() inside play_l() from stopping the download
			// proxy.
			mStopArgs = null;
			mRestartTimes = 0;

			// A null mUri makes EventHandler resolve the URL again for these arguments.
			mUri = null;
		}
		play_l();
	}

	private void play_l() {
		LetvLog.d(TAG, "play_l in");

		setVisibility(VISIBLE);

		// Releases any current player first, so only one MediaPlayer exists at a time.
		stop_l();

		// Removing before sending leaves at most one resolution request queued.
		mEventHandler.removeMessages(EVENT_PLAY_P2P);
		mEventHandler.sendEmptyMessage(EVENT_PLAY_P2P);

		LetvLog.d(TAG, "play_l out");
	}

	public void stop(Parameters.StopArgs stopArgs) {
		// Set before stop_l() so it can see stopDownloadProxy.
		mStopArgs = stopArgs;
		mEventHandler.removeMessages(EVENT_PLAY_P2P);
		stop_l();
		synchronized (this) {
			mPlayArgs = null;
			mUri = null;
		}
	}

	public void stop_l() {
		// Pending stop and restart messages are cancelled so they cannot act on the next playback.
		mHandler.removeMessages(EVENT_SET_BUFF_WATERMARK);
		mHandler.removeMessages(EVENT_STOP);
		mHandler.removeMessages(EVENT_PLAY_P2P);

		release();

		if (mStopArgs != null && mStopArgs.stopDownloadProxy && !mStopArgs.defined) {
			LetvLog.d(TAG, "stop download proxy ==== ");
			new StopPlayTask().execute();
		}

		mSizeChangedTimes = 0;
		mCurrentState = STATE_IDLE;
	}

	private void calculateBufferSize() {
		int rate = 0;
		try {
			// Rate is read only for resolved streams. A missing, non-numeric or non-positive rate
			// falls back to the defaults.
			if (!TextUtils.isEmpty(mPlayArgs.rate) && !mPlayArgs.defined) {
				rate = Integer.parseInt(mPlayArgs.rate);

			}
		} catch (NumberFormatException e) {
			LetvLog.w(TAG, "no stream rate: " + mPlayArgs.rate, e);
		}

		if (rate <= 0) {
			mMinSize = 512 * 1024;
			mMaxSize = 1536 * 1024;
		} else {
			// Scales with rate. For rate "800", min = 800*1024*3/8 = 307200 and max =
			// 800*1024*15/8 = 1536000.
			mMinSize = rate * 1024 * 3 / 8;
			mMaxSize = rate * 1024 * 15 / 8;
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			try {
				// MediaPlayer.stop() throws IllegalStateException in states such as preparing or
				// idle. The exception is caught so that release() still runs.
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				LetvLog.w(TAG, "stop in state " + mCurrentState, e);
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void openVideo() {
		if (mUri == null || mSurfaceHolder == null) {
			// not ready for playback just yet, will try again later
			return;
		}
		// Tell the music playback service to pause
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		getContext().sendBroadcast(i);
		try {
			// Request audio focus for playback
			AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		} catch (Exception e) {

		}
		try {
			release();
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);

			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			// In picture-in-picture, the player is muted.
			if (mPlayArgs.pip) {
				mMediaPlayer.setVolume(0, 0);
			}

			LetvLog.d(TAG, " setDataSource mUri ==== " + mUri.toString());
			mMediaPlayer.setDataSource(getContext(), mUri, mPlayArgs.headers);
			// Preparation completes asynchronously in onPrepared(), which starts playback.
			mMediaPlayer.prepareAsync();

			mCurrentState = STATE_PREPARING;

		} catch (Exception ex) {
			// Any setup failure goes down the same delayed stop path as a runtime error.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_PLAY_P2P:
				// play() clears mUri, so each new play resolves the URL again. A restart reuses
				// the cached one. play() and stop() may replace mPlayArgs on the UI thread
				// meanwhile, so the URL is resolved from the args read here and kept only while
				// they are still the current ones.
				Parameters.PlayArgs playArgs = mPlayArgs;
				if (mUri == null && playArgs != null) {
					Uri uri;
					if (playArgs.defined) {
						uri = playArgs.uri;
					} else {
						String uriString = playArgs.uri.toString();

						String url = mCdeManager.getPlayUrl(uriString);
						uri = Uri.parse(url);
					}

					// Same lock as play() and stop(). If the arguments were replaced or cleared
					// during resolution, the result is dropped and no open is posted.
					synchronized (VideoPlayer.this) {
						if (playArgs != mPlayArgs) {
							break;
						}
						mUri = uri;
						// Runs under the lock, so it reads the same mPlayArgs that produced the
						// URL.
						calculateBufferSize();
					}
				}

				// Also posted when mUri was already cached, as on a restart, so the video is
				// reopened with the existing URL.
				mHandler.sendEmptyMessage(3);
				break;
			default:
				break;
			}
		}
	}

}
