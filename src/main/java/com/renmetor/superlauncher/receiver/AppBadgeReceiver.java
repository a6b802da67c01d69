/*
 * Turns badge-update broadcasts into AppBadgeMessage objects and passes each one to
 * T2LauncherDao.onAppBadgeUpdated. Broadcasts with another action, or without a package or class
 * name, are dropped.
 */
package com.renmetor.superlauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renmetor.superlauncher.db.T2LauncherDao;

public class AppBadgeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.LETV_BADGE_MESSAGE.UPDATE".equals(intent.getAction())) {
            String pkgName = intent.getStringExtra("packageName");
            String clsName = intent.getStringExtra("className");
            // A missing type or count extra defaults to -1, and the message keeps that value
            // unchanged.
            int type = intent.getIntExtra("msgType", -1);
            int tip = intent.getIntExtra("msgCount", -1);
            
            if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(clsName)) {
                AppBadgeMessage message = new AppBadgeMessage();
                message.packageName = pkgName;
                message.className = clsName;
                message.msgType = type;
                message.msgCount = tip;
                T2LauncherDao.getInstance(context).onAppBadgeUpdated(message);
            }
        }
    }
    
    /**
     * A non-static inner class, so each instance needs an enclosing receiver. onReceive creates
     * one for each valid broadcast.
     */
    public class AppBadgeMessage {
        /**
         * 所属包名
         */
        public String packageName;
        /**
         * 提示所属的Activity
         */
        public String className;
        /**
         * 提示类型，-1：无类型
         */
        public int msgType;
        /**
         * 提示数量
         */
        public int msgCount;
    }
}
