/*
 * Drives the example host under Robolectric against a StubServer, covering the arrow keys in form
 * 1, the list names in form 2, the reload dialog after a failed load, and what a click on an app
 * starts. Each test gets a fresh server in setUp, whose address goes into the store API system
 * property. tearDown stops whichever server the field holds, so a test that restarts the server
 * must store the new one there. Loads happen in the background and are awaited with waitFor, which
 * RankListStart also uses.
 */
package com.letv.tvos.appstore.ranklistsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.letv.tvos.appstore.ranklistsdk.example.RankListHostActivity;
import com.letv.tvos.appstore.ranklistsdk.widget.DialogView;
import com.renmetor.stub.StubServer;
import com.renmetor.test.Remote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The rank-list library in its example host, against the replacement store API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class RankListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The current server; aFailedLoadOffersAReload replaces it, and tearDown stops the
     * replacement.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = serve();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Points the store API property at the new server's host, so callers must build the activity
     * after this call for its load to reach the server.
     */
    private static StubServer serve() throws java.io.IOException {
        StubServer server = new StubServer(new File("stubs/server/data"));
        ShadowSystemProperties.override("persist.letv.storeApiUrl", server.host());
        return server;
    }

    /**
     * Each round sleeps 50 ms so background threads can progress, then runs main-looper tasks due
     * within 100 ms, for at most 200 rounds (about 10 s of sleeping). The last assertTrue fails
     * the test if the condition still does not hold.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The form extra selects the layout; the tests here pass 1 and 2.
     */
    private static RankListHostActivity host(int form) {
        return Robolectric.buildActivity(RankListHostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RankListHostActivity.class).putExtra("form", form)).setup().get();
    }

    /** The first app of the first list (page 0, column 0, row 0). */
    private static final int FIRST_APP = 11311;

    @Test
    public void theFirstFormsArrowsWalkThePagesListsAndOnlyTheLastTurnsThePage() throws Exception {
        RankListHostActivity host = host(1);
        ViewPager pager = host.findViewById(R.id.vp_rank_list);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        waitFor(() -> host.findViewById(FIRST_APP) != null);
        host.findViewById(FIRST_APP).requestFocus();
        // DOWN to the second app, RIGHT through the page's three lists, then to the same row of
        // the next page; LEFT back.
        int[] keys = {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT};
        // Ids: 11200 + (page+1)*100 + (list+1)*10 + (row+1).
        int[][] focusAndPage = {{11312, 0}, {11322, 0}, {11332, 0}, {11412, 1}, {11332, 0}, {11322, 0}};
        // Worked ids: 11312 is page 0, list 0, row 1; the third RIGHT from 11332 lands on 11412,
        // which is page 1, list 0, row 1, and the pager index becomes 1. After each key the looper
        // runs for a second so the focus move and any page turn finish before they are read.
        for (int i = 0; i < keys.length; i++) {
            Remote.press(host, keys[i]);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("after key " + i, focusAndPage[i][0], host.getWindow().getDecorView().findFocus().getId());
            assertEquals("after key " + i, focusAndPage[i][1], pager.getCurrentItem());
        }
    }

    @Test
    public void theSecondFormHeadsItsColumnsWithTheListsNames() throws Exception {
        RankListHostActivity host = host(2);
        TextView third = host.findViewById(R.id.tv_rank_list_name_3);
        // The third name is awaited because it is the last column; once it shows, the first two
        // are checked directly.
        waitFor(() -> "Video".equals(third.getText().toString()));
        assertEquals("Top downloads", ((TextView) host.findViewById(R.id.tv_rank_list_name_1)).getText().toString());
        assertEquals("Games", ((TextView) host.findViewById(R.id.tv_rank_list_name_2)).getText().toString());
    }

    @Test
    public void aFailedLoadOffersAReloadThatLoadsOnceTheServerIsBack() throws Exception {
        // Stopping the server before the host is built makes the first load fail, which should
        // raise the DialogView.
        server.stop();
        RankListHostActivity host = host(1);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogView && ShadowDialog.getLatestDialog().isShowing());
        // The new server is stored in the field so tearDown stops it, and serve re-points the
        // property at its host.
        server = serve();
        // The positive button retries the load, which now reaches the restarted server.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_positiveButton).performClick();
        ViewPager pager = host.findViewById(R.id.vp_rank_list);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
    }

    @Test
    public void anAppOpensInTheStoreOrTheStoreIsDownloaded() throws Exception {
        RankListHostActivity host = host(1);
        waitFor(() -> host.findViewById(FIRST_APP) != null);
        // Without the store: the update check offers it, downloads it and asks the installer.
        host.findViewById(FIRST_APP).performClick();
        // With no store installed, the click goes through an update check and a download in the
        // background, so this polls up to 100 times until some activity has been started.
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The downloaded file handed to the installer must hold the same bytes as the store APK in
        // the stub data.
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/data/store/appstore-3.0.5.apk").toPath())),
                new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));

        // With the store at 3001: its dispatch opens the app.
        PackageInfo store = new PackageInfo();
        // Registering a package with this name and versionCode 3001 makes the store count as
        // installed.
        store.packageName = "com.letv.tvos.appstore";
        store.versionCode = 3001;
        shadowOf(app.getPackageManager()).installPackage(store);
        host.findViewById(FIRST_APP).performClick();
        // Read right after the click with no looper run, so the dispatch intent must be started
        // during the click itself.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.letv.tvos.appstore.intentdispatch", open.getAction());
        assertEquals("101", open.getStringExtra("type_id"));
        assertEquals("com.example.weather", open.getStringExtra("package_name"));
    }
}
