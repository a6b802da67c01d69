/*
 * Exercises the launcher's app desktop under Robolectric with three apps installed in setUp, the
 * clock flagged as a system app. Most tests open the home screen through startApps, move focus
 * with remote keys and read the grid back through icons, which flattens every page of the
 * AppsCustomizePagedView into one list in page order. Positions in that list steer focus and back
 * the checks on started activities and services, toasts and folder contents. Two tests write rows
 * straight into the AppItem provider. Another resets the DAO singleton so the stored order is read
 * back as a new process would read it.
 */
package com.renmetor.superlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmetor.superlauncher.model.AppInfo;
import com.renmetor.superlauncher.widget.AppsCustomizePagedView;
import com.renmetor.superlauncher.widget.PagedViewIcon;
import com.renmetor.test.Remote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app desktop (desktop 3 of the home screen) on three installed apps, one of them a system app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherHost.App.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class AppDesktopTest {

    /**
     * Both are set per test; home is assigned by startApps or the test itself, and every helper
     * reads it, so none may run before it is set.
     */
    private Application app;
    private T2LauncherActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Three user apps with a Main activity each; setting FLAG_SYSTEM on the clock's stored
        // ApplicationInfo is what makes the uninstall test refuse it.
        LauncherBackgroundTest.installApp(app, "com.example.mail", "com.example.mail.Main");
        LauncherBackgroundTest.installApp(app, "com.example.maps", "com.example.maps.Main");
        LauncherBackgroundTest.installApp(app, "com.example.clock", "com.example.clock.Main");
        ApplicationInfo clock = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.clock").applicationInfo;
        clock.flags |= ApplicationInfo.FLAG_SYSTEM;
    }

    /** The home screen as a user finds it, then RIGHT from the live TV to the apps. */
    private T2LauncherActivity startApps() throws InterruptedException {
        // Waits for the mail icon so the grid exists; one RIGHT then moves focus from the live TV
        // to the grid's first icon.
        home = LauncherHost.homeWithoutGuides();
        LauncherHost.waitFor(() -> icon("com.example.mail") != null);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(icons().get(0).hasFocus());
        return home;
    }

    private List<PagedViewIcon> icons() {
        // Pages are walked in order and each page's children in order, so an index here is the
        // icon's place across all pages; every child is cast to PagedViewIcon.
        List<PagedViewIcon> icons = new ArrayList<>();
        AppsCustomizePagedView grid = home.findViewById(R.id.all_app_paged_view);
        for (int p = 0; p < grid.getPageCount(); p++) {
            ViewGroup page = grid.getAppsCustomizePage(p);
            for (int i = 0; i < page.getChildCount(); i++) {
                icons.add((PagedViewIcon) page.getChildAt(i));
            }
        }
        return icons;
    }

    /**
     * Returns the first icon whose package matches, or null when none does, as for an app moved
     * into a folder.
     */
    private PagedViewIcon icon(String pkg) {
        for (PagedViewIcon icon : icons()) {
            if (pkg.equals(icon.mPkgName)) {
                return icon;
            }
        }
        return null;
    }

    private int position(String pkg) {
        // indexOf(null) gives -1 when the app has no icon of its own.
        return icons().indexOf(icon(pkg));
    }

    /**
     * Walks the focus to the app with the arrows: by rows of five in the normal mode, along the
     * apps' order in the others.
     */
    private void focus(String pkg) {
        // Rows are five wide in MODE_NORMAL; 100 puts every icon in one row, so only LEFT and
        // RIGHT are used in the other modes.
        int target = position(pkg);
        int row = com.renmetor.superlauncher.util.MoveController.getMoveController().getMode()
                == com.renmetor.superlauncher.util.MoveController.Mode.MODE_NORMAL ? 5 : 100;
        // With focus at 2 and target 7 in normal mode, rows 0 and 1 differ, so DOWN; at 6, both
        // are row 1 and 6 < 7, so RIGHT. Focus outside the grid gives -1, and -1 / 5 is 0 in Java.
        // The loop gives up after 12 presses, and the assertion prints the focused view and the
        // icons.
        for (int i = 0; i < 12 && !icon(pkg).hasFocus(); i++) {
            int at = icons().indexOf(home.getWindow().getDecorView().findFocus());
            press(at / row < target / row ? KeyEvent.KEYCODE_DPAD_DOWN : at / row > target / row ? KeyEvent.KEYCODE_DPAD_UP
                    : at < target ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
        }
        assertTrue(home.getWindow().getDecorView().findFocus() + " " + icons(), icon(pkg).hasFocus());
    }

    private static boolean canUninstall(View menu) {
        try {
            // Reads the menu's private canUninstall field by reflection; a missing field becomes
            // an AssertionError that fails the test.
            java.lang.reflect.Field f = menu.getClass().getDeclaredField("canUninstall");
            f.setAccessible(true);
            return f.getBoolean(menu);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void press(int keyCode) {
        // After each key the main looper runs for 500 ms, so work posted by the key is done before
        // the next check.
        Remote.press(home, keyCode);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private long storeItem(android.content.ContentValues values) {
        // insert returns the new row's Uri and parseId takes its trailing id, which storeApp uses
        // as a folder's container.
        return android.content.ContentUris.parseId(app.getContentResolver().insert(
                com.renmetor.superlauncher.db.AppItem.CONTENT_URI, values));
    }

    /**
     * One app row with itemType 1, a two-by-one span and its main Intent as a URI string;
     * container is a folder's id or -100, as the tests pass it.
     */
    private long storeApp(String pkg, long folder, int index) {
        android.content.ContentValues app = new android.content.ContentValues();
        app.put("packageName", pkg);
        app.put("className", pkg + ".Main");
        app.put("title", pkg);
        app.put("itemType", 1);
        app.put("container", folder);
        app.put("cellIndex", index);
        app.put("spanX", 2);
        app.put("spanY", 1);
        app.put("launcherIntent", new Intent(Intent.ACTION_MAIN).setClassName(pkg, pkg + ".Main").toUri(0));
        return storeItem(app);
    }

    @Test
    public void aStoredFolderShowsWithTheTwoAppsItHolds() throws Exception {
        // A stored folder titled Tools of itemType 2 at cell 0; mail and maps are stored inside it
        // at indexes 0 and 1, clock outside.
        android.content.ContentValues folder = new android.content.ContentValues();
        folder.put("title", "Tools");
        folder.put("itemType", 2);
        folder.put("container", -100);
        folder.put("cellIndex", 0);
        folder.put("spanX", 2);
        folder.put("spanY", 1);
        folder.put("launcherIntent", "");
        long id = storeItem(folder);
        storeApp("com.example.mail", id, 0);
        storeApp("com.example.maps", id, 1);
        storeApp("com.example.clock", -100, 1);

        // toDesktopIndex 3 opens the home screen on the app desktop.
        home = LauncherHost.home(new Intent(Intent.ACTION_MAIN).putExtra("toDesktopIndex", 3));
        LauncherHost.waitFor(() -> icon("com.example.clock") != null);
        AppInfo tools = null;
        // The folder is found by its title on the icon's tag; its apps must keep their stored
        // order, and mail gets no icon of its own.
        for (PagedViewIcon icon : icons()) {
            if ("Tools".equals(((AppInfo) icon.getTag()).title)) {
                tools = (AppInfo) icon.getTag();
            }
        }
        assertNotNull(tools);
        List<String> inside = new ArrayList<>();
        for (AppInfo info : tools.mAppsInFolder) {
            inside.add(info.packageName);
        }
        assertEquals("[com.example.mail, com.example.maps]", inside.toString());
        assertEquals(null, icon("com.example.mail"));
    }

    @Test
    public void theGridShowsTheAppsAndOkStartsOne() throws Exception {
        startApps();
        assertTrue(Remote.onScreen(icon("com.example.maps")) && Remote.onScreen(icon("com.example.clock")));
        assertEquals("com.example.mail.Main", ((AppInfo) icon("com.example.mail").getTag()).className);
        // The suite's own programs show their own names.
        List<String> own = new ArrayList<>();
        // Icons of the launcher's own package carry the suite's programs and must show their
        // string resource names.
        for (PagedViewIcon icon : icons()) {
            if ("com.renmetor.superlauncher".equals(icon.mPkgName)) {
                own.add(((TextView) icon.findViewById(R.id.icon_title)).getText().toString());
            }
        }
        assertTrue(own.toString(), own.contains(app.getString(R.string.weather_app_name))
                && own.contains(app.getString(R.string.filemanager_app_name)));

        focus("com.example.maps");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("com.example.maps", started.getComponent().getPackageName());
    }

    @Test
    public void moveKeepsTheNewOrderAcrossARestart() throws Exception {
        startApps();
        int mail = position("com.example.mail");
        // The title right of mail is recorded so the swap can be checked after the restart.
        String right = ((AppInfo) icons().get(mail + 1).getTag()).title; // an app or a folder
        focus("com.example.mail");
        // MENU puts the focus on the move action; OK picks mail up, RIGHT moves it and OK drops it
        // one place further right.
        press(KeyEvent.KEYCODE_MENU);
        assertTrue(home.findViewById(R.id.app_move_action).hasFocus());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(mail + 1, position("com.example.mail"));
        LauncherHost.waitFor(() -> true);
        Thread.sleep(500);

        // A new process reads the order back from app_item.
        com.renmetor.test.Singletons.reset(com.renmetor.superlauncher.db.T2LauncherDao.class);
        startApps();
        // Mail and its old right neighbour stay swapped after the reload: mail at 3 with the
        // neighbour at 4 come back as 4 and 3.
        assertEquals(mail + 1, position("com.example.mail"));
        List<String> titles = new ArrayList<>();
        for (PagedViewIcon icon : icons()) {
            titles.add(((AppInfo) icon.getTag()).title);
        }
        assertEquals(mail, titles.indexOf(right));
    }

    @Test
    public void aNewFolderHoldsTheAppsPutInIt() throws Exception {
        startApps();
        focus("com.example.mail");
        press(KeyEvent.KEYCODE_MENU);
        // One DOWN from the menu's first entry reaches create folder; OK starts it on mail, OK on
        // maps adds it, and BACK ends the choosing.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(home.findViewById(R.id.app_create_folder).hasFocus());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        focus("com.example.maps");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_BACK);

        AppInfo folder = null;
        for (PagedViewIcon icon : icons()) {
            AppInfo info = (AppInfo) icon.getTag();
            // The new folder is told apart by itemType 2 with an id other than -1; if several
            // match, the last one wins.
            if (info.itemType == 2 && info.id != -1) {
                folder = info;
            }
        }
        assertNotNull(folder);
        List<String> inside = new ArrayList<>();
        for (AppInfo info : folder.mAppsInFolder) {
            inside.add(info.packageName);
        }
        assertEquals("[com.example.mail, com.example.maps]", inside.toString());
        assertEquals(null, icon("com.example.maps"));
    }

    @Test
    public void uninstallAsksTheSystemForAUserAppAndRefusesASystemApp() throws Exception {
        startApps();
        focus("com.example.mail");
        press(KeyEvent.KEYCODE_MENU);
        // The menu finds out in the background whether any app can be uninstalled.
        LauncherHost.waitFor(() -> canUninstall(home.findViewById(R.id.appPopupMenu)));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(home.findViewById(R.id.app_uninstall).hasFocus());
        press(KeyEvent.KEYCODE_DPAD_CENTER);

        focus("com.example.mail");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent delete = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The delete Intent names the app as a package: URI.
        assertEquals("package:com.example.mail", delete.getDataString());

        focus("com.example.clock");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The clock carries FLAG_SYSTEM from setUp, so instead of a delete Intent the refusal
        // toast appears.
        assertEquals(home.getString(R.string.app_uninstall_system_refused), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theArrowsReachEachAppOfTheRecommendedFolderWhereOkDownloadsOrStartsIt() throws Exception {
        startApps();
        View frame = home.findViewById(R.id.focus_view); // the menu's and the tips' frame, on nothing here
        assertFalse(frame.isShown());
        // Icon 0 is the recommended folder, the one startApps leaves focused, so OK opens it.
        PagedViewIcon folderIcon = icons().get(0);
        AppInfo folder = (AppInfo) folderIcon.getTag();
        press(KeyEvent.KEYCODE_DPAD_CENTER); // opens the recommended folder on its first app
        ViewGroup page = ((com.renmetor.superlauncher.widget.FolderPagedView) home.findViewById(R.id.folder_paged_view))
                .getAppsCustomizePage(0);
        assertEquals(5, folder.mAppsInFolder.size()); // the "online" channel's five, in one row
        assertEquals(5, page.getChildCount());
        assertTrue(page.getChildAt(0).hasFocus());
        // LEFT and UP at the folder's edge keep focus on the first app and leave the desktop index
        // at 3.
        press(KeyEvent.KEYCODE_DPAD_LEFT); // the folder's edge: the focus stays, and so does the desktop
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(page.getChildAt(0).hasFocus());
        assertEquals(3, com.renmetor.superlauncher.letv.desktop.DesktopManager.get(home).getCurrentDesktopIndex());
        for (int i = 1; i < 5; i++) {
            press(KeyEvent.KEYCODE_DPAD_RIGHT);
            assertTrue(page.getChildAt(i).hasFocus());
        }
        // RIGHT past the fifth app and DOWN below its single row both keep the focus on the last
        // app.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_DOWN); // no row under it: not onto the grid under the folder
        PagedViewIcon last = (PagedViewIcon) page.getChildAt(4);
        assertTrue(last.hasFocus() && Remote.onScreen(last));
        assertFalse(frame.isShown());

        AppInfo entry = folder.mAppsInFolder.get(4);
        // Each call pops one recorded service start, so the loop empties the queue and the next
        // read is the one this OK starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // the launcher's own services
        }
        // The fifth app is not installed, so OK starts DownloadService flagged as a recommendation
        // with the app's APK URL.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(com.renmetor.superlauncher.upgrade.DownloadService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getBooleanExtra("is_recommend", false));
        assertEquals(entry.apkUrl, download.getStringExtra("recommend_apk_url"));

        // Once the package is installed, the same OK starts the app instead.
        LauncherBackgroundTest.installApp(app, entry.packageName, entry.packageName + ".Main");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(entry.packageName, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // BACK closes the folder and returns focus to its icon.
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(page.isShown());
        assertTrue(folderIcon.hasFocus());
    }

    @Test
    public void aBadgeShowsItsCountOnTheIcon() throws Exception {
        startApps();
        // The receiver is called directly with a badge count of 3 for mail's main class; the icon
        // must then report 3 and show its badge view.
        new com.renmetor.superlauncher.receiver.AppBadgeReceiver().onReceive(app,
                new Intent("android.intent.action.LETV_BADGE_MESSAGE.UPDATE")
                        .putExtra("packageName", "com.example.mail").putExtra("className", "com.example.mail.Main")
                        .putExtra("msgType", 1).putExtra("msgCount", 3));
        LauncherHost.waitFor(() -> "3".equals(icon("com.example.mail").getBadge()));
        assertEquals(View.VISIBLE, icon("com.example.mail").findViewById(R.id.icon_badge).getVisibility());
    }

    @Test
    public void theDetailsShowTheAppsNameAndVersion() {
        // The details screen gets the package, a display name and the launch Intent; it must show
        // the name and app_version formatted with 1.0.
        Intent intent = new Intent(app, AppDetailActivity.class)
                .putExtra("pkgName", "com.example.mail").putExtra("appname", "Mail")
                .putExtra("launchIntent", new Intent(Intent.ACTION_MAIN).setClassName("com.example.mail", "com.example.mail.Main"));
        AppDetailActivity details = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        assertEquals("Mail", ((TextView) details.findViewById(R.id.app_name)).getText().toString());
        assertEquals(details.getString(R.string.app_version, "1.0"),
                ((TextView) details.findViewById(R.id.app_version)).getText().toString());
    }
}
