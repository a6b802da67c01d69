/*
 * Runs FTP browse, login, open, play and download flows against two Apache FtpServer instances
 * sharing one temporary home folder. One server accepts anonymous; the other has only a user with
 * a password. connect() opens the FTP screen through the wizard's second tile and submits the
 * loopback address with the server's bound port. names() and click() read and choose rows by
 * FTPFile name. The screen's credentials are static, so @Before resets them, and @After destroys
 * each screen so its background work stops before the next test. The servers live for the whole
 * class.
 */
package com.renmetor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.letv.widget.LetvLabelEditText;
import com.renmetor.filemanager.netstorage.service.SmbService;
import com.renmetor.filemanager.netstorage.ui.FtpMainActivity;
import com.renmetor.filemanager.netstorage.util.FileUtil;
import com.renmetor.filemanager.widget.ShowContentView;
import com.renmetor.test.Remote;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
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

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The file manager's FTP screen from the wizard's tile, against Apache FtpServer on 127.0.0.1: one
 * server that lets anonymous in, one that asks every user for a password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FileManagerHost.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class FtpTest {

    /**
     * Every user's home directory on both servers, filled once in startServers.
     */
    private static File home;
    private static FtpServer open;
    private static FtpServer closed;

    /**
     * Port 0 lets the OS choose a free port; port() reads back the one bound.
     */
    private static FtpServer server(boolean anonymous) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        // Without an anonymous user, anonymous is refused at its password as any wrong login is.
        ConnectionConfigFactory config = new ConnectionConfigFactory();
        config.setAnonymousLoginEnabled(true);
        // Allows up to ten failed logins on a connection before the server drops it.
        config.setMaxLoginFailures(10);
        factory.setConnectionConfig(config.createConnectionConfig());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        // The open server gets anonymous and tester; the closed one gets only tester, so
        // server(false) leaves anonymous with no account.
        for (String name : anonymous ? new String[]{"anonymous", "tester"} : new String[]{"tester"}) {
            BaseUser user = new BaseUser();
            user.setName(name);
            // tester logs in with secret1, the password the second test finally enters; anonymous
            // has no stored password.
            user.setPassword("tester".equals(name) ? "secret1" : null);
            user.setHomeDirectory(home.getPath());
            user.setAuthorities(Arrays.asList(new WritePermission()));
            users.save(user);
        }
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    /**
     * The cast reaches the listener by the name it was added under, "default", to read the port
     * the OS picked.
     */
    private static int port(FtpServer server) {
        return ((DefaultFtpServer) server).getListener("default").getPort();
    }

    @BeforeClass
    public static void startServers() throws Exception {
        // Home tree: docs/readme.txt, video/a.mp4 and pic.png, giving the root listing docs,
        // video, pic.png with folders first.
        home = Files.createTempDirectory("ftp").toFile();
        new File(home, "docs").mkdirs();
        new File(home, "video").mkdirs();
        Files.write(new File(home, "docs/readme.txt").toPath(), "read me".getBytes());
        Files.write(new File(home, "video/a.mp4").toPath(), "not really a film".getBytes());
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", new File(home, "pic.png"));
        open = server(true);
        closed = server(false);
    }

    @AfterClass
    public static void stopServers() {
        open.stop();
        closed.stop();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** A new process: the screen's credentials are static, anonymous at first. */
    @Before
    public void anonymous() {
        // Static fields outlive the activity, so without this reset a test would start with the
        // user and password an earlier test typed.
        FtpMainActivity.mFTPUser = "anonymous";
        FtpMainActivity.mFTPPassword = "test";
    }

    private static List<String> names(FtpMainActivity ftp) {
        return FileManagerHost.names(ftp, R.id.ftp_file_list, file -> ((it.sauronsoftware.ftp4j.FTPFile) file).getName());
    }

    private static void click(FtpMainActivity ftp, String name) {
        FileManagerHost.click(ftp, R.id.ftp_file_list, names(ftp).indexOf(name));
    }

    /** The FTP screen as the wizard's tile opens it, connected through its address form. */
    private FtpMainActivity screen;

    /**
     * The user leaves the screen, so the host destroys it and its keep-alive thread stops; else it
     * would log in on the next test's client (the client is static) at the same time as its screen.
     */
    @After
    public void leave() {
        // screen is still null if connect never ran; performDestroy is called reflectively so the
        // whole destroy path runs, as the host would run it.
        if (screen != null) {
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(screen, "performDestroy");
        }
    }

    private FtpMainActivity connect(FtpServer server) throws InterruptedException {
        // Index 1 is the second wizard tile, FTP; the screen is kept in the field so leave() can
        // destroy it.
        FtpMainActivity ftp = screen = FileManagerHost.wizardTile(1, FtpMainActivity.class);
        ((LetvLabelEditText) ftp.findViewById(R.id.ftp_connect_adress)).setEditText("127.0.0.1:" + port(server));
        ftp.findViewById(R.id.ftp_connect_login_btn).performClick();
        return ftp;
    }

    @Test
    public void anonymousLogsInAndBrowsesFoldersAndBack() throws Exception {
        FtpMainActivity ftp = connect(open);
        DiskListActivityTest.waitFor(() -> names(ftp).equals(Arrays.asList("docs", "video", "pic.png")));
        click(ftp, "docs");
        DiskListActivityTest.waitFor(() -> names(ftp).equals(Arrays.asList("readme.txt")));
        Remote.press(ftp, KeyEvent.KEYCODE_BACK);
        // Back at the root, the listing has three entries again.
        DiskListActivityTest.waitFor(() -> names(ftp).size() == 3);
    }

    @Test
    public void aServerThatRefusesAnonymousAsksForTheUserAndPassword() throws Exception {
        FtpMainActivity ftp = connect(closed);
        // The closed server refuses anonymous, so the screen shows its user form; the test waits
        // until the form is visible before typing.
        DiskListActivityTest.waitFor(() -> ftp.findViewById(R.id.ftp_connect_user_info).isShown());
        ((LetvLabelEditText) ftp.findViewById(R.id.ftp_connect_user)).setEditText("tester");
        ((LetvLabelEditText) ftp.findViewById(R.id.ftp_connect_pwd)).setEditText("wrong");
        ftp.findViewById(R.id.ftp_connect_user_btn).performClick();
        // A wrong password must bring the error toast rather than a listing; the right one then
        // lists the three root entries.
        DiskListActivityTest.waitFor(() -> ftp.getString(R.string.netstorage_uname_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        ((LetvLabelEditText) ftp.findViewById(R.id.ftp_connect_pwd)).setEditText("secret1");
        ftp.findViewById(R.id.ftp_connect_user_btn).performClick();
        DiskListActivityTest.waitFor(() -> names(ftp).size() == 3);
    }

    @Test
    public void aFileOpensFromTheCacheAndAVideoPlaysThroughTheBridge() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The box's text viewer.
        android.content.ComponentName viewer = new android.content.ComponentName("com.example.viewer", "com.example.viewer.Text");
        // A text/plain VIEW handler is registered so the package manager can resolve an app for
        // readme.txt.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        android.content.IntentFilter text = new android.content.IntentFilter(Intent.ACTION_VIEW);
        text.addCategory(Intent.CATEGORY_DEFAULT);
        text.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, text);
        FtpMainActivity ftp = connect(open);
        // Runs the SmbService starts recorded so far, because Robolectric only records them.
        FileManagerHost.runStarted(SmbService.class);
        DiskListActivityTest.waitFor(() -> names(ftp).size() == 3);
        click(ftp, "docs");
        DiskListActivityTest.waitFor(() -> names(ftp).equals(Arrays.asList("readme.txt")));
        click(ftp, "readme.txt");
        // The VIEW intent's data is a local file path; reading "read me" back from it shows the
        // file was copied from the server before opening.
        Intent view = FileManagerHost.started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("read me", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));

        Remote.press(ftp, KeyEvent.KEYCODE_BACK);
        DiskListActivityTest.waitFor(() -> names(ftp).size() == 3);
        click(ftp, "video");
        DiskListActivityTest.waitFor(() -> names(ftp).equals(Arrays.asList("a.mp4")));
        click(ftp, "a.mp4");
        Intent play = FileManagerHost.started(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(com.renmetor.videoplayer.VideoPlayerMainActivity.class.getName()));
        String url = ((com.renmetor.videoplayer.bean.VideoBean) play.getSerializableExtra("videobean")).path;
        // The player URL must be http on FileUtil's ip and port with a path starting "/ftp="; the
        // prefix is cut after the first '='.
        assertEquals("http://" + FileUtil.ip + ":" + FileUtil.port + "/ftp=", url.substring(0, url.indexOf("=") + 1));
        // Fetching the URL must return the FTP file's bytes, so the bridge serves the file over
        // HTTP during the test.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertEquals("not really a film", new String(in.readAllBytes()));
        }
    }

    @Test
    public void theMenusDownloadWritesTheFileToTheChosenDisk() throws Exception {
        // Two temporary folders mounted as USB disks; the chooser below picks the second, disk2.
        File disk1 = Files.createTempDirectory("usb1").toFile();
        File disk2 = Files.createTempDirectory("usb2").toFile();
        FileManagerHost.seedDisks(disk1, disk2);
        FtpMainActivity ftp = connect(open);
        FileManagerHost.runStarted(SmbService.class);
        DiskListActivityTest.waitFor(() -> names(ftp).size() == 3);
        click(ftp, "video");
        DiskListActivityTest.waitFor(() -> names(ftp).equals(Arrays.asList("a.mp4")));
        ((ShowContentView) ftp.findViewById(R.id.ftp_file_list)).getCurrentView().setSelection(0);
        Remote.press(ftp, KeyEvent.KEYCODE_MENU);
        // text_upload is the menu entry clicked here; the request that follows is the download to
        // a chosen disk.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.text_upload).performClick();

        // The screen asks for a disk with a start for result; the chooser is built from a copy of
        // that intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(ftp).getNextStartedActivityForResult();
        assertEquals("com.letv.downloads.CHOOSE_DISK", ask.intent.getAction());
        com.renmetor.download.TargetDiskChooser chooser =
                Robolectric.buildActivity(com.renmetor.download.TargetDiskChooser.class, new Intent(ask.intent)).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // RIGHT moves from the first disk to the second and OK picks it, so the result names
        // disk2.
        Remote.press(chooser, KeyEvent.KEYCODE_DPAD_RIGHT);
        Remote.press(chooser, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent target = shadowOf(chooser).getResultIntent();
        assertEquals(disk2.getAbsolutePath(), target.getStringExtra("com.letv.downloads.EXTRA_TARGET"));
        // Hands the chooser's result back to the FTP screen, which then gives the download manager
        // its request.
        shadowOf(ftp).receiveResult(ask.intent, android.app.Activity.RESULT_OK, target);

        // The box's download manager fetches what it was given.
        android.app.DownloadManager downloads = app.getSystemService(android.app.DownloadManager.class);
        // Robolectric's DownloadManager only records requests, so the test does the fetch itself:
        // it reads the URL and writes to the request's destination.
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        try (java.io.InputStream in = new java.net.URL(request.getUri().toString()).openStream()) {
            Files.write(new File(request.getDestination().getPath()).toPath(), in.readAllBytes());
        }
        // The destination must be disk2's Download folder, with the file's own name.
        assertEquals("not really a film", new String(Files.readAllBytes(new File(disk2, "Download/a.mp4").toPath())));
    }
}
