/*
 * Runs a TV home screen that moves between numbered desktops. DesktopManager holds the current and
 * next desktop index, and the activity shows or hides the search, live TV and app views, or starts
 * an external signal-source activity for index 0. Key presses, hover gestures, gesture callbacks
 * and new intents all end in toDesktop, which swaps the views, starts animations whose callbacks
 * set the static sKeepFreeze key lock, sends a report and rewires the hover listeners. Receivers
 * come in pairs: three are registered in onStart and removed in onStop, and three in onResume and
 * removed in onPause. Upgrade checks start UpdateService, UpgradeReceiver turns the upgrade
 * broadcasts into install or download dialogs, and a background thread reports a heartbeat every
 * three minutes until onDestroy clears beatFlag.
 */
package com.renmetor.superlauncher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.melrodor.ott.NielsenCCDataOTTMonitor;
import com.renmetor.livetv.view.ChannelManager;
import com.renmetor.livetv.view.LiveTvView;
import com.renmetor.superlauncher.db.T2LauncherDao;
import com.renmetor.superlauncher.letv.desktop.DesktopManager;
import com.renmetor.superlauncher.search.RankingListManager;
import com.renmetor.superlauncher.service.UpdateService;
import com.renmetor.superlauncher.upgrade.DownloadService;
import com.renmetor.superlauncher.upgrade.FileDownloadManager;
import com.renmetor.superlauncher.upgrade.FileDownloadUtil;
import com.renmetor.superlauncher.upgrade.UpgradeInfo;
import com.renmetor.superlauncher.upgrade.UpgradeManager;
import com.renmetor.superlauncher.util.AppUtil;
import com.renmetor.superlauncher.util.Constants;
import com.renmetor.superlauncher.util.DesktopUtils;
import com.renmetor.superlauncher.util.DeviceUtil;
import com.renmetor.superlauncher.util.GuideShowUtil;
import com.renmetor.superlauncher.util.KeyEventCheckUtil;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.MoveController;
import com.renmetor.superlauncher.util.PreferenceHelper;
import com.renmetor.superlauncher.util.ProductUtil;
import com.renmetor.superlauncher.util.QSPToast;
import com.renmetor.superlauncher.util.ReportLogUtil;
import com.renmetor.superlauncher.util.ReportStatisticalUtils;
import com.renmetor.superlauncher.util.SoundEffectUtil;
import com.renmetor.superlauncher.util.StringManager;
import com.renmetor.superlauncher.util.Utilities;
import com.renmetor.superlauncher.widget.AppDesktop;
import com.renmetor.superlauncher.widget.DefinedDialog;
import com.renmetor.superlauncher.widget.DetailPopupWindow;
import com.renmetor.superlauncher.widget.FocusView;
import com.renmetor.superlauncher.widget.GestureView;
import com.renmetor.superlauncher.widget.HomeIndicatorLayout;
import com.renmetor.superlauncher.widget.SearchDesktopView;
import com.renmetor.superlauncher.widget.SearchResultGrid;
import com.renmetor.superlauncher.widget.TitleView;
import com.renmetor.superlauncher.widget.UpgradePromptDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is the listener for every desktop-switch animation it starts, so onAnimationStart
 * and onAnimationEnd bracket each switch. It also takes the loader callbacks from T2LauncherDao,
 * which forward app list changes to the app desktop.
 */
public class T2LauncherActivity extends Activity implements Animation.AnimationListener,
        T2LauncherDao.Callbacks {
    /**
     * Static handle to the live instance, set in onCreate. onDestroy clears it only while it still
     * points at this instance, so a destroyed older instance does not wipe out a newer one.
     */
    public static Activity mActivity;
    /**
     * True from onAnimationStart or onAnimationRepeat until onAnimationEnd. While it is true,
     * dispatchKeyEvent swallows every key and onNewIntent ignores incoming intents, so no second
     * switch can begin in the middle of an animation. It is static, so all instances share it.
     */
    private static boolean sKeepFreeze = false;
    private LiveTvView mLiveTvDesktop;
    private SearchDesktopView mSearchDesktop;
    private AppDesktop mAppDesktop;
    private DesktopManager mDesktopManager;
    /**
     * Last "internet.state" value seen by NetworkCheckReceiver. It starts at -1, so the first
     * broadcast counts as a change unless that broadcast itself carries -1.
     */
    private static int sNetwokState = -1;
    /**
     * 0 while the netcheck or netrecover broadcast for the current network state is still unsent,
     * and 1 once it has been sent. A state change sets it back to 0.
     */
    private static int sBroadcastSend;
    /**
     * Set to false in onStart and true in onStop. UpgradeReceiver drops every broadcast while it
     * is true, so no dialog is built for a launcher that cannot be seen.
     */
    private boolean mStopped = false;
    private FocusView mFocusView;
    private HomeIndicatorLayout mIndicatorLayout;
    private GestureView mGestureView;

    /**
     * Broadcast actions handled by mWallPaperReceiver: one switches the live video background on,
     * the other switches it off.
     */
    private final String VIDEO_DESKTOP_ON = "com.letv.action.destop_video_on";
    private final String VIDEO_DESKTOP_OFF = "com.letv.action.destop_video_off";
    /**
     * Action handled by mAppsAutoSortReceiver, which rebinds the app pages when it arrives.
     */
    private final String ACTION_AOUT_SORT_BY_CLICK_REPEAT = "com.letv.action.auto_sort_by_click_repeat";

    /**
     * Message code for mHandler that shows the indicator bar. Nothing in this class sends it.
     */
    private final int MESSAGE_DELAY_SHOW_INDICATOR = 1;
    /**
     * Message code sent by onPause with a 2000 ms delay. When it is handled, the search ranking
     * data is dropped if the search desktop is no longer visible.
     */
    private final int MESSAGE_CLEAR_DATA = 2;

    /**
     * Loop condition of the heartbeat thread started in checkActivityStatus. It is volatile so
     * that the false written by onDestroy on the main thread is seen by that thread. The thread
     * only checks it again after each 180-second sleep.
     */
    private volatile boolean beatFlag = true;

    /**
     * Gate read by onResume and mGestureHover. Nothing in this class changes it after this initial
     * value.
     */
    private boolean mHandDetectStarted = true;
    /**
     * Written only by the heartbeat thread. It is set when the launcher was not on top at the
     * start of a cycle, and tells the end of that cycle to skip closing the online-time event,
     * because no event was opened.
     */
    private boolean mFlag = false;
    private TitleView mTitle;
    private T2LauncherDao mLauncherDao;

    /**
     * Switches the desktop background when the live video background is turned on or off. The live
     * view is shown or hidden here only while the app or search desktop is visible. On the live TV
     * desktop it is already in front, and there it must not be touched.
     */
    BroadcastReceiver mWallPaperReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (VIDEO_DESKTOP_ON.equals(intent.getAction())) {
                setHomeBackground(true);
                if (mAppDesktop.isShown() || mSearchDesktop.isShown()) {
                    mLiveTvDesktop.show(0);
                }
            } else if (VIDEO_DESKTOP_OFF.equals(intent.getAction())) {
                setHomeBackground(false);
                if (mAppDesktop.isShown() || mSearchDesktop.isShown()) {
                    mLiveTvDesktop.hide(0);
                }
            }
        }

    };

    /**
     * Created on the main thread as the activity is built, so its messages run on the UI thread.
     * This lets it touch views directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_DELAY_SHOW_INDICATOR:
                mIndicatorLayout.show();
                break;
            case MESSAGE_CLEAR_DATA:
                // Drops any further clear-data messages still queued from earlier pauses, so one
                // handled message covers them all.
                mHandler.removeMessages(MESSAGE_CLEAR_DATA);
                // Ranking data is kept while the search desktop is visible and dropped only when
                // the user has moved away, which limits what is held in memory.
                if (null != mSearchDesktop
                        && mSearchDesktop.getVisibility() != View.VISIBLE) {
                    RankingListManager.getInstance(getApplicationContext())
                            .clearData();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Set by setLoadOnResume when the loader asks for a reload while the activity is paused.
     * onResume clears it again.
     */
    private boolean mOnResumeNeedsLoad;
    private boolean mPaused;
    public int mInitLinkShell = 1;
    /**
     * Weak cache of the scaled home background bitmap. The garbage collector may clear it, so
     * setHomeBackground decodes the bitmap again whenever get() returns null.
     */
    private WeakReference<BitmapDrawable> mReference;
    /**
     * Both receivers are built once, registered in every onResume and unregistered in every
     * onPause.
     */
    private UpgradeReceiver mUpgradeReceiver = new UpgradeReceiver();
    private FinishLReceiver mFinishLReceiver = new FinishLReceiver();
    /**
     * Counts resumes since creation. The first-boot runnable lowers it by one, and a connectivity
     * broadcast resets it to 1 while no upgrade has yet been handled. UpgradeReceiver offers the
     * download prompt only while it is at most 1, so the prompt appears around the first resume
     * and not on later returns to the home screen.
     */
    private int mResumedCounts;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first back
     * press always shows the hint and never exits.
     */
    private long startBackTime = 0;
    /**
     * When true, leaving for the signal-source activity also stops the live TV player.
     */
    private boolean mStopPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The channel value is only logged here.
        String umengChannel = getChannelValue();
        Log.d("T2LauncherActivity", "umengChannel: " + umengChannel);
        MobclickAgent.updateOnlineConfig(this);
        // Runs before the layout is set. On the first start it opens the splash activity, and
        // every time it schedules or starts an upgrade check, which only needs a network test.
        addFirstGuide();
        mLauncherDao = T2LauncherDao.getInstance(T2LauncherActivity.this);
        // The callback has to be in place before initLauncher calls startLoader, or the first bind
        // results would have nowhere to go.
        mLauncherDao.setCallback(T2LauncherActivity.this);

        String packageName = this.getPackageName();
        ReportLogUtil.getInstance(this).reportAppStartupLog(packageName,
                AppUtil.getAppVersionCode(this, packageName),
                AppUtil.getAppVersion(this, packageName));
        setContentView(R.layout.main);
        // The same bits are passed as value and as mask, so only those window flags are turned on
        // and all other flags keep their values.
        getWindow().setFlags(134217728, 134217728);

        mTitle = (TitleView) findViewById(R.id.title_view);
        mLiveTvDesktop = (LiveTvView) findViewById(R.id.live_tv_desktop);
        mFocusView = (FocusView) findViewById(R.id.focus_view);
        mSearchDesktop = (SearchDesktopView) findViewById(R.id.search_desktop);
        mIndicatorLayout = (HomeIndicatorLayout) findViewById(R.id.indicator_layout);
        mGestureView = (GestureView) findViewById(R.id.gesture_view);
        mGestureView.setGestureListener(mGestureListener);
        mAppDesktop = (AppDesktop) findViewById(R.id.app_desktop);

        mDesktopManager = DesktopManager.get(this);
        // Gives the live view direct references to the search desktop and this activity, which it
        // uses for its own coordination.
        mLiveTvDesktop.mSDV = mSearchDesktop;
        mLiveTvDesktop.mAct = this;
        mActivity = this;

        mStopPlayer = ProductUtil.isMstar801(this);

        // Must run after every view field has been found, because it calls toDesktop, which uses
        // all of them.
        initLauncher(getIntent());

        // Starts the heartbeat thread. Each onCreate starts a new thread, which ends only after
        // onDestroy clears beatFlag.
        checkActivityStatus();
        checkUpgrade();
        UpgradeManager.getInstance(T2LauncherActivity.this).setUpdateBadge(true);
        Intent mIntent = new Intent(
                "com.renmetor.superlauncher.launcher.ip_address_create");
        mIntent.setClass(this, UpdateService.class);
        startService(mIntent);
        
        // The desktop-switch setting decides which views may exist. App mode hides search and live
        // TV, live mode hides search and apps, and the default mode hides only search on devices
        // that are not TVs.
        if(StringManager.DesktopEnum.app.equals(StringManager.getSwitchDesktop(getApplicationContext()))){
            mSearchDesktop.setVisibility(View.GONE);
            mLiveTvDesktop.setVisibility(View.GONE);
        }else if(StringManager.DesktopEnum.live.equals(StringManager.getSwitchDesktop(getApplicationContext()))){
            mSearchDesktop.setVisibility(View.GONE);
            mAppDesktop.setVisibility(View.GONE);
        }else if (!StringManager.isTv(getApplicationContext())) {
            mSearchDesktop.setVisibility(View.GONE);
        }
        NielsenCCDataOTTMonitor.getInstance().beginMonitor(this, null);
    }

    /**
     * Reads the channel string from the application meta-data. It returns an empty string when the
     * package cannot be found, and also when the meta-data block is absent, in which case the
     * NullPointerException is caught and logged.
     */
    private String getChannelValue() {
        String channelValue = "";
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            channelValue = ai.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("T2LauncherActivity",
                    "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("T2LauncherActivity",
                    "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return channelValue;
    }

    /**
     * Registered in onStart and unregistered in onStop. The calls must stay paired, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private void registerWallPaperReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(VIDEO_DESKTOP_ON);
        filter.addAction(VIDEO_DESKTOP_OFF);
        registerReceiver(mWallPaperReceiver, filter);
    }

    /**
     * Listens for hand detection starting or stopping and for the gesture float view appearing.
     * Its registration is paired with onStart and onStop like the wallpaper receiver.
     */
    private void registerHandDetect() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.letv.start.hand.detect");
        filter.addAction("com.letv.stop.hand.detect");
        filter.addAction(Constants.ACTION_OPENNI_FLOAT_VIEW_SHOW);
        registerReceiver(mHandDetectReceiver, filter);
    }

    private void registerAutoSortReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_AOUT_SORT_BY_CLICK_REPEAT);
        registerReceiver(mAppsAutoSortReceiver, filter);
    }

    /**
     * Picks the first desktop in this order: the desktop-switch mode, then the toDesktopIndex
     * extra (1, 2 or 3), then the saved final desktop index, which is shown without animation.
     * After that it starts the app loader.
     */
    private void initLauncher(Intent intent) {
        int startDesktopIndex = PreferenceHelper
                .getDesktopFinalIndex(getApplicationContext());
        int lastDesktopIndex = mDesktopManager.getCurrentDesktopIndex();

        SharedPreferences spf = this.getSharedPreferences("configuration",
                MODE_PRIVATE);
        boolean isConfigurationChange = spf.getBoolean("configuration_change",
                false);
        // A pending configuration change is consumed once and makes the launcher come back to the
        // desktop it was on. Index 0 becomes 2 because index 0 is an external activity, not a view
        // in this layout. For example, a last index of 0 gives 2, and a last index of 3 stays 3.
        if (isConfigurationChange) {
            spf.edit().putBoolean("configuration_change", false).commit();
            startDesktopIndex = lastDesktopIndex == 0 ? 2 : lastDesktopIndex;
        }

        int targetDesktopIndex =
                intent == null ? -1 : intent.getIntExtra("toDesktopIndex", -1);
        boolean withAnim =
                intent == null ? false : intent.getBooleanExtra(
                        "extraWithAnim", false);

        if(StringManager.DesktopEnum.app.equals(StringManager.getSwitchDesktop(getApplicationContext()))){
            toDesktop(3, withAnim);
        }else if(StringManager.DesktopEnum.live.equals(StringManager.getSwitchDesktop(getApplicationContext()))){
            toDesktop(2, withAnim);
        }else if (targetDesktopIndex == 1) {
            String searchKey = (intent == null ? null : intent
                    .getStringExtra("searchKey"));
            // The three-argument toDesktop does not record the next index, so it is set here.
            // searchKey travels in the extraPort parameter, which case 1 puts into the search edit
            // box.
            mDesktopManager
                    .setNextDesktopIndex(1);
            toDesktop(1, searchKey,
                    withAnim);
        } else if (targetDesktopIndex == 2) {
            // This calls toLiveTvDesktop directly, so the verify-layer guide step, the desktop
            // report and the hover rewiring done by toDesktop are skipped on this path.
            toLiveTvDesktop(withAnim);
        } else if(targetDesktopIndex == 3){
            toAppDesktop(withAnim);
        } else {
            toDesktop(startDesktopIndex, false);
        }

        // The argument is passed on to T2LauncherDao.startLoader, which loads the app list and
        // reports back through the bind callbacks below.
        mLauncherDao.startLoader(true);

        // The check uses the saved start index, not the desktop that was finally chosen, so the
        // guide can be shown even when an intent extra sent the launcher elsewhere.
        if (startDesktopIndex == 2) {
            mLiveTvDesktop.showLiveTvGuide();
        }
    }

    /**
     * Loader callback. It returns true and marks a pending load only while the activity is paused,
     * and false otherwise.
     */
    @Override
    public boolean setLoadOnResume() {
        if (mPaused) {
            mOnResumeNeedsLoad = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumedCounts++;
        MobclickAgent.onPageStart("T2LauncherActivity");
        MobclickAgent.onResume(this);
        mPaused = false;

        if (mOnResumeNeedsLoad) {
            mOnResumeNeedsLoad = false;
        }

        // A stopped player is restarted on the live TV desktop, and on the search or app desktop
        // only when the live video background is on. Other indices, including 0, leave it alone.
        if (!mLiveTvDesktop.isPlaying()) {
            switch (mDesktopManager.getCurrentDesktopIndex()) {
            case 1:
            case 3:
                if (isVideoDeskTop()) {
                    mLiveTvDesktop.resume();
                }
                break;
            case 2:
                mLiveTvDesktop.resume();
                break;
            default:
                break;
            }
        }

        // The title and indicator are restored only where nothing covers the page. On search they
        // are hidden while results or the ranking list are shown. On apps they are shown only in
        // normal move mode outside a folder.
        switch (mDesktopManager.getCurrentDesktopIndex()) {
        case 1:
            if (mSearchDesktop.isShowingResult()
                    || mSearchDesktop.isShowingRank()) {
                mIndicatorLayout.hide();
                mTitle.hide();
            } else {
                mTitle.shouldShowTemporary(false);
                mIndicatorLayout.show();
            }
            break;
        case 3:
            if (MoveController.getMoveController().getMode() == MoveController.Mode.MODE_NORMAL
                    && !MoveController.getMoveController().isInFolder()) {
                mTitle.shouldShowTemporary(false);
                mIndicatorLayout.show();
            }
            break;
        default:
            break;
        }
        if (mHandDetectStarted) {
            addOnHoverListen();
        }
        AppUtil.clearLastVisitedAppRecored();

        // A new receiver is created on every resume and stored in the field. onPause unregisters
        // whatever the field holds, so the field must always refer to the instance registered
        // here.
        mNetworkCheckReceiver = new NetworkCheckReceiver();
        IntentFilter networkCheckFilter = new IntentFilter();
        networkCheckFilter.addAction("com.letv.net.misc.internet");
        networkCheckFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkCheckReceiver, networkCheckFilter);

        IntentFilter upgradeFilter = new IntentFilter("com.renmetor.superlauncher.action.FORCE_UPGRADE");
        upgradeFilter.addAction("com.renmetor.superlauncher.action.UPGRADE_CHECK_FINISH");
        upgradeFilter.addAction("com.renmetor.superlauncher.action.UPGRADE_DOWNLOAD_ERROR");
        registerReceiver(mUpgradeReceiver, upgradeFilter);
        
        IntentFilter finishFilter = new IntentFilter("com.renmetor.superlauncher.action.FINISH_LAUNCHER");
        registerReceiver(mFinishLReceiver, finishFilter);
        // While a download prompt is active, the download service is told to show its progress
        // view. onStop sends the same extra with false to hide it.
        if (UpgradeManager.shouldShowFloatPrompt) {
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("show_percent_view", true);
            startService(intent);
        }
    }
    
    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("T2LauncherActivity");
        MobclickAgent.onPause(this);
        mPaused = true;
        // The live player is stopped only when an app that needs it stopped is starting, or when
        // the video player activity is starting. Other pauses leave playback running.
        if(AppUtil.isAppForLivetvStop() || AppUtil.isStartVideoPlayerActivity) {
            mLiveTvDesktop.stop(true);
        }
        mSearchDesktop.hideIME();

        // The receivers registered in onResume are removed here in the same trio, keeping the
        // register and unregister calls balanced.
        super.onPause();
        unregisterReceiver(mNetworkCheckReceiver);
        unregisterReceiver(mUpgradeReceiver);
        unregisterReceiver(mFinishLReceiver);
        // Delays the ranking clean-up by 2000 ms, so a quick return to the search desktop finds
        // the visible check failing and the data kept.
        mHandler.sendEmptyMessageDelayed(MESSAGE_CLEAR_DATA, 2000);
    }

    /**
     * With the video background on, the app and search desktops become transparent so the live
     * picture behind them shows through. Otherwise both get the same cached, scaled home bitmap.
     */
    private void setHomeBackground(boolean isVideoDeskTop) {
        if (isVideoDeskTop) {
            mAppDesktop.setAppPageViewBgNull();
            mAppDesktop.setBackgroundResource(R.drawable.background_transparent);
            mSearchDesktop.setBackgroundResource(R.drawable.background_transparent);
        } else {
            if (mReference == null || mReference.get() == null) {
                mReference =
                        new WeakReference<BitmapDrawable>(
                                Utilities.narrowBitmap(getApplicationContext(), R.drawable.home_bg));
            }

            mAppDesktop.setBackgroundDrawable(mReference.get());
            mSearchDesktop.setBackgroundDrawable(mReference.get());
        }
    }

    /**
     * Restores visibility for the current desktop, because the views may have been changed while
     * the launcher was in the background. Then it registers the wallpaper, hand-detect and
     * auto-sort receivers that onStop removes.
     */
    protected void onStart() {
        super.onStart();

        mStopped = false;

        switch (mDesktopManager.getCurrentDesktopIndex()) {
        case 1:
            mSearchDesktop.setVisibility(View.VISIBLE);
            mLiveTvDesktop.setVisibility(View.GONE);
            if (isVideoDeskTop()) {
                mLiveTvDesktop.show(-1);
            }
            break;
        case 2:
            mAppDesktop.setVisibility(View.GONE);
            mLiveTvDesktop.show(-1);
            break;
        case 3:
            mAppDesktop.setVisibility(View.VISIBLE);
            mLiveTvDesktop.setVisibility(View.GONE);
            if (isVideoDeskTop()) {
                mLiveTvDesktop.show(-1);
            }
            break;
        default:
            break;
        }

        // The background has to follow the current video setting here, because the wallpaper
        // receiver was not registered while the activity was stopped and may have missed a change.
        setHomeBackground(isVideoDeskTop());
        registerWallPaperReceiver();
        registerHandDetect();
        registerAutoSortReceiver();
        mDesktopManager.setCurrentDesktopVisibility(true);

    }

    /**
     * Mirrors onStart: it hides the download progress view, removes the same three receivers,
     * marks the visible desktop hidden and stops live TV.
     */
    protected void onStop() {
        mStopped = true;
        if (UpgradeManager.shouldShowFloatPrompt) {
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("show_percent_view", false);
            startService(intent);
        }
        unregisterReceiver(mWallPaperReceiver);
        unregisterReceiver(mHandDetectReceiver);
        unregisterReceiver(mAppsAutoSortReceiver);
        int currentDesktopIndex = mDesktopManager.getCurrentDesktopIndex();
        // Index 0 is left out because at that point the signal-source activity, not a desktop of
        // this layout, is in front.
        if (currentDesktopIndex == 3
                || currentDesktopIndex == 2
                || currentDesktopIndex == 1) {
            mDesktopManager.setCurrentDesktopVisibility(false);
        }

        mLiveTvDesktop.stop();

        super.onStop();
    }

    /**
     * Switches to a separate layout before releasing the desktop views and nulling their fields.
     * After this, any callback that reaches a nulled field must check it, as the bind callbacks
     * do.
     */
    protected void onDestroy() {
        setContentView(R.layout.destory_launcher);
        NielsenCCDataOTTMonitor.getInstance().endMonitor();
        // Ends the heartbeat loop. The thread may sleep up to 180 seconds more before it sees this
        // and exits.
        beatFlag = false;
        mAppDesktop.setVisibility(View.GONE);
        mAppDesktop.removeAllViews();
        mAppDesktop = null;

        if (null != mSearchDesktop) {
            mSearchDesktop.releaseView();
            mSearchDesktop = null;
        }

        mGestureView.removeAllViews();
        mGestureView.setVisibility(View.GONE);
        mGestureView = null;

        mIndicatorLayout.removeAllViews();
        mIndicatorLayout.setVisibility(View.GONE);
        mIndicatorLayout = null;

        mTitle.removeAllViews();
        mTitle.setVisibility(View.GONE);
        mTitle = null;

        mFocusView.setVisibility(View.GONE);
        mFocusView = null;

        mLiveTvDesktop.releaseView();
        mLiveTvDesktop = null;
        // Resets the boot desktop flag kept in preferences to 0.
        PreferenceHelper.setBootDesktopFlag(getApplicationContext(), 0);
        DetailPopupWindow.closeWindow();
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Handles intents sent to the running launcher. They are ignored entirely while a switch
     * animation holds sKeepFreeze.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (sKeepFreeze) {
            return;
        }

        blockHomeKey();

        // The next index saved earlier, for example by the two-argument toDesktop, is the fallback
        // target when the intent names no desktop.
        int nextDesktopIndex = mDesktopManager.getNextDesktopIndex();
        mDesktopManager.isCurrentDesktopShowed();
        int targetDesktopIndex =
                intent == null ? -1 : intent.getIntExtra("toDesktopIndex", -1);
        String extraPort = intent.getStringExtra("extraPort");
        boolean withAnim =
                intent == null ? false : intent.getBooleanExtra(
                        "extraWithAnim", false);

        // The gesture view field is nulled in onDestroy, so it is looked up again if a new intent
        // arrives after that.
        if (mGestureView == null) {
            mGestureView = (GestureView) findViewById(R.id.gesture_view);
        }
        mGestureView.hide();

        // The jump channel is stored before any switch, so the live TV desktop can use it when it
        // is shown.
        String channelEname = intent.getStringExtra("channelEname");
        if (!TextUtils.isEmpty(channelEname)) {
            ChannelManager.getInstance(T2LauncherActivity.this).setJumpChannel(
                    channelEname);
        }
        // A fixed app or live mode overrides every intent extra and returns at once.
        if(StringManager.DesktopEnum.app.equals(StringManager.getSwitchDesktop(getApplicationContext()))){
            toDesktop(3, withAnim);
            return;
        }else if(StringManager.DesktopEnum.live.equals(StringManager.getSwitchDesktop(getApplicationContext()))){
            toDesktop(2, withAnim);
            return;
        }
        if (targetDesktopIndex == 1) {
            String searchKey =
                    intent == null ? null : intent.getStringExtra("searchKey");
            mDesktopManager
                    .setNextDesktopIndex(1);
            toDesktop(1, searchKey,
                    withAnim);
        } else if (targetDesktopIndex == 2) {
            toDesktop(2, withAnim);
        } else if(targetDesktopIndex == 3){
            toDesktop(3, withAnim);
        }else {
            // With no target extra, the launcher goes back to the recorded next desktop, and
            // extraPort is passed through, so index 0 opens the signal source on that port.
            toDesktop(nextDesktopIndex, extraPort, withAnim);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LetvLog.d("T2LauncherActivity", "onKeyDown: " + event);
        // When neither the app nor the search desktop is visible, the live TV view handles the key
        // first, and the launcher acts only on keys it does not consume.
        if (!mAppDesktop.isShown() && !mSearchDesktop.isShown() && mLiveTvDesktop.onKeyDown(keyCode, event)) {
            return true;
        }
        KeyEventCheckUtil.checkKeyEvent(this, keyCode, event);
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // Only the first press counts, not auto-repeats, and never while a switch is running,
            // so holding the key moves at most one desktop.
            if (event.getRepeatCount() == 0 && !mDesktopManager.isSwitching()) {
                if (!(mSearchDesktop.isShown() || mAppDesktop.isShown())
                        || !mTitle.hasFocus()) {
                    // Left stops at index 1, so the key never reaches the signal-source desktop 0.
                    // For example, 3 goes to 2 and 2 goes to 1.
                    if (mDesktopManager.getCurrentDesktopIndex() >= 2) {
                        toDesktop(
                                mDesktopManager.getCurrentDesktopIndex() - 1,
                                true);
                    }
                }
            }
            // Left and right are always consumed, even when no switch happens, so the framework
            // never moves focus with them on this screen.
            return true;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (event.getRepeatCount() == 0 && !mDesktopManager.isSwitching()) {
                // Right is allowed unless the search desktop is showing and the title has focus,
                // and it stops at 3, so 1 goes to 2 and 2 goes to 3.
                if ((!(mSearchDesktop.isShown()) || !mTitle.hasFocus())
                        && mDesktopManager.getCurrentDesktopIndex() < 3) {
                    blockHomeKey();
                    toDesktop(mDesktopManager.getCurrentDesktopIndex() + 1,
                            true);
                }
            }
            return true;
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_MENU:
            // Back and menu are always consumed here. Leaving the launcher with back is handled
            // only by the double-press check in dispatchKeyEvent.
            if (mGestureView.isShown()) {
                mGestureView.hide();
            }
            return true;
        default:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LetvLog.d("T2LauncherActivity", "onKeyUp: " + event);
        if (!mAppDesktop.isShown() && !mSearchDesktop.isShown() && mLiveTvDesktop.onKeyUp(keyCode, event)) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Loader callback. It is guarded because onDestroy nulls mAppDesktop while the loader may
     * still report.
     */
    @Override
    public void bindAllApplications() {
        if (mAppDesktop != null) {
            mAppDesktop.bindAllApplications();
        }
    }

    @Override
    public void bindAppsChanged() {
        if (mAppDesktop != null) {
            mAppDesktop.bindAppsChanged();
        }
    }

    @Override
    public void bindPackagesUpdated() {
        if (mAppDesktop != null) {
            mAppDesktop.bindPackagesUpdated();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Exit needs a back key down with no live TV showing, no folder, move or menu state,
        // search either hidden or able to go back, and the desk-back preference at 0. A single
        // back press alone never exits.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && !mLiveTvDesktop.isShow() 
                && !MoveController.getMoveController().isInFolder()
                && MoveController.getMoveController().getMode() == MoveController.Mode.MODE_NORMAL
                && !MoveController.getMoveController().isMenuViewShown()
                && (mSearchDesktop.getVisibility() != View.VISIBLE 
                || (mSearchDesktop.getVisibility() == View.VISIBLE && mSearchDesktop.canBack()))
                && PreferenceHelper.getDeskBack(getApplicationContext()) == 0) {
            // Exit is a double press within 2000 ms. A press at t=0 shows the hint and records 0,
            // a press at t=1500 finishes the activity, and a press at t=2500 after the first one
            // would only show the hint again.
            if (System.currentTimeMillis() - startBackTime > 2000) {
                QSPToast.makeText(this, R.string.on_back_press_hint,
                        Toast.LENGTH_LONG).show();
                startBackTime = System.currentTimeMillis();
            } else {
                mLiveTvDesktop.stop(true);
                mLiveTvDesktop.releaseView();
                finish();
            }
        }
        // The exit check above runs before this lock, so a double back can still finish the
        // activity during an animation, while every other key is swallowed.
        if (sKeepFreeze) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * App-only mode never uses the live video background. Otherwise the answer comes from
     * DesktopUtils.
     */
    private boolean isVideoDeskTop() {
        if(StringManager.DesktopEnum.app.equals(StringManager.getSwitchDesktop(getApplicationContext()))){
            return false;
        }
        return DesktopUtils.isVideoOn(this);
    }

    /**
     * Opens the external signal-source activity by explicit component name, passing the port only
     * when it is not empty. The current index becomes 0 only if the start succeeds. When no such
     * activity exists, the error is logged and the index is left unchanged.
     */
    private void toSignalDesktOp(String extraPort, boolean withAnim) {
        mIndicatorLayout.hide();
        Intent intent = new Intent();
        intent.setClassName("com.letv.signalsourcemanager",
                "com.letv.signalsourcemanager.MainActivity");
        try {
            if (!TextUtils.isEmpty(extraPort)) {
                intent.putExtra("extraPort", extraPort);
            }
            startActivity(intent);
            if (withAnim) {
                overridePendingTransition(R.anim.left_slip_in,
                        R.anim.right_slip_out);
            } else {
                overridePendingTransition(0, 0);
            }
            mDesktopManager
                    .setCurrentDesktopIndex(0);
            if (withAnim) {
                SoundEffectUtil.playSoundEffect(this,
                        SoundEffectUtil.HOME_SWITCH);
            }
        } catch (ActivityNotFoundException e) {
            LetvLog.e("T2LauncherActivity",
                    "Not found signal source activity.");
        }
        // Runs whether or not the start succeeded.
        if (mStopPlayer) {
            mLiveTvDesktop.stop(true);
        }
    }

    /**
     * Shows the app desktop as index 3 and hides search. Coming from live TV, the transition
     * depends on the video background: with it on, the app page fades over the live view, which
     * stays behind on its main layer; with it off, live TV slides out and the app page slides in.
     */
    private void toAppDesktop(boolean withAnim) {
        mSearchDesktop.setVisibility(View.GONE);
        int currentDesktopIndex = mDesktopManager.getCurrentDesktopIndex();
        if (currentDesktopIndex == 2) {
            if (isVideoDeskTop()) {
                Animation animation = null;
                if (withAnim) {
                    animation =
                            AnimationUtils.loadAnimation(this,
                                    R.anim.desktop_switch_exit);
                    // The listener is this activity, so onAnimationStart sets sKeepFreeze and
                    // onAnimationEnd restores focus and guides once the switch finishes.
                    animation.setAnimationListener(this);
                    mAppDesktop.startAnimation(animation);
                    // The title and indicator are animated only when they are not already visible,
                    // so elements already on screen do not jump.
                    if (!mTitle.isShown()) {
                        mTitle.startAnimation(animation);
                    }
                    if (!mIndicatorLayout.isShown()) {
                        mIndicatorLayout.startAnimation(animation);
                    }
                }
                mLiveTvDesktop
                        .switchLayer(com.renmetor.livetv.view.LiveTvView.LayerType.LAYER_MAIN);
            } else {
                int animation = withAnim ? R.anim.left_slip_out : 0;

                mLiveTvDesktop.hide(animation);
                if (withAnim) {
                    Animation t2Animation =
                            AnimationUtils.loadAnimation(this,
                                    R.anim.right_slip_in);
                    t2Animation.setAnimationListener(this);
                    if (!mTitle.isShown()) {
                        mTitle.startAnimation(t2Animation);
                    }
                    mAppDesktop.startAnimation(t2Animation);
                }
            }
        } else {
            // From the external signal-source activity, the window transition animation is
            // cancelled so the return is instant.
            if (currentDesktopIndex == 0) {
                overridePendingTransition(0, 0);
            }
        }
        mDesktopManager.setCurrentDesktopIndex(3);
        mAppDesktop.setVisibility(View.VISIBLE);
        mAppDesktop.requestLastFocus();
        mTitle.shouldShowTemporary(false);
        mIndicatorLayout.show();
        // An animated switch gets its guide (id 5) from onAnimationEnd, and an instant switch asks
        // for guide 6 here.
        if (withAnim) {
            SoundEffectUtil.playSoundEffect(this, SoundEffectUtil.HOME_SWITCH);
        } else {
            toastGuide(6);
        }
    }

    /**
     * Makes live TV the current desktop 2. From the signal source it simply shows the view. With
     * the video background on, the live view is already behind, so only the outgoing desktop is
     * animated away. Otherwise the live view itself slides in from the side opposite the page
     * leaving.
     */
    private void toLiveTvDesktop(boolean withAnim) {
        mLiveTvDesktop.showLiveTvGuide();
        int currentDesktopIndex = mDesktopManager.getCurrentDesktopIndex();
        if (currentDesktopIndex == 0) {
            mLiveTvDesktop.show(0);
            mAppDesktop.setVisibility(View.GONE);
            mSearchDesktop.setVisibility(View.GONE);
            if (withAnim) {
                overridePendingTransition(R.anim.right_slip_in,
                        R.anim.left_slip_out);
            } else {
                overridePendingTransition(0, 0);
            }
        } else if (isVideoDeskTop()) {
            mLiveTvDesktop.show(0);
            if (currentDesktopIndex == 3) {
                if (withAnim) {
                    Animation animation =
                            AnimationUtils.loadAnimation(this,
                                    R.anim.right_slip_out);
                    animation.setAnimationListener(this);
                    mAppDesktop.startAnimation(animation);
                }
                mAppDesktop.setVisibility(View.GONE);
            } else if (currentDesktopIndex == 1 && withAnim) {
                Animation animation =
                        AnimationUtils.loadAnimation(this, R.anim.left_slip_out);
                animation.setAnimationListener(this);
                mSearchDesktop.startAnimation(animation);
            }
        } else {
            int animation = 0;

            // For example, when moving from apps (3) with animation, the apps page uses
            // right_slip_out while the live view enters with left_slip_in. From search (1) the
            // sides are mirrored.
            if (currentDesktopIndex == 3) {
                if (withAnim) {
                    animation = R.anim.left_slip_in;
                    Animation t2Animation =
                            AnimationUtils.loadAnimation(this,
                                    R.anim.right_slip_out);
                    t2Animation.setAnimationListener(this);
                    mAppDesktop.startAnimation(t2Animation);
                }
                mAppDesktop.setVisibility(View.GONE);
            } else if (currentDesktopIndex == 1 && withAnim) {
                animation = R.anim.right_slip_in;
                Animation anim =
                        AnimationUtils.loadAnimation(this, R.anim.left_slip_out);
                anim.setAnimationListener(this);
                mSearchDesktop.startAnimation(anim);
            }
            mLiveTvDesktop.show(animation);
        }
        mDesktopManager
                .setCurrentDesktopIndex(2);
        mFocusView.setVisibility(View.GONE);
        mAppDesktop.setVisibility(View.GONE);

        // The title is shown briefly only once the live guide has been seen. Before that it stays
        // hidden so it does not cover the guide.
        if (mLiveTvDesktop.hasShowLiveGuide()) {
            mTitle.shouldShowTemporary(true);
        } else {
            mTitle.hide();
        }

        mLiveTvDesktop.hideForecast();
        mSearchDesktop.setVisibility(View.GONE);
        // An animated switch leaves the indicator to onAnimationEnd, which shows it once the guide
        // has been seen.
        if (withAnim) {
            SoundEffectUtil.playSoundEffect(this, SoundEffectUtil.HOME_SWITCH);
        } else {
            if (mLiveTvDesktop.hasShowLiveGuide()) {
                mIndicatorLayout.show();
            }
        }
    }

    // Desktop indices: 0 signal source, 1 search, 2 live TV, 3 apps.
    private void toDesktop(int desktopIndex, boolean withAnim) {
        // Records the target as the next desktop, so a later intent without a target returns here,
        // and passes no port or search key.
        mDesktopManager.setNextDesktopIndex(desktopIndex);
        toDesktop(desktopIndex, null, withAnim);
    }

    /**
     * Central desktop switch. It removes the hover listener from the current desktop, moves to the
     * target and reports a desktopShow message with the desktop's log number (and the app page for
     * 3). Then it attaches hover to the new desktop, refreshes the indicator and tells the live
     * view the index.
     */
    private void toDesktop(int desktopIndex, String extraPort, boolean withAnim) {
        GuideShowUtil guideShowUtil = GuideShowUtil.getInstance(this);
        // This must run before the switch, because it reads the current index to know which view's
        // listener to remove.
        clearOnHoverListen();
        ReportLogUtil reportLogUtil = ReportLogUtil.getInstance(getApplicationContext());
        StringBuilder sb = new StringBuilder("msgtype=tvaction&action=desktopShow");
        Map<String, String> values = new HashMap<String, String>();


        switch (desktopIndex) {
        case 0:
            toSignalDesktOp(extraPort, withAnim);

            guideShowUtil
                    .setHasShowGuide(0);
            values.put("desktop",
                    String.valueOf(reportLogUtil
                            .getLogNumberOfDesktopIndex(0)));

            break;
        case 1:
            // Search exists only in the default desktop mode. This early return also skips the
            // report and leaves the hover listeners as they are after the clearing above.
            if(!StringManager.DesktopEnum.defalut.equals(StringManager.getSwitchDesktop(getApplicationContext()))){
                return;
            }
            if (isVideoDeskTop()) {
                mLiveTvDesktop.switchLayer(com.renmetor.livetv.view.LiveTvView.LayerType.LAYER_MAIN);
            } else {
                mLiveTvDesktop.hide(withAnim ? R.anim.right_slip_out : 0);
            }
            mAppDesktop.setVisibility(View.GONE);
            mDesktopManager.setCurrentDesktopIndex(1);
            mSearchDesktop.setVisibility(View.VISIBLE);
            // The third parameter does double duty: a port for index 0 and search text for index
            // 1.
            mSearchDesktop.setSearchEdit(extraPort);
            mTitle.shouldShowTemporary(false);
            mIndicatorLayout.show();
            values.put("desktop", String.valueOf(reportLogUtil.getLogNumberOfDesktopIndex(1)));
            break;
        case 2:
            if(StringManager.DesktopEnum.app.equals(StringManager.getSwitchDesktop(getApplicationContext()))){
                return;
            }
            // The first visit to live TV opens the verify layer and marks guide 0 as shown, so
            // this happens only once.
            if (guideShowUtil
                    .shouldShowGuide(0)) {
                mLiveTvDesktop
                        .switchLayer(com.renmetor.livetv.view.LiveTvView.LayerType.LAYER_VERIFY);
                guideShowUtil
                        .setHasShowGuide(0);
            }
            if (!mLiveTvDesktop.hasShowLiveGuide()
                    && mLiveTvDesktop.hasFinishVerifed()) {
                mLiveTvDesktop.showLiveTvGuide();
            }
            toLiveTvDesktop(withAnim);
            mLiveTvDesktop.showTitleAndIndicator();

            values.put("desktop",
                    String.valueOf(reportLogUtil
                            .getLogNumberOfDesktopIndex(2)));
            mFocusView.clearAnthorView();
            break;
        case 3:
            if(StringManager.DesktopEnum.live.equals(StringManager.getSwitchDesktop(getApplicationContext()))){
                return;
            }
            toAppDesktop(withAnim);

            // The app desktop report also carries the current page number as "screen".
            values.put(
                    "desktop",
                    String.valueOf(reportLogUtil
                            .getLogNumberOfDesktopIndex(3)));
            values.put("screen", String.valueOf(mAppDesktop.getCurrentPage()));
            break;

        // Indices outside 0 to 3 change no desktop, but still send a report with an empty map and
        // reattach hover. A gesture from 1 toward "previous" gives 0, and from 3 toward "next"
        // gives 4, which lands here.
        default:
            break;
        }

        MobclickAgent.onEvent(getApplicationContext(), "desktopShow");
        reportLogUtil.reportMsg(sb.toString(), values);

        addOnHoverListen();

        mIndicatorLayout.updateHomeIndicator();
        mLiveTvDesktop.setChannelStateForOpenni(desktopIndex);
    }

    private void blockHomeKey() {
    }

    /**
     * Closes the key lock from onAnimationStart, then restores focus. The focus frame returns on
     * apps when the page wants it, and on search only when a result grid has focus. On live TV the
     * view itself takes focus.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        sKeepFreeze = false;
        mFocusView.finishAnimation();

        int currentIndex = mDesktopManager.getCurrentDesktopIndex();
        switch (currentIndex) {
        case 3:
            if (mAppDesktop.shouldShowFocus()) {
                mFocusView.setVisibility(View.VISIBLE);
            }
            break;
        case 1:
            View view = mSearchDesktop.getCurrentFocusedView();
            if (view != null && view instanceof SearchResultGrid) {
                mFocusView.setVisibility(View.VISIBLE);
            } else {
                mFocusView.setVisibility(View.GONE);
            }
            break;
        case 2:
            mFocusView.setVisibility(View.GONE);
            break;
        }

        if (currentIndex == 2) {
            mLiveTvDesktop.setFocusable(true);
            mLiveTvDesktop.setFocusableInTouchMode(true);
            mLiveTvDesktop.requestFocus();
        }

        // The indicator comes back only after the live guide has been seen, and stays hidden over
        // search results or the ranking list.
        if (mLiveTvDesktop.hasShowLiveGuide()) {
            if (currentIndex == 1 
                    &&( mSearchDesktop.isShowingResult()
                    || mSearchDesktop.isShowingRank())) {
                mIndicatorLayout.hide();
            } else {
                mIndicatorLayout.show();
            }
        }

        // Guide 7 belongs to search and guide 5 to apps. Live TV and other indices ask for no
        // guide.
        int flag = -1;
        if (currentIndex == 1) {
            flag = 7;
        } else if (currentIndex == 3) {
            flag = 5;
        }
        if (-1 != flag) {
            toastGuide(flag);
        }
    }

    /**
     * A repeating animation keeps the key lock on, so keys stay blocked until the final end.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
        sKeepFreeze = true;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        sKeepFreeze = true;
        // The focus frame is hidden during the move, so it does not hang over a page that is
        // sliding away.
        mFocusView.startAnimation();
        mFocusView.setVisibility(View.GONE);
    }

    /**
     * Turns the live view's channel state for hand detection on or off. It hides the gesture view
     * when detection stops or when the float view appears.
     */
    private BroadcastReceiver mHandDetectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.letv.stop.hand.detect")) {
                    mGestureView.hide();
                    mLiveTvDesktop.setChannelStateForOpenni(false);
                } else if (action.equals("com.letv.start.hand.detect")) {
                    mLiveTvDesktop.setChannelStateForOpenni(true);
                } else if (action
                        .equals(Constants.ACTION_OPENNI_FLOAT_VIEW_SHOW)) {
                    mGestureView.hide();
                }
            }
        }
    };

    private BroadcastReceiver mAppsAutoSortReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Any action delivered here triggers a rebind. The filter admits only the
                // auto-sort action.
                mAppDesktop.appPageViewRebindApps();
            }
        }
    };

    /**
     * Attaches the shared hover listener to the view of the current desktop (on apps, also the
     * title) and hides the gesture view. Index 0 and other indices get no listener.
     */
    private void addOnHoverListen() {
        mGestureView.hide();

        int desktopIndex = mDesktopManager.getCurrentDesktopIndex();
        switch (desktopIndex) {
        case 3:
            mAppDesktop.setOnHover(mGestureHover);
            mTitle.setOnHoverListener(mGestureHover);
            break;
        case 2:
            mLiveTvDesktop.setOnHoverListener(mGestureHover);
            break;
        case 1:
            mSearchDesktop.setOnHoverListener(mGestureHover);
            break;
        }
    }

    /**
     * Mirror of addOnHoverListen for the current index. It must be called while the index still
     * names the desktop being left.
     */
    private void clearOnHoverListen() {
        int desktopIndex = mDesktopManager.getCurrentDesktopIndex();
        switch (desktopIndex) {
        case 3:
            mAppDesktop.clearOnHover();
            mTitle.setOnHoverListener(null);
            break;
        case 2:
            mLiveTvDesktop.setOnHoverListener(null);
            break;
        case 1:
            mSearchDesktop.setOnHoverListener(null);
            break;
        }

    }

    private View.OnHoverListener mGestureHover = new View.OnHoverListener() {

        @Override
        public boolean onHover(View v, MotionEvent event) {
            // Hover is ignored while the gesture view is already showing, so a new edge gesture
            // cannot start on top of one in progress.
            if (mGestureView.isShown() || !mHandDetectStarted) {
                return false;
            }
            boolean reslut = false;
            int what = event.getAction();
            final int desktopIndex = mDesktopManager.getCurrentDesktopIndex();
            switch (what) {
            case MotionEvent.ACTION_HOVER_MOVE:
                // Only hover enter or move events at an edge, as GestureView judges for this
                // desktop, are consumed. Every other hover event passes through to the view.
                if (mGestureView.isPositionEdge(event, desktopIndex)) {
                    reslut = true;
                }
                break;
            case MotionEvent.ACTION_HOVER_ENTER:
                if (mGestureView.isPositionEdge(event, desktopIndex)) {
                    reslut = true;
                }
                break;
            }
            return reslut;
        }
    };

    /**
     * Callbacks from GestureView. A switch gesture moves one desktop through toDesktop and reports
     * source and target, and the page gestures scroll the app desktop.
     */
    private GestureView.GestureListener mGestureListener = new GestureView.GestureListener() {
        @Override
        public void switchDestop(int direction) {
            // The source index is read before toDesktop changes it, so the report names the
            // desktop the gesture started from.
            final int destopIndex =
                    mDesktopManager.getCurrentDesktopIndex();
            mGestureView.sendFinishSwitchBroadcast();
            final ReportLogUtil logUtil =
                    ReportLogUtil.getInstance(getApplicationContext());
            StringBuilder sb =
                    new StringBuilder(
                            "action=somaticDesktopSw&srcdesktop=");
            sb.append(logUtil.getLogNumberOfDesktopIndex(destopIndex));
            sb.append("&desktop=");
            // 0 moves to the previous desktop, 1 to the next one
            switch (direction) {
            case 0:
                toDesktop(
                        destopIndex - 1,
                        true);
                // The target is computed again from the saved source index rather than read back,
                // so the report holds the requested desktop even if toDesktop returned early.
                sb.append(logUtil
                        .getLogNumberOfDesktopIndex(destopIndex - 1));
                break;
            case 1:
                toDesktop(
                        destopIndex + 1,
                        true);
                sb.append(logUtil
                        .getLogNumberOfDesktopIndex(destopIndex + 1));
                break;
            default:
                break;
            }
            logUtil.reportMsg("tvaction", sb.toString());
        }

        @Override
        public void appDeskTopPrevious() {
            // Page scrolling is honoured only on the app desktop, so these gestures do nothing on
            // other desktops.
            if (mDesktopManager.getCurrentDesktopIndex() == 3) {
                mAppDesktop.scrollToNextPage(false);
            }
        }

        @Override
        public void appDeskTopNext() {
            if (mDesktopManager.getCurrentDesktopIndex() == 3) {
                mAppDesktop.scrollToNextPage(true);
            }
        }
    };

    private NetworkCheckReceiver mNetworkCheckReceiver;

    public class NetworkCheckReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.letv.net.misc.internet")) {
                // A missing state extra counts as 0, which is the value that sends netcheck below.
                int state = intent.getIntExtra("internet.state", 0);
                // only if the network state changed
                if (state != sNetwokState) {
                    sNetwokState = state;
                    mTitle.setNetworkIcon(context);
                    sBroadcastSend = 0;
                }

                // notify the desktop once per network state change
                if (sBroadcastSend == 0) {
                    // The flag is set only after a broadcast is actually sent. If the network is
                    // down or the desktop is wrong, a later broadcast with the same state can
                    // still send. For example, state 1 while on apps without video sends nothing,
                    // and the same state after moving to live TV sends netrecover once.
                    if (DeviceUtil.isNetworkConnected(context)) {
                        int desktopIndex =
                                mDesktopManager.getCurrentDesktopIndex();
                        if (2 == desktopIndex
                                || (3 == desktopIndex && isVideoDeskTop())) {

                            if (state == 0) {
                                Intent tmp = new Intent("com.letv.action.netcheck");
                                context.sendBroadcast(tmp);
                            } else {
                                Intent tmp =
                                        new Intent("com.letv.action.netrecover");
                                context.sendBroadcast(tmp);
                            }
                            sBroadcastSend = 1;
                        }
                    }
                }

            } else if (action != null
                    && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Connectivity changes retry the upgrade check until an upgrade broadcast has been
                // handled. Resetting mResumedCounts to 1 lets that check's result show its prompt.
                if (DeviceUtil.isNetworkConnected(context) && !mCheckUpgrade) {
                    mResumedCounts = 1;
                    checkUpgrade();
                }
            }
        }
    };
    
    /**
     * Set by UpgradeReceiver once it has upgrade info, which stops further checks on connectivity
     * changes.
     */
    private boolean mCheckUpgrade;
    
    /**
     * When the system guide setting is anything but its default of 1, the guide is marked as shown
     * and never offered. Otherwise only ids 5, 6 and 7 are considered, and only while
     * GuideShowUtil says they are still due.
     */
    private void toastGuide(int id) {
        GuideShowUtil guideShowUtil =
                GuideShowUtil.getInstance(this);
        int i =
                Settings.System.getInt(getContentResolver(),
                        "letv_system_guide", 1);
        if (i != 1) {
            guideShowUtil.setHasShowGuide(id);
        } else if (id == 7
                || id == 5
                || id == 6) {
            if (guideShowUtil.shouldShowGuide(id)) {
                mHandler.post(new Runnable() {
                    public void run() {
                    }
                });
            }
        }
    }
    
    /**
     * Only starts the update service when the network is connected, so an offline launch relies on
     * the connectivity receiver for a later retry.
     */
    public void checkUpgrade() {
        if (DeviceUtil.isNetworkConnected(this)) {
            Intent intent = new Intent("com.renmetor.superlauncher.launcher.autoupdate.upgradecheck");
            intent.setClass(this, UpdateService.class);
            this.startService(intent);
        }
    }
    
    /**
     * Heartbeat loop. Each cycle, if the launcher is the top activity, it opens the online-time
     * event and sends a heartbeat log; otherwise it sets mFlag. After 180000 ms (three minutes) it
     * closes the event only if one was opened, so begin and end calls stay paired.
     */
    private void checkActivityStatus() {
        Thread mMonitorThread = new Thread() {

            @Override
            public void run() {
                while (beatFlag) {
                    if (ReportStatisticalUtils
                                    .isTopActivity(getApplicationContext())) {
                        MobclickAgent.onEventBegin(getApplicationContext(), "onLineTime");
                        ReportLogUtil.getInstance(T2LauncherActivity.this).reportHeartbeatLog();
                    } else {
                        mFlag = true;
                    }

                    SystemClock.sleep(180000);
                    if (mFlag) {
                        mFlag = false;
                    } else {
                        MobclickAgent.onEventEnd(getApplicationContext(), "onLineTime");
                    }
                }
            }
        };
        mMonitorThread.start();
    }
    private SharedPreferences mFirstBootSharefens;

    
    /**
     * On the first start, recorded as the "firststart" flag defaulting to true, it opens the
     * splash screen and delays the upgrade check by 10 seconds. Later starts check at once. The
     * flag is then committed as false on every call.
     */
    public void addFirstGuide() {
        mFirstBootSharefens = getSharedPreferences("first_boot_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mFirstBootSharefens.edit();
        if (mFirstBootSharefens.getBoolean("firststart", true)) {
            Intent intent = new Intent(T2LauncherActivity.this,
                    T2LauncherSplashActivity.class);
            startActivity(intent);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    // Lowers the resume count by one, so one resume caused by returning from the
                    // splash screen does not push the count past the limit of 1 that
                    // UpgradeReceiver checks.
                    mResumedCounts--;
                    checkUpgrade();
                }
            }, 10000L);
        } else {
            checkUpgrade();
        }
        edit.putBoolean("firststart", false);
        edit.commit();
    }
    
    /**
     * Handles the three upgrade broadcasts while the launcher is started and upgrade info exists:
     * forced upgrade, finished check and download error. The forced and finished-check branches
     * reuse the single dialog field and build a new dialog only when none is showing.
     */
    class UpgradeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if (action == null || mStopped) {
                return;
            }
            final UpgradeInfo info = UpgradeManager.getInstance(context).getUpgradeInfo();
            if (info == null) {
                return;
            }
            mCheckUpgrade = true;
            if (action.equals("com.renmetor.superlauncher.action.FORCE_UPGRADE")) {  // force upgrade
                FileDownloadUtil fileDownloadUtil = new FileDownloadUtil(T2LauncherActivity.this);
                String filePath = fileDownloadUtil.getApkPath(info.getUrl());
                File file = new File(filePath);
                // A forced upgrade whose package file is not on disk and is still downloading
                // sends the user to the about screen with from_force set to 1, instead of a
                // dialog.
                if (!file.exists() && FileDownloadManager.getInstance().isDownloading(info.getUrl())) {
                    Intent about_intent = new Intent(T2LauncherActivity.this,
                            AboutLauncherActivity.class);
                    about_intent.putExtra("from_force", 1);
                    startActivity(about_intent);
                } else {
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new DefinedDialog(T2LauncherActivity.this, R.style.defined_dialog);   
                        // A forced upgrade dialog cannot be dismissed with back. Cancel finishes
                        // the launcher, and "upgrade now" opens the installer and also finishes
                        // the launcher.
                        dialog.setCancelable(false);
                        if (file.exists()) {
                            dialog.setMessage(""+String.format(getString(R.string.app_name)+getString(R.string.upgrade_message), info.getVersion()));
                            dialog.setPositiveButton(R.string.upgrade_now,new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    FileDownloadUtil fileDownloadUtil = new FileDownloadUtil(T2LauncherActivity.this);
                                    Uri filePath = Uri.fromFile(new File(fileDownloadUtil.getApkPath(info.getUrl())));
                                    // The installer is started by viewing the downloaded file with
                                    // the package-archive MIME type.
                                    intent.setDataAndType(filePath, "application/vnd.android.package-archive");
                                    T2LauncherActivity.this.startActivity(intent);
                                    dialog.dismiss();
                                    T2LauncherActivity.this.finish();
                                }

                            });
                        } else {
                            dialog.setMessage(R.string.upgrade_nonentity_message);
                            dialog.setPositiveButton(R.string.upgrade_online, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Intent about_intent = new Intent(T2LauncherActivity.this,
                                            AboutLauncherActivity.class);
                                    about_intent.putExtra("from_force", 1);
                                    startActivity(about_intent);
                                }

                            });
                            
                        }
                        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								T2LauncherActivity.this.finish();					
							}
                        	
                        });
                        dialog.show();
                    }
                }
            } else if (action.equals("com.renmetor.superlauncher.action.UPGRADE_CHECK_FINISH")) {
                int checkResult = intent.getIntExtra("check_result", 0);
                // Continues only when check_result is negative and the update field is neither "2"
                // nor "0". For example, -1 with "1" proceeds, while 0 with "1" returns.
                if (mStopped
                        || "2".equals(info.getUpdate())
                        || checkResult >= 0
                        || "0".equals(info.getUpdate())) {
                    return;
                }
                FileDownloadUtil fileDownloadUtil = new FileDownloadUtil(T2LauncherActivity.this);
                String filePath = fileDownloadUtil.getApkPath(info.getUrl());
                File file = new File(filePath);
                if (file.exists()) {  
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new DefinedDialog(T2LauncherActivity.this, R.style.defined_dialog);
                        dialog.setMessage(""+String.format(getString(R.string.app_name)+getString(R.string.upgrade_message), info.getVersion()));                
                        // Unlike the forced case, this dialog can be cancelled, and neither button
                        // finishes the launcher.
                        dialog.setCancelable(true);
                        dialog.setPositiveButton(R.string.upgrade_now, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                                FileDownloadUtil fileDownloadUtil = new FileDownloadUtil(T2LauncherActivity.this);
                                Uri filePath1 = Uri.fromFile(new File(fileDownloadUtil.getApkPath(info.getUrl())));
                                intent1.setDataAndType(filePath1, "application/vnd.android.package-archive");
                                T2LauncherActivity.this.startActivity(intent1);
                                dialog.dismiss();
                            }

                        });
                        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {                          
                                dialog.dismiss();
                            }

                        });
                        dialog.show();
                    }
                } else {
                    // Without a downloaded file, the download prompt is offered only around the
                    // first resume.
                    if (mResumedCounts <= 1){
                        showUpgradeDialog(info);
                    }
                } 
            } else if (action.equals("com.renmetor.superlauncher.action.UPGRADE_DOWNLOAD_ERROR")) {
                // A null info puts the prompt into its reload state for a failed download.
                showUpgradeDialog(null);
            }
        
        }
    }
    
    /**
     * Finishes the launcher when the finish broadcast arrives. It is registered only between
     * onResume and onPause.
     */
    class FinishLReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.renmetor.superlauncher.action.FINISH_LAUNCHER")) {
               finish();
            }
        }
    }
    
    private UpgradePromptDialog mUpgradePromptDialog;
    
    /**
     * Reuses one lazily built prompt and does nothing while it is showing. For real info it also
     * stays silent when that URL is already downloading, so a running download is not offered
     * again.
     */
    public void showUpgradeDialog(UpgradeInfo info) {
        if (mUpgradePromptDialog == null) {
            mUpgradePromptDialog = new UpgradePromptDialog(this);
        }
        if (!mUpgradePromptDialog.isShowing()) { 
            if (info == null) {
                mUpgradePromptDialog.setReload();
            } else {
                if (FileDownloadManager.getInstance().isDownloading(info.getUrl())) {
                    return;
                }
                mUpgradePromptDialog.setUpgradeInfo(info);
            }
            mUpgradePromptDialog.setOnClickListener(mDialogClickListener);
            mUpgradePromptDialog.show();
        }
    }
    
    /**
     * On "proceed", it starts the download service with the progress view on and the URL of the
     * upgrade info currently held by UpgradeManager. In both cases the dialog is dismissed.
     */
    private UpgradePromptDialog.OnClickListener mDialogClickListener = new UpgradePromptDialog.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, boolean proceed) {
            if (proceed) {
                Intent intent = new Intent(T2LauncherActivity.this,
                        DownloadService.class);
                intent.putExtra("show_percent_view", true);
                intent.putExtra("is_start_download", true);
                intent.putExtra("apk_url", UpgradeManager.getInstance(T2LauncherActivity.this).getUpgradeInfo().getUrl());
                T2LauncherActivity.this.startService(intent);
                dialog.dismiss();
            } else {
                dialog.dismiss();
            }
        }
    };
    /**
     * The single dialog shared by the forced and normal upgrade branches. Its click handlers
     * dismiss whatever dialog the field holds when they run.
     */
    DefinedDialog dialog = null;
}
