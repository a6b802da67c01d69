/*
 * Builds a launcher folder item of recommended apps, each an AppInfo with a title, a bundled icon,
 * a package name and an APK download URL. The private constructor fills the folder's fixed fields,
 * reads the distribution channel through AppUtil, and has initAppInfoList turn that channel into
 * an ordered list of entries made by the create methods. getAppsRecommend keeps one shared
 * instance, so the channel is read and the icons are decoded only on the first call. getIntent
 * lets callers check whether a recommended package is installed and get its launch Intent.
 */
package com.renmetor.superlauncher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.renmetor.superlauncher.model.AppInfo;
import com.renmetor.superlauncher.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class AppsRecommend {

    private String TAG = "AppsRecommend";
    /**
     * Created on the first getAppsRecommend call and kept for the process; the Context passed then
     * is the one every later call uses.
     */
    private static AppsRecommend sInstance;
    private final AppInfo mRecommendFolder;
    private final Context mContext;

    private AppsRecommend(Context context) {
        mContext = context;
        mRecommendFolder = new AppInfo();
        // The folder spans 2×1 like every entry, but has itemType 2, id -1 and container -100,
        // where each entry has itemType 1, id -2 and container 0.
        mRecommendFolder.id = -1;
        mRecommendFolder.className = null;
        mRecommendFolder.cellX = 0;
        mRecommendFolder.cellY = 0;
        mRecommendFolder.spanX = 2;
        mRecommendFolder.spanY = 1;
        mRecommendFolder.itemType = 2;
        mRecommendFolder.icon = null;
        mRecommendFolder.title = "推荐应用";
        mRecommendFolder.itemIndex = 0;
        mRecommendFolder.container = -100;
        mRecommendFolder.mIsReplaced = false;
        // The channel name alone decides which recommendations the folder holds and in what order.
        String umengChannel = AppUtil.getUmengChannel(context);
        Log.d(TAG, "umengChannel: " + umengChannel);
        // The list is built once here, so the recommendations are fixed for the life of the shared
        // instance.
        mRecommendFolder.mAppsInFolder = initAppInfoList(umengChannel);
    }

    public static AppsRecommend getAppsRecommend(Context context) {
        if (null == sInstance) {
            // Later calls ignore their context argument and return the instance built with the
            // first one.
            sInstance = new AppsRecommend(context);
        }
        return sInstance;
    }

    /**
     * Compares the channel case-insensitively against fixed literals, so a value that differs only
     * in letter case selects the same branch. Most channel branches start with their own store or
     * manager entry and follow it with shared entries, giving three to five items; a channel
     * matching no literal gets a default list of six.
     */
    private ArrayList<AppInfo> initAppInfoList(String umengChannel) {
        ArrayList<AppInfo> appInfoList = new ArrayList<>();
        if (umengChannel.equalsIgnoreCase("online")) {
            appInfoList.add(createQspTVLauncher());
            appInfoList.add(createSafaManager());
            appInfoList.add(createMoretvStore());
            appInfoList.add(createFeiShiBrowser());
            appInfoList.add(createDuoPingKanKan());
        } else if (umengChannel.equalsIgnoreCase("store-letv")) {
            appInfoList.add(createLetvStore());
            appInfoList.add(createFeiShiBrowser());
            appInfoList.add(createDuoPingKanKan());
        } else if (umengChannel.equalsIgnoreCase("store-shafa")) {
            appInfoList.add(createSafaManager());
            appInfoList.add(createQspTVLauncher());
            appInfoList.add(createFeiShiBrowser());
            appInfoList.add(createDuoPingKanKan());
        } else if (umengChannel.equalsIgnoreCase("store-znds")) {
            appInfoList.add(createDangBeiStore());
            appInfoList.add(createQspTVLauncher());
            appInfoList.add(createFeiShiBrowser());
            appInfoList.add(createDuoPingKanKan());
        } else if (umengChannel.equalsIgnoreCase("store-7po")) {
            appInfoList.add(create7poStore());
            appInfoList.add(createQspTVLauncher());
            appInfoList.add(createDuoPingKanKan());
        } else if (umengChannel.equalsIgnoreCase("store-ijiatv")) {
            appInfoList.add(createIJiaStore());
            appInfoList.add(createQspTVLauncher());
            appInfoList.add(createFeiShiBrowser());
            appInfoList.add(createDuoPingKanKan());
        } else if (umengChannel.equalsIgnoreCase("store-boxmate")) {
            appInfoList.add(createBoxmateManager());
            appInfoList.add(createQspTVLauncher());
            appInfoList.add(createFeiShiBrowser());
            appInfoList.add(createDuoPingKanKan());
        } else if (umengChannel.equalsIgnoreCase("store-xiangkanzs")) {
            appInfoList.add(createXiangKanZS());
            appInfoList.add(createQspTVLauncher());
            appInfoList.add(createFeiShiBrowser());
            appInfoList.add(createDuoPingKanKan());
        } else {
            appInfoList.add(createFeiShiBrowser());
            appInfoList.add(createDuoPingKanKan());
            appInfoList.add(createSafaManager());
            appInfoList.add(createIJiaStore());
            appInfoList.add(createDangBeiStore());
            appInfoList.add(create7poStore());
        }
        return appInfoList;
    }

    /**
     * In every channel branch except the "store-letv" one and the default list; first in the
     * "online" list.
     */
    private AppInfo createQspTVLauncher() {
        AppInfo ai = new AppInfo();
        ai.id = -2;
        ai.packageName = "com.renmetor.launcher";
        ai.cellX = 0;
        ai.cellY = 0;
        ai.spanX = 2;
        ai.spanY = 1;
        ai.itemType = 1;
        // decodeResource runs during construction, so every icon in the chosen list is decoded
        // inside the constructor.
        ai.icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_launcher_quanshipin);
        ai.title = "全视频TV";
        ai.itemIndex = 0;
        ai.container = 0;
        ai.mIsReplaced = false;
        // apkUrl is only stored here; nothing in this class reads it.
        ai.apkUrl = "http://203.0.113.10/101/46/85/letv-hdtv/0/upload/tmp/20150206164319338/qspLauncher_15020419_v1.57_website.apk?crypt=48aa7f2e23148&b=123456&nlh=3072&nlt=45&bf=15&p2p=1&video_type=apk&termid=0&tss=no&geo=CN-1-9-2&tm=1423638000&key=KEY_PLACEHOLDER&platid=5&splatid=500&its=0&keyitem=platid,splatid,its&ntm=1423638000&nkey=KEY_PLACEHOLDER&proxy=1875826473,2007471064&errc=0&gn=706&buss=5&qos=5&cips=10.58.60.147";
        return ai;
    }

    /**
     * Added only by the "online" branch.
     */
    private AppInfo createMoretvStore() {
        AppInfo ai = new AppInfo();
        ai.id = -2;
        ai.packageName = "com.moretv.android";
        ai.cellX = 0;
        ai.cellY = 0;
        ai.spanX = 2;
        ai.spanY = 1;
        ai.itemType = 1;
        ai.icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.moretv);
        ai.title = "电视猫";
        ai.itemIndex = 0;
        ai.container = 0;
        ai.mIsReplaced = false;
        ai.apkUrl = "http://pic.moretv.com.cn/download/channel/MoreTVApp_qsptv.apk";
        return ai;
    }

    /**
     * Added only by the "store-letv" branch, where it comes first.
     */
    private AppInfo createLetvStore() {
        AppInfo ai = new AppInfo();
        ai.id = -2;
        ai.packageName = "com.letv.tvos.appstore";
        ai.cellX = 0;
        ai.cellY = 0;
        ai.spanX = 2;
        ai.spanY = 1;
        ai.itemType = 1;
        ai.icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.letvstore);
        ai.title = "LetvStore";
        ai.itemIndex = 0;
        ai.container = 0;
        ai.mIsReplaced = false;
        ai.apkUrl = "http://service.letvstore.com/tvstore-tv-service/api/tvservice/manage/last?m=10";
        return ai;
    }

    /**
     * Added by every branch, last in each channel list and second in the default list.
     */
    private AppInfo createDuoPingKanKan() {
        AppInfo ai = new AppInfo();
        ai.id = -2;
        ai.packageName = "com.letv.smartControl";
        ai.cellX = 0;
        ai.cellY = 0;
        ai.spanX = 2;
        ai.spanY = 1;
        ai.itemType = 1;
        ai.icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tvkankan);
        ai.title = "多屏看看";
        ai.itemIndex = 0;
        ai.container = 0;
        ai.mIsReplaced = false;
        ai.apkUrl = "http://g3.letv.cn/107/15/55/letv-tvcloud/0/upload/tmp/3dd0812628ac49ebafda5c0383397eb4TVKanKan.apk";
        return ai;
    }

    /**
     * Added by every branch except the "store-7po" one, and first in the default list.
     */
    private AppInfo createFeiShiBrowser() {
        AppInfo ai = new AppInfo();
        ai.id = -2;
        ai.packageName = "com.android.letv.browser";
        ai.cellX = 0;
        ai.cellY = 0;
        ai.spanX = 2;
        ai.spanY = 1;
        ai.itemType = 1;
        ai.icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.feishibrowser);
        ai.title = "飞视电视浏览器";
        ai.itemIndex = 0;
        ai.container = 0;
        ai.mIsReplaced = false;
        ai.apkUrl = "http://g3.letv.cn/102/42/101/letv-hdtv/0/upload/tmp/20141219172456995/ifaceTVBrowser_2.6_20141219_ifacetv.apk?b=123456&platid=5&splatid=500";
        return ai;
    }

    /**
     * Added by the "store-ijiatv" branch and by the default list.
     */
    private AppInfo createIJiaStore() {
        AppInfo ai = new AppInfo();
        ai.id = -2;
        ai.packageName = "tv.tv9ikan.app";
        ai.cellX = 0;
        ai.cellY = 0;
        ai.spanX = 2;
        ai.spanY = 1;
        ai.itemType = 1;
        ai.icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ijia);
        ai.title = "爱家市场";
        ai.itemIndex = 0;
        ai.container = 0;
        ai.mIsReplaced = false;
        ai.apkUrl = "http://file.ijiatv.com/ijia/upload/2015/apk/ijia_market_quanshipin.apk";
        return ai;
    }

    /**
     * Added by the "store-7po" branch and by the default list.
     */
    private AppInfo create7poStore() {
        AppInfo ai = new AppInfo();
        ai.id = -2;
        ai.packageName = "com.guozi.appstore";
        ai.cellX = 0;
        ai.cellY = 0;
        ai.spanX = 2;
        ai.spanY = 1;
        ai.itemType = 1;
        ai.icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.qipo7);
        ai.title = "奇珀市场";
        ai.itemIndex = 0;
        ai.container = 0;
        ai.mIsReplaced = false;
        ai.apkUrl = "http://channel.7po.com/download/7po/qipoyingyongshichang.apk";
        return ai;
    }

    /**
     * Added by the "store-znds" branch and by the default list.
     */
    private AppInfo createDangBeiStore() {
        AppInfo ai = new AppInfo();
        ai.id = -2;
        ai.packageName = "com.dangbeimarket";
        ai.cellX = 0;
        ai.cellY = 0;
        ai.spanX = 2;
        ai.spanY = 1;
        ai.itemType = 1;
        ai.icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dangbei);
        ai.title = "当贝市场";
        ai.itemIndex = 0;
        ai.container = 0;
        ai.mIsReplaced = false;
        ai.apkUrl = "http://app.znds.com/DBMarket.apk";
        return ai;
    }

    /**
     * Added by the "online" and "store-shafa" branches and by the default list.
     */
    private AppInfo createSafaManager() {
        AppInfo ai = new AppInfo();
        ai.id = -2;
        ai.packageName = "com.shafa.market";
        ai.cellX = 0;
        ai.cellY = 0;
        ai.spanX = 2;
        ai.spanY = 1;
        ai.itemType = 1;
        ai.icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shafam);
        ai.title = "沙发管家";
        ai.itemIndex = 0;
        ai.container = 0;
        ai.mIsReplaced = false;
        ai.apkUrl = "http://pub.shafa.com/download/qsp/shafa_market/latest";
        return ai;
    }
    
    /**
     * Added only by the "store-boxmate" branch.
     */
    private AppInfo createBoxmateManager() {
        AppInfo ai = new AppInfo();
        ai.id = -2;
        ai.packageName = "com.boxmate.tv";
        ai.cellX = 0;
        ai.cellY = 0;
        ai.spanX = 2;
        ai.spanY = 1;
        ai.itemType = 1;
        ai.icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_launcher_boxmate);
        ai.title = "全家盒";
        ai.itemIndex = 0;
        ai.container = 0;
        ai.mIsReplaced = false;
        // The file name in this URL is percent-encoded, so it is used exactly as written.
        ai.apkUrl = "http://file.reco.cn/download/e5cb8ab7d74fcc55759ec4dfb5ab2c4e/%E5%85%A8%E5%AE%B6%E7%9B%92%E5%B8%82%E5%9C%BAv2.3.0.pro.fix_icon.apk";
        return ai;
    }

    /**
     * Added only by the "store-xiangkanzs" branch.
     */
    private AppInfo createXiangKanZS() {
        // Each create method builds a new AppInfo on every call, so the same app in different
        // lists is never one shared object.
        AppInfo ai = new AppInfo();
        ai.id = -2;
        ai.packageName = "com.haowang.xiangkanzhushou";
        ai.cellX = 0;
        ai.cellY = 0;
        ai.spanX = 2;
        ai.spanY = 1;
        ai.itemType = 1;
        ai.icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.xiangkanzs);
        ai.title = "想看助手";
        ai.itemIndex = 0;
        ai.container = 0;
        ai.mIsReplaced = false;
        ai.apkUrl = "http://xiangkanzs.com/1.5.2/xkzs_v1.5.2_TV43.apk";
        return ai;
    }

    /**
     * Scans the installed packages for an exact name match and only then asks for a launch Intent.
     * Returns null when packageName is null, when the package is not installed, or when
     * getLaunchIntentForPackage finds no launchable activity.
     */
    public Intent getIntent(String packageName) {
        Intent intent = null;
        if (null != packageName) {
            // The application context is used rather than mContext itself for the package manager
            // lookups.
            List<PackageInfo> allApps = mContext.getApplicationContext().getPackageManager()
                    .getInstalledPackages(0);
            if (allApps != null) {
                for (PackageInfo packageInfo : allApps) {
                    if (packageName.equals(packageInfo.packageName)) {
                        intent = mContext.getApplicationContext().getPackageManager()
                                .getLaunchIntentForPackage(packageName);
                        break;
                    }
                }
            }
        }
        return intent;
    }

    /**
     * Returns the same AppInfo on every call, so changes one caller makes to it or its app list
     * are seen by every other caller.
     */
    public AppInfo getRecommendFolder() {
        return mRecommendFolder;
    }

}
