/*
 * Wraps a single VideoPlayer with a prompt overlay and a program watermark, and listens to the
 * player's own state callbacks to drive them. Buffering start and end show and hide a buffering
 * prompt and, outside picture-in-picture, mark block start and end in ReportLogUtil; completion
 * replays mPlayArgs and restart hides the player.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.util.ReportLogUtil;

public class VideoPlayerController extends FrameLayout implements VideoPlayer.StateChangeListener{
    private VideoPlayer mVideoPlayer;
    private PromptView mPromptView;
    private ProgramWaterView mProgramWater;

    private boolean mPip = false;

    private VideoPlayer.Parameters.PlayArgs mPlayArgs;

    private ReportLogUtil mReportLogUtil;

    public VideoPlayerController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public VideoPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayerController(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setFocusable(false);
        setFocusableInTouchMode(false);

        LayoutInflater.from(context).inflate(R.layout.video_player_controller, this);

        mPromptView = (PromptView) findViewById(R.id.pl_prompt);
        mVideoPlayer = (VideoPlayer) findViewById(R.id.video_player);
        mProgramWater = (ProgramWaterView) findViewById(R.id.pl_program_water);

        // Registers itself so the callbacks below receive this player's events.
        mVideoPlayer.addStateChangeListener(this);
        mReportLogUtil = ReportLogUtil.getInstance(context);
    }

    public void setPIP(boolean pip) {
        // Passing false only clears mPip; Z order and the prompt's PIP state set earlier stay as
        // they were.
        mPip = pip;
        if (mPip) {
            // Draws this player's surface above the window and above other media surfaces.
            mVideoPlayer.setZOrderOnTop(true);
            mVideoPlayer.setZOrderMediaOverlay(true);
            mPromptView.setPIP(true);
        }
    }
    public void showPrompt(PromptView.PromptType type, int res) {
        mPromptView.showPrompt(type, res);
    }

    public void hidePrompt() {
        mPromptView.hidePrompt();
    }

    @Override
    public void onPlay(MediaPlayer mp, int buffingLength, int bufferPercentage) {
        hidePrompt();
    }

    @Override
    public void OnBufferingStart(MediaPlayer mp, int buffingLength, int bufferPercentage) {
        showPrompt(PromptView.PromptType.SPEED, R.string.buffering);
        // Stalls are reported only outside PIP; endBlock below is gated the same way so the two
        // calls stay paired.
        if (!mPip && null != mReportLogUtil) {
            mReportLogUtil.startBlock();
        }
    }

    @Override
    public void OnBufferingEnd(MediaPlayer mp, int buffingLength, int bufferPercentage) {
        hidePrompt();
        if (!mPip && null != mReportLogUtil) {
            mReportLogUtil.endBlock();
        }
    }

    @Override
    public void OnStop(MediaPlayer mp, int buffingLength, int bufferPercentage) {
        hidePrompt();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        showPrompt(PromptView.PromptType.SPEED, R.string.buffering);

        mVideoPlayer.setVisibility(View.VISIBLE);
        mVideoPlayer.play(mPlayArgs);
    }

    @Override
    public void onBufferingChange(MediaPlayer mp, int percent) {
        // The buffering percent is shown as the prompt's loading value.
        mPromptView.updateLoadingSpeed(percent);
    }

    @Override
    public void onRestart(MediaPlayer mp, int buffingLength, int bufferPercentage) {
        mVideoPlayer.setVisibility(View.GONE);
    }
}
