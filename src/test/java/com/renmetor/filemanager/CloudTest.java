/*
 * Tests the cloud disk screen under Robolectric against a CloudServer that serves
 * stubs/server/data/cloud over HTTPS and is built with the token token-1. setUp works in order: it
 * starts the server, puts its address in a system property, clears Request's cached address,
 * installs the server's socket factory as the HttpsURLConnection default, and installs the
 * download app. logIn stands in for a signed-in account by setting AuthToken and UID data, and the
 * helpers find files by name and drive the MENU dialog. The tests cover the login guide, the
 * recycle bin, downloading to a chosen disk and uploading.
 */
package com.renmetor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.renmetor.filemanager.cloud.model.LetvCloudModel;
import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.cloud.transport.Request;
import com.renmetor.filemanager.cloud.transport.Response;
import com.renmetor.filemanager.cloud.upload.UploadInfo;
import com.renmetor.filemanager.cloud.upload.UploadServiceNotifier;
import com.renmetor.stub.CloudServer;
import com.renmetor.test.Remote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The cloud disk from the file manager, against the replacement cloud server (HTTPS on 127.0.0.1),
 * with the box's account and download service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FileManagerHost.class, qualifiers = "w1280dp-h720dp-land-mdpi")
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, as the server's: Conscrypt knows no binary curves
public class CloudTest {

    /**
     * Created again in each setUp and stopped in tearDown.
     */
    private CloudServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(new File("stubs/server/data/cloud"), "token-1");
        // The cloud's address, read once by Request.
        System.setProperty("persist.letv.cloudAlbumUrl", server.host());
        // Request keeps the address in the static sServerUrl after reading it once. Nulling it
        // makes the next request read the new property; otherwise the address would still point at
        // an earlier test's server.
        java.lang.reflect.Field url = Request.class.getDeclaredField("sServerUrl");
        url.setAccessible(true);
        url.set(null, null);
        // Without this factory, HTTPS connections to the local server could not use the TLS setup
        // from its sslContext.
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
        // The box's download app.
        FileManagerHost.installDownloadApp();
    }

    /**
     * Adds the account through the shadow AccountManager, then sets the AuthToken and UID user
     * data. The "expired" token leads to the account app, while token-1 is the token the server
     * was built with.
     */
    private void logIn(String token) {
        AccountManager accounts = AccountManager.get(app);
        Account account = new Account("viewer", "com.letv");
        shadowOf(accounts).addAccount(account);
        accounts.setUserData(account, "AuthToken", token);
        accounts.setUserData(account, "UID", "42");
    }

    /**
     * Lists the displayed FileInfo items by fileName, in list order.
     */
    private static List<String> names(CloudListActivity cloud) {
        return FileManagerHost.names(cloud, R.id.file_list, file -> ((FileInfo) file).fileName);
    }

    /**
     * indexOf gives -1 for a name not yet shown, so callers wait for the name to be listed first.
     */
    private static void click(CloudListActivity cloud, String name) {
        FileManagerHost.click(cloud, R.id.file_list, names(cloud).indexOf(name));
    }

    /** MENU on the file, then the menu's button. */
    private static void menu(CloudListActivity cloud, String name, int button) {
        FileManagerHost.select(cloud, R.id.file_list, names(cloud).indexOf(name));
        Remote.press(cloud, KeyEvent.KEYCODE_MENU);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** The cloud disk, the device tab's third tile. */
    private static CloudListActivity cloud() throws InterruptedException {
        // Index 2 is the third tile of the device tab.
        return FileManagerHost.deviceTile(2, CloudListActivity.class);
    }

    /**
     * The root shows home and recycle. Opening home and waiting for its two text files leaves the
     * activity inside the folder.
     */
    private CloudListActivity home() throws Exception {
        CloudListActivity cloud = cloud();
        DiskListActivityTest.waitFor(() -> names(cloud).equals(Arrays.asList("home", "recycle")));
        click(cloud, "home");
        DiskListActivityTest.waitFor(() -> names(cloud).equals(Arrays.asList("notes.txt", "todo.txt")));
        return cloud;
    }

    @Test
    public void withoutAnAccountTheGuideShowsAndAnExpiredOneGoesToTheAccountApp() throws Exception {
        CloudListActivity guest = cloud();
        assertTrue(Remote.onScreen(guest.findViewById(R.id.login_guide_page)));

        logIn("expired");
        CloudListActivity expired = cloud();
        Intent guide = FileManagerHost.started(i -> true);
        assertEquals("com.letv.t2.account.activity.AccountGuideActivity", guide.getComponent().getClassName());

        // Logged in again there, the user comes back: the cloud asks the server anew.
        AccountManager.get(app).setUserData(new Account("viewer", "com.letv"), "AuthToken", "token-1");
        app.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED"));
        ShadowLooper.idleMainLooper();
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(expired, "performPause");
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(expired, "performResume",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "back"));
        DiskListActivityTest.waitFor(() -> names(expired).equals(Arrays.asList("home", "recycle")));
        // Leaving the cloud lets the download service go.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(expired, "performDestroy");
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(expired));
    }

    @Test
    public void deleteRestoreAndCleanGoThroughTheRecycleBin() throws Exception {
        logIn("token-1");
        CloudListActivity cloud = home();
        menu(cloud, "notes.txt", R.id.text_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DiskListActivityTest.waitFor(() -> names(cloud).equals(Arrays.asList("todo.txt")));
        assertEquals(Arrays.asList("notes.txt"), server.names(true));

        Remote.press(cloud, KeyEvent.KEYCODE_BACK);
        DiskListActivityTest.waitFor(() -> names(cloud).contains("recycle"));
        click(cloud, "recycle");
        DiskListActivityTest.waitFor(() -> names(cloud).equals(Arrays.asList("notes.txt")));
        // Clicking the recycled file restores it. The bin and its list both empty, and the file
        // shows again in home further down.
        click(cloud, "notes.txt");
        DiskListActivityTest.waitFor(() -> server.names(true).isEmpty() && names(cloud).isEmpty());

        Remote.press(cloud, KeyEvent.KEYCODE_BACK);
        DiskListActivityTest.waitFor(() -> names(cloud).contains("home"));
        click(cloud, "home");
        // The root also lists two items; wait for the folder's own.
        DiskListActivityTest.waitFor(() -> names(cloud).equals(Arrays.asList("notes.txt", "todo.txt")));
        menu(cloud, "notes.txt", R.id.text_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DiskListActivityTest.waitFor(() -> server.names(true).equals(Arrays.asList("notes.txt")));
        Remote.press(cloud, KeyEvent.KEYCODE_BACK);
        DiskListActivityTest.waitFor(() -> names(cloud).contains("recycle"));
        click(cloud, "recycle");
        DiskListActivityTest.waitFor(() -> names(cloud).equals(Arrays.asList("notes.txt")));
        menu(cloud, "notes.txt", R.id.text_upload);
        DiskListActivityTest.waitFor(() -> server.names(true).isEmpty());
        assertEquals(Arrays.asList("todo.txt"), server.names(false));
    }

    @Test
    public void aFileDownloadsToTheChosenDisk() throws Exception {
        File disk1 = Files.createTempDirectory("usb1").toFile();
        File disk2 = Files.createTempDirectory("usb2").toFile();
        FileManagerHost.seedDisks(disk1, disk2);
        logIn("token-1");
        CloudListActivity cloud = home();
        click(cloud, "todo.txt");
        // Clicking a cloud file asks for a target disk with the CHOOSE_DISK action and waits for a
        // result. The test builds the chooser from a copy of that intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(cloud).getNextStartedActivityForResult();
        assertEquals("com.letv.downloads.CHOOSE_DISK", ask.intent.getAction());
        com.renmetor.download.TargetDiskChooser chooser =
                Robolectric.buildActivity(com.renmetor.download.TargetDiskChooser.class, new Intent(ask.intent)).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Each disk shows its name (and draws its usage ring).
        com.renmetor.test.Screens.save(chooser, "chooser");
        // Disk names are numbered from 1, matching text_name1 and text_name2.
        for (int i = 1; i <= 2; i++) {
            android.widget.TextView name = chooser.findViewById(i == 1 ? R.id.text_name1 : R.id.text_name2);
            assertTrue(Remote.onScreen(name));
            assertEquals("USB disk " + i, name.getText().toString());
        }
        // RIGHT moves from the first disk to the second and CENTER picks it. The chooser's result
        // intent is then handed back to the cloud, which starts the download into disk2.
        Remote.press(chooser, KeyEvent.KEYCODE_DPAD_RIGHT);
        Remote.press(chooser, KeyEvent.KEYCODE_DPAD_CENTER);
        shadowOf(cloud).receiveResult(ask.intent, android.app.Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        File saved = new File(disk2, "todo.txt");
        // The file length is polled first because the download writes in the background; after
        // that the contents are compared.
        DiskListActivityTest.waitFor(() -> saved.length() == server.content("todo.txt").length);
        assertEquals(new String(server.content("todo.txt")), new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void anUploadIsSentInChipsUntilTheServerHoldsIt() throws Exception {
        File disk = Files.createTempDirectory("usb1").toFile();
        // 600 KiB of random bytes from a fixed seed, so every run uploads the same data.
        byte[] data = new byte[600 * 1024];
        new java.util.Random(7).nextBytes(data);
        File file = new File(disk, "upload.bin");
        Files.write(file.toPath(), data);
        FileManagerHost.seedDisks(disk);
        logIn("token-1");
        // Single-element arrays let the listeners write values, since lambdas and anonymous
        // classes can only capture effectively final locals.
        float[] progress = {0};
        String[] finished = {null};
        UploadServiceNotifier.instance().registerUploadInfoListener(() -> {
            // The highest progress seen is kept, so the final check does not depend on when the
            // last callback comes or on the info still being found.
            UploadInfo info = LetvCloudModel.instance().getUploadInfoByPaths(file.getPath());
            if (info != null) {
                progress[0] = Math.max(progress[0], info.mUploadProgress);
            }
        });
        UploadServiceNotifier.instance().registerUploadTaskListener(new UploadServiceNotifier.OnUploadTaskListener() {
            @Override
            public void onUploadTaskFinished(String path, Response response) {
                // Records the result string of the server's response; the test waits for "ok".
                finished[0] = response.mResult.mResult;
            }

            @Override
            public void onUploadTaskCancelled(String path) {
            }

            @Override
            public void onQuickUpload(String path) {
            }
        });

        DiskListActivity disks = FileManagerHost.deviceTile(0, DiskListActivity.class);
        // The disk list first shows the one seeded disk. Clicking it opens the disk, whose only
        // file is upload.bin.
        DiskListActivityTest.waitFor(() -> FileManagerHost.names(disks, R.id.file_list, f -> ((FileInfo) f).filePath).size() == 1);
        FileManagerHost.click(disks, R.id.file_list, 0);
        DiskListActivityTest.waitFor(() -> FileManagerHost.names(disks, R.id.file_list, f -> ((FileInfo) f).filePath)
                .equals(Arrays.asList(file.getPath())));
        // MENU on the file shows Upload; DOWN to it and OK.
        FileManagerHost.select(disks, R.id.file_list, 0);
        Remote.press(disks, KeyEvent.KEYCODE_MENU);
        android.view.View upload = ShadowDialog.getLatestDialog().findViewById(R.id.text_upload);
        assertTrue(Remote.onScreen(upload));
        // Presses DOWN at most six times until Upload has focus, then OK on it.
        for (int i = 0; i < 6 && !upload.hasFocus(); i++) {
            Remote.press(upload, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertTrue(upload.hasFocus());
        Remote.press(upload, KeyEvent.KEYCODE_DPAD_CENTER);
        DiskListActivityTest.waitFor(() -> "ok".equals(finished[0]));
        assertEquals(100f, progress[0], 0f);
        // The server must hold exactly the uploaded bytes; Arrays.toString compares them by value.
        assertEquals(Arrays.toString(data), Arrays.toString(server.content("upload.bin")));
    }
}
