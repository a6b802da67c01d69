/*
 * Orders launcher app entries either by a fixed ranking of known activities or by each entry's own
 * itemIndex. The ranking table is a static map from flattened "package/class" component strings to
 * positions starting at 1, filled once when the single instance is built. sort hands a comparator
 * to Collections.sort, which reorders the caller's list in place. Ranked entries come first in
 * ascending rank, and entries without a rank follow in ascending install time.
 */
package com.renmetor.superlauncher.util;

import com.renmetor.superlauncher.model.AppInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class AppLoadUtil {
	private static final Object mDockLock = new Object();

	/**
	 * Must stay declared before mInstance: static fields initialise in order, and the constructor
	 * fills this map, so the map has to exist first.
	 */
	private static final HashMap<String, Integer> APPS_PREBUILT = new HashMap<String, Integer>();
	private static final AppLoadUtil mInstance = new AppLoadUtil();

	private AppLoadUtil() {
		sortAPP();
	}

	public static AppLoadUtil getInstance() {
		return mInstance;
	}

	private void sortAPP() { // assign sort positions to the prebuilt apps
		// Positions follow insertion order, so the first entry gets 1 and each later one the next
		// number; moving a line shifts the rank of every entry after it.
		int index = 1;
		APPS_PREBUILT.put("com.renmetor.superlauncher/com.renmetor.superlauncher.SettingActivity", index++);
		APPS_PREBUILT.put("com.renmetor.superlauncher/com.renmetor.superlauncher.memoryclean.MemoryMainActivity", index++);
		APPS_PREBUILT.put("com.renmetor.superlauncher/com.renmetor.superlauncher.weather.WeatherActivity", index++);
		APPS_PREBUILT.put("com.renmetor.superlauncher/com.renmetor.superlauncher.calendar.CalendarActivity", index++);
		APPS_PREBUILT.put("com.renmetor.superlauncher/com.renmetor.filemanager.FileExplorerTabActivity", index++);

		APPS_PREBUILT.put("com.letv.tv/com.letv.tv.player.PlayActivity", index++);
		APPS_PREBUILT.put("com.letv.tvos.gamecenter/com.letv.tvos.gamecenter.SplashActivity", index++);
		APPS_PREBUILT.put("com.android.browser/com.android.browser.BrowserActivity", index++);
		APPS_PREBUILT.put("com.letv.thememanager/com.letv.thememanager.NewMainActivity", index++);
		APPS_PREBUILT.put("com.letv.tvos.appstore/com.letv.tvos.appstore.ui.SplashActivity", index++);
		APPS_PREBUILT.put("com.letv.systemupgrade/com.letv.systemupgrade.SystemUpgradeActivity", index++);
		APPS_PREBUILT.put("com.letv.leso/com.letv.leso.WelcomeActivity", index++);
		APPS_PREBUILT.put("com.letv.helper.main/com.letv.helper.main.LetvHelperActivity", index++);
		APPS_PREBUILT.put("com.letv.t2.globalsetting/com.letv.t2.globalsetting.GlobalSettingActivity", index++);
		APPS_PREBUILT.put("com.android.gallery3d/com.android.gallery3d.app.Gallery", index++);
		APPS_PREBUILT.put("com.letv.letvmediacenter/com.letv.letvmediacenter.MediaExplorerTabActivity", index++);
		APPS_PREBUILT.put("com.letv.filemanager/com.letv.filemanager.FileExplorerTabActivity", index++);
		APPS_PREBUILT.put("com.letv.downloads/com.letv.downloads.ui.activity.DownloadCqsdActivity", index++);
		APPS_PREBUILT.put("com.letv.weather/com.letv.weather.WeatherActivity", index++);
		APPS_PREBUILT.put("com.letv.calendar/com.letv.calendar.CalendarActivity", index++);
		APPS_PREBUILT.put("com.letv.camera/com.letv.camera.CameraActivity", index++);
		APPS_PREBUILT.put("com.letv.t2.account/com.letv.t2.account.activity.AccountGuideActivity", index++);
		APPS_PREBUILT.put("com.letv.downloads/com.letv.downloads.ui.activity.DownloadCenterActivity", index++);
		APPS_PREBUILT.put("com.letv.message/com.letv.message.MainActivity", index++);
		APPS_PREBUILT.put("com.android.browser/com.android.browser.ShowBookMarksActivity", index++);
		APPS_PREBUILT.put("com.letv.feedback/com.letv.feedback.FeedbackActivity", index++);
		APPS_PREBUILT.put("com.letv.videohistory/com.letv.videohistory.MainActivity", index++);
		APPS_PREBUILT.put("com.letv.guidescreeninfo/com.letv.qrcode.GuideActivity", index++);
		APPS_PREBUILT.put("com.letv.multiscreen/com.letv.qrcode.MultiScreenActivity", index++);
		APPS_PREBUILT.put("com.letv.tv/com.letv.tv.activity.MusicActivity", index++);

		APPS_PREBUILT.put("com.renmetor.superlauncher/com.renmetor.superlauncher.T2LauncherActivity", index++);
		APPS_PREBUILT.put("com.renmetor.superlauncher/com.renmetor.superlauncher.RecommendAppSlot", index++);

		APPS_PREBUILT.put("com.jiajia.kiss/com.jiajia.kiss.StartActivity", index++);
		APPS_PREBUILT.put("com.douban.radio/com.douban.radio.Welcome", index++);
		APPS_PREBUILT.put("st.com.xiami/st.com.xiami.activity.LoadingActivity", index++);
		APPS_PREBUILT.put("com.tencent.QQVideo/com.tencent.QQVideo.Login.SplashScreen", index++);
		APPS_PREBUILT.put("com.ichano.athome.avstv/com.ichano.athome.avstv.Loading", index++);
		APPS_PREBUILT.put("android.videoapp18/android.videoapp.VideoApp", index++);
	}

	/**
	 * isFirst true ranks by the fixed table, false by itemIndex; Collections.sort is stable, so
	 * entries that compare equal keep their list order.
	 */
	public void sort(List<AppInfo> apps, boolean isFirst) {
		Collections.sort(apps, new AppInfoComparator(isFirst));
	}

	private class AppInfoComparator implements Comparator<AppInfo> {
		private boolean isFirst = false;

		AppInfoComparator(boolean isFirst) {
			this.isFirst = isFirst;
		}

		public final int compare(AppInfo a, AppInfo b) {
			Integer io1, io2;
			if (isFirst) {
				// Keys must match ComponentName.flattenToString output exactly, such as
				// "pkg/pkg.Activity"; a component not in the table gets null and falls into the
				// unranked group.
				io1 = APPS_PREBUILT.get(a.componentName.flattenToString());
				io2 = APPS_PREBUILT.get(b.componentName.flattenToString());
			} else {
				io1 = a.itemIndex;
				io2 = b.itemIndex;
			}

			// Example: ranks 3 and 7 give a negative result, so the rank-3 app goes first; a
			// ranked app always precedes an unranked one.
			if (io1 != null && io2 != null) {
				return io1.compareTo(io2);
			} else if (io1 != null && io2 == null) {
				return -1;
			} else if (io1 == null && io2 != null) {
				return 1;
			} else {
				// When neither entry has a rank, the earlier installTime sorts first.
				return ((Long) a.installTime).compareTo(b.installTime);
			}
		}
	}
}
