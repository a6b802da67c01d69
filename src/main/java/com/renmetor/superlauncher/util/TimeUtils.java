/*
 * Keeps a shared clock in the static calendar. It starts from the local time when the class loads
 * and is moved forward 10 s every 10 s by a self-reposting Handler task. syncServerTime replaces
 * it with the Date header from an HTTP request when the network is up. Both writers lock on
 * calendar. new Handler() binds to the Looper of the thread that loads the class, so loading must
 * happen on a Looper thread.
 */
package com.renmetor.superlauncher.util;

import android.os.SystemProperties;
import android.content.Context;
import android.os.Handler;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class TimeUtils {

    /**
     * Stored by syncServerTime before the worker starts, because the network check reads it.
     */
    private static Context mContext;

    //用于执行延迟动作
    private static final Handler mHandler = new Handler();
    private static Thread mThread;
    public static Calendar calendar = Calendar.getInstance();

    // 每10秒推进一次本地时间
    private static Runnable changeLocalTime = new Runnable() {

        @Override
        public void run() {
            synchronized (calendar) {
                // Moves in fixed 10 s steps, so between steps the value lags real time by up to 10
                // s.
                calendar.setTimeInMillis(calendar.getTimeInMillis() + 10 * 1000);
            }
            // Reposting itself keeps the tick loop going for as long as the process lives; nothing
            // here removes it.
            mHandler.postDelayed(changeLocalTime, 10 * 1000);
        }
    };

    static {
        mHandler.postDelayed(changeLocalTime, 10000);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a connection the worker does nothing and the calendar keeps counting
                // from its last value.
                if(DeviceUtil.isNetworkConnected(mContext))
                    try {
                        long time = getTime();
                        synchronized (calendar) {
                            calendar.setTimeInMillis(time);
                        }
                    } catch (Exception e) {
                        // A failed request leaves the calendar unchanged.
                        e.printStackTrace();
                    }
            }

            private long getTime() throws Exception {

                // The host comes from the system property, with open.baidu.com used when that
                // property is unset.
                URL url = new URL("http://" + SystemProperties.get("persist.letv.timeUrl", "open.baidu.com") + "/special/time");//取得资源对象
                URLConnection uc = url.openConnection();//生成连接对象
                try {
                    uc.connect(); //发出连接
                    LetvLog.d("TimeUtils", " syncServerTime ==== " + uc.getDate());
                    return uc.getDate(); //取得网站日期时间
                } finally {
                    if (uc instanceof HttpURLConnection) {
                        ((HttpURLConnection) uc).disconnect();
                    }
                }
            }
        });

    }

    public static void syncServerTime(Context context){
        mContext = context;
        // A Thread starts only once, so each call runs its work on a new one.
        new Thread(mThread).start();
    }
}
