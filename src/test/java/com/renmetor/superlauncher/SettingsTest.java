/*
 * Walks with the remote from the settings tile on the app desktop to the settings screen, then to
 * the desktop settings. It checks that DOWN steps through the switcher rows in order, and that
 * RIGHT on the video background row stores 1 and sends a video-off broadcast. Each activity is
 * built from the intent the one before it started, because Robolectric only records started
 * activities and does not launch them.
 */
package com.renmetor.superlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.renmetor.superlauncher.util.PreferenceHelper;
import com.renmetor.test.Remote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The launcher's settings: the settings screen and its desktop settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherHost.App.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class SettingsTest {

    /**
     * Returns false when nothing has focus. It returns true only when the focused view's tag is an
     * AppInfo whose className is that of SettingActivity.
     */
    private static boolean settingsTileHasFocus(T2LauncherActivity home) {
        android.view.View focused = home.getWindow().getDecorView().findFocus();
        return focused != null && focused.getTag() instanceof com.renmetor.superlauncher.model.AppInfo
                && SettingActivity.class.getName().equals(((com.renmetor.superlauncher.model.AppInfo) focused.getTag()).className);
    }

    @Test
    public void theSettingsTileLeadsToTheDesktopSettingsWhereDownWalksTheSwitchersAndRightStoresTheVideoBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The settings tile on the app desktop, RIGHT from the live TV and along the apps.
        T2LauncherActivity home = LauncherHost.homeWithoutGuides();
        Remote.press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        // At most eight more RIGHT presses, so the walk ends even if the tile never takes focus,
        // and the assertion below then reports it.
        for (int i = 0; i < 8 && !settingsTileHasFocus(home); i++) {
            Remote.press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertTrue(settingsTileHasFocus(home));
        Remote.press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        // Focus is placed first, so the OK key below reaches the setting button.
        Remote.focusFirst(settings);
        assertTrue(settings.findViewById(R.id.setting_button).hasFocus());
        Remote.press(settings, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(DesktopSettingActivity.class.getName(), next.getComponent().getClassName());

        DesktopSettingActivity desktop = Robolectric.buildActivity(DesktopSettingActivity.class, next).setup().get();
        // The stored video background status is 0 before any key is pressed on this screen.
        assertEquals(0, PreferenceHelper.getVideoBackgroundStatus(app));
        // The first DOWN lands on the first switcher, and each next DOWN on the switcher below.
        int[] rows = {R.id.setting_peripheral, R.id.video_background_setting, R.id.desktop_show,
                R.id.desktop_back_home, R.id.auto_sort_by_click_repeat};
        for (int i = 0; i < rows.length; i++) {
            Remote.press(desktop, KeyEvent.KEYCODE_DPAD_DOWN);
            // The row's resource entry name is the message, so a failure names the row that missed
            // the focus.
            assertTrue(desktop.getResources().getResourceEntryName(rows[i]), desktop.findViewById(rows[i]).hasFocus());
        }
        // Three UP presses from the last row, index 4, lead back to index 1, the video background
        // row.
        for (int i = 0; i < 3; i++) {
            Remote.press(desktop, KeyEvent.KEYCODE_DPAD_UP);
        }
        assertTrue(desktop.findViewById(R.id.video_background_setting).hasFocus());
        Remote.press(desktop, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Idles the main looper for 600 ms, so delayed work started by RIGHT runs before the
        // preference is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(1, PreferenceHelper.getVideoBackgroundStatus(app));
        // The broadcast list is searched by action, so other broadcasts sent during the walk do
        // not affect the check.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.letv.action.destop_video_off".equals(i.getAction())));
    }
}
