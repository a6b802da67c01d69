/*
 * Keeps the launcher's cached network data current by scheduling repeating alarms that restart
 * this service with specific actions, and turning each action into an HTTP request. onStartCommand
 * dispatches on the intent action. The start action reschedules every alarm through
 * startAutoUpdate and the stop action removes them through cancelAutoUpdate. Each periodic action
 * either calls HttpRequestFactory directly or goes through runTaskUnderNetwork, which drops the
 * request when offline and gates several requests on the current desktop mode. Responses come back
 * through the HttpRequestCallback methods: onSuccess switches on the request code and hands each
 * payload to a manager singleton, while onError retries the channel list using the shared counter
 * mChannelUpdateCount.
 */
package com.renmetor.superlauncher.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renmetor.livetv.view.ChannelManager;
import com.renmetor.superlauncher.http.AppIconsManager;
import com.renmetor.superlauncher.http.HttpRequestCallback;
import com.renmetor.superlauncher.http.HttpRequestFactory;
import com.renmetor.superlauncher.model.AppIcons;
import com.renmetor.superlauncher.model.ChannelBaseStruct;
import com.renmetor.superlauncher.model.IpInfo;
import com.renmetor.superlauncher.model.PlayUrlList;
import com.renmetor.superlauncher.model.RankingSearchList;
import com.renmetor.superlauncher.model.Weather;
import com.renmetor.superlauncher.search.RankingListManager;
import com.renmetor.superlauncher.search.SearchManager;
import com.renmetor.superlauncher.upgrade.UpgradeInfo;
import com.renmetor.superlauncher.upgrade.UpgradeManager;
import com.renmetor.superlauncher.util.AppUtil;
import com.renmetor.superlauncher.util.DataManager;
import com.renmetor.superlauncher.util.DeviceUtil;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.PreferenceHelper;
import com.renmetor.superlauncher.util.StringManager;
import com.renmetor.superlauncher.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The service passes itself as the HttpRequestCallback to every HttpRequestFactory call, so every
 * response, error or cancellation arrives at this instance's onSuccess, onError or onCancel.
 */
public class UpdateService extends Service implements HttpRequestCallback {

    /**
     * Counts consecutive channel-list retries after an empty result or an error; onSuccess and
     * onError both read it, retrying only while it is below 3, and only a non-empty channel list
     * resets it to 0. Being an instance field, it starts again at 0 whenever the service is
     * recreated.
     */
    private int mChannelUpdateCount = 0;

    /**
     * The service is only ever started with actions, never bound, so binding yields no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service can be handed a null intent; with no action to dispatch it
        // just returns the default start mode.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // The start action first reschedules all alarms. It then asks the service to stop and
        // issues a play-URL request whose PlayUrlList result is stored in SearchManager by
        // onSuccess.
        if ("com.renmetor.superlauncher.action.autoupdate.start"
                .equals(intent.getAction())) {
            startAutoUpdate();
            stopSelf();
            HttpRequestFactory.createPlayUrl(this);
        } else if ("com.renmetor.superlauncher.action.autoupdate.stop"
                .equals(intent.getAction())) {
            cancelAutoUpdate();
            stopSelf();
        } else if ("com.renmetor.superlauncher.action.autoupdate.weather"
                .equals(intent.getAction())) {
            // Uses the city saved in preferences, which onSuccess updates from the IP lookup
            // result, so weather follows the last located city.
            HttpRequestFactory.createWeatherHttpRequest(this,
                    PreferenceHelper.getTVLocation(this));
        } else if ("com.renmetor.superlauncher.action.livetv.channellist"
                .equals(intent.getAction())) {
            LetvLog.d("UpdateService", "Update Channel List!");
            // Task type 2 requests the channel list unless the desktop is in app mode; the GMT8
            // branch below reuses the same task.
            runTaskUnderNetwork(2);
        } else if ("com.renmetor.action.livetv.gmt8".equals(intent
                .getAction())) {
            LetvLog.d("UpdateService",
                    "GMT8 has changed: Clear programList!  time: "
                            + Calendar.getInstance().getTime());
            // A GMT+8 change triggers the same channel list refresh as the periodic alarm; only
            // the log line differs.
            runTaskUnderNetwork(2);
        } else if ("com.renmetor.superlauncher.action.autoupdate.hotsearch"
                .equals(intent.getAction())) {
            // Task types 6 to 11 are the hot search and the five ranking lists;
            // runTaskUnderNetwork sends them only in the default desktop mode.
            runTaskUnderNetwork(6);
        } else if ("com.renmetor.superlauncher.action.autoupdate.movieranking"
                .equals(intent.getAction())) {
            runTaskUnderNetwork(7);
        } else if ("com.renmetor.superlauncher.action.autoupdate.soapoperaranking"
                .equals(intent.getAction())) {
            runTaskUnderNetwork(8);
        } else if ("com.renmetor.superlauncher.action.autoupdate.animeranking"
                .equals(intent.getAction())) {
            runTaskUnderNetwork(9);
        } else if ("com.renmetor.superlauncher.action.autoupdate.varietyranking"
                .equals(intent.getAction())) {
            runTaskUnderNetwork(10);
        } else if ("com.renmetor.superlauncher.action.autoupdate.youlikeranking"
                .equals(intent.getAction())) {
            runTaskUnderNetwork(11);
        } else if ("com.renmetor.superlauncher.launcher.autoupdate.upgradecheck"
                .equals(intent.getAction())) {
            // Unlike the periodic tasks, a manual upgrade check tells the user when there is no
            // network instead of silently doing nothing.
            if (!DeviceUtil.isNetworkConnected(this)){
                DeviceUtil.notifyNetConnectFail(this);
            }else{
                runTaskUnderNetwork(13);
            }
        } else if ("com.renmetor.superlauncher.launcher.ip_address_create"
                .equals(intent.getAction())) {
            // The IP lookup result is handled in onSuccess, which saves the city and then requests
            // the weather for it.
            HttpRequestFactory.createIpHttpRequest(this);
        } else if ("com.renmetor.superlauncher.action.autoupdate.appiconlist"
                .equals(intent.getAction())) {
            runTaskUnderNetwork(14);
        } else if ("com.renmetor.superlauncher.action.autoupdate.servertime"
                .equals(intent.getAction())) {
            // Server time sync goes through TimeUtils with this context and does not report back
            // through the callback methods here.
            TimeUtils.syncServerTime(this);
        }

        // Every action, handled or not, ends with the default Service return value; in the
        // default, non-compatibility mode it is sticky.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Registers all repeating alarms. Each alarm fires a PendingIntent that restarts this service
     * with one of the actions dispatched in onStartCommand, so the action strings here must match
     * those branches exactly.
     */
    private void startAutoUpdate() {

        // Clearing every alarm first removes schedules that the current desktop mode no longer
        // wants; for example, after switching to app mode the channel list and ranking alarms
        // would otherwise keep firing.
        cancelAutoUpdate();

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // 设置 定时获取天气信息 --- 3小时
        Intent updateWeatherIntent = new Intent(
                "com.renmetor.superlauncher.action.autoupdate.weather");
        // A service PendingIntent is identified by its intent and request code 0, so rebuilding
        // the same action here and in cancelAutoUpdate yields a matching PendingIntent, and
        // FLAG_UPDATE_CURRENT reuses it rather than creating a new one.
        PendingIntent updateWeatherPendingIntent = PendingIntent.getService(
                this, 0, updateWeatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME does not wake a sleeping device, so a due alarm fires when the device
        // next wakes. A first trigger of now fetches the weather at once, then every 3 hours.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(),
                AlarmManager.INTERVAL_HOUR * 3,
                updateWeatherPendingIntent);

        // Live TV and ranking schedules are skipped only in app mode, so they are set in both the
        // default and the live desktop modes.
        if (!StringManager.DesktopEnum.app.equals(StringManager
                .getSwitchDesktop(getApplicationContext()))) {

            // 设置 定时获取频道列表
            Intent updateChannelListIntent = new Intent(
                    "com.renmetor.superlauncher.action.livetv.channellist");
            PendingIntent updateChannelListPendingIntent = PendingIntent
                    .getService(this, 0, updateChannelListIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            // The channel list has no immediate first run here; it first fires 10 hours from now
            // and then every 10 hours.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR
                            * 10,
                    AlarmManager.INTERVAL_HOUR * 10,
                    updateChannelListPendingIntent);

            // 设置 定时获取热门搜索
            Intent updateHotSearchIntent = new Intent(
                    "com.renmetor.superlauncher.action.autoupdate.hotsearch");
            PendingIntent updateHotSearchPendingIntent = PendingIntent
                    .getService(this, 0, updateHotSearchIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            // The hot search and five ranking alarms first fire 31 to 36 seconds from now, one
            // second apart, so their requests do not start together; all then repeat every 10
            // hours.
            am.setRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 31 * 1000L,
                    AlarmManager.INTERVAL_HOUR * 10,
                    updateHotSearchPendingIntent);

            // 设置 定时获取电影排行
            Intent updateMovieRankingIntent = new Intent(
                    "com.renmetor.superlauncher.action.autoupdate.movieranking");
            PendingIntent updateMovieRankingPendingIntent = PendingIntent
                    .getService(this, 0, updateMovieRankingIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            am.setRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 32 * 1000L,
                    AlarmManager.INTERVAL_HOUR * 10,
                    updateMovieRankingPendingIntent);

            // 设置 定时获取猜你喜欢
            Intent updateSoapOperaRankingIntent = new Intent(
                    "com.renmetor.superlauncher.action.autoupdate.soapoperaranking");
            PendingIntent updateSoapOperaRankingPendingIntent = PendingIntent
                    .getService(this, 0, updateSoapOperaRankingIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            am.setRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 33 * 1000L,
                    AlarmManager.INTERVAL_HOUR * 10,
                    updateSoapOperaRankingPendingIntent);

            Intent updateYouLikeRankingIntent = new Intent(
                    "com.renmetor.superlauncher.action.autoupdate.youlikeranking");
            PendingIntent updateYouLikeRankingPendingIntent = PendingIntent
                    .getService(this, 0, updateYouLikeRankingIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            am.setRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 36 * 1000L,
                    AlarmManager.INTERVAL_HOUR * 10,
                    updateYouLikeRankingPendingIntent);

            // 设置 定时获取综艺节目
            Intent updateVarietyRankingIntent = new Intent(
                    "com.renmetor.superlauncher.action.autoupdate.varietyranking");
            PendingIntent updateVarietyRankingPendingIntent = PendingIntent
                    .getService(this, 0, updateVarietyRankingIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            am.setRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 35 * 1000L,
                    AlarmManager.INTERVAL_HOUR * 10,
                    updateVarietyRankingPendingIntent);

            // 设置 定时获取动漫
            Intent updateAnimeRankingIntent = new Intent(
                    "com.renmetor.superlauncher.action.autoupdate.animeranking");
            PendingIntent updateAnimeRankingPendingIntent = PendingIntent
                    .getService(this, 0, updateAnimeRankingIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            am.setRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 34 * 1000L,
                    AlarmManager.INTERVAL_HOUR * 10,
                    updateAnimeRankingPendingIntent);
        }

        // App icons are scheduled in every mode except live.
        if (!StringManager.DesktopEnum.live.equals(StringManager
                .getSwitchDesktop(getApplicationContext()))) {
            // 设置 定时获取应用图标
            Intent updateAppIconsIntent = new Intent(
                    "com.renmetor.superlauncher.action.autoupdate.appiconlist");
            PendingIntent updateAppIconsPendingIntent = PendingIntent
                    .getService(this, 0, updateAppIconsIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            // The icon list first loads 2 minutes after scheduling, that is 120000 ms, then every
            // 10 hours.
            am.setRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 2 * 60 * 1000L,
                    AlarmManager.INTERVAL_HOUR * 10,
                    updateAppIconsPendingIntent);
        }

        // 设置 定时同步服务器时间 --- 1小时
        Intent updateServerTimeIntent = new Intent(
                "com.renmetor.superlauncher.action.autoupdate.servertime");
        PendingIntent updateServerTimePendingIntent = PendingIntent.getService(
                this, 0, updateServerTimeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Server time syncs immediately and then every hour.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(),
                AlarmManager.INTERVAL_HOUR,
                updateServerTimePendingIntent);
    }

    /**
     * Cancels every alarm that startAutoUpdate can set, whatever the desktop mode, by rebuilding
     * each PendingIntent with the same action and request code 0. Cancelling an alarm that was
     * never set has no effect, so this is harmless on a first start.
     */
    private void cancelAutoUpdate() {

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // 取消自动获取天气信息
        Intent updateWeatherIntent = new Intent(
                "com.renmetor.superlauncher.action.autoupdate.weather");
        PendingIntent updateWeatherPendingIntent = PendingIntent.getService(
                this, 0, updateWeatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // AlarmManager.cancel removes alarms whose PendingIntent matches by intent action and
        // request code; the extras and the flag do not take part in the match.
        am.cancel(updateWeatherPendingIntent);

        // 取消自动获取热门搜索
        Intent updateHotSearchIntent = new Intent(
                "com.renmetor.superlauncher.action.autoupdate.hotsearch");
        PendingIntent updateHotSearchPendingIntent = PendingIntent.getService(
                this, 0, updateHotSearchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(updateHotSearchPendingIntent);

        // 取消自动获取电影排行
        Intent updateMovieRankingIntent = new Intent(
                "com.renmetor.superlauncher.action.autoupdate.movieranking");
        PendingIntent updateMovieRankingPendingIntent = PendingIntent
                .getService(this, 0, updateMovieRankingIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(updateMovieRankingPendingIntent);

        // 取消自动获取电视剧排行
        Intent updateSoapOperaRankingIntent = new Intent(
                "com.renmetor.superlauncher.action.autoupdate.soapoperaranking");
        PendingIntent updateSoapOperaRankingPendingIntent = PendingIntent
                .getService(this, 0, updateSoapOperaRankingIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(updateSoapOperaRankingPendingIntent);

        // 取消自动获取动漫排行
        Intent updateAnimeRankingIntent = new Intent(
                "com.renmetor.superlauncher.action.autoupdate.animeranking");
        PendingIntent updateAnimeRankingPendingIntent = PendingIntent
                .getService(this, 0, updateAnimeRankingIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(updateAnimeRankingPendingIntent);

        // 取消自动获取综艺节目
        Intent updateVarietyRankingIntent = new Intent(
                "com.renmetor.superlauncher.action.autoupdate.varietyranking");
        PendingIntent updateVarietyRankingPendingIntent = PendingIntent
                .getService(this, 0, updateVarietyRankingIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(updateVarietyRankingPendingIntent);

        // 取消自动获取猜你喜欢
        Intent updateYouLikeRankingIntent = new Intent(
                "com.renmetor.superlauncher.action.autoupdate.youlikeranking");
        PendingIntent updateYouLikeRankingPendingIntent = PendingIntent
                .getService(this, 0, updateYouLikeRankingIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(updateYouLikeRankingPendingIntent);

        // 取消频道列表的定时调度
        Intent updateChannelListIntent = new Intent(
                "com.renmetor.superlauncher.action.livetv.channellist");
        PendingIntent updateChannelListPendingIntent = PendingIntent
                .getService(this, 0, updateChannelListIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(updateChannelListPendingIntent);

        // 取消自动获取应用图标
        Intent updateAppIconsIntent = new Intent(
                "com.renmetor.superlauncher.action.autoupdate.appiconlist");
        PendingIntent updateAppIconsPendingIntent = PendingIntent
                .getService(this, 0, updateAppIconsIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(updateAppIconsPendingIntent);

        // 取消定时同步服务器时间
        Intent updateServerTimeIntent = new Intent(
                "com.renmetor.superlauncher.action.autoupdate.servertime");
        PendingIntent updateServerTimePendingIntent = PendingIntent.getService(
                this, 0, updateServerTimeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(updateServerTimePendingIntent);
    }

    /**
     * Maps a task type to a request, but only while the network is connected; offline, or for an
     * unknown type, nothing is sent and nothing is queued, so a missed periodic task waits for its
     * next alarm.
     */
    private void runTaskUnderNetwork(int tastType) {
        if (DeviceUtil.isNetworkConnected(this)) {
            switch (tastType) {
            case 6:
                // Hot search and all rankings, types 6 to 11, are requested only when the desktop
                // mode equals the default value, so in live mode their alarms still fire but send
                // nothing.
                if (StringManager.DesktopEnum.defalut
                        .equals(StringManager
                                .getSwitchDesktop(getApplicationContext()))) {
                    HttpRequestFactory.createHotSearchHttpRequest(this);
                }
                break;
            case 7:
                if (StringManager.DesktopEnum.defalut
                        .equals(StringManager
                                .getSwitchDesktop(getApplicationContext()))) {
                    HttpRequestFactory.createMovieHttpRequest(this);
                }
                break;
            case 8:
                if (StringManager.DesktopEnum.defalut
                        .equals(StringManager
                                .getSwitchDesktop(getApplicationContext()))) {
                    HttpRequestFactory.createSoapOperaHttpRequest(this);
                }
                break;
            case 9:
                if (StringManager.DesktopEnum.defalut
                        .equals(StringManager
                                .getSwitchDesktop(getApplicationContext()))) {
                    HttpRequestFactory.createAnimeHttpRequest(this);
                }
                break;
            case 10:
                if (StringManager.DesktopEnum.defalut
                        .equals(StringManager
                                .getSwitchDesktop(getApplicationContext()))) {
                    HttpRequestFactory.createVarietyHttpRequest(this);
                }
                break;
            case 11:
                if (StringManager.DesktopEnum.defalut
                        .equals(StringManager
                                .getSwitchDesktop(getApplicationContext()))) {
                    // The device identifier is fixed to "-", so the second argument is the MAC
                    // followed by "_-", for example "AA" becomes "AA_-".
                    String androidid = "-";
                    String macandroid = DeviceUtil.getMac() + "_" + androidid;
                    HttpRequestFactory.createYouLikeHttpRequest(this, androidid,
                            macandroid);
                }
                break;
            // Type 2 is reached from the channel list alarm, the GMT8 action and the retries in
            // onSuccess and onError.
            case 2:
                if (!StringManager.DesktopEnum.app.equals(StringManager
                        .getSwitchDesktop(getApplicationContext()))) {
                    HttpRequestFactory.createChannelListHttpRequest(this,
                            DeviceUtil.getMac());
                }
                break;
            case 13:
                // Non-TV devices check upgrades under the package name plus ".pad", for example
                // "x" becomes "x.pad". The version is still read from the unsuffixed package.
                String pkgName = getPackageName();
                if(!StringManager.isTv(getApplicationContext())){
                	pkgName += ".pad";
                }
                HttpRequestFactory.createUpgradeInfoHttpRequest(this, pkgName,
                        DeviceUtil.getMac(), AppUtil.getAppVersion(this, getPackageName()));
                break;
            case 14:
                // The screen resolution is sent so the server can return icons for this display;
                // onSuccess reads it again when it stores them.
                String screenReplution = DeviceUtil
                        .getScreenResolution(UpdateService.this);
                HttpRequestFactory.createAppIconListHttpRequest(
                        UpdateService.this, screenReplution);
                break;
            }
        }
    }

    /**
     * Nothing is done when a request begins.
     */
    @Override
    public void onStart(int requestCode) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int requestCode, String bizId, Object result) {
        switch (requestCode) {
        case 0:
            try {
                // The instanceof check makes a null or non-Weather result a silent no-op rather
                // than an error.
                if (result instanceof Weather) {
                    Weather weatherInfo = (Weather) result;
                    DataManager.getInstance(UpdateService.this)
                            .notifyWeatherChanged(weatherInfo);
                }
            } catch (Exception e) {
                LetvLog.e("Error while parsing HttpRequest result.", e);
            }
            break;
        case 4:
            try {
                // The cast is unchecked at runtime for the element type, so only a non-List result
                // fails here.
                List<ChannelBaseStruct.Channellist> channelList = (List<ChannelBaseStruct.Channellist>) result;
                if (channelList == null || channelList.isEmpty() == true) {
                    // Empty or null results are retried while the counter is below 3: 0 to 1, 1 to
                    // 2, 2 to 3, then no more, so at most three extra requests follow the first
                    // failure.
                    if (mChannelUpdateCount < 3) {
                        mChannelUpdateCount++;
                        runTaskUnderNetwork(2);
                        LetvLog.d("UpdateService",
                                "Update Channel List empty, request again!");
                    }
                } else {
                    // A usable list resets the retry budget and replaces the live TV channel list.
                    mChannelUpdateCount = 0;
                    ChannelManager.getInstance(getApplicationContext())
                            .setChannelList(channelList);
                }
            } catch (Exception e) {
                LetvLog.e("Error while parsing HttpRequest result.", e);
            }
            break;
        case 14:
            try {
                // Request codes 14 to 19 store their lists in RankingListManager slots 0 to 5 in
                // order: hot search, movies, soap operas, anime, variety and "you like". An empty
                // or null list keeps the previous data in that slot.
                List<RankingSearchList.RankingSearchInfo> hotSearchList = (List<RankingSearchList.RankingSearchInfo>) result;
                if (hotSearchList != null && hotSearchList.isEmpty() == false) {
                    RankingListManager.getInstance(UpdateService.this)
                            .setRankingSearchList(hotSearchList, 0);
                }
            } catch (Exception e) {
                LetvLog.e("Error while parsing HttpRequest result.", e);
            }
            break;
        case 15:
            try {
                List<RankingSearchList.RankingSearchInfo> movieRankingList = (List<RankingSearchList.RankingSearchInfo>) result;
                if (movieRankingList != null
                        && movieRankingList.isEmpty() == false) {
                    RankingListManager.getInstance(UpdateService.this)
                            .setRankingSearchList(movieRankingList, 1);
                }
            } catch (Exception e) {
                LetvLog.e("Error while parsing HttpRequest result.", e);
            }
            break;
        case 16:
            try {
                List<RankingSearchList.RankingSearchInfo> soapOperaRankingList = (List<RankingSearchList.RankingSearchInfo>) result;
                if (soapOperaRankingList != null
                        && soapOperaRankingList.isEmpty() == false) {
                    RankingListManager.getInstance(UpdateService.this)
                            .setRankingSearchList(soapOperaRankingList, 2);
                }
            } catch (Exception e) {
                LetvLog.e("Error while parsing HttpRequest result.", e);
            }
            break;
        case 17:
            try {
                List<RankingSearchList.RankingSearchInfo> animeRankingList = (List<RankingSearchList.RankingSearchInfo>) result;
                if (animeRankingList != null && animeRankingList.isEmpty() == false) {
                    RankingListManager.getInstance(UpdateService.this)
                            .setRankingSearchList(animeRankingList, 3);
                }
            } catch (Exception e) {
                LetvLog.e("Error while parsing HttpRequest result.", e);
            }
            break;
        case 18:
            try {
                List<RankingSearchList.RankingSearchInfo> varietyRankingList = (List<RankingSearchList.RankingSearchInfo>) result;
                if (varietyRankingList != null
                        && varietyRankingList.isEmpty() == false) {
                    RankingListManager.getInstance(UpdateService.this)
                            .setRankingSearchList(varietyRankingList, 4);
                }
            } catch (Exception e) {
                LetvLog.e("Error while parsing HttpRequest result.", e);
            }
            break;
        case 19:
            try {
                List<RankingSearchList.RankingSearchInfo> youLikeRankingList = (List<RankingSearchList.RankingSearchInfo>) result;
                if (youLikeRankingList != null
                        && youLikeRankingList.isEmpty() == false) {
                    RankingListManager.getInstance(UpdateService.this)
                            .setRankingSearchList(youLikeRankingList, 5);
                }
            } catch (Exception e) {
                LetvLog.e("Error while parsing HttpRequest result.", e);
            }
            break;

        case 21:
            try {
                // The upgrade info is passed on without a null check; UpgradeManager decides
                // whether a newer version exists.
                UpgradeInfo infos = (UpgradeInfo) result;
                UpgradeManager.getInstance(UpdateService.this)
                        .checkVersion(infos);
            } catch (Exception e) {
                LetvLog.e("Error while parsing HttpRequest result.", e);
            }
            break;
        case 26:
            try {
                IpInfo mIp = (IpInfo) result;
                // Only a non-empty city is saved, so a blank lookup leaves the previous location
                // for the weather action.
                if (mIp != null && !TextUtils.isEmpty(mIp.city)) {
                    PreferenceHelper
                            .setTvLocation(UpdateService.this, mIp.city);
                }
                // The weather request takes the city from the response directly, not from
                // preferences.
                HttpRequestFactory.createWeatherHttpRequest(UpdateService.this,
                        mIp.city);
            } catch (Exception e) {
                LetvLog.e("Error while parsing HttpRequest result.", e);
            }
            break;
        case 27:
            try {
                // The icon list is stored along with this context and the current screen
                // resolution.
                ArrayList<AppIcons> appIcons = (ArrayList<AppIcons>) result;
                AppIconsManager manager = AppIconsManager.getInstance(this);
                String screenReplution = DeviceUtil
                        .getScreenResolution(UpdateService.this);
                manager.setAppIconList(appIcons, this, screenReplution);
            } catch (Exception e) {
                LetvLog.e("Error while parsing HttpRequest result.", e);
            }
            break;
        case 28:
            try {
                // The play URL list requested by the start action is handed to SearchManager.
                SearchManager.getInstance().setmPlayUrlList(
                        (PlayUrlList) result);
            } catch (Exception e) {
                LetvLog.e("Error while parsing HttpRequest result.", e);
            }
            break;
        }
    }

    @Override
    public void onError(int requestCode, int errorcode) {
        switch (requestCode) {
        case 4:
            // Errors share the same three-retry budget as empty channel lists in onSuccess.
            if (mChannelUpdateCount < 3) {
                mChannelUpdateCount++;
                runTaskUnderNetwork(2);
                LetvLog.d("UpdateService",
                        "Update Channel List error, request again!");
            }
            break;
        case 21:
            // A failed upgrade check is reported as an upgrade error when online, otherwise as a
            // connection failure.
            if(DeviceUtil.isNetworkConnected(getApplicationContext())){
                UpgradeManager.getInstance(this).notifyError();
            }else{
                DeviceUtil.notifyNetConnectFail(getApplicationContext());
            }
            break;
        }
        stopSelf();
    }

    @Override
    public void onCancel(int requestCode) {
        // A cancelled request only asks the service to stop.
        stopSelf();
    }

}
