package com.renmetor.superlauncher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.renmetor.stub.StubServer;
import com.renmetor.superlauncher.service.UpdateService;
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


/**
 * The launcher's self-upgrade against the replacement server, which offers version 1.10.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherHost.App.class)
public class UpgradeTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LauncherHost.server();
        app = RuntimeEnvironment.getApplication();
        // Installed: 1.9, older than 1.10.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        // Not the first start, so the home screen checks for an upgrade at once.
        app.getSharedPreferences("first_boot_info", 0).edit().putBoolean("firststart", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theHomeScreenOffersTheNewerVersion() throws Exception {
        T2LauncherActivity home = LauncherHost.home();
        Intent check;
        while ((check = shadowOf(app).getNextStartedService()) != null
                && !"com.renmetor.superlauncher.launcher.autoupdate.upgradecheck".equals(check.getAction())) {
        }
        assertTrue(check != null);
        Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 1);
        LauncherHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradePromptDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
