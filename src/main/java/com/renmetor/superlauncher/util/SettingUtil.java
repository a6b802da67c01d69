/*
 * Manages which home activity the system treats as preferred. beginSetSystemDefaultDesktop and
 * setDefaultDesktop both clear the hardcoded package's preferred entries and, when asked, register
 * T2LauncherActivity as preferred for the MAIN/HOME/DEFAULT filter. They differ in the set of
 * components offered and in the match value used. isMyAppLauncherDefault looks for a stored
 * preference and re-applies setDefaultDesktop when it finds one.
 */
package com.renmetor.superlauncher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.renmetor.superlauncher.T2LauncherActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingUtil {

    /**
     * 将桌面更换到指定activity
     * 
     * @param context
     * @param become
     *            true:更换,false:恢复
     */
    public static void beginSetSystemDefaultDesktop(Context context, boolean become) {
        PackageManager pm = context.getPackageManager();

        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.HOME");
        filter.addCategory("android.intent.category.DEFAULT");

        // comp uses the running package name, while the first array entry is hardcoded. The
        // preference names comp as the choice and both entries as the set it was chosen from.
        ComponentName comp = new ComponentName(context.getPackageName(), T2LauncherActivity.class.getName());
        ComponentName[] comps = { new ComponentName("com.renmetor.superlauncher", "com.renmetor.superlauncher.T2LauncherActivity"), comp };

        // 清除原首选Activity
        pm.clearPackagePreferredActivities("com.renmetor.superlauncher");
        // 设为首选桌面
        if (become) {
            // The clear runs in both modes, so become false just removes the preference.
            // MATCH_CATEGORY_EMPTY is passed as the match level instead of a queried value.
            pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, comps, comp);
        }

    }

    /**
     * 系统修改默认launcher
     * 
     * @param context
     * @param beDefault
     */
    public static void setDefaultDesktop(Context context, boolean beDefault) {
        // Stays 0 if no resolved home activity belongs to this package.
        int match = 0;
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.addCategory("android.intent.category.DEFAULT");
        // 查询所有桌面Activity
        List<ResolveInfo> result = pm.queryIntentActivities(intent, 0);
        // Drops only the first home activity from this package from result; names holds every other
        // home activity plus myself.
        if (result != null) {
            // Removing inside the loop works only because the loop breaks right after, and size is
            // decremented to match the shorter list.
            int size = result.size();
            for (int i = 0; i < size; i++) {
                ResolveInfo ri = result.get(i);
                if (ri.activityInfo.packageName.equals(context.getPackageName())) {
                    match = ri.match;
                    result.remove(i);
                    size--;
                    break;
                }
            }

            // One slot more than the remaining entries: the others fill 0..size-1 and myself goes
            // last. For example, three home activities with one of ours give size 2, and names of
            // length 3 with myself at index 2.
            ComponentName[] names = new ComponentName[size + 1];
            ComponentName myself = new ComponentName("com.renmetor.superlauncher", "com.renmetor.superlauncher.T2LauncherActivity");
            names[size] = myself;

            for (int i = 0; i < size; i++) {
                ResolveInfo ri = result.get(i);
                names[i] = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);

                // match is the removed entry's match unless some remaining entry has the T2LauncherActivity class name.
                if (myself.getClassName().equals(ri.activityInfo.name)) {
                    match = ri.match;
                }

            }

            // Same action and categories as the query intent, so the preference covers the same
            // home launches.
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.MAIN");
            filter.addCategory("android.intent.category.HOME");
            filter.addCategory("android.intent.category.DEFAULT");

            // 清空默认设置
            pm.clearPackagePreferredActivities(myself.getPackageName());
            // With beDefault false, only the clear runs. When the query returns null, neither the
            // clear nor the add happens.
            if (beDefault) {
                pm.addPreferredActivity(filter, match, names, myself);
            }
        }

    }

    /**
     * 判断本app是否是默认桌面
     * 
     * @param context
     * 
     */
    public static boolean isMyAppLauncherDefault(Context context) {

        // Starts true and is set false only when the package has no preferred entry matching the
        // home filter.
        boolean isDefaultLauncher = true;
        final IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addAction(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);

        final String myPackageName = context.getPackageName();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = (PackageManager) context.getPackageManager();

        // Fills activities with this package's preferred components whose stored filter matches
        // one in filters.
        packageManager.getPreferredActivities(filters, activities, myPackageName);

        if (activities.size() > 0) {

            // A check that finds a preference also rewrites it through setDefaultDesktop,
            // rebuilding the component set from the home activities installed now.
            SettingUtil.setDefaultDesktop(context, true);

        } else {
            isDefaultLauncher = false;
        }
        return isDefaultLauncher;

    }
}
