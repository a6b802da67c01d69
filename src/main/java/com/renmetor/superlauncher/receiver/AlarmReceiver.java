/*
 * Keeps time-driven launcher state current and offers to install finished downloads. Date, time
 * and time-zone changes and the init action refresh weather through DataManager and rebuild the
 * alarms. The day_night action only refreshes weather, new_day asks UpdateService for the live-TV
 * channel list, and the city and weather actions ask it to update weather. setAlarm cancels and
 * then schedules three one-shot RTC alarms: day_night at 06:00 and at 18:00 local time today, and
 * new_day at one second past midnight GMT+8. The two download actions raise system-alert dialogs,
 * and their buttons use mCon, the context saved by onReceive.
 */
package com.renmetor.superlauncher.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.renmetor.filemanager.R;
import com.renmetor.superlauncher.service.UpdateService;
import com.renmetor.superlauncher.upgrade.FileDownloadUtil;
import com.renmetor.superlauncher.upgrade.UpgradeInfo;
import com.renmetor.superlauncher.upgrade.UpgradeManager;
import com.renmetor.superlauncher.util.DataManager;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.widget.DefinedDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AlarmReceiver extends BroadcastReceiver {
    private static String TAG = "AlarmReceiver";
    
    /**
     * Context of the latest broadcast. The dialog builders and their click listeners read it, so
     * onReceive must set it before either dialog is shown.
     */
    private Context         mCon;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            mCon = context;
            // A date, clock or time-zone change can move the scheduled times, so each of these
            // branches rebuilds every alarm as well as refreshing weather.
            if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                DataManager.getInstance(context).notifyWeatherChanged();
                setAlarm(context);
            } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                DataManager.getInstance(context).notifyWeatherChanged();
                setAlarm(context);
            } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                DataManager.getInstance(context).notifyWeatherChanged();
                setAlarm(context);
            } else if ("com.renmetor.superlauncher.action.alarm.init".equals(intent.getAction())) {
                
                DataManager.getInstance(context).notifyWeatherChanged();
                setAlarm(context);
            } else if ("com.renmetor.superlauncher.action.alarm.day_night".equals(intent.getAction())) {
                // Sent by the 06:00 and 18:00 alarms. This branch does not reschedule, so later
                // alarms come only from the branches above.
                DataManager.getInstance(context).notifyWeatherChanged();
            } else if ("com.renmetor.superlauncher.action.alarm.new_day".equals(intent.getAction())) {
                // Sent by the alarm just after midnight GMT+8. The explicit class makes
                // UpdateService the target, and the action tells it what to load.
                Intent channelIntent = new Intent("com.renmetor.superlauncher.action.livetv.channellist");
                channelIntent.setClass(mCon, UpdateService.class);
                context.startService(channelIntent);
            } else if ("com.renmetor.superlauncher.action.city_changed".equals(intent.getAction())
                    || "com.renmetor.superlauncher.action.update_weather".equals(intent.getAction())) {
                Intent weatherIntent = new Intent("com.renmetor.superlauncher.action.autoupdate.weather");
                weatherIntent.setClass(mCon, UpdateService.class);
                context.startService(weatherIntent);
            } else if ("com.renmetor.superlauncher.action.download.finish".equals(intent.getAction())) {
                showInstallTip();
            } else if ("com.renmetor.superlauncher.action.recomend.download.finish".equals(intent.getAction())) {
                String apk = intent.getStringExtra("recommend_apk_url");
                String name = intent.getStringExtra("recommend_apk_name");
                if (!TextUtils.isEmpty(apk)) {
                    showInstallRecomendTip(apk, name);
                }
            }
            
        }
        
    }
    
    /**
     * Install prompt for a recommended app. It is kept so that a new prompt first dismisses one
     * still showing from this receiver instance.
     */
    DefinedDialog mRecommendDialog;
    
    private void showInstallRecomendTip(final String apkUrl, String recommend_apk_name) {
        LetvLog.d(TAG, "--showInstallRecomendTip--");
        if (mRecommendDialog != null && mRecommendDialog.isShowing()) {
            mRecommendDialog.dismiss();
        }
        mRecommendDialog = new DefinedDialog(mCon, R.style.dialog_style_activity);
        // The app name is wrapped in double quotes before it is put into the download_succ_install
        // format string.
        mRecommendDialog.setMessage(String.format((String)mCon.getString(R.string.download_succ_install), "\""+recommend_apk_name+"\""));
        mRecommendDialog.setPositiveButton(R.string.install_immediately, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LetvLog.d(TAG, "--onClick--file="+apkUrl);
                mRecommendDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FileDownloadUtil rebuilds the local APK path from the download URL. The file URI
                // and the package-archive MIME type send the view intent to the package installer.
                Uri uri = Uri.fromFile(new File(new FileDownloadUtil(mCon).getApkPath(apkUrl)));
                intent.setDataAndType(uri,
                        "application/vnd.android.package-archive");
                // NEW_TASK is required to start an activity from a context that is not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mCon.startActivity(intent);
            }
        });
        mRecommendDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                mRecommendDialog.dismiss();
            }
        });
        // The system-alert window type lets the dialog show without an activity window. It must be
        // set before show().
        mRecommendDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mRecommendDialog.show();
    }
    
    /**
     * Install prompt for the launcher's own upgrade, replaced in the same way as mRecommendDialog.
     */
    DefinedDialog dialog;
    
    private void showInstallTip() {
        final UpgradeInfo info = UpgradeManager.getInstance(mCon).getUpgradeInfo();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new DefinedDialog(mCon, R.style.dialog_style_activity);
        // The format string is app_name followed by download_succ_install, filled in with the
        // version from UpgradeInfo.
        dialog.setMessage("" + String.format((String)mCon.getString(R.string.app_name)+mCon.getString(R.string.download_succ_install), info.getVersion()));
        // An update value of "2" makes the prompt non-cancelable, so the back key cannot dismiss
        // it. Any other value, null included, leaves it cancelable.
        if ("2".equals(info.update)) {
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
        }
        dialog.setPositiveButton(R.string.install_immediately, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(new File(new FileDownloadUtil(mCon).getApkPath(info.getUrl())));
                intent.setDataAndType(uri,
                        "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mCon.startActivity(intent);
                // After the installer starts, the FINISH_LAUNCHER broadcast tells the launcher to
                // finish.
                Intent finishBroadcast = new Intent("com.renmetor.superlauncher.action.FINISH_LAUNCHER");
                mCon.sendBroadcast(finishBroadcast);
            }
        });
        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // For update "2", declining also sends FINISH_LAUNCHER, just as installing does.
                if ("2".equals(info.update)) {
                    Intent finishBroadcast = new Intent("com.renmetor.superlauncher.action.FINISH_LAUNCHER");
                    mCon.sendBroadcast(finishBroadcast);
                }
                dialog.dismiss();
            }
        });
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
    
    /**
     * Cancelling first means the rebuilt PendingIntents replace the earlier alarms instead of
     * adding to them. A PendingIntent is identified by its action plus its request code, so
     * day_night needs codes 0 and 1, while new_day can reuse 0 because its action differs.
     */
    private void setAlarm(Context context) {
        this.cancelAlarm(context);
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.renmetor.superlauncher.action.alarm.day_night");
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // An RTC alarm does not wake the device, so one that falls due during sleep is delivered
        // at the next wake. A time already past today fires at once.
        am.set(AlarmManager.RTC, calculateAlarm("06:00"), operation);
        // 18:00 needs a PendingIntent of its own, or it replaces the 06:00 alarm.
        PendingIntent evening = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC, calculateAlarm("18:00"), evening);
        Intent intent0 = new Intent("com.renmetor.superlauncher.action.alarm.new_day");
        PendingIntent operation0 = PendingIntent.getBroadcast(context, 0, intent0, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC, calculateDateChanged(), operation0);
    }
    
    /**
     * Each PendingIntent is rebuilt with the same action and request code that setAlarm uses,
     * because only an equal PendingIntent is cancelled. A change to either method must be matched
     * in the other.
     */
    private void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.renmetor.superlauncher.action.alarm.day_night");
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(operation);
        am.cancel(PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        
        Intent intent0 = new Intent("com.renmetor.superlauncher.action.alarm.new_day");
        PendingIntent operation0 = PendingIntent.getBroadcast(context, 0, intent0, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(operation0);
    }
    
    /**
     * Returns today's date at the given time in the default time zone. With kk as the 1-24 hour
     * field, "06:00" parses as hour 6 on 1 January 1970, and reading HOUR_OF_DAY back in the same
     * zone gives 6; "18:00" gives 18, and seconds and milliseconds come out 0. A time that has
     * already passed is not moved to tomorrow, and a parse failure returns 0.
     */
    private long calculateAlarm(String time) {
        SimpleDateFormat timeFmt = new SimpleDateFormat("kk:mm");
        
        long when = 0;
        
        try {
            Date data = timeFmt.parse(time);
            Calendar parsed = Calendar.getInstance();
            parsed.setTimeInMillis(data.getTime());
            
            // today's date with the parsed time of day
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            
            cal.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
            cal.set(Calendar.SECOND, parsed.get(Calendar.SECOND));
            cal.set(Calendar.MILLISECOND, parsed.get(Calendar.MILLISECOND));
            when = cal.getTimeInMillis();
            
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return when;
    }
    
    /**
     * Returns one second past the coming midnight in GMT+8. Example: at 10:00 GMT+8 on day D, the
     * calendar becomes D 23:59:00.000 GMT+8, and adding 61 000 ms gives D+1 00:00:01. The date is
     * taken from the current moment in GMT+8, not in the device zone. A parse failure returns 0.
     */
    private long calculateDateChanged() {
        SimpleDateFormat timeFmt = new SimpleDateFormat("kk:mm");
        
        long when = 0;
        
        try {
            Date data = timeFmt.parse("23:59");
            Calendar parsed = Calendar.getInstance();
            parsed.setTimeInMillis(data.getTime());
            
            // The 23:59 fields are read in the default zone, which gives back 23 and 59, and are
            // then applied to a GMT+8 calendar. The wall-clock time is therefore 23:59 in GMT+8 on
            // today's GMT+8 date.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
            cal.setTimeInMillis(System.currentTimeMillis());
            
            cal.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
            cal.set(Calendar.SECOND, parsed.get(Calendar.SECOND));
            cal.set(Calendar.MILLISECOND, parsed.get(Calendar.MILLISECOND));
            // shortly after midnight
            cal.setTimeInMillis(cal.getTimeInMillis() + 1000 * 61);
            when = cal.getTimeInMillis();
            
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return when;
    }
    
}
