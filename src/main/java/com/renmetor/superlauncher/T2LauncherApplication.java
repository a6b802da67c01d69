/*
 * Process-wide setup. onCreate publishes the instance and application context through statics and
 * registers the DAO for package and external-app broadcasts. It also clears leftover download
 * files on a thread, initializes the player, channel, ranking, weather-icon and CDE singletons,
 * and starts the update service and the alarm setup. onTerminate reverses the receiver,
 * update-service and CDE steps. A locale change saves a flag and kills the process.
 */
package com.renmetor.superlauncher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.renmetor.livetv.view.CDEManager;
import com.renmetor.livetv.view.ChannelManager;
import com.renmetor.superlauncher.baidu.BaiduCpuSoChecker;
import com.renmetor.superlauncher.baidu.BaiduPlayerConfigure;
import com.renmetor.superlauncher.db.T2LauncherDao;
import com.renmetor.superlauncher.search.RankingListManager;
import com.renmetor.superlauncher.service.UpdateService;
import com.renmetor.superlauncher.util.LoadAssets;
import com.renmetor.superlauncher.util.PreferenceHelper;
import com.renmetor.superlauncher.util.ProductUtil;
import com.renmetor.superlauncher.util.WeatherIconManager;

import java.io.File;

public class T2LauncherApplication extends MultiDexApplication {
	/**
	 * Display name of the locale at startup, compared in onConfigurationChanged to detect a
	 * language change.
	 */
	public String preLocale = null;
	/**
	 * Set in onCreate and null until then, like mInstance.
	 */
	public static Context mCon = null;
	public static String mLastOpenAppName = "";
	private T2LauncherDao mModel;
	private static T2LauncherApplication mInstance = null;
	public CDEManager mCdeManager;

	public static T2LauncherApplication getApplication() {
		return mInstance;
	}

	@SuppressLint("NewApi")
	public void onCreate() {
		super.onCreate();
		mCon = getApplicationContext();
		mInstance = this;
		mModel = T2LauncherDao.getInstance(getApplicationContext());
		preLocale = getResources().getConfiguration().locale.getDisplayName();
		// The package broadcasts carry a package: data URI, so this filter needs that scheme to
		// match them.
		IntentFilter fi = new IntentFilter("android.intent.action.PACKAGE_ADDED");
		fi.addAction(Intent.ACTION_PACKAGE_REMOVED);
		fi.addAction(Intent.ACTION_PACKAGE_CHANGED);
		fi.addDataScheme("package");
		this.registerReceiver(mModel, fi);
		// The external-applications broadcasts carry no data URI, and a filter that declares a
		// scheme would not match them. They therefore get their own filter, sent to the same DAO.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		this.registerReceiver(mModel, filter);
		delBadApk();
		
		PreferenceHelper.getDefPref(this);
		// This static decode mode is shared with DesktopSettingActivity's handler, which
		// overwrites it when it receives a what-1 message.
		BaiduPlayerConfigure.useBaiduPlayer = 2;
		BaiduCpuSoChecker.checkCPU(getApplicationContext());
		
		// 更新栏目和频道的排序
		LoadAssets.parseChannelClassSort(getApplicationContext(), "channel_class_sort.xml");
		ChannelManager.getInstance(getApplicationContext());

		RankingListManager.getInstance(this);
		// 启动自动更新服务
		Intent intent2 = new Intent(
				"com.renmetor.superlauncher.action.autoupdate.start");
		// The update service is driven by action strings, and this start action pairs with the
		// stop action sent in onTerminate.
		intent2.setClass(getApplicationContext(), UpdateService.class);
		startService(intent2);

		//启动闹钟初始化
		Intent intent4 = new Intent(
				"com.renmetor.superlauncher.action.alarm.init");
		sendBroadcast(intent4);
		
		ProductUtil.showLeso = ProductUtil.showLesoinDock(getApplicationContext());
		
		WeatherIconManager.getInstance(getApplicationContext()).init();
		// The weather screens and the information panel run in this process too, as WeatherApp
		// fills their icons when the weather runs alone.
		com.renmetor.superlauncher.weather.util.IconManager.getInstance(getApplicationContext()).init();
		mCdeManager = CDEManager.getInstance(this);
		mCdeManager.startCDE();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		this.unregisterReceiver(mModel);
		// 停止自动更新服务
		Intent intent = new Intent("com.renmetor.superlauncher.action.autoupdate.stop");
		intent.setClass(getApplicationContext(), UpdateService.class);
		startService(intent);
		CDEManager.getInstance(this).stopCDE();
	}

	/**
	 * Runs on a background thread. If the last download is not recorded as successful, it deletes
	 * each .tmp file directly inside the APK directory. An empty, missing or non-directory path
	 * changes nothing, and subdirectories are not searched.
	 */
	private void delBadApk() {
		new Thread() {
			@Override
			public void run() {
				if (!PreferenceHelper
						.getDownLoadIsSuccess(getApplicationContext())) {

					String path = PreferenceHelper
							.getApkDir(getApplicationContext());
					if (TextUtils.isEmpty(path)) {
						return;
					}
					File file = new File(path);
					if (file.exists()) {
						if (file.isDirectory()) {
							File[] files = file.listFiles();
							if (files != null) {
								for (File oe : files) {
									if (oe.getName().endsWith(".tmp")) {
										oe.delete();
									}
								}
							}
						}
					}
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Every configuration change marks the DAO for reload, but only a change of locale display
	 * name kills the process.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (mModel != null)
			mModel.changeTagForReload();
		String currentlocale = newConfig.locale.getDisplayName();
		if (!currentlocale.equals(preLocale)) {
			// commit() writes synchronously, so the flag is stored before killProcess ends the
			// process; super is never reached on this path.
			SharedPreferences preferences = getSharedPreferences("configuration", MODE_PRIVATE);
			preferences.edit().putBoolean("configuration_change", true).commit();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Compares the exact locale string, so "en" returns true while "en_US" returns false.
	 */
	public boolean isEnglish(){
		String languge = getResources().getConfiguration().locale.toString();
		if ("en".equals(languge)) {
			return true;
		}else{
			return false;
		}
	}

}
