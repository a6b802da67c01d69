package com.renmetor.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.renmetor.videoplayer.bean.AudioTrackItem;
import com.renmetor.videoplayer.bean.SubtitleTrackItem;
import com.renmetor.videoplayer.bean.SubtitleTrackItem.Source;
import com.renmetor.videoplayer.bean.VideoBean;
import com.renmetor.videoplayer.db.Preferences;
import com.renmetor.videoplayer.db.VideoSession;
import com.renmetor.videoplayer.db.VideoSession.CopyRight;
import com.renmetor.videoplayer.db.VideoSession.PlaySpeed;
import com.renmetor.videoplayer.db.VideoSession.SettingType;
import com.renmetor.videoplayer.http.HttpUtils;
import com.renmetor.videoplayer.http.MatchSubtitleListener;
import com.renmetor.videoplayer.playlist.PlayLists;
import com.renmetor.videoplayer.porting.MediaPlayerHelper;
import com.renmetor.videoplayer.porting.MediaPlayerInterface.Parameters;
import com.renmetor.videoplayer.porting.MediaPlayerInterface.PrivateListener;
import com.renmetor.videoplayer.porting.VoiceManagerHelper;
import com.renmetor.videoplayer.subtitle.shooter.ShooterSubtitleTask;
import com.renmetor.videoplayer.utils.Product;
import com.renmetor.videoplayer.utils.SubtitleUtil;
import com.renmetor.videoplayer.utils.SubtitleUtil.OnSubtitleChangedListener;
import com.renmetor.videoplayer.utils.Utils;
import com.renmetor.videoplayer.utils.VideoLogger;
import com.renmetor.videoplayer.utils.VideoToast;
import com.renmetor.videoplayer.view.BackgroundView.TYPE;
import com.renmetor.videoplayer.view.PlayerControllerView;
import com.renmetor.videoplayer.view.PlayerControllerView.OnControlListener;
import com.renmetor.videoplayer.view.PlayerControllerView.PlayStatus;
import com.renmetor.videoplayer.view.PlayerControllerView.ShowType;
import com.renmetor.videoplayer.view.SettingView.OnSettingChangedListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * This class is not an Activity itself. The owner must forward onCreate, onNewIntent, onStart,
 * onResume, onPause, onStop and onDestroy in lifecycle order, plus key and touch events. onCreate
 * must come first because it creates the handler, session, controller view and surfaces that every
 * other method uses.
 */
@SuppressLint("NewApi")
public class VideoPlayer {

    private Activity mActivity;

    private SurfaceView mSurface;

    private SurfaceView mSubtitleSurface;

    /**
     * Shared play list instance. It supplies the current item, the next or previous item, and
     * stores saved history.
     */
    private PlayLists mPlayList;

    /**
     * Null whenever nothing is loaded: stop() releases and nulls it, and start() creates a new
     * one. Most uses outside start() therefore check for null or for a player state of at least 3.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Replaced with a new helper in each start(). stop() leaves it set, so message 4 only checks
     * that it is non-null.
     */
    private MediaPlayerHelper mHelper;

    /**
     * Time of the previous seekTo() call. seekTo() compares the gap to the next step with 300 ms
     * to tell whether a seek key is being held.
     */
    private long mSeekStamp = System.currentTimeMillis();

    private Preferences mPreferences;

    /**
     * Cached length in milliseconds, used by seekTo() and play(). It is refreshed in prepare(),
     * pause() and the controller's getDuration() whenever the player reports a non-zero value.
     */
    private int mDuration = 0;

    // Player states: 1 idle, 3 prepared, 5 paused, 6 playing.
    private int mPlayerState = 1;

    // Activity states: 1 created, 2 new intent, 4 resumed, 8 paused, 16 stopped.
    private int mActivityState = 1;

    /**
     * Play state that play() restores for a freshly prepared player: 5 leaves it paused, anything
     * else starts it. stop() resets it to 1.
     */
    private int mLastPlayerState = 1;

    /**
     * The item being played. Its position, duration, subtitle, subtitleDelay and audioTrack fields
     * are updated here and written back through saveHistory().
     */
    private VideoBean mNowPlaying;

    private MyHandler mHandler;

    /**
     * Path of the item that was stopped last. Message 1 compares it with the newly loaded item and
     * resets mLastPlayerState when they differ.
     */
    private String mLastPlayFile = "";

    /**
     * Milliseconds a seek key has been held, summed from gaps of at most 300 ms between steps. It
     * is cleared on key up and when the controller is shown, so acceleration starts over.
     */
    private int mSeekDuration = 0;

    // Seek states: 1 idle, 2 seeking, 3 seek completed.
    private int mSeekState = 1;

    private AudioManager mAudioManager;

    private PlayerControllerView mControllerView;
    /**
     * Set by seekTo() when it runs on a playing player: screen-on and subtitle updates are
     * switched off during the seek. onSeekComplete and onShow switch them back on and clear the
     * flag.
     */
    private boolean isPauseInBackground = false;

    /**
     * Set by SurfaceCallback. Message 2 retries every 50 ms until this is true, because start()
     * passes the surface holder to setDisplay().
     */
    private boolean mSurfaceCreated = false;

    /**
     * Set by SubtitleSurfaceCallback. Message 4 retries every 50 ms until it is true before
     * attaching the subtitle surface.
     */
    private boolean mSubtitleSurfaceCreated = false;

    /**
     * Count of error -38 reports since the last start(). MyOnErrorListener ignores the first
     * three.
     */
    private int mErrorTimes = 0;

    /**
     * True while the external subtitle chooser is open. onResume() then shows the subtitle
     * selection again instead of restarting the item.
     */
    private boolean mIsPausedByChooser = false;

    /**
     * True once an online subtitle search has run for the current item. start() clears it, and
     * onSwitchChanged only searches while it is false.
     */
    private boolean mIsSearchedOnlineSubtitle = false;

    /**
     * Set when a seek key repeats. seekTo() then only moves the progress thumb, and onKeyUp
     * performs a single real seek to it.
     */
    private boolean isLongPressForFForREW = false;

    /**
     * Set by info 706 and cleared at each buffering start. A completion that arrives while it is
     * set is reported as a connection failure.
     */
    private boolean mIsReceivedConnectedTimeOut;

    private VideoSession mSession;
    /**
     * Stops playback when the storage volume that holds the current file is unmounted, removed or
     * ejected. Files on other volumes keep playing.
     */
    private BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();

                if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                        || action.equals(Intent.ACTION_MEDIA_REMOVED)
                        || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                        || action.equals(Intent.ACTION_MEDIA_EJECT)) {
                    // The trailing slash keeps the prefix test to whole path segments. A volume at
                    // /mnt/usb becomes /mnt/usb/, which does not match a file under /mnt/usb2.
                    String path = intent.getData().getPath() + "/";

                    VideoLogger.d(VideoPlayer.this.getClass(), "action: " + action + " path: " + path);

                    if (mNowPlaying != null && mNowPlaying.path.startsWith(path)) {
                        VideoLogger.d(VideoPlayer.this.getClass(), "stop now playing");
                        // History is saved before stop(), because saveHistory() needs the live
                        // player and a state of at least 3 to read the position.
                        saveHistory(false);
                        stop();
                        mControllerView.hide(ShowType.LOADING);
                        mControllerView.setBackgroundView(TYPE.ERROR, R.string.msg_e_device_not_found);
                        VideoToast.show(mActivity, R.string.msg_e_device_not_found, Toast.LENGTH_LONG);
                        VideoLogger.w(VideoPlayer.this.getClass(), "start(): device not found");
                    }
                }
            }
        }
    };

    /**
     * Handles shutdown, the 3D settings close broadcast and the system dialog close broadcast. The
     * last one hides the settings panel so it does not stay over a system dialog.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (Intent.ACTION_SHUTDOWN.equals(action)) {
                // On shutdown the activity finishes only if an item was loaded. Its onStop then
                // runs destroy(), which saves the position.
                if (mNowPlaying != null) {
                    VideoLogger.d(VideoPlayer.this.getClass(), "system showdown");
                    mActivity.finish();
                }
            } else if ("com.renmetor.action.3dclose".equals(action)) {
                // The 3D settings are opened by onShow3DSetting; when they close, the subtitle
                // settings panel is shown again.
                mControllerView.show(ShowType.SETTING_SUB);
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                mControllerView.hide(ShowType.SETTING);
            }
        }
    };

    private View mRootView;

    /**
     * Only stores the host activity and its root view; all other set-up waits for onCreate().
     */
    public VideoPlayer(Activity activity, View rootView) {
        mActivity = activity;
        mRootView = rootView;
    }

    protected void onCreate(Bundle savedInstanceState) {
        VideoLogger.d(getClass(), "onCreate in");

        // Used only by setStreamVolume() for the up and down keys on devices with volume control.
        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);

        mPreferences = Preferences.getInstance(mActivity);

        mPlayList = PlayLists.getInstance();

        // The session is looked up by the activity's string form; stop() passes the same string to
        // isCanReset().
        mSession = VideoSession.getInstance(mActivity.toString());

        // The handler holds only a weak reference to this player, so messages still queued after
        // the activity goes away do nothing.
        mHandler = new MyHandler(this);

        mControllerView = (PlayerControllerView) mRootView.findViewById(R.id.player_controller);

        mControllerView.setOnControlListener(mOnControlListener);

        mControllerView.setOnSubtitleChangedListener(mOnSubtitleChangedListener);

        mControllerView.setOnSettingChangedListener(mOnSettingChangedListener);

        // Initialize setting type
        String packageName = mActivity.getIntent().getStringExtra("package");

        // The setting type comes from the caller's package extra and is set before the controller
        // view is initialised.
        VideoSession.getInstance().setSettingType(Utils.getSettingType(packageName));

        mControllerView.init();

        mSurface = (SurfaceView) mRootView.findViewById(R.id.surface);

        // Keeps the display awake while this surface is shown. pause() and play() also toggle
        // setScreenOnWhilePlaying on the player.
        mSurface.getHolder().setKeepScreenOn(true);

        mSurface.getHolder().addCallback(new SurfaceCallback());

        mSubtitleSurface = (SurfaceView) mRootView.findViewById(R.id.subtitle_surface);

        // Graphic subtitles need their own RGBA surface. Devices without support hide it, and
        // prepare() checks the same flag, so message 4 is never posted for them.
        if (Product.isSupportGraphicsSubtitle(mActivity)) {
            mSubtitleSurface.getHolder().setFormat(PixelFormat.RGBA_8888);

            mSubtitleSurface.getHolder().addCallback(new SubtitleSurfaceCallback());
        } else {
            mSubtitleSurface.setVisibility(View.GONE);
        }

        // Both player states start idle. mActivityState 1 then makes onResume() post message 1 to
        // load the intent.
        mPlayerState = 1;

        mLastPlayerState = 1;

        VideoLogger.d(getClass(), "onCreate out");

        mActivityState = 1;

        // The voice helper shares the same control listener as the controller view, so voice
        // commands take the same path as on-screen controls.
        mVoiceManagerHelper = new VoiceManagerHelper(mActivity);

        mVoiceManagerHelper.setOnControlListener(mOnControlListener);
    }

    /**
     * Two kinds of intent arrive here: an attach-subtitle result from the file chooser, which adds
     * a subtitle to the running item, and anything else, which is a new item to play on the next
     * onResume().
     */
    protected void onNewIntent(Intent intent) {
        VideoLogger.d(getClass(), "onNewIntent: " + intent);

        if ("com.renmetor.videoplayer.action.ATTACH_SUBTITLE".equals(intent.getAction())) {
            String selectedSubtitlePath = intent.getStringExtra("com.renmetor.filemanager.EXTRA_TARGET");

            VideoLogger.d(getClass(), "Manual selected subtitle path: " + selectedSubtitlePath);

            // Intent from FileManager, the path of subtitle can be http or local file.
            // http: it is LAN subtitle
            // local file: it is manual selected subtitle
            if (selectedSubtitlePath.startsWith("http://")) {
                // An http path is downloaded into the cache directory first. Passing Source.MANUAL
                // makes DownloadAsyncTask hand the saved file to addManualSubtitle().
                mAsyncTask = new DownloadAsyncTask();

                String savePath = mActivity.getCacheDir().getPath() + "/"
                        + Utils.getFileName(selectedSubtitlePath);

                // MANUAL here means to add a manual selected LAN subtitle.
                mAsyncTask.execute(selectedSubtitlePath, savePath, Source.MANUAL);
            } else {
                // A local path is added and selected right away, with no download.
                addManualSubtitle(selectedSubtitlePath);
            }

            // Mark the intent as coming from the file manager.
            intent.putExtra("package", "com.renmetor.filemanager");
        } else {
            // A new item to play: refresh the setting type and controller, and set state 2 so that
            // onResume() reloads the play list from this intent.
            String packageName = intent.getStringExtra("package");
            VideoSession.getInstance().setSettingType(Utils.getSettingType(packageName));

            mControllerView.init();
            mActivityState = 2;
        }

        // Stored on the activity so that onResume() reads this intent when it posts message 1.
        mActivity.setIntent(intent);
    }

    protected void onDestroy() {
        VideoLogger.d(getClass(), "onDestroy");
    }

    /**
     * Registers the receivers that onStop() unregisters, so these two calls must stay paired.
     */
    protected void onStart() {
        registerReceiver();

        // Ask the music service to pause background playback.
        Intent i = new Intent("com.android.music.musicservicecommand");
        // Broadcasts a pause command to the music service so that other audio stops before the
        // video starts.
        i.putExtra("command", "pause");
        mActivity.sendBroadcast(i);
    }

    protected void onResume() {

        VideoLogger.d(getClass(), "onResume mActivityState is " + mActivityState);

        // Coming back from the subtitle chooser reopens the subtitle selection panel.
        if (mIsPausedByChooser) {
            mControllerView.show(ShowType.SUBTITLE_SELECTION);
        }

        // Chooses the reload path by the previous activity state. Created (1) or new intent (2)
        // shows loading and posts message 1 with the current intent. Stopped (16) posts message 2,
        // because onStop() released the player but mNowPlaying is still set.
        switch (mActivityState) {
            case 1:
            case 2:
                mControllerView.setBackgroundView(TYPE.BLACK);
                mControllerView.show(ShowType.LOADING);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = mActivity.getIntent();
                mHandler.sendMessage(msg);
                break;
            case 16:
                mHandler.sendEmptyMessage(2);
                break;
        }
        // After a plain pause, the item is started again. A pause caused by the chooser keeps the
        // current player and its position.
        if (mActivityState == 8 && !mIsPausedByChooser) {
            VideoLogger.d(getClass(), "start on mActivityState == ACTIVITY_ONPAUSE");
            mHandler.sendEmptyMessage(2);
        }
        if (mIsPausedByChooser) {
            mIsPausedByChooser = false;
        }
        // Every resume ends in state 4, so a second resume without a pause does not reload
        // anything.
        mActivityState = 4;

        mVoiceManagerHelper.enterScene();
    }

    /**
     * Only marks the state. The player keeps running until onStop() or the surface is destroyed.
     */
    protected void onPause() {
        mActivityState = 8;

        VideoLogger.d(getClass(), "onPause can pause: " + mIsPausedByChooser);

        mVoiceManagerHelper.exitScene();
    }

    /**
     * Releases everything: the receivers are unregistered, and destroy() saves the position and
     * stops the player. The next onResume() sees state 16 and starts the item again.
     */
    protected void onStop() {
        mActivityState = 16;

        mIsPausedByChooser = false;

        unregisterReceiver();

        destroy();

        mLastPlayerState = 1;

        VideoLogger.d(getClass(), "onStop");
    }

    public boolean onTouchEvent(MotionEvent event) {
        mControllerView.show(ShowType.CONTROLLER_COMMON);
        return true;
    }

    /**
     * Writes the position, duration, subtitle delay and a timestamp into mNowPlaying and hands the
     * item to the play list. It does nothing when there is no player, before prepare (state below
     * 3) or for audio-only playback.
     */
    private void saveHistory(boolean isPlayCompleted) {
        if (mMediaPlayer == null || mPlayerState < 3
                || Utils.isAudioPlayer(mMediaPlayer)) {
            return;
        }
        if (isPlayCompleted) {
            // -100 marks a finished item. prepare() turns it back into position 0, so the next
            // play starts from the beginning.
            mNowPlaying.position = -100;
            mNowPlaying.subtitleDelay = 0;
        } else {
            mNowPlaying.position = mMediaPlayer.getCurrentPosition();
            // Save current internal/external subtitle index or file path
            if (mSession.getCurrentSTrackIndex() >= 0) {
                mNowPlaying.subtitleDelay = mSession.getSTracks()
                        .get(mSession.getCurrentSTrackIndex()).delay;
            }
        }
        mNowPlaying.duration = mMediaPlayer.getDuration();
        mNowPlaying.date = System.currentTimeMillis();
        mPlayList.saveNowPlaying(mNowPlaying);
    }

    /**
     * Returns true when the key was handled here. Several cases return false even after acting
     * (back, stop, next, previous), so the caller still sees those keys.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        VideoLogger.d(getClass(), "onKeyDown keyCode = " + keyCode);

        // Before playback starts (idle 1 or prepared 3), only back, down, menu, next and previous
        // are handled. All other keys go to the caller.
        if (mPlayerState <= 3 && keyCode != KeyEvent.KEYCODE_BACK
                && keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_MENU
                && keyCode != KeyEvent.KEYCODE_MEDIA_NEXT
                && keyCode != KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // The controller view takes keys first whenever one of its panels can use them;
                // only otherwise does down mean volume or the play list.
                if (mControllerView.isConsumable(keyCode, event)) {
                    return mControllerView.consumeKeyDown(keyCode, event);
                }
                if (Product.isSupportVolumeControl(mActivity)) {
                    setStreamVolume(-1);
                    return true;
                }
                // Without volume control, down opens the play list but still returns false.
                mControllerView.show(ShowType.PLAYLIST, false);
                return false;
            case KeyEvent.KEYCODE_BACK:
                if (mControllerView.isConsumable(keyCode, event)) {
                    mControllerView.consumeKeyDown(keyCode, event);
                    return true;
                }
                // Hiding the SurfaceView releases its surface, so SurfaceCallback.surfaceDestroyed
                // runs destroy() before the activity finishes.
                mSurface.setVisibility(View.GONE);
                mActivity.finish();
                return false;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (mControllerView.isConsumable(keyCode, event)) {
                    return mControllerView.consumeKeyDown(keyCode, event);
                }
                // While the controller tip is shown, enter seeks with type 10 and progress 0,
                // which puts playback back at position 0.
                if (mControllerView.isTipShown()) {
                    seekTo(10, 0);
                    return true;
                }
                if (mControllerView.isConsumable(keyCode, event)) {
                    return mControllerView.consumeKeyDown(keyCode, event);
                }
            // A center or enter key that none of the checks above used falls through to here and
            // toggles play and pause. While the subtitle settings are open, it is not handled.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (!mControllerView.isSettingSubtitle()) {
                    mControllerView.hide(ShowType.SETTING);
                    pause();
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                mControllerView.hide(ShowType.SETTING);
                // Stop saves the position first, because stop() nulls the player that
                // saveHistory() reads.
                saveHistory(false);
                stop();
                mActivity.finish();
                return false;
            // A right press that the controller view does not use falls through to the
            // fast-forward handling.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mControllerView.isConsumable(keyCode, event)) {
                    return mControllerView.consumeKeyDown(keyCode, event);
                }
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (!mControllerView.isSettingSubtitle()) {
                    mControllerView.hide(ShowType.SETTING);

                    // The first press only shows the controller in long-show mode. Seeking starts
                    // with the next press while the controller is visible.
                    if (mControllerView.isControllerShown()) {
                        mControllerView.setLongShow(false);

                        if (mMediaPlayer != null && mPlayerState >= 3) {
                            // A repeat count above zero means the key is held. From then on
                            // seekTo() moves only the progress thumb until onKeyUp.
                            if (event.getRepeatCount() != 0) {
                                isLongPressForFForREW = true;
                            }
                            // Net streams use type 2, which also moves only the thumb and leaves
                            // the real seek to key up.
                            if (Utils.isNetPlayer(mNowPlaying.path)) {
                                seekTo(2, 0);
                            } else {
                                seekTo(1, 0);
                            }
                        }
                    } else {
                        mControllerView.setLongShow(true);
                        mControllerView.show(ShowType.CONTROLLER_COMMON);
                    }
                    return true;
                }
                return false;
            // A left press that the controller view does not use falls through to rewind, which
            // mirrors fast-forward with negative seek types.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (mControllerView.isConsumable(keyCode, event)) {
                    return mControllerView.consumeKeyDown(keyCode, event);
                }
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (!mControllerView.isSettingSubtitle()) {
                    mControllerView.hide(ShowType.SETTING);

                    if (mControllerView.isControllerShown()) {
                        mControllerView.setLongShow(false);

                        if (mMediaPlayer != null && mPlayerState >= 3) {
                            if (event.getRepeatCount() != 0) {
                                isLongPressForFForREW = true;
                            }
                            if (Utils.isNetPlayer(mNowPlaying.path)) {
                                seekTo(-2, 0);
                            } else {
                                seekTo(-1, 0);
                            }
                        }
                    } else {
                        mControllerView.setLongShow(true);
                        mControllerView.show(ShowType.CONTROLLER_COMMON);
                    }
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (mControllerView.isConsumable(keyCode, event)) {
                    return mControllerView.consumeKeyDown(keyCode, event);
                }
                if (Product.isSupportVolumeControl(mActivity)) {
                    setStreamVolume(1);
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_MENU:
                // Only the first press of a held menu key acts, and never while idle. The voice
                // assistant setting shows a tip instead of the settings panel.
                if (event.getRepeatCount() == 0 && mPlayerState != 1) {
                    if (mSession.getSettingType() == SettingType.VOICE_ASSISTANT) {
                        VideoToast.show(mActivity, R.string.msg_i_playlist_tip, Toast.LENGTH_SHORT);
                    } else {
                        mControllerView.toggleSettingView();
                    }
                }
                return true;
            // Next and previous pass byUser true, so next() saves history first. Returning false
            // lets the key still reach the caller.
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                mControllerView.hide(ShowType.SETTING);
                next(true, true);
                return false;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                mControllerView.hide(ShowType.SETTING);
                next(false, true);
                return false;
            default:
                return false;
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {

        VideoLogger.d(getClass(), "onKeyUp keyCode = " + keyCode);

        // Before playback starts, only back reaches the switch, and back returns false anyway.
        if (mPlayerState <= 3 && keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                if (mControllerView.isConsumable(keyCode, event)) {
                    return mControllerView.consumeKeyUp(keyCode, event);
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (!mControllerView.isTipShown()) {
                    return false;
                }
                mControllerView.onKeyUp(keyCode, event);
                // Continue with the seek handling below.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mControllerView.isConsumable(keyCode, event)) {
                    return mControllerView.consumeKeyUp(keyCode, event);
                }
                // Releasing any seek key ends acceleration by clearing the held time.
                mSeekDuration = 0;

                // A deferred seek (net stream or held key) is committed now to the thumb position,
                // as type 11 with progress in thousandths of the duration. It is skipped while
                // subtitle settings or the long-show controller are up.
                if (mMediaPlayer != null
                        && (Utils.isNetPlayer(mNowPlaying.path) || isLongPressForFForREW)) {
                    if (!mControllerView.isSettingSubtitle() && !mControllerView.isLongShow()) {
                        isLongPressForFForREW = false;
                        seekTo(11, mControllerView.getProgress());
                    }
                }
                return false;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return false;
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Storage broadcasts carry a file URI, so the filter needs the file scheme; without it
        // these actions would not match.
        filter.addDataScheme("file");
        mActivity.registerReceiver(mMediaReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(Intent.ACTION_SHUTDOWN);
        // Separate filter with no data scheme, because these three broadcasts carry no URI.
        filter2.addAction("com.renmetor.action.3dclose");
        filter2.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mActivity.registerReceiver(mReceiver, filter2);
    }

    private void unregisterReceiver() {
        mActivity.unregisterReceiver(mMediaReceiver);
        mActivity.unregisterReceiver(mReceiver);
    }

    /**
     * Any positive direction raises the music stream and anything else lowers it. The system
     * volume UI is shown each time.
     */
    private void setStreamVolume(int direction) {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                (direction > 0) ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
    }

    private void updateCopyrightLogo(AudioTrackItem audioTrack) {
        if (mMediaPlayer != null) {
            audioTrack.codecType = mHelper.getAudioCodecType(mMediaPlayer);
        }

        String type = audioTrack.codecType;
        VideoLogger.d(getClass(), "new track id: " + audioTrack.trackId + " type: " + type);

        if ("audio/ac3".equals(type) || "AC3".equals(type)) {
            mSession.setCopyrightType(CopyRight.DOLBY);
        } else if ("audio/eac3".equals(type) || "AC3_PLUS".equals(type)
                || "EAC3".equals(type)) {
            mSession.setCopyrightType(CopyRight.DOLBY_PLUS);
        } else if ("audio/dts".equals(type) || "DTS".equals(type)
                || "audio/dts-lbr".equals(type)) {
            mSession.setCopyrightType(CopyRight.DTS);
        } else {
            mSession.setCopyrightType(CopyRight.NONE);
        }
    }

    /**
     * Passes the speed to the helper, except when both the requested and the current speed are X1.
     * Callers update the session speed themselves.
     */
    private void changePlaySpeed(PlaySpeed speed) {
        if (speed == PlaySpeed.X1
                && mSession.getPlaySpeed() == PlaySpeed.X1) {
            // Already at the default speed, nothing to change.
            VideoLogger.d(getClass(), "default play speed, ignore! " + mSession.getPlaySpeed());
        } else {
            VideoLogger.d(getClass(), "change play speed to " + speed);
            Parameters param = new Parameters();
            param.player = mMediaPlayer;
            param.playSpeed = speed;
            mHelper.changePlaySpeed(param);
        }
    }

    /**
     * Toggles play and pause. With no player it starts the current item. Once prepared (state 3 or
     * above), it pauses a playing player or resumes a paused one and keeps mPlayerState and
     * mLastPlayerState in step. Before state 3, with a player present, nothing happens.
     */
    private void pause() {

        VideoLogger.d(getClass(), "pause");

        if (mMediaPlayer == null) {
            start();
        } else if (mPlayerState >= 3) {
            mDuration = mMediaPlayer.getDuration();
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.setScreenOnWhilePlaying(false);

                // Devices that cannot pause during speed play are returned to normal speed first.
                if (!Product.isSupportPauseWhileSpeedPlay(mActivity)) {
                    changePlaySpeed(PlaySpeed.X1);
                }
                mMediaPlayer.pause();
                mControllerView.setPlayStatus(PlayStatus.PAUSE);
                mControllerView.stopUpdateSubtitle();
                mLastPlayerState = 5;
                mPlayerState = 5;
            } else {
                mMediaPlayer.setScreenOnWhilePlaying(true);

                mMediaPlayer.start();
                mControllerView.setPlayStatus(PlayStatus.PLAYING);
                mControllerView.hidePlayStatus();
                mControllerView.startUpdateSubtitle();

                // Resuming always goes back to normal speed through the settings listener, which
                // also updates the session and the speed view.
                if (mSession.getPlaySpeed() != PlaySpeed.X1) {
                    mOnSettingChangedListener.onPlaySpeedChanged(PlaySpeed.X1);
                }
                mLastPlayerState = 6;
                mPlayerState = 6;
            }
        }
    }

    /**
     * byUser true means a key press: history is saved here, and the flag is passed on to
     * getNextPlaying. On completion the caller has already saved it. A null next item ends the
     * activity.
     */
    private void next(boolean next, boolean byUser) {
        if (byUser) {
            saveHistory(false);
        }
        mNowPlaying = mPlayList.getNowPlaying().getNextPlaying(next, byUser);

        if (mNowPlaying == null) {
            mActivity.finish();
        } else {
            start();
        }
    }

    /**
     * Releases the player and returns to idle. It cancels the running download or search, drops
     * queued messages, resets session tracks when allowed, and resets the controller views.
     * start(), destroy(), errors and key stop all rely on it; a second call finds no player and
     * only resets again.
     */
    private void stop() {

        VideoLogger.d(getClass(), "stop");

        if (mNowPlaying != null) {
            // Remembered so that message 1 can tell whether the reloaded item is the same file.
            mLastPlayFile = mNowPlaying.path;
        }

        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }

        // Queued load, play, start, buffering time-out and subtitle-surface messages are dropped,
        // so none of them acts on the next player.
        mHandler.removeMessages(1);

        mHandler.removeMessages(3);

        mHandler.removeMessages(2);

        mHandler.removeMessages(11);

        mHandler.removeMessages(4);

        mControllerView.stopUpdateSubtitle();

        mControllerView.hidePlayStatus();

        // Reset PlayerController related items.
        if (mSession.isCanReset(mActivity.toString())) {
            mSession.setATracks(new ArrayList<>());
            mSession.setSTracks(new ArrayList<>());
            mSession.setCurrentATrackIndex(0);
            mSession.setCurrentSTrackIndex(-1);
            mSession.setPlaySpeed(PlaySpeed.X1);
            mSession.setCopyrightType(CopyRight.NONE);
        }
        mControllerView.updateSubtitleList();
        mControllerView.updateSpeedPlayView();
        mControllerView.updateAudioTrackView();
        mControllerView.hideSongView();
        mControllerView.reset();
        // End reset

        Settings.System.putInt(mActivity.getContentResolver(), "com.letv.player.state", 3);
        // The player is stopped and released, not reused; the next start() always creates a new
        // one through a new helper.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mPlayerState = 1;

        mLastPlayerState = 1;
    }

    /**
     * Shows the error both as a toast and as the background, opens the play list so another item
     * can be picked, and hides loading.
     */
    private void showError(int id) {
        VideoToast.show(mActivity, id, Toast.LENGTH_SHORT);
        mControllerView.setBackgroundView(TYPE.ERROR, id);
        mControllerView.show(ShowType.PLAYLIST, true);
        mControllerView.hide(ShowType.LOADING);
    }

    /**
     * Opens mNowPlaying in a new MediaPlayer. It checks the network for net paths and file
     * existence for absolute paths, sets the data source and display, starts async preparation,
     * and attaches all listeners. Playback itself begins later in play().
     */
    private void start() {
        VideoLogger.d(getClass(), "start in");

        // The previous player and pending messages are cleared before the new item is set up.
        stop();

        // Each item gets its own budget of -38 errors and its own online subtitle search.
        mErrorTimes = 0;

        mIsSearchedOnlineSubtitle = false;

        if (mNowPlaying == null) {
            VideoToast.show(mActivity, R.string.msg_e_file_not_exist, Toast.LENGTH_SHORT);
            VideoLogger.w(getClass(), "start(): file not found1");
        } else {
            VideoLogger.d(getClass(), "play file: " + mNowPlaying.path);
            mControllerView.setManualSubtitleEnable(SubtitleUtil.isCanManualSubtitle(mNowPlaying.path));
            mControllerView.updateCopyrightLogoView();
            mControllerView.setFilename(mNowPlaying);
            mControllerView.updatePlayList();
            mControllerView.setBackgroundView(TYPE.BLACK);
            mControllerView.show(ShowType.LOADING);

            HashMap<String, String> header = new HashMap<String, String>();
            // Speed play is disabled for net streams, and a missing network stops here with an
            // error before any player is created.
            if (Utils.isNetPlayer(mNowPlaying.path)) {
                // disable SpeedPlay.
                mControllerView.disableSpeedPlay(true);
                if (!Utils.isNetworkConnected(mActivity)) {
                    VideoLogger.w(getClass(), "start(): network disconnected");
                    showError(R.string.msg_w_network_disconnected);
                    return;
                }
                // The stream-type header is filled here.
                header.put("stream-type", "vod");
            } else {
                mControllerView.disableSpeedPlay(false);
                header.put("stream-type", "local");
            }

            // Absolute paths are checked on disk first, so a missing file gives its own message
            // instead of a player error.
            if (mNowPlaying.path.startsWith("/")) {
                File file = new File(mNowPlaying.path);
                if (!file.exists()) {
                    VideoLogger.w(getClass(), "start(): file not found2");
                    showError(R.string.msg_e_file_not_exist);
                    return;
                }
            }

            // The shared system setting is written at each stage: 2 here and at buffering start, 1
            // when playback starts, 0 when play() holds it paused, and 3 in stop().
            Settings.System.putInt(mActivity.getContentResolver(), "com.letv.player.state", 2);

            try {
                // prepareAsync() returns at once. prepare() runs later from MyOnPreparedListener
                // or from the helper's first-frame callback, and posts message 3.
                mHelper = new MediaPlayerHelper();
                mMediaPlayer = mHelper.getNewMediaPlayer();
                mMediaPlayer.setDataSource(mNowPlaying.path);
                mMediaPlayer.setDisplay(mSurface.getHolder());
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setOnPreparedListener(new MyOnPreparedListener());
                mMediaPlayer.setOnVideoSizeChangedListener(new MyOnVideoSizeChangedListener());
                mMediaPlayer.setOnCompletionListener(new MyOnCompletionListener());
                mMediaPlayer.setOnErrorListener(new MyOnErrorListener());
                mMediaPlayer.setOnSeekCompleteListener(new MyOnSeekCompleteListener());
                MyOnInfoListener onInfoListener = new MyOnInfoListener();
                mMediaPlayer.setOnInfoListener(onInfoListener);

                Parameters param = new Parameters();
                param.context = mActivity;
                param.player = mMediaPlayer;
                param.view = mControllerView.getSubtitleView();
                param.onInfoListener = onInfoListener;
                // Hands the helper the subtitle view and the same info listener, so helper-side
                // events reach MyOnInfoListener and onFirstFrameDecoded reaches prepare().
                mHelper.setPrivateListener(param, mPrivateListener);
                // Show song info for voice assistant playback.
                if (VideoSession.getInstance().getSettingType() == SettingType.VOICE_ASSISTANT) {
                    mControllerView.setSongInfo(mNowPlaying);
                }

            } catch (Exception e) {
                // Any exception during set-up releases the half-built player and shows the
                // play-failed error.
                VideoLogger.w(getClass(), "start(): play failed", e);
                stop();
                showError(R.string.msg_e_play_failed);
            }
        }

        VideoLogger.d(getClass(), "start out");
    }

    /**
     * Builds the subtitle list for the new item: internal tracks first, then subtitle files found
     * beside the video (or the item's LAN subtitles when none are found), then a saved manual
     * file. It then selects the saved track, or the first one when it scores high enough.
     * prepare() calls it once the player is ready.
     */
    private void loadSubtitle() {
        VideoLogger.d(getClass(), "loadSubtitle()");

        String videoPath = mNowPlaying.path;
        int defSubtitleIndex = -1;
        List<SubtitleTrackItem> sTracks = new ArrayList<SubtitleTrackItem>();

        // Last played subtitle: an external file path or an internal track id.
        Object key = null;
        // mNowPlaying.subtitle holds what getCurrentSubtitleTrackPath() produced: a path starting
        // with '/', or an internal track id as text. Anything that fails to parse is dropped with
        // a warning.
        String lastSIndex = mNowPlaying.subtitle;
        if (!TextUtils.isEmpty(lastSIndex)) {
            // Last subtitle is a external path
            if (lastSIndex.startsWith("/")) {
                key = lastSIndex;
            }
            // Last subtitle is a internal subtitle track index
            else {
                try {
                    key = Integer.parseInt(lastSIndex);
                } catch (Exception e) {
                    key = null;
                    VideoLogger.w(getClass(), "get saved subtitle index error: " + e);
                }
            }
        }

        // Get internal subtitle list.
        List<SubtitleTrackItem> internalSTracks = mHelper.getInternalSubtitleTrack(mMediaPlayer,
                                                                                           videoPath);
        if (internalSTracks != null && internalSTracks.size() > 0) {
            sTracks.addAll(internalSTracks);
            // An Integer key is matched against internal track ids. Internal tracks come first, so
            // the index found stays valid after more tracks are appended.
            if (key != null && (key instanceof Integer)) {
                for (int index = 0; index < sTracks.size(); index++) {
                    SubtitleTrackItem tmp = sTracks.get(index);
                    if (tmp.trackId == (int) key) {
                        defSubtitleIndex = index;
                        break;
                    }
                }
            }
        }

        // Get subtitle list from the directory.
        List<SubtitleTrackItem> externalSTracks = SubtitleUtil.getSubtitleList(mActivity,
                                                                                       videoPath);
        if (externalSTracks != null && externalSTracks.size() > 0) {
            sTracks.addAll(externalSTracks);
            // A String key is matched by path across the whole list.
            if (key != null && (key instanceof String)) {
                for (int index = 0; index < sTracks.size(); index++) {
                    SubtitleTrackItem tmp = sTracks.get(index);
                    if (tmp.path.equals(key)) {
                        defSubtitleIndex = index;
                        break;
                    }
                }
            }
        } else {
            // LAN subtitle files.
            if (mNowPlaying.subtitles != null) {
                // Only the LAN subtitles that match this video's path are kept before they are
                // appended.
                SubtitleUtil.filterMatchedLANSubtitles(mNowPlaying.subtitles, mNowPlaying.path);
                sTracks.addAll(mNowPlaying.subtitles);
            }
        }

        // Last played subtitle is a manual subtitle file that is not in the lists.
        if (!TextUtils.isEmpty(lastSIndex) && lastSIndex.startsWith("/")
                && defSubtitleIndex < 0) {
            // A saved path found in neither list is rebuilt as a manual item and appended, so a
            // file picked by hand is restored on the next play.
            SubtitleTrackItem manualSubtitleItem = SubtitleUtil.getManualSubtitleTrackItem(
                    lastSIndex, videoPath);
            if (manualSubtitleItem != null) {
                sTracks.add(manualSubtitleItem);
                defSubtitleIndex = sTracks.size() - 1;
            }
        }

        if (defSubtitleIndex >= 0) {

            // Select last subtitle according to index.
            mSession.setCurrentSTrackIndex(defSubtitleIndex);
            // The saved delay is applied to the restored track before it is selected.
            sTracks.get(defSubtitleIndex).delay = mNowPlaying.subtitleDelay;

            SubtitleUtil.selectSubtitleTrack(mHelper, mMediaPlayer,
                    sTracks.get(defSubtitleIndex));
        }
        // If there is not last played subtitle, select the first one therefore.
        else if (sTracks.size() > 0 && sTracks.get(0).confidence >= 50) {
            // With nothing saved, the first track is selected only when its confidence is at least
            // 50. A LAN item is downloaded first, and the others are selected at once.
            SubtitleTrackItem firstSubtitleItem = sTracks.get(0);
            mSession.setCurrentSTrackIndex(0);

            if (firstSubtitleItem.source == Source.LAN) {
                loadSubtitleByDiffSource(firstSubtitleItem);
            } else {
                SubtitleUtil.selectSubtitleTrack(mHelper, mMediaPlayer, firstSubtitleItem);
                mNowPlaying.subtitle = getCurrentSubtitleTrackPath(firstSubtitleItem);
            }
        } else {
            // No subtitle is selected, and the saved choice is cleared.
            mSession.setCurrentSTrackIndex(-1);
            mNowPlaying.subtitle = "";
        }

        // The online search runs in the background when both subtitle switches are on, and its
        // result is merged into the list stored just below.
        if (mPreferences.getSubtitleSwitch() && mPreferences.getSubtitleOnlineSwitch()) {
            searchSubtitleFromShooter(videoPath, false);
        }

        // The list is stored last, so the index set above refers to this new list.
        mSession.setSTracks(sTracks);
    }

    /**
     * Add manual subtitle to player.
     *
     * @param path This is a absolute path for the subtitle.
     */
    private void addManualSubtitle(String path) {
        VideoLogger.d(getClass(), "addManualSubtitle(), path: " + path);
        // The selection panel is shown even when the path is empty, which leaves the user in the
        // subtitle chooser view.
        mControllerView.show(ShowType.SUBTITLE_SELECTION);
        if (!TextUtils.isEmpty(path)) {
            List<SubtitleTrackItem> tempSubtitleList = mSession.getSTracks();
            SubtitleTrackItem subtitleItem = null;

            // Check if manual subtitle exist already.
            int subtitleListSize = tempSubtitleList.size();
            // There is no break, so if the path appears more than once, the last match becomes
            // current.
            for (int i = 0; i < subtitleListSize; i++) {
                if (tempSubtitleList.get(i).path.equals(path)) {
                    subtitleItem = tempSubtitleList.get(i);
                    mSession.setCurrentSTrackIndex(i);
                }
            }

            // Create a new manual subtitle item.
            if (subtitleItem == null) {
                subtitleItem = SubtitleUtil.getManualSubtitleTrackItem(path, mNowPlaying.path);
                if (subtitleItem != null) {
                    tempSubtitleList.add(subtitleItem);
                    // The new item was appended to the session list itself, so the last index
                    // selects it.
                    mSession.setCurrentSTrackIndex(mSession.getSTracks().size() - 1);
                } else {
                    VideoLogger.d(getClass(),
                            "It can not generate SubtitleTrackItem. Path: " + path);
                }
            }

            // Apply the manual subtitle
            if (subtitleItem != null) {
                // Saving the path lets loadSubtitle() restore this file on the next play.
                mNowPlaying.subtitle = subtitleItem.path;
                SubtitleUtil.selectSubtitleTrack(mHelper, mMediaPlayer, subtitleItem);
                mControllerView.startUpdateSubtitle();
                mControllerView.updateSubtitleList();
            }
        }
    }

    /**
     * Searches online only for local files (absolute paths) that have video. With toast true, a
     * failed match or a missing network is reported to the user; the automatic search from
     * loadSubtitle() stays silent.
     */
    private void searchSubtitleFromShooter(String videoPath, boolean toast) {
        if (videoPath.startsWith("/") && !Utils.isAudioPlayer(mMediaPlayer)) {
            if (Utils.isNetworkConnected(mActivity)) {
                // Create an ShooterSubtitleTask to search and download subtitles from network.
                mAsyncTask = new ShooterSubtitleTask(mActivity, videoPath,
                        new MatchSubtitleListener() {

                            @Override
                            public void onMatchedSubtitles(List<SubtitleTrackItem> subtitleTracks) {
                                // Online subtitles are inserted before the manual ones.
                                if (mPreferences.getSubtitleOnlineSwitch()
                                        && subtitleTracks.size() > 0) {
                                    List<SubtitleTrackItem> currentTracks = mSession
                                            .getSTracks();
                                    List<SubtitleTrackItem> tempTracks =
                                                           new ArrayList<SubtitleTrackItem>();

                                    for (SubtitleTrackItem tmp : currentTracks) {
                                        if (Source.MANUAL == tmp.source) {
                                            tempTracks.add(tmp);
                                        }
                                    }

                                    currentTracks.removeAll(tempTracks);
                                    // Manual items are taken off, the online ones appended, and
                                    // the manual ones put back after them. An index that pointed
                                    // into the manual part shifts by the number of new tracks.
                                    // Example: with [internal, manual] and index 1, two online
                                    // tracks give [internal, W1, W2, manual] and index 3.
                                    if (mSession.getCurrentSTrackIndex() > currentTracks.size() - 1) {
                                        mSession.setCurrentSTrackIndex(mSession.getCurrentSTrackIndex()
                                                + subtitleTracks.size());
                                    }

                                    mSession.getSTracks().addAll(subtitleTracks);
                                    mSession.getSTracks().addAll(tempTracks);
                                    mControllerView.updateSubtitleList();
                                    // If nothing was selected, the first online track is selected
                                    // and loaded.
                                    if (mSession.getCurrentSTrackIndex() < 0) {
                                        mSession.setCurrentSTrackIndex(0);
                                        loadSubtitleByDiffSource(subtitleTracks.get(0));
                                        mControllerView.startUpdateSubtitle();
                                        mControllerView.updateSubtitleList();
                                    }
                                }
                            }

                            @Override
                            public void onMatchedFailed(int reason) {
                                if (toast) {
                                    VideoToast.show(mActivity,
                                            R.string.msg_i_subtitle_not_matched_online,
                                            Toast.LENGTH_SHORT);
                                }
                                VideoLogger.d(getClass(), "Find subtitle from server failed, reason: " + reason);
                            }
                        });
                VideoLogger.d(getClass(), "Start to search and download subtitle from network.");
                // Stored in mAsyncTask so that stop() can cancel it.
                mAsyncTask.execute((Object[]) null);
                mIsSearchedOnlineSubtitle = true;
            } else {
                if (toast) {
                    VideoToast.show(mActivity, R.string.msg_w_subtitle_network_disconnected, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Selects the track right away when it is a local file or an internal track. Otherwise it
     * downloads the file into the cache directory, and DownloadAsyncTask selects it when done.
     */
    private void loadSubtitleByDiffSource(SubtitleTrackItem subtitleTrackItem) {
        String subtitlePath = subtitleTrackItem.path;
        // Decide whether we need to download subtitle file.
        // 1). If subtitle is local file, no need to download.
        // 2). If subtitle is an internal one, no need to download.
        // NOTE: the file part of a LAN subtitle path is URL-encoded before downloading.
        if (subtitlePath.startsWith("/") || subtitleTrackItem.source == Source.INTERNAL) {
            SubtitleUtil.selectSubtitleTrack(mHelper, mMediaPlayer, subtitleTrackItem);
            mNowPlaying.subtitle = getCurrentSubtitleTrackPath(subtitleTrackItem);
            VideoLogger.d(getClass(), "Local path, no need to download. path: " + subtitlePath);
        } else {
            if (subtitleTrackItem.source == Source.LAN) {
                String[] tmp = subtitlePath.split("\\d+\\.\\d+\\.\\d+\\.\\d+");
                String endSubName = tmp[tmp.length - 1];
                String endSubPath = "";

                tmp = endSubName.split("/");
                try {
                    for (String str : tmp) {
                        endSubPath = endSubPath + "/" + URLEncoder.encode(str, "utf-8");
                    }
                    subtitlePath = subtitleTrackItem.path.replace(endSubName, "") + endSubPath.replaceAll("//", "/");
                } catch (UnsupportedEncodingException e) {
                    VideoLogger.d(getClass(), "UnsupportedEncodingException " + e);
                }
            }
            // Download the subtitle into the cache directory.
            mAsyncTask = new DownloadAsyncTask();
            // This download carries no third argument, so onPostExecute writes the saved path into
            // the session track at the current index. That index must point at this item.
            String savePath = mActivity.getCacheDir().getPath() + "/"
                    + Utils.getFileName(subtitlePath);
            mAsyncTask.execute(subtitlePath, savePath);
        }
    }

    private void loadAudioTrack() {
        String videoPath = mNowPlaying.path;
        int lastATrackId = mNowPlaying.audioTrack;
        int defATrackId = lastATrackId;
        int defATrackIndex = -1;

        List<AudioTrackItem> audioTracks = mHelper.getAudioTrack(mMediaPlayer, videoPath);
        mSession.setATracks(audioTracks);

        if (audioTracks != null && audioTracks.size() > 0) {

            // Example: saved id 0 asks the helper for its default, say 2. Since 2 differs from the
            // saved 0, no explicit selection happens below and the player keeps its own default.
            if (defATrackId <= 0) {
                defATrackId = mHelper.getDefaultAudioTrackId(mMediaPlayer);
            }

            for (int index = 0; index < audioTracks.size(); index++) {
                AudioTrackItem aTrack = audioTracks.get(index);
                if (defATrackId == aTrack.trackId) {
                    defATrackIndex = index;
                    break;
                }
            }

            // The chosen id is stored even when it was not found in the list.
            mNowPlaying.audioTrack = defATrackId;

            if (defATrackIndex < 0) {
                VideoLogger.w(getClass(), "use default audio track");
                defATrackIndex = 0;
            }

            AudioTrackItem defATrack = audioTracks.get(defATrackIndex);
            // Only a saved track needs to be selected explicitly.
            if (defATrackId == lastATrackId && lastATrackId > 0) {
                mHelper.selectAudioTrack(mMediaPlayer, defATrack);
            }

            mSession.setCurrentATrackIndex(defATrackIndex);

            updateCopyrightLogo(defATrack);
            mControllerView.updateCopyrightLogoView();
        } else {
            mSession.setCopyrightType(CopyRight.NONE);
        }
    }

    /**
     * Seek types: 1/-1 step forward/backward, 2/-2 the same for net streams (seeking happens
     * on key up), 10/11 seek to a progress value, 12 seek to a time in seconds, 13/14 step
     * forward/backward by seconds.
     */
    private void seekTo(int type, int progress) {
        // Seeking needs a prepared player (state 3 or above).
        if (mMediaPlayer == null || mPlayerState < 3) {
            return;
        }
        // If not X1, set to X1 and update speed icon.
        if (mSession.getPlaySpeed() != PlaySpeed.X1) {
            // Any seek drops speed play back to normal and refreshes the speed icon.
            changePlaySpeed(PlaySpeed.X1);
            mSession.setPlaySpeed(PlaySpeed.X1);

            mControllerView.updateSpeedPlayView();
        }

        // Items the play list marks as not seekable reject step seeks with a toast; seeks to a
        // progress value (types 10, 11 and 12) are dropped silently.
        if (mPlayList.getNowPlaying() != null && !mPlayList.getNowPlaying().isSeekable()) {
            String sourceType;
            String seekType;

            if (Utils.isAudioPlayer(mMediaPlayer)) {
                sourceType = mActivity.getString(R.string.audio);
            } else {
                sourceType = mActivity.getString(R.string.video);
            }

            if (10 != type && 11 != type && 12 != type) {
                if (1 == type || 2 == type || 12 == type) {
                    seekType = mActivity.getString(R.string.fast_forward);
                } else {
                    seekType = mActivity.getString(R.string.fast_rewind);
                }

                String msg = mActivity.getResources().getString(
                        R.string.msg_i_ftp_not_support_forward_rewind, sourceType, seekType);
                VideoToast.show(mActivity, msg, Toast.LENGTH_SHORT);
            } else {
                return;
            }

        } else {
            if (1 == type || 2 == type) {
                mControllerView.setPlayStatus(PlayStatus.SEEK_FF);
            } else if (-1 == type || -2 == type) {
                mControllerView.setPlayStatus(PlayStatus.SEEK_REW);
            }
            mControllerView.stopUpdatePosition();

            // A playing player keeps playing during the seek. Only screen-on and subtitle updates
            // are paused, and onSeekComplete turns them back on.
            if (mMediaPlayer.isPlaying()) {
                mControllerView.stopUpdateSubtitle();
                mMediaPlayer.setScreenOnWhilePlaying(false);
                isPauseInBackground = true;
            }

            int seekTo;
            int SEEK_STEP = 10000;

            if (10 == type || 11 == type) {
                // Progress is in thousandths of the duration. Progress 250 on a 7,200,000 ms item
                // gives 1,800,000 ms. The long cast keeps progress times duration within range.
                seekTo = (int) (progress * (long) mDuration / 1000);
            } else if (12 == type) {
                seekTo = progress * 1000;
            } else {
                // The step grows with the length: under 5 minutes 10 s, under 10 minutes 20 s,
                // under 15 minutes 30 s. Longer items use 30 s and accelerate while the key is
                // held.
                if (mDuration < 300000) {
                    SEEK_STEP = 10000;
                } else if (mDuration < 600000) {
                    SEEK_STEP = 20000;
                } else if (mDuration < 900000) {
                    SEEK_STEP = 30000;
                } else {
                    // Steps at most 300 ms apart count as a held key and add to mSeekDuration; a
                    // longer gap resets the step to 30 s but keeps the sum until key up.
                    long pressedTime = System.currentTimeMillis() - mSeekStamp;
                    if (pressedTime <= 300) {
                        mSeekDuration += pressedTime;
                        if (mSeekDuration < 3000) {
                            SEEK_STEP = 30000;
                        } else {
                            // After 3 s of holding, the step doubles each further second. At
                            // mSeekDuration 4,500, n = floor(1.5) + 1 = 2 and the step is 30,000 ×
                            // 4 = 120,000 ms.
                            double n = Math.floor((mSeekDuration - 3000) / 1000f) + 1;
                            SEEK_STEP = 30000 * (int) Math.pow(2, n);
                        }
                    } else {
                        SEEK_STEP = 30000;
                    }
                }

                // Net streams and long presses take the position from the progress thumb.
                if (type == -2 || 2 == type
                        || isLongPressForFForREW) {
                    // Use Long to evade 'int' overflow
                    seekTo = (int) (mDuration * (long) mControllerView.getProgress() / 1000);
                } else {
                    // A normal step starts from the real position, while deferred seeks start from
                    // the thumb so that repeated steps add up.
                    seekTo = mMediaPlayer.getCurrentPosition();
                }

                int offset = 0;

                switch (type) {
                    case -2:
                    case -1:
                        offset = -1 * SEEK_STEP;
                        break;
                    case 1:
                    case 2:
                        offset = 1 * SEEK_STEP;
                        break;
                    case 13:
                        // For types 13 and 14, a progress of -1 means one default step; any other
                        // value is a count of seconds.
                        if (progress == -1) {
                            offset = 1 * SEEK_STEP;
                        } else {
                            offset = 1 * progress * 1000;
                        }
                        break;
                    case 14:
                        if (progress == -1) {
                            offset = -1 * SEEK_STEP;
                        } else {
                            offset = -1 * progress * 1000;
                        }
                        break;
                }

                seekTo = seekTo + offset;
            }

            // The target is clamped to 0 through mDuration, so steps past either end stop at the
            // edge.
            if (seekTo < 0) {
                seekTo = 0;
            } else if (seekTo > mDuration) {
                seekTo = mDuration;
            }

            VideoLogger.d(getClass(), "seek step:" + SEEK_STEP + " seek to:" + seekTo + " duration:" + mDuration);

            mControllerView.clearSubtitleText();

            if (type == -2 || type == 2
                    || isLongPressForFForREW) {
                // Do not seek immediately, just show progress.
            } else {
                // MANUAL seek
                mMediaPlayer.seekTo(seekTo);
            }
            // The thumb is recomputed from the clamped target; a zero duration gives 0.
            progress = (mDuration == 0) ? 0 : (int) (seekTo * 1000L / mDuration);
            mControllerView.setProgress(progress);
            mControllerView.setPosition(seekTo);
            // Stamped after the step, so the next call measures the gap from here.
            mSeekStamp = System.currentTimeMillis();
        }
    }

    /**
     * Runs once the player is ready. It marks state 3, loads subtitles and audio tracks, issues
     * the resume seek, and posts message 3 with arg1 1 for audio or 2 for video so that play() can
     * finish.
     */
    private void prepare() {
        VideoLogger.d(getClass(), "prepare");

        // Message 4 retries until the subtitle surface exists, then attaches it to the helper.
        if (Product.isSupportGraphicsSubtitle(mActivity)) {
            mHandler.sendEmptyMessage(4);
        }

        mPlayerState = 3;
        mDuration = mMediaPlayer.getDuration();

        Message msg = new Message();
        msg.what = 3;

        // arg1: 1 audio, 2 video
        if (Utils.isAudioPlayer(mMediaPlayer)) {
            msg.arg1 = 1;
            // Audio items always start from the beginning.
            mNowPlaying.position = 0;
        } else {
            msg.arg1 = 2;
        }

        loadSubtitle();

        loadAudioTrack();

        VideoLogger.d(getClass(), "position:" + mNowPlaying.position + " duration:" + mDuration);

        // A saved position within 10 s of the end restarts from 0. Example: 595,000 on a 600,000
        // ms item gives 605,000, which is over the duration. The completed marker -100 also
        // restarts from 0.
        if (mNowPlaying.position + 10000 > mDuration
                || mNowPlaying.position == -100) {
            mNowPlaying.position = 0;
        }

        mSeekState = 1;

        // Positions of 10 s or less, and all audio, play from the start. Otherwise the resume seek
        // is issued, and mSeekState 2 makes play() wait for it.
        if (mNowPlaying.position > 10 * 1000 && !Utils.isAudioPlayer(mMediaPlayer)) {
            VideoLogger.d(getClass(), "seekTo: " + mNowPlaying.position);
            mMediaPlayer.seekTo(mNowPlaying.position);
            mSeekState = 2;
        }

        // Any earlier play message is replaced, so play() runs once per prepare.
        mHandler.removeMessages(3);

        mHandler.sendMessage(msg);
    }

    /**
     * Called from onStop() and surfaceDestroyed. When prepared, it puts the item, play list and
     * seekable flag into the activity's intent and saves history, then stops. A second call finds
     * mPlayerState 1 after stop() and skips the save.
     */
    private void destroy() {
        mControllerView.hide(ShowType.LOADING);

        if (mNowPlaying != null && mPlayerState >= 3) {
            VideoLogger.d(getClass(), "save position");

            Bundle bundle = new Bundle();
            bundle.putSerializable("videobean", mNowPlaying);
            bundle.putSerializable("videolist", (Serializable) mPlayList.getNowPlaying()
                    .getPlayList());
            bundle.putSerializable("seekable", mPlayList.getNowPlaying()
                    .isSeekable());

            mActivity.setIntent(mActivity.getIntent().putExtras(bundle));

            saveHistory(false);
        }

        // The subtitle position and clock updates end before stop() resets the controller.
        mControllerView.saveSubtitlePosition();

        mControllerView.stopUpdateSystemClock();

        stop();
    }

    /**
     * Gives the value stored in mNowPlaying.subtitle: the track id as text for internal tracks, an
     * empty string for online (WAN) and LAN tracks, so they are not restored, and the file path
     * for any other source.
     */
    private String getCurrentSubtitleTrackPath(SubtitleTrackItem currentSubtitleTrackItem) {
        return Source.INTERNAL == currentSubtitleTrackItem.source ? String.valueOf(currentSubtitleTrackItem.trackId)
                : (Source.WAN == currentSubtitleTrackItem.source || Source.LAN == currentSubtitleTrackItem.source ? ""
                        : currentSubtitleTrackItem.path);
    }

    /**
     * Finishes start-up on the main handler. It waits for a pending resume seek, then pushes
     * duration, position and track lists to the controller and starts playback, or holds it paused
     * when mLastPlayerState is 5.
     */
    private void play(Message msg) {
        if (mMediaPlayer != null) {

            // While the resume seek from prepare() is still running, it re-checks every 100 ms.
            // MyOnSeekCompleteListener ends the wait by setting state 3.
            if (mSeekState == 2) {
                Message message = new Message();
                message.what = 3;
                message.arg1 = msg.arg1;
                mHandler.sendMessageDelayed(message, 100);
            } else {
                mSeekState = 1;

                int duration = mDuration;
                int position = mMediaPlayer.getCurrentPosition();
                int progress = 0;

                if (duration != 0) {
                    // Progress is in thousandths: position 30,000 of 120,000 gives 250. A zero
                    // duration leaves it at 0.
                    progress = (int) ((long) position * 1000 / duration);
                }
                mControllerView.updateAudioTrackView();
                mControllerView.updateSubtitleList();

                mControllerView.setDuration(duration);
                mControllerView.setPosition(position);
                mControllerView.setProgress(progress);

                // Video (arg1 2) sizes the display, except on devices without display mode support
                // whose saved mode is 1. Audio (arg1 1) switches the controller to audio mode.
                if (msg.arg1 == 2) {
                    mControllerView.setAudioModeSetting(false);
                    if (!Product.isSupportSetDisplayMode(mActivity)) {
                        if (1 != mPreferences.getDisplayMode()) {
                            mHelper.setDisplaySize(mActivity, mSurface, mMediaPlayer);
                        }
                    } else {
                        mHelper.setDisplaySize(mActivity, mSurface, mMediaPlayer);
                    }
                }

                if (msg.arg1 == 1) {
                    mControllerView.setAudioModeSetting(true);
                }

                // Illustrate current is Net playing
                mControllerView.setNetMode(Utils.isNetPlayer(mNowPlaying.path));

                // A pause that arrived before this point is honoured; otherwise playback starts
                // and the full controller is shown.
                if (mLastPlayerState == 5) {
                    mMediaPlayer.setScreenOnWhilePlaying(false);
                    mMediaPlayer.pause();
                    Settings.System.putInt(mActivity.getContentResolver(), "com.letv.player.state", 0);
                    mControllerView.setPlayStatus(PlayStatus.PAUSE);
                    mControllerView.stopUpdateSubtitle();
                    mPlayerState = 5;
                } else {
                    mMediaPlayer.setScreenOnWhilePlaying(true);
                    mMediaPlayer.start();
                    Settings.System.putInt(mActivity.getContentResolver(), "com.letv.player.state", 1);

                    mControllerView.setPlayStatus(PlayStatus.PLAYING);
                    mControllerView.startUpdateSubtitle();
                    mControllerView.show(ShowType.CONTROLLER_ALL);
                    mPlayerState = 6;
                }

                // Loading is hidden only here, once playback is running or held, so it stays up
                // during the resume seek wait.
                mControllerView.hide(ShowType.LOADING);
            }
        }
    }

    private VoiceManagerHelper mVoiceManagerHelper;

    /**
     * Applies changes made in the settings panel. The panel has already written the new choice
     * into the session or preferences, and these methods apply it to the player.
     */
    private OnSettingChangedListener mOnSettingChangedListener = new OnSettingChangedListener() {

        @Override
        public void onATrackChanged() {
            VideoLogger.d(VideoPlayer.this.getClass(), "changeATrack");

            // On devices that cannot switch audio while playing, a paused player is resumed
            // through pause() before the switch.
            if (!mMediaPlayer.isPlaying() && !Product.isSupportChangeAudioWhilePlaying(mActivity)) {
                pause();
            }

            // The panel has already stored the chosen index in the session.
            int trackIndex = mSession.getCurrentATrackIndex();
            AudioTrackItem audioTrack = mSession.getATracks().get(trackIndex);
            if (mMediaPlayer != null) {
                mHelper.selectAudioTrack(mMediaPlayer, audioTrack);
            }

            mNowPlaying.audioTrack = audioTrack.trackId;

            // Saved at once, so loadAudioTrack() restores this track on the next play.
            saveHistory(false);

            VideoLogger.d(VideoPlayer.this.getClass(), "save trackId:" + audioTrack.trackId);

            updateCopyrightLogo(audioTrack);
            mControllerView.updateCopyrightLogoView();

        }

        @Override
        public void onPlaySpeedChanged(PlaySpeed speed) {
            // Ignored with no player. Any speed other than X1 shows a notice about speed play.
            if (mMediaPlayer != null) {
                changePlaySpeed(speed);
                mSession.setPlaySpeed(speed);
                mControllerView.updateSpeedPlayView();
                if (mSession.getPlaySpeed() != PlaySpeed.X1) {
                    VideoToast.show(mActivity, R.string.msg_i_speed_play_no_sound, Toast.LENGTH_LONG);
                }
            }
        }

        @Override
        public void onDisplayModeChanged() {
            if (mMediaPlayer != null) {
                mHelper.setDisplaySize(mActivity, mSurface, mMediaPlayer);
            }
        }

        @Override
        public void onShow3DSetting() {
            // Broadcasts a request for the 3D settings; their close broadcast comes back through
            // mReceiver, which reopens the subtitle settings.
            Intent intent = new Intent("com.renmetor.action.set3d");
            mActivity.sendBroadcast(intent);
            mControllerView.hideFocusView();
        }

        @Override
        public void onShowPlayList() {
            mControllerView.showPlayListBySetting();
        }

        @Override
        public void onBottomProgressBarSwitchChanged() {
            mControllerView.updateSmallProgressBarVisible();
        }

        @Override
        public void onFocusChange() {
            mControllerView.delayHideSetting();
        }

    };

    /**
     * Applies changes from the subtitle panel to the player and the session track list, and saves
     * the choice where it can be restored.
     */
    private OnSubtitleChangedListener mOnSubtitleChangedListener = new OnSubtitleChangedListener() {

        @Override
        public void onSwitchChanged() {
            mControllerView.clearSubtitleText();
            mControllerView.startUpdateSubtitle();

            Source source = null;
            if (mSession.getSTracks().size() > 0
                    && mSession.getCurrentSTrackIndex() > -1) {
                source = mSession.getSTracks().get(mSession.getCurrentSTrackIndex())
                        .source;
            }

            if (mPreferences.getSubtitleSwitch()) {
                // The online search runs once per item, and only after playback began (state 5 or
                // 6).
                if (mPreferences.getSubtitleOnlineSwitch() && !mIsSearchedOnlineSubtitle
                        && mPlayerState > 3) {
                    searchSubtitleFromShooter(mNowPlaying.path, true);
                }

                // Only internal tracks are switched on or off in the player; file-based subtitles
                // are drawn by the controller view.
                if (Source.INTERNAL == source) {
                    mHelper.onSubtitleTrack();
                }
                mControllerView.setManualSubtitleEnable(SubtitleUtil.isCanManualSubtitle(mNowPlaying.path));
            } else {
                if (Source.INTERNAL == source) {
                    mHelper.offSubtitleTrack();
                }
                mControllerView.setManualSubtitleEnable(false);
            }
        }

        @Override
        public void onSwitchOnlineChanged() {
            if (mPlayerState >= 3) {
                mControllerView.clearSubtitleText();
                if (mPreferences.getSubtitleOnlineSwitch()) {
                    searchSubtitleFromShooter(mNowPlaying.path, true);
                } else {
                    mIsSearchedOnlineSubtitle = false;
                    List<SubtitleTrackItem> currentSubtitleTracks = mSession.getSTracks();
                    int manualSubtitleSize = 0;

                    if (0 == currentSubtitleTracks.size()) {
                        return;
                    }

                    List<SubtitleTrackItem> onlineTracks = new ArrayList<>();
                    for (SubtitleTrackItem subtitle : currentSubtitleTracks) {
                        if (Source.WAN == subtitle.source) {
                            onlineTracks.add(subtitle);
                        } else if (Source.MANUAL == subtitle.source) {
                            manualSubtitleSize++;
                        }
                    }

                    if (onlineTracks.size() > 0) {
                        currentSubtitleTracks.removeAll(onlineTracks);
                        // Example: [internal, W1, W2, manual] with index 3 and one manual track.
                        // After removal the size is 2, and 3 + 1 >= 2 + 2 − 1, so the index
                        // becomes 3 − 2 = 1, which still points at the manual track.
                        int newIndex = mSession.getCurrentSTrackIndex();
                        if (currentSubtitleTracks.size() == 0) {
                            newIndex = -1;
                        } else if (mSession.getCurrentSTrackIndex() + 1 >= currentSubtitleTracks
                                .size() + onlineTracks.size() - manualSubtitleSize
                                && manualSubtitleSize > 0) {
                            newIndex = mSession.getCurrentSTrackIndex() - onlineTracks.size();
                        } else if (mSession.getCurrentSTrackIndex() + 1 == currentSubtitleTracks
                                .size() && manualSubtitleSize > 0) {
                            newIndex = 0;
                        } else if (mSession.getCurrentSTrackIndex() + 1 > currentSubtitleTracks
                                .size()) {
                            newIndex = 0;
                        }

                        VideoLogger.d(this.getClass(), "CurrentIndex: " + mSession.getCurrentSTrackIndex()
                                        + " WanSubtitleSize: " + onlineTracks.size()
                                        + " CurrentSubtitleSize: " + currentSubtitleTracks.size()
                                        + " SetSubtitleIndex: " + newIndex);

                        // Nothing is left, so the selection and saved subtitle are cleared.
                        if (newIndex < 0) {
                            mNowPlaying.subtitle = "";
                            mSession.setCurrentSTrackIndex( newIndex);
                        } else if (newIndex == mSession.getCurrentSTrackIndex()
                                && manualSubtitleSize > 0
                                || newIndex != mSession.getCurrentSTrackIndex()) {
                            // The track is reselected when the index moved, or when it stayed put
                            // but manual tracks exist.
                            mSession.setCurrentSTrackIndex( newIndex);
                            SubtitleUtil.selectSubtitleTrack(mHelper, mMediaPlayer,
                                    currentSubtitleTracks.get(newIndex));
                            mNowPlaying.subtitle = getCurrentSubtitleTrackPath(currentSubtitleTracks
                                    .get(newIndex));
                        }
                        mControllerView.updateSubtitleList();
                        // Text updates run only for file-based tracks; internal tracks are drawn
                        // by the player.
                        if (newIndex >= 0
                                && currentSubtitleTracks.get(newIndex).source != Source.INTERNAL) {
                            mControllerView.startUpdateSubtitle();
                        } else {
                            mControllerView.stopUpdateSubtitle();
                        }
                    }
                }

            }
        }

        @Override
        public void onSubtitleChanged() {
            int index = mSession.getCurrentSTrackIndex();
            VideoLogger.d(VideoPlayer.this.getClass(), "changeSubtitle: " + index);

            mControllerView.clearSubtitleText();

            if (index != -1) {
                SubtitleTrackItem subtitleItem = mSession.getSTracks().get(index);

                if (subtitleItem.source == Source.EXTERNAL
                        || subtitleItem.source == Source.INTERNAL
                        || subtitleItem.source == Source.MANUAL) {
                    saveHistory(false);

                    VideoLogger.d(VideoPlayer.this.getClass(), "save subtitle:" + mNowPlaying.subtitle);
                }

                // Internal tracks are rendered by the player, so the controller's text updates
                // stop for them.
                if (subtitleItem.source == Source.INTERNAL) {
                    mControllerView.stopUpdateSubtitle();
                } else {
                    mControllerView.startUpdateSubtitle();
                }
                loadSubtitleByDiffSource(subtitleItem);
            }
        }

        @Override
        public void onSubtitleFontSizeChanged() {
            mControllerView.updateSubtitleFontSize();
        }

        @Override
        public void onSubtitleFontStyleChanged() {
            mControllerView.updateSubtitleFontStyle();
        }

        @Override
        public void onSubtitleFontColorChanged() {
            mControllerView.updateSubtitleFontColor();
        }

        @Override
        public void onManualSubtitle() {
            // The chooser is only offered once playback is prepared, because the current video's
            // folder is passed to it.
            if (mPlayerState < 3) {
                VideoToast.show(mActivity, R.string.msg_i_please_play_video_first,
                        Toast.LENGTH_SHORT);
            } else {
                mControllerView.hide(ShowType.SUBTITLE_SELECTION);
                // The result comes back through onNewIntent with the attach-subtitle action. This
                // flag keeps onResume() from restarting the item meanwhile.
                mIsPausedByChooser = true;

                String currentVideoDirectory = Utils
                        .getFileDirectory(mNowPlaying.path);

                Intent intent = new Intent("com.renmetor.filemanager.CHOOSE_SUBTITLE");
                intent.putExtra("com.renmetor.filemanager.EXTRA_DISK_PATH", currentVideoDirectory);
                intent.putExtra("com.renmetor.videoplayer.EXTRA_IS_AUDIO", Utils.isAudioPlayer(mMediaPlayer));

                mActivity.startActivity(intent);
            }
        }

        @Override
        public void onSubtitleSyncTime() {
            if (mSession.getCurrentSTrackIndex() < 0) {
                String msg = mActivity.getString(R.string.msg_i_please_select_subtitle_first);
                if (Utils.isAudioPlayer(mMediaPlayer)) {
                    msg = Utils.replaySubtitleWithLyrics(mActivity, msg);
                }

                VideoToast.show(mActivity, msg,
                        Toast.LENGTH_SHORT);
            } else {
                if (mSession.getSTracks()
                        .get(mSession.getCurrentSTrackIndex()).source == Source.INTERNAL) {
                    VideoToast.show(mActivity, R.string.msg_i_internal_subtitle_not_support_sync,
                            Toast.LENGTH_SHORT);
                } else {
                    mControllerView.show(ShowType.SUBTITLE_SYNC);
                }
            }
        }

        @Override
        public void onAdjustPosition() {
            if (mSession.getCurrentSTrackIndex() < 0) {
                String msg = mActivity.getString(R.string.msg_i_please_select_subtitle_first);
                if (Utils.isAudioPlayer(mMediaPlayer)) {
                    msg = Utils.replaySubtitleWithLyrics(mActivity, msg);
                }

                VideoToast.show(mActivity, msg,
                        Toast.LENGTH_SHORT);
            } else {
                mControllerView.show(ShowType.SUBTITLE_ADJUST);
            }

        }

        @Override
        public void onChangeStyle() {
            if (mSession.getCurrentSTrackIndex() < 0) {
                String msg = mActivity.getString(R.string.msg_i_please_select_subtitle_first);

                if (Utils.isAudioPlayer(mMediaPlayer)) {
                    msg = Utils.replaySubtitleWithLyrics(mActivity, msg);
                }

                VideoToast.show(mActivity, msg,
                        Toast.LENGTH_SHORT);
            } else {
                mControllerView.show(ShowType.SUBTITLE_STYLE);
            }
        }

        @Override
        public void onFocusChange() {
            mControllerView.delayHideSetting();

        }
    };

    /**
     * Callbacks from the controller view and voice helper. They let the view drive playback and
     * poll position, duration and subtitle text.
     */
    private OnControlListener mOnControlListener = new OnControlListener() {

        @Override
        public void onShow() {
            mControllerView.show(ShowType.CONTROLLER_COMMON);
            mSeekDuration = 0;

            if (mMediaPlayer != null) {
                if (isPauseInBackground) {
                    mMediaPlayer.setScreenOnWhilePlaying(true);
                    mMediaPlayer.start();
                    Settings.System.putInt(mActivity.getContentResolver(), "com.letv.player.state", 1);
                    isPauseInBackground = false;
                    mControllerView.startUpdateSubtitle();
                }
                if (mMediaPlayer.isPlaying()) {
                    mControllerView.setPlayStatus(PlayStatus.PLAYING);
                } else {
                    mControllerView.setPlayStatus(PlayStatus.PAUSE);
                }
            }
        }

        @Override
        public void onSeek(int progress) {
            // The view reports progress in thousandths of the duration, which type 10 converts to
            // milliseconds.
            seekTo(10, progress);
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public int getCurrentPosition() {
            // -1 tells the view that no player exists.
            return mMediaPlayer == null ? -1 : mMediaPlayer.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            if (mMediaPlayer == null) {
                return -1;
            } else {
                // Returns the raw value even when 0, but caches only non-zero durations into
                // mDuration.
                int duration = mMediaPlayer.getDuration();
                if (duration != 0) {
                    mDuration = duration;
                }

                return duration;
            }
        }

        @Override
        public String getSubtitle() {
            if (mMediaPlayer == null) {
                return "";
            } else {
                int position = mMediaPlayer.getCurrentPosition();
                String subtitle = SubtitleUtil.getSubtitle(position);
                if (mControllerView.isAdjustingSubtitle() && TextUtils.isEmpty(subtitle)) {

                    CharSequence adjustText = mControllerView.getSubtitleView().getText();

                    subtitle = TextUtils.isEmpty(adjustText) ? mActivity
                            .getString(R.string.subtitle_adjusting) : adjustText.toString();
                }
                return subtitle;
            }
        }

        @Override
        public boolean isPlaying() {
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        }

        @Override
        public void onStart(VideoBean videoBean) {
            if (!videoBean.path.equals(mNowPlaying.path) || mMediaPlayer == null) {
                switch (Utils.getPlayerType(videoBean.path)) {
                    case FILE:
                    case CONTENT_MEDIA:
                        File file = new File(videoBean.path);
                        if (!file.exists()) {
                            VideoToast.show(mActivity, R.string.msg_e_file_not_exist, Toast.LENGTH_LONG);
                            return;
                        }
                        break;
                    default:
                        break;
                }
                saveHistory(false);
                mNowPlaying = videoBean;
                // The play list is told the new current item, so next() steps from it.
                mPlayList.getNowPlaying().setNowPlaying(mNowPlaying);
                mControllerView.reset();
                mControllerView.show(ShowType.CONTROLLER_COMMON);
                mHandler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * Ends a seek: normal speed is restored, screen-on and subtitle updates come back if seekTo()
     * paused them, and the status icon is synced. mSeekState 3 releases play() from its wait.
     */
    private class MyOnSeekCompleteListener implements OnSeekCompleteListener {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Reads the field, not the callback's argument, so it uses whichever player is
            // current.
            int currentPosition = mMediaPlayer.getCurrentPosition();
            VideoLogger.e(VideoPlayer.this.getClass(), "onSeekComplete: " + currentPosition);
            // If not X1, set to X1 and update speed icon.
            if (mSession.getPlaySpeed() != PlaySpeed.X1) {
                changePlaySpeed(PlaySpeed.X1);
                mSession.setPlaySpeed(PlaySpeed.X1);
                mControllerView.updateSpeedPlayView();
            }
            if (isPauseInBackground) {
                mMediaPlayer.setScreenOnWhilePlaying(true);
                isPauseInBackground = false;
                mControllerView.startUpdateSubtitle();
            }

            if (mPlayerState == 6) {
                mControllerView.setPlayStatus(PlayStatus.PLAYING);
            } else if (mPlayerState == 5) {
                mControllerView.setPlayStatus(PlayStatus.PAUSE);
            }

            mSeekState = 3;
        }
    }

    /**
     * Audio goes straight to prepare(). For video on devices without prepared support, the player
     * is started and paused to decode a frame, and prepare() then comes from onFirstFrameDecoded
     * of mPrivateListener instead.
     */
    private class MyOnPreparedListener implements OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (Utils.isAudioPlayer(mp)) {
                prepare();
            } else {
                if (!Product.isSupportMediaPlayerPrepared(mActivity)) {
                    mp.start();
                    mp.pause();
                } else {
                    prepare();
                }
            }
        }

    }

    /**
     * At the end of an item, the completed marker is saved and playback moves to the next item,
     * not by user.
     */
    private class MyOnCompletionListener implements OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            VideoLogger.d(VideoPlayer.this.getClass(), "onCompletion");

            // A completion after a connection time-out is reported as a failure; in the common
            // setting the activity ends without saving.
            if (mIsReceivedConnectedTimeOut) {
                VideoToast.show(mActivity, R.string.msg_e_connect_failed, Toast.LENGTH_LONG);
                if (mSession.getSettingType() == SettingType.COMMON) {
                    mActivity.finish();
                    return;
                }
            }

            saveHistory(true);

            // Idle before next(), so a following key or saveHistory() does not treat the finished
            // player as live.
            mPlayerState = 1;

            mControllerView.stopUpdateSubtitle();

            next(true, false);
        }

    }

    private class MyOnVideoSizeChangedListener implements OnVideoSizeChangedListener {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            VideoLogger.d(VideoPlayer.this.getClass(), "onVideoSizeChanged width:" + width + " height:" + height);
        }

    }

    /**
     * Handles player errors. Most show the play-failed error, stop, and open the play list.
     * Connection errors also finish the activity in the common setting. The voice assistant
     * setting then moves on, or finishes when the list has one item.
     */
    private class MyOnErrorListener implements OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            VideoLogger.w(VideoPlayer.this.getClass(), "onError what: " + what + " extra: " + extra);

            switch (what) {
                // Error -38 is tolerated three times per item. For counts 1 to 3 it is reported as
                // handled and playback continues; the fourth falls through to the failure path.
                case -38:
                    mErrorTimes++;
                    if (mErrorTimes > 3) {
                        break;
                    } else {
                        VideoLogger.w(VideoPlayer.this.getClass(), "error times: " + mErrorTimes);
                        return true;
                    }
                default:
                    break;
            }

            VideoToast.show(mActivity, R.string.msg_e_play_failed, Toast.LENGTH_LONG);

            stop();
            mControllerView.setBackgroundView(TYPE.ERROR, R.string.msg_e_play_failed);
            mControllerView.show(ShowType.PLAYLIST, true);
            mControllerView.hide(ShowType.LOADING);

            // These two extra codes also get a connect-failed toast, and the activity finishes in
            // the common setting.
            if (extra == -5000
                    || extra == -1001) {
                VideoToast.show(mActivity, R.string.msg_e_connect_failed, Toast.LENGTH_LONG);
                if (mSession.getSettingType() == SettingType.COMMON) {
                    mActivity.finish();
                }
            }

            if (mSession.getSettingType() == SettingType.VOICE_ASSISTANT) {
                if (mPlayList.getNowPlaying().getPlayList().size() > 1) {
                    next(true, false);
                } else {
                    mActivity.finish();
                }

            }

            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    }

    /**
     * Tracks buffering: a buffering start shows loading and arms the 10 s time-out dialog, and a
     * buffering end cancels it and restores the play or pause icon.
     */
    private class MyOnInfoListener implements OnInfoListener {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {

            VideoLogger.d(VideoPlayer.this.getClass(), "onInfo: what:" + what + " extra:" + extra);

            switch (what) {

                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (mHandler.hasMessages(11)) {
                        mHandler.removeMessages(11);

                    }
                    if (mPlayerState == 6) {
                        mControllerView.setPlayStatus(PlayStatus.PLAYING);
                    } else if (mPlayerState == 5) {
                        mControllerView.setPlayStatus(PlayStatus.PAUSE);
                    }

                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:

                    mControllerView.setPlayStatus(PlayStatus.LOADING);
                    Settings.System.putInt(mActivity.getContentResolver(), "com.letv.player.state", 2);
                    // A new buffering phase clears an earlier time-out mark.
                    mIsReceivedConnectedTimeOut = false;

                    if (mHandler.hasMessages(11)) {
                        mHandler.removeMessages(11);
                    }
                    // Show the buffering time-out dialog if buffering lasts too long.
                    mHandler.sendEmptyMessageDelayed(11, 10 * 1000);

                    break;

                // Buffering progress
                case 704:
                    mControllerView.updateLoadingPercent(extra);
                    break;

                // These two info codes are handled like a playback error: stop, error background,
                // play list.
                case 268374017:
                case 268378113:
                    VideoToast.show(mActivity, R.string.msg_e_play_failed, Toast.LENGTH_LONG);
                    stop();
                    mControllerView.setBackgroundView(TYPE.ERROR, R.string.msg_e_play_failed);
                    mControllerView.show(ShowType.PLAYLIST, true);
                    mControllerView.hide(ShowType.LOADING);
                    break;

                // Connection timed out
                case 706:
                    mIsReceivedConnectedTimeOut = true;
                    break;
            }
            // Always returns false, leaving any further handling to the player.
            return false;
        }
    }

    /**
     * Called by the helper when the first video frame is decoded. It is the prepare() path for
     * devices whose prepared callback only starts and pauses the player.
     */
    private PrivateListener mPrivateListener = new PrivateListener() {

        @Override
        public void onFirstFrameDecoded() {
            prepare();
        }
    };

    // Messages: 1 load play list, 2 start, 3 play, 4 attach subtitle surface,
    // 11 buffering time-out dialog.
    private static class MyHandler extends Handler {

        /**
         * Weak, so queued messages do not keep the player and its activity alive; messages that
         * arrive after it is collected are ignored.
         */
        private WeakReference<VideoPlayer> mVideoPlayer;

        /**
         * Created once and reused for later time-outs; message 1 dismisses it when a new list
         * loads.
         */
        private Dialog mDialog;

        public MyHandler(VideoPlayer videoPlayer) {
            mVideoPlayer = new WeakReference<>(videoPlayer);
        }

        @Override
        public void handleMessage(Message msg) {

            VideoPlayer videoPlayer = mVideoPlayer.get();

            if (videoPlayer == null) {
                return;
            }

            VideoLogger.d(videoPlayer.getClass(), "handleMessage: " + msg.what);

            switch (msg.what) {
                case 11:
                    // No dialog is shown while the activity is finishing, since a dialog needs a
                    // live window.
                    if (videoPlayer.mActivity.isFinishing()) {
                        break;
                    }
                    if (mDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(videoPlayer.mActivity);
                        builder.setMessage(R.string.msg_w_media_buffering_time_out);
                        builder.setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel leaves the player; confirm only closes the dialog
                                        // and keeps waiting.
                                        videoPlayer.mActivity.finish();
                                        dialog.dismiss();
                                    }
                                });
                        mDialog = builder.create();
                        mDialog.show();
                    } else {
                        if (!mDialog.isShowing()) {
                            mDialog.show();
                        }
                    }
                    break;

                case 1:
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                    Intent intent = (Intent) msg.obj;

                    // A list that fails to load, or one with no current item, ends the activity
                    // with a message.
                    if (!videoPlayer.mPlayList.loadPlayLists(videoPlayer.mActivity.getApplicationContext(),
                            intent)) {
                        VideoToast.show(videoPlayer.mActivity, R.string.msg_e_file_not_exist, Toast.LENGTH_SHORT);
                        VideoLogger.w(videoPlayer.getClass(), "loadPlayLists failed");
                        videoPlayer.mActivity.finish();
                        break;
                    }

                    videoPlayer.mNowPlaying = videoPlayer.mPlayList.getNowPlaying().getNowPlaying();
                    if (videoPlayer.mNowPlaying == null) {
                        VideoToast.show(videoPlayer.mActivity, R.string.msg_e_play_failed, Toast.LENGTH_SHORT);
                        VideoLogger.w(videoPlayer.getClass(), "load file failed");
                        videoPlayer.mActivity.finish();
                        break;
                    }

                    // A different file starts fresh, not paused.
                    if (!videoPlayer.mLastPlayFile.equals(videoPlayer.mNowPlaying.path)) {
                        videoPlayer.mLastPlayerState = 1;
                    }

                    // The old player is released before message 2 starts the new item.
                    videoPlayer.stop();

                    sendEmptyMessage(2);
                    break;

                case 2:
                    // start() needs the surface for setDisplay(), so this polls every 50 ms until
                    // SurfaceCallback reports it.
                    if (videoPlayer.mSurfaceCreated) {
                        videoPlayer.start();
                    } else {
                        sendEmptyMessageDelayed(2, 50);
                    }
                    break;

                case 3:
                    videoPlayer.play(msg);
                    break;

                case 4:
                    // Both the helper from start() and the subtitle surface must exist; otherwise
                    // it retries every 50 ms.
                    if (videoPlayer.mHelper != null && videoPlayer.mSubtitleSurfaceCreated) {
                        videoPlayer.mHelper.setSubtitleDisplay(videoPlayer.mSubtitleSurface.getHolder());
                    } else {
                        sendEmptyMessageDelayed(4, 50);
                    }
                    break;

            }
        }
    }

    private final class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            VideoLogger.d(VideoPlayer.this.getClass(), "surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            VideoLogger.d(VideoPlayer.this.getClass(), "surfaceCreated");
            mSurfaceCreated = true;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            VideoLogger.d(VideoPlayer.this.getClass(), "surfaceDestroyed");
            // Losing the surface saves and stops playback. onResume() later starts the item again.
            mSurfaceCreated = false;
            destroy();
        }
    }

    private final class SubtitleSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            VideoLogger.d(VideoPlayer.this.getClass(), "Subtitle surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            VideoLogger.d(VideoPlayer.this.getClass(), "Subtitle surfaceCreated");
            mSubtitleSurfaceCreated = true;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            VideoLogger.d(VideoPlayer.this.getClass(), "Subtitle surfaceDestroyed");
            // Only the flag is cleared; the helper keeps the holder it was given.
            mSubtitleSurfaceCreated = false;

        }
    }

    /**
     * The single background job in flight, either a subtitle download or an online search. stop()
     * cancels it, and starting a new one replaces the reference.
     */
    private AsyncTask mAsyncTask;

    /**
     * Downloads a subtitle on a background thread. Params are the URL, the save path and an
     * optional Source.MANUAL. It returns the saved path, or null when the request fails, the
     * status is not 200, or saving throws.
     */
    private class DownloadAsyncTask extends AsyncTask<Object, Integer, String> {

        private boolean isDownloadManualLANSubtitle = false;

        @Override
        protected String doInBackground(Object... params) {

            String result = null;
            try {
                if (params.length > 2 && Source.MANUAL == params[2]) {
                    isDownloadManualLANSubtitle = true;
                }

                String url = params[0].toString();

                String savePath = params[1].toString();

                // Spaces in the URL become '+' before the request.
                HttpResponse response = HttpUtils.doGet(url.replace(" ", "+"), null,
                        HttpUtils.getHttpClient());

                // -100 stands for no response, so it fails the 200 check below.
                int code = -100;
                if (response == null) {
                    code = -100;
                } else {
                    code = response.getStatusLine().getStatusCode();
                }

                VideoLogger.d(getClass(), "Response status code : " + code);
                if (code == HttpStatus.SC_OK) {
                    try {
                        InputStream is = response.getEntity().getContent();
                        result = Utils.saveFile(is, savePath);
                    } catch (IOException e) {
                        VideoLogger.w(getClass(), "IOException", e);
                    }
                }
            } catch (Exception e) {
                VideoLogger.e(VideoPlayer.class, "Download failed ", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A failed download clears the selection to -1.
            if (TextUtils.isEmpty(result)) {
                mSession.setCurrentSTrackIndex(-1);
            } else if (isDownloadManualLANSubtitle) {
                addManualSubtitle(result);
            } else if (mMediaPlayer != null) {
                // The current session track is taken to be the one downloaded. Its path becomes
                // the local file, and it is selected in the player.
                SubtitleTrackItem downloadedSubtitle = mSession.getSTracks()
                        .get(mSession.getCurrentSTrackIndex());
                downloadedSubtitle.path = result;
                SubtitleUtil.selectSubtitleTrack(mHelper, mMediaPlayer, downloadedSubtitle);

                // The local path is saved, so loadSubtitle() can find the cached file by path next
                // time.
                mNowPlaying.subtitle = result;
            }
        }
    }
}
