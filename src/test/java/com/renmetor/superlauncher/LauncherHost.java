package com.renmetor.superlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.melrodor.ott.NielsenCCDataOTTMonitor;
import com.renmetor.livetv.view.CDEManager;
import com.renmetor.livetv.view.ChannelCategoryManager;
import com.renmetor.livetv.view.ChannelManager;
import com.renmetor.superlauncher.db.AppBadgeManager;
import com.renmetor.superlauncher.db.T2LauncherDBHelper;
import com.renmetor.superlauncher.db.T2LauncherDao;
import com.renmetor.superlauncher.http.AppIconsManager;
import com.renmetor.superlauncher.letv.desktop.DesktopManager;
import com.renmetor.superlauncher.search.RankingListManager;
import com.renmetor.superlauncher.search.SearchManager;
import com.renmetor.superlauncher.upgrade.UpgradeManager;
import com.renmetor.superlauncher.util.DataManager;
import com.renmetor.superlauncher.util.MoveController;
import com.renmetor.superlauncher.util.ReportLogUtil;
import com.renmetor.superlauncher.widget.DetailPopupWindow;
import com.renmetor.stub.StubServer;
import com.renmetor.test.Singletons;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the host does for the launcher in a test: its Application (Robolectric makes one per test
 * but keeps the classes, so the launcher's singletons are forgotten first, as a new process would
 * have them) and its home screen, started and left to settle.
 */
public final class LauncherHost {

    private LauncherHost() {
    }

    public static class App extends T2LauncherApplication {
        @Override
        public void onCreate() {
            Singletons.reset(T2LauncherDao.class, ChannelManager.class, ChannelCategoryManager.class,
                    RankingListManager.class, AppIconsManager.class, CDEManager.class, AppBadgeManager.class,
                    T2LauncherDBHelper.class, DesktopManager.class, ReportLogUtil.class, UpgradeManager.class,
                    DataManager.class, MoveController.class, SearchManager.class);
            DetailPopupWindow.closeWindow();
            // the channel sort file's lists, which the Application parses once a process
            com.renmetor.superlauncher.util.LoadAssets.deleteChannelList = null;
            com.renmetor.superlauncher.util.LoadAssets.categoryMap = null;
            com.renmetor.superlauncher.util.LoadAssets.categoryIDList.clear();
            NielsenCCDataOTTMonitor.getInstance().endMonitor(); // and its in-memory rows
            com.renmetor.superlauncher.util.TimeUtils.calendar = java.util.Calendar.getInstance(); // the clock
            super.onCreate();
        }
    }

    /**
     * Starts the replacement server and points every host the launcher reads from a setting at
     * it: the company API, the live guide, the IP lookup, the clock, the report hosts, the video
     * detail API and the play-address parser.
     */
    public static StubServer server() throws java.io.IOException {
        StubServer server = new StubServer(new java.io.File("stubs/server/data"));
        for (String setting : new String[]{"persist.letv.apiUrl", "persist.letv.liveApiUrl",
                "persist.letv.ipLookupUrl", "persist.letv.timeUrl", "persist.letv.logTvUrl",
                "persist.letv.logHdtvUrl", "persist.letv.debugUrl", "persist.letv.openApiUrl",
                "persist.letv.flvcdUrl"}) {
            ShadowSystemProperties.override(setting, server.host());
        }
        return server;
    }

    public static T2LauncherActivity home() {
        return home(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
    }

    public static T2LauncherActivity home(Intent intent) {
        T2LauncherActivity activity = Robolectric.buildActivity(T2LauncherActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * The home screen as a user finds it once the system's first-run guides are off: the live TV,
     * with the channel list of its first play closed by BACK.
     */
    public static T2LauncherActivity homeWithoutGuides() {
        android.provider.Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "letv_system_guide", 0);
        T2LauncherActivity activity = home();
        com.renmetor.test.Remote.press(activity, android.view.KeyEvent.KEYCODE_BACK);
        return activity;
    }

    /**
     * Every alarm that the program has set to start a service falls due: its intent is resolved
     * through the package manager, as Android resolves it, and the service that this names runs
     * it. Returns each alarm's action with the service that it reached (none where nothing
     * declares the action).
     */
    public static List<String> alarmsFallDue() throws ClassNotFoundException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        List<String> reached = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (!shadowOf(alarm.operation).isServiceIntent()) {
                continue;
            }
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
            reached.add(intent.getAction() + " -> " + (service == null ? "none" : service.serviceInfo.name));
            if (service != null) {
                run(intent, service.serviceInfo.name);
            }
        }
        return reached;
    }

    @SuppressWarnings("unchecked")
    private static void run(Intent intent, String service) throws ClassNotFoundException {
        Robolectric.buildService((Class<? extends Service>) Class.forName(service), intent).create().startCommand(0, 1);
    }

    /** Whether the hot searches and the five ranking lists are saved, each in its own file. */
    public static boolean rankingListsSaved() {
        java.io.File files = RuntimeEnvironment.getApplication().getFilesDir();
        return java.util.stream.Stream.of("hotsearch", "movie", "soapopera", "anime", "variety", "youlike")
                .allMatch(list -> new java.io.File(files, "rankinglist/" + list + "/" + list + ".txt").length() > 0);
    }

    /** Lets the main looper and the program's threads run until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met");
        }
    }
}
