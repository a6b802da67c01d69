/*
 * Drives the DLNA browse screens with remote keys against a MediaServer that serves a temporary
 * folder tree holding two videos and one picture. Each test reaches DlnaContentActivity through
 * open(). open() walks to the wizard's DLNA tile, runs the DlnaService start by hand, waits for
 * the found device and presses OK. titles() and click() then read and pick rows by their Item
 * titles, counting only rows whose cells are on screen. The first test browses into a folder and
 * back, then deletes that folder on disk to check that entering it is refused. The second checks
 * the intents that play a video with its folder's list and that show a picture.
 */
package com.renmetor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renmetor.filemanager.netstorage.network.Item;
import com.renmetor.filemanager.netstorage.service.DlnaService;
import com.renmetor.filemanager.netstorage.ui.DlnaContentActivity;
import com.renmetor.filemanager.netstorage.ui.DlnaMainActivity;
import com.renmetor.filemanager.netstorage.ui.PicturePlayerActivity;
import com.renmetor.filemanager.widget.ShowContentView;
import com.renmetor.stub.MediaServer;
import com.renmetor.test.Remote;
import com.renmetor.videoplayer.bean.VideoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The DLNA screens from the wizard's tile, against the replacement media server on 127.0.0.1,
 * which the search is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FileManagerHost.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class DlnaTest {

    /**
     * Made per test in setUp and stopped in tearDown, so each test browses its own copy of the
     * tree.
     */
    private MediaServer server;
    /**
     * Root of the served tree; the first test deletes part of it while the content screen is open,
     * so it must belong to one test only.
     */
    private File media;

    @Before
    public void setUp() throws Exception {
        // Layout is Videos/a.mp4, Videos/b.mp4 and Pictures/p.png, which gives the root listing
        // Pictures, Videos and the folder listing a.mp4, b.mp4 expected below.
        media = Files.createTempDirectory("dlna").toFile();
        new File(media, "Videos").mkdirs();
        new File(media, "Pictures").mkdirs();
        Files.write(new File(media, "Videos/a.mp4").toPath(), "film a".getBytes());
        Files.write(new File(media, "Videos/b.mp4").toPath(), "film b".getBytes());
        // A real 40x30 PNG, so the picture viewer has an image it can decode; the second test
        // waits for a shown width of 40.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", new File(media, "Pictures/p.png"));
        server = new MediaServer(media, "Test Media");
        // Set before any screen starts, so the device search goes only to loopback, where the test
        // server is.
        ShadowSystemProperties.override("persist.letv.ssdpAddress", "127.0.0.1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polled by the waits below until the server's answer has filled the list; rows not yet laid
     * out on screen are not counted.
     */
    private static List<String> titles(Activity content) {
        return FileManagerHost.names(content, R.id.dlna_content_list, item -> ((Item) item).getTitle());
    }

    private static void click(Activity content, String title) {
        // indexOf gives -1 for a title that is not shown, and the host's select rejects that with
        // an assertion instead of pressing keys.
        FileManagerHost.click(content, R.id.dlna_content_list, titles(content).indexOf(title));
    }

    /** The wizard's DLNA tile searches; the found server shows by name, and OK opens its content. */
    private DlnaContentActivity open() throws Exception {
        // Index 2 is the third wizard tile, DLNA.
        DlnaMainActivity search = FileManagerHost.wizardTile(2, DlnaMainActivity.class);
        // The search screen asks for DlnaService, but Robolectric only records that start; running
        // it here makes the search happen.
        FileManagerHost.runStarted(DlnaService.class);
        android.view.ViewGroup devices = search.findViewById(R.id.dlna_device_list);
        // Devices appear only as the search answers, so the test polls for the first row before
        // reading its name.
        DiskListActivityTest.waitFor(() -> devices.getChildCount() > 0);
        TextView name = devices.getChildAt(0).findViewById(R.id.net_device_name_1);
        DiskListActivityTest.waitFor(() -> Remote.onScreen(name));
        assertEquals("Test Media", name.getText().toString());
        // Focus must already be on the device list, or the OK below would not open the server.
        assertTrue(devices.hasFocus());
        Remote.press(search, KeyEvent.KEYCODE_DPAD_CENTER);
        // Matched by class name because the start is only recorded; the activity is then built
        // from that intent by hand.
        Intent content = FileManagerHost.started(i -> i.getComponent() != null
                && DlnaContentActivity.class.getName().equals(i.getComponent().getClassName()));
        return Robolectric.buildActivity(DlnaContentActivity.class, content).setup().get();
    }

    @Test
    public void theSearchFindsTheServerWhoseFoldersBrowseAndGoBack() throws Exception {
        DlnaContentActivity content = open();
        DiskListActivityTest.waitFor(() -> titles(content).equals(Arrays.asList("Pictures", "Videos")));
        click(content, "Videos");
        DiskListActivityTest.waitFor(() -> titles(content).equals(Arrays.asList("a.mp4", "b.mp4")));
        Remote.press(content, KeyEvent.KEYCODE_BACK);
        DiskListActivityTest.waitFor(() -> titles(content).equals(Arrays.asList("Pictures", "Videos")));

        // A folder gone from the server meanwhile can't be entered, and the title stays the server's.
        for (File film : new File(media, "Videos").listFiles()) {
            film.delete();
        }
        new File(media, "Videos").delete();
        // The list still shows the stale Videos row, so this click asks the server for a folder
        // that no longer exists.
        click(content, "Videos");
        TextView title = content.findViewById(R.id.text_title);
        DiskListActivityTest.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(content.getString(R.string.dlna_cannot_enter)));
        assertTrue(Remote.onScreen(title));
        // The title still being the server's name shows the screen did not move into the folder.
        assertEquals("Test Media", title.getText().toString());
    }

    @Test
    public void aVideoPlaysWithItsFolderAndAPictureShowsInTheViewer() throws Exception {
        // External storage is reported as mounted before the screen opens, for the play and view
        // steps that follow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DlnaContentActivity content = open();
        DiskListActivityTest.waitFor(() -> titles(content).size() == 2);
        click(content, "Videos");
        DiskListActivityTest.waitFor(() -> titles(content).size() == 2 && titles(content).contains("a.mp4"));
        click(content, "a.mp4");
        Intent play = FileManagerHost.started(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(com.renmetor.videoplayer.VideoPlayerMainActivity.class.getName()));
        // The "videobean" extra carries the clicked file; its path must equal the res of the
        // list's first item, a.mp4.
        VideoBean video = (VideoBean) play.getSerializableExtra("videobean");
        assertEquals(((Item) ((ShowContentView) content.findViewById(R.id.dlna_content_list)).getItemAtPosition(0)).getRes(), video.path);
        List<String> playList = new ArrayList<>();
        // "videolist" holds the folder's videos in list order, so the player gets a.mp4 and b.mp4
        // as its playlist.
        for (Object bean : (List<?>) play.getSerializableExtra("videolist")) {
            playList.add(((VideoBean) bean).filename);
        }
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), playList);

        Remote.press(content, KeyEvent.KEYCODE_BACK);
        DiskListActivityTest.waitFor(() -> titles(content).contains("Pictures"));
        click(content, "Pictures");
        DiskListActivityTest.waitFor(() -> titles(content).equals(Arrays.asList("p.png")));
        click(content, "p.png");
        Intent view = FileManagerHost.started(i -> i.getComponent() != null
                && PicturePlayerActivity.class.getName().equals(i.getComponent().getClassName()));
        // Built from the recorded intent; a shown width of 40 means the viewer fetched and decoded
        // p.png from the server.
        PicturePlayerActivity viewer = Robolectric.buildActivity(PicturePlayerActivity.class, view).setup().get();
        DiskListActivityTest.waitFor(() -> NetStorageTest.shownWidth(viewer) == 40);
    }
}
