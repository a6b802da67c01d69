/*
 * Drives the on-screen layer of a video and audio player. It inflates the controller layout, shows
 * and hides the title bar, control panel, tip, play-status badge, clock, playlist, settings and
 * subtitle panels, and paints subtitle text and progress. The host supplies playback state and
 * receives user actions through OnControlListener; most paths call it without a null check, so it
 * needs to be set before they run. One MyHandler runs all timed behavior: delayed messages hide
 * views or poll position, subtitle text, clock and the small progress bar. Keys reach the open
 * panel through isConsumable, consumeKeyDown and consumeKeyUp, with getCurrentShowing choosing the
 * panel.
 */
package com.renmetor.videoplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.letv.widget.LetvControllerSeekBar;
import com.renmetor.videoplayer.R;
import com.renmetor.videoplayer.bean.SubtitleTrackItem;
import com.renmetor.videoplayer.bean.VideoBean;
import com.renmetor.videoplayer.db.Preferences;
import com.renmetor.videoplayer.db.VideoSession;
import com.renmetor.videoplayer.utils.Product;
import com.renmetor.videoplayer.utils.SubtitleUtil;
import com.renmetor.videoplayer.utils.TimeFormat;
import com.renmetor.videoplayer.utils.Utils;
import com.renmetor.videoplayer.utils.VideoLogger;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds every controller widget as a child inflated into itself. All view, animation and handler
 * state below belongs to one instance, except the three static sizes, which each construction
 * overwrites.
 */
@SuppressLint("NewApi")
public class PlayerControllerView extends RelativeLayout {

    /**
     * Callbacks to the playback host. The view reads position, duration, playing state and current
     * subtitle text from it, and reports seeks, pause requests and user activity through onSeek,
     * onPause and onShow.
     */
    public interface OnControlListener {
        public void onStart(VideoBean bean);

        public void onPause();

        /**
         * The seek bar listener passes its 0–1000 progress value here, and the tip click passes 0.
         */
        public void onSeek(int msec);

        /**
         * Read on every main and small progress bar tick.
         */
        public int getCurrentPosition();

        public int getDuration();

        public boolean isPlaying();

        /**
         * Polled every half second while file-based subtitles are switched on. A null result
         * clears the subtitle view, and newlines become HTML line breaks.
         */
        public String getSubtitle();

        /**
         * Called on any seek-bar touch or user change, and before a controller click asks for
         * pause.
         */
        public void onShow();
    }

    private Context mContext;
    private RelativeLayout mTitleLl, mSongRl, mCtrlRL;
    private TextView mFilenameTv, mSystemClockTv;
    private TextView mSongTv, mArtistTv, mSpeedPlayTv;
    private BackgroundView mBackgroundView;
    private PlayStatusView mPlayStatusView;
    private LetvControllerSeekBar mSeekBar;
    private SubtitleView mSubtitleView;
    private SubtitleSelectionView mSubtitleSelectionView;
    private SubtitleSettingView mSubtitleSettingView;
    private View mSubtitleSyncView;
    private SubtitleStyleView mSubtitleStyleView;
    private TextView mTotalTime;
    private ProgressBar mLoadingBar;
    private SettingView mSettingView;
    private SettingOptionsView mSettingOptionListView;
    private PlayListView mPlayListView;
    private TextView mTipTv;
    private Preferences mPreferences;
    /**
     * Set by showCommonViews and cleared by hideCommonViews. A slide-out that ends while it is
     * true leaves the title and panel visible, so a show during the outgoing animation wins.
     */
    private boolean isAnimTopBottomOutCanceled = false;
    /**
     * Set by every non-PLAYING status so that a badge fade-out still running does not hide the
     * badge when it ends; cleared when a hide of the badge is requested.
     */
    private boolean isAnimAlphaPlayStatusInCanceled = false;
    private MyHandler mHandler;
    private OnControlListener mOnControlListener;
    private Animation mAnimTopIn;
    private Animation mAnimTopOut;
    private Animation mAnimBottomIn;
    private Animation mAnimBottomOut;
    private Animation mAnimAlphaTipIn;
    private Animation mAnimAlphaTipOut;
    private Animation mAnimAlphaPlayStatusIn;
    private Animation mAnimAlphaPlayStatusOut;
    private Animation mAnimAlphaSystemClockIn;
    private Animation mAnimAlphaSystemClockOut;
    /**
     * Last position passed to setPosition. showTipView shows the tip only when this is above
     * 10000.
     */
    private int mPosition = 0;
    /**
     * Duration used by both progress bars. Where the product reads duration at once, updateSeekBar
     * keeps this value instead of asking the listener again.
     */
    private int mDuration = 0;
    /**
     * Adds two seconds to the controller and tip auto hide. The first MSG_HIDE_COMMON_VIEWS clears
     * it, so later hides use the short delay unless setLongShow turns it back on.
     */
    private boolean isLongShow = true;
    private VideoSession mSession;
    private boolean mIsAudioMode = false;
    /**
     * True while the playlist was opened from the settings menu. Closing the playlist then reopens
     * the settings sub page and clears the flag.
     */
    private boolean mIsShowPlayListBySetting = false;
    private ImageView mCopyrightLogoIv;
    private ProgressBar mSmallProgressBar;
    /**
     * Clock text of the last animated clock reveal, so the half-hour reveal fires once per
     * matching minute and not on every one-second tick.
     */
    private String mLastSystemTime = "";
    /**
     * Placeholder put into an empty subtitle view while positioning or styling subtitles;
     * setAudioModeSetting swaps it for the lyrics wording.
     */
    private String mSubtitleAdjustingTip = "";
    /**
     * These three are static, so every instance shares the sizes read by the most recent
     * construction. init(Context) sets them before its closing init() call, which needs
     * sScreenHeight.
     */
    private static int sScreenHeight;
    private static int sSubtitleAdjustPositionStep;
    private static int sSubtitleForbiddenAreaHeight;

    /**
     * Badge states for setPlayStatus. Every state except PLAYING ends by showing the badge; STOP
     * changes the background and hides tip and loading rather than changing the badge's content.
     */
    public enum PlayStatus {
        PLAYING, PAUSE, SEEK_FF, SEEK_REW, STOP, LOADING
    }

    /**
     * Targets for show(ShowType), show(ShowType, boolean) and hide(ShowType). Each method acts on
     * its own subset and ignores the rest; for example, show(PLAYLIST) with one argument does
     * nothing.
     */
    public enum ShowType {
        CONTROLLER_ALL, CONTROLLER_COMMON, PLAYLIST, SETTING, SETTING_SUB, LOADING, SUBTITLE_SELECTION, SUBTITLE_SYNC, SUBTITLE_ADJUST, SUBTITLE_STYLE
    }

    /**
     * All three constructors route through init(Context), so the layout is inflated and wired
     * however the view is created.
     */
    public PlayerControllerView(Context context) {
        super(context);
        init(context);
    }

    public PlayerControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the controller layout into this view and caches its children. The static sizes and
     * the adjusting tip are read before the closing call to init(), because
     * loadLastSubtitlePosition compares the saved margin against sScreenHeight.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.player_controller_view, this);
        mSession = VideoSession.getInstance();
        mPreferences = Preferences.getInstance(context);
        mHandler = new MyHandler(this);
        mContext = context;

        // Hovering a mouse over the controller or the settings panel hides the keyboard focus
        // highlight. Clicking the bare controller area goes to mOnClickListener.
        setOnHoverListener(mOnHoverListener);
        setOnClickListener(mOnClickListener);

        mBackgroundView = (BackgroundView) findViewById(R.id.player_bg);
        mTitleLl = (RelativeLayout) findViewById(R.id.title_rl);
        mFilenameTv = (TextView) findViewById(R.id.videoplayer_filename_tv);
        mSystemClockTv = (TextView) findViewById(R.id.system_clock_tv);
        mSpeedPlayTv = (TextView) findViewById(R.id.speed_play_tv);
        // Title and clock get a text shadow only where the product reports shadow layer support.
        if (Product.isSupportShadowLayer(context)) {
            mFilenameTv.setShadowLayer(10, 0, 2, Color.BLACK);
            mSystemClockTv.setShadowLayer(10, 0, 2, Color.BLACK);
        }
        mCopyrightLogoIv = (ImageView) findViewById(R.id.copyright_logo_iv);
        mSongRl = (RelativeLayout) findViewById(R.id.song_info_rl);
        mSongTv = (TextView) findViewById(R.id.song_name);
        mArtistTv = (TextView) findViewById(R.id.artist);
        mPlayStatusView = (PlayStatusView) findViewById(R.id.play_status);
        mCtrlRL = (RelativeLayout) findViewById(R.id.controller_panel_rl);
        mSeekBar = (LetvControllerSeekBar) findViewById(R.id.progress_sb);
        // The main seek bar runs on a 0–1000 scale. updateSeekBar converts position into it, and
        // user drags report that scale through onSeek.
        mSeekBar.setMax(1000);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        // The thumb is a bitmap with the time drawn on it, so it starts with a zero time label.
        mSeekBar.setThumb(getThumbDrawable("00:00:00"));
        mTotalTime = (TextView) findViewById(R.id.duration_tv);
        mTipTv = (TextView) findViewById(R.id.tip_tv);
        mSubtitleView = (SubtitleView) findViewById(R.id.subtitle_sv);

        mSubtitleSelectionView = (SubtitleSelectionView) findViewById(R.id.subtitle_selection);
        mSubtitleSettingView = (SubtitleSettingView) findViewById(R.id.subtitle_setting);
        mSubtitleSyncView = (View) findViewById(R.id.subtitle_sync);
        mSubtitleStyleView = (SubtitleStyleView) findViewById(R.id.subtitle_style);
        mSettingOptionListView = (SettingOptionsView) findViewById(R.id.setting_option_list);
        mSettingView = (SettingView) findViewById(R.id.setting);
        mSettingView.setOnHoverListener(mOnHoverListener);
        mSettingView.setSubtitleSelectionView(mSubtitleSelectionView);
        mSettingView.setSubtitleSettingView(mSubtitleSettingView);
        mSettingView.setOptionListView(mSettingOptionListView);
        mPlayListView = (PlayListView) findViewById(R.id.playlist);
        mLoadingBar = (ProgressBar) findViewById(R.id.loading);
        mSmallProgressBar = (ProgressBar) findViewById(R.id.small_horizontal_progressbar);
        // The small bottom bar uses a 1150 scale; MSG_UPDATE_SMALL_SEEKBAR scales position to it.
        mSmallProgressBar.setMax(1150);
        mSmallProgressBar.setProgress(0);

        // Clicks on the four arrows mirror the D-pad handling. The right arrow subtracts 200 from
        // the track delay and the left adds 200. Up and down move the subtitle line by one step.
        View view = findViewById(R.id.arrow_right_iv);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateSubtitleSyncTime(true);
            }
        });

        view = findViewById(R.id.arrow_left_iv);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateSubtitleSyncTime(false);
            }
        });

        view = findViewById(R.id.subtitle_arrow_up_iv);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateSubtitlePosition(true);
            }
        });

        view = findViewById(R.id.subtitle_arrow_down_iv);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateSubtitlePosition(false);
            }
        });

        // Each view gets its own alpha animation instance even where several load the same
        // resource, because mAnimationListener tells them apart by object identity.
        mAnimTopIn = AnimationUtils.loadAnimation(context, R.anim.top_slip_in);
        mAnimTopOut = AnimationUtils.loadAnimation(context, R.anim.top_slip_out);
        mAnimBottomIn = AnimationUtils.loadAnimation(context, R.anim.bottom_slip_in);
        mAnimBottomOut = AnimationUtils.loadAnimation(context, R.anim.bottom_slip_out);
        mAnimAlphaTipIn = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        mAnimAlphaPlayStatusIn = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        mAnimAlphaSystemClockIn = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        mAnimAlphaTipOut = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
        mAnimAlphaPlayStatusOut = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
        mAnimAlphaSystemClockOut = AnimationUtils.loadAnimation(context, R.anim.alpha_out);

        // Only outgoing animations get the listener. Views are set GONE when the fade or slide
        // finishes, not when it starts.
        mAnimTopOut.setAnimationListener(mAnimationListener);
        mAnimBottomOut.setAnimationListener(mAnimationListener);
        mAnimAlphaTipOut.setAnimationListener(mAnimationListener);
        mAnimAlphaPlayStatusOut.setAnimationListener(mAnimationListener);
        mAnimAlphaSystemClockOut.setAnimationListener(mAnimationListener);

        // Index 0 of the size pair is used as the screen height for subtitle margins and the
        // forbidden band.
        sScreenHeight = Utils.getScreenSize(context)[0];
        sSubtitleAdjustPositionStep = (int) getResources().getDimension(R.dimen.subtitle_adjust_position_step);
        sSubtitleForbiddenAreaHeight = (int) getResources().getDimension(R.dimen.subtitle_forbidden_area_height);
        mSubtitleAdjustingTip = getResources().getString(R.string.subtitle_adjusting);
        init();
    }

    /**
     * Releasing Center or Enter on this view dismisses the tip before normal key handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                hideTipView();
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns the layer to its starting look. Every panel is hidden, the saved subtitle margin and
     * font settings are applied, the state is set to PLAYING, and the full controller is shown.
     * The tip appears only if the stored position is past the tip threshold.
     */
    public void init() {
        mPlayListView.setVisibility(View.GONE);
        mSettingView.setVisibility(View.GONE);
        mSettingOptionListView.setVisibility(View.GONE);
        mSubtitleSelectionView.setVisibility(View.GONE);
        mSubtitleSettingView.setVisibility(View.GONE);
        mCopyrightLogoIv.setVisibility(View.GONE);
        mSmallProgressBar.setVisibility(View.GONE);
        hideFocusView();

        loadLastSubtitlePosition();
        updateSubtitleFontSize();
        updateSubtitleFontColor();
        updateSubtitleFontStyle();

        setBackgroundView(BackgroundView.TYPE.INIT);
        setPlayStatus(PlayStatus.PLAYING);
        show(ShowType.CONTROLLER_ALL);
    }

    /**
     * Clears per-file state for a new playback. The badge and speed label go, and the subtitle
     * view is cleared and made visible. Position, progress and duration go to zero, and position
     * polling stops. With no panel open it resets focus on the settings panels; with a subtitle
     * sync, style or adjust panel in front it closes only that panel.
     */
    public void reset() {
        mPlayStatusView.hide();
        mSpeedPlayTv.setVisibility(View.GONE);
        setBackgroundView(BackgroundView.TYPE.INIT);
        mSmallProgressBar.setProgress(0);
        if (getCurrentShowing() == null) {
            mSettingView.resetFocusView();
            mSubtitleSettingView.resetFocusView();
            mSubtitleSelectionView.resetFocusView();
            hideFocusView();
        } else {
            int viewId = getCurrentShowing().getId();
            if (viewId == R.id.subtitle_style) {
                mSubtitleStyleView.setVisibility(View.GONE);
                if (mSubtitleStyleView.getBackground() != null) {
                    // Detaching the background drawable's callback keeps the drawable from
                    // referring back to the hidden panel.
                    mSubtitleStyleView.getBackground().setCallback(null);
                }
                hideFocusView();
            } else if (viewId == R.id.subtitle_sync) {
                mSubtitleSyncView.setVisibility(View.GONE);
                if (mSubtitleSyncView.getBackground() != null) {
                    mSubtitleSyncView.getBackground().setCallback(null);
                }
            } else if (viewId == R.id.subtitle_adjust) {
                findViewById(R.id.subtitle_adjust).setVisibility(View.GONE);
            }
        }
        // showPlayList hides the subtitle view; this brings it back.
        if(!mSubtitleView.isShown()){
            mSubtitleView.setVisibility(View.VISIBLE);
        }
        clearSubtitleText();
        // setPosition(0) also redraws the thumb label at zero.
        setPosition(0);
        setProgress(0);
        setDuration(0);
        stopUpdatePosition();
    }

    /**
     * The focus highlight lives in the root view, outside this layout. Posting with zero delay
     * runs the hide after the current event handling finishes rather than inside it.
     */
    public void hideFocusView() {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                getRootView().findViewById(R.id.focus_view_fv).setVisibility(View.GONE);
            }
        }, 0);
    }

    public void disableSpeedPlay(boolean disable) {
        mSettingView.disableSpeedPlay(disable);
    }

    /**
     * Opens the requested part of the layer. PLAYLIST is ignored here and handled by
     * show(ShowType, boolean).
     */
    public void show(ShowType type) {
        switch (type) {
            case CONTROLLER_ALL:
                showCommonViews();
                showTipView();
                break;

            case CONTROLLER_COMMON:
                showCommonViews();
                break;

            case LOADING:
                showLoading();
                break;

            case SETTING:
                showSettingView(false);
                break;

            case SETTING_SUB:
                showSettingView(true);
                break;

            case SUBTITLE_SELECTION:
                mSubtitleSelectionView.setVisibility(View.VISIBLE);
                break;

            case SUBTITLE_SYNC:
                showSubtitleSyncTimeView();
                hideFocusView();
                break;

            case SUBTITLE_ADJUST:
                // While paused with no subtitle on screen, the placeholder gives the user a
                // visible line to move. hide(SUBTITLE_ADJUST) removes it only if it is still the
                // placeholder.
                if (!mOnControlListener.isPlaying() && TextUtils.isEmpty(mSubtitleView.getText())) {
                    mSubtitleView.setText(mSubtitleAdjustingTip);
                }
                findViewById(R.id.subtitle_adjust).setBackgroundResource(R.drawable.player_bg);
                findViewById(R.id.subtitle_adjust).setVisibility(View.VISIBLE);
                mSubtitleSettingView.setVisibility(View.GONE);
                hideFocusView();
                break;

            // The style panel replaces the subtitle setting panel and takes focus, so D-pad keys
            // reach it.
            case SUBTITLE_STYLE:
                if(!mOnControlListener.isPlaying() && TextUtils.isEmpty(mSubtitleView.getText())){
                    mSubtitleView.setText(mSubtitleAdjustingTip);
                }
                mSubtitleSettingView.setVisibility(View.GONE);
                mSubtitleStyleView.setVisibility(View.VISIBLE);
                mSubtitleStyleView.setBackgroundResource(R.drawable.player_bg);
                mSubtitleStyleView.requestFocus();

            default:
                break;
        }
    }
    
    /**
     * Only PLAYLIST is handled here: flag false opens the playlist, and true closes it.
     */
    public void show(ShowType type, boolean flag) {
        switch (type) {
            case PLAYLIST:
                if (!flag) {
                    showPlayList();
                }else {
					hidePlayList();
				}
                break;

            default:
                break;
        }
    }

    /**
     * Closes a part of the layer. SETTING closes every settings panel that is showing and resets
     * its focus. The three subtitle tool panels go back to the subtitle setting panel.
     */
    public void hide(ShowType type) {
        switch (type) {
            case LOADING:
                hideLoading();
                break;

            case SETTING:
                if (mSettingView.isShown()) {
                    mSettingView.setVisibility(View.GONE);
                    mSettingView.resetFocusView();
                }
                if (mSettingOptionListView.isShown()) {
                    mSettingOptionListView.setVisibility(View.GONE);
                }
                if (mSubtitleSelectionView.isShown()) {
                    mSubtitleSelectionView.setVisibility(View.GONE);
                    mSubtitleSelectionView.resetFocusView();
                }
                if (mSubtitleSettingView.isShown()) {
                    mSubtitleSettingView.setVisibility(View.GONE);
                    mSubtitleSettingView.resetFocusView();
                }
                hideFocusView();
                break;

            case SUBTITLE_SELECTION:
                hideFocusView();
                mSubtitleSelectionView.setVisibility(View.GONE);
                break;

            case SUBTITLE_SYNC:
                if (mSubtitleSyncView.getBackground() != null) {
                    mSubtitleSyncView.getBackground().setCallback(null);
                }
                mSubtitleSyncView.setVisibility(View.GONE);
                mSubtitleSettingView.setVisibility(View.VISIBLE);
                break;

            case SUBTITLE_ADJUST:
                View view = (View) findViewById(R.id.subtitle_adjust);
                if (view.getBackground() != null) {
                    view.getBackground().setCallback(null);
                }
                view.setVisibility(View.GONE);
                mSubtitleSettingView.setVisibility(View.VISIBLE);
                // Clears the subtitle view only when it still holds the placeholder, so real
                // subtitle text on screen stays.
                if (mSubtitleAdjustingTip.equals(mSubtitleView.getText())) {
                    clearSubtitleText();
                }
                break;

            case SUBTITLE_STYLE:
                if (mSubtitleStyleView.getBackground() != null) {
                    mSubtitleStyleView.getBackground().setCallback(null);
                }
                mSubtitleStyleView.setVisibility(View.GONE);
                mSubtitleSettingView.setVisibility(View.VISIBLE);
                if (mSubtitleAdjustingTip.equals(mSubtitleView.getText())) {
                    clearSubtitleText();
                }
                break;

            default:
                break;
        }
    }

    /**
     * True when any settings or subtitle tool panel is on screen. The playlist does not count.
     */
    private boolean isSettingShow() {

        return mSettingView.isShown() || mSettingOptionListView.isShown() || mSubtitleSelectionView.isShown()
                || mSubtitleSettingView.isShown() || mSubtitleStyleView.isShown()
                || mSubtitleSyncView.isShown() || findViewById(R.id.subtitle_adjust).isShown();
    }

    /**
     * Restarts the 30-second auto close of the settings panels; each call pushes the deadline
     * back.
     */
    public void delayHideSetting() {
        if(mHandler.hasMessages(MSG_HIDE_SETTING)){
            mHandler.removeMessages(MSG_HIDE_SETTING);
        }
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_SETTING, 30*DateUtils.SECOND_IN_MILLIS);
    }
    
    /**
     * Passes the audio flag to the settings panels and switches background and subtitle wording.
     * In audio mode the adjust label and placeholder take the result of
     * Utils.replaySubtitleWithLyrics; otherwise they use the resource strings.
     */
    public void setAudioModeSetting(boolean isAudioMode){
        mIsAudioMode = isAudioMode;
        mSettingView.setAudioMode(isAudioMode);
        mSubtitleSelectionView.setAudioMode(isAudioMode);
        mSubtitleSettingView.setAudioMode(isAudioMode);
        if(mIsAudioMode){
            setBackgroundView(BackgroundView.TYPE.AUDIO);
            ((TextView)findViewById(R.id.subtitle_adjust_tv)).setText(Utils.replaySubtitleWithLyrics(mContext, R.string.subtitle_position));
            mSubtitleAdjustingTip = Utils.replaySubtitleWithLyrics(mContext, mSubtitleAdjustingTip);
        }else{
            setBackgroundView(BackgroundView.TYPE.INIT);
            ((TextView)findViewById(R.id.subtitle_adjust_tv)).setText(R.string.subtitle_position);
            mSubtitleAdjustingTip = getResources().getString(R.string.subtitle_adjusting);
        }
    }

    public void setBackgroundView(BackgroundView.TYPE type) {
        mBackgroundView.updateView(type, -1);
    }

    public void setBackgroundView(BackgroundView.TYPE type, int resId) {
        mBackgroundView.updateView(type, resId);
    }

    /**
     * Returns the first visible panel in a fixed order: settings, subtitle selection, subtitle
     * setting, sync, option list, playlist, style, then adjust, or null. Key routing and back
     * navigation act on this panel only, so if two are visible the earlier one in this order wins.
     */
    private View getCurrentShowing() {
        return mSettingView.isShown() ? mSettingView
                : mSubtitleSelectionView.isShown() ? mSubtitleSelectionView : mSubtitleSettingView.isShown() ? mSubtitleSettingView
                        : mSubtitleSyncView.isShown() ? mSubtitleSyncView : mSettingOptionListView.isShown() ? mSettingOptionListView
                                : mPlayListView.isShown() ? mPlayListView : mSubtitleStyleView.isShown() ? mSubtitleStyleView : isAdjustingSubtitle() ? findViewById(R.id.subtitle_adjust)
                                            : null;
    }

    /**
     * Tells the caller whether the layer will take a key. That holds only for D-pad, Center, Enter
     * and Back, and only while some panel is open; all other keys stay with the player.
     */
    public boolean isConsumable(int keyCode, KeyEvent event) {
        View view = getCurrentShowing();
        if (view != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_BACK:
                    VideoLogger.d(getClass(), "isConsumable return true");
                    return true;
            }
        }
        VideoLogger.d(getClass(), "isConsumable return false");
        return false;
    }

    /**
     * On key release, an adjust panel handles up and down and a sync panel handles left and right,
     * which clears the arrow highlight. The event is then handed to the open panel's onKeyDown,
     * and its result is returned.
     */
    public boolean consumeKeyUp(int keyCode, KeyEvent event) {
        boolean isConsumable = false;
        View view = getCurrentShowing();
        if (view != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (view.getId() == R.id.subtitle_adjust) {
                        updateSubtitlePosition(event);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (view.getId() == R.id.subtitle_adjust) {
                        updateSubtitlePosition(event);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (view.getId() == R.id.subtitle_sync) {
                        updateSubtitleSyncTime(event);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (view.getId() == R.id.subtitle_sync) {
                        updateSubtitleSyncTime(event);
                    }
                    break;

            }

            isConsumable = view.onKeyDown(keyCode, event);
        }
        return isConsumable;
    }

    /**
     * Routes key presses to the open panel. Back goes one level up. Settings handles its own back,
     * and subtitle pages return to the main settings page. Option lists return to a settings page,
     * playlist and subtitle tools close, and any other panel is hidden directly. Back always
     * returns true.
     */
    public boolean consumeKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumable = false;
        View view = getCurrentShowing();
        if (view != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    FocusView focusView = (FocusView) getRootView().findViewById(R.id.focus_view_fv);

                    if (view instanceof SettingView) {
                        VideoLogger.d(getClass(), "view instanceof SettingView");
                        mSettingView.hideOrBack2MainSetting();
                    } else if (view instanceof SubtitleSelectionView) {
                        VideoLogger.d(getClass(), "view instanceof SubtitleSelectionView");
                        mSubtitleSelectionView.resetFocusView();
                        showSettingView(false);
                    } else if (view instanceof SubtitleSettingView){
                        mSubtitleSettingView.resetFocusView();
                        showSettingView(false);
                    } else if (view instanceof SettingOptionsView) {
                        mSettingOptionListView.setVisibility(View.GONE);
                        // Speed and play mode lists go back to the settings sub page; all other
                        // lists go back to the main page.
                        if(mSettingOptionListView.getType() == SettingOptionListAdapter.Type.SPEED_PLAY
                                || mSettingOptionListView.getType() == SettingOptionListAdapter.Type.PLAY_MODE){
                            showSettingView(true);
                        }else{
                            showSettingView(false);
                        }
                    } else if (view instanceof PlayListView) {
                        hidePlayList();
                    } else if (view.getId() == R.id.subtitle_sync) {
                        hide(ShowType.SUBTITLE_SYNC);
                    } else if (view.getId() == R.id.subtitle_adjust) {
                        hide(ShowType.SUBTITLE_ADJUST);
                    } else if (view.getId() == R.id.subtitle_style) {
                        hide(ShowType.SUBTITLE_STYLE);
                    }else {
                        focusView.hideFocus();
                        view.setVisibility(View.GONE);
                    }

                    // return true to disable OnKeyDown for BACK
                    return true;

                // Arrow presses move the subtitle or shift its sync, and highlight the arrow. The
                // matching key release clears the highlight.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (view.getId() == R.id.subtitle_adjust) {
                        updateSubtitlePosition(event);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (view.getId() == R.id.subtitle_adjust) {
                        updateSubtitlePosition(event);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (view.getId() == R.id.subtitle_sync) {
                        updateSubtitleSyncTime(event);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (view.getId() == R.id.subtitle_sync) {
                        updateSubtitleSyncTime(event);
                    }
                    break;

                // Center or Enter confirms and closes a subtitle tool panel. The event is still
                // handed to that panel afterwards.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (view.getId() == R.id.subtitle_sync) {
                        hide(ShowType.SUBTITLE_SYNC);
                    } else if (view.getId() == R.id.subtitle_adjust) {
                        hide(ShowType.SUBTITLE_ADJUST);
                    }else if (view.getId() == R.id.subtitle_style) {
                        hide(ShowType.SUBTITLE_STYLE);
                    }
                    break;
            }

            isConsumable = view.onKeyDown(keyCode, event);
        }
        return isConsumable;
    }

    public void setLongShow(boolean isLong) {
        isLongShow = isLong;
    }

    public boolean isLongShow() {
        return isLongShow;
    }

    /**
     * Slides in the title and control panel if hidden and starts position polling when the panel
     * appears. It then schedules their auto hide 2 s later, or 4 s while isLongShow is set.
     * Setting the cancel flag first stops a slide-out still running from hiding them when it ends.
     * In voice assistant mode the filename and menu hint are hidden.
     */
    private void showCommonViews() {
        VideoLogger.d(getClass(), "showCommonViews.");
        isAnimTopBottomOutCanceled = true;
        if (!mTitleLl.isShown()) {
            mTitleLl.startAnimation(mAnimTopIn);
            mTitleLl.setVisibility(View.VISIBLE);
        }
        if (!mCtrlRL.isShown()) {
            mCtrlRL.startAnimation(mAnimBottomIn);
            mCtrlRL.setVisibility(View.VISIBLE);
            // The small bottom bar shows only while the panel is gone, so this call switches it
            // off.
            updateSmallProgressBarVisible();
            startUpdatePosition();
        }

        if (VideoSession.getInstance().getSettingType() == VideoSession.SettingType.VOICE_ASSISTANT) {
            mFilenameTv.setVisibility(View.GONE);
            mCtrlRL.findViewById(R.id.menu_text).setVisibility(View.INVISIBLE);
            mCtrlRL.findViewById(R.id.menu_icon).setVisibility(View.INVISIBLE);
        } else {
            mFilenameTv.setVisibility(View.VISIBLE);
            mCtrlRL.findViewById(R.id.menu_text).setVisibility(View.VISIBLE);
            mCtrlRL.findViewById(R.id.menu_icon).setVisibility(View.VISIBLE);
        }
        showSystemClockView(false);
        showCopyrightLogoView();

        // Replacing any pending hide restarts the countdown on each call.
        mHandler.removeMessages(MSG_HIDE_COMMON_VIEWS);
        int delay = (int) (2 * DateUtils.SECOND_IN_MILLIS);
        if (isLongShow) {
            delay += 2 * DateUtils.SECOND_IN_MILLIS;
        }
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_COMMON_VIEWS, delay);
    }

    /**
     * Starts the slide-outs only. The title and panel become GONE in onAnimationEnd unless
     * showCommonViews runs first.
     */
    private void hideCommonViews() {
        VideoLogger.d(getClass(), "hideCommonViews()");
        isAnimTopBottomOutCanceled = false;
        mTitleLl.startAnimation(mAnimTopOut);
        mCtrlRL.startAnimation(mAnimBottomOut);
        // With isAnim false this does nothing; the clock goes away with the title bar when the top
        // slide-out ends.
        hideSystemClockView(false);
    }

    public void updateCopyrightLogoView() {
        showCopyrightLogoView();
    }

    private void showCopyrightLogoView() {
        boolean flag = true;

        if (mSession.getCopyrightType() == VideoSession.CopyRight.DOLBY) {
            mCopyrightLogoIv.setImageResource(R.drawable.play_dolby_digital);
        } else if (mSession.getCopyrightType() == VideoSession.CopyRight.DOLBY_PLUS) {
            mCopyrightLogoIv.setImageResource(R.drawable.play_dolby_digitalplus);
        } else if (mSession.getCopyrightType() == VideoSession.CopyRight.DTS) {
            mCopyrightLogoIv.setImageResource(R.drawable.play_dts_img);
        } else {
            flag = false;
        }
        if (flag) {
            mCopyrightLogoIv.setVisibility(View.VISIBLE);
        } else {
            mCopyrightLogoIv.setVisibility(View.GONE);
        }
    }

    /**
     * Makes sure the one-second clock tick is running, then shows the clock. Without animation it
     * uses the title bar's normal background. With animation it shows the title row on a
     * transparent background, fades the clock in and schedules its hide after 10 s. Both paths
     * skip the display work if the clock is already on screen.
     */
    private void showSystemClockView(boolean isAnim) {
        if (!mHandler.hasMessages(MSG_UPDATE_SYSTEM_CLOCK)) {
            mHandler.sendEmptyMessage(MSG_UPDATE_SYSTEM_CLOCK);
        }

        if (isAnim) {
            if (!mSystemClockTv.isShown()) {
                findViewById(R.id.title_rl).setBackgroundColor(Color.TRANSPARENT);
                if (!mTitleLl.isShown()) {
                    mTitleLl.setVisibility(View.VISIBLE);
                }
                mSystemClockTv.setVisibility(View.VISIBLE);
                mSystemClockTv.startAnimation(mAnimAlphaSystemClockIn);
                mHandler.removeMessages(MSG_HIDE_SYSTEM_CLOCK);
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_SYSTEM_CLOCK, 10 * DateUtils.SECOND_IN_MILLIS);
            }
        } else {
            if (!mSystemClockTv.isShown()) {
                findViewById(R.id.title_rl).setBackgroundResource(R.drawable.bg_video_player_top);
                mSystemClockTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the timed half-hour reveal hides the clock with a fade, and only while playing. While
     * paused, the clock stays up.
     */
    private void hideSystemClockView(boolean isAnim) {
        if (mOnControlListener.isPlaying() && isAnim) {
            if (mTitleLl.isShown()) {
                mTitleLl.setVisibility(View.GONE);
            }
            mSystemClockTv.startAnimation(mAnimAlphaSystemClockOut);
        }
    }

    /**
     * Stops the clock tick; the next showSystemClockView restarts it.
     */
    public void stopUpdateSystemClock() {
        if (mHandler.hasMessages(MSG_UPDATE_SYSTEM_CLOCK)) {
            mHandler.removeMessages(MSG_UPDATE_SYSTEM_CLOCK);
        }
    }

    /**
     * Shows the tip only past 10000 of position and hides it after 10 s, or 12 s while isLongShow
     * is set. At or below that threshold the tip is hidden at once.
     */
    private void showTipView() {
        if (mPosition > 10000) {
            mTipTv.startAnimation(mAnimAlphaTipIn);
            mTipTv.setVisibility(View.VISIBLE);
            mHandler.removeMessages(MSG_HIDE_TIPS_VIEW);
            int delay = (int) (10 * DateUtils.SECOND_IN_MILLIS);
            if (isLongShow) {
                delay += 2 * DateUtils.SECOND_IN_MILLIS;
            }
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_TIPS_VIEW, delay);
        } else {
            mTipTv.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the seek thumb image. The box bitmap is decoded and copied to a mutable ARGB_8888
     * bitmap, because a Canvas can only draw into a mutable one. The time is then drawn at the
     * dimension offsets. Each call decodes and allocates a new bitmap, and setPosition calls it on
     * every one-second tick.
     */
    private Drawable getThumbDrawable(String time) {
        int textSize = (int) getResources().getDimension(R.dimen.thumb_position_font_size);
        int left = (int) getResources().getDimension(R.dimen.thumb_position_font_x);
        int top = (int) getResources().getDimension(R.dimen.thumb_position_font_y);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playbar_time_box).copy(
                Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.white));
        paint.setTextSize(textSize);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(time, left, top, paint);

        return (Drawable) (new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * Starts the fade only; the tip becomes GONE when mAnimAlphaTipOut ends.
     */
    private void hideTipView() {
        if (isTipShown()) {
            mTipTv.startAnimation(mAnimAlphaTipOut);
        }
    }

    public SubtitleView getSubtitleView() {
        return mSubtitleView;
    }

    public boolean isTipShown() {
        return mTipTv.isShown();
    }

    public boolean isControllerShown() {
        return mCtrlRL.isShown();
    }

    /**
     * Uses the bean's filename, or, when that is empty, the part of the path after the last slash.
     * A path with no slash is used whole, since lastIndexOf gives -1.
     */
    public void setFilename(VideoBean bean) {
        String filename = bean.filename;
        if (TextUtils.isEmpty(filename)) {
            String fullpath = bean.path;
            filename = fullpath.substring(fullpath.lastIndexOf("/") + 1, fullpath.length());
        }
        mFilenameTv.setText(filename);
    }

    /**
     * Shows the song row. Only in voice assistant mode does it fill in song and artist, using the
     * unknown strings for empty values; otherwise both are set empty.
     */
    public void setSongInfo(VideoBean bean) {
        showSongView();
        boolean isVoiceAssistant = VideoSession.getInstance().getSettingType() == VideoSession.SettingType.VOICE_ASSISTANT;
        String song = "";
        String artist = "";
        if (isVoiceAssistant) {
            song = !TextUtils.isEmpty(bean.filename) ? bean.filename : mContext.getString(R.string.unknown_song);
            artist = !TextUtils.isEmpty(bean.artist) ? bean.artist : mContext.getString(R.string.unknown_artist);
        }

        mSongTv.setText(song);
        mArtistTv.setText(artist);
    }

    public void showSongView() {
        mSongRl.setVisibility(View.VISIBLE);
    }

    public void hideSongView() {
        mSongTv.setText("");
        mArtistTv.setText("");
        mSongRl.setVisibility(View.GONE);
    }

    public void clearSubtitleText() {
        mSubtitleView.setText("");
    }

    /**
     * Stores the position for the tip threshold and redraws the thumb with the formatted time.
     */
    public void setPosition(int position) {
        mPosition = position;
        mSeekBar.setThumb(getThumbDrawable(TimeFormat.formatTime(position)));
    }

    public void setDuration(int duration) {
        mDuration = duration;
        mTotalTime.setText(TimeFormat.formatTime(duration));
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    public int getProgress() {
        return mSeekBar.getProgress();
    }

    /**
     * Fades the badge out now and restarts the common-view hide at 2 s, dropping any long delay.
     * Clearing the cancel flag lets the end of the fade hide the badge.
     */
    public void hidePlayStatus() {
        VideoLogger.d(getClass(), "hidePlayStatus");
        isAnimAlphaPlayStatusInCanceled = false;
        hidePlayStatusView();
        mHandler.removeMessages(MSG_HIDE_COMMON_VIEWS);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_COMMON_VIEWS, 2 * DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Updates the badge, polling and audio background for a new state. Any state except PLAYING
     * and LOADING brings up the controller. PLAYING and PAUSE start position polling if no tick is
     * pending. A pending badge hide is always dropped first, so only PLAYING reschedules one.
     */
    public void setPlayStatus(PlayStatus status) {
        VideoLogger.d(getClass(), "setPlayStatus(), status : " + status);
        if (status != PlayStatus.PLAYING && status != PlayStatus.LOADING) {
            VideoLogger.d(getClass(), "showCommonViews");
            showCommonViews();
        }
        if (status == PlayStatus.PLAYING || status == PlayStatus.PAUSE) {
            if (!mHandler.hasMessages(MSG_UPDATE_POSITION)) {
                startUpdatePosition();
            }
        }

        mHandler.removeMessages(MSG_HIDE_PLAY_STATUS);
        switch (status) {
            case PLAYING:
                // When coming out of loading, only the loading indicator is hidden. Otherwise the
                // badge fades out 2 s later.
                if (mPlayStatusView.isLoading()) {
                    VideoLogger.d(getClass(), "hide loading");
                    mPlayStatusView.hideLoading();
                } else {
                    VideoLogger.d(getClass(), "hide play status");
                    isAnimAlphaPlayStatusInCanceled = false;
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE_PLAY_STATUS, 2 * DateUtils.SECOND_IN_MILLIS);
                }

                // In audio mode the background animates only while playing; pause, seeks and stop
                // freeze it.
                if (mIsAudioMode) {
                    mBackgroundView.toggleAnimation(true);
                }

                break;

            case PAUSE:
                if (mPlayStatusView.isLoading()) {
                    mPlayStatusView.hideLoading();
                }
                mPlayStatusView.showPause();

                if (mIsAudioMode) {
                    mBackgroundView.toggleAnimation(false);
                }
                break;

            case SEEK_FF:
                mPlayStatusView.showFF();

                if (mIsAudioMode) {
                    mBackgroundView.toggleAnimation(false);
                }
                break;

            case SEEK_REW:

                mPlayStatusView.showREW();

                if (mIsAudioMode) {
                    mBackgroundView.toggleAnimation(false);
                }
                break;
            case STOP:
                setBackgroundView(BackgroundView.TYPE.AUDIO);
                mBackgroundView.toggleAnimation(false);
                hideTipView();
                hideLoading();
                break;

            case LOADING:
                mPlayStatusView.showLoading();
                break;

            default:
                break;
        }

        // Every state except PLAYING keeps the badge up: the cancel flag stops a running fade-out
        // from hiding it, and the badge fades in if it was hidden.
        if (status != PlayStatus.PLAYING) {
            isAnimAlphaPlayStatusInCanceled = true;
            if (!mPlayStatusView.isShown()) {
                mPlayStatusView.show();
                mPlayStatusView.startAnimation(mAnimAlphaPlayStatusIn);
            }
        }
    }

    /**
     * Persists the current bottom margin, which updateSubtitlePosition changes and
     * loadLastSubtitlePosition restores.
     */
    public void saveSubtitlePosition() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSubtitleView.getLayoutParams();
        mPreferences.setSubtitleMarginBottom(params.bottomMargin);
    }

    /**
     * A stored margin below 0 or above the screen height is ignored, and the layout's own margin
     * is kept.
     */
    private void loadLastSubtitlePosition() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSubtitleView.getLayoutParams();
        int bottom = mPreferences.getSubtitleMarginBottom();
        VideoLogger.d(getClass(), "Last bottom margin: " + bottom);
        if (bottom < 0 || bottom > sScreenHeight) {
            bottom = params.bottomMargin;
        }

        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottom);
        mSubtitleView.requestLayout();
    }

    /**
     * Maps the stored size index to a text size in scaled pixels: 0 gives 48, 1 gives 36 and 2
     * gives 28. Any other value leaves the size unchanged.
     */
    public void updateSubtitleFontSize() {
        int size = mPreferences.getSubtitleFontSize();
        switch (size) {
            case 0: // SubtitleView.MAXIMUM
                mSubtitleView.setTextSize(48);
                break;
            case 1: // SubtitleView.MIDDLE
                mSubtitleView.setTextSize(36);
                break;
            case 2: // SubtitleView.LITTLE
                mSubtitleView.setTextSize(28);
                break;
            default:
                break;
        }
    }

    /**
     * Style 1 turns on fake bold on the paint and redraws, and 0 turns it off. Other values leave
     * the paint as it is.
     */
    public void updateSubtitleFontStyle() {
        int style = mPreferences.getSubtitleFontStyle();
        switch (style) {
            case 0: // SubtitleView.NORMAL
                mSubtitleView.getPaint().setFakeBoldText(false);
                mSubtitleView.invalidate();
                break;
            case 1: // SubtitleView.BOLD
                mSubtitleView.getPaint().setFakeBoldText(true);
                mSubtitleView.invalidate();
                break;

            default:
                break;
        }
    }

    /**
     * Color index 0 to 4 selects white, yellow, green, blue or red; other values keep the current
     * color.
     */
    public void updateSubtitleFontColor() {
        int color = mPreferences.getSubtitleFontColor();
        switch (color) {
            case 0: // SubtitleView.WHITE
                mSubtitleView.setTextColor(Color.WHITE);
                break;
            case 1: // SubtitleView.YELLOW
                mSubtitleView.setTextColor(Color.YELLOW);
                break;
            case 2: // SubtitleView.GREEN
                mSubtitleView.setTextColor(Color.GREEN);
                break;
            case 3: // SubtitleView.BLUE
                mSubtitleView.setTextColor(Color.BLUE);
                break;
            case 4: // SubtitleView.RED
                mSubtitleView.setTextColor(Color.RED);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the sync panel with the current track's delay in seconds. A positive delay reads as
     * ahead, a negative one as delayed, and zero as the neutral label; for example, -1400 shows
     * 1.4 in the delay text. It needs a valid current track index in the session.
     */
    private void showSubtitleSyncTimeView() {
        String text;
        TextView textView = (TextView) mSubtitleSyncView.findViewById(R.id.subtitle_sync_time_tv);
        SubtitleTrackItem item = mSession.getSTracks().get(mSession.getCurrentSTrackIndex());
        if (item.delay > 0) { // ahead time
            text = mContext.getString(R.string.subtitle_ahead_time, String.valueOf(item.delay / 1000.0f));
        } else if (item.delay < 0) { // delay time
            text = mContext.getString(R.string.subtitle_delay_time, String.valueOf(Math.abs(item.delay / 1000.0f)));
        } else {
            text = getContext().getString(R.string.subtitle_sync_time);
        }
        textView.setText(text);

        mSubtitleSyncView.setBackgroundResource(R.drawable.player_bg);
        mSubtitleSyncView.setVisibility(View.VISIBLE);
        mSubtitleSettingView.setVisibility(View.GONE);
    }

    /**
     * The right arrow key means delay. Key down highlights the arrow and changes the offset once
     * per down event, so auto-repeat keeps stepping. Key up only removes the highlight.
     */
    private void updateSubtitleSyncTime(KeyEvent event) {
        ImageView leftArrow = (ImageView) mSubtitleSyncView.findViewById(R.id.arrow_left_iv);
        ImageView rightArrow = (ImageView) mSubtitleSyncView.findViewById(R.id.arrow_right_iv);
        boolean isDelay = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT ? true : false;
        boolean isKeyDown = event.getAction() == KeyEvent.ACTION_DOWN ? true : false;
        if (isKeyDown) {
            if (isDelay) {
                rightArrow.setSelected(true);
            } else {
                leftArrow.setSelected(true);
            }

            updateSubtitleSyncTime(isDelay);
        } else {
            if (isDelay) {
                rightArrow.setSelected(false);
            } else {
                leftArrow.setSelected(false);
            }
        }
    }

    /**
     * Steps the current track's delay by 200 in either direction and refreshes the label.
     */
    private void updateSubtitleSyncTime(boolean isDelay) {
        String text;
        TextView textView = (TextView) mSubtitleSyncView.findViewById(R.id.subtitle_sync_time_tv);
        SubtitleTrackItem item = mSession.getSTracks().get(mSession.getCurrentSTrackIndex());

        if (isDelay) {
            // The bound is tested before the step, so starting from 0 the value stops at exactly
            // 600000 either way, ten minutes in milliseconds, after 3000 steps.
            if (item.delay > -10 * DateUtils.MINUTE_IN_MILLIS) { // max delay
                item.delay -= 200;// delay 0.2s
            }
        } else {
            if (item.delay < 10 * DateUtils.MINUTE_IN_MILLIS) { // max ahead
                item.delay += 200; // ahead 0.2s
            }
        }

        if (item.delay < 0) { // delay time
            text = mContext.getString(R.string.subtitle_delay_time, String.valueOf(-item.delay / 1000.0f));
        } else if (item.delay > 0) { // ahead time
            text = mContext.getString(R.string.subtitle_ahead_time, String.valueOf(item.delay / 1000.0f));
        } else {
            text = getContext().getString(R.string.subtitle_sync_time);
        }
        textView.setText(text);
    }

    /**
     * True while the adjust or style panel is open; getCurrentShowing uses this as its last
     * candidate.
     */
    public boolean isAdjustingSubtitle() {
        return findViewById(R.id.subtitle_adjust).isShown() || mSubtitleStyleView.isShown();
    }

    /**
     * Also counts the sync panel. The controller click does not ask for pause while any of these
     * panels is open.
     */
    public boolean isSettingSubtitle() {
        return findViewById(R.id.subtitle_adjust).isShown() || mSubtitleStyleView.isShown() || mSubtitleSyncView.isShown();
    }

    /**
     * The up arrow key moves the subtitle up. Only key down moves it, once per down event; key up
     * clears the arrow highlight.
     */
    private void updateSubtitlePosition(KeyEvent event) {
        ImageView upArrow = (ImageView) findViewById(R.id.subtitle_arrow_up_iv);
        ImageView downArrow = (ImageView) findViewById(R.id.subtitle_arrow_down_iv);
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){
                upArrow.setSelected(true);
            }else{
                downArrow.setSelected(true);
            }
            updateSubtitlePosition((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) ? true : false);
        }else{
            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP){
                upArrow.setSelected(false);
            }else{
                downArrow.setSelected(false);
            }
        }
    }

    /**
     * Moves the subtitle line one step by changing its bottom margin, and jumps over a band
     * sSubtitleForbiddenAreaHeight tall centered on the screen. With screen height 1080, band 200
     * and step 20, the band spans 440 to 640. A subtitle with top 650 would reach 630 going up,
     * which is inside the band, so the margin grows by 200 instead. Upward moves stop once the new
     * top would be at or above 0; downward moves stop once the new bottom reaches the screen
     * height.
     */
    private void updateSubtitlePosition(boolean isUp) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSubtitleView.getLayoutParams();
        VideoLogger.d(getClass(), "top: " + mSubtitleView.getTop() + " bottom: " + mSubtitleView.getBottom());
        VideoLogger.d(getClass(), "topMargin: " + params.topMargin + " bottomMargin: " + params.bottomMargin);
        int top = mSubtitleView.getTop() - sSubtitleAdjustPositionStep;
        int bottom = mSubtitleView.getBottom() + sSubtitleAdjustPositionStep;
        int forbiddenTop = (sScreenHeight - sSubtitleForbiddenAreaHeight) / 2;
        int forbiddenBottom = forbiddenTop + sSubtitleForbiddenAreaHeight;
        // -1 means no move. Any result of 0 or less is discarded, so the margin this method sets
        // is always positive.
        int bottomMargin = -1;
        if (isUp) {
            if (forbiddenBottom - top > 0 && forbiddenBottom - top < sSubtitleForbiddenAreaHeight) {
                bottomMargin = params.bottomMargin + sSubtitleForbiddenAreaHeight;
            } else if (top > 0) {
                bottomMargin = params.bottomMargin + sSubtitleAdjustPositionStep;
            }
        } else {
            if (bottom - forbiddenTop > 0 && bottom - forbiddenTop < sSubtitleForbiddenAreaHeight) {
                bottomMargin = params.bottomMargin - sSubtitleForbiddenAreaHeight;
            } else if (bottom < sScreenHeight) {
                bottomMargin = params.bottomMargin - sSubtitleAdjustPositionStep;
            }
        }

        if (bottomMargin > 0) {
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            mSubtitleView.requestLayout();
        }
    }

    /**
     * Fade only. The badge is hidden when the fade ends unless a non-PLAYING status arrived in the
     * meantime.
     */
    private void hidePlayStatusView() {
        VideoLogger.d(getClass(), "hidePlayStatusView");
        if (mPlayStatusView.isShown()) {
            VideoLogger.d(getClass(), "hidePlayStatusView2");
            mPlayStatusView.startAnimation(mAnimAlphaPlayStatusOut);
        }
    }

    public void updateLoadingPercent(int percent) {
        mPlayStatusView.updateLoadingPercent(percent);
    }

    /**
     * Refreshes the list only if it is on screen.
     */
    public void updatePlayList() {
        if (mPlayListView.isShown()) {
            mPlayListView.updatePlayList();
        }
    }

    public void setNetMode(boolean netMode) {
        mSubtitleSelectionView.updateSettingItems(netMode);
    }

    public void updateSubtitleList() {
        mSubtitleSelectionView.updateViews();
    }

    public void setManualSubtitleEnable(boolean enable) {
        mSubtitleSelectionView.setManualSubtitleEnable(enable);
    }

    public void updateAudioTrackView() {
        mSettingView.updateAudioTrack();
    }

    /**
     * The small bar shows only when the preference is on and the control panel is gone. Showing it
     * starts its one-second tick right away, and hiding it stops the tick.
     */
    public void updateSmallProgressBarVisible() {
        if (mPreferences.getBottomProgressBarSwitch()) {
            if (mCtrlRL.getVisibility() == View.GONE) {
                mSmallProgressBar.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessage(MSG_UPDATE_SMALL_SEEKBAR);
            } else {
                mSmallProgressBar.setVisibility(View.GONE);
                mHandler.removeMessages(MSG_UPDATE_SMALL_SEEKBAR);
            }
        } else {
            mSmallProgressBar.setVisibility(View.GONE);
            mHandler.removeMessages(MSG_UPDATE_SMALL_SEEKBAR);
        }
    }

    /**
     * Pulls the position from the listener, then redraws the thumb and duration and sets the main
     * bar. Zero duration sets progress 0 instead of dividing.
     */
    private void updateSeekBar() {
        if (mOnControlListener != null) {
            int position = mOnControlListener.getCurrentPosition();
            setPosition(position);
            // Where the product reads duration at once, the stored duration is kept; elsewhere it
            // is reread on every tick.
            if (!Product.isSupportAACGetDurationAtOnce(mContext)) {
                mDuration = mOnControlListener.getDuration();
            }
            setDuration(mDuration);
            VideoLogger.v(getClass(), "position:" + position + " duration:" + mDuration);
            if (mDuration != 0) {
                // Rounds to the nearest of 1000 steps; the long multiply keeps large positions
                // from overflowing int. For example, position 1237 of duration 10000 gives
                // (1237000 + 5000) / 10000 = 124.
                int progress = (int) ((1000L * position + mDuration / 2) / mDuration);
                setProgress(progress);
            } else {
                setProgress(0);
            }
        }
    }

    /**
     * Refreshes once now, then keeps a single pending tick. Removing before sending means repeated
     * calls never stack polling loops.
     */
    public void startUpdatePosition() {
        updateSeekBar();
        stopUpdatePosition();
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_POSITION, 1 * DateUtils.SECOND_IN_MILLIS);
    }

    public void stopUpdatePosition() {
        mHandler.removeMessages(MSG_UPDATE_POSITION);
    }

    /**
     * Internal subtitle tracks are not polled here. File-based tracks are polled every half second
     * while the subtitle switch is on and a track index is set.
     */
    public void startUpdateSubtitle() {
        stopUpdateSubtitle();

        // handler for internal subtitle tracks
        int index = mSession.getCurrentSTrackIndex();
        if (index > -1 && mSession.getSTracks().size() > 0
                && mSession.getSTracks().get(index).source == SubtitleTrackItem.Source.INTERNAL) {
            return;
        }

        if (mPreferences.getSubtitleSwitch() && index > -1) {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SUBTITLE, DateUtils.SECOND_IN_MILLIS / 2);
        }
    }

    public void stopUpdateSubtitle() {
        mHandler.removeMessages(MSG_UPDATE_SUBTITLE);
    }

    /**
     * The playlist gets the same listener.
     */
    public void setOnControlListener(OnControlListener l) {
        mOnControlListener = l;
        mPlayListView.setOnControlListener(l);
    }

    public void setOnSubtitleChangedListener(SubtitleUtil.OnSubtitleChangedListener l) {
        mSubtitleSelectionView.setOnSubtitleChangedListener(l);
        mSubtitleSettingView.setOnSubtitleChangedListener(l);
        mSubtitleStyleView.setOnSubtitleChangedListener(l);
    }

    public void setOnSettingChangedListener(SettingView.OnSettingChangedListener l) {
        mSettingView.setOnSettingChangedListener(l);
        mSettingOptionListView.setOnSettingChangedListener(l);
    }

    /**
     * Marks the playlist as opened from settings, so closing it returns to the settings sub page.
     */
    public void showPlayListBySetting() {
        mIsShowPlayListBySetting = true;
        showPlayList();
    }

    /**
     * Closes every other panel first, resetting settings focus only when the list was not opened
     * from settings. It then shows the playlist and hides the subtitles behind it.
     */
    private void showPlayList() {

        if (getCurrentShowing() != null) {
            if (!mIsShowPlayListBySetting) {
                mSettingView.resetFocusView();
            }
            mSettingView.setVisibility(View.GONE);
            mSubtitleSelectionView.setVisibility(View.GONE);
            mSubtitleSettingView.setVisibility(View.GONE);
            mSettingOptionListView.setVisibility(View.GONE);
            mSubtitleSyncView.setVisibility(View.GONE);
            if (mSubtitleSyncView.getBackground() != null) {
                mSubtitleSyncView.getBackground().setCallback(null);
            }
            mSubtitleStyleView.setVisibility(View.GONE);
            if (mSubtitleStyleView.getBackground() != null) {
                mSubtitleStyleView.getBackground().setCallback(null);
            }

            findViewById(R.id.subtitle_adjust).setVisibility(View.GONE);
        }

        if (!mPlayListView.isShown()) {
            mPlayListView.setBackgroundResource(R.drawable.playlist_bg);
            mPlayListView.show();
            mSubtitleView.setVisibility(View.GONE);
        }
        hideFocusView();
    }
    
    /**
     * Restores the subtitle view that showPlayList hid and, if settings opened the list, reopens
     * the settings sub page.
     */
    private void hidePlayList(){
    	if (mPlayListView.isShown()) {
            mPlayListView.hide();
        }
    	if (mPlayListView.getBackground() != null) {
            mPlayListView.getBackground().setCallback(null);
        }
    	if(!mSubtitleView.isShown()){
            mSubtitleView.setVisibility(View.VISIBLE);
        }
        if(mIsShowPlayListBySetting){
            showSettingView(true);
        }
        mIsShowPlayListBySetting = false;	
    }

    /**
     * Menu toggle. If any settings or subtitle panel is open, all of them close and the auto close
     * is cancelled; otherwise the main settings page opens with a fresh auto close.
     */
    public void toggleSettingView() {
        if (isSettingShow()) {
            hide(ShowType.SETTING);
            mHandler.removeMessages(MSG_HIDE_SETTING);
        } else {
            showSettingView(false);
            delayHideSetting();
        }
    }

    /**
     * Closes the playlist, then opens the settings page unless a sync, style or adjust panel is in
     * front. The 30-second auto close restarts either way.
     */
    private void showSettingView(boolean isShowSubSetting) {
        VideoLogger.d(getClass(), "toggleSettingView--isShowSubSetting = " + isShowSubSetting);
        if (mPlayListView.isShown()) {
            hidePlayList();
        }
        if (getCurrentShowing() == null) {
            mSettingView.show(isShowSubSetting);
        } else {
            if(getCurrentShowing() instanceof PlayListView){
                mSettingView.show(isShowSubSetting);
            }else if (getCurrentShowing().getId() != R.id.subtitle_sync && getCurrentShowing().getId() != R.id.subtitle_style && getCurrentShowing().getId() != R.id.subtitle_adjust) {
                mSettingView.show(isShowSubSetting);
            }
        }
        delayHideSetting();
    }

    private void showLoading() {
        mLoadingBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mLoadingBar.setVisibility(View.GONE);
    }

    /**
     * Shows a speed label for X2 and X4 and hides it at X1. An open speed list is refreshed so its
     * selection matches the session.
     */
    public void updateSpeedPlayView() {
        VideoSession.PlaySpeed type = mSession.getPlaySpeed();
        String text = "";
        switch (type) {
            case X1:
                text = "X1";
                break;
            case X2:
                text = "X2";
                break;
            case X4:
                text = "X4";
                break;

            default:
                break;
        }

        mSpeedPlayTv.setText(text);

        if (type == VideoSession.PlaySpeed.X1) {
            mSpeedPlayTv.setVisibility(View.GONE);
        } else {
            mSpeedPlayTv.setVisibility(View.VISIBLE);
        }
        if (mSettingOptionListView.isShown() && mSettingOptionListView.getType() == SettingOptionListAdapter.Type.SPEED_PLAY) {
            mSettingOptionListView.updateViews(SettingOptionListAdapter.Type.SPEED_PLAY);
        }
    }

    /**
     * Message codes for MyHandler. The hide codes fire once; the update codes resend themselves
     * while they run.
     */
    private static final int MSG_HIDE_COMMON_VIEWS = 1;
    private static final int MSG_HIDE_SYSTEM_CLOCK = 2;
    private static final int MSG_HIDE_TIPS_VIEW = 3;
    private static final int MSG_HIDE_PLAY_STATUS = 4;
    private static final int MSG_UPDATE_POSITION = 10;
    private static final int MSG_UPDATE_SUBTITLE = 11;
    private static final int MSG_UPDATE_SYSTEM_CLOCK = 12;
    private static final int MSG_UPDATE_SMALL_SEEKBAR = 13;
    private static final int MSG_HIDE_SETTING = 14;

    /**
     * Holds the view weakly, so pending delayed messages do not keep a detached controller alive;
     * messages that arrive after it has been collected are dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<PlayerControllerView> mController;

        public MyHandler(PlayerControllerView controller) {
            mController = new WeakReference<PlayerControllerView>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerControllerView controller = mController.get();
            if (controller != null) {
                VideoLogger.v(PlayerControllerView.class, "handleMessage msg : " + msg);
                switch (msg.what) {
                    case MSG_HIDE_COMMON_VIEWS:
                        // Only the first auto hide gets the long delay.
                        if (controller.isLongShow) {
                            controller.isLongShow = false;
                        }
                        // In voice assistant mode the controller stays up. Otherwise it hides only
                        // while playing, but position polling stops either way.
                        if (VideoSession.getInstance().getSettingType() != VideoSession.SettingType.VOICE_ASSISTANT) {
                            if (controller.mOnControlListener.isPlaying()) {
                                controller.hideCommonViews();
                            }
                            controller.stopUpdatePosition();
                        }
                        break;

                    case MSG_HIDE_SYSTEM_CLOCK:
                        controller.hideSystemClockView(true);
                        break;

                    case MSG_HIDE_TIPS_VIEW:
                        controller.hideTipView();
                        break;

                    case MSG_HIDE_PLAY_STATUS:
                        VideoLogger.d(getClass(), "MSG_HIDE_PLAY_STATUS");
                        controller.hidePlayStatusView();
                        break;

                    case MSG_UPDATE_POSITION:
                        controller.updateSeekBar();
                        sendEmptyMessageDelayed(MSG_UPDATE_POSITION, DateUtils.SECOND_IN_MILLIS);
                        break;

                    case MSG_UPDATE_SUBTITLE:
                        // Turning the switch off ends the loop, since no new message is sent.
                        if (controller.mPreferences.getSubtitleSwitch()) {
                            String subtitle = controller.mOnControlListener.getSubtitle();
                            // A subtitle equal to the resource placeholder is replaced by the
                            // current placeholder, which may carry the lyrics wording.
                            if(controller.mContext.getString(R.string.subtitle_adjusting).equals(subtitle)){
                                subtitle = controller.mSubtitleAdjustingTip;
                            }
                            VideoLogger.v(controller.getClass(), "subtitle:" + subtitle);
                            if (subtitle != null) {
                                // Newlines become <br> because the text is rendered as HTML.
                                subtitle = subtitle.replace("\n", "<br>");
                                controller.mSubtitleView.setText(Html.fromHtml(subtitle.trim()));
                            } else {
                                controller.mSubtitleView.setText(Html.fromHtml(""));
                            }
                            sendEmptyMessageDelayed(MSG_UPDATE_SUBTITLE, DateUtils.SECOND_IN_MILLIS / 2);
                        }
                        break;

                    case MSG_UPDATE_SYSTEM_CLOCK:
                        // Formats the clock each second. At minutes ending in 00 or 30 it reveals
                        // the clock with animation once: 14:30 fires on its first tick, and
                        // mLastSystemTime blocks the remaining ticks of that minute.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        Date curDate = new Date(System.currentTimeMillis());
                        String hms = sdf.format(curDate);
                        controller.mSystemClockTv.setText(hms);
                        if (hms.endsWith("30") || hms.endsWith("00")) {
                            if (!controller.mLastSystemTime.equals(hms)) {
                                controller.mLastSystemTime = hms;
                                controller.showSystemClockView(true);
                            }
                        }
                        sendEmptyMessageDelayed(MSG_UPDATE_SYSTEM_CLOCK, DateUtils.SECOND_IN_MILLIS);
                        break;

                    case MSG_UPDATE_SMALL_SEEKBAR:
                        int pos = controller.mOnControlListener.getCurrentPosition();
                        controller.setDuration(controller.mDuration);
                        if (controller.mDuration != 0) {
                            // Truncates to the 1150 scale; for example, position 60000 of 120000
                            // gives 575.
                            int progress = (int) (1150L * pos / controller.mDuration);

                            controller.mSmallProgressBar.setProgress(progress);
                        } else {
                            controller.mSmallProgressBar.setProgress(0);
                        }

                        sendEmptyMessageDelayed(MSG_UPDATE_SMALL_SEEKBAR, DateUtils.SECOND_IN_MILLIS);
                        break;
                   
                    case MSG_HIDE_SETTING:
                        controller.hide(ShowType.SETTING);
                        break;
                    default:
                        break;
                }
            }
        }

    };

    /**
     * Completes the hides that the out animations started. Each branch matches the animation by
     * instance, which is why every view has its own animation objects.
     */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            VideoLogger.d(getClass(), "onAnimationEnd...");
            if (animation == mAnimTopOut) {
                if (!isAnimTopBottomOutCanceled) {
                    mFilenameTv.setVisibility(View.GONE);
                    mSystemClockTv.setVisibility(View.GONE);
                    mCopyrightLogoIv.setVisibility(View.GONE);
                    mTitleLl.setVisibility(View.GONE);
                }
            } else if (animation == mAnimBottomOut) {
                if (!isAnimTopBottomOutCanceled) {
                    mCtrlRL.setVisibility(View.GONE);
                    updateSmallProgressBarVisible();
                }
            } else if (animation == mAnimAlphaTipOut) {
                mTipTv.setVisibility(View.GONE);
            } else if (animation == mAnimAlphaPlayStatusOut) {
                if (!isAnimAlphaPlayStatusInCanceled) {
                    mPlayStatusView.hide();
                }
            } else if (animation == mAnimAlphaSystemClockOut) {
                mSystemClockTv.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Any touch or user change reports activity through onShow, and user changes also seek with
     * the 0–1000 progress value. Programmatic setProgress calls are filtered out through fromUser.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mOnControlListener.onShow();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mOnControlListener.onShow();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                mOnControlListener.onShow();
                mOnControlListener.onSeek(progress);
            }
        }
    };

    /**
     * Handles a click on the bare controller area. With the tip up it seeks to 0 and dismisses the
     * tip. Otherwise, unless loading or a subtitle tool panel is showing, it reports activity and
     * calls onPause.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isTipShown()) {
                mOnControlListener.onSeek(0);
                hideTipView();
            } else if (!mLoadingBar.isShown() && !isSettingSubtitle()) {
                mOnControlListener.onShow();
                mOnControlListener.onPause();
            }
        }
    };

    /**
     * Returns false so hover handling continues past this listener.
     */
    private OnHoverListener mOnHoverListener = new OnHoverListener() {

        @Override
        public boolean onHover(View v, MotionEvent event) {
            // when mouse event occurred, hide focus view.
            FocusView focusView = (FocusView) v.getRootView().findViewById(R.id.focus_view_fv);
            focusView.hideFocus();
            return false;
        }
    };
}
