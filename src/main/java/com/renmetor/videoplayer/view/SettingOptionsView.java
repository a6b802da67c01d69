/*
 * Shows a title and a focusable list of options for one setting type: display mode, audio track,
 * play mode or playback speed. updateViews either refreshes the current adapter in place when the
 * type is unchanged, or builds a new option list, adapter and title for a new type. In both cases
 * it selects the index of the current value, focuses the list and runs the menu animation. Option
 * strings come from resources, and current values come from Preferences and the VideoSession
 * singleton.
 */
package com.renmetor.videoplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.videoplayer.R;
import com.renmetor.videoplayer.db.Preferences;
import com.renmetor.videoplayer.db.VideoSession;
import com.renmetor.videoplayer.utils.Utils;
import com.renmetor.videoplayer.utils.VideoLogger;
import com.renmetor.videoplayer.view.SettingOptionListAdapter.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class SettingOptionsView extends RelativeLayout {

	private Preferences mPreferences;
	private Context mContext;

	private TextView mOptionsTitle;
	private ListView mOptionList;
	private List<String> mList;
	private SettingOptionListAdapter mAdapter;

	/**
	 * The animation runs only when the number of row views in the list equals the adapter's item
	 * count, checked both when a row is added and when one is removed.
	 */
	private OnHierarchyChangeListener mOnHierarchyChangeListener = new OnHierarchyChangeListener() {
		@Override
		public void onChildViewRemoved(View parent, View child) {
			if(((ViewGroup)parent).getChildCount() == mAdapter.getCount()){
				Utils.startMenuAnimation(mOptionList);
			}
		}

		@Override
		public void onChildViewAdded(View parent, View child) {
			if(((ViewGroup)parent).getChildCount() == mAdapter.getCount()){
				Utils.startMenuAnimation(mOptionList);
			}
		}
	};
	private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {

		}
	};
	private OnHoverListener mHoverListener = new OnHoverListener(){

		@Override
		public boolean onHover(View v, MotionEvent event) {
			// The focus highlight is found by id from the root view. Returning false leaves the
			// hover event to the default handling.
			FocusView focus = (FocusView) v.getRootView().findViewById(R.id.focus_view_fv);
			focus.hideFocus();
			return false;
		}
	};

	public SettingOptionsView(Context context) {
		super(context);
		init(context);
	}

	public SettingOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SettingOptionsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The adapter is built before init, so init's setAdapter attaches it, but no title is set
	 * here. The other constructors leave mAdapter null, so their first updateViews call always
	 * takes the rebuild branch.
	 */
	public SettingOptionsView(Context context, List list, Type type) {
		super(context);
		mList = list;
		mAdapter = new SettingOptionListAdapter(context, this,
				list, type);
		init(context);
	}

	/**
	 * 初始化
	 * @param context
	 */
	void init(Context context) {
		mContext = context;
		// The layout must be inflated before the findViewById lookups below, which search this
		// view's children.
		LayoutInflater.from(context).inflate(R.layout.setting_options_view, this);
		mPreferences = Preferences.getInstance(context);

		mOptionsTitle = (TextView) findViewById(R.id.setting_options_title);
		mOptionList = (ListView) findViewById(R.id.setting_options_list);
		
		mOptionList.setItemsCanFocus(true);
		mOptionList.setOnHoverListener(mHoverListener);
		mOptionList.setOnFocusChangeListener(mOnFocusChangeListener);
		mOptionList.setOnHierarchyChangeListener(mOnHierarchyChangeListener);

		mOptionList.setAdapter(mAdapter);
	}

	/**
	 * 根据SettingView传入的type更新View，由于SettingOptionListAdapter中会传入Type
	 * 此函数也可以不需要外界传入type，而直接从Adapter中取得
	 * @param type
	 */
	public void updateViews(Type type) {
		VideoLogger.d(getClass(), "updateViews(), type : " + type);
		// Stays 0 when the type matches none of the branches, so the first row is selected.
		int position = 0;

		VideoSession vs = VideoSession.getInstance();

		if(mAdapter != null && mAdapter.getType() == type) {	//当Type与mAdapter中的type一样时，需要更新数据
			if(type == Type.DISPLAY_MODE) {		// 画面尺寸
				position = mPreferences.getDisplayMode();

			} else if(type == Type.AUDIO_TRACK) {	// 音轨
				// Only the audio track list is rebuilt in place, because the track count can
				// change between calls. For this type, mList is the list the adapter holds, so
				// clear and add update it. The Arrays.asList lists of the other types are
				// fixed-size.
				mList.clear();
				// Each entry is the audio_track1 string followed by a 1-based number, so two
				// tracks give that string with "1" appended and then with "2" appended.
				String audio_track = mContext.getResources().getString(R.string.audio_track1);
				int size = vs.getATracks().size();
				for(int i = 0; i < size; i++) {
					mList.add(audio_track + (i + 1));
				}

				position = vs.getCurrentATrackIndex();

			} else if(type == Type.PLAY_MODE) {	// 循环播放模式
				position = mPreferences.getPlayMode();

			} else if(type == Type.SPEED_PLAY) {  // 快播
				// The current speed is mapped to its row index in the speed_play array by
				// Utils.getPlaySpeedIndex.
				position = Utils.getPlaySpeedIndex(vs.getPlaySpeed());
			}
			mAdapter.notifyDataSetChanged();
		} else {
			// For a type outside the four branches, the title stays empty and the adapter is
			// rebuilt on the previous mList.
			String title = "";
			if(type == Type.DISPLAY_MODE) {		// 画面尺寸
				mList = Arrays.asList(mContext.getResources().getStringArray(R.array.displaymode));
				position = mPreferences.getDisplayMode();
				title = mContext.getString(R.string.setting_display_mode);
			} else if(type == Type.AUDIO_TRACK) {	// 音轨
				mList = new ArrayList<String>();
				String audio_track = mContext.getResources().getString(R.string.audio_track1);
				int size = vs.getATracks().size();
				for(int i = 0; i < size; i++) {
					mList.add(audio_track + (i + 1));
				}

				position = vs.getCurrentATrackIndex();
				title = mContext.getString(R.string.setting_audio_track);
			} else if(type == Type.PLAY_MODE) {	// 循环播放
				mList = Arrays.asList(mContext.getResources().getStringArray(R.array.playmode));
				position = mPreferences.getPlayMode();
				title = mContext.getString(R.string.setting_play_mode);
			} else if(type == Type.SPEED_PLAY) {	// 快播
				mList = Arrays.asList(mContext.getResources().getStringArray(R.array.speed_play));
				position = Utils.getPlaySpeedIndex(vs.getPlaySpeed());
				title = mContext.getString(R.string.setting_speed_play);
			}

			mAdapter = new SettingOptionListAdapter(mContext, this, mList, type);
			// Each new adapter needs the listener again. A listener set later through
			// setOnSettingChangedListener is also passed to the current adapter.
			mAdapter.setOnSettingChangedListener(mOnSettingChangedListener);
			mOptionList.setAdapter(mAdapter);

			// The title changes only on this branch, because a matching type keeps the title
			// already shown.
			mOptionsTitle.setText(title);
		}

		// Selection is set only after the data is refreshed or replaced, so the position indexes
		// the list that is now shown.
		mOptionList.setSelection(position);
		mOptionList.requestFocus();
		Utils.startMenuAnimation(mOptionList);
	}

	/**
	 * 设置当前选项改变时的listener
	 */
	private SettingView.OnSettingChangedListener mOnSettingChangedListener;

	public void setOnSettingChangedListener(SettingView.OnSettingChangedListener l) {
		mOnSettingChangedListener = l;
		if(mAdapter != null) {
			mAdapter.setOnSettingChangedListener(l);
		}
	}

	/**
	 * Reads the type from the current adapter, so it needs an adapter from the list constructor or
	 * an earlier updateViews call.
	 */
	public Type getType() {
		return mAdapter.getType();
	}
}
