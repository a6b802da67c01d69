/*
 * Drives the launcher's background entry points one at a time and checks what they leave behind.
 * The entry points are UpdateService started with an action intent and the alarm, boot, USB and
 * badge receivers called directly. Each test gets a fresh Application from LauncherHost.App and
 * its own server from LauncherHost.server(), which setUp starts and tearDown stops. The work goes
 * on in the program's own threads, so results are read through LauncherHost.waitFor. They are read
 * from the content provider, the files directory, ChannelManager's maps, the AlarmManager shadow
 * and the activities started.
 */
package com.renmetor.superlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.renmetor.livetv.view.ChannelManager;
import com.renmetor.stub.StubServer;
import com.renmetor.superlauncher.db.AppBadge;
import com.renmetor.superlauncher.db.Channel;
import com.renmetor.superlauncher.receiver.AlarmReceiver;
import com.renmetor.superlauncher.receiver.AppBadgeReceiver;
import com.renmetor.superlauncher.receiver.BootCompleteReceiver;
import com.renmetor.superlauncher.receiver.UsbReceiver;
import com.renmetor.superlauncher.service.UpdateService;
import com.renmetor.superlauncher.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The launcher's work without a screen, each from its start as the host delivers it: the update
 * service's requests against the replacement server, the alarms, boot, USB channel lists and
 * badges.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherHost.App.class)
public class LauncherBackgroundTest {

    /**
     * A fresh directory for each test, deleted afterwards; the USB test writes its disk contents
     * here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // server() points the persist.letv.* properties at the server's host, so it must run
        // before any service makes a request.
        server = LauncherHost.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each one is stopped here.
        server.stop();
    }

    /**
     * Runs onCreate and then onStartCommand with flags 0 and start id 1. The service's threads go
     * on after this returns, so callers poll for the outcome.
     */
    private void startService(String action) {
        Intent intent = new Intent(action);
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Counts the rows the selection matches, with no projection, arguments or order; a null
     * selection counts every row. A null cursor gives 0, and try-with-resources closes a non-null
     * one.
     */
    private int count(Uri uri, String selection) {
        try (Cursor c = app.getContentResolver().query(uri, null, selection, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /**
     * Two channels in the provider and a guide under each of "cctv1" and "hunan" must all be
     * present before the titles are read.
     */
    @Test
    public void theChannelListFillsTheProviderAndEachChannelGetsItsGuide() throws Exception {
        startService("com.renmetor.superlauncher.action.livetv.channellist");
        ChannelManager channels = ChannelManager.getInstance(app);
        LauncherHost.waitFor(() -> count(Channel.CONTENT_URI_CHANNEL, null) == 2
                && channels.getProgramInfosMap() != null
                && channels.getProgramInfosMap().containsKey("cctv1")
                && channels.getProgramInfosMap().containsKey("hunan"));
        // The guide lists are read by position: index 2 is cctv1's third programme and index 1 is
        // hunan's second.
        assertEquals("Evening News", channels.getProgramInfosMap().get("cctv1").get(2).getTitle());
        assertEquals("Singing Contest", channels.getProgramInfosMap().get("hunan").get(1).getTitle());
        // The channel's watermark is kept under its URL's short MD5.
        LauncherHost.waitFor(() -> new File(app.getFilesDir(), "watermark").list().length == 1);
    }

    /**
     * The movie and you-like rankings are each saved to their own file under rankinglist, and
     * icons are then fetched for the apps the DAO holds.
     */
    @Test
    public void theMovieAndYouLikeRankingsAreSavedAndTheAppIconsDownloaded() throws Exception {
        startService("com.renmetor.superlauncher.action.autoupdate.movieranking");
        File movies = new File(app.getFilesDir(), "rankinglist/movie");
        // length() is 0 while the file is missing or still empty, so this one wait covers both its
        // creation and its first write.
        LauncherHost.waitFor(() -> new File(movies, "movie.txt").length() > 0);
        String saved = new String(Files.readAllBytes(new File(movies, "movie.txt").toPath()),
                StandardCharsets.UTF_8);
        // The saved text is the assertion message, so a failure shows what was actually written.
        assertTrue(saved, saved.contains("The Long Road") && saved.contains("Paper Moon"));

        // The "you like" request names a card too; its uid makes it the user's own list.
        startService("com.renmetor.superlauncher.action.autoupdate.youlikeranking");
        File youLike = new File(app.getFilesDir(), "rankinglist/youlike/youlike.txt");
        LauncherHost.waitFor(() -> youLike.length() > 0);
        saved = new String(Files.readAllBytes(youLike.toPath()), StandardCharsets.UTF_8);
        // One title must be present and the other absent, which tells the user's own list apart
        // from the general one.
        assertTrue(saved, saved.contains("For You One") && !saved.contains("Hot Pick One"));

        // Icons are fetched for the apps the home screen has loaded.
        LauncherHost.home();
        // The icon request works from the DAO's app list, so the home screen must have filled it
        // first.
        LauncherHost.waitFor(() -> !com.renmetor.superlauncher.db.T2LauncherDao.getInstance(app).getAllApps().isEmpty());
        startService("com.renmetor.superlauncher.action.autoupdate.appiconlist");
        File icons = new File(app.getFilesDir(), "appicons");
        // Icon files are named by the URL-encoded "package/activity" string, so for example each
        // '/' becomes %2F.
        String weather = URLEncoder.encode("com.renmetor.superlauncher/com.renmetor.superlauncher.weather.WeatherActivity", "utf-8");
        String files = URLEncoder.encode("com.renmetor.superlauncher/com.renmetor.filemanager.FileExplorerTabActivity", "utf-8");
        LauncherHost.waitFor(() -> new File(icons, weather).length() > 0 && new File(icons, files).length() > 0);
    }

    /**
     * The start-up service run schedules the alarms. Each scheduled service alarm is then resolved
     * and run, and finally alarm.init sets its own alarms.
     */
    @Test
    public void theStartsAlarmsEachReachTheUpdateServiceAndTheAlarmInitSetsItsOwn() throws Exception {
        com.renmetor.filemanager.FileManagerHost.runStarted(UpdateService.class); // the process start's autoupdate.start
        AlarmManager am = app.getSystemService(AlarmManager.class);
        // This matches the "action -> service" form that alarmsFallDue builds.
        String service = " -> " + UpdateService.class.getName();
        java.util.List<String> reached = LauncherHost.alarmsFallDue();
        // Ten entries and ten distinct expected strings mean that every alarm reached
        // UpdateService and none resolved to "none".
        assertEquals(10, reached.size());
        for (String alarm : new String[]{"autoupdate.weather", "livetv.channellist", "autoupdate.hotsearch",
                "autoupdate.movieranking", "autoupdate.soapoperaranking", "autoupdate.animeranking",
                "autoupdate.varietyranking", "autoupdate.youlikeranking", "autoupdate.appiconlist",
                "autoupdate.servertime"}) {
            assertTrue(reached.toString(), reached.contains("com.renmetor.superlauncher.action." + alarm + service));
        }
        // Their work done, so that none of it runs on into the next test: the rankings saved, the
        // channels' guides loaded and the watermark fetched.
        ChannelManager channels = ChannelManager.getInstance(app);
        // The wait covers all six ranking files, both guides and one watermark file.
        LauncherHost.waitFor(() -> LauncherHost.rankingListsSaved()
                && channels.getProgramInfosMap() != null && channels.getProgramInfosMap().size() == 2
                && new File(app.getFilesDir(), "watermark").list().length == 1);

        // Every alarm set so far is cancelled, so the count below holds only what alarm.init sets.
        shadowOf(am).getScheduledAlarms().forEach(a -> am.cancel(a.operation));
        new AlarmReceiver().onReceive(app, new Intent("com.renmetor.superlauncher.action.alarm.init"));
        // 06:00 and 18:00 (day and night) and midnight (a new day).
        assertEquals(3, shadowOf(am).getScheduledAlarms().size());
    }

    /**
     * The first receive has no boot setting stored and must start nothing; with setBootStatus(app,
     * 0) it starts T2LauncherActivity.
     */
    @Test
    public void bootStartsTheHomeScreenOnlyWhenTheSettingSaysSo() {
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // getNextStartedActivity removes the intent it returns, so the second check sees only
        // starts that follow it.
        assertNull(shadowOf(app).getNextStartedActivity());

        PreferenceHelper.setBootStatus(app, 0);
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(T2LauncherActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The file mixes comma-separated lines with lines where the name and address are split by
     * spaces. The five lines are expected in file order under getChannelList("5").
     */
    @Test
    public void aDiskWithATvListGivesLocalChannelsAndToastsTheirCount() throws Exception {
        File disk = tmp.newFolder("usb");
        Files.write(new File(disk, "tv.txt").toPath(),
                ("HomeCam,http://127.0.0.1/cam1\nGardenCam,http://127.0.0.1/cam2\nPorch Cam http://127.0.0.1/cam3\n"
                        + "Back Yard Cam http://127.0.0.1/cam4\nPoolCam,http://127.0.0.1/cam5\n").getBytes(StandardCharsets.UTF_8));
        // The count is taken before the mount, so the wait below needs a new toast from this load.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        // The mounted path arrives as the file: URI of the temporary folder.
        new UsbReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(disk)));
        ChannelManager channels = ChannelManager.getInstance(app);
        LauncherHost.waitFor(() -> channels.getChannelList("5").size() == 5);
        assertEquals("HomeCam", channels.getChannelList("5").get(0).channelName);
        // Lines of a name of two or three words and its address, split by spaces.
        assertEquals("PorchCam", channels.getChannelList("5").get(2).channelName);
        assertEquals("BackYardCam", channels.getChannelList("5").get(3).channelName);
        assertEquals("PoolCam", channels.getChannelList("5").get(4).channelName);
        // The loading thread tells how many channels the disk gave.
        LauncherHost.waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
    }

    /**
     * The badge intent names the app by package and class, with msgType 1 and msgCount 3. The row
     * is checked through the provider both after the badge arrives and after the app is removed.
     */
    @Test
    public void aBadgeIsStoredForAnInstalledAppAndGoesWithIt() throws Exception {
        installApp(app, "com.example.mail", "com.example.mail.Main");
        LauncherHost.home();
        Intent badge = new Intent("android.intent.action.LETV_BADGE_MESSAGE.UPDATE")
                .putExtra("packageName", "com.example.mail").putExtra("className", "com.example.mail.Main")
                .putExtra("msgType", 1).putExtra("msgCount", 3);
        new AppBadgeReceiver().onReceive(app, badge);
        // A literal SQL selection; only a row with msgCount 3 for this package counts.
        LauncherHost.waitFor(() -> count(AppBadge.CONTENT_URI, "packageName = 'com.example.mail' AND msgCount = 3") == 1);

        // The package goes from the package manager before the broadcast, so whatever handles the
        // removal finds it gone.
        shadowOf(app.getPackageManager()).removePackage("com.example.mail");
        // sendBroadcast reaches only registered receivers, and waitFor's looper idling lets them
        // run.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")));
        LauncherHost.waitFor(() -> count(AppBadge.CONTENT_URI, "packageName = 'com.example.mail'") == 0);
    }

    /** Installs an app with a launcher activity, as the package manager would list it. */
    static void installApp(Application app, String pkg, String activity) {
        // A minimal PackageInfo with a version name, and the activity name placed in
        // applicationInfo.name.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = activity;
        shadowOf(app.getPackageManager()).installPackage(info);
        android.content.ComponentName name = new android.content.ComponentName(pkg, activity);
        // The activity is registered and given a MAIN/LAUNCHER filter, so launcher queries on the
        // package manager return it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }
}
