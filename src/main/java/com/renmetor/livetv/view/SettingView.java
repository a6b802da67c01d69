/*
 * Side menu of live TV settings that sits beside a LiveTvView and drives it. bindControlView must
 * be called before show or autoChangeStream, which use mControlView without a null check. show
 * rebuilds the stream switcher from ChannelManager and the player's current rate, and toggles the
 * delete rows or the program entry depending on whether the channel is custom. onSettingChanged
 * stores a display mode in SharedPreferences, or stores a chosen stream rate in the channel table,
 * ChannelManager.mChannelMemory and preferences, then tells the player. A program list can replace
 * the settings content and Back returns from it, while one FocusView found by R.id.menu_focus in
 * the root view follows the focused row.
 */
package com.renmetor.livetv.view;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.filemanager.R;
import com.renmetor.livetv.adapter.ProgramlListAdapter;
import com.renmetor.superlauncher.db.Channel;
import com.renmetor.superlauncher.model.ChannelModel;
import com.renmetor.superlauncher.model.ChannelStreamMode;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.QSPToast;
import com.renmetor.superlauncher.util.StringManager;
import com.renmetor.superlauncher.widget.DefinedDialog;
import com.renmetor.superlauncher.widget.FocusView;
import com.renmetor.superlauncher.widget.QSPSwitcher;
import com.renmetor.superlauncher.widget.VolumeAdjustView;

import java.util.List;

public class SettingView extends LinearLayout implements QSPSwitcher.OnSettingChangedListener {

	private VolumeAdjustView mVolumeAdjust;// 声音调整
	/**
	 * Set by bindControlView; onSettingChanged checks it for null, but show and autoChangeStream
	 * do not.
	 */
	private LiveTvView mControlView;// 播放器
	/**
	 * The last non-empty list passed to setStreamDataForSwitcher; onSettingChanged maps the
	 * switcher index back into it.
	 */
	private List<ChannelStreamMode> mStreamList;
	private MenuSwitcher mDisMenuSwitcher;// 视频比例
	private MenuSwitcher mStreamSwitcher;// 视频码流
	private MenuSwitcher m1080PStreamSwitcher;// 1080P码流
	/**
	 * Preferences file "channel" holds the keys pref_key_display_mode and pref_key_stream_rate.
	 */
	private SharedPreferences mPrefs;

	private CollectionSwitcher mCollectionSwitcher;// 收藏开关

	private RelativeLayout mProgramLayout;
	private LinearLayout mSettingContentLayout;
	private RelativeLayout mProgramListLayout;
	private TextView mProgramView;
	private TextView mSettingView;

	private ListView mProgramListView;
	private ProgramlListAdapter mProgramAdapter;
	private Context mCon;
	private ChannelManager mChannelManager;

	private View mDeleteChannel;// 删除频道
	private TextView mDeleteText;
	private View mDeleteAll;// 删除全部频道
	private TextView mDeleteAllText;

	/**
	 * At most one delete dialog is tracked; each show method dismisses any visible one before
	 * creating a new instance.
	 */
	DefinedDialog mDialog = null;

	public SettingView(Context context) {
		this(context, null);
	}

	public SettingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.bg_menu);
		inflate(context, R.layout.layer_livetv_setting, this);

		mDisMenuSwitcher = (MenuSwitcher) findViewById(R.id.disp_mode_mswitcher);
		mDisMenuSwitcher.setOnSettingChangedListener(this);

		mStreamSwitcher = (MenuSwitcher) findViewById(R.id.stream_mode_mswitcher);
		mStreamSwitcher.setOnSettingChangedListener(this);

		mVolumeAdjust = (VolumeAdjustView) findViewById(R.id.volume_adjust);
		m1080PStreamSwitcher = (MenuSwitcher) findViewById(R.id.stream_1080p_mode_mswitcher);

		// 获取缓存
		mPrefs = context.getSharedPreferences("channel",
				Context.MODE_PRIVATE);
		// 获取收藏
		mCollectionSwitcher = (CollectionSwitcher) findViewById(R.id.collection_exist);
		mProgramLayout = (RelativeLayout) findViewById(R.id.relayout_program_list);
		mSettingContentLayout = (LinearLayout) findViewById(R.id.linlayout_setting_content);
		mProgramListView = (ListView) findViewById(R.id.listview_program);
		// The ListView shows this view in place of its rows whenever the adapter is empty.
		mProgramListView.setEmptyView(findViewById(R.id.empty_view));
		mProgramListLayout = (RelativeLayout) findViewById(R.id.program_list_layout);
		mSettingView = (TextView) findViewById(R.id.setting);
		mProgramView = (TextView) findViewById(R.id.lable_program);
		mCon = context;
		mChannelManager = ChannelManager.getInstance(mCon);
		// 删除的控件
		mDeleteChannel = findViewById(R.id.relayout_delete_cur_channel);
		mDeleteText = (TextView) findViewById(R.id.textview_delete_cur_channel);
		mDeleteAll = findViewById(R.id.relayout_delete_all);
		mDeleteAllText = (TextView) findViewById(R.id.textview_delete_all);

		// One listener class serves all three rows; it recolours text only for the two delete rows
		// and moves the frame for all of them.
		mDeleteChannel.setOnFocusChangeListener(new FocusChangeListener());
		mDeleteAll.setOnFocusChangeListener(new FocusChangeListener());
		mProgramLayout.setOnFocusChangeListener(new FocusChangeListener());

		mDeleteChannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteOneDialog();
			}

		});
		mDeleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteAllDialog();
			}
		});

		mProgramLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgramList();
			}
		});

		mProgramListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, final View view,
					int position, long id) {
				// If the frame is visible it jumps to the selected row at once; otherwise it waits
				// 500 ms and shows the program-style frame only if this view is still on screen,
				// as when the list first opens after showProgramList has hidden the frame.
				final FocusView focusView = (FocusView) getRootView().findViewById(R.id.menu_focus);
				if (focusView.isShown()) {
					focusView.setAnthorView(view);
				} else {
					postDelayed(new Runnable() {

						@Override
						public void run() {
							if (isShown()) {
								focusView.showSettingMenuProgramFocus();
								focusView.setAnthorView(view);
							}
						}
					}, 500);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mProgramListView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Selecting a program never starts playback; it only shows a toast.
				QSPToast.makeText(getContext(), R.string.Channel_no_playback, Toast.LENGTH_LONG).show();
			}

		});

		mProgramListView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isKeyDown = event.getAction() == KeyEvent.ACTION_DOWN;
				// When the selected row is the first visible one, selection is moved up by hand
				// and the key is consumed, e.g. selected and first visible both 5 gives
				// setSelection(4); every other key returns false so the list handles it.
				if (isKeyDown && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					if (mProgramListView.getSelectedItemPosition() == mProgramListView
							.getFirstVisiblePosition()) {
						mProgramListView.setSelection(mProgramListView.getSelectedItemPosition() - 1);
						return true;
					}
				}
				return false;
			}

		});
	}

	/**
	 * Calls hide first, so the frame goes and the slide-out plays, then swaps the settings content
	 * for the program list and slides back in. The adapter is made once and refilled from the
	 * current program list on every call. With programs, the list takes focus and selects the
	 * current program's position; with none, the view itself takes focus.
	 */
	public void showProgramList() {
		hide();
		getRootView().findViewById(R.id.menu_focus).setVisibility(View.GONE);
		mSettingContentLayout.setVisibility(View.GONE);
		mProgramListLayout.setVisibility(View.VISIBLE);

		mSettingView.setText(getResources().getString(R.string.setting) + "|");
		mProgramView.setVisibility(View.VISIBLE);

		if (mProgramAdapter == null) {
			mProgramAdapter = new ProgramlListAdapter(getContext());
		}
		mProgramAdapter.setChannelList(mChannelManager.getCurrentProgramList());
		mProgramListView.setAdapter(mProgramAdapter);
		mProgramAdapter.notifyDataSetChanged();
		startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_slip_in));
		setVisibility(View.VISIBLE);
		if (mChannelManager.getCurrentProgramList() != null
				&& mChannelManager.getCurrentProgramList().size() != 0) {
			mProgramAdapter.setCurrentProgramInfo(mChannelManager.getCurrentProgramInfo());
			mProgramListView.requestFocus();
			mProgramListView.setSelection(mChannelManager.getCurrentProgramInfoPosition());
		} else {
			getRootView().findViewById(R.id.menu_focus).setVisibility(View.GONE);
			// 没有节目时隐藏对焦框,由本视图获取焦点
			this.requestFocus();
		}
	}

	public void showDeleteAllDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = new DefinedDialog(mCon, R.style.letv_dialog);
		// Message is built from the current channel name and getChannelCount("5"). Confirming
		// deletes all defined channels; unlike showDeleteOneDialog, the stream switcher is not
		// refreshed afterwards.
		mDialog.setMessage(""
				+ String.format(mCon.getString(R.string.delet_all_defined_mode),
						mChannelManager.getCurrentChannel().channelName,
						mChannelManager.getChannelCount("5")));
		mDialog.setCancelable(true);
		mDialog.setPositiveButton(R.string.detele_confirm, new OnClickListener() {
			@Override
			public void onClick(View v) {
				mChannelManager.deleteAllDefinedChannelDB();
				mDialog.dismiss();
			}
		});

		mDialog.setNegativeButton(R.string.detele_cancle, new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	/**
	 * With more than one stream, the label is the current_channel string plus a 1-based position
	 * of the remembered rate, e.g. rates [a, b, c] with b remembered: the loop counts past a,
	 * breaks on b, giving 2. With nothing remembered the number stays 1, and a remembered rate
	 * matching none ends at size + 1.
	 */
	public void showDeleteOneDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = new DefinedDialog(mCon, R.style.letv_dialog);
		String str = "";
		// Captured when the dialog opens, so the confirm handler reloads streams for that channel.
		final String channelEname = mChannelManager.getCurrentChannel().channel_ename;
		final List<ChannelStreamMode> streamList = mChannelManager
				.getStreamByChannelEname(channelEname);
		if (streamList != null && streamList.size() > 1) {
			int currentModeIndex = 1;
			String currentRate = ChannelManager.mChannelMemory.get(mChannelManager
					.getCurrentChannel().channel_ename);
			if (!TextUtils.isEmpty(currentRate)) {
				for (ChannelStreamMode mode : streamList) {
					String rate = mode.rate;
					if (rate != null
							&& rate.equals(ChannelManager.mChannelMemory
									.get(channelEname))) {
						break;
					}
					currentModeIndex++;
				}
			}
			str = String.format(mCon.getString(R.string.detele_current_channel),
					mCon.getString(R.string.current_channel) + currentModeIndex);
		} else {
			str = String.format(mCon.getString(R.string.detele_current_channel),
					mChannelManager.getCurrentChannel().channelName);
		}

		mDialog.setMessage("" + str);
		mDialog.setCancelable(true);
		mDialog.setPositiveButton(R.string.detele_confirm, new OnClickListener() {
			@Override
			public void onClick(View v) {
				mChannelManager.deleteDefinedChannelDB(mChannelManager
						.getCurrentChannel());
				mDialog.dismiss();
				// After the delete, the switcher is rebuilt for the same channel;
				// setStreamDataForSwitcher skips a null or empty list, so the old entries stay if
				// no stream remains.
				setStreamDataForSwitcher(
						mChannelManager.getStreamByChannelEname(channelEname),
						ChannelManager.mChannelMemory.get(channelEname));
			}
		});

		mDialog.setNegativeButton(R.string.detele_cancle, new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	public void closeDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public void show() {
		// Does nothing while already shown, so the state is rebuilt only when the menu opens.
		if (!isShown()) {
			hideProgram(false);
			ChannelManager channelManager = ChannelManager.getInstance(getContext());
			ChannelModel channelModel = channelManager.getCurrentChannel();
			m1080PStreamSwitcher.setVisibility(View.GONE);
			if (mControlView.getCurrentStream() != null) {
				// Without a current stream an empty rate is passed, which matches no stream and
				// selects index 0.
				setStreamDataForSwitcher(channelManager.getCurrentChannelStreamList(),
						mControlView.getCurrentStream().rate);
			} else {
				setStreamDataForSwitcher(channelManager.getCurrentChannelStreamList(), "");
			}

			if (channelModel != null && !TextUtils.isEmpty(channelModel.sourceId)
					&& "1111".equals(channelModel.sourceId)) {
				// 当前播放频道为自定义频道
				mDeleteChannel.setVisibility(View.VISIBLE);
				mDeleteAll.setVisibility(View.VISIBLE);
				mStreamSwitcher.setVisibility(View.VISIBLE);
				mProgramLayout.setVisibility(View.GONE);
				mStreamSwitcher.setMenuLable(getResources().getString(R.string.stream_mode));
			} else {
				// 非自定义频道(默认)
				mDeleteChannel.setVisibility(View.GONE);
				mDeleteAll.setVisibility(View.GONE);
				mStreamSwitcher.setVisibility(View.VISIBLE);
				mProgramLayout.setVisibility(View.VISIBLE);
				mStreamSwitcher.setMenuLable(getResources().getString(R.string.resolution));
			}

			// The switcher gets the opposite of isCollectionChannel: false for a collected
			// channel, true otherwise.
			if (channelManager.isCollectionChannel(channelModel.channelId)) {
				mCollectionSwitcher.setCollection(false);
			} else {
				mCollectionSwitcher.setCollection(true);

			}

			mVolumeAdjust.initVolume();// 刷新音量的显示
			// On TV devices the row that will receive focus is made focusable in touch mode so
			// requestFocus can land on it; focus goes to the program entry when visible, else to
			// the volume control.
			if (StringManager.isTv(mCon) && mProgramLayout.getVisibility() == View.VISIBLE) {
				mProgramLayout.setFocusableInTouchMode(true);
			}

			if (StringManager.isTv(mCon) && mProgramLayout.getVisibility() != View.VISIBLE) {
				mVolumeAdjust.setFocusableInTouchMode(true);
			}
			if (mProgramLayout.getVisibility() == View.VISIBLE) {
				mProgramLayout.requestFocus();
			} else {
				mVolumeAdjust.requestFocus();
			}

			setVisibility(View.VISIBLE);
			startAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.right_slip_in));
		}
	}

	/**
	 * Restores the settings content and header; focus is true only on the Back path, to put focus
	 * back on the program entry.
	 */
	private void hideProgram(boolean focus) {
		mSettingContentLayout.setVisibility(View.VISIBLE);
		mProgramListLayout.setVisibility(View.GONE);
		mSettingView.setText(getResources().getString(R.string.setting));
		mProgramView.setVisibility(View.GONE);
		if (focus) {
			mProgramLayout.requestFocus();
		}
	}

	/**
	 * True only when the current channel has at least two streams to switch between.
	 */
	public boolean canChangeStream() {
		List<ChannelStreamMode> streamList = mChannelManager
				.getCurrentChannelStreamList();
		return streamList != null && streamList.size() > 1;
	}

	/**
	 * Syncs the switcher to the player's current rate before changeStream acts on it.
	 */
	public void autoChangeStream() {
		if (mControlView.getCurrentStream() != null) {
			setStreamDataForSwitcher(mChannelManager.getCurrentChannelStreamList(),
					mControlView.getCurrentStream().rate);
		} else {
			setStreamDataForSwitcher(mChannelManager.getCurrentChannelStreamList(), "");
		}
		mStreamSwitcher.changeStream();
	}

	/**
	 * Reads the label at the switcher's index, so it depends on setArrayData having run with a
	 * non-empty list.
	 */
	public String getCurrentSrouceName() {
		int streamPosition = mStreamSwitcher.getIndex();
		String content = mStreamSwitcher.getArrayData()[streamPosition].toString();
		return content;
	}

	/**
	 * Labels are the current_channel string plus a 1-based number for defined channels, else each
	 * stream's rate_name. The selected index is the last stream whose rate equals rate, or 0 if
	 * none, e.g. rate "" selects 0. A null or empty list leaves both mStreamList and the switcher
	 * unchanged.
	 */
	private void setStreamDataForSwitcher(List<ChannelStreamMode> liveStreams,
			String rate) {
		if (liveStreams != null && liveStreams.size() > 0) {
			mStreamList = liveStreams;
			String[] srouceNames = new String[mStreamList.size()];
			int index = 0;
			for (int i = 0; i < mStreamList.size(); i++) {
				ChannelStreamMode stream = mStreamList.get(i);
				if (mChannelManager.isDefinedChannel(mChannelManager
						.getCurrentChannel())) {
					srouceNames[i] = getResources().getString(R.string.current_channel)
							+ (i + 1);
				} else {
					srouceNames[i] = stream.rate_name;
				}
				if (rate != null && rate.equals(stream.rate)) {
					index = i;
				}
			}
			mStreamSwitcher.setArrayData(srouceNames);
			mStreamSwitcher.setValue(index);
		}
	}

	/**
	 * The frame is always hidden and the view always set GONE; the slide-out animation runs only
	 * if the view was shown.
	 */
	public void hide() {
		// 隐藏焦点框
		FocusView focusView = (FocusView) getRootView().findViewById(R.id.menu_focus);
		if (focusView != null) {
			focusView.setVisibility(View.GONE);
		}
		if (isShown()) {
			startAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.right_slip_out));
		}
		setVisibility(View.GONE);
	}

	public void bindControlView(LiveTvView controlView) {
		this.mControlView = controlView;

		int displayIndex = 0;
		// A stored value made only of digits is parsed; anything else is overwritten with "0" and
		// index 0 is used.
		String disPlayModeIndex = mPrefs.getString(
				"pref_key_display_mode", "0");
		if (disPlayModeIndex.matches("\\d*")) {
			displayIndex = Integer.parseInt(disPlayModeIndex);
		} else {
			resetDisplayMode();
		}
		mDisMenuSwitcher.setValue(displayIndex);
	}

	@Override
	public void onSettingChanged(View view, int value) {
		// The new mode is committed synchronously before changeDisplayMode is called.
		if (view == mDisMenuSwitcher && mControlView != null) {
			mPrefs.edit()
					.putString("pref_key_display_mode", value + "")
					.commit();
			mControlView.getVideoPlayerController().changeDisplayMode();
		} else if (view == mStreamSwitcher && mControlView != null
				&& mStreamList != null && value < mStreamList.size()) {
			ChannelStreamMode stream = mStreamList.get(value);
			String currentRate = stream.rate;
			// The chosen rate is stored in three places, the memory column of the channel row
			// matching the current channel_ename, the static mChannelMemory map and the
			// pref_key_stream_rate preference, before the player switches to it.
			ContentResolver cResolver = mCon.getContentResolver();
			ContentValues values = new ContentValues(1);
			LetvLog.d("SetingView", "currentRate = " + currentRate);
			values.put("memory", currentRate);
			String where = "channel_ename=?";
			cResolver.update(Channel.CONTENT_URI_CHANNEL, values, where,
					new String[] { mChannelManager.getCurrentChannel().channel_ename });
			ChannelManager.mChannelMemory.put(mChannelManager.getCurrentChannel().channel_ename,
					currentRate);
			mPrefs.edit().putString("pref_key_stream_rate", currentRate)
					.commit();// 更改频道的码流值
			mControlView.setStreamRate(currentRate);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back while the program list is open returns to the settings content with a slide-in,
		// anchors the frame to the program entry while keeping it hidden, and consumes the key;
		// other keys dispatch normally.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mProgramListLayout.isShown()) {
			hide();
			hideProgram(true);
			startAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.right_slip_in));
			setVisibility(View.VISIBLE);
			FocusView focusView = (FocusView) getRootView().findViewById(R.id.menu_focus);
			focusView.setAnthorView(mProgramLayout);
			focusView.setVisibility(View.GONE);
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys adjust the in-menu volume and still reach super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mVolumeAdjust.volumeDown();
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			mVolumeAdjust.volumeUp();
		}
		// Left and right go to super but always return true, so the key is reported as handled
		// whatever super returns.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			super.onKeyDown(keyCode, event);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resets both the stored preference and the switcher to index 0.
	 */
	public void resetDisplayMode() {
		mPrefs.edit().putString("pref_key_display_mode", "0").commit();
		mDisMenuSwitcher.setValue(0);
	}

	public void setCollectionOptionValue(String collectionId) {
		mCollectionSwitcher.setValue(collectionId);
	}

	/**
	 * Focused delete rows get white text, unfocused ones gray. Any view gaining focus moves the
	 * frame if it is visible; otherwise, after 500 ms, the settings frame is shown on that view
	 * only if this menu is still on screen.
	 */
	@SuppressLint("ResourceAsColor")
	class FocusChangeListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(final View v, final boolean hasFocus) {
			final FocusView focusView = (FocusView) getRootView().findViewById(R.id.menu_focus);
			if (v.getId() == R.id.relayout_delete_cur_channel) {
				if (hasFocus) {
					mDeleteText.setTextColor(getResources().getColor(R.color.white));
				} else {
					mDeleteText.setTextColor(getResources().getColor(R.color.gray));
				}
			} else if (v.getId() == R.id.relayout_delete_all) {
				if (hasFocus) {
					mDeleteAllText.setTextColor(getResources().getColor(R.color.white));
				} else {
					mDeleteAllText.setTextColor(getResources().getColor(R.color.gray));
				}
			}
			if (hasFocus) {
				if (focusView.isShown()) {
					focusView.moveFocus(v);
				} else {
					postDelayed(new Runnable() {

						@Override
						public void run() {
							if (isShown()) {
								focusView.showSettingMenuFocus();
								focusView.setAnthorView(v);
							}
						}
					}, 500);
				}
			}
		}
	}
}
