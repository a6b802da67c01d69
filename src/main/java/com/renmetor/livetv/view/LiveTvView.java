package com.renmetor.livetv.view;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.message.entity.ActionReportInfo;
import com.renmetor.message.entity.PlayReportInfo;
import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.T2LauncherActivity;
import com.renmetor.superlauncher.baidu.BaiduPlayerConfigure;
import com.renmetor.superlauncher.db.Channel;
import com.renmetor.superlauncher.letv.desktop.DesktopManager;
import com.renmetor.superlauncher.model.ChannelModel;
import com.renmetor.superlauncher.model.ChannelStreamMode;
import com.renmetor.superlauncher.model.ProgramList;
import com.renmetor.superlauncher.util.DesktopUtils;
import com.renmetor.superlauncher.util.DeviceUtil;
import com.renmetor.superlauncher.util.GuideShowUtil;
import com.renmetor.superlauncher.util.HideFuntionUtil;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.LetvTimer;
import com.renmetor.superlauncher.util.MD5Util;
import com.renmetor.superlauncher.util.NielsenMonitor;
import com.renmetor.superlauncher.util.PreferenceHelper;
import com.renmetor.superlauncher.util.ProductUtil;
import com.renmetor.superlauncher.util.ProgramForecastUtil;
import com.renmetor.superlauncher.util.ReportLogUtil;
import com.renmetor.superlauncher.util.TimeReportUtil;
import com.renmetor.superlauncher.util.Utilities;
import com.renmetor.superlauncher.widget.ChannelSwitchView;
import com.renmetor.superlauncher.widget.HomeIndicatorLayout;
import com.renmetor.superlauncher.widget.LiveTvGuideView;
import com.renmetor.superlauncher.widget.SearchDesktopView;
import com.renmetor.superlauncher.widget.TitleView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Implements both player listener interfaces, but the constructor and changeDecodeMode register
 * this view with the controller under only one of them, depending on useBaiduPlayer.
 */
public class LiveTvView extends FrameLayout implements BaiduPlayer.BaiduPlayerListener,
		ChannelCategoryManager.OnChannelCategoryListener, ChannelManager.OnChannelListChangedListener,
		ChannelManager.OnProgramListChangedListener, VideoPlayer.StateChangeListener {

	/**
	 * Values of mCurrentLayer. getCurrentLayer maps LIST, PROGRAM, SETTING, REMOTE and COLLECTION
	 * to a child view, and every other value to this view, so keys for those other values are
	 * handled here.
	 */
	public static enum LayerType {
		LAYER_MAIN, LAYER_LIST, LAYER_INFO, LAYER_MENU, LAYER_SETTING, LAYER_PROGRAM, LAYER_VERIFY, LAYER_RECOMMEND, LAYER_REMOTE, LAYER_TITLE, LAYER_COLLECTION
	}

	public T2LauncherActivity mAct;
	public SearchDesktopView mSDV;
	private Context mContext;
	private View mNetworkError;
	private ChannelInfoView mChannelInfoView;
	private ChannelMenu mChannelListView;
	private ProgramGalleryView mProgramGalleryView;
	private RemoteControllerView mRemoteControllerView;
	private SettingView mChannelSettingView;
	private TVPlayerController mMainPlayerController;
	private VideoPlayerController mPipPlayerController;
	private boolean mChannelChanging = false;
	private ImageView mScreenShot;
	private boolean mConnected = false;
	private ImageView mWaterMark;
	private TextView mProgramTitle;
	private ChannelManager mChannelManager;
	private SharedPreferences mPrefs;
	private ProgramForecastUtil mForecastUtil;
	private GuideShowUtil mGuideShowUtil;
	private LiveTvGuideView mSwitchDesktopGuide;
	private boolean mHasShowLiveTVGuide;
	/**
	 * True until the first play runnable runs while the final desktop index is 2. At that point
	 * the channel list is opened once and closed again 10 s later through message 1, unless a key
	 * or touch cancels that message.
	 */
	private boolean isfirstPaly = true;
	/**
	 * Index of the channel whose failure started the current round of failures in switchChannel,
	 * or -1 when no round is open. A user-driven channel change resets it so that a new round
	 * begins.
	 */
	protected int mErrorChannel = -1;
	/**
	 * Debounce runnable posted by playChannel. Removing the previous one before posting means that
	 * only the last request within 500 ms plays.
	 */
	private Runnable mChannelRunnable;
	/**
	 * Pending play runnable. With useBaiduPlayer 1 or 3 it is kept here until onCompletion or
	 * onError posts it. onPlayHandler clears it after playback starts, so that later callbacks do
	 * not replay.
	 */
	private Runnable mPlayRun;
	private Runnable mStopRun;
	private boolean mShowPip;
	private AudioManager mAudioManager;
	private long mStartPlayTimeMillis;
	private String mCurrentPlayUrl;
	private boolean mShowPlayControlLayer;
	private ReportLogUtil mReportLogUtil;
	private TextView mTimeReport;
	private TitleView mTitleView;
	private CollectionManageView mCollectionManageView;

	/**
	 * Tick counts of the 30 s corner-icon cycle. Ticks 0 to 6 show the watermark, tick 7 changes
	 * nothing, and tick 8 shows the program title, giving a 270 s loop.
	 */
	private static final int WATERMAK_4MIN = 6;
	private static final int THEATERMARK_30SEC = 7;
	private static final int PROGRAMINFO_30SEC = 8;
	private static final String WATERMARK = "watermark";
	private static final String THEATERMARK = "theartermark";
	private static final String PROGRAMINFO = "programinfomark";

	/**
	 * Set in the constructor when guide 4 no longer needs showing. On the first construction that
	 * shows the guide it stays false, and the guide is marked as shown.
	 */
	private boolean mHasFinishVerified = false;
	private int mDefinedStreamIndex = 0;
	private ChannelCategoryManager mChannelCategoryManager;
	private ChannelSwitchView mChannelSwitchPrompt;
	/**
	 * Preferred bitrate, compared numerically in getChannelFromStream. It is reloaded from
	 * preferences on attach, and a stored one-character value such as "5" is replaced by "1300".
	 */
	private String mStreamRate = "1300";
	private String playUrl;
	private boolean mResetDefaultDisplay;
	/**
	 * Stream chosen by the last playChannel call. It may be null when the channel has no stream
	 * entries, in which case getCurrentStream recomputes it.
	 */
	private ChannelStreamMode mCurrentStream;
	private Runnable adjustRunnable;
	private RateTipDialog mRateTipDialog;
	private boolean bIsStreamChange;
	private Runnable changeStreamRunnable;
	private int windowWidth;
	private GestureDetector mGestureDetector;
	/**
	 * Weak reference to the scaled network-error background, so the bitmap can be reclaimed and is
	 * rebuilt on the next call to setNetworkErrorVisibility.
	 */
	private WeakReference<BitmapDrawable> mReference;
	/**
	 * Called when the rate tip dialog settles on a lower rate. It stores the rate in the "memory"
	 * column of the current channel's provider row, in the shared mChannelMemory map and in
	 * preferences, and then replays. The map is updated before setStreamRate so that
	 * getChannelFromStream matches the remembered rate on the replay.
	 */
	private RateTipDialog.RateDownCallback mRateDownCallback = new RateTipDialog.RateDownCallback() {
		@Override
		public void onRateDown(String rate) {
			ContentResolver cResolver = mContext.getContentResolver();
			ContentValues values = new ContentValues(1);
			LetvLog.d("LiveTvView", "onRateDown currentRate = " + rate);
			values.put("memory", rate);
			cResolver.update(
					Channel.CONTENT_URI_CHANNEL,
					values,
					"channel_ename=?",
					new String[] { mChannelManager.getCurrentChannel().channel_ename });
			ChannelManager.mChannelMemory.put(mChannelManager
					.getCurrentChannel().channel_ename, rate);
			mPrefs.edit().putString("pref_key_stream_rate", rate).commit();
			setStreamRate(rate);
		}

	};

	/**
	 * Main-thread handler given to ReportLogUtil for posting play-report work.
	 */
	private Handler mReporPlayHandler = new Handler();

	/**
	 * Inflates view_live_tv, binds every overlay panel and registers this view with exactly one
	 * listener interface of the main controller. The preferences file "channel" is opened in
	 * private mode (0).
	 */
	public LiveTvView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_live_tv, this);
		mMainPlayerController = (TVPlayerController) findViewById(R.id.video_player_controller_main);
		mMainPlayerController.setLiveTvView(this);
		// useBaiduPlayer 1 or 3 selects the BaiduPlayerListener callbacks (onPrepared, onError,
		// onCompletion()). Any other value selects the MediaPlayer-style callbacks (onPlay,
		// OnStop, onCompletion(mp)).
		if (BaiduPlayerConfigure.useBaiduPlayer == 1
				|| BaiduPlayerConfigure.useBaiduPlayer == 3)
			mMainPlayerController.addBaiduPlayerListener(this);
		else
			mMainPlayerController.addStateChangeListener(this);
		mPipPlayerController = (VideoPlayerController) findViewById(R.id.video_player_controller_pip);
		mScreenShot = (ImageView) findViewById(R.id.view_screen_shot);
		mChannelListView = (ChannelMenu) findViewById(R.id.channel_list_container);
		mChannelInfoView = (ChannelInfoView) findViewById(R.id.channel_info_container);
		mRemoteControllerView = (RemoteControllerView) findViewById(R.id.change_container);
		mProgramGalleryView = (ProgramGalleryView) findViewById(R.id.program_gallery);
		mSwitchDesktopGuide = (LiveTvGuideView) findViewById(R.id.switch_desktop_guide);
		mProgramGalleryView.setParentView(this);
		mRemoteControllerView.setParentView(this);
		mChannelListView.setOnChannelChangedListener(mOnChannelChangedListener);
		mChannelManager = ChannelManager.getInstance(getContext());
		mChannelCategoryManager = ChannelCategoryManager.getInstance(mContext);
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		mChannelSettingView = (SettingView) findViewById(R.id.setting_view);
		mChannelSettingView.bindControlView(this);
		mWaterMark = (ImageView) findViewById(R.id.programe_water_mark);
		mProgramTitle = (TextView) findViewById(R.id.program_title);
		mNetworkError = findViewById(R.id.networkerror);
		mChannelSwitchPrompt = (ChannelSwitchView) findViewById(R.id.channel_switch_prompt);
		mGestureDetector = new GestureDetector(getContext(),
				mSimpleOnGestureListener);
		mPrefs = context.getSharedPreferences("channel", 0);
		TextView forecastText = (TextView) findViewById(R.id.program_forecast);
		// The forecast view is optional in the layout. Without it mForecastUtil stays null;
		// playChannel, onProgramChanged and releaseView check for null before using it.
		if (forecastText != null) {
			forecastText.setShadowLayer(10, 0, 2, 0xff000000);
			mForecastUtil = ProgramForecastUtil.getInstance(context
					.getApplicationContext(), mChannelManager, forecastText);
		}
		mGuideShowUtil = GuideShowUtil.getInstance(mContext);
		mReportLogUtil = ReportLogUtil.getInstance(context);
		mReportLogUtil.setReportHandler(mReporPlayHandler);
		mTimeReport = (TextView) findViewById(R.id.program_time_report);
		mTimeReport.setShadowLayer(10, 0, 2, 0xff000000);
		mCollectionManageView = (CollectionManageView) findViewById(R.id.my_collection_manage);
		mCollectionManageView.setCollectionViewListener(mCollectionListener);
		mShowPip = ProductUtil.showPip(context);
		mShowPlayControlLayer = ProductUtil
				.showRemoteControllerViewnotChannelInfoView(context);
		mMstar801 = ProductUtil.isMstar801(context);
		mResetDefaultDisplay = ProductUtil.resetDefaultDisplay(context);
		// Guide 4 is shown at most once: when it is still due, it is marked as shown, so the next
		// construction sets mHasFinishVerified.
		if (!mGuideShowUtil
				.shouldShowGuide(4)) {
			mHasFinishVerified = true;
		} else
			mGuideShowUtil.setHasShowGuide(4);
		// The screen width lets onSingleTapUp split taps into a left half and a right half.
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowWidth = wm.getDefaultDisplay().getWidth(); // 获取屏幕的宽度
		// A click on the video closes an open list or settings panel. switchLayer toggles those
		// two layers, so calling it while the panel is shown hides it and returns to LAYER_MAIN.
		this.mMainPlayerController
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mChannelListView.isShown())
							switchLayer(LayerType.LAYER_LIST);
						else if (mChannelSettingView.isShown()) {
							switchLayer(LayerType.LAYER_SETTING);
						}
					}
				});
		mRateTipDialog = new RateTipDialog(mContext);
		mRateTipDialog.addRateDownCallback(mRateDownCallback);
	}

	public LiveTvView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LiveTvView(Context context) {
		this(context, null);
	}

	/**
	 * Registers the channel, program and category observers and six receivers. The play-menu
	 * filter's action is this class's package name, the same string LAYER_MENU puts in its
	 * "action" extra. The title view lives outside this view, so it is looked up from the root,
	 * and switchLayer needs it before the LIST, TITLE or SETTING layers can show.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mChannelManager.addChannelListObserver(this);
		mChannelManager.addProgramListObserver(this);
		mChannelCategoryManager.addCategoryObserver(this);
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		getContext().registerReceiver(mBrConnectivity, filter);
		IntentFilter playMenuFilter = new IntentFilter(getClass().getPackage()
				.getName());
		getContext().registerReceiver(mPlayMenuReceiver, playMenuFilter);
		IntentFilter timeUpdateFilter = new IntentFilter(
				Intent.ACTION_TIME_CHANGED);
		timeUpdateFilter
				.addAction("com.renmetor.superlauncher.decode_mode");
		getContext().registerReceiver(mTimeUpdateReceiver, timeUpdateFilter);
		IntentFilter dialogDismiss = new IntentFilter(
				"com.letv.launcher.dialog.dismiss");
		getContext().registerReceiver(mDialogDismissReceiver, dialogDismiss);
		mStreamRate = mPrefs.getString("pref_key_stream_rate", "1300");
		if (!TextUtils.isEmpty(mStreamRate)) {
			if (mStreamRate.length() < 2) {
				mStreamRate = "1300";
			}
		}
		IntentFilter loginFilter = new IntentFilter();
		loginFilter.addAction("com.letv.action.login_event");
		loginFilter.addAction("com.letv.action.logout_event");
		mContext.registerReceiver(mLoginReceiver, loginFilter);
		IntentFilter timeReportFilter = new IntentFilter();
		timeReportFilter.addAction("com.renmetor.superlauncher.TIME_REPORT");
		mContext.registerReceiver(mTimeReportReceiver, timeReportFilter);
		TimeReportUtil.startTimer(mContext);
		mTitleView = (TitleView) getRootView().findViewById(R.id.title_view);
	}

	/**
	 * Mirrors onAttachedToWindow. Unregistering a receiver that is not registered throws
	 * IllegalArgumentException, so attach and detach must stay paired.
	 */
	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(mBrConnectivity);
		getContext().unregisterReceiver(mPlayMenuReceiver);
		getContext().unregisterReceiver(mTimeUpdateReceiver);
		getContext().unregisterReceiver(mDialogDismissReceiver);
		mChannelManager.removeChannelListObserver(this);
		mChannelManager.removeProgramListObserver(this);
		super.onDetachedFromWindow();
		mContext.unregisterReceiver(mLoginReceiver);
		mContext.unregisterReceiver(mTimeReportReceiver);
		TimeReportUtil.stopTimer(mContext);
	}

	/**
	 * Cancels every runnable this view has stored in a field (debounce, stop, play, auto-advance,
	 * stream change and the mHandler switch runnable), so that none fires after stopping. It then
	 * dismisses the rate dialog and stops the player together with its download proxy.
	 * mSwitchChannel is removed from mHandler because it is posted there; the others sit on the
	 * view's own queue.
	 */
	public void stop() {
		if (mChannelRunnable != null)
			removeCallbacks(mChannelRunnable);
		if (mStopRun != null)
			removeCallbacks(mStopRun);
		if (mPlayRun != null)
			removeCallbacks(mPlayRun);
		if (mSwitchChannel != null)
			mHandler.removeCallbacks(mSwitchChannel);
		if (adjustRunnable != null)
			removeCallbacks(adjustRunnable);
		if (changeStreamRunnable != null)
			removeCallbacks(changeStreamRunnable);
		if (mRateTipDialog != null) {
			mRateTipDialog.cancelShowOrDismiss();
		}
		stop(true);
	}

	/**
	 * Stops the player and returns to the main layer but leaves queued runnables alone. The
	 * connectivity receiver uses it on network loss.
	 */
	public void stop(boolean stopDownloadProxy) {
		VideoPlayer.Parameters.StopArgs stopArgs = new VideoPlayer.Parameters.StopArgs();
		stopArgs.stopDownloadProxy = stopDownloadProxy;
		if (mMainPlayerController != null)
			mMainPlayerController.stop(stopArgs);
		switchLayer(LayerType.LAYER_MAIN);
	}

	/**
	 * Records switch method 3 and replays a channel. Before any play runnable has run (mPlayLast
	 * false), it plays the last remembered channel ename; afterwards it plays the jump channel if
	 * one is set, else the current index. Offline, it shows a loading prompt while connecting and
	 * the error background otherwise.
	 */
	public void resume() {
		mLastChannelSwitchMethod = 3;
		switchLayer(LayerType.LAYER_MAIN);
		if (DeviceUtil.isNetworkConnected(getContext())) {
			playChannel(!mPlayLast ? mChannelManager
					.getIndexOfChannelInfoWithEName(mChannelManager
							.getLastChannelEname(),
							"10")
					: (TextUtils.isEmpty(mChannelManager.getJumpChannel()) ? mChannelManager
							.getCurrentChannelIndex("10")
							: mChannelManager.getJumpChannelIndex()));
		} else {
			if (DeviceUtil.isNetworkConnecting(getContext())) {
				setNetworkErrorVisibility(View.GONE);
				mMainPlayerController.showPrompt(PromptView.PromptType.LOADING,
						R.string.status_networkconnecting);
			} else {
				setNetworkErrorVisibility(View.VISIBLE);
				mMainPlayerController.hidePrompt();
			}
		}
	}

	/**
	 * Rebuilds the scaled drawable whenever the weak reference has been cleared. The background is
	 * set even when hiding, so the drawable stays referenced by the view.
	 */
	private void setNetworkErrorVisibility(int visibility) {
		if (mReference == null || mReference.get() == null) {
			mReference = new WeakReference<BitmapDrawable>(Utilities
					.narrowBitmap(getContext(), R.drawable.network_error_bg));
		}
		mNetworkError.setBackgroundDrawable(mReference.get());
		mNetworkError.setVisibility(visibility);
	}

	/**
	 * Resets mErrorChannel so that failure counting in switchChannel restarts from the newly
	 * chosen channel.
	 */
	private void channelUp() {
		setChannelChangingState(true);
		switchLayer(LayerType.LAYER_MAIN);
		mErrorChannel = -1;
		adjustChannel(true);
	}

	private void channelDown() {
		setChannelChangingState(true);
		switchLayer(LayerType.LAYER_MAIN);
		mErrorChannel = -1;
		adjustChannel(false);
	}

	/**
	 * Back in touch mode is forwarded to the search desktop's ranking list. Every key event
	 * removes message 1, so interacting with the guide-opened channel list stops its 10 s
	 * auto-close.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (mSDV != null && mSDV.isShown() && isInTouchMode())
					mSDV.getRankingListView().onKeyBack();
			}
		}
		mHandler.removeMessages(1);
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Keys go to the current child layer unless they are global. Global keys are handled here even
	 * when a panel is open, so BACK or MENU act from any layer.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (getCurrentLayer() != this && !isGlobalKeyEvent(keyCode)) {
			handled = getCurrentLayer().onKeyDown(keyCode, event);
		} else {
			if (mSwitchDesktopGuide != null && mSwitchDesktopGuide.isShown()) {
				mSwitchDesktopGuide.hide();
			}

			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getRepeatCount() == 0) {
					switchLayer(LayerType.LAYER_MAIN);
				}
				break;
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
			case KeyEvent.KEYCODE_0:
				// The digit is keyCode minus KEYCODE_0: KEYCODE_5 (12) minus KEYCODE_0 (7) gives
				// 5. Digits are ignored while disconnected and on auto-repeat.
				if (event.getRepeatCount() == 0 && mConnected) {
					mChannelInfoView.inputChannel(this, keyCode
							- KeyEvent.KEYCODE_0);
				}
				break;
			case KeyEvent.KEYCODE_CHANNEL_UP:
				mLastChannelSwitchMethod = 1;
				channelUp();
				break;
			case KeyEvent.KEYCODE_CHANNEL_DOWN:
				mLastChannelSwitchMethod = 1;
				channelDown();
				break;
			// In remote-control mode the arrows step the channel directly, without channelUp's
			// layer reset. Otherwise DOWN opens the program gallery and UP is left unhandled so
			// that it propagates.
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (event.getRepeatCount() == 0) {
					if (mShowPlayControlLayer) {
						mErrorChannel = -1;
						adjustChannel(false);
					} else {
						switchLayer(LayerType.LAYER_PROGRAM);
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				if (event.getRepeatCount() == 0) {
					if (mShowPlayControlLayer) {
						mErrorChannel = -1;
						adjustChannel(true);
					} else {
						handled = false;
					}
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				if (event.getRepeatCount() == 0) {
					switchLayer(LayerType.LAYER_SETTING);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (event.getRepeatCount() == 0) {
					switchLayer(LayerType.LAYER_LIST);
				}
				break;
			case KeyEvent.KEYCODE_INFO:
				if (event.getRepeatCount() == 0) {
					switchLayer(LayerType.LAYER_INFO);
					if (!mShowPlayControlLayer) {
					} else {
					}
				}
				break;
			default:
				handled = false;
				break;
			}
		}
		return handled;
	}

	/**
	 * Only the remote-controller panel receives key-up events; every other layer reports them as
	 * unhandled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return (mCurrentLayer == LayerType.LAYER_REMOTE) ? mRemoteControllerView
				.onKeyUp(keyCode, event) : false;
	}

	/**
	 * The default branch clears ret and then falls through to break, so only the listed keys keep
	 * true. The position of default in the switch does not affect which branch matches.
	 */
	private boolean isGlobalKeyEvent(int keyCode) {
		boolean ret = true;
		switch (keyCode) {
		default:
			ret = false;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_INFO:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
		case KeyEvent.KEYCODE_0:
		case KeyEvent.KEYCODE_CHANNEL_UP:
		case KeyEvent.KEYCODE_CHANNEL_DOWN:
			break;
		}
		return ret;
	}

	/**
	 * The desktop checks compare DesktopManager's current index: 2 here, 3 for the app desktop and
	 * 1 for the search desktop.
	 */
	private boolean isTvDesktop() {
		DesktopManager desktopManager = DesktopManager.get(mContext);
		return desktopManager.getCurrentDesktopIndex() == 2;
	}

	private boolean isAppDesktop() {
		DesktopManager desktopManager = DesktopManager.get(mContext);
		return desktopManager.getCurrentDesktopIndex() == 3;
	}

	private boolean isSearchDesktop() {
		DesktopManager desktopManager = DesktopManager.get(mContext);
		return desktopManager.getCurrentDesktopIndex() == 1;
	}

	private LayerType mCurrentLayer = LayerType.LAYER_MAIN;
	private int mLookBack = -1;

	/**
	 * LIST and SETTING toggle, and a second call hides the panel and resets mCurrentLayer to MAIN.
	 * INFO toggles but keeps mCurrentLayer as INFO, which still routes keys to this view. PROGRAM
	 * and RECOMMEND fall to default: only mCurrentLayer changes, so key routing for PROGRAM moves
	 * to the gallery without any view being shown or hidden here.
	 */
	public void switchLayer(LayerType layer) {
		// releaseView nulls mRemoteControllerView, so after a release every call returns here
		// without changing layers.
		if (mChannelListView == null || mChannelInfoView == null
				|| mRemoteControllerView == null || mChannelSettingView == null
				|| mProgramGalleryView == null
				|| mCollectionManageView == null)
			return;

		// Off desktop index 2, only MAIN and VERIFY are accepted, and the rest are dropped before
		// mCurrentLayer is touched.
		if (layer != LayerType.LAYER_VERIFY && !isTvDesktop()
				&& layer != LayerType.LAYER_MAIN)
			return;

		mCurrentLayer = layer;
		switch (layer) {
		case LAYER_MAIN:
			mChannelListView.hide();
			mChannelInfoView.hide();
			mRemoteControllerView.hide();
			mChannelSettingView.hide();
			mProgramGalleryView.hide();
			mCollectionManageView.hide();
			setChannelStateForMenu(true);
			break;
		case LAYER_MENU:
			setChannelStateForMenu(false);
			mChannelListView.hide();
			mChannelInfoView.hide();
			mRemoteControllerView.hide();
			mChannelSettingView.hide();
			mProgramGalleryView.hide();
			// Asks another component to show the play menu. Its reply reaches mPlayMenuReceiver,
			// where resultcode 1 opens the list and 2 opens settings.
			Intent intent = new Intent("com.renmetor.action.playmenu");
			intent.putExtra("from", 1);
			intent.putExtra("settingstate", true);
			intent.putExtra("settingname", mContext
					.getString(R.string.right_bottom_menu_setting));
			intent.putExtra("action", getClass().getPackage().getName());
			getContext().sendBroadcast(intent);
			break;
		case LAYER_LIST:
			mChannelInfoView.hide();
			mRemoteControllerView.hide();
			mChannelSettingView.hide();
			mProgramGalleryView.hide();
			if (mChannelListView.isShown()) {
				mChannelListView.hide();
				mCurrentLayer = LayerType.LAYER_MAIN;
				setChannelStateForMenu(true);
			} else {
				mTitleView.hide();
				mForecastUtil.hideForecast();
				mChannelListView.show();
				setChannelStateForMenu(false);
			}
			break;
		case LAYER_INFO:
			mChannelListView.hide();
			mChannelSettingView.hide();
			mProgramGalleryView.hide();
			mRemoteControllerView.hide();
			if (mChannelInfoView.isShown()) {
				mChannelInfoView.hide();
			} else {
				mChannelInfoView.show();
			}
			break;
		case LAYER_TITLE:
			mChannelListView.hide();
			mChannelSettingView.hide();
			mChannelInfoView.hide();
			mRemoteControllerView.hide();
			mProgramGalleryView.hide();
			// A first press shows the title with focus. A press while it is shown but unfocused
			// gives it focus, and a press while it is focused hides it.
			if (mTitleView.isShown()) {
				if (mTitleView.hasFocus()) {
					mTitleView.hide();
				} else {
					mTitleView.shouldShowTemporaryWithFocus(true);
					mTitleView.requestFocus();
				}
				setChannelStateForMenu(true);
			} else {
				mTitleView.shouldShowTemporaryWithFocus(true);
				setChannelStateForMenu(false);
			}
			break;
		case LAYER_SETTING:
			mChannelListView.hide();
			mChannelInfoView.hide();
			mCollectionManageView.hide();
			mRemoteControllerView.hide();
			mProgramGalleryView.hide();
			if (mChannelSettingView.isShown()) {
				mChannelSettingView.hide();
				mCurrentLayer = LayerType.LAYER_MAIN;
				setChannelStateForMenu(true);
			} else {
				mTitleView.hide();
				mChannelSettingView.show();
				setChannelStateForMenu(false);
			}
			break;
		case LAYER_VERIFY:
			setChannelStateForMenu(false);
			break;
		case LAYER_REMOTE:
			mChannelListView.hide();
			mChannelSettingView.hide();
			mProgramGalleryView.hide();
			mChannelInfoView.hide();
			mRemoteControllerView.show();
			setChannelStateForMenu(false);
			break;
		// Only the channel list is hidden here, so other open panels stay up beneath the
		// collection manager, and the forecast view is released.
		case LAYER_COLLECTION:
			mChannelListView.hide();
			mCollectionManageView.show();
			setChannelStateForMenu(false);
			mForecastUtil.releaseView();
			break;
		default:
			break;
		}
	}

	public boolean hasFinishVerifed() {
		return mHasFinishVerified;
	}

	public boolean hasShowLiveGuide() {
		return mHasShowLiveTVGuide;
	}

	public View getCurrentLayer() {
		View layer = this;
		switch (mCurrentLayer) {
		case LAYER_LIST:
			layer = mChannelListView;
			break;
		case LAYER_PROGRAM:
			layer = mProgramGalleryView;
			break;
		case LAYER_SETTING:
			layer = mChannelSettingView;
			break;
		case LAYER_REMOTE:
			layer = mRemoteControllerView;
			break;
		case LAYER_COLLECTION:
			layer = mCollectionManageView;
			break;
		default:
			break;
		}
		return layer;
	}

	/**
	 * Routes channel-list events. A selection resolves the ename to its 1-based index in category
	 * "10", records switch method 5 and plays it. Choosing the default channel also stores its
	 * ename and index. switchLayer(MAIN) then hides the info bar that playChannel just opened; the
	 * debounce runnable shows it again 500 ms later.
	 */
	private ChannelMenu.OnChannelChangedListener mOnChannelChangedListener = new ChannelMenu.OnChannelChangedListener() {

		@Override
		public void onChannelHovered(String ename) {
		}

		@Override
		public void onChannelDismiss() {

		}

		@Override
		public void onChannelSelected(String ename) {
			mErrorChannel = -1;
			int index = mChannelManager.getIndexOfChannelInfoWithEName(ename,
					"10");
			mLastChannelSwitchMethod = 5;
			playChannel(index);
			if (ename.equals(mChannelManager.getDefaultChannel().channel_ename)) {
				mChannelManager.putChannelEname(ename, index);
			}
			switchLayer(LayerType.LAYER_MAIN);
		}

		@Override
		public void onShowCollectionMangeView() {
			switchLayer(LayerType.LAYER_COLLECTION);
		}
	};

	/**
	 * Shows the scanning prompt only when nothing is playing, so a running picture is not covered
	 * while the list refreshes.
	 */
	private void loadChannelList() {
		if (mMainPlayerController != null) {
			if (!mMainPlayerController.isPlaying())
				mMainPlayerController.showPrompt(PromptView.PromptType.LOADING,
						R.string.frequency_scanning);
			LetvLog.d("LiveTvView", "loadChannelList");
			mChannelManager.refreshChannelList();
		}
	}

	/**
	 * Message 0 adds the current channel to history; addChannelHistory sends it 3 s after playback
	 * starts. Message 1 calls switchLayer(LIST), which closes the list when it is open.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LetvLog.d("LiveTvView", "handleMessage: " + msg.what);
			switch (msg.what) {
			case 0:
				if (mChannelManager != null) {
					mChannelManager.addHistoryChannel(mChannelManager
							.getCurrentChannel());
				}
				break;
			case 1:// for guide
				switchLayer(LayerType.LAYER_LIST);
				break;
			}
		}
	};

	public boolean isPlaying() {
		return mMainPlayerController.isPlaying();
	}

	/**
	 * Plays the 1-based index in category "10". A request for the channel already playing, with no
	 * stream change and no deletion, only returns to the main layer, except in remote-control mode
	 * while the remote panel is open. Every other request chooses a stream and starts playback
	 * after a 500 ms debounce. isDelete forces a replay after the list has changed.
	 */
	public void playChannel(final int channelIndex, boolean isStreanChanged,
			boolean isDelete) {
		LetvLog.d("LiveTvView" + channelIndex);
		if (!DeviceUtil.isNetworkConnected(getContext())
				|| mMainPlayerController == null)
			return;
		LetvLog.d("LiveTvView", "playChannel---------------- ");
		bIsStreamChange = isStreanChanged;
		final ChannelManager cm = mChannelManager;
		if (!isStreanChanged
				&& !isDelete
				&& channelIndex == cm
						.getCurrentChannelIndex("10")
				&& mMainPlayerController.isPlaying()
				&& (!mShowPlayControlLayer || mCurrentLayer != LayerType.LAYER_REMOTE))
			switchLayer(LayerType.LAYER_MAIN);
		else {
			// mLookBack keeps the previous index for the action report.
			if (channelIndex != cm
					.getCurrentChannelIndex("10"))
				mLookBack = cm
						.getCurrentChannelIndex("10");
			if (mRateTipDialog != null) {
				mRateTipDialog.cancelShowOrDismiss();
			}
			String tmpUrlString = null;
			String urlString = null;
			String channelTitle = null;
			ChannelModel cInfo;
			ChannelStreamMode stream = null;
			List<ChannelModel> channelList = cm
					.getChannelList("10");
			// Indexes outside 1..size, including any index on an empty list, leave urlString null,
			// so nothing is scheduled and only the rate dialog is dismissed.
			if (channelList != null
					&& (channelIndex >= 1 && channelIndex <= channelList.size())) {
				cInfo = channelList.get(channelIndex - 1);
				urlString = cInfo.streamUrl;
				channelTitle = cInfo.channelName;
				stream = getChannelFromStream(cInfo);
				// A non-empty stream URL overrides the channel's streamUrl. On a stream change,
				// mStreamRate adopts the chosen stream's rate, so later channels prefer the same
				// quality.
				if (stream != null) {
					if (isStreanChanged) {
						mStreamRate = stream.rate;
					}
					tmpUrlString = stream.tv;
				}
				if (!TextUtils.isEmpty(tmpUrlString)) {
					urlString = tmpUrlString;
				}
			}
			final String title = channelTitle;
			final ChannelStreamMode channelStream = stream;
			mCurrentStream = stream;
			LetvLog.d("LiveTvView", "------playChannel channelUrl=" + urlString);
			if (!TextUtils.isEmpty(urlString)) {
				playUrl = urlString;
				if (DeviceUtil.isNetworkConnected(getContext())) {
					if (mChannelRunnable != null) {
						removeCallbacks(mChannelRunnable);
					}
					if (adjustRunnable != null) {
						removeCallbacks(adjustRunnable);
					}
					if (changeStreamRunnable != null) {
						removeCallbacks(changeStreamRunnable);
					}
					// The info bar opens at once only for channel changes; quality switches keep
					// the current screen.
					if (!isStreanChanged) {
						switchLayer(LayerType.LAYER_INFO);
					}
					final int newChannelIndex = channelIndex;
					// Runs after 500 ms. It captures the outgoing channel before
					// setCurrentChannelIndex so that the stop arguments can tell whether that
					// channel was defined. mPlayLast becomes true here, which changes how resume
					// and onChannelChanged pick a channel.
					postDelayed(mChannelRunnable = new Runnable() {
						@Override
						public void run() {
							if (mMainPlayerController != null) {
								mPlayLast = true;
								mChannelInfoView.hide();
								final ChannelModel last = mChannelManager
										.getCurrentChannel();
								// The current index changes only when this runnable runs, so
								// getCurrentChannelIndex returns the old channel throughout the
								// debounce window.
								cm.setCurrentChannelIndex(newChannelIndex);
								LetvLog.d("LiveTvView", "lastName="
										+ last.channelName + ";nowName=" + title);
								if (!isStreanChanged) {
									switchLayer(LayerType.LAYER_INFO);
									cm.refreshProgramInfo(cm
											.getCurrentChannel());
									if (mForecastUtil != null) {
										mForecastUtil.startForecastTimer();
									}
									mMainPlayerController
											.updateProgramWater();
								}
								if (!isStreanChanged) {
									mChannelSwitchPrompt
											.setChannelInfoText(title);
									mChannelSwitchPrompt
											.setVisibility(View.VISIBLE);
									mMainPlayerController.hidePrompt();
								} else {
									if (mChannelManager
											.isDefinedChannel(mChannelManager
													.getCurrentChannel())) {
										mChannelSwitchPrompt
												.setChannelInfoText(mChannelSettingView
														.getCurrentSrouceName());
										mChannelSwitchPrompt
												.setVisibility(View.VISIBLE);
										mMainPlayerController.hidePrompt();
									} else {
										mMainPlayerController
												.showPrompt(
														PromptView.PromptType.LOADING,
														R.string.prompt_loading);
									}
								}
								// Clears stop, play and switch runnables left by an earlier
								// request, so that an older channel cannot start after this one.
								if (mStopRun != null)
									removeCallbacks(mStopRun);
								if (mPlayRun != null)
									removeCallbacks(mPlayRun);
								if (mSwitchChannel != null)
									mHandler.removeCallbacks(mSwitchChannel);
								mStopRun = new Runnable() {
									@Override
									public void run() {
										final VideoPlayer.Parameters.StopArgs stopArgs = new VideoPlayer.Parameters.StopArgs();
										stopArgs.stopDownloadProxy = true;
										if (mChannelManager
												.isDefinedChannel(last))
											stopArgs.defined = true;
										mMainPlayerController.stop(stopArgs);
									}
								};
								LetvLog.d("LiveTvView",
										"--useBaiduPlayer--"
												+ BaiduPlayerConfigure.useBaiduPlayer
												+ ";mPlayRun=" + mPlayRun);
								// Resetting mHasError gives each new channel its own single retry
								// in OnStop and onError.
								mHasError = false;
								// Repeats the prompt update because it may run long after being
								// built, from onCompletion or onError. It reads the playUrl field
								// at run time rather than a value captured when the runnable was
								// built.
								mPlayRun = new Runnable() {
									@Override
									public void run() {
										if (!isStreanChanged) {
											mChannelSwitchPrompt
													.setChannelInfoText(title);
											mChannelSwitchPrompt
													.setVisibility(View.VISIBLE);
											mMainPlayerController
													.hidePrompt();
										} else {
											if (mChannelManager
													.isDefinedChannel(mChannelManager
															.getCurrentChannel())) {
												mChannelSwitchPrompt
														.setChannelInfoText(mChannelSettingView
																.getCurrentSrouceName());
												mChannelSwitchPrompt
														.setVisibility(View.VISIBLE);
												mMainPlayerController
														.hidePrompt();
											} else {
												mMainPlayerController
														.showPrompt(
																PromptView.PromptType.LOADING,
																R.string.prompt_loading);
											}
										}
										final VideoPlayer.Parameters.PlayArgs playArgs = new VideoPlayer.Parameters.PlayArgs();
										LetvLog.d("LiveTvView", "------ playUrl = " + playUrl);
										playArgs.uri = Uri
												.parse(playUrl.trim());
										if (channelStream != null)
											playArgs.rate = channelStream.rate;
										ChannelModel temp = mChannelManager
												.getCurrentChannel();
										if (mChannelManager
												.isDefinedChannel(temp)) {
											playArgs.defined = true;
											playArgs.uri = Uri.parse(playUrl
													.trim());
										}
										mMainPlayerController.play(playArgs);
										mCurrentPlayUrl = playUrl;
										mStartPlayTimeMillis = System
												.currentTimeMillis();
										// Reporting and real-played-index tracking happen only
										// while connected and only for channels that are not
										// defined: an init log, a play log, the start of play
										// timing, and action 16 with the switch method, the
										// previous index and the new index.
										if (mConnected
												&& !mChannelManager
														.isDefinedChannel(temp)) {
											NielsenMonitor.monitorLivePlay(
													temp.channelId,
													temp.channelName);
											mChannelManager
													.setRealPlayedChannelIndex(newChannelIndex);
											PlayReportInfo log = mReportLogUtil
													.createPlayReportInfo(
															"init",
															isStreanChanged,
															mCurrentPlayUrl,
															mStartPlayTimeMillis);
											playArgs.uuid = log.getUuid();
											playArgs.cuid = mReportLogUtil
													.getCuid(getContext());
											mReportLogUtil
													.reportPlayLog(log);
											PlayReportInfo info = mReportLogUtil
													.createPlayReportInfo(
															"play");
											mReportLogUtil
													.reportPlayLog(info);
											mReportLogUtil.startPlay();
											ActionReportInfo actionLog = mReportLogUtil
													.createActionReportInfo(
															"16",
															mLastChannelSwitchMethod,
															mLookBack,
															newChannelIndex);
											mReportLogUtil
													.reportActionLog(actionLog);
										}
									}
								};
								// With useBaiduPlayer 0 or 2 both runnables are queued on this
								// view: stop at 10 ms (immediately on a stream change) and play at
								// 50 ms, so stop runs first. Otherwise stop is posted at once, and
								// play is queued only if the player is idle. When the player is
								// busy, mPlayRun stays set for onCompletion or onError to post.
								// Nulling it after queuing does not cancel the queued run; it only
								// tells those callbacks that nothing is pending.
								if (BaiduPlayerConfigure.useBaiduPlayer == 0
										|| BaiduPlayerConfigure.useBaiduPlayer == 2) {
									if (!isStreanChanged) {
										postDelayed(mStopRun, 10);
										postDelayed(mPlayRun, 50);
									} else {
										post(mStopRun);
										postDelayed(mPlayRun, 50);
									}
								} else {
									post(mStopRun);
									if (mMainPlayerController
											.getBaiduPlayerStatus() == BaiduPlayer.PLAYER_STATUS.PLAYER_IDLE) {
										postDelayed(mPlayRun, 50);
										mPlayRun = null;
									}
								}
								// The first play on desktop index 2 opens the channel list, and
								// message 1 closes it again after 10 s.
								if (isfirstPaly
										&& PreferenceHelper.getDesktopFinalIndex(getContext()) == 2
										&& mSwitchDesktopGuide != null
										&& !mSwitchDesktopGuide.isShown()) {
									switchLayer(LayerType.LAYER_LIST);
									mHandler.sendEmptyMessageDelayed(1, 10000);
									isfirstPaly = false;
								}
							}
						}
					}, 500);
				}
			}

		}

	}

	/**
	 * Chooses a stream for the channel. First it takes an exact match of the remembered rate in
	 * mChannelMemory. Failing that, it takes the first entry of a defined channel, or the first
	 * entry whose rate equals mStreamRate or parses higher. For rates 800, 1300, 3000 and
	 * mStreamRate 1000 this picks 1300, and for mStreamRate 5000 nothing matches and the last
	 * entry is used. A rate that does not parse throws, the exception is caught, and it also falls
	 * back to the last entry. A null or empty list returns null.
	 */
	private ChannelStreamMode getChannelFromStream(ChannelModel cm) {
		List<ChannelStreamMode> list = mChannelManager
				.getStreamByChannelEname(cm.channel_ename);
		ChannelStreamMode mode = null;
		if (list != null && list.size() > 0) {
			try {
				String menory = ChannelManager.mChannelMemory
						.get(cm.channel_ename);
				LetvLog.d("LiveTvView", "getChannelFromStream menory = "
						+ menory);
				if (!TextUtils.isEmpty(menory)) {
					for (ChannelStreamMode stream : list) {
						LetvLog.d("LiveTvView",
								"getChannelFromStream stream.rate = "
										+ stream.rate + ";tv=" + stream.tv);
						if (stream.rate != null
								&& stream.rate
										.equals(ChannelManager.mChannelMemory
												.get(cm.channel_ename))) {
							mode = stream;
							break;
						}
					}
				}
				// no remembered rate matched: fall back to the defined channel's first stream or the preferred rate
				if (mode == null) {
					if (mChannelManager.isDefinedChannel(cm)) {
						mode = list.get(0);
					} else {
						for (ChannelStreamMode stream : list) {
							LetvLog.d("LiveTvView", "getChannelFromStream rate="
									+ stream.rate + ";tv=" + stream.tv);
							if (mStreamRate.equals(stream.rate)
									|| Integer.parseInt(stream.rate) > Integer
											.parseInt(mStreamRate)) {
								mode = stream;
								break;
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (mode == null) {
				mode = list.get(list.size() - 1);
			}
		}
		return mode;
	}

	public String getCurrentStreamRate() {
		return mStreamRate;
	}

	/**
	 * Falls back to computing the stream for the current channel when no playChannel call has
	 * stored one.
	 */
	public ChannelStreamMode getCurrentStream() {
		if (mCurrentStream != null) {
			return mCurrentStream;
		} else {
			return getChannelFromStream(mChannelManager.getCurrentChannel());
		}
	}

	public void playChannel(int channelIndex) {
		playChannel(channelIndex, false, false);
	}

	/**
	 * Stops the player and its proxy and clears the time overlay and the corner icon, leaving the
	 * view ready for an error prompt.
	 */
	private void stopChannel() {
		LetvLog.d("stopChannel");
		final VideoPlayer.Parameters.StopArgs stopArgs = new VideoPlayer.Parameters.StopArgs();
		stopArgs.stopDownloadProxy = true;
		mMainPlayerController.stop(stopArgs);
		mTimeReport.setVisibility(View.GONE);
		hideConnerIcon();
	}

	/**
	 * Wraps around the list: with 20 channels, up from 20 gives 1 and down from 1 gives 20. An
	 * empty list yields 1, which playChannel's range check then rejects. byUser false records
	 * switch method 3, and canWrite is set before playing.
	 */
	protected void adjustChannel(final boolean isIncrease, boolean byUser) {
		ChannelManager cm = mChannelManager;
		int currentIndex = cm
				.getCurrentChannelIndex("10");
		int channelCount = 0;
		List<ChannelModel> channelList = cm
				.getChannelList("10");
		int nextIndex = 1;
		if (channelList != null
				&& (channelCount = channelList.size()) > 0) {
			if (isIncrease) {
				nextIndex = currentIndex + 1 > channelCount ? 1
						: currentIndex + 1;
			} else {
				nextIndex = currentIndex - 1 < 1 ? channelCount
						: currentIndex - 1;
			}
		}

		LetvLog.d("Play next channel: " + nextIndex);
		if (!byUser) {
			mLastChannelSwitchMethod = 3;
		}
		ChannelManager.canWrite = true;
		playChannel(nextIndex);
	}

	protected void adjustChannel(final boolean isIncrease) {
		adjustChannel(isIncrease, true);
	}

	/**
	 * Adjusts the music stream by one step and shows the system volume UI.
	 */
	protected void adjustVolume(final boolean isIncrease) {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				isIncrease ? AudioManager.ADJUST_RAISE
						: AudioManager.ADJUST_LOWER,
				AudioManager.FLAG_SHOW_UI);
	}

	/**
	 * Replays playUrl; nothing is replayed before a channel has played in this view.
	 */
	public void changeDecodeMode() {
		// Re-applies the constructor's listener choice using the current useBaiduPlayer value. A
		// listener registered earlier is not removed here.
		if (BaiduPlayerConfigure.useBaiduPlayer == 1
				|| BaiduPlayerConfigure.useBaiduPlayer == 3)
			mMainPlayerController.addBaiduPlayerListener(this);
		else
			mMainPlayerController.addStateChangeListener(this);
		if (DesktopUtils.isVideoOn(getContext()) && playUrl != null) {
			mChannelSwitchPrompt.setVisibility(View.GONE);
			mHasError = false;
			mMainPlayerController.playOnCompletion(-1, playUrl.trim());
			mMainPlayerController.showPrompt(
					PromptView.PromptType.SPEED, R.string.prompt_loading);
		}
	}

	/**
	 * Reacts to ChannelManager change codes. Playback may start only when this view is shown and
	 * the network is connected, and only on the TV desktop or with video enabled on the app or
	 * search desktop. Codes 1 and 5 restart a dead player or move to the remembered channel. Codes
	 * 2 and 3 update the collection option for the current channel. Code 9 replays after a
	 * deletion, and code 10 re-applies the remembered rate.
	 */
	@Override
	public void onChannelChanged(int type, Object obj) {
		boolean isAbove4 = (isAppDesktop() || isSearchDesktop())
				&& DesktopUtils.isVideoOn(getContext());
		boolean isTvAbove4 = isAbove4 || isTvDesktop();
		// View.isShown is true only when this view and every ancestor are visible.
		isAbove4 = isTvAbove4 && isShown();
		isAbove4 = isAbove4 && DeviceUtil.isNetworkConnected(getContext());
		switch (type) {
		case 1:
			if (isAbove4) {
				if (mMainPlayerController == null) {
					break;
				}
				mMainPlayerController.hidePrompt();
				if (!mMainPlayerController.isAlive()) {
					int index;
					if (!mPlayLast) {
						index = mChannelManager.getIndexOfChannelInfoWithEName(
								mChannelManager.getLastChannelEname(),
								"10");
					} else {
						index = mChannelManager
								.getCurrentChannelIndex("10");
					}
					playChannel(index);
				} else {
					int index;
					if (!mPlayLast){
						index = mChannelManager.getIndexOfChannelInfoWithEName(
								mChannelManager.getLastChannelEname(),
								"10");
						// While no play runnable has run, a live player switches to the remembered
						// channel only when that channel differs from the current one and has an
						// index above 1.
						if (index > 1 && !mChannelManager.getLastChannelEname()
								.equals(mChannelManager.getCurrentChannelEName())) {
							playChannel(index);
						}
					}
				}
			}
			// The list refreshes only when the category being viewed is the current channel's
			// class.
			if (mChannelCategoryManager.getCurrentCategoryCode().equals(
					mChannelManager.getCurrentChannel().channelClass)) {
				mChannelListView.refreshChannel(mChannelCategoryManager
						.getCurrentCategoryCode());
			}
			break;
		case 4:
			if (obj != null && "1".equals(mChannelCategoryManager.getCurrentCategoryCode())) {
				mChannelListView.refreshChannel("1");
			}
			break;
		case 10:
			String streamRate = ChannelManager.mChannelMemory
					.get(mChannelManager.getCurrentChannelEName());
			LetvLog.d("LiveTvView", "source_delet streamRate = " + streamRate);
			setStreamRate(streamRate);
			break;
		case 5:
			if(mMainPlayerController != null){
				mMainPlayerController.updateProgramWater();
				if (isAbove4) {
				mMainPlayerController.hidePrompt();
				if (!mMainPlayerController.isAlive()) {
					int index;
					if (!mPlayLast) {
						index = mChannelManager.getIndexOfChannelInfoWithEName(
								mChannelManager.getLastChannelEname(),
								"10");
					} else {
						index = mChannelManager
								.getCurrentChannelIndex("10");
					}
					playChannel(index);
				} else {
					int index;
					if (!mPlayLast) {
						index = mChannelManager.getIndexOfChannelInfoWithEName(
								mChannelManager.getLastChannelEname(),
								"10");
						if (index > 1 && !mChannelManager.getLastChannelEname()
								.equals(mChannelManager.getCurrentChannelEName())) {
							playChannel(index);
						}
					}
				}
			}
			if (mChannelCategoryManager.getCurrentCategoryCode().equals(
					mChannelManager.getCurrentChannel().channelClass)) {
				mChannelListView.refreshChannel(mChannelCategoryManager
						.getCurrentCategoryCode());
			}
			}
			break;
		case 2:
			if (obj != null) {
				ChannelModel channel = mChannelManager.getCurrentChannel();
				if (channel.channelId.equals(obj)) {
					mChannelSettingView.setCollectionOptionValue(getResources()
							.getString(R.string.collection_cancel));
				}
				if ("2".equals(mChannelCategoryManager.getCurrentCategoryCode())) {
					mChannelListView
							.refreshChannel("2");
				}
			}
			break;
		case 3:
			if (obj != null) {
				ChannelModel channel = mChannelManager.getCurrentChannel();
				if (channel.channelId.equals(obj)) {
					mChannelSettingView.setCollectionOptionValue(getResources()
							.getString(R.string.search_collection));
				}
				if ("2".equals(mChannelCategoryManager.getCurrentCategoryCode())) {
					mChannelListView
							.refreshChannel("2");
				}
			}
			break;
		case 8:
			if ("5".equals(mChannelCategoryManager.getCurrentCategoryCode())
					&& mChannelListView.isShown()) {
				mChannelListView.refreshChannel(mChannelCategoryManager
						.getCurrentCategoryCode());
			}
			break;
		// When category "5" is empty, the last channel of "10" is played. Otherwise the current
		// index is clamped to the new size: with 11 channels left and index 12, channel 11 plays.
		// isDelete forces the replay even when the index is unchanged.
		case 9:
			int indexTemp;
			int total = mChannelManager.getChannelCount("5");
			if (total == 0) {
				indexTemp = mChannelManager
						.getChannelCount("10");
			} else {
				indexTemp = mChannelManager.getCurrentChannelIndex();
				List<ChannelModel> channelList = mChannelManager
						.getChannelList("10");
				if (channelList != null) {
					int count = channelList.size();
					if (count < indexTemp) {
						indexTemp = count;
					}
				}
			}
			playChannel(indexTemp, false, true);
			break;
		default:
			break;
		}
	}

	/**
	 * New program data restarts the forecast timer and refreshes the program watermark.
	 */
	@Override
	public void onProgramChanged(List<ProgramList.ProgramInfo> programInfos) {
		if (mForecastUtil != null) {
			mForecastUtil.startForecastTimer();
		}
		if (mMainPlayerController != null) {
			mMainPlayerController.updateProgramWater();
		}
	}

	public TVPlayerController getVideoPlayerController() {
		return mMainPlayerController;
	}

	/**
	 * With an animation, cancels the pending history record and shows a screenshot over the player
	 * while the view animates out (skipped on the mstar801 product flag). The screenshot is
	 * cleared and playback stopped only when the animation ends. Without an animation it hides and
	 * stops at once.
	 */
	public void hide(int hideAnimation) {
		switchLayer(LayerType.LAYER_MAIN);
		if (hideAnimation > 0) {
			cancleAddChannelHistory();
			if (!mMstar801) {
				Bitmap bitmap = HideFuntionUtil.screenshot(getWidth(),
						getHeight(), 20000, 29999);
				mScreenShot.setImageBitmap(bitmap);
			}
			mScreenShot.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(getContext(),
					hideAnimation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mScreenShot.setImageBitmap(null);
					mScreenShot.setVisibility(View.GONE);
					setVisibility(View.GONE);
					stop();
				}
			});
			startAnimation(animation);
		} else {
			setVisibility(View.GONE);
			stop();
		}
	}

	/**
	 * Starts playback through resume before becoming visible, and clears any screenshot left by
	 * hide.
	 */
	public void show(int showAnimation) {
		resume();
		if (showAnimation > 0) {
			mScreenShot.setImageBitmap(null);
			mScreenShot.setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(getContext(),
					showAnimation);
			startAnimation(animation);
		}
		setVisibility(View.VISIBLE);
	}

	/**
	 * On the main layer every touch goes to the gesture detector and is consumed here, so child
	 * views get none. On other layers dispatch is normal, and message 1 is removed as in
	 * dispatchKeyEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = true;
		if (getCurrentLayer() == this) {
			mGestureDetector.onTouchEvent(ev);
		} else {
			mHandler.removeMessages(1);
			handled = super.dispatchTouchEvent(ev);
		}
		return handled;
	}

	/**
	 * Switch method passed to action reports: 1 for channel keys, 5 for list selection, 3 for
	 * resume and automatic advance.
	 */
	public int mLastChannelSwitchMethod = 3;
	private Runnable mConnerIconRun = null;
	private int mTimeCounter = 0;
	/**
	 * False until the first debounce runnable runs. Before that, resume and onChannelChanged pick
	 * the last remembered ename; afterwards they pick the current or jump index.
	 */
	private boolean mPlayLast = false;
	private boolean mMstar801;

	/**
	 * On loss of connectivity, stops playback and the proxy and shows the error background. On any
	 * other connectivity broadcast it hides the error, marks the view connected and, if the active
	 * network is connected, replays the current channel when there is more than one channel and
	 * the view is shown, then refreshes the list.
	 */
	private BroadcastReceiver mBrConnectivity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
					false)) {
				mConnected = false;
				stop(true);
				setNetworkErrorVisibility(View.VISIBLE);
				mChannelSwitchPrompt.setVisibility(View.GONE);
				mMainPlayerController.hidePrompt();
			} else {
				setNetworkErrorVisibility(View.GONE);
				mConnected = true;
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (mChannelManager
							.getChannelCount("10") > 1) {
						if (isShown())
							playChannel(mChannelManager
									.getCurrentChannelIndex("10"));
					}
					loadChannelList();
				}
			}
		}
	};

	/**
	 * After a clock change with no program data loaded, asks ChannelManager to update the
	 * channels' times and restarts the time report timer. The decode-mode action replays through
	 * changeDecodeMode.
	 */
	private BroadcastReceiver mTimeUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LetvLog.d("TimeUpdate receiver: " + intent);
			if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
				Map<String, List<ProgramList.ProgramInfo>> proMap = ChannelManager
						.getInstance(getContext()).getProgramInfosMap();
				if (proMap == null || proMap.isEmpty()) {
					List<ChannelModel> channelList = mChannelManager
							.getChannelList("10");
					if (channelList != null && !channelList.isEmpty()) {
						ChannelManager.getInstance(getContext())
								.setChannelTimeUpdate(channelList);
					}
					TimeReportUtil.startTimer(mContext);
				}
			} else if ("com.renmetor.superlauncher.decode_mode".equals(intent
					.getAction())) {
				changeDecodeMode();
			}
		}

	};
	/**
	 * Reply to the LAYER_MENU broadcast: 1 toggles the channel list, 2 toggles settings, and other
	 * codes are ignored.
	 */
	private BroadcastReceiver mPlayMenuReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int resultCode = intent.getIntExtra("resultcode", 0);
				switch (resultCode) {
				case 1:
					switchLayer(LayerType.LAYER_LIST);
					break;
				case 2:
					switchLayer(LayerType.LAYER_SETTING);
					break;
				default:
					break;
				}
			}
		}
	};

	private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (getCurrentLayer() == LiveTvView.this) {
				// Taps at x up to half the width open the list, and the rest open settings: on a
				// 1920-wide screen x 960 opens the list and 961 opens settings.
				if (e.getX() <= windowWidth / 2)
					switchLayer(LayerType.LAYER_LIST);
				else
					switchLayer(LayerType.LAYER_SETTING);
			}
			return false;
		}

		// Ignored while desktops are switching or when either event is missing. A mostly
		// horizontal fling toward the left of more than 120 px, faster than SNAP_VELOCITY, moves
		// to the right desktop; a rightward fling does nothing. Vertically, dragging up from y 600
		// to 400 (200 > 120) steps the channel up, and dragging down steps it down.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (DesktopManager.get(mContext).isSwitching()) {
				return true;
			}

			if (e1 == null || e2 == null) {
				return true;
			}
			if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
				if (e1.getX() - e2.getX() < -120
						&& Math.abs(velocityX) > SNAP_VELOCITY) {
				} else if (e1.getX() - e2.getX() > 120
						&& Math.abs(velocityX) > SNAP_VELOCITY) {
					toRightDesktop();
				}
			} else {
				if (e1.getY() - e2.getY() > 120
						&& Math.abs(velocityY) > SNAP_VELOCITY) {
					channelUp();
				} else if (e1.getY() - e2.getY() < -120
						&& Math.abs(velocityY) > SNAP_VELOCITY) {
					channelDown();
				}
			}
			return true;

		}

		private void toRightDesktop() {
			DesktopManager.get(mContext).switchToRightDesktop();
		}

	};

	/**
	 * Minimum fling speed in pixels per second, the unit GestureDetector reports.
	 */
	private static final int SNAP_VELOCITY = 100;

	/**
	 * Both login and logout refresh the user info used by the play reports.
	 */
	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.letv.action.login_event".equals(action)) {

			} else if ("com.letv.action.logout_event".equals(action)) {

			}
			mReportLogUtil.getUserInfo(mContext);
		}
	};

	/**
	 * Shows the time text for 30 s, and only while playing. Each broadcast posts its own hide, so
	 * overlapping broadcasts hide the text 30 s after the earlier one.
	 */
	private BroadcastReceiver mTimeReportReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mMainPlayerController == null
					|| !mMainPlayerController.isPlaying()) {
				return;
			}
			mTimeReport.setVisibility(View.VISIBLE);
			mTimeReport.setText(TimeReportUtil.getTimeString());
			mTimeReport.postDelayed(new Runnable() {

				@Override
				public void run() {
					mTimeReport.setVisibility(View.GONE);
				}
			}, 30000L);
		}
	};

	/**
	 * One-retry flag for the OnStop and onError paths. It is reset by playChannel and
	 * changeDecodeMode.
	 */
	private boolean mHasError = false;
	private BroadcastReceiver mDialogDismissReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isTvDesktop()) {
				setChannelStateForMenu(true);
			}
		}
	};
	/**
	 * When the collection manager hides, the channel list is reopened unless it is already
	 * showing.
	 */
	private CollectionManageView.OnCollectionViewListener mCollectionListener = new CollectionManageView.OnCollectionViewListener() {

		@Override
		public void onHide() {
			if (!mChannelListView.isShown())
				switchLayer(LayerType.LAYER_LIST);
		}

		@Override
		public void onInvisible() {
			mChannelListView.setShowCollectionView(false);
		}
	};

	/**
	 * Delayed switchChannel posted on mHandler by onError. Keeping it in this field lets stop and
	 * playChannel remove it.
	 */
	private Runnable mSwitchChannel = null;

	/**
	 * With the system guide setting at 1 (the default), guide 1 is shown at most once. Hiding it
	 * removes the guide view, shows the title and indicator, and opens the channel list with a 10
	 * s auto-close. With the setting off, the title and indicator are shown the first time only.
	 */
	public void showLiveTvGuide() {
		int guideSetting = Settings.System.getInt(mContext
				.getContentResolver(), "letv_system_guide", 1);
		if (guideSetting == 1) {
			if (!mHasShowLiveTVGuide) {
				if (!mGuideShowUtil
						.shouldShowGuide(1)) {
					mHasShowLiveTVGuide = true;
				} else {
					mGuideShowUtil.setHasShowGuide(1);
					mSwitchDesktopGuide.show();
					mSwitchDesktopGuide
							.setHideListener(new LiveTvGuideView.HideListener() {
								@Override
								public void onHide() {
									removeView(mSwitchDesktopGuide);
									mSwitchDesktopGuide = null;
									showTitleAndIndicator();
									mHasShowLiveTVGuide = true;
									switchLayer(LayerType.LAYER_LIST);
									mHandler.sendEmptyMessageDelayed(1, 10000);

								}
							});
				}
			}
		} else {
			if (!mHasShowLiveTVGuide) {
				showTitleAndIndicator();
			}
			mHasShowLiveTVGuide = true;
		}
	}

	/**
	 * Both views live outside this view, so they are found from the root view.
	 */
	public void showTitleAndIndicator() {
		HomeIndicatorLayout indicator = (HomeIndicatorLayout) getRootView()
				.findViewById(R.id.indicator_layout);
		indicator.show();
		indicator.updateHomeIndicator();
		TitleView titleView = (TitleView) getRootView().findViewById(
				R.id.title_view);
		titleView.shouldShowTemporary(true);
	}

	/**
	 * Restarts the cycle from tick 0 and reschedules it every 30 s. Only one instance runs because
	 * the previous runnable is removed first.
	 */
	public void showConnerIcon() {
		if (mConnerIconRun != null) {
			removeCallbacks(mConnerIconRun);
		}
		mTimeCounter = 0;
		mConnerIconRun = new Runnable() {
			@Override
			public void run() {
				if (mTimeCounter <= WATERMAK_4MIN) {
					switchRightbottomIcon(WATERMARK);
					mTimeCounter += 1;
				} else if (mTimeCounter == THEATERMARK_30SEC) {
					switchRightbottomIcon(THEATERMARK);
					mTimeCounter += 1;
				} else if (mTimeCounter == PROGRAMINFO_30SEC) {
					switchRightbottomIcon(PROGRAMINFO);
					mTimeCounter = 0;
				}
				postDelayed(mConnerIconRun, 30000);
			}
		};
		post(mConnerIconRun);
	}

	/**
	 * The watermark is read from files/watermark under a 16-character MD5 of its URL. A watermark
	 * type without a URL, or a program-info type with no current program, reaches the file load
	 * with iconUrlString unchanged. A missing file decodes to null and clears the image. The
	 * theater type returns without change, so the previous icon stays.
	 */
	private void switchRightbottomIcon(String type) {
		ChannelModel channelInfo = mChannelManager.getCurrentChannel();
		String iconUrlString = "";
		ProgramList.ProgramInfo currentProgram = mChannelManager.getCurrentProgramInfo();
		if (type.equals(WATERMARK) && !TextUtils.isEmpty(channelInfo.watermarkUrl)) {
			iconUrlString = channelInfo.watermarkUrl;
		} else if (type.equals(THEATERMARK)) {
			return;
		} else if (type.equals(PROGRAMINFO) && currentProgram != null) {
			mWaterMark.setVisibility(View.GONE);
			mProgramTitle.setVisibility(View.VISIBLE);
			mProgramTitle.setText(currentProgram.getTitle());
			mProgramTitle.setSelected(true);
			return;
		}
		if (mProgramTitle.isShown()) {
			mProgramTitle.setVisibility(View.GONE);
		}
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(dm);
		File file = new File(mContext.getFilesDir(), "watermark");
		if (!file.exists())
			file.mkdirs();
		File iconFile = new File(file, MD5Util.get16MD5LowerCase(iconUrlString));
		Bitmap bitmap = BitmapFactory
				.decodeFile(iconFile.getAbsolutePath());
		// On density 1.0 screens the icon is scaled to 67%: a 150x60 image becomes about 100x40.
		if (dm.density == 1.0 && bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postScale(0.67F,
					0.67F);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}
		mWaterMark.setImageBitmap(bitmap);
		mWaterMark.setVisibility(View.VISIBLE);
	}

	/**
	 * Stops the corner cycle and hides both the watermark and the program title.
	 */
	public void hideConnerIcon() {
		removeCallbacks(mConnerIconRun);
		mTimeCounter = 0;
		mWaterMark.setVisibility(View.GONE);
		mProgramTitle.setVisibility(View.GONE);
	}

	public void resetDefaultDisplay() {
		mChannelSettingView.resetDisplayMode();
	}

	/**
	 * Ignores empty values and the current rate. A defined channel keeps mStreamRate unchanged but
	 * is still replayed. The replay passes isStreanChanged, so the info bar is skipped and
	 * playChannel adopts the chosen stream's rate.
	 */
	public void setStreamRate(final String streamRate) {
		if (!TextUtils.isEmpty(streamRate)) {
			LetvLog.d("LiveTvView", "setStreamRate new = " + streamRate
					+ ";last = " + mStreamRate);
			if (!streamRate.equals(mStreamRate)) {
				if (!mChannelManager.isDefinedChannel(mChannelManager
						.getCurrentChannel()))
					mStreamRate = streamRate;
				LetvLog.d("LiveTvView", " new  ");
				if (DeviceUtil.isNetworkConnected(getContext()))
					playChannel(mChannelManager
							.getCurrentChannelIndex("10"),
							true, false);
			}
		}

	}

	@Override
	public void onPlay(MediaPlayer mp, int width, int height) {
		LetvLog.d("LiveTvView", "onPlay");
		onPlayHandler();
	}

	/**
	 * Shared by onPlay and onPrepared. It clears mPlayRun so that later completion or error
	 * callbacks cannot replay, hides the prompts, restarts the corner cycle, queues the 3 s
	 * history record and ends the changing state.
	 */
	public void onPlayHandler() {
		LetvLog.d("LiveTvView", "onPlayHandler");
		mPlayRun = null;
		mChannelSwitchPrompt.setVisibility(View.GONE);
		mMainPlayerController.hidePrompt();
		mTimeCounter = 0;
		showConnerIcon();
		if (mResetDefaultDisplay) {
			resetDefaultDisplay();
		}
		addChannelHistory();
		setChannelChangingState(false);
	}

	@Override
	public void OnBufferingStart(MediaPlayer mp, int what, int extra) {
		LetvLog.d("LiveTvView", "OnBufferingStart");
		mChannelSwitchPrompt.setVisibility(View.GONE);
		mMainPlayerController.showPrompt(PromptView.PromptType.SPEED,
				R.string.prompt_loading);
		jumpDown();
	}

	/**
	 * 清晰度自动切换至相邻的更低的清晰度
	 */
	public void jumpDown() {
		// Skipped for 1080p and 4K channels. The dialog gets the current rate and is shown after
		// its delay; the buffering-end callbacks cancel it.
		if (!mChannelManager.isCurrentPlay1080pChannel()
				&& !mChannelManager.isCurrentPlay4kChannel()) {
			mRateTipDialog.setCurrentRate(mStreamRate);
			mRateTipDialog.showDelay();
		}
	}

	@Override
	public void OnBufferingEnd(MediaPlayer mp, int what, int extra) {
		LetvLog.d("LiveTvView", "OnBufferingEnd");
		mRateTipDialog.cancelShowOrDismiss();
		mMainPlayerController.hidePrompt();
	}

	/**
	 * With useBaiduPlayer 0, a stop with a player advances through switchChannel. With 2, the
	 * first stop registers the BaiduPlayerListener and retries the URL through playOnCompletion
	 * with argument 3, and a second stop advances. With 3 it always advances, and with 1 it does
	 * nothing.
	 */
	@Override
	public void OnStop(MediaPlayer mp, int what, int extra) {
		LetvLog.d("LiveTvView", "OnStop useBaiduPlayer="
				+ BaiduPlayerConfigure.useBaiduPlayer + ";mPlayRun=" + mPlayRun
				+ ";mHasError=" + mHasError);
		if (BaiduPlayerConfigure.useBaiduPlayer == 0) {
			if (mp != null) {
				switchChannel();
			}
		} else if (BaiduPlayerConfigure.useBaiduPlayer == 2) {
			mPlayRun = null;
			if (!mHasError) {
				mHasError = true;
				mMainPlayerController.addBaiduPlayerListener(this);
				mMainPlayerController.playOnCompletion(3,
						playUrl.trim());
			} else {
				switchChannel();
			}
		} else if (BaiduPlayerConfigure.useBaiduPlayer == 3) {
			switchChannel();
		}
	}

	/**
	 * Posts switchChannel on mHandler after time ms. The runnable is not kept in a field.
	 */
	public void switchChannelHandler(int time) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				switchChannel();
			}
		}, time);
	}

	/**
	 * A defined channel whose settings allow another stream switches streams after 4 s instead of
	 * failing. Otherwise the player stops, an error prompt shows and the next channel is tried
	 * after 1.5 s (6 s for sourceId "1111").
	 */
	public void switchChannel() {
		if (mChannelManager.isDefinedChannel(mChannelManager.getCurrentChannel())
				&& mChannelSettingView.canChangeStream()) {
			LetvLog.d("LiveTvView", "return switchChannel");
			if (changeStreamRunnable != null) {
				removeCallbacks(changeStreamRunnable);
			}
			postDelayed(changeStreamRunnable = new Runnable() {
				public void run() {
					mChannelSettingView.autoChangeStream();
				};
			}, 4000);
		} else {
			mChannelSwitchPrompt.setVisibility(View.GONE);
			mMainPlayerController.hidePrompt();
			hideConnerIcon();
			mForecastUtil.hideForecast();
			mMainPlayerController.hideProgramWaterView();
			if (mConnected) {
				setNetworkErrorVisibility(View.GONE);
			} else {
				setNetworkErrorVisibility(View.VISIBLE);
				mMainPlayerController.hidePrompt();
				mErrorChannel = -1;
			}
			boolean roundFailed = false;
			// If channel 7 fails first, mErrorChannel becomes 7. Later failures on 8, 9 and so on
			// leave it at 7 because it is no longer -1. When the advance comes back to 7 and it
			// fails again, prompt_error marks a full failed round and counting restarts at 7.
			if (mErrorChannel != -1
					&& mErrorChannel == mChannelManager
							.getCurrentChannelIndex("10")) {
				mMainPlayerController.showPrompt(
						PromptView.PromptType.ERROR, R.string.prompt_error);
				mErrorChannel = -1;
				roundFailed = true;
			}

			if (mErrorChannel == -1)
				mErrorChannel = mChannelManager
						.getCurrentChannelIndex("10");
			int delay = 1500;

			ChannelModel cm = mChannelManager.getCurrentChannel();
			if (cm != null && cm.sourceId != null
					&& cm.sourceId.equals("1111")) {
				delay = 6000;
			}
			stopChannel();
			mMainPlayerController.showPrompt(PromptView.PromptType.ERROR,
					roundFailed ? R.string.prompt_error : R.string.prompt_error1);
			if (adjustRunnable != null) {
				removeCallbacks(adjustRunnable);
			}
			postDelayed(adjustRunnable = new Runnable() {
				@Override
				public void run() {
					adjustChannel(true, false);
				}
			}, delay);
			mChannelSettingView.closeDialog();
		}
	}

	/**
	 * Passes the buffering percentage to the loading-speed prompt.
	 */
	@Override
	public void onBufferingChange(MediaPlayer mp, int extra) {
		LetvLog.d("LiveTvView", "onBufferingChange");
		mMainPlayerController.updateLoadingSpeed(extra);
	}

	/**
	 * On restart the video surface is hidden.
	 */
	@Override
	public void onRestart(MediaPlayer mp, int what, int extra) {
		LetvLog.d("LiveTvView", "onRestart");
		mMainPlayerController
				.setVideoPlayerVisibilisy(View.GONE);
	}

	/**
	 * With useBaiduPlayer 0 or 2, completion of a live stream replays the same URL with a loading
	 * prompt instead of advancing.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		LetvLog.d("LiveTvView", "onCompletion mPlayRun=" + mPlayRun + ";mp="
				+ mp + ";useBaiduPlayer="
				+ BaiduPlayerConfigure.useBaiduPlayer);
		if (mp != null
				&& (BaiduPlayerConfigure.useBaiduPlayer == 0 || BaiduPlayerConfigure.useBaiduPlayer == 2)) {
			mChannelSwitchPrompt.setVisibility(View.GONE);
			mMainPlayerController.showPrompt(PromptView.PromptType.SPEED,
					R.string.prompt_loading);
			mMainPlayerController.playOnCompletion(-1, playUrl.trim());
		}
	}

	public void setChannelStateForOpenni(final int currentDesktop) {

		String ret = "0";
		if ((ret == null || !ret.equals("0"))
				&& currentDesktop == 2) {
			setChannelChangingState(false);
		}
	}

	public void setChannelStateForMenu(final boolean visible) {
		if (isTvDesktop()) {
			String ret = "0";
			if (ret != null && ret.equals("0")) {
			}
		}
	}

	public void setChannelStateForOpenni(final boolean isHandShown) {
		if (isTvDesktop()) {
			if (isHandShown) {
				setChannelChangingState(false);
			}
		}
	}

	private void setChannelChangingState(boolean changing) {
		mChannelChanging = changing;
	}

	/**
	 * Removing a pending message first means only a channel that has played for 3 s is recorded; a
	 * channel changed sooner is skipped.
	 */
	private void addChannelHistory() {
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 3000);
	}

	public void cancleAddChannelHistory() {
		mHandler.removeMessages(0);
	}

	public void hideForecast() {
		mForecastUtil.hideForecast();
	}

	/**
	 * Cancels the corner cycle and timer, releases the forecast and guide, and unregisters this
	 * view from both controller listener interfaces before dropping the controller. Afterwards
	 * switchLayer returns early because the remote controller field is null.
	 */
	public void releaseView() {
		if (mConnerIconRun != null) {
			removeCallbacks(mConnerIconRun);
			mConnerIconRun = null;
		}
		if (mLetvTimer != null) {
			mLetvTimer.cancel();
			mLetvTimer = null;
		}
		if (mForecastUtil != null) {
			mForecastUtil.releaseView();
			mForecastUtil = null;
		}

		if (mSwitchDesktopGuide != null) {
			mSwitchDesktopGuide.hide();
			mSwitchDesktopGuide.releaseView();
			mSwitchDesktopGuide = null;
		}

		if (mMainPlayerController != null) {
			mMainPlayerController.releaseView(this);
			mMainPlayerController.removeBaiduPlayerListener(this);
			mMainPlayerController.removeStateChangeListener(this);
			mMainPlayerController.removeAllViews();
			mMainPlayerController = null;
		}

		if (mRemoteControllerView != null) {
			mRemoteControllerView.removeAllViews();
			mRemoteControllerView = null;
		}

		removeAllViews();
	}

	/**
	 * True when any of the three overlay panels (list, settings or collection manager) is on
	 * screen.
	 */
	public boolean isShow() {
		return mChannelListView.isShown() || mChannelSettingView.isShown()
				|| mCollectionManageView.isShown();
	}

	private LetvTimer mLetvTimer;

	/**
	 * Prepared playback from the BaiduPlayer path is handled the same as onPlay.
	 */
	@Override
	public void onPrepared() {
		LetvLog.d("LiveTvView", " --baiduplayer onPrepared ");
		onPlayHandler();
	}

	/**
	 * Second half of the stop-then-play handoff: when playChannel left a play runnable pending
	 * because the player was busy, the stop's completion posts it now.
	 */
	@Override
	public void onCompletion() {

		LetvLog.d("LiveTvView", " --baiduplayer onCompletion mPlayRun="
				+ mPlayRun);
		if (mPlayRun != null) {
			LetvLog.d("LiveTvView", "onCompletion post");
			post(mPlayRun);
			mPlayRun = null;
		}
	}

	/**
	 * A pending play runnable is posted even on error, so a failed stop still lets the next
	 * channel start. With nothing pending: mode 1 advances after 3 s through mSwitchChannel, mode
	 * 3 retries once through playOnCompletion with argument 2 and then advances, and mode 2
	 * advances at once.
	 */
	@Override
	public void onError() {
		LetvLog.d("LiveTvView", " --baiduplayer onError mPlayRun = " + mPlayRun
				+ ";mHasError = " + mHasError);
		if (mPlayRun == null) {
			if (BaiduPlayerConfigure.useBaiduPlayer == 1) {
				mHandler.removeCallbacks(mSwitchChannel);
				mSwitchChannel = new Runnable() {
					@Override
					public void run() {
						switchChannel();
					}
				};
				mHandler.postDelayed(mSwitchChannel, 3000);
			} else if (BaiduPlayerConfigure.useBaiduPlayer == 3) {
				if (!mHasError) {
					mHasError = true;
					mMainPlayerController.playOnCompletion(2,
							playUrl.trim());
				} else {
					switchChannelHandler(0);
				}
			} else if (BaiduPlayerConfigure.useBaiduPlayer == 2) {
				switchChannelHandler(0);
			}
		} else {
			post(mPlayRun);
			mPlayRun = null;
		}
	}

	/**
	 * Shows the loading prompt and may offer a lower rate through jumpDown. onBufferEnd dismisses
	 * both.
	 */
	@Override
	public void onBufferStart() {
		LetvLog.d("LiveTvView", " --baiduplayer onBufferStart");
		mMainPlayerController.showPrompt(PromptView.PromptType.SPEED,
				R.string.prompt_loading);
		jumpDown();
	}

	@Override
	public void onBufferEnd() {
		LetvLog.d("LiveTvView", " --baiduplayer onBufferEnd");
		mRateTipDialog.cancelShowOrDismiss();
		mMainPlayerController.hidePrompt();
	}

	@Override
	public void onSeekComplete() {
		LetvLog.d("LiveTvView", " baiduplayer onSeekComplete");
	}

}
