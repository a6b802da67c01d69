/*
 * Full-screen video playback screen that takes a list of stream URLs and an optional episode list
 * from the starting intent, plays the first URL in VideoPlayer and drives an on-screen controller,
 * clock, loading spinner, speed readout and episode popup. A single Handler carries the timed UI
 * work by message number, and most show and hide paths cancel and re-post those messages rather
 * than calling each other. The seek bar runs on a 0–1000 scale: keys, swipes and drags only move
 * the bar, and afterSeek later converts its value to milliseconds and seeks. Player callbacks
 * (prepared, playing, buffering, completion, error) update the bar and spinner. When a video
 * completes or an episode is picked, FLVCDTask resolves the next item in the background and
 * onSuccess swaps the new URL into the player.
 */
package com.renmetor.superlauncher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.livetv.view.MenuSwitcher;
import com.renmetor.superlauncher.adapter.EpisodeAdapter;
import com.renmetor.superlauncher.http.flvcd.FLVCDTask;
import com.renmetor.superlauncher.http.flvcd.Response;
import com.renmetor.superlauncher.model.VideoDetailInfo;
import com.renmetor.superlauncher.util.AppUtil;
import com.renmetor.superlauncher.util.NetworkCheckUtil;
import com.renmetor.superlauncher.util.QSPToast;
import com.letv.widget.LetvControllerSeekBar;
import com.renmetor.superlauncher.videoplayer.VideoPlayer;
import com.renmetor.superlauncher.widget.DetailTeleplayLayout;
import com.renmetor.superlauncher.widget.FocusView;
import com.renmetor.superlauncher.widget.QSPSwitcher;
import com.renmetor.superlauncher.widget.VolumeAdjustView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class VideoPlayerActivity extends Activity implements FLVCDTask.RequestCallBack,
		VideoPlayer.VideoPlayerListener, QSPSwitcher.OnSettingChangedListener {
	private VideoPlayer mPlayer;
	private boolean isPaused = false;
	private LetvControllerSeekBar mProgress;
	private ImageView mFlag;
	private boolean isShowFlag = false;
	/**
	 * Each message number is one timed job: 0 hides the controller unless paused, 1 refreshes the
	 * clock and re-posts itself every 30 s, 2 fades the clock out, 3 shows the error toast and
	 * exits, 4 shows the spinner and starts the speed readout, 5 is the stall check, 6 closes the
	 * episode popup. Callers usually call removeMessages before sending, so only one of each is
	 * pending.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String time;
			switch (msg.what) {
			case 0:
				if (!isPaused) {
					hideController();
				}
				break;
			case 1:
				time = getCurrentTime();
				mSystemClock.setText(time);
				// The HH:mm text ends in 00 or 30 on the hour and half hour, which fades the clock
				// in; with 30-second ticks this can happen on two ticks within the same minute.
				if(time.endsWith("00") || time.endsWith("30") ){
					alarm();
				}
				this.sendEmptyMessageDelayed(1, 30000);
				break;
			case 2:
				hideClock();
				break;
			case 3:
				showToast(R.string.video_error);
				exit();
				break;
			case 4:
				mLoading.setVisibility(View.VISIBLE);

				// Starts the speed readout loop only when the speed label is not already on
				// screen.
				if (!speed.isShown()) {
					runable.run();
				}
				break;
			case 5:
				// Stall check: exit if the progress has not advanced for two checks while started
				int progress = mProgress.getProgress();
				// mTimes counts consecutive checks, 10 s apart, with no gain in progress. Example:
				// the bar sits at 412; the first check sees 412 above mLastProgress 0 and stores
				// it, the next finds 412 again (mTimes 1), and the one after reaches mTimes 2.
				if (progress <= mLastProgress) {
					mTimes++;
				} else {
					mTimes = 0;
					mLastProgress = mProgress.getProgress();
				}
				if (mTimes >= 2 ) 
				{
					// Exits only when getCurrentStatus() returns 4 and the activity is in the
					// foreground, and then queues no further check; in every other case checking
					// continues every 10 s.
					if(mPlayer.getCurrentStatus() == 4 && mActive){
						showToast(R.string.play_stucked);
					   mHandler.removeMessages(5);
					   exit();
					}else {
						mHandler.sendEmptyMessageDelayed(5, 10*1000);
					}
				}else {
					mHandler.sendEmptyMessageDelayed(5, 10*1000);
				}
				break;
			case 6:
				dismisWindow();
				break;

			default:
				break;
			}
		}
	};
	// Shows the download speed every 2 seconds while the loading indicator is visible
	Runnable runable = new Runnable() {

		@Override
		public void run() {
			try {
				long rxByte = TrafficStats.getTotalRxBytes();

				currentByte = rxByte;
				// lastByte is 0 on the first pass, so that pass only records a baseline for the
				// next sample.
				if (lastByte != 0) {
					// The loop runs every 2 s, so the byte delta covers 2 s; multiplying by 4
					// gives bits per second, which getSpeedString divides by 8. Example: 204,800
					// bytes in 2 s becomes 819,200 and is shown as 100.0 KB/s.
					webSpeed = getSpeedString((currentByte - lastByte) * 4);
				}
				// Reposts itself only while the spinner is visible; otherwise the loop stops, the
				// label is cleared, and message 4 starts it again later.
				if (mLoading.getVisibility() == View.VISIBLE) {
					speed.setText(webSpeed);
					speed.setVisibility(View.VISIBLE);
					speed.postDelayed(runable, 2000);
				} else {
					speed.setVisibility(View.GONE);
					speed.setText("");
				}
				lastByte = currentByte;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private boolean isControllerShown = false;
	/**
	 * Closes the episode popup on Menu or Back from the list; returning false lets the list and
	 * popup still handle the key as usual.
	 */
	private View.OnKeyListener mKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_MENU
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					dismisWindow();
				}
			}
			return false;
		}
	};
	private GestureDetector mGestureDetector;
	private String webSpeed;
	/**
	 * lastByte and currentByte are device-wide received-byte totals from TrafficStats, sampled by
	 * runable.
	 */
	private long lastByte;
	private long currentByte;
	private ListView mVideoListView;
	private EpisodeAdapter mEpisodeAdapter;
	private RelativeLayout mController;
	private ProgressBar mLoading;
	private TextView mFileName;
	private TextView mDuration;
	private String[] mVideoList;
	/**
	 * Index into mVideoBeans of the episode now playing; -1 when the intent gave no index.
	 */
	private int mCurrent;
	/**
	 * Set when a seek step begins from a key-down and cleared after the matching key-up has called
	 * afterSeek, so a key-up without a prior step does not seek.
	 */
	private boolean mKeyFlag = false;
	/**
	 * Set by every seek step and cleared only in onSeekComplete; while set, Enter and D-pad center
	 * do not toggle pause.
	 */
	private boolean isSeeking = false;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private int curIndex = 0;
	/**
	 * Time of the first Back press; a second press within 2000 ms finishes the activity.
	 */
	private long mExitTime;
	/**
	 * Offset in ms added to the reported position for the thumb label; nothing in this class
	 * changes it from 0.
	 */
	private int mCurrentPos = 0;
	private RelativeLayout mTopInfo;
	private ImageView mScreenShot;
	private String mVideoName;
	private int mVideoDuration;
	private TextView mSystemClock;
	private int precent = 0;
	private Animation mAnimAlphaOut;
	private Animation mAnimAlphaIn;
	private Animation mAnimTopOut;
	private Animation mAnimTopIn;
	private Animation mAnimBottomOut;
	private Animation mAnimBottomIn;
	private PopupWindow mWindow;
	private View mEpisodeView;
	private List mVideoBeans;
	private int mOldSelect;
	private MenuSwitcher mDisMenuSwitcher;
	private RelativeLayout mSelectLayout;
	private RelativeLayout mSettingLayout;
	private VolumeAdjustView mVolumeAdjust;

	private String mFormat;
	private String mCategory;
	private TextView speed;
	private SharedPreferences mPrefs;
	private int mPreSize;
	private boolean isPlaying = false;
	/**
	 * mTimes and mLastProgress hold the stall check's state; the network receiver and onResume
	 * reset them.
	 */
	private int mTimes = 0;
	private int mLastProgress;
	/**
	 * True between onResume and onPause; it gates the stall exit and the playback error toast.
	 */
	private boolean mActive = false;
	/**
	 * True while a finger drags the seek bar; player progress updates and tap or swipe handling
	 * are ignored meanwhile.
	 */
	private boolean isProgressTouch = false;
	BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On reconnect, stall counters are cleared, a player in status 9 is released first,
			// and playback restarts unless the user paused; any pending stall check is dropped. On
			// loss, a stall check is scheduled 3 s later and then repeats through message 5.
			boolean isConnected = NetworkCheckUtil.checkNetWork(context);
			if (isConnected) {
				mTimes = 0;
				mLastProgress = 0;
				if (mPlayer.getCurrentStatus() == 9) {
					mPlayer.release();
				}
				if (!isPaused)
					mPlayer.restart();
				mHandler.removeMessages(5);
			} else {
				mHandler.removeMessages(5);
				mHandler.sendEmptyMessageDelayed(5, 3000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_test);
		speed = (TextView) findViewById(R.id.speed_tv);

		mFormatBuilder = new StringBuilder();

		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		mPlayer = (VideoPlayer) findViewById(R.id.vv);
		mPlayer.setVideoPlayerListener(this);
		mTopInfo = (RelativeLayout) findViewById(R.id.video_top_layout);
		mController = (RelativeLayout) findViewById(R.id.video_controller);
		mProgress = (LetvControllerSeekBar) findViewById(R.id.video_progress);
		mFlag = (ImageView) findViewById(R.id.flag);
		mLoading = (ProgressBar) findViewById(R.id.loading);
		mFileName = (TextView) findViewById(R.id.video_name_tv);
		mSystemClock = (TextView) findViewById(com.renmetor.filemanager.R.id.system_clock_tv);
		mDuration = (TextView) findViewById(com.renmetor.filemanager.R.id.duration_tv);

		// The thumb is a bitmap with the time drawn on it, so it starts at zero time before any
		// position is known.
		mProgress.setThumb(writeOnDrawable("00:00:00"));
		mScreenShot = (ImageView) findViewById(R.id.screen_shot);
		mGestureDetector = new GestureDetector(this, mSimpleOnGestureListener);
		mSettingLayout = (RelativeLayout) findViewById(R.id.setting_layout);
		mVolumeAdjust = (VolumeAdjustView) findViewById(R.id.volume_adjust);
		mDisMenuSwitcher = (MenuSwitcher) findViewById(R.id.display_mode_switcher);
		mSelectLayout = (RelativeLayout) findViewById(R.id.select_layout);

		mDisMenuSwitcher.setOnSettingChangedListener(this);

		// bindControlView reads the display mode from these preferences, so mPrefs must be set
		// before it runs.
		mPrefs = getSharedPreferences("channel", MODE_PRIVATE);
		bindControlView();
		mSelectLayout.setOnFocusChangeListener(mFocusChangeListener);
		mProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		mProgress.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, 3000);

				return false;
			}
		});

		mSelectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSetting();
				showEpisode();
			}
		});
		initAnim();
		// Starts the 30-second clock loop.
		mHandler.sendEmptyMessage(1);
		// Reads the intent and sets the player URL; it schedules finish when there is no video
		// list.
		getIntentData();
		// The first run records the byte baseline; the loop keeps repeating only while the spinner
		// is visible.
		runable.run();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, intentFilter);
		// The episode entry is hidden for category "1" and when no episode list came with the
		// intent.
		if ("1".equals(mCategory) || mVideoBeans == null
				|| mVideoBeans.size() == 0) {
			mSelectLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent comes first so getIntentData reads the new intent and not the one the activity
		// started with.
		setIntent(intent);
		getIntentData();
		curIndex = 0;
		super.onNewIntent(intent);
	}

	private void bindControlView() {

		String displayModeIndex = mPrefs.getString(
				"pref_key_video_display_mode", "0");
		int index;
		// Stored values that are not all digits are replaced with "0" both in preferences and on
		// the switcher.
		if (displayModeIndex.matches("\\d*")) {
			index = Integer.parseInt(displayModeIndex);
		} else {
			resetDisplayMode();
			index = 0;
		}
		mDisMenuSwitcher.setValue(index);
	}

	private void resetDisplayMode() {
		mPrefs.edit()
				.putString("pref_key_video_display_mode", "0")
				.commit();
		mDisMenuSwitcher.setValue(0);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mVideoName = intent.getStringExtra("file_name");
			mVideoDuration = intent.getIntExtra("duration", 0);
			mVideoList = intent.getStringArrayExtra("videoList");
			// -1 means no episode index, which makes onCompletion exit instead of advancing.
			mCurrent = intent.getIntExtra("current_index", -1);
			mVideoBeans = (List) intent.getSerializableExtra("videoBeans");
			mFormat = intent.getStringExtra("format");
			mCategory = intent.getStringExtra("category");
			// Without a URL list the activity finishes one second later; the return skips the
			// player setup.
			if (mVideoList == null) {
				exit();
				return;
			}
		}

		// Only the first URL of the list is played.
		mPlayer.mUrl = mVideoList[0];
		initPlayUi();
	}

	private void showEpisode() {
		// The popup, list and adapter are built on the first open and reused; later opens only
		// show the window again and rescroll.
		if (mWindow == null) {
			mEpisodeView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.episode_list_view_test, null);
			mWindow = new PopupWindow(mEpisodeView, (int) getResources()
					.getDimension(R.dimen.episode_list_view_test_width),
					ViewGroup.LayoutParams.MATCH_PARENT);
			mWindow.setFocusable(true);
			mWindow.setBackgroundDrawable(new BitmapDrawable());
			if (mEpisodeAdapter == null) {
				mEpisodeAdapter = new EpisodeAdapter(mVideoBeans,
						getApplicationContext());
				mEpisodeAdapter.setCurrent(mCurrent);
			}

			mVideoListView = (ListView) mEpisodeView
					.findViewById(R.id.episode_list_view);

			// Categories 1, 2 and 5 use the adapter's teleplay layout and the cartoon width for
			// the list.
			if (!TextUtils.isEmpty(mCategory)
					&& (mCategory.equals("1") || mCategory.equals("2") || mCategory
							.equals("5"))) {
				mEpisodeAdapter.setTeleplay(true);
				mVideoListView.getLayoutParams().width = (int) getResources()
						.getDimension(
								R.dimen.episode_list_view_test_cartoon_width);

			} else {
				mEpisodeAdapter.setTeleplay(false);
			}
			mVideoListView.setAdapter(mEpisodeAdapter);
			// Places the playing episode four item heights below the top of the list.
			mVideoListView
					.setSelectionFromTop(
							mCurrent,
							(int) getResources().getDimension(
									R.dimen.episode_list_item_height) * 4);
			mVideoListView.requestFocus();
			mVideoListView.setOnItemClickListener(mItemClickListener);
			mVideoListView.setOnKeyListener(mKeyListener);
			mVideoListView.setOnItemSelectedListener(mItemSelectedListener);
			mWindow.showAtLocation(mPlayer.getRootView(), Gravity.LEFT, 0, 0);

			// On dismiss the highlight is hidden and the pending auto-close (message 6) is
			// cancelled.
			mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					mEpisodeView.findViewById(R.id.focus_view).setVisibility(
							View.GONE);
					mHandler.removeMessages(6);
				}
			});
		} else {
			mWindow.showAtLocation(mPlayer.getRootView(), Gravity.LEFT, 0, 0);
			if (mVideoListView != null) {
				mVideoListView
						.setSelectionFromTop(
								mCurrent,
								(int) getResources().getDimension(
										R.dimen.episode_list_item_height) * 4);
				// When the last selected row is the playing episode, the highlight is redrawn on
				// it and the 10-second auto-close is restarted.
				if (mOldSelect == mCurrent) {
					mHandler.removeMessages(6);
					mHandler.sendEmptyMessageDelayed(6, 10000);
					showFocusView(mVideoListView.getSelectedView());
				}
			}
		}
	}

	private void showFocusView(final View anthorView) {
		if (mEpisodeView != null) {
			final FocusView focusView = (FocusView) mEpisodeView
					.findViewById(R.id.focus_view);

			// If the highlight is not on screen yet, the update is posted to run on a later pass
			// of the UI loop; otherwise it runs at once.
			if (!focusView.isShown()) {
				mEpisodeView.post(new Runnable() {

					@Override
					public void run() {
						focusView.setBackgroundResource(com.letv.R.drawable.focus_highlight);
						focusView.setEpisodeAnthorView(anthorView);
					}
				});
			} else {
				focusView.setBackgroundResource(com.letv.R.drawable.focus_highlight);
				focusView.setEpisodeAnthorView(anthorView);
			}
		}
	}

	/**
	 * Each selection change moves the highlight, remembers the row for showEpisode and pushes the
	 * 10-second auto-close back.
	 */
	private AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			showFocusView(view);
			mOldSelect = position;
			mHandler.removeMessages(6);
			mHandler.sendEmptyMessageDelayed(6, 10000);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Clicks are ignored while the player reports an error, and clicking the playing
			// episode only closes the popup; otherwise the player is released before the next item
			// is resolved.
			if (!mPlayer.isError) {
				if (position != mCurrent) {
					mPlayer.release();
					mEpisodeAdapter.setCurrent(position);
					playNextVideo(position);
				}
			}
			mWindow.dismiss();
		}
	};

	private void dismisWindow() {
		if (mWindow != null) {
			mWindow.dismiss();
			mHandler.removeMessages(6);
		}
	}

	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			final FocusView focusView = (FocusView) mSettingLayout
					.getRootView().findViewById(R.id.focus);

			if (v.getId() == R.id.select_layout) {
				final View view = v;
				if (hasFocus) {
					if (focusView.isShown()) {
						focusView.moveFocus(view);
					} else {
						// When the highlight is not visible yet, wait 500 ms and show it only if
						// the setting panel is still open.
						view.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (mSettingLayout.isShown()) {
									focusView.showSettingMenuFocus();
									focusView.setAnthorView(view);
								}
							}
						}, 500);
					}
				}
			}

		}
	};

	private void initAnim() {

		mAnimBottomOut = AnimationUtils.loadAnimation(this, R.anim.slide_down);
		mAnimBottomIn = AnimationUtils.loadAnimation(this, R.anim.slide_up);
		mAnimTopIn = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
		mAnimTopOut = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
		mAnimAlphaIn = AnimationUtils.loadAnimation(this, com.renmetor.filemanager.R.anim.alpha_in);
		mAnimAlphaOut = AnimationUtils.loadAnimation(this, com.renmetor.filemanager.R.anim.alpha_out);
	}

	/**
	 * Fades the clock in; when the fade ends, message 2 fades it out 3 s later. The listener is
	 * set on the shared animation object on each call, replacing the previous one.
	 */
	private void alarm() {
		mSystemClock.setVisibility(View.VISIBLE);
		mSystemClock.startAnimation(mAnimAlphaIn);
		mAnimAlphaIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mHandler.sendEmptyMessageDelayed(2, 3000);
			}
		});
	}

	private void hideClock() {
		mSystemClock.clearAnimation();
		mSystemClock.startAnimation(mAnimAlphaOut);
		mAnimAlphaOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mSystemClock.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		mTimes = 0;
		mActive = true;

		// Schedules the spinner one second later; the next player callback that calls
		// dismissLoading hides it.
		showLoading();
		super.onResume();
		MobclickAgent.onPageStart("VideoPlayerActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VideoPlayerActivity");
		MobclickAgent.onPause(this);
		// Only a playing video is paused here, and the controller is shown without auto-hide, so
		// it stays up while the activity is away.
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			mHandler.removeMessages(0);
			showController(false);
		}
		mActive = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released and pending clock ticks and stall checks are removed before the
		// receiver registered in onCreate is unregistered.
		mPlayer.release();
		if (mWindow != null) {
			mHandler.removeMessages(10000);
			mWindow.dismiss();
			mWindow = null;
		}
		mHandler.removeMessages(5);
		mHandler.removeMessages(1);
		mHandler.removeCallbacks(runable);
		if (connectionReceiver != null) {
			unregisterReceiver(connectionReceiver);
		}
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, with hours not wrapped. Example:
	 * 3,725,000 ms is 3725 s, giving 01:02:05. The shared builder is cleared first so output from
	 * earlier calls does not pile up.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds)
				.toString();
	}

	/**
	 * Slides the bottom controller and top info out; fillAfter keeps the end state. When the slide
	 * ends, the views are set GONE only if playback is not paused, so a pause during the slide
	 * leaves them in place.
	 */
	private void hideController() {
		if (isControllerShown) {
			isControllerShown = false;
			mAnimBottomOut.setFillAfter(true);
			mController.clearAnimation();
			mController.startAnimation(mAnimBottomOut);
			mTopInfo.clearAnimation();
			mTopInfo.startAnimation(mAnimTopOut);
			mSystemClock.startAnimation(mAnimTopOut);
			mAnimTopOut.setFillAfter(true);
			mAnimBottomOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!isPaused) {
						mController.setVisibility(View.GONE);
						mTopInfo.setVisibility(View.GONE);
						mSystemClock.setVisibility(View.GONE);
					}
				}
			});

		}
	}

	private void showController(final boolean hasToFade) {
		if (!isControllerShown) {
			// The bar only moves forward here: it takes the player position only when that is
			// ahead of it. Example: 90,000 ms of 3,600,000 ms gives 25.
			if (mPlayer.getDuration() > 0) {
				int pecent = (int) (1000L * mPlayer.getCurrentPosition()
						/ mPlayer.getDuration());
				Log.d("VideoPlayerActivity", "showController progress ="
						+ mProgress.getProgress() + ";currentPosition="
						+ mPlayer.getCurrentPosition() + ";pecent=" + pecent);
				if (mProgress.getProgress() < pecent) {
					mProgress.setProgress(pecent);
				}
			}
			isControllerShown = true;
			mController.setVisibility(View.VISIBLE);
			mTopInfo.setVisibility(View.VISIBLE);
			mSystemClock.setVisibility(View.VISIBLE);
			mAnimBottomIn.setFillAfter(true);
			mController.clearAnimation();
			mController.startAnimation(mAnimBottomIn);
			mTopInfo.clearAnimation();
			mTopInfo.startAnimation(mAnimTopIn);
			mSystemClock.startAnimation(mAnimTopIn);
			mAnimTopIn.setFillAfter(true);
			mAnimBottomIn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Auto-hide is scheduled only after the slide-in ends, and only when hasToFade
					// is true.
					if (hasToFade) {
						mHandler.removeMessages(0);
						mHandler.sendEmptyMessageDelayed(0, 3000);
					}
				}
			});

		}
	}

	private void showPause() {
		isShowFlag = true;
		// Each flag icon cancels a pending spinner (message 4) and marks a flag as shown, which
		// also stops showLoading from scheduling one.
		mHandler.removeMessages(4);
		mFlag.setBackgroundResource(com.renmetor.filemanager.R.drawable.ic_play_play);
		showFlag();
	}

	private void showFF() {
		isShowFlag = true;
		mHandler.removeMessages(4);
		mFlag.setBackgroundResource(com.renmetor.filemanager.R.drawable.ic_play_speed);
		showFlag();
	}

	private long mLastTime;

	private void showFR() {
		isShowFlag = true;
		mHandler.removeMessages(4);
		mFlag.setBackgroundResource(com.renmetor.filemanager.R.drawable.ic_play_retreat);
		showFlag();
	}

	/**
	 * An icon replaces the spinner; the fade-in runs only when the icon was hidden, so repeated
	 * key steps do not restart it.
	 */
	private void showFlag() {
		if (mLoading.isShown()) {
			dismissLoading();
		}
		if (!mFlag.isShown()) {
			mFlag.setVisibility(View.VISIBLE);
			mFlag.startAnimation(mAnimAlphaIn);
		}
	}

	private void hideFlag() {
		isShowFlag = false;
		mFlag.startAnimation(mAnimAlphaOut);
		mAnimAlphaOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A flag requested again during the fade-out keeps the icon visible.
				if (!isShowFlag) {
					mFlag.setVisibility(View.GONE);
				}

			}
		});

	}

	/**
	 * Advances only the seek bar on its 0–1000 scale and redraws the thumb time; the player seeks
	 * later, in afterSeek.
	 */
	private void setFF() {
		showFF();
		isSeeking = true;
		mPlayer.stopUpdateProgress();
		mHandler.removeMessages(0);
		int step;
		int duration = mPlayer.getDuration();
		int lastPos = 0;
		// Long videos: larger steps when the key is repeated quickly
		if (duration > 1000000) {
			long curTime = System.currentTimeMillis();
			if (mLastTime == 0) {
				// lastPos is read only when mLastTime is 0, and that case never passes the 200 ms
				// test, so mStep ends up as the current bar position in ms. Example: a duration of
				// 3,600,000 and a bar at 600 give 2,160,000, at least 1,800,000, so a quick key
				// repeat steps 20, which is 72 s.
				lastPos = mProgress.getProgress();
			}

			// Touch mode, as during swipes, uses steps of 1 or 2 per thousand; key presses use 10
			// or 20.
			if (mFlag.isInTouchMode()) {
				if (curTime - mLastTime < 200) {
					int mStep = (int) (((mProgress.getProgress() - lastPos) / 1000.0f) * duration);
					if (mStep >= 1.8e6f) {
						step = 2;
					} else {
						step = 1;
					}

				} else {
					step = 1;
				}
			} else {
				if (curTime - mLastTime < 200) {
					int mStep = (int) (((mProgress.getProgress() - lastPos) / 1000.0f) * duration);
					if (mStep >= 1.8e6f) {
						step = 20;
					} else {
						step = 10;
					}
				} else {
					step = 10;
				}
			}
			mLastTime = curTime;
		} else {
			// Videos up to 1,000,000 ms step by a fixed 10 s expressed on the 0–1000 scale.
			// Example: 500,000 ms gives 20 per thousand, which is 10 s.
			step = (int) (10000.0f / mPlayer.getDuration() * 1000);
		}
		int progress = mProgress.getProgress();
		// Clamped to the end at 1000.
		if (progress + step < 1000) {
			progress += step;
		} else {
			progress = 1000;
		}
		mProgress.setProgress(progress);
		int position = (int) (((double) progress / 1000D) * mPlayer
				.getDuration());
		mProgress.setThumb(writeOnDrawable(stringForTime(position)));
	}

	private void setFR() {
		showFR();
		isSeeking = true;
		mPlayer.stopUpdateProgress();
		mHandler.removeMessages(0);
		int step;
		int duration = mPlayer.getDuration();
		int lastPos = 0;
		if (duration > 1000000) {
			long curTime = System.currentTimeMillis();
			if (mLastTime == 0) {
				lastPos = mProgress.getProgress();
			}
			if (mFlag.isInTouchMode()) {
				if (curTime - mLastTime < 200) {
					int mStep = (int) (((mProgress.getProgress() - lastPos) / 1000.0f) * duration);
					if (mStep >= 1.8e6f) {
						step = -2;
					} else {
						step = -1;
					}
				} else {
					step = -1;
				}
			} else {
				if (curTime - mLastTime < 200) {
					int mStep = (int) (((mProgress.getProgress() - lastPos) / 1000.0f) * duration);
					if (mStep >= 1.8e6f) {
						step = -20;
					} else {
						step = -10;
					}
				} else {
					step = -10;
				}
			}
			mLastTime = curTime;
		} else {
			step = -(int) (10000.0f / mPlayer.getDuration() * 1000);
		}
		int progress = mProgress.getProgress();
		// Below 10 the bar snaps to 0; otherwise it drops by the step, but not below 0.
		if (progress >= 10) {
			progress = Math.max(progress + step, 0);
		} else {
			progress = 0;
		}

		mProgress.setProgress(progress);
		int position = (int) (((double) progress / 1000D) * mPlayer
				.getDuration());
		mProgress.setThumb(writeOnDrawable(stringForTime(position)));
	}

	/**
	 * Commits the bar by turning its value into milliseconds for seekTo. Example: 250 on a
	 * 3,600,000 ms video seeks to 900,000. Clearing mLastTime makes the next key burst start with
	 * base steps. The controller hides 1 s later and the spinner is scheduled until a callback
	 * dismisses it.
	 */
	private void afterSeek() {
		mLastTime = 0;
		int duration = mPlayer.getDuration();
		int progress = mProgress.getProgress();
		int pos = (int) ((double) progress / 1000D * duration);
		mPlayer.seekTo(pos);
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 1000);
		hideFlag();
		showLoading();
	}

	private String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

		Date date = new Date(System.currentTimeMillis());

		String hms = sdf.format(date);

		return hms;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the gesture detector before normal dispatch, so single taps are seen
		// even when a child view consumes the event.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// While the setting panel is open, every key goes to its views unchanged.
		if (mSettingLayout.isShown()) {
			return super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
			// With the controller hidden or no known duration, a left or right press only shows
			// the controller. Otherwise a key-down moves the bar one step and the key-up commits
			// the seek; a held key repeats key-down, producing a burst of steps.
			if (isControllerShown && mPlayer.getDuration() > 0) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					mKeyFlag = true;
					setFR();
				} else {
					if (mKeyFlag) {
						afterSeek();
						mKeyFlag = false;
					}
				}
			} else {
				mHandler.removeMessages(0);
				showController(true);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
			if (isControllerShown && mPlayer.getDuration() > 0) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					mKeyFlag = true;
					setFF();
				} else {
					if (mKeyFlag) {

						afterSeek();
						mKeyFlag = false;
					}

				}
			} else {
				mHandler.removeMessages(0);
				showController(true);
			}
			// Right, Enter and center are consumed here; left continues to the default dispatch
			// after being handled.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// Pause toggling waits until a running seek completes.
			if (!isSeeking) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (mPlayer.isPlaying()) {
						mPlayer.isContinue = false;
						mPlayer.pause();
						isPaused = true;
						showPause();
						mHandler.removeMessages(0);
						showController(false);
					} else {
						mPlayer.isContinue = true;
						mPlayer.restart();
						isPaused = false;
						hideFlag();
						mHandler.sendEmptyMessageDelayed(0, 3000);
					}
				}
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			afterSeek();
			isProgressTouch = false;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isProgressTouch = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// A user change that is not a drag, such as a key on the focused bar, labels the thumb
			// with the player position; in touch mode the label follows the new bar value instead.
			if (fromUser && !isProgressTouch) {
				mProgress.setThumb(writeOnDrawable(stringForTime(mPlayer
						.getCurrentPosition())));
			}
			if (mProgress.isInTouchMode()) {
				int position = (int) (((double) progress / 1000D) * mPlayer
						.getDuration());
				mProgress
						.setThumb(writeOnDrawable(stringForTime(position)));
			}
		}
	}

	private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Taps are ignored during loading and while the bar is dragged. With the controller
			// up, a tap toggles pause; otherwise it only shows the controller with auto-hide.
			if (!mLoading.isShown() && !isProgressTouch) {
				if (isControllerShown) {
					if (mPlayer.isPlaying()) {
						mPlayer.isContinue = false;
						mPlayer.pause();
						isPaused = true;
						showPause();
						mHandler.removeMessages(0);
						showController(false);
					} else {
						mPlayer.isContinue = true;
						mPlayer.restart();
						isPaused = false;
						hideFlag();
						mHandler.sendEmptyMessageDelayed(0, 3000);
					}
				} else {
					mHandler.removeMessages(0);
					showController(true);
				}
			}
			return false;
		}

	};
	float startEventX = 0;

	private void hideSetting() {
		mSettingLayout.setVisibility(View.GONE);
		mSettingLayout.getRootView().findViewById(R.id.focus)
				.setVisibility(View.GONE);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mLoading.isShown() && !isProgressTouch) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// startEventX anchors the swipe; every later move measures from it.
				startEventX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isControllerShown) {
					showController(false);
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, 3000);
				}
				// Horizontal swipe of more than 100px seeks
				if (event.getX() - startEventX > 100) {
					// Each move event past the threshold calls setFF again, so a long drag steps
					// the bar many times; the flag and pause state are cleared as it goes.
					mKeyFlag = true;
					setFF();
					isPaused = false;
					mKeyFlag = false;
				} else if (startEventX - event.getX() > 100) {
					mKeyFlag = true;
					setFR();
					isPaused = false;
					mKeyFlag = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mPlayer.isPlaying()) {
					if (mFlag.isShown()) {
						mFlag.setVisibility(View.GONE);
					}
				}
				// The seek is committed on release only if the finger ended more than 100 px from
				// where it went down.
				if (event.getX() - startEventX > 100
						|| startEventX - event.getX() > 100) {
					afterSeek();
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, 3000);

				}
				break;

			default:
				break;
			}
			return super.onTouchEvent(event);
		}
		// While loading or dragging the bar, touches are reported as not handled.
		return false;
	}

	/**
	 * Decodes the time-box image on each call and copies it to a mutable ARGB_8888 bitmap, since a
	 * Canvas needs a mutable target; the text goes at offsets from the dimension resources. Called
	 * on every progress update, so each call makes a new bitmap.
	 */
	private Drawable writeOnDrawable(String text) {

		Bitmap bmpScaled = BitmapFactory.decodeResource(getResources(),
				com.renmetor.filemanager.R.drawable.playbar_time_box).copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		float textSize = getResources().getDimension(R.dimen.progress_time_size);
		float progressTimeX = getResources().getDimension(
				R.dimen.progress_time_x);
		float progressTimeY = getResources().getDimension(
				R.dimen.progress_time_y);

		paint.setTextSize(textSize);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		Canvas canvas = new Canvas(bmpScaled);

		canvas.drawText(text, progressTimeX, progressTimeY, paint);
		Drawable newThumb = new BitmapDrawable(getResources(), bmpScaled);

		return newThumb;
	}

	/**
	 * Shows the name and the intent's duration until onPrepared replaces it with the player's
	 * value.
	 */
	private void initPlayUi() {
		mFileName.setText(mVideoName);
		mFileName.setSelected(true);
		mDuration.setText(stringForTime(mVideoDuration));

		showController(true);
	}

	private void showToast(int resId) {
		QSPToast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * finish() is posted one second later rather than called at once; handler messages and player
	 * callbacks keep running until then.
	 */
	private void exit() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 1000);
	}

	/**
	 * Restarts the one-second delay before message 4 shows the spinner; nothing is scheduled while
	 * a seek flag icon is up.
	 */
	private void showLoading() {
		mHandler.removeMessages(4);
		if (!isShowFlag) {
			mHandler.sendEmptyMessageDelayed(4, 1000);
		}
	}

	/**
	 * Each call also queues another controller auto-hide 3 s later.
	 */
	private void dismissLoading() {
		mLoading.setVisibility(View.GONE);
		speed.setVisibility(View.GONE);
		mHandler.sendEmptyMessageDelayed(0, 3000);
	}

	/**
	 * The player's duration replaces the value from the intent.
	 */
	@Override
	public void onPrepared() {
		dismissLoading();
		mVideoDuration = mPlayer.getDuration();
		mDuration.setText(stringForTime(mVideoDuration));
	}

	/**
	 * Advances to the next item in mVideoBeans when an index is known and one remains; otherwise
	 * shows the completion toast and exits. Nothing happens after an error. Example: mCurrent 3 of
	 * 5 items plays index 4; at index 4 the screen closes.
	 */
	@Override
	public void onCompletion() {

		mPlayer.release();
		if (!mPlayer.isError) {
			if (mCurrent != -1 && mVideoBeans != null) {
				if (mCurrent < mVideoBeans.size() - 1) {
					mCurrent++;
					playNextVideo(mCurrent);
					
				} else {
					showToast(R.string.video_completion);
					exit();
				}
			} else {
				showToast(R.string.video_completion);
				exit();
			}
		}
	}

	private void playNextVideo(int nextIndex) {
	
		// Episode beans are resolved from a page URL built from the episode name; other beans are
		// passed by index. Both run on the shared pool and report back to onSuccess with
		// nextIndex.
		if (mVideoBeans.get(nextIndex) instanceof VideoDetailInfo.EpisodeBean) {
			VideoDetailInfo.EpisodeBean eb = (VideoDetailInfo.EpisodeBean) mVideoBeans.get(nextIndex);
			String url = "http://www.letv.com/ptv/vplay/" + eb.name + ".html";
			new FLVCDTask(url, nextIndex, mVideoBeans, mFormat, this)
					.executeOnExecutor(DetailTeleplayLayout.mThreadPool, (Void) null);
		} else {
			new FLVCDTask(nextIndex, mVideoBeans, mFormat, this)
					.executeOnExecutor(DetailTeleplayLayout.mThreadPool, (Void) null);
		}

		{
			// The player is set to continue and the UI reset at once, before the lookup returns.
			mPlayer.isContinue = true;
			isPaused = false;
			mHandler.removeMessages(0);
			hideController();
			if (mFlag.isShown()) {
				hideFlag();
			}
		}
	}

	@Override
	public void onPlaying(int postion) {
		if (!isProgressTouch) {
			int duration = mPlayer.getDuration();
			// Within 3 s of the end the controller is shown.
			if (duration - postion <= 3000) {
				showController(true);
			}
			if (duration > 0) {
				// Position becomes per-thousand for the bar. Example: 1,800,000 of 3,600,000 ms
				// gives 500.
				long progress = 1000L * postion / duration;
				mProgress.setProgress((int) progress);
				mProgress.setThumb(writeOnDrawable(stringForTime(mCurrentPos
						+ postion)));
			}
			dismissLoading();
			int currenSize = getTotalReceivedBytes();
			if (mPreSize != 0) {
				getSpeedString(currenSize - mPreSize);
			}
			// mPreSize keeps the last /proc reading between calls.
			mPreSize = currenSize;
			// The first playing report after a new video shows the controller; onSuccess clears
			// isPlaying.
			if (!isPlaying) {
				showController(true);
			}
			isPlaying = true;
		}
	}

	// Sums the received byte counters of the mobile, ethernet and wifi interfaces
	private int getTotalReceivedBytes() {
		int tmp = 0;
		int received = 0;
		FileReader fr = null;
		try {
			fr = new FileReader("/proc/net/dev");
			BufferedReader in = new BufferedReader(fr, 500);
			String line = null;

			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("rmnet") || line.startsWith("eth")
						|| line.startsWith("wlan")) {
					// Each interface line is split at the colon, and the first numeric field after
					// it is the receive byte count. Example: "wlan0: 5000 40 0" adds 5000. Empty
					// fields from repeated spaces fail to parse and are skipped.
					String[] segs = line.split(":")[1].split(" ");
					for (int i = 0; i < segs.length; i++) {
						boolean isNum = true;
						try {
							tmp = Integer.parseInt(segs[i]);
						} catch (Exception ex) {
							isNum = false;
						}
						if (isNum == true) {
							received += tmp;
							break;
						}
					}
				}
			}
		} catch (IOException e) {
			// A read failure returns -1.
			received = -1;
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
				}
			}
		}
		return received;
	}

	/**
	 * Takes bits per second and reports bytes per second in binary units, dividing by 8 along with
	 * the 1024 steps; values over 100 drop the decimal. Example: 819,200 passes the KB threshold
	 * of 8192 and gives 100.0 KB/s; 8,388,608 gives 1.0 MB/s.
	 */
	public static String getSpeedString(long speed) {
		String str;
		if (speed >= (long) (1024 * 1024 * 1024 * 8l)) {
			str = String.format("%.1f GB/s",
					(float) speed / (1024 * 1024 * 1024 * 8f));
		} else if (speed >= (long) (1024 * 1024 * 8l)) {
			float mb = (float) speed / (1024 * 1024 * 8f);
			if (mb > 100)
				str = String.format("%.0f MB/s", mb);
			else
				str = String.format("%.1f MB/s", mb);
		} else if (speed >= (long) (1024 * 8l)) {
			float kb = (float) speed / (1024 * 8);
			if (kb > 100)
				str = String.format("%.0f KB/s", kb);
			else
				str = String.format("%.1f KB/s", kb);
		} else
			str = String.format("%d B/s", speed / 8l);

		return str;
	}

	/**
	 * Two extra codes, -5006 and -5000, are ignored; others show the network error and exit, but
	 * only while the activity is in the foreground.
	 */
	@Override
	public void onError(int what, int extra) {
		if (extra != -5006 && extra != -5000) {
			if (mActive) {
				String text = getResources().getString(
						R.string.network_connect_error);

				QSPToast.makeText(this, text, Toast.LENGTH_LONG).show();

				exit();
			}
		}
	}

	/**
	 * Buffer percent 0–100 is scaled by 10 onto the bar's 0–1000 secondary progress.
	 */
	@Override
	public void onBuffering(int percent) {
		precent = percent * 10;
		mProgress.setSecondaryProgress(percent * 10);
	}

	@Override
	public void onBufferStart() {
		showLoading();
	}

	@Override
	public void onBufferEnd() {

		dismissLoading();
	}

	/**
	 * Each exit path goes through here, so the static AppUtil flag is cleared before finishing.
	 */
	@Override
	public void finish() {
		AppUtil.isStartVideoPlayerActivity = false;
		super.finish();
	}

	/**
	 * Ends the seek started in afterSeek: isSeeking is cleared so Enter can pause again, and the
	 * controller hides 3 s later.
	 */
	@Override
	public void onSeekComplete() {
		dismissLoading();
		mHandler.removeMessages(0);
		isPaused = false;
		mHandler.sendEmptyMessageDelayed(0, 3000);
		isSeeking = false;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Up or Down opens the episode popup when the settings panel is closed and an episode list
		// exists outside category "1".
		if (mSettingLayout != null && !mSettingLayout.isShown()
				&& (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
			if (!"1".equals(mCategory) && mVideoBeans != null
					&& mVideoBeans.size() > 0)
				showEpisode();
		}

		// Menu toggles the settings panel; on open, the volume view takes focus and reloads the
		// current volume before the panel slides in.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mSettingLayout.isShown()) {
				hideSetting();
			} else {
				mVolumeAdjust.requestFocus();
				mVolumeAdjust.initVolume();
				mSettingLayout.setVisibility(View.VISIBLE);

				mSettingLayout.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), com.renmetor.filemanager.R.anim.right_slip_in));
			}
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (mSettingLayout.isShown()) {
				hideSetting();
			} else {
				// Back must be pressed twice within 2 seconds to leave
				if (System.currentTimeMillis() - mExitTime > 2000) {
					QSPToast.makeText(
							this,
							getResources()
									.getString(R.string.double_click_exit),
							Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					// The second press releases the player and removes pending stall checks and
					// runable callbacks from the handler before finishing.
					mPlayer.release();
					mHandler.removeMessages(5);
					mHandler.removeCallbacks(runable);
					finish();
				}
			}
			// Back is always consumed, so the default activity close never runs.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSuccess(Response response) {

	}

	@Override
	public void onError(com.renmetor.superlauncher.http.flvcd.Error error) {

	}

	/**
	 * Result of FLVCDTask from playNextVideo: the first resolved URL replaces the player's,
	 * playback restarts from position 0, and the title, duration and episode list follow index. An
	 * empty or missing list shows an error and exits.
	 */
	@Override
	public void onSuccess(Response response, int index, List videoBeans,
			String format) {

		mVideoList = response.getVideoList();
		if (mVideoList != null && mVideoList.length > 0) {
			mVideoName = response.getTitle();
			mVideoDuration = response.getDuration();
			mPlayer.mUrl = mVideoList[0];
			mPlayer.restart();
			mPlayer.mCurrentPosition = 0;
			mFileName.setText(mVideoName);
			mFileName.setSelected(true);
			mDuration.setText(stringForTime(mVideoDuration));
			// Cleared so that the first onPlaying for this video shows the controller.
			isPlaying = false;
			mCurrent = index;
			if (mEpisodeAdapter != null) {
				mEpisodeAdapter.setCurrent(mCurrent);
				mEpisodeAdapter.notifyDataSetChanged();
				mVideoListView
						.setSelectionFromTop(
								mCurrent,
								(int) getResources().getDimension(
										R.dimen.episode_list_item_height) * 4);
			}
		} else {
			QSPToast.makeText(this, R.string.unknown_error, Toast.LENGTH_LONG)
					.show();
			exit();
		}
	}

	/**
	 * The mode is saved as a string, the format bindControlView reads back, before the player
	 * applies it.
	 */
	@Override
	public void onSettingChanged(View view, int value) {
		if (view == mDisMenuSwitcher) {
			mPrefs.edit()
					.putString("pref_key_video_display_mode",
							value + "").commit();
			mPlayer.changeDisplayMode();
		}
	}

}
