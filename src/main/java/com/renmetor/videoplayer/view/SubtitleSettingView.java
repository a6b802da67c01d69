/*
 * Builds the subtitle settings panel with style, sync time and position rows, each forwarding a
 * click to the matching OnSubtitleChangedListener callback. Each time the panel is shown,
 * setVisibility calls updateViews, which moves the focus highlight to the last focused row.
 * updateViews also enables or greys out every row according to the subtitle switch in Preferences.
 * The focus index is static, so all instances share it and it outlives any one of them.
 * setOnSubtitleChangedListener must be called before any row is focused or clicked.
 */
package com.renmetor.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.videoplayer.R;
import com.renmetor.videoplayer.db.Preferences;
import com.renmetor.videoplayer.utils.SubtitleUtil;
import com.renmetor.videoplayer.utils.Utils;
import com.renmetor.videoplayer.utils.VideoLogger;

public class SubtitleSettingView extends RelativeLayout{

	private RelativeLayout mSettingSubtitleStyleRl;
	private RelativeLayout mSettingSubtitleSyncRl;
	private RelativeLayout mSettingSubtitlePositionRl;

	private Preferences mPreferences;
	private SubtitleUtil.OnSubtitleChangedListener mOnSubtitleChangedListener;
	/**
	 * Static, so a row focused in one instance decides where any instance places focus when next
	 * shown; resetFocusView returns it to the style row.
	 */
	private static int mFocusIndex = 3; // 3:subtitle style, 4:subtitle sync time, 5:subtitle position 
	private boolean mIsAudioMode;
	private Context mContext;
	/**
	 * Plain titles are cached in init so setAudioMode can restore them after showing the lyrics
	 * wording.
	 */
	private String mStyleTitle;
	private String mSyncTitle;
	private String mPositionTitle;

	public SubtitleSettingView(Context context) {
		super(context);
		init(context);
	}

	public SubtitleSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SubtitleSettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.subtitle_setting_view, this);
		mPreferences = Preferences.getInstance(context);
		mContext = context;
		mSettingSubtitleStyleRl = (RelativeLayout) findViewById(R.id.setting_subtitle_style_rl);
		mSettingSubtitleSyncRl = (RelativeLayout) findViewById(R.id.setting_subtitle_sync_rl);
		mSettingSubtitlePositionRl = (RelativeLayout) findViewById(R.id.setting_subtitle_position_rl);
		mStyleTitle = context.getString(R.string.subtitle_style);
		mSyncTitle = context.getString(R.string.subtitle_sync);
		mPositionTitle = context.getString(R.string.subtitle_position);
		
		mSettingSubtitleStyleRl.setOnClickListener(mOnClickListener);
		mSettingSubtitleSyncRl.setOnClickListener(mOnClickListener);
		mSettingSubtitlePositionRl.setOnClickListener(mOnClickListener);
		
		mSettingSubtitleStyleRl.setOnFocusChangeListener(mOnFocusChangeListener);
		mSettingSubtitleSyncRl.setOnFocusChangeListener(mOnFocusChangeListener);
		mSettingSubtitlePositionRl.setOnFocusChangeListener(mOnFocusChangeListener);
	}

    /**
     * Moves the highlight first, then sets enable state. All three rows read the same subtitle
     * switch value, so they are always enabled or disabled together.
     */
    private void updateViews() {

        switch(mFocusIndex) {
            case 3:
                Utils.moveFocusView(mSettingSubtitleStyleRl);
                break;
            case 4:
                Utils.moveFocusView(mSettingSubtitleSyncRl);
                break;
            case 5:
                Utils.moveFocusView(mSettingSubtitlePositionRl);
                break;
        }
        
        setSettingItemEnable(mSettingSubtitleStyleRl, mPreferences.getSubtitleSwitch());
        setSettingItemEnable(mSettingSubtitleSyncRl, mPreferences.getSubtitleSwitch());
        setSettingItemEnable(mSettingSubtitlePositionRl, mPreferences.getSubtitleSwitch());

    }

    /**
     * Recolors each direct TextView child and swaps the arrow background of each direct ImageView
     * child; nested children are not visited.
     */
    private void setSettingItemEnable(ViewGroup itemViewGroup, boolean isEnable) {
        itemViewGroup.setEnabled(isEnable);
        itemViewGroup.setClickable(isEnable);
		int childCount = itemViewGroup.getChildCount();
		for(int i = 0; i < childCount; i++) {
			View v = itemViewGroup.getChildAt(i);
			if (v instanceof TextView) {
				if(isEnable){
					((TextView) v).setTextColor(getResources().getColorStateList(R.color.common_text_color));
				}else{
					((TextView) v).setTextColor(getResources().getColor(R.color.disable));
				}
			}
			if(v instanceof ImageView){
				if(isEnable){
					v.setBackgroundResource(R.drawable.list_arrow_right);
				}else{
					v.setBackgroundResource(R.drawable.ic_list_arrow_right_disable);
				}
			}
		}
    }
    
    /**
     * A view whose id matches none of the three rows triggers nothing.
     */
    private void responseEnter(View v){
        int viewId = v.getId();
        if (viewId == R.id.setting_subtitle_style_rl) {
            mOnSubtitleChangedListener.onChangeStyle();
        } else if (viewId == R.id.setting_subtitle_sync_rl) {
            mOnSubtitleChangedListener.onSubtitleSyncTime();
        } else if (viewId == R.id.setting_subtitle_position_rl) {
            mOnSubtitleChangedListener.onAdjustPosition();
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            responseEnter(v);
        }
    };


    private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        	VideoLogger.d(SubtitleSettingView.class, "view: " + v + " hasFocus: " + hasFocus);
            // The isShown check ignores focus given while the panel or an ancestor is hidden, so
            // the remembered row and the highlight stay unchanged.
            if (hasFocus && v.isShown()) {
            	v.setTag(FocusView.Type.SETTING);
            	boolean isNeedMoveFocusView = false;
            	int viewId = v.getId();
                if (viewId == R.id.setting_subtitle_style_rl) {
                    mFocusIndex = 3;
                    isNeedMoveFocusView = true;
                } else if (viewId == R.id.setting_subtitle_sync_rl) {
                    mFocusIndex = 4;
                    isNeedMoveFocusView = true;
                } else if (viewId == R.id.setting_subtitle_position_rl) {
                    mFocusIndex = 5;
                    isNeedMoveFocusView = true;
                }
                
                if (isNeedMoveFocusView) {
                	// The listener is notified before the highlight moves, with no null check.
                	mOnSubtitleChangedListener.onFocusChange();
                    Utils.moveFocusView(v);
                }
            }
        }
    };

	public void setOnSubtitleChangedListener(SubtitleUtil.OnSubtitleChangedListener listener) {
		mOnSubtitleChangedListener = listener;
	}

	@Override
	public void setVisibility(int visibility) {
		// Runs before super.setVisibility, so focus placement and enable state are applied while
		// the view is still hidden.
		if (visibility == View.VISIBLE) {
			updateViews();
			Utils.startMenuAnimation((LinearLayout) findViewById(R.id.subtitle_setting_items_rl));
		}
		super.setVisibility(visibility);
	}
	
	/**
	 * Resets the default focus to the subtitle style item.
	 */
	public void resetFocusView() {
	    mFocusIndex = 3;
	}
	
	public void setAudioMode(boolean isAudioPlayMode) {
		// Labels are rewritten only on an actual mode change. Each row's first child must be its
		// title TextView, or the cast fails.
		if (isAudioPlayMode != mIsAudioMode) {
			if (isAudioPlayMode) {
				((TextView) findViewById(R.id.subtitle_setting_title)).setText(Utils.replaySubtitleWithLyrics(mContext, R.string.setting_subtitle_setting));
				((TextView) mSettingSubtitleStyleRl.getChildAt(0)).setText(Utils.replaySubtitleWithLyrics(mContext, mStyleTitle));
				((TextView) mSettingSubtitleSyncRl.getChildAt(0)).setText(Utils.replaySubtitleWithLyrics(mContext, mSyncTitle));
				((TextView) mSettingSubtitlePositionRl.getChildAt(0)).setText(Utils.replaySubtitleWithLyrics(mContext, mPositionTitle));
			} else {
				 ((TextView) findViewById(R.id.subtitle_setting_title)).setText(R.string.setting_subtitle_setting);
				 ((TextView) mSettingSubtitleStyleRl.getChildAt(0)).setText(mStyleTitle);
				 ((TextView) mSettingSubtitleSyncRl.getChildAt(0)).setText(mSyncTitle);
				 ((TextView) mSettingSubtitlePositionRl.getChildAt(0)).setText(mPositionTitle);
			}
			mIsAudioMode = isAudioPlayMode;
		}
	}
}
