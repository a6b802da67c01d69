/*
 * Runs the launcher's self-upgrade against the stub server that setUp starts, with the installed
 * version name written into the package manager and the first-start flag cleared. Each test opens
 * a screen, then runCheck takes the upgrade-check intent from Robolectric's queue of started
 * services and runs UpdateService on it, because Robolectric records service starts but does not
 * carry them out. LauncherHost.waitFor then lets the main looper and the program's threads run
 * until the expected dialog or view shows. tearDown stops the server after every test.
 */
package com.renmetor.superlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.renmetor.stub.StubServer;
import com.renmetor.superlauncher.service.UpdateService;
import com.renmetor.superlauncher.upgrade.DownloadService;
import com.renmetor.superlauncher.upgrade.FileDownloadUtil;
import com.renmetor.superlauncher.widget.DefinedDialog;
import com.renmetor.superlauncher.widget.UpgradePromptDialog;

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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.TimeUnit;


/**
 * The launcher's self-upgrade against the replacement server, which offers version 1.10 (forced
 * for 1.8).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherHost.App.class)
public class UpgradeTest {

    /**
     * One server per test: started in setUp, stopped in tearDown.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // This runs before any screen starts, so the host settings already point at the stub
        // server when the launcher reads them.
        server = LauncherHost.server();
        app = RuntimeEnvironment.getApplication();
        // Installed: 1.9, older than 1.10.
        installed("1.9");
        // Not the first start, so the home screen checks for an upgrade at once.
        app.getSharedPreferences("first_boot_info", 0).edit().putBoolean("firststart", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theHomeScreenOffersTheNewerVersionAndInstallsItsDownload() throws Exception {
        LauncherHost.home();
        // The home screen only asks for the upgrade check; runCheck makes that check happen.
        runCheck();
        LauncherHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradePromptDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Proceed: the download service fetches the package, then the installer is offered.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_button).performClick();
        // Takes started-service intents in order and drops those for other services, stopping at
        // the first one that names DownloadService.
        Intent download;
        while ((download = shadowOf(app).getNextStartedService()) != null
                && !DownloadService.class.getName().equals(download.getComponent().getClassName())) {
        }
        // Registers 1000 total, free and available blocks for the directory that holds
        // launcher_apks, so the download finds room there.
        ShadowStatFs.registerStats(app.getDir("launcher_apks", 0).getParentFile(), 1000, 1000, 1000); // free space
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        LauncherHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DefinedDialog);
        // The path comes from the program's own FileDownloadUtil for the same URL, so the test
        // looks where the service saved the package. 78 is the expected length in bytes.
        File apk = new File(new FileDownloadUtil(app).getApkPath(server.url() + "/apk/superlauncher-1.10.apk"));
        assertEquals(78, apk.length());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Skips the other started activities until it reaches the ACTION_VIEW one, which is the
        // installer intent.
        Intent install = shadowOf(app).getNextStartedActivity();
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * Sets the versionName in Robolectric's package info for this package, which the program sees
     * through the PackageManager.
     */
    private void installed(String version) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
    }

    /** Runs the upgrade check that the program asked for. */
    private void runCheck() {
        Intent check;
        // The empty loop body drops started services until it reaches the one whose action is the
        // upgrade check.
        while ((check = shadowOf(app).getNextStartedService()) != null
                && !"com.renmetor.superlauncher.launcher.autoupdate.upgradecheck".equals(check.getAction())) {
        }
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start would.
        Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 1);
    }

    @Test
    public void aboutSaysTheInstalledVersionIsCurrent() throws Exception {
        installed("1.10");
        // The About screen is built on its own, without the home screen, and the main looper is
        // idled for two seconds before the check runs.
        AboutLauncherActivity about = Robolectric.buildActivity(AboutLauncherActivity.class).setup().get();
        TextView button = about.findViewById(R.id.check_update_button);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        runCheck();
        LauncherHost.waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(about.getString(R.string.cancel), button.getText().toString());
        assertEquals("Current version: 1.10", ((TextView) about.findViewById(R.id.current_version)).getText().toString());
    }

    @Test
    public void aForcedUpgradeCanNotBeCancelled() throws Exception {
        // At 1.8 the server's upgrade is forced, so the prompt is a non-cancellable DefinedDialog,
        // and its cancel button finishes the home screen.
        installed("1.8");
        T2LauncherActivity home = LauncherHost.home();
        runCheck();
        LauncherHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DefinedDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.findViewById(R.id.dialog_cannel).performClick();
        assertTrue(home.isFinishing());
    }
}
