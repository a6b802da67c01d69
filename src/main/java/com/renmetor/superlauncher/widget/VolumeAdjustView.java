/*
 * Lets the user set the music stream volume with a seek bar or the left and right D-pad keys, and
 * shows a toast when the system reports a level different from the one asked for. mMediaVolume
 * holds the level this view believes is set: initVolume loads it from the system, and the key
 * methods step it by one, write it through AudioManager and read it back. Gaining focus also moves
 * a FocusView, found in the root view, onto this view: at once when that frame is visible, or
 * after a delay otherwise.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.renmetor.filemanager.R;
import com.renmetor.superlauncher.util.QSPToast;

public class VolumeAdjustView extends LinearLayout{

    private SeekBar mVolumnSeek;
    private AudioManager mAudioManager;
    /**
     * Stays zero until initVolume reads the current stream level, so a key press before that steps
     * from zero.
     */
    private int mMediaVolume;
    private int mMaxMediaVolume;
    private ImageView mVolumeIcon;
    
    public VolumeAdjustView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.volume_adjust_layout, this);
        mVolumnSeek = (SeekBar) findViewById(R.id.volume_seek_bar);
        
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The seek bar shares the stream's range, from 0 to this maximum, so progress values are
        // volume levels.
        mMaxMediaVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mVolumnSeek.setMax(mMaxMediaVolume);
        
        mVolumeIcon = (ImageView) findViewById(R.id.volume_icon);
        
        mVolumnSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // SeekBar also reports value changes made through setProgress, so changes from
            // initVolume and the key methods pass through here too and write the same level again.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        mVolumnSeek.getProgress(), AudioManager.FLAG_PLAY_SOUND);
                mMediaVolume = mVolumnSeek.getProgress();
                int systemVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (systemVolume != mMediaVolume) {
                    showToast();
                }
            }
            
        });
    }

    public VolumeAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeAdjustView(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        
        mVolumeIcon.setSelected(gainFocus);
        mVolumnSeek.setSelected(gainFocus);
        // The frame is looked up by id in the root view, so a view with that id is expected in the
        // same window.
        final FocusView focusView = (FocusView) getRootView().findViewById(R.id.tv_focus_view);
        if (gainFocus) {
            if (focusView.isShown()) {
                focusView.moveFocus(VolumeAdjustView.this);
            } else {
                // When the frame is hidden, it is shown after 500 ms, and only if this view is
                // still shown by then.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (VolumeAdjustView.this.isShown()) {
                            focusView.showSettingMenuFocus();
                            focusView.setAnthorView(VolumeAdjustView.this);
                        }
                    }
                }, 500);
            }
        }
    }
    
    /**
     * Needs to be called before the keys are used, to match mMediaVolume to the system. Setting
     * the progress also moves the bar.
     */
    public void initVolume(){
        mMediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolumnSeek.setProgress(mMediaVolume);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        switch(keyCode){
        case KeyEvent.KEYCODE_DPAD_LEFT:
            volumeDown();
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            volumeUp();
            break;
        }
        
        // The key still goes on to the default handling after the volume change.
        return super.onKeyDown(keyCode, event);
    }
    
    public void volumeUp(){

        // Clamped to the stream maximum: with a maximum of 15 at level 15, the step gives 16 and
        // falls back to 15.
        mMediaVolume++;
        if(mMediaVolume >= mMaxMediaVolume) {
            mMediaVolume = mMaxMediaVolume;
        }
        
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMediaVolume, AudioManager.FLAG_PLAY_SOUND);
        int systemVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The seek bar moves only when the system applied the level. Otherwise it keeps its old
        // position, and mMediaVolume takes the level the system reports.
        if(systemVolume == mMediaVolume){
            mVolumnSeek.setProgress(mMediaVolume);
        }else{
            mMediaVolume = systemVolume;
            showToast();
        }

    }

    public void volumeDown(){

        mMediaVolume--;
        // Clamped at zero, so a press at the lowest level writes zero again.
        if(mMediaVolume < 0) {
            mMediaVolume = 0;
        }
        
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMediaVolume, AudioManager.FLAG_PLAY_SOUND);
        int systemVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // On a match the bar follows. Otherwise only the toast shows, and mMediaVolume keeps the
        // level that was asked for.
        if(systemVolume == mMediaVolume){
            mVolumnSeek.setProgress(mMediaVolume);
        }else{
            showToast();
        }
    }
    
    private void showToast(){

        QSPToast.makeText(getContext(), R.string.third_party_app_not_support_set_volume,
                Toast.LENGTH_SHORT).show();
    }
}
