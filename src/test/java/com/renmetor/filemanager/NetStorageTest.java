package com.renmetor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.ViewFlipper;

import com.renmetor.filemanager.netstorage.entity.NetDevice;
import com.renmetor.filemanager.netstorage.ui.BuildConnectActivity;
import com.renmetor.filemanager.netstorage.ui.DlnaMainActivity;
import com.renmetor.filemanager.netstorage.ui.FtpMainActivity;
import com.renmetor.filemanager.netstorage.ui.SmbMainActivity;
import com.renmetor.filemanager.netstorage.ui.TutorActivity;
import com.renmetor.filemanager.widget.ShowContentView;
import com.renmetor.test.Remote;
import com.renmetor.test.Samba;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The file manager's network storage from its start, against Debian's smbd on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FileManagerHost.class)
public class NetStorageTest {

    private static Samba samba;

    @BeforeClass
    public static void startSamba() throws Exception {
        samba = new Samba();
        new File(samba.guest, "Movies").mkdirs();
        Files.write(new File(samba.guest, "Movies/a.mp4").toPath(), "not really a film".getBytes());
        Files.write(new File(samba.guest, "hello.txt").toPath(), "hello".getBytes());
        Files.write(new File(samba.user, "secret.txt").toPath(), "secret".getBytes());
        samba.start();
    }

    @AfterClass
    public static void stopSamba() throws Exception {
        samba.stop();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static List<Object> items(Activity activity, int listId) {
        ShowContentView list = activity.findViewById(listId);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(list.getItemAtPosition(i));
        }
        return items;
    }

    private static void click(Activity activity, int listId, int position) {
        AbsListView grid = ((ShowContentView) activity.findViewById(listId)).getCurrentView();
        grid.performItemClick(grid.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void theSharedDevicesListFindsTheSmbHostAndOpensIt() throws Exception {
        // This box is 127.0.0.1 on a network of one address, so the scan touches no other.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("cidr_custom", true).putString("cidr", "32").commit();

        FileExplorerTabActivity home = FileManagerHomeTest.start();
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        Intent open = nextStarted();
        assertEquals(RemoteListActivity.class.getName(), open.getComponent().getClassName());
        RemoteListActivity list = Robolectric.buildActivity(RemoteListActivity.class, open).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        DiskListActivityTest.waitFor(() -> items(list, R.id.file_list).size() == 3);
        NetDevice host = (NetDevice) items(list, R.id.file_list).get(2);
        assertEquals("127.0.0.1", host.getDeviceName());
        assertEquals(String.format(list.getString(R.string.share_devices_count), 1),
                ((android.widget.TextView) list.findViewById(R.id.text_title_des)).getText().toString());

        click(list, R.id.file_list, 2);
        Intent smb = nextStarted();
        assertEquals(SmbMainActivity.class.getName(), smb.getComponent().getClassName());
        assertEquals("127.0.0.1", smb.getStringExtra("smb_host"));

        // Offline only the help opens.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(list, R.id.file_list, 2);
        assertEquals(list.getString(R.string.netstorage_network_error), ShadowToast.getTextOfLatestToast());
        click(list, R.id.file_list, 1);
        assertEquals(TutorActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theWizardsTilesOpenTheirScreensAndTheTutorialPages() {
        BuildConnectActivity wizard = Robolectric.buildActivity(BuildConnectActivity.class).setup().get();
        int[] tiles = {R.id.build_connect_smb_ll, R.id.build_connect_ftp_ll, R.id.build_connect_dlna_ll};
        Class<?>[] screens = {SmbMainActivity.class, FtpMainActivity.class, DlnaMainActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            wizard.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }

        TutorActivity tutor = Robolectric.buildActivity(TutorActivity.class).setup().get();
        ViewFlipper pages = tutor.findViewById(R.id.viewFlipper);
        assertEquals(0, pages.getDisplayedChild());
        Remote.press(tutor, KeyEvent.KEYCODE_DPAD_RIGHT);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, pages.getDisplayedChild());
        Remote.press(tutor, KeyEvent.KEYCODE_DPAD_LEFT);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, pages.getDisplayedChild());
    }
}
