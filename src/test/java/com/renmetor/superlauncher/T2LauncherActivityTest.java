package com.renmetor.superlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.renmetor.superlauncher.letv.desktop.DesktopManager;
import com.renmetor.test.Remote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The launcher's process start and its home screen, as the host starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class T2LauncherActivityTest {

    private static void press(T2LauncherActivity home, int keyCode) {
        Remote.press(home, keyCode);
        // Desktop switches animate; keys are held until the animation ends.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static boolean shown(T2LauncherActivity home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theProcessStartAsksForUpdatesAndSetsTheAlarms() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.renmetor.superlauncher.action.autoupdate.start", service.getAction());
        assertEquals(com.renmetor.superlauncher.service.UpdateService.class.getName(),
                service.getComponent().getClassName());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "com.renmetor.superlauncher.action.alarm.init".equals(i.getAction())));
    }

    @Test
    public void homeShowsLiveTvAndTheArrowsSwitchDesktops() {
        // The system's first-run guides are off, so the first key is not taken by the guide.
        android.provider.Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "letv_system_guide", 0);
        T2LauncherActivity home = LauncherHost.home();
        assertTrue(shown(home, R.id.live_tv_desktop));
        assertFalse(shown(home, R.id.app_desktop));
        // The first play opens the channel list; BACK closes it.
        assertTrue(shown(home, R.id.channel_list_container));
        press(home, KeyEvent.KEYCODE_BACK);
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(shown(home, R.id.app_desktop));
        assertEquals(3, DesktopManager.get(home).getCurrentDesktopIndex());
        // The first app has the focus; RIGHT walks the apps, and there is no desktop right of them.
        assertTrue(((android.view.ViewGroup) home.findViewById(R.id.all_app_paged_view)).hasFocus());
        for (int i = 0; i < 8; i++) {
            press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(3, DesktopManager.get(home).getCurrentDesktopIndex());
        assertEquals(3, DesktopManager.get(home).getNextDesktopIndex());

        // LEFT walks back to the first app, then to the live TV.
        for (int i = 0; i < 8 && DesktopManager.get(home).getCurrentDesktopIndex() == 3; i++) {
            press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        assertTrue(shown(home, R.id.live_tv_desktop));
        assertFalse(shown(home, R.id.app_desktop));
    }

    @Test
    public void theSplashShowsOnTheFirstStartOnly() {
        T2LauncherActivity home = LauncherHost.home();
        assertEquals(T2LauncherSplashActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home = LauncherHost.home();
        Intent next;
        while ((next = shadowOf(home).getNextStartedActivity()) != null) {
            assertFalse(T2LauncherSplashActivity.class.getName().equals(
                    next.getComponent() == null ? null : next.getComponent().getClassName()));
        }
        assertNull(next);
    }

    @Test
    public void backTwiceLeavesTheAppDesktopWhenTheSettingSaysSo() {
        // The desktop settings' back-key switcher at 0: BACK leaves the launcher.
        com.renmetor.superlauncher.util.PreferenceHelper.setDeskBack(RuntimeEnvironment.getApplication(), 0);
        T2LauncherActivity home = LauncherHost.home(new Intent(Intent.ACTION_MAIN).putExtra("toDesktopIndex", 3));
        assertTrue(shown(home, R.id.app_desktop));
        press(home, KeyEvent.KEYCODE_BACK);
        assertFalse(home.isFinishing());
        press(home, KeyEvent.KEYCODE_BACK);
        assertTrue(home.isFinishing());
    }
}
