/*
 * Builds the subtitle selection panel: a subtitle on/off switch, an online-subtitle switch, a
 * manual-select row and a list of subtitle tracks filled by SettingOptionListAdapter. Switch
 * changes are written to Preferences and then reported to the registered
 * OnSubtitleChangedListener. Turning subtitles off hides the list and greys out the manual row.
 * mFocusIndex records which item last took focus, so updateFocus can move the shared focus
 * highlight back to it whenever the panel is shown or refreshed. setOnSubtitleChangedListener must
 * be called before any focus or click arrives, because several handlers call the listener
 * directly.
 */
package com.renmetor.videoplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.videoplayer.R;
import com.renmetor.videoplayer.db.Preferences;
import com.renmetor.videoplayer.db.VideoSession;
import com.renmetor.videoplayer.utils.SubtitleUtil;
import com.renmetor.videoplayer.utils.Utils;
import com.renmetor.videoplayer.widget.SettingSwitcher;

@SuppressLint("NewApi") public class SubtitleSelectionView extends RelativeLayout{
	
	private Context mContext;
	private ListView mSubtitleListLv;
	private SettingSwitcher mSubtitleSwitch;
	private SettingSwitcher mSubtitleOnlineSwitch;

	private Preferences mPreferences;
	private SettingOptionListAdapter mAdapter;
	private SubtitleUtil.OnSubtitleChangedListener mOnSubtitleChangedListener;
	/**
	 * Starts on the list. updateViews forces it to 0 while subtitles are off and turns 2 into 3,
	 * and updateFocus falls back to 0 when the list has nothing to focus.
	 */
	private int mFocusIndex = 3; // 0:subtitle switch, 1:subtitle online switch, 2:manual select subtitle, 3:subtitle list;
	private View mManualSelectSubtitle;
	private TextView mManualSectionTextView;
	private ImageView mManualRightArrow;
	/**
	 * Changed only through setAudioMode; while true, the online switch is kept hidden and the
	 * labels use the lyrics wording.
	 */
	private boolean mIsAudioMode;

	public SubtitleSelectionView(Context context) {
		super(context);
		init(context);
	}

	public SubtitleSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SubtitleSelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.subtitle_selection_view, this);
		mPreferences = Preferences.getInstance(context);
		mContext = context;
		mSubtitleListLv = (ListView) findViewById(R.id.subtitle_list_lv);
		// The empty view is shown in place of the list while the adapter has no rows.
		mSubtitleListLv.setEmptyView(findViewById(R.id.subtitle_empty));
		// Lets the row views inside the list take focus themselves, not only the list as a whole.
		mSubtitleListLv.setItemsCanFocus(true);
		mSubtitleListLv.setOnHoverListener(mHoverListener);
		mSubtitleListLv.setOnFocusChangeListener(mOnFocusChangeListener);

		mSubtitleSwitch = (SettingSwitcher) findViewById(R.id.subtitle_switch);
		mSubtitleSwitch.setOnSwitcherChangedListener(mOnSettingChangedListener);
		mSubtitleSwitch.setOnFocusChangeListener(mOnFocusChangeListener);
		mSubtitleSwitch.setOnHoverListener(mHoverListener);

		mSubtitleOnlineSwitch = (SettingSwitcher) findViewById(R.id.subtitle_online_switch);
		mSubtitleOnlineSwitch.setOnSwitcherChangedListener(mOnSettingChangedListener);
		mSubtitleOnlineSwitch.setOnFocusChangeListener(mOnFocusChangeListener);
		mSubtitleOnlineSwitch.setOnHoverListener(mHoverListener);

		mManualSelectSubtitle = findViewById(R.id.subtitle_manual_select);
		mManualSelectSubtitle.setOnFocusChangeListener(mOnFocusChangeListener);
		mManualSelectSubtitle.setOnHoverListener(mHoverListener);
		mManualSelectSubtitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Called with no null check, so the listener must be set before this row can be
				// clicked.
				mOnSubtitleChangedListener.onManualSubtitle();
			}
		});
		mManualSectionTextView = (TextView) findViewById(R.id.subtitle_manual_select_txt);
		mManualRightArrow = (ImageView) findViewById(R.id.subtitle_manual_arrow_iv);
	}
	
	/**
	 * Network playback always hides the online switch. Local playback shows it only outside audio
	 * mode; in audio mode its visibility is left as it is.
	 */
	public void updateSettingItems(boolean isNetPlayer) {
		if (isNetPlayer) {
			mSubtitleOnlineSwitch.setVisibility(View.GONE);
		} else {
			if (!mIsAudioMode) {
				mSubtitleOnlineSwitch.setVisibility(View.VISIBLE);				
			}
		}
	}

	/**
	 * Syncs both switches with Preferences, where switcher value 0 is on. It creates the adapter
	 * on the first call and refreshes the adapter's data on later calls, then corrects the focus
	 * index and enable state. Example: with subtitles off, mFocusIndex becomes 0 and focus lands
	 * on the main switch; a remembered 2 becomes 3, so the manual row is never preselected.
	 */
	public void updateViews() {
		// switcher value 0 means on, 1 means off
		if (mPreferences.getSubtitleSwitch()) {
			mSubtitleSwitch.setValue(0);
		} else {
			mSubtitleSwitch.setValue(1);
		}

		if (mPreferences.getSubtitleOnlineSwitch()) {
			mSubtitleOnlineSwitch.setValue(0);
		} else {
			mSubtitleOnlineSwitch.setValue(1);
		}

		if (mAdapter == null) {
			mAdapter = new SettingOptionListAdapter(mContext, this, null, SettingOptionListAdapter.Type.SUBTITLE, mIsAudioMode);
			mSubtitleListLv.setAdapter(mAdapter);
		} else {
			mAdapter.syncSubtitlesData();
			mAdapter.notifyDataSetChanged();
		}

		if (!mPreferences.getSubtitleSwitch()) {
			mFocusIndex = 0;
		}
		if (mFocusIndex == 2) {
			mFocusIndex = 3;
		}
		setSubtitleEnabled(mPreferences.getSubtitleSwitch());
		// Set on every call so that a listener registered after the adapter was created still
		// reaches it.
		mAdapter.setOnSubtitleChangedListener(mOnSubtitleChangedListener);
		// While the panel is hidden, focus is placed later by setVisibility instead.
		if (getVisibility() == VISIBLE) {
			updateFocus();
		}
	}
	
	public void setOnSubtitleChangedListener(SubtitleUtil.OnSubtitleChangedListener listener) {
		mOnSubtitleChangedListener = listener;
	}

	private SettingSwitcher.OnSwitcherChangedListener mOnSettingChangedListener = new SettingSwitcher.OnSwitcherChangedListener() {

		@Override
		public void onSwitcherChanged(View view, int value) {
			boolean isOn = false;
			if (view.getId() == mSubtitleSwitch.getId()) {
				// Persisted before setSubtitleEnabled and the listener run, so a callback reading
				// Preferences sees the new state.
				mPreferences.setSubtitleSwitch(value == 0);
				isOn = value == 0 ? true : false;
				setSubtitleEnabled(isOn);
				 if (mOnSubtitleChangedListener != null) {
					 mOnSubtitleChangedListener.onSwitchChanged();
				 }
				 
			} else if (view.getId() == mSubtitleOnlineSwitch.getId()) {
				isOn = value == 0 ? true : false;
				mPreferences.setSubtitleOnlineSwitch(isOn);
				if (mOnSubtitleChangedListener != null) {
					mOnSubtitleChangedListener.onSwitchOnlineChanged();
				}
			}
		}
	};

	protected OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus is handled. Focus on the list records index 3 but does not notify
			// the listener or move the highlight.
			if (hasFocus) {
				boolean isNeedMoveFocusView = false;
				int viewId = v.getId();
				if (viewId == R.id.subtitle_switch) {
					mFocusIndex = 0;
					isNeedMoveFocusView = true;
				} else if (viewId == R.id.subtitle_online_switch) {
					mFocusIndex = 1;
					isNeedMoveFocusView = true;
				} else if (viewId == R.id.subtitle_manual_select) {
					mFocusIndex = 2;
					isNeedMoveFocusView = true;
				} else if (viewId == R.id.subtitle_list_lv) {
					mFocusIndex = 3;
				}
				
				if (isNeedMoveFocusView) {
					mOnSubtitleChangedListener.onFocusChange();
					Utils.moveFocusView(v, FocusView.Type.SUBTITLE);
				}
			}
		}
	};

	/**
	 * Disabling hides the list, blocks its rows from focus and disables the online switch. The
	 * manual row only changes its text color and arrow here; its enabled state comes from
	 * setManualSubtitleEnable.
	 */
	private void setSubtitleEnabled(boolean isEnable){
		mSubtitleListLv.setFocusable(isEnable);
		mSubtitleOnlineSwitch.setEnabled(isEnable);
		mSubtitleOnlineSwitch.setClickable(isEnable);
		if(isEnable){
			mSubtitleListLv.setVisibility(VISIBLE);
			mSubtitleListLv.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
			mManualSectionTextView.setTextColor(getResources().getColorStateList(R.color.common_text_color));
			mManualRightArrow.setBackgroundResource(R.drawable.list_arrow_right);
		}else{
			mSubtitleListLv.setVisibility(GONE);
			mSubtitleListLv.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
			mManualSectionTextView.setTextColor(getResources().getColor(R.color.disable));
			mManualRightArrow.setBackgroundResource(R.drawable.ic_list_arrow_right_disable);
		}
	}
	
	public void setManualSubtitleEnable(boolean enable) {
		// The row stays disabled while the main subtitle switch is off, whatever the caller
		// passes.
		enable = enable && mPreferences.getSubtitleSwitch();
		mManualSelectSubtitle.setEnabled(enable);
		mManualSelectSubtitle.setClickable(enable);
	}
	
    private OnHoverListener mHoverListener  = new OnHoverListener() {
        
        @Override
        public boolean onHover(View v, MotionEvent event) {
            // Any hover hides the shared focus highlight, which is looked up in the root view.
            // Returning false leaves the event to the view's normal handling.
            FocusView focusView = (FocusView) v.getRootView().findViewById(R.id.focus_view_fv);
            focusView.hideFocus();
            return false;
        }
    };
    
    private void updateFocus() {
    	switch (mFocusIndex) {
		case 0:
			Utils.moveFocusView(mSubtitleSwitch, FocusView.Type.SUBTITLE);
			break;
			
		case 1:
			Utils.moveFocusView(mSubtitleOnlineSwitch, FocusView.Type.SUBTITLE);
			break;

		case 2:
			Utils.moveFocusView(mManualSelectSubtitle, FocusView.Type.SUBTITLE);
			break;

		case 3:
			// Focuses the list on the current track's row. When there is no current track and the
			// list is empty or has no adapter, focus falls back to the main switch and the index
			// resets to 0. With no current track but a non-empty list, focus is not moved.
			int position = VideoSession.getInstance().getCurrentSTrackIndex();
			if (position >= 0) {
				mSubtitleListLv.requestFocus();
				mSubtitleListLv.setSelection(position);
			} else {
				if(mAdapter == null || mAdapter.isEmpty()){
					mFocusIndex = 0;
					Utils.moveFocusView(mSubtitleSwitch, FocusView.Type.SUBTITLE);
				}
			}
			break;

		default:
			break;
		}
    }

	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			// Focus is placed before the view becomes visible, and the menu animation runs on
			// every show.
			updateFocus();
			Utils.startMenuAnimation((RelativeLayout) findViewById(R.id.main_rl), 2);
		} 
		super.setVisibility(visibility);
	}
	
	/**
	 * Resets the default focus to the subtitle list.
	 */
	public void resetFocusView() {
	    mFocusIndex = 3;
	}
	
	public void setAudioMode(boolean isAudioPlayMode) {
		// Acts only if the switch is visible now, so a switch hidden for network playback stays
		// hidden. Leaving audio mode does not bring back a hidden switch; updateSettingItems does
		// that.
		if (mSubtitleOnlineSwitch.getVisibility() == View.VISIBLE) {
			if (isAudioPlayMode) {
				mSubtitleOnlineSwitch.setVisibility(View.GONE);
			} else {
				mSubtitleOnlineSwitch.setVisibility(View.VISIBLE);
			}
		}
		// Labels are rewritten only when the mode actually changes: lyrics wording in audio mode,
		// plain strings otherwise. The adapter is told about the change as well.
		if (isAudioPlayMode != mIsAudioMode) {
			if (isAudioPlayMode) {
				((TextView) findViewById(R.id.subtitle_title_tv)).setText(Utils.replaySubtitleWithLyrics(mContext, R.string.subtitle_select));
				((TextView) mSubtitleSwitch.findViewById(R.id.label_tv)).setText(Utils.replaySubtitleWithLyrics(mContext, R.string.subtitle_switch));
				mManualSectionTextView.setText(Utils.replaySubtitleWithLyrics(mContext, R.string.subtitle_manual_select));
				((TextView) findViewById(R.id.subtitle_empty)).setText(Utils.replaySubtitleWithLyrics(mContext, R.string.subtitle_empty));
			} else {
				((TextView) findViewById(R.id.subtitle_title_tv)).setText(R.string.subtitle_select);
				((TextView) mSubtitleSwitch.findViewById(R.id.label_tv)).setText(R.string.subtitle_switch);
				mManualSectionTextView.setText(R.string.subtitle_manual_select);
				((TextView) findViewById(R.id.subtitle_empty)).setText(R.string.subtitle_empty);
			}
			mIsAudioMode = isAudioPlayMode;
			if (mAdapter != null) {
				mAdapter.setAudioMode(isAudioPlayMode);
			}
		}
	}
}
