/*
 * Wraps a BVideoView so callers can start a stream from PlayArgs and receive playback events
 * through a single BaiduPlayerListener. play() stores the arguments and posts EVENT_PLAY to an
 * EventHandler on the main looper. That handler retries every 2 seconds until
 * BaiduCpuSoChecker.checkCpuName passes, then resolves the URI and routes it through CDEManager
 * unless the args are marked defined, and starts the view. View callbacks update mPlayerStatus and
 * post numbered messages to mHandler, which calls the listener. stop() and release() cancel any
 * pending EVENT_PLAY and stop playback.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.cyberplayer.core.BVideoView;
import com.renmetor.superlauncher.baidu.BaiduCpuSoChecker;
import com.renmetor.superlauncher.util.LetvLog;

public class BaiduPlayer {
	
	/**
	 * Moves from IDLE to PREPARING once start() returns, to PREPARED on the prepared callback, and
	 * back to IDLE on completion or error; read through getStatus().
	 */
	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;	
	private EventHandler mEventHandler;
	/**
	 * What EventHandler acts on; play() removes any queued one before posting, so only the latest
	 * request is handled.
	 */
	private final int EVENT_PLAY = 1;
 
	private CDEManager mCdeManager;	
	private BVideoView bVideoView;
	private BaiduPlayerListener mListener;
	/**
	 * Arguments of the most recent play() call, read later on the main looper by EventHandler and
	 * set to null by stop().
	 */
	private VideoPlayer.Parameters.PlayArgs mPlayArgs;
	private Context mContext;
	
    public enum PLAYER_STATUS {
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
    }
    
    /**
     * player event counter-measure method
     */
    public interface BaiduPlayerListener {

    	
        void onPrepared();

        void onCompletion();
        
        void onSeekComplete();
        
        void onBufferStart();
        
        void onBufferEnd();
        
        void onError();
        
    }
    
	public BaiduPlayer(Context context, BVideoView bVideoView) {
		this.mContext = context;
		this.bVideoView = bVideoView;
		initBVideoView();
		bVideoView.setDecodeMode(1);
		// 隐藏缓冲进度
		bVideoView.showCacheInfo(false);
		
		// Each callback below updates mPlayerStatus or posts a numbered message to mHandler, so
		// listener calls run on the thread whose looper mHandler was created with.
		bVideoView.setOnPreparedListener(onPreparedListener);
		bVideoView.setOnErrorListener(onErrorListener);
		bVideoView.setOnPlayingBufferCacheListener(onPlayingBufferCacheListener);
		bVideoView.setOnSeekCompleteListener(onSeekCompleteListener);
		bVideoView.setOnCompletionListener(onCompletionListener);
		bVideoView.setOnInfoListener(onInfoListener);
	} 
    
	/**
	 * initial parameter
	 */
	private void initBVideoView() {
		BVideoView.setNativeLibsDirectory(mContext.getFilesDir()
				.getAbsolutePath());
		// AK, SK
		BVideoView.setAKSK("YOUR_BAIDU_AK", "YOUR_BAIDU_SK");
		
		// Bound to the main looper, so the URL lookup and start() for EVENT_PLAY run on the main
		// thread whichever thread posted the message.
		mEventHandler = new EventHandler(mContext.getMainLooper());
		mCdeManager = CDEManager.getInstance(mContext);
	}
	
	/**
	 * If you want to listen on the player you need to set the listener
	 * 
	 * @param listener
	 */
	public void addBaiduPlayerListener(BaiduPlayerListener listener) {
		// Only one listener is held; a second call replaces the first.
		mListener = listener;
	}
	
	/**
	 * 移除监听
	 * 
	 * @param listener
	 */
	public void removeBaiduPlayerListener(BaiduPlayerListener listener) {
		mListener = null;
	}
	
	// Forwards player events to the listener: 1 prepared, 2 seek complete, 3 completion,
	// 4 buffer start, 5 buffer end, 6 error
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Events that arrive with no listener are logged and dropped, not kept for a later
			// listener.
			if(mListener == null){
				LetvLog.d("BaiduPlayer", "---mHandler mListener is null");
				return;
			}
			switch (msg.what) {
			case 1:
				mListener.onPrepared();
				break;
			case 2:
				mListener.onSeekComplete();
				break;
			case 3:
				mListener.onCompletion();
				break;
			case 4:
				mListener.onBufferStart();
				break;
			case 5:
				mListener.onBufferEnd();
				break;
			case 6:
				mListener.onError();
				break;
			default:
				break;
			}
		}
	};
	 
	BVideoView.OnPreparedListener onPreparedListener = new BVideoView.OnPreparedListener() {

		@Override
		public void onPrepared() {
			mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
			mHandler.sendEmptyMessage(1);
		}
	};

	BVideoView.OnPlayingBufferCacheListener onPlayingBufferCacheListener = new BVideoView.OnPlayingBufferCacheListener() {

		@Override
		public void onPlayingBufferCache(int arg0) {
		}
	};

	BVideoView.OnCompletionListener onCompletionListener = new BVideoView.OnCompletionListener() {

		@Override
		public void onCompletion() {
			// Wakes one thread waiting on SYNC_Playing, if there is one, before the status returns
			// to idle.
			synchronized (SYNC_Playing) {
				SYNC_Playing.notify();
			}
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			mHandler.sendEmptyMessage(3);
		}
	};

 
	BVideoView.OnSeekCompleteListener onSeekCompleteListener = new BVideoView.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete() {
			// Playback is resumed after every seek, before the listener is told the seek finished.
			bVideoView.resume();
			mHandler.sendEmptyMessage(2);
		}
	};

	BVideoView.OnInfoListener onInfoListener = new BVideoView.OnInfoListener() {

		@Override
		public boolean onInfo(int what, int extra) {
			// Only codes 701 and 702 are forwarded, as buffer start (4) and buffer end (5); every
			// code is reported as handled by returning true.
			switch (what) {
			case 701: // buffering start
				mHandler.sendEmptyMessage(4);
				break;
			case 702: // buffering end
				mHandler.sendEmptyMessage(5);

				break;
			default:
				break;
			}
			return true;
		}
	};

	BVideoView.OnErrorListener onErrorListener = new BVideoView.OnErrorListener() {

		@Override
		public boolean onError(int arg0, int arg1) {
			synchronized (SYNC_Playing) {
				SYNC_Playing.notify();
			}
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			mHandler.sendEmptyMessage(6);
			return false;
		}
	};
	

 
	class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Uri uri;
			LetvLog.d("BaiduPlayer", " EventHandler mEventHandler  ====   ");
			switch (msg.what) {
			case EVENT_PLAY:
				try {
					// When the check fails, the same message is reposted 2000 ms later, so
					// playback is retried every 2 s until the check passes or release() removes
					// the message.
					if(BaiduCpuSoChecker.checkCpuName() == false){
						LetvLog.d("BaiduPlayer", "----------checkCpuName false---");
						mEventHandler.sendEmptyMessageDelayed(EVENT_PLAY, 2000); 
						break;
					}
	               	LetvLog.d("BaiduPlayer", "------mPlayerStatus=" + mPlayerStatus);	     
					uri = mPlayArgs.uri;
					String videoSource = null;
					if (uri != null) {
						String scheme = uri.getScheme();
						if (scheme != null) {
							videoSource = uri.toString();
						} else {
							videoSource = uri.getPath();
						}
					} 
					
					LetvLog.d("BaiduPlayer", " mPlayArgs.defined = " + mPlayArgs.defined);
					// Unless the args are marked defined, the source is replaced by the local play
					// URL that CDEManager.getPlayUrl builds.
					if (!mPlayArgs.defined) {
						videoSource = mCdeManager.getPlayUrl(videoSource);		
					} 
									
					LetvLog.d("BaiduPlayer", " setVideoPath url ==== " + videoSource);
					bVideoView.setVideoPath(videoSource);
					LetvLog.d("BaiduPlayer", "play videoSource=" + videoSource);
	
					bVideoView.start();					
					// Set only after start() returns without throwing; the prepared callback later
					// moves it to PREPARED.
					mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;			
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				} catch (SecurityException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				}
				break;
			default:
				break;
			}
		}
	}
 
	/**
	 * 设置显示模式
	 */
	public void changeDisplayMode(){
		SharedPreferences settings  = mContext.getSharedPreferences("channel",
				Context.MODE_PRIVATE);
		// The stored value is compared first with two string resources, then with "2", "1" and
		// "0"; the second resource or "1" selects scaling mode 2, and anything else, unknown
		// values included, selects 1.
		String pos = settings.getString("pref_key_display_mode", "0");	
		int displayMode = 1;		

		if (mContext.getString(2131493515).equals(pos)) {
				displayMode = 1;
		} else if (mContext.getString(2131493516).equals(pos)) {
				displayMode = 2;
		} else if (pos.equals("2")){
			displayMode = 1;
		} else if (pos.equals("1")){
			displayMode = 2;
		} else if (pos.equals("0")){
			displayMode = 1;
		}
		bVideoView.setVideoScalingMode(displayMode);
	}
 
	public void stop() {
		LetvLog.d("BaiduPlayer", "stop");
		release();
		// Unlike release(), this also forgets the last play arguments.
		mPlayArgs = null;
	}
	
	/**
	 * 停止播放
	 */
	public void release() {
		// Drops a queued or delayed retry of EVENT_PLAY so a stopped player does not start later.
		mEventHandler.removeMessages(EVENT_PLAY);
		if (bVideoView != null) {
			bVideoView.stopPlayback();
		}
	}

	public PLAYER_STATUS getStatus() {
		return mPlayerStatus;
	}

	
	public boolean isPlaying() {
		return bVideoView.isPlaying();
	}
	
	/**
	 * Monitor notified from the completion and error callbacks.
	 */
	private final Object SYNC_Playing = new Object();
	
	public void play(VideoPlayer.Parameters.PlayArgs playArgs) {
		// playArgs and its uri must be non-null, because this log line dereferences both.
		LetvLog.d("BaiduPlayer", "play url :" + playArgs.uri.toString());
		mPlayArgs = playArgs;
		// The worker thread only clears any queued EVENT_PLAY and posts a new one; the setup
		// itself happens on mEventHandler's looper.
		Thread vdoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (mEventHandler.hasMessages(EVENT_PLAY)) {
					mEventHandler.removeMessages(EVENT_PLAY);
				}
				mEventHandler.sendEmptyMessage(EVENT_PLAY);
			}
		});
		vdoThread.start();
		
		// The scaling mode is applied right away on the calling thread, which may be before the
		// queued play has run.
		changeDisplayMode();
	}
	
}
