/*
 * Hosts two playback surfaces, a VideoPlayer and a Baidu BVideoView, plus prompt and program
 * watermark overlays, and routes each call to one of them. The static
 * BaiduPlayerConfigure.useBaiduPlayer flag is shared state: values 1 and 3 select the Baidu player
 * in stop, isAlive, changeDisplayMode, setVideoPlayerVisibilisy and playOnCompletion, other values
 * select the VideoPlayer. play(PlayArgs) stores the arguments and polls through mHandler until
 * CDEManager reports ready, then the private play() rewrites the flag from the stream's defined
 * setting and starts a player. playOnCompletion restarts the stored arguments, optionally on a
 * backup URL and a forced player.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.cyberplayer.core.BVideoView;
import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.baidu.BaiduPlayerConfigure;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.ReportLogUtil;

import java.util.HashMap;

public class TVPlayerController extends FrameLayout {
    private Context mCon;
    private VideoPlayer mVideoPlayer;
    private BVideoView mBaiduView;
    private PromptView mPromptView;
    private ProgramWaterView mProgramWater;
    private LiveTvView mLtv;

    private boolean mPip = false;

    private VideoPlayer.Parameters.PlayArgs mPlayArgs;

    private ReportLogUtil mReportLogUtil;
    /**
     * Created in init only when the flag is 1 or 3, otherwise lazily by addBaiduPlayerListener or
     * playOnCompletion mode 3, so it can be null.
     */
    private BaiduPlayer mBaiduPlayer;

    private CDEManager mCdeManager;

    public TVPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TVPlayerController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    public TVPlayerController(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LetvLog.d("TVPlayerController", "init");
        mCon = context;

        // The container itself is kept out of focus, in both normal and touch mode.
        setFocusable(false);
        setFocusableInTouchMode(false);

        LayoutInflater.from(context).inflate(R.layout.tv_player_controller, this);

        mPromptView = (PromptView) findViewById(R.id.pl_prompt);
        mProgramWater = (ProgramWaterView) findViewById(R.id.pl_program_water);

        mVideoPlayer = (VideoPlayer) findViewById(R.id.live_video_player);
        mBaiduView = (BVideoView) findViewById(R.id.baidu_player);
        
        if(BaiduPlayerConfigure.useBaiduPlayer == 1 || BaiduPlayerConfigure.useBaiduPlayer == 3)
        mBaiduPlayer=new BaiduPlayer(mCon, mBaiduView);
        
        // Shared instance whose CDE status gates the start of playback.
        mCdeManager = CDEManager.getInstance(context);
    }

    public void releaseView(VideoPlayer.StateChangeListener sl) {
        mProgramWater.releaseView();
    }

    public void setLiveTvView(LiveTvView ltv) {
        mLtv = ltv;
    }
    public void addStateChangeListener(VideoPlayer.StateChangeListener l) {
    	mVideoPlayer.addStateChangeListener(l);
    }
    
    public void addBaiduPlayerListener(BaiduPlayer.BaiduPlayerListener listener){
    	// Creating the player here lets listeners be registered even when init skipped it.
    	if(mBaiduPlayer==null){
    		 mBaiduPlayer=new BaiduPlayer(mCon, mBaiduView);
    	}
    	mBaiduPlayer.addBaiduPlayerListener(listener);
    }

    public void removeStateChangeListener(VideoPlayer.StateChangeListener l) {
    	mVideoPlayer.removeStateChangeListener(l);
    }
    
    public void removeBaiduPlayerListener(BaiduPlayer.BaiduPlayerListener listener){
    	if(mBaiduPlayer!=null){
    		mBaiduPlayer.removeBaiduPlayerListener(listener);	
    	}
    }

    public void play(VideoPlayer.Parameters.PlayArgs playArgs) {
    	LetvLog.d("TVPlayerController", "play() - uri:" + playArgs.uri + " pip: " + mPip+";BaiduPlayerConfigure.useBaiduPlayer="+BaiduPlayerConfigure.useBaiduPlayer);
        mPlayArgs = playArgs;
        // The stored args carry this controller's mPip, overriding whatever the caller set.
        mPlayArgs.pip = mPip;

		 HashMap<String, String> header = new HashMap<String, String>();
		 header.put("stream-type", "HLS");
		
		// Dropping a pending poll first keeps a single wait loop when play is called again before
		// CDE is ready.
		mHandler.removeMessages(WHAT_WAIT_CDE);
		if(mCdeManager.getCDEStatus()){
			play();
		}else{
			// Otherwise retry every LOOP_TIME through mHandler until CDE reports ready.
			mHandler.sendEmptyMessageDelayed(WHAT_WAIT_CDE, LOOP_TIME);
		}
    }
    
    /**
     * Delay in milliseconds between CDE readiness checks.
     */
    private final int LOOP_TIME = 500;
	private final int WHAT_WAIT_CDE = 0;
	// polls until CDE is ready, then starts playback
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == WHAT_WAIT_CDE){
				if(mCdeManager.getCDEStatus()){
					play();
				}else{
					LetvLog.d("TVPlayerController", " Loop for CDE ==== ");
					mHandler.sendEmptyMessageDelayed(WHAT_WAIT_CDE, LOOP_TIME);
				}
			}
		}
		
	};


    

    /**
     * Reads mPlayArgs from the last public play call, so it must not run before one.
     */
    private void play(){
    	 // The flag set here is read later by stop, isAlive and the other dispatching methods
    	 // until the next play.
    	 if (mPlayArgs.defined ) {//如果为定清
             BaiduPlayerConfigure.useBaiduPlayer=2;
         }else{
        	 BaiduPlayerConfigure.useBaiduPlayer=0;
         }
         
         if(BaiduPlayerConfigure.useBaiduPlayer==1||BaiduPlayerConfigure.useBaiduPlayer==3){
        	 mVideoPlayer.setVisibility(View.GONE);
        	 mBaiduView.setVisibility(View.VISIBLE);
        	 mBaiduPlayer.play(mPlayArgs);
         }else{
        	 mVideoPlayer.setVisibility(View.VISIBLE);
             mVideoPlayer.play(mPlayArgs);
         }
         LetvLog.d("TVPlayerController", "play mVideoPlayer.v="+mVideoPlayer.getVisibility()+";mBaiduPlayer.v="+mBaiduView.getVisibility());
    }
    
    public void stop(VideoPlayer.Parameters.StopArgs stopArgs) {
        // Cancels a pending CDE poll so a stopped stream does not start once CDE becomes ready.
        mHandler.removeMessages(WHAT_WAIT_CDE);
        hidePrompt();
        if (null != mReportLogUtil && mVideoPlayer.isPlaying()) {
            mReportLogUtil.endPlay();
        }
        
        if(BaiduPlayerConfigure.useBaiduPlayer==1||BaiduPlayerConfigure.useBaiduPlayer==3){
        	LetvLog.d("TVPlayerController", " stop()");
            mVideoPlayer.stop(stopArgs);
     	    mVideoPlayer.setVisibility(View.GONE);
        	mBaiduPlayer.stop();
        	mBaiduView.setVisibility(View.GONE);
        }else{
       	    // In VideoPlayer mode the Baidu player is stopped only if it exists and is playing.
       	    mBaiduView.setVisibility(View.GONE);
            if(mBaiduPlayer!=null&&mBaiduPlayer.isPlaying()){
            	mBaiduPlayer.stop();
            }
            mVideoPlayer.stop(stopArgs);
     	    mVideoPlayer.setVisibility(View.GONE);
       }
    }

    public boolean isPlaying(){
    	// True if either engine reports playing, whatever the flag says.
    	return (mBaiduPlayer!=null&&mBaiduPlayer.isPlaying()) 
    			|| (mVideoPlayer != null && mVideoPlayer.isPlaying());
    }
    
    public BaiduPlayer.PLAYER_STATUS getBaiduPlayerStatus(){
    	return 	mBaiduPlayer.getStatus();
    }
    
    public boolean isAlive(){
    	// In Baidu mode this only reports whether the Baidu player object exists.
    	if(BaiduPlayerConfigure.useBaiduPlayer==1||BaiduPlayerConfigure.useBaiduPlayer==3){
    		if(mBaiduPlayer!=null){
    			return true;
    		}else{
    			return false;
    		}
    	}else{
    		return mVideoPlayer.isAlive();
    	}
    }
    
    public void changeDisplayMode() {
    	if(BaiduPlayerConfigure.useBaiduPlayer==1||BaiduPlayerConfigure.useBaiduPlayer==3){
    		mBaiduPlayer.changeDisplayMode();
        }else{
         mVideoPlayer.changeDisplayMode();
        }
    }

    public void showPrompt(PromptView.PromptType type, int res) {
        mPromptView.showPrompt(type, res);
    }

    public void hidePrompt() {
        mPromptView.hidePrompt();
    }

    public void updateProgramWater() {
        mProgramWater.updateWater();
    }

    public void hideProgramWaterView() {
        mProgramWater.hideProgramWaterView();
    }
    
    public void playOnCompletion(int mode,String reserveUrl){
    	LetvLog.d("TVPlayerController","playOnCompletion useBaiduPlayer= "+BaiduPlayerConfigure.useBaiduPlayer+";mode="+mode+";mPlayArgs.utp="+mPlayArgs.defined);
    	// Stop arguments for the player being left: the download proxy is stopped too and the
    	// stream's defined setting is kept.
    	VideoPlayer.Parameters.StopArgs stopArgs=new VideoPlayer.Parameters.StopArgs();
    	stopArgs.stopDownloadProxy=true;
    	stopArgs.defined=this.mPlayArgs.defined;
    	// A non-empty backup URL replaces the stored URI, so later replays use it as well.
    	if(!TextUtils.isEmpty(reserveUrl)){
    		mPlayArgs.uri = Uri.parse(reserveUrl);
    	}
    	
    	// mode 3: switch to the Baidu player, mode 2: switch to the VideoPlayer
    	if(mode>=0){
    		 // Non-negative modes other than 3 and 2 change nothing here.
    		 if(mode==3){
    	    		mVideoPlayer.setVisibility(View.GONE);
           	    	mVideoPlayer.stop(stopArgs);
           	    	mBaiduView.setVisibility(View.VISIBLE);
           	    	// Created on demand because init may have skipped it.
           	    	if(mBaiduPlayer==null){
           	    		mBaiduPlayer=new BaiduPlayer(mCon, mBaiduView);
           	    	}
          	    	mBaiduPlayer.play(mPlayArgs);
    	     }else if(mode==2){
    	    	mBaiduView.setVisibility(View.GONE);
                 mBaiduPlayer.stop();
                 mVideoPlayer.setVisibility(View.VISIBLE);
                 mVideoPlayer.play(mPlayArgs);
    	     }
    	}else{
    		 // Negative mode: the current flag chooses the player, as in stop.
    		 if(BaiduPlayerConfigure.useBaiduPlayer==1||BaiduPlayerConfigure.useBaiduPlayer==3){
                 mVideoPlayer.setVisibility(View.GONE);
            	 mVideoPlayer.stop(stopArgs);
            	 mBaiduView.setVisibility(View.VISIBLE);
            	 mBaiduPlayer.play(mPlayArgs);
            }else{
           	 mBaiduView.setVisibility(View.GONE);
                if(mBaiduPlayer!=null&&mBaiduPlayer.isPlaying()){
                	mBaiduPlayer.stop();
                }
                mVideoPlayer.setVisibility(View.VISIBLE);
                mVideoPlayer.play(mPlayArgs);
            }
    	}
    	LetvLog.d("TVPlayerController", "playOnCompletion mVideoPlayer.v="+mVideoPlayer.getVisibility()+";mBaiduPlayer.v="+mBaiduView.getVisibility());
    }
    
    public void setVideoPlayerVisibilisy(int visibilisy){
    	// Applies to whichever surface the flag selects.
    	if(BaiduPlayerConfigure.useBaiduPlayer == 1 || BaiduPlayerConfigure.useBaiduPlayer == 3){
    		mBaiduView.setVisibility(visibilisy);	
    	}else{
    		mVideoPlayer.setVisibility(visibilisy);
    	}
    }
    
    public void updateLoadingSpeed(int loadingSp) {
    	mPromptView.updateLoadingSpeed(loadingSp);
    }
}
