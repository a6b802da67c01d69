/*
 * Drives the home screen with key events and checks which screen each tile opens, and with which
 * file_type extra, through Robolectric's record of started activities. start() builds
 * FileExplorerTabActivity and idles the main looper for a second; other test classes reuse it. The
 * second test covers the mount receiver's quiet period after boot and the MountDialog lifecycle:
 * shown, accepted with OK, and closed by a later removal.
 */
package com.renmetor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.renmetor.filemanager.ui.media.MediaListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The file manager started as the host starts it, with its own Application: the home tabs and
 * tiles, and the mount prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FileManagerHost.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class FileManagerHomeTest {

    /**
     * The one-second idle lets messages posted during setup run before a test sends keys.
     */
    static FileExplorerTabActivity start() {
        FileExplorerTabActivity activity = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Sends down then up as a remote does, then idles half a second so work the key posted runs
     * before the next assertion.
     */
    private static void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static Intent nextStarted() {
        // Pops the oldest recorded start, so each call uses up one intent; it is null when nothing
        // was started.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tabsSwitchAndTilesOpenTheirScreens() {
        FileExplorerTabActivity home = start();
        ViewPager pager = home.findViewById(R.id.fragment_view_pager);
        // Two tabs: index 0 holds the media tiles and index 1 the device tiles, as the steps below
        // use them.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // RIGHT moves to the device tab, DOWN into its tiles, and OK opens the first tile.
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, pager.getCurrentItem());
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(DiskListActivity.class.getName(), nextStarted().getComponent().getClassName());

        // BACK from inside the tiles must not finish the home screen.
        key(home, KeyEvent.KEYCODE_BACK);
        assertFalse(home.isFinishing());
        key(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, pager.getCurrentItem());
        // The first media tile opens MediaListActivity for video.
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent media = nextStarted();
        assertEquals(MediaListActivity.class.getName(), media.getComponent().getClassName());
        assertEquals("file_type_video", media.getStringExtra("file_type"));
        // Two RIGHTs from the video tile land on the third tile, pictures, which opens
        // DiskListActivity with file_type_pic instead of MediaListActivity.
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent pictures = nextStarted();
        assertEquals(DiskListActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals("file_type_pic", pictures.getStringExtra("file_type"));

        // The first BACK leaves the tiles and the second finishes the home screen.
        key(home, KeyEvent.KEYCODE_BACK);
        key(home, KeyEvent.KEYCODE_BACK);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aDiskMountedAfterBootShowsThePromptWhoseOkOpensTheFileManager() {
        Application app = RuntimeEnvironment.getApplication();
        Intent usb = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb/sda1"));
        // The manifest hands mount events to MountReceiver, which the host calls with them.
        assertEquals(MountReceiver.class.getName(), app.getPackageManager()
                .queryBroadcastReceivers(usb, 0).get(0).activityInfo.name);
        // Called directly with the mount intent, as the host calls it.
        MountReceiver receiver = new MountReceiver();
        receiver.onReceive(app, usb);
        // Robolectric's clock starts at boot, so a mount right away falls inside the quiet period
        // and starts nothing.
        assertNull("no prompt in the first 90 s after boot", nextStarted());

        // Idling 91 s moves the clock past the 90 s window, so the same event now starts the
        // prompt.
        ShadowLooper.idleMainLooper(91, TimeUnit.SECONDS);
        receiver.onReceive(app, usb);
        Intent prompt = nextStarted();
        assertEquals(MountDialog.class.getName(), prompt.getComponent().getClassName());
        assertEquals("mount_dialog_show", prompt.getStringExtra("show_mount_dialog"));

        org.robolectric.android.controller.ActivityController<MountDialog> dialog =
                Robolectric.buildActivity(MountDialog.class, prompt).setup();
        // The prompt is a dialog shown by the activity; its OK must start the home screen and
        // finish the activity.
        View ok = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok);
        ok.performClick();
        assertEquals(FileExplorerTabActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(dialog.get().isFinishing());

        // A second prompt stays open, to be closed by the removal below.
        org.robolectric.android.controller.ActivityController<MountDialog> again =
                Robolectric.buildActivity(MountDialog.class, prompt).setup();
        // On removal the receiver starts MountDialog again with mount_dialog_cancel; newIntent
        // hands that to the open prompt, which must then finish.
        receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///mnt/usb/sda1")));
        Intent cancel = nextStarted();
        assertEquals("mount_dialog_cancel", cancel.getStringExtra("show_mount_dialog"));
        again.newIntent(cancel);
        assertTrue(again.get().isFinishing());
    }
}
