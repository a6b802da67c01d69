/*
 * Keeps a fixed, process-wide set of package names that memory cleaning treats as exempt, filled
 * once in the static initializer when the class loads. Callers ask inWhiteList for a package.
 * Matching is exact, so a name must equal an entry character for character, and sub-packages are
 * not covered.
 */
package com.renmetor.superlauncher.memoryclean;

import java.util.ArrayList;

public class WhiteListUtil {
    private static ArrayList<String> mWhitePkgList = new ArrayList<String>();
    private static ArrayList<String> mNeedClassNamePkgList = new ArrayList<String>();
    static {
        mWhitePkgList.add("com.mstar.dbprovider");
        mWhitePkgList.add("android");
        mWhitePkgList.add("com.android.inputmethod.pinyin");
        mWhitePkgList.add("com.android.providers.settings");
        mWhitePkgList.add("cn.yunzhisheng.letvassistant");
        mWhitePkgList.add("com.letv.tvos.appstore");
        mWhitePkgList.add("com.letv.utp");
        mWhitePkgList.add("com.letv.message");
        mWhitePkgList.add("com.letv.systemupgrade");
        mWhitePkgList.add("com.renmetor.launcher");
        mWhitePkgList.add("com.letv.helper.main");
        mWhitePkgList.add("com.kuyun.identifer");
        mWhitePkgList.add("com.kuyun.common.androidtv");
        mWhitePkgList.add("com.lemi.controller.activity");
        mWhitePkgList.add("com.android.phone");
        mWhitePkgList.add("com.android.systemui");
        mWhitePkgList.add("com.mstar.android.providers.tv");
        mWhitePkgList.add("com.letv.signalsourcemanager");
        mWhitePkgList.add("com.tencent.QQVideo");

        mWhitePkgList.add("com.letv.livetest");
        mWhitePkgList.add("com.stv.stvpush");
        mWhitePkgList.add("com.stv.smartControl");


        mNeedClassNamePkgList.add("com.android.browser");
        mNeedClassNamePkgList.add("com.letv.tv");
        mNeedClassNamePkgList.add("com.letv.downloads");
    }

    /**
     * Linear scan of the list; a null name returns false because no entry is null.
     */
    public static boolean inWhiteList(String packageName) {
        return mWhitePkgList.contains(packageName);
    }

}
