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
import android.widget.ViewFlipper;

import com.letv.widget.LetvLabelEditText;
import com.renmetor.filemanager.netstorage.entity.NetDevice;
import com.renmetor.filemanager.netstorage.entity.SmbFileWraper;
import com.renmetor.filemanager.netstorage.service.SmbService;
import com.renmetor.filemanager.netstorage.ui.BuildConnectActivity;
import com.renmetor.filemanager.netstorage.ui.DlnaMainActivity;
import com.renmetor.filemanager.netstorage.ui.FtpMainActivity;
import com.renmetor.filemanager.netstorage.ui.NetStorageFileDetailActivity;
import com.renmetor.filemanager.netstorage.ui.PicturePlayerActivity;
import com.renmetor.filemanager.netstorage.ui.SmbMainActivity;
import com.renmetor.filemanager.netstorage.ui.TutorActivity;
import com.renmetor.filemanager.netstorage.util.FileUtil;
import com.renmetor.test.Remote;
import com.renmetor.test.Samba;
import com.renmetor.videoplayer.bean.VideoBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The file manager's network storage from its start, against Debian's smbd on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FileManagerHost.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class NetStorageTest {

    /**
     * Shared by every test; created and filled once before any test runs, so all tests see the
     * same files.
     */
    private static Samba samba;

    @BeforeClass
    public static void startSamba() throws Exception {
        samba = new Samba();
        // The guest folder ends up holding Movies/a.mp4, hello.txt, one.png and two.png, the user
        // folder only secret.txt; the listings and bridge reads below expect exactly these.
        new File(samba.guest, "Movies").mkdirs();
        Files.write(new File(samba.guest, "Movies/a.mp4").toPath(), "not really a film".getBytes());
        Files.write(new File(samba.guest, "hello.txt").toPath(), "hello".getBytes());
        Files.write(new File(samba.user, "secret.txt").toPath(), "secret".getBytes());
        // Two pictures told apart by their size.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", new File(samba.guest, "one.png"));
        // The widths 40 and 20 are what shownWidth reads to tell the two pictures apart in the
        // viewer.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 50, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", new File(samba.guest, "two.png"));
    }

    @AfterClass
    public static void stopSamba() throws Exception {
        samba.stop();
    }

    /**
     * The Robolectric application, used for system services, preferences and for reading started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent nextStarted() {
        // Reads from the application's shadow rather than one activity's, so starts made from any
        // context are seen; each call removes one Intent from the queue.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** This box is 127.0.0.1 on a network of one address, so the shared devices' scan touches no other. */
    private void onlyThisBoxOnTheNetwork() throws java.net.UnknownHostException {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("cidr_custom", true).putString("cidr", "32").commit();
    }

    /** The shared-devices list from the file manager's start, once its scan has found smbd. */
    private RemoteListActivity sharedDevicesWithSmbd() throws Exception {
        // The list is waited on until it holds three entries; the tests read the found host at
        // index 2 and open the help from index 1.
        onlyThisBoxOnTheNetwork();
        RemoteListActivity list = FileManagerHost.sharedDevices();
        DiskListActivityTest.waitFor(() -> devices(list).size() == 3);
        return list;
    }

    @Test
    public void theSharedDevicesListFindsTheSmbHostAndOpensIt() throws Exception {
        samba.start(true);
        RemoteListActivity list = sharedDevicesWithSmbd();
        assertEquals("127.0.0.1", devices(list).get(2));
        android.widget.TextView count = list.findViewById(R.id.text_title_des);
        // The title's count is formatted with 1, so only the found host is counted although the
        // list has three entries.
        DiskListActivityTest.waitFor(() -> String.format(list.getString(R.string.share_devices_count), 1)
                .equals(count.getText().toString()));
        assertTrue(Remote.onScreen(count));

        FileManagerHost.click(list, R.id.file_list, 2);
        Intent smb = nextStarted();
        assertEquals(SmbMainActivity.class.getName(), smb.getComponent().getClassName());
        // The host's address travels to the SMB screen as the smb_host extra.
        assertEquals("127.0.0.1", smb.getStringExtra("smb_host"));

        // Offline only the help opens.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network, OK on the host shows the network error toast instead of starting
        // a screen, while index 1 still opens TutorActivity.
        FileManagerHost.click(list, R.id.file_list, 2);
        assertEquals(list.getString(R.string.netstorage_network_error), ShadowToast.getTextOfLatestToast());
        FileManagerHost.click(list, R.id.file_list, 1);
        assertEquals(TutorActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theWizardsLabelledTilesOpenTheirScreensAndTheTutorialPages() throws Exception {
        // Four parallel arrays indexed alike: tile, its label, the label's expected string and the
        // screen its OK opens; the order must also match the tiles' order under the RIGHT key.
        int[] tiles = {R.id.build_connect_smb_ll, R.id.build_connect_ftp_ll, R.id.build_connect_dlna_ll};
        int[] labels = {R.id.text_smb, R.id.text_ftp, R.id.text_dlna};
        int[] texts = {R.string.smb_connect_title, R.string.ftp_connect_title, R.string.dlna_connect_title};
        Class<?>[] screens = {SmbMainActivity.class, FtpMainActivity.class, DlnaMainActivity.class};
        BuildConnectActivity wizard = FileManagerHost.wizard();
        for (int i = 0; i < tiles.length; i++) {
            android.widget.TextView label = wizard.findViewById(labels[i]);
            assertTrue(Remote.onScreen(wizard.findViewById(tiles[i])) && Remote.onScreen(label));
            assertEquals(wizard.getString(texts[i]), label.getText().toString());
        }
        // The first tile has the focus; RIGHT moves along the tiles, OK opens one.
        Remote.focusFirst(wizard);
        // RIGHT is pressed before every tile but the first, then OK; nextStarted consumes each
        // Intent, so every pass sees only the screen its own OK opened.
        for (int i = 0; i < tiles.length; i++) {
            if (i > 0) {
                Remote.press(wizard, KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            assertTrue(wizard.findViewById(tiles[i]).hasFocus());
            Remote.press(wizard, KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }

        // The tutorial starts on page 0; RIGHT shows page 1 and LEFT returns to 0, with a second
        // of looper time run after each key before the page is read.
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

    private static List<String> names(Activity activity, int listId) {
        // Shares and folders come back with a trailing slash, as in private/ and Movies/, files
        // without one.
        return FileManagerHost.names(activity, listId, file -> ((SmbFileWraper) file).getName());
    }

    private static List<String> devices(Activity list) {
        return FileManagerHost.names(list, R.id.file_list, device -> ((NetDevice) device).getDeviceName());
    }

    /**
     * Reads the whole response into a string with the platform's default charset; used to fetch a
     * file through the bridge.
     */
    private static String get(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    /** The SMB screen as OK on smbd in the shared-devices list opens it. */
    private SmbMainActivity openSmb() throws Exception {
        // Index 2 is the found host; startedScreen is given the SMB screen class that click is
        // expected to start.
        FileManagerHost.click(sharedDevicesWithSmbd(), R.id.file_list, 2);
        return FileManagerHost.startedScreen(SmbMainActivity.class);
    }

    @Test
    public void aServerThatRefusesGuestsAsksForTheUserAndPassword() throws Exception {
        // With guests refused, the screen shows the user and password form; a wrong password gives
        // the error toast, the right one lists the two shares, and position 0, the user share,
        // holds secret.txt.
        samba.start(false);
        SmbMainActivity smb = openSmb();
        DiskListActivityTest.waitFor(() -> smb.findViewById(R.id.smb_connect_user_info).isShown());
        ((LetvLabelEditText) smb.findViewById(R.id.smb_connect_user)).setEditText(samba.userName);
        ((LetvLabelEditText) smb.findViewById(R.id.smb_connect_pwd)).setEditText("wrong");
        smb.findViewById(R.id.smb_connect_user_btn).performClick();
        DiskListActivityTest.waitFor(() -> smb.getString(R.string.netstorage_uname_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        ((LetvLabelEditText) smb.findViewById(R.id.smb_connect_pwd)).setEditText(Samba.PASSWORD);
        smb.findViewById(R.id.smb_connect_user_btn).performClick();
        DiskListActivityTest.waitFor(() -> names(smb, R.id.smb_file_list).size() == 2);
        FileManagerHost.click(smb, R.id.smb_file_list, 0);
        DiskListActivityTest.waitFor(() -> names(smb, R.id.smb_file_list).equals(java.util.Arrays.asList("secret.txt")));
    }

    @Test
    public void aGuestShareListsItsFoldersAndItsFilesPlayThroughTheBridge() throws Exception {
        samba.start(true);
        SmbMainActivity guest = openSmb();
        FileManagerHost.runStarted(SmbService.class);
        DiskListActivityTest.waitFor(() -> names(guest, R.id.smb_file_list).size() == 2);
        // Shares list as private/ then public/, so index 1 is the guest share.
        assertEquals("[private/, public/]", names(guest, R.id.smb_file_list).toString());
        // The guest share: its folder and file; the bridge serves the file; a video plays through it.
        FileManagerHost.click(guest, R.id.smb_file_list, 1);
        DiskListActivityTest.waitFor(() -> names(guest, R.id.smb_file_list).equals(java.util.Arrays.asList("Movies/", "hello.txt", "one.png", "two.png")));
        assertEquals("hello", get("http://" + FileUtil.ip + ":" + FileUtil.port + "/smb="
                + android.net.Uri.encode("127.0.0.1/public/hello.txt")));
        FileManagerHost.click(guest, R.id.smb_file_list, 0);
        DiskListActivityTest.waitFor(() -> names(guest, R.id.smb_file_list).equals(java.util.Arrays.asList("a.mp4")));
        // Movies/ is index 0 in the guest share and a.mp4 index 0 inside it; the player gets a
        // VideoBean whose path is that file's bridge URL rather than an smb: address.
        FileManagerHost.click(guest, R.id.smb_file_list, 0);
        Intent play = FileManagerHost.started(i -> true);
        assertEquals(com.renmetor.videoplayer.VideoPlayerMainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://" + FileUtil.ip + ":" + FileUtil.port + "/smb=" + android.net.Uri.encode("127.0.0.1/public/Movies/a.mp4"),
                ((VideoBean) play.getSerializableExtra("videobean")).path);

        // The user share refuses the guest.
        SmbMainActivity denied = openSmb();
        // A second openSmb starts again from the shared-devices list; the user share at index 0
        // then answers the guest with the access denied toast.
        DiskListActivityTest.waitFor(() -> names(denied, R.id.smb_file_list).size() == 2);
        FileManagerHost.click(denied, R.id.smb_file_list, 0);
        DiskListActivityTest.waitFor(() -> denied.getString(R.string.access_denied).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The width of the picture the viewer shows; 0 while it shows none. */
    static int shownWidth(PicturePlayerActivity viewer) {
        // The intrinsic width of the shown drawable is the decoded picture's width, 40 for one.png
        // and 20 for two.png here.
        android.graphics.drawable.Drawable shown = ((android.widget.ImageView) viewer.findViewById(R.id.imageview)).getDrawable();
        return shown == null ? 0 : shown.getIntrinsicWidth();
    }

    @Test
    public void aPictureOpensInTheViewerWhoseArrowsWrapThroughTheFolder() throws Exception {
        samba.start(true);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        SmbMainActivity smb = openSmb();
        DiskListActivityTest.waitFor(() -> names(smb, R.id.smb_file_list).size() == 2);
        FileManagerHost.click(smb, R.id.smb_file_list, 1);
        DiskListActivityTest.waitFor(() -> names(smb, R.id.smb_file_list).size() == 4);
        // The guest share lists Movies/, hello.txt, one.png, two.png, so index 2 is one.png; RIGHT
        // shows two.png, and RIGHT again returns to one.png, the folder's first picture.
        FileManagerHost.click(smb, R.id.smb_file_list, 2);
        Intent open = FileManagerHost.started(i -> true);
        assertEquals(PicturePlayerActivity.class.getName(), open.getComponent().getClassName());
        PicturePlayerActivity viewer = Robolectric.buildActivity(PicturePlayerActivity.class, open).setup().get();
        DiskListActivityTest.waitFor(() -> shownWidth(viewer) == 40);
        Remote.press(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
        DiskListActivityTest.waitFor(() -> shownWidth(viewer) == 20);
        Remote.press(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
        DiskListActivityTest.waitFor(() -> shownWidth(viewer) == 40);
    }

    @Test
    public void theFileDetailHandsAFolderBackAndSendsAFileToTheDiskChooser() throws Exception {
        // A folder detail, with file_type spelled dirctory as the screen is given it; its open
        // button finishes the screen and hands back net_open_folder with the folder's smb URL as
        // the result.
        Intent folder = new Intent(app, NetStorageFileDetailActivity.class).putExtra("is_smb", true)
                .putExtra("file_type", "dirctory").putExtra("file_name", "Movies/")
                .putExtra("file_url", "smb://127.0.0.1/public/Movies/").putExtra("smb_parent_path", "smb://127.0.0.1/public/");
        NetStorageFileDetailActivity detail = Robolectric.buildActivity(NetStorageFileDetailActivity.class, folder).setup().get();
        detail.findViewById(R.id.netstorage_open_btn).performClick();
        assertTrue(detail.isFinishing());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals("net_open_folder", result.getStringExtra("operation_open"));
        assertEquals("smb://127.0.0.1/public/Movies/", result.getStringExtra("file_url"));

        Intent file = new Intent(app, NetStorageFileDetailActivity.class).putExtra("is_smb", true)
                .putExtra("file_type", "file").putExtra("file_name", "hello.txt").putExtra("file_size", 5L)
                .putExtra("file_url", "smb://127.0.0.1/public/hello.txt");
        // The box's download app.
        FileManagerHost.installDownloadApp();
        // The download app is installed before this screen is built; the download button starts
        // the disk chooser for a result, passing the file's 5-byte size.
        NetStorageFileDetailActivity download = Robolectric.buildActivity(NetStorageFileDetailActivity.class, file).setup().get();
        android.widget.Button button = download.findViewById(R.id.netstorage_download_btn);
        button.performClick();
        Intent chooser = shadowOf(download).getNextStartedActivityForResult().intent;
        assertEquals("com.letv.downloads.CHOOSE_DISK", chooser.getAction());
        assertEquals(5L, chooser.getLongExtra("com.letv.downloads.EXTRA_FILE_SIZE", 0));
        // The chosen disk queues the file with the download app, and the button then leads there.
        shadowOf(download).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra("com.letv.downloads.EXTRA_TARGET", Files.createTempDirectory("usb1").toString()));
        // After the chooser answers RESULT_OK with a target folder, the same button's text becomes
        // goto_download.
        DiskListActivityTest.waitFor(() -> app.getString(R.string.goto_download).equals(button.getText().toString()));
        assertTrue(Remote.onScreen(button));
    }
}
