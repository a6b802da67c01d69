/*
 * Drives a settings menu overlay for the player that flips between a main page (display mode,
 * subtitle selection and setting, audio track, and an entry into playing settings) and a playing
 * page (playlist, play modes, bottom progress switch). The current row is tracked as an integer in
 * mFocusIndex: the shared focus listener writes it, and showFocusView reads it to move a focus
 * indicator through Utils.moveFocusView. Clicking a row hides this view and shows one of three
 * externally supplied panels, or hands off to the OnSettingChangedListener. When mSubViewOut ends,
 * those panels are hidden and the menu comes back. The three panel setters and the listener must
 * be set before show, clicks or focus events, because those paths use them without null checks.
 */
package com.renmetor.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.videoplayer.R;
import com.renmetor.videoplayer.db.Preferences;
import com.renmetor.videoplayer.db.VideoSession;
import com.renmetor.videoplayer.utils.Utils;
import com.renmetor.videoplayer.utils.VideoLogger;
import com.renmetor.videoplayer.widget.SettingSwitcher;

/**
 * Also acts as the bottom progress switcher's change listener, so switch changes are stored in
 * Preferences here.
 */
public class SettingView extends RelativeLayout implements SettingSwitcher.OnSwitcherChangedListener {
    /**
     * Used only to build the lyrics wording in updateSubtitleTiltle.
     */
    private Context mContext;

    /**
     * Only onSwitcherChanged checks this for null; the focus and click paths call it directly.
     */
    private OnSettingChangedListener mOnSettingChangedListener;

    /**
     * Each of these rows has its own number in mFocusIndex; the playing page shows a different
     * subset of them than the main page.
     */
    private RelativeLayout mSubtitleSelectionRl;
    /**
     * Not inflated here; supplied through setSubtitleSelectionView, like mSubtitleSettingView and
     * mOptionListView.
     */
    private SubtitleSelectionView mSubtitleSelectionView;
    private RelativeLayout mSubtitleSettingRl;
    private SubtitleSettingView mSubtitleSettingView;
    private RelativeLayout mSpeedPlayRl;
    private RelativeLayout mDisplay3DRl;
    private RelativeLayout mDisplayModeRl;
    private RelativeLayout mAudioTrackRl;
    private RelativeLayout mPlayingSettingRl;
    private RelativeLayout mPlayListRl;
    private RelativeLayout mPlayModesRl;

    private ImageView mMenuIconIV;
    private TextView mSubTitleTv;
    private SettingOptionsView mOptionListView;
    /**
     * Holds the previous mode until setAudioMode stores the new one, which updateSubtitleTiltle
     * relies on to detect a change.
     */
    private boolean mIsAudioPlayMode;

    /**
     * mMainViewIn is replayed on main_rl when mSubViewOut finishes, since only mSubViewOut gets an
     * animation listener.
     */
    private Animation mMainViewIn;
    private Animation mSubViewIn;
    private Animation mSubViewOut;

    /**
     * Row numbers: 1 play modes, 2 display mode, 3 subtitle selection, 4 subtitle setting, 5 audio
     * track, 6 speed, 7 3D, 8 bottom progress, 9 playing entry, 10 playlist; 1, 6, 7, 8 and 10
     * belong to the playing page.
     */
    private int mFocusIndex = 2;

    private VideoSession mSession;

    private Preferences mPreferences;
    private SettingSwitcher mBottomProgressbarSwitch;

    /**
     * Every constructor ends in init, so the layout and listeners are in place however the view is
     * created.
     */
    public SettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The layout must be inflated into this view before any findViewById call below. The bottom
     * switch gets the focus listener but no click listener, so its changes arrive only through
     * onSwitcherChanged.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.videoplayer_setting_view, this);
        mContext = context;
        mSession = VideoSession.getInstance();
        mPreferences = Preferences.getInstance(context);
        mSubtitleSelectionRl = (RelativeLayout) findViewById(R.id.setting_subtitle_selection_rl);
        mSubtitleSettingRl = (RelativeLayout) findViewById(R.id.setting_subtitle_setting_rl);
        mDisplay3DRl = (RelativeLayout) findViewById(R.id.setting_display_3d_rl);
        mDisplayModeRl = (RelativeLayout) findViewById(R.id.setting_display_modes_rl);
        mAudioTrackRl = (RelativeLayout) findViewById(R.id.setting_audio_tracks_rl);
        mPlayingSettingRl = (RelativeLayout) findViewById(R.id.setting_playing_rl);
        mPlayListRl = (RelativeLayout) findViewById(R.id.setting_playlist_rl);
        mPlayModesRl = (RelativeLayout) findViewById(R.id.setting_play_modes_rl);
        mSpeedPlayRl = (RelativeLayout) findViewById(R.id.setting_speed_play_rl);
        mMenuIconIV = (ImageView) findViewById(R.id.menu_icon_iv);
        mSubTitleTv = (TextView) findViewById(R.id.setting_sub_title);
        mBottomProgressbarSwitch = (SettingSwitcher) findViewById(R.id.setting_bottom_progress);
        mBottomProgressbarSwitch.setOnSwitcherChangedListener(this);

        mSubtitleSelectionRl.setOnClickListener(mOnClickListener);
        mSubtitleSettingRl.setOnClickListener(mOnClickListener);
        mDisplay3DRl.setOnClickListener(mOnClickListener);
        mDisplayModeRl.setOnClickListener(mOnClickListener);
        mAudioTrackRl.setOnClickListener(mOnClickListener);
        mPlayingSettingRl.setOnClickListener(mOnClickListener);
        mPlayListRl.setOnClickListener(mOnClickListener);
        mPlayModesRl.setOnClickListener(mOnClickListener);
        mSpeedPlayRl.setOnClickListener(mOnClickListener);

        mSubtitleSelectionRl.setOnFocusChangeListener(mOnFocusChangeListener);
        mSubtitleSettingRl.setOnFocusChangeListener(mOnFocusChangeListener);
        mDisplay3DRl.setOnFocusChangeListener(mOnFocusChangeListener);
        mDisplayModeRl.setOnFocusChangeListener(mOnFocusChangeListener);
        mAudioTrackRl.setOnFocusChangeListener(mOnFocusChangeListener);
        mPlayingSettingRl.setOnFocusChangeListener(mOnFocusChangeListener);
        mPlayListRl.setOnFocusChangeListener(mOnFocusChangeListener);
        mPlayModesRl.setOnFocusChangeListener(mOnFocusChangeListener);
        mSpeedPlayRl.setOnFocusChangeListener(mOnFocusChangeListener);
        mBottomProgressbarSwitch.setOnFocusChangeListener(mOnFocusChangeListener);

        mMainViewIn = AnimationUtils.loadAnimation(getContext(), R.anim.main_view_in);
        mSubViewIn = AnimationUtils.loadAnimation(getContext(), R.anim.sub_view_in);
        mSubViewOut = AnimationUtils.loadAnimation(getContext(), R.anim.sub_view_out);
        mSubViewOut.setAnimationListener(mAnimationListener);
    }

    /**
     * On end, hides all three panels and makes this menu visible again, which through the
     * overridden setVisibility also moves the focus indicator, then animates main_rl back in.
     */
    private Animation.AnimationListener mAnimationListener
            = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mSubtitleSelectionView.setVisibility(View.GONE);
            mSubtitleSettingView.setVisibility(View.GONE);
            mOptionListView.setVisibility(View.GONE);

            setVisibility(View.VISIBLE);
            findViewById(R.id.main_rl).startAnimation(mMainViewIn);
        }
    };

    /**
     * One shared listener for every row; responseEnter tells rows apart by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            responseEnter(view);
        }
    };

    /**
     * Acts only on gaining focus while the view and all its ancestors are shown, so focus landing
     * on a hidden row does not move the index. Unknown ids keep the previous index. For example,
     * focusing the playlist row sets 10, and showFocusView then moves the indicator onto
     * mPlayListRl.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            VideoLogger.d(SettingView.this.getClass(), view + " hasFocus:" + hasFocus);
            if (hasFocus && view.isShown()) {
                view.setTag(FocusView.Type.SETTING);
                int id = view.getId();
                if (id == R.id.setting_playlist_rl) {
                    mFocusIndex = 10;
                } else if (id == R.id.setting_play_modes_rl) {
                    mFocusIndex = 1;
                } else if (id == R.id.setting_subtitle_selection_rl) {
                    mFocusIndex = 3;
                } else if (id == R.id.setting_subtitle_setting_rl) {
                    mFocusIndex = 4;
                } else if (id == R.id.setting_speed_play_rl) {
                    mFocusIndex = 6;
                } else if (id == R.id.setting_display_3d_rl) {
                    mFocusIndex = 7;
                } else if (id == R.id.setting_display_modes_rl) {
                    mFocusIndex = 2;
                } else if (id == R.id.setting_audio_tracks_rl) {
                    mFocusIndex = 5;
                } else if (id == R.id.setting_bottom_progress) {
                    mFocusIndex = 8;
                } else if (id == R.id.setting_playing_rl) {
                    mFocusIndex = 9;
                }

                // The host is notified before the indicator moves; this call has no null check.
                mOnSettingChangedListener.onFocusChange();
                showFocusView();
                VideoLogger.d(SettingView.this.getClass(), view + " mFocusIndex:" + mFocusIndex);
            }
        }
    };

    /**
     * Position 0 is stored as on (true) and any other position as off; show maps the stored value
     * back, with true going to 0 and false to 1.
     */
    @Override
    public void onSwitcherChanged(View parent, int position) {
        int id = parent.getId();
        if (id == R.id.setting_bottom_progress) {
            mPreferences.setBottomProgressBarSwitch(0 == position);
            if (null != mOnSettingChangedListener) {
                mOnSettingChangedListener.onBottomProgressBarSwitchChanged();
            }
        }
    }

    /**
     * If the audio track list is open and the track list has become empty, closes it and returns
     * to the menu; otherwise refreshes its contents. The row is then enabled only outside audio
     * mode and with at least one track.
     */
    public void updateAudioTrack() {
        if (mOptionListView.isShown()
                && mOptionListView.getType() == SettingOptionListAdapter.Type.AUDIO_TRACK) {
            if (VideoSession.getInstance().getATracks().size() == 0) {
                mOptionListView.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
            } else {
                mOptionListView.updateViews(SettingOptionListAdapter.Type.AUDIO_TRACK);
            }
        }
        setViewGroupEnable(mAudioTrackRl, !mIsAudioPlayMode
                && (VideoSession.getInstance().getATracks().size() > 0));
    }

    /**
     * A true argument disables the speed row and false enables it.
     */
    public void disableSpeedPlay(boolean disable) {
        if (disable) {
            setViewGroupEnable(mSpeedPlayRl, false);
        } else {
            setViewGroupEnable(mSpeedPlayRl, true);
        }
    }

    public void setSubtitleSelectionView(SubtitleSelectionView subtitleSelectionView) {
        mSubtitleSelectionView = subtitleSelectionView;
    }

    public void setSubtitleSettingView(SubtitleSettingView subtitleSettingView) {
        mSubtitleSettingView = subtitleSettingView;
    }

    public void setOptionListView(SettingOptionsView optionListView) {
        mOptionListView = optionListView;
    }

    /**
     * Syncs the switch from Preferences, hides all three panels, sets up the requested page and
     * starts the item animation. A false argument shows the main page and true shows the playing
     * page.
     */
    public void show(boolean isPlaySetting) {
        VideoLogger.d(getClass(), "show isShowSubSetting:" + isPlaySetting);

        // update
        if (mPreferences.getBottomProgressBarSwitch()) {
            mBottomProgressbarSwitch.setValue(0);
        } else {
            mBottomProgressbarSwitch.setValue(1);
        }

        // init
        VideoLogger.d(getClass(), "mFocusIndex:" + mFocusIndex);
        mSubtitleSelectionView.setVisibility(View.GONE);
        mSubtitleSettingView.setVisibility(View.GONE);
        mOptionListView.setVisibility(View.GONE);
        showSubSetting(isPlaySetting);

        Utils.startMenuAnimation((LinearLayout) findViewById(R.id.setting_items_ll));
    }

    /**
     * True for the rows that exist only on the playing page.
     */
    private boolean isFocusSubSetting() {
        return mFocusIndex == 1 || mFocusIndex == 10 || mFocusIndex == 6
                || mFocusIndex == 7 || mFocusIndex == 8;
    }

    /**
     * Swaps the visible row set and the header icon and title for the chosen page. Focus is moved
     * onto that page when needed: to the playlist (10) when going to the playing page, and to the
     * playing entry (9) when returning, so the row that opened the sub-page is highlighted.
     */
    private void showSubSetting(boolean isPlaySetting) {
        if (isPlaySetting) {
            mDisplayModeRl.setVisibility(View.GONE);
            mSubtitleSelectionRl.setVisibility(View.GONE);
            mSubtitleSettingRl.setVisibility(View.GONE);
            mAudioTrackRl.setVisibility(View.GONE);
            mPlayingSettingRl.setVisibility(View.GONE);
            mMenuIconIV.setImageResource(R.drawable.ic_play_menu_back);
            mSubTitleTv.setText(R.string.setting_playing);
            mPlayListRl.setVisibility(View.VISIBLE);
            mPlayModesRl.setVisibility(View.VISIBLE);
            if (!mIsAudioPlayMode) {
            }
            mBottomProgressbarSwitch.setVisibility(View.VISIBLE);

            if (!isFocusSubSetting()) {
                mFocusIndex = 10;
            }
        } else {
            // The display mode and audio track rows are made visible only when enabled; otherwise
            // their visibility is left as it was.
            if (mDisplayModeRl.isEnabled()) {
                mDisplayModeRl.setVisibility(View.VISIBLE);
            }
            mSubtitleSelectionRl.setVisibility(View.VISIBLE);
            mSubtitleSettingRl.setVisibility(View.VISIBLE);
            if (mAudioTrackRl.isEnabled()) {
                mAudioTrackRl.setVisibility(View.VISIBLE);
            }
            mPlayingSettingRl.setVisibility(View.VISIBLE);
            mMenuIconIV.setImageResource(R.drawable.ic_play_menu);
            mSubTitleTv.setText(R.string.setting);
            mPlayListRl.setVisibility(View.GONE);
            mPlayModesRl.setVisibility(View.GONE);
            mSpeedPlayRl.setVisibility(View.GONE);
            mDisplay3DRl.setVisibility(View.GONE);
            mBottomProgressbarSwitch.setVisibility(View.GONE);
            if (isFocusSubSetting()) {
                mFocusIndex = 9;
            }
        }

        // Guarded because the overridden setVisibility reruns showFocusView on every VISIBLE call.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps mFocusIndex back to its row; unknown values fall back to the display mode row, the same
     * as index 2.
     */
    private void showFocusView() {
        VideoLogger.d(getClass(), "showFocusView : mFocusIndex = " + mFocusIndex);
        switch (mFocusIndex) {
            case 1:
                Utils.moveFocusView(mPlayModesRl);
                break;
            case 2:
                Utils.moveFocusView(mDisplayModeRl);
                break;
            case 3:
                Utils.moveFocusView(mSubtitleSelectionRl);
                break;
            case 4:
                Utils.moveFocusView(mSubtitleSettingRl);
                break;
            case 5:
                Utils.moveFocusView(mAudioTrackRl);
                break;
            case 6:
                Utils.moveFocusView(mSpeedPlayRl);
                break;
            case 7:
                Utils.moveFocusView(mDisplay3DRl);
                break;
            case 8:
                Utils.moveFocusView(mBottomProgressbarSwitch);
                break;
            case 9:
                Utils.moveFocusView(mPlayingSettingRl);
                break;
            case 10:
                Utils.moveFocusView(mPlayListRl);
                break;
            default:
                Utils.moveFocusView(mDisplayModeRl);
                break;
        }
    }

    /**
     * Sets enabled and clickable, then restyles only direct children: TextViews get the normal or
     * disabled color, and ImageViews get the normal or disabled arrow. showSubSetting later reads
     * the enabled flag to decide visibility.
     */
    private void setViewGroupEnable(ViewGroup viewGroup, boolean isEnable) {
        viewGroup.setEnabled(isEnable);
        viewGroup.setClickable(isEnable);

        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View view = viewGroup.getChildAt(index);
            if (view instanceof TextView) {
                if (isEnable) {
                    ((TextView) view).setTextColor(getResources().getColorStateList(R.color.common_text_color));
                } else {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.disable));
                }
            }
            if (view instanceof ImageView) {
                if (isEnable) {
                    view.setBackgroundResource(R.drawable.list_arrow_right);
                } else {
                    view.setBackgroundResource(R.drawable.ic_list_arrow_right_disable);
                }
            }
        }
    }

    /**
     * Panel branches set this view to INVISIBLE, so it keeps its layout while a panel covers it.
     * Display mode, audio track, play mode and speed all reuse mOptionListView with a different
     * type. The 3D and playlist branches hand off to the listener; only the 3D branch hides the
     * menu first, and the playlist branch leaves it as it is. The play mode and speed branches
     * leave the header icon unchanged.
     */
    private void responseEnter(View view) {
        int id = view.getId();
        if (id == R.id.setting_subtitle_selection_rl) {
            mMenuIconIV.setImageResource(R.drawable.ic_play_menu_back);
            setVisibility(View.INVISIBLE);
            mSubtitleSelectionView.setVisibility(View.VISIBLE);
            mSubtitleSelectionView.updateViews();
        } else if (id == R.id.setting_subtitle_setting_rl) {
            mMenuIconIV.setImageResource(R.drawable.ic_play_menu_back);
            setVisibility(View.INVISIBLE);
            mSubtitleSettingView.setVisibility(View.VISIBLE);
        } else if (id == R.id.setting_display_3d_rl) {
            setVisibility(View.INVISIBLE);
            mOnSettingChangedListener.onShow3DSetting();
        } else if (id == R.id.setting_display_modes_rl) {
            mMenuIconIV.setImageResource(R.drawable.ic_play_menu_back);
            setVisibility(View.INVISIBLE);
            mOptionListView.setVisibility(View.VISIBLE);
            mOptionListView.updateViews(SettingOptionListAdapter.Type.DISPLAY_MODE);
        } else if (id == R.id.setting_audio_tracks_rl) {
            mMenuIconIV.setImageResource(R.drawable.ic_play_menu_back);
            setVisibility(View.INVISIBLE);
            mOptionListView.setVisibility(View.VISIBLE);
            mOptionListView.updateViews(SettingOptionListAdapter.Type.AUDIO_TRACK);
        } else if (id == R.id.setting_playing_rl) {
            mMenuIconIV.setImageResource(R.drawable.ic_play_menu_back);
            // show(true) sets mFocusIndex to 10 unless focus is already on a playing-page row, and
            // showFocusView then moves the indicator there.
            show(true);
            showFocusView();
        } else if (id == R.id.setting_playlist_rl) {
            mOnSettingChangedListener.onShowPlayList();
        } else if (id == R.id.setting_play_modes_rl) {
            setVisibility(View.INVISIBLE);
            mOptionListView.setVisibility(View.VISIBLE);
            mOptionListView.updateViews(SettingOptionListAdapter.Type.PLAY_MODE);
        } else if (id == R.id.setting_speed_play_rl) {
            setVisibility(View.INVISIBLE);
            mOptionListView.setVisibility(View.VISIBLE);
            mOptionListView.updateViews(SettingOptionListAdapter.Type.SPEED_PLAY);
        }
    }

    /**
     * Passes the listener to every row and to the switch, so hovering over any of them reaches the
     * same handler.
     */
    @Override
    public void setOnHoverListener(OnHoverListener hoverListener) {
        super.setOnHoverListener(hoverListener);
        mBottomProgressbarSwitch.setOnHoverListener(hoverListener);
        mSubtitleSelectionRl.setOnHoverListener(hoverListener);
        mSubtitleSettingRl.setOnHoverListener(hoverListener);
        mDisplay3DRl.setOnHoverListener(hoverListener);
        mDisplayModeRl.setOnHoverListener(hoverListener);
        mAudioTrackRl.setOnHoverListener(hoverListener);
        mPlayingSettingRl.setOnHoverListener(hoverListener);
        mPlayListRl.setOnHoverListener(hoverListener);
        mPlayModesRl.setOnHoverListener(hoverListener);
        mSpeedPlayRl.setOnHoverListener(hoverListener);
    }

    /**
     * From a playing-page row, returns to the main page with focus on the playing entry. From
     * anywhere else, hides the menu, resets the focus index and hides the root-level focus
     * indicator.
     */
    public void hideOrBack2MainSetting() {
        if (isFocusSubSetting()) {
            if (!mIsAudioPlayMode) {
                // Shown here whatever its enabled state, whereas showSubSetting shows it only when
                // enabled.
                mAudioTrackRl.setVisibility(View.VISIBLE);
            }

            show(false);
            mFocusIndex = 9;
            showFocusView();
        } else {
            setVisibility(View.GONE);
            resetFocusView();
            getRootView().findViewById(R.id.focus_view_fv).setVisibility(View.GONE);
        }
    }

    /**
     * Any value other than VISIBLE starts the hide animation only while the view is still shown,
     * so this check must run before super changes visibility, after which isShown would be false.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            showFocusView();
        } else if (isShown()) {
            Utils.hideMenuAnimation(this);
        }

        super.setVisibility(visibility);
    }

    /**
     * updateSubtitleTiltle must run before mIsAudioPlayMode is updated, because it compares
     * against the old value. Audio mode disables and hides the video-only rows. Leaving audio mode
     * brings back the display mode and audio track rows only if the display row is hidden and
     * focus is on a main-page row.
     */
    public void setAudioMode(boolean isAudioPlayMode) {
        updateSubtitleTiltle(isAudioPlayMode);

        mIsAudioPlayMode = isAudioPlayMode;
        setViewGroupEnable(mDisplayModeRl, !isAudioPlayMode);
        setViewGroupEnable(mDisplay3DRl, !isAudioPlayMode);
        setViewGroupEnable(mAudioTrackRl, !isAudioPlayMode
                && VideoSession.getInstance().getATracks().size() > 0);

        if (isAudioPlayMode) {
            mSpeedPlayRl.setVisibility(View.GONE);
            mDisplay3DRl.setVisibility(View.GONE);
            mDisplayModeRl.setVisibility(View.GONE);
            mAudioTrackRl.setVisibility(View.GONE);

            // 若当前mFocusIndex=2或5, 则设置其值为3，表示当前焦点落在字幕选择
            if (mFocusIndex == 2 || mFocusIndex == 5) {
                mFocusIndex = 3;
            }
        } else if (mDisplayModeRl.getVisibility() == View.GONE && !isFocusSubSetting()) {
            mDisplayModeRl.setVisibility(View.VISIBLE);
            mAudioTrackRl.setVisibility(View.VISIBLE);
        }

        // Refreshes the indicator only while shown and only for rows that stay valid in either
        // mode; 2 and 5 were remapped above when entering audio mode.
        if ((mFocusIndex == 3 || mFocusIndex == 4) || (mFocusIndex == 9)
                || (isFocusSubSetting())) {
            if (isShown()) {
                showFocusView();
            }
        }

        // An open option list of a video-only type is closed on entering audio mode; a play mode
        // list stays open.
        if (isAudioPlayMode && (mOptionListView.isShown())
                && (mOptionListView.getType() == SettingOptionListAdapter.Type.DISPLAY_MODE
                || mOptionListView.getType() == SettingOptionListAdapter.Type.SPEED_PLAY
                || mOptionListView.getType() == SettingOptionListAdapter.Type.AUDIO_TRACK)) {
            mOptionListView.setVisibility(View.GONE);
            setVisibility(View.VISIBLE);
        }

        VideoLogger.d(getClass(), "setAudioMode(), mFocusIndex: " + mFocusIndex);
    }

    /**
     * Does nothing unless the mode actually changes, and assumes the first child of each subtitle
     * row is its TextView title.
     */
    private void updateSubtitleTiltle(boolean isAudioPlayMode) {
        if (isAudioPlayMode != mIsAudioPlayMode) {
            if (isAudioPlayMode) {
                ((TextView) mSubtitleSelectionRl.getChildAt(0))
                        .setText(Utils.replaySubtitleWithLyrics(mContext,
                                R.string.setting_subtitle_selection));
                ((TextView) mSubtitleSettingRl.getChildAt(0))
                        .setText(Utils.replaySubtitleWithLyrics(mContext,
                                R.string.setting_subtitle_setting));
            } else {
                ((TextView) mSubtitleSelectionRl.getChildAt(0))
                        .setText(R.string.setting_subtitle_selection);
                ((TextView) mSubtitleSettingRl.getChildAt(0))
                        .setText(R.string.setting_subtitle_setting);
            }
        }
    }

    public void setOnSettingChangedListener(OnSettingChangedListener listener) {
        mOnSettingChangedListener = listener;
    }

    /**
     * Closes the option list and puts focus on the first main-page row present: subtitle selection
     * (3) in audio mode, where the display row is hidden, or display mode (2) otherwise. The
     * indicator is not moved here.
     */
    public void resetFocusView() {
        mOptionListView.setVisibility(View.GONE);
        if (mIsAudioPlayMode) {
            mFocusIndex = 3;
        } else {
            mFocusIndex = 2;
        }
    }

    /**
     * Host callbacks; this class calls onShow3DSetting, onShowPlayList, onFocusChange and
     * onBottomProgressBarSwitchChanged.
     */
    public interface OnSettingChangedListener {
        void onShow3DSetting();

        void onShowPlayList();

        void onFocusChange();

        void onDisplayModeChanged();

        void onATrackChanged();

        void onPlaySpeedChanged(VideoSession.PlaySpeed playSpeed);

        void onBottomProgressBarSwitchChanged();
    }
}
