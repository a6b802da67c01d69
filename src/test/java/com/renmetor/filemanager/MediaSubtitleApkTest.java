/*
 * Drives three file manager screens under Robolectric against a disk folder that setUp builds and
 * hands to FileManagerHost.seedDisks: the video browser in MediaListActivity, the SubtitleChooser
 * and ApkListActivity. Each test starts its activity with an Intent, waits for the list to show an
 * expected name, and reads rows through the helpers. It then clicks a row and checks the Intent
 * the activity starts or whether it finishes. The helpers accept either of two ShowContentView
 * classes, so the same code reads both the media list and the chooser list.
 */
package com.renmetor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.ui.media.MediaListActivity;
import com.renmetor.videoplayer.VideoPlayerMainActivity;
import com.renmetor.videoplayer.db.VideoProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The media browser, the subtitle chooser and the APK list, on a seeded disk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FileManagerHost.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class MediaSubtitleApkTest {

    /**
     * TemporaryFolder makes a fresh root before each test and deletes it afterwards, so a file one
     * test adds, such as y.apk, never reaches another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Root of the seeded disk; its folder name usb1 is the entry the video browser shows first.
     */
    private File disk;
    private File movies;

    @Before
    public void setUp() throws Exception {
        // The tree is usb1/movies/{a.mkv, b.mp3, sub/c.mp4} plus m.srt and x.apk at the root;
        // mkdirs on movies/sub also creates movies, so the createNewFile calls under movies find
        // their parent.
        disk = tmp.newFolder("usb1");
        movies = new File(disk, "movies");
        new File(movies, "sub").mkdirs();
        new File(movies, "a.mkv").createNewFile();
        new File(movies, "b.mp3").createNewFile();
        new File(movies, "sub/c.mp4").createNewFile();
        new File(disk, "m.srt").createNewFile();
        new File(disk, "x.apk").createNewFile();
        FileManagerHost.seedDisks(disk);
    }

    /**
     * Maps each position to the last path segment of its FileInfo.filePath, so a path ending in
     * usb1/movies gives movies; an item that is not a FileInfo makes the cast throw
     * ClassCastException.
     */
    private static List<String> names(View listView) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count(listView); i++) {
            names.add(new File(((FileInfo) item(listView, i)).filePath).getName());
        }
        return names;
    }

    /**
     * Two ShowContentView classes live in different packages; the media one is checked first, and
     * anything else is cast to the widget one, throwing if it is neither.
     */
    private static int count(View v) {
        return v instanceof com.renmetor.filemanager.ui.media.ShowContentView
                ? ((com.renmetor.filemanager.ui.media.ShowContentView) v).getCount()
                : ((com.renmetor.filemanager.widget.ShowContentView) v).getCount();
    }

    /**
     * Same dispatch as count, so names sees one list whichever view type it is given.
     */
    private static Object item(View v, int i) {
        return v instanceof com.renmetor.filemanager.ui.media.ShowContentView
                ? ((com.renmetor.filemanager.ui.media.ShowContentView) v).getItemAtPosition(i)
                : ((com.renmetor.filemanager.widget.ShowContentView) v).getItemAtPosition(i);
    }

    /** The row shown for the item at position; a list of one column spans the screen's width. */
    private static View row(View v, int position) {
        // The view's first child is taken as the grid, whose children are only the visible rows;
        // with first visible position 3, position 5 is child 2, and a row scrolled out of view
        // gives null.
        AbsListView grid = (AbsListView) ((android.view.ViewGroup) v).getChildAt(0);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static void click(View v, int position) {
        // Unlike row, the child is taken at the raw position, so this assumes the list is not
        // scrolled; the 300 ms of main looper time lets the work posted by the click run before
        // the caller checks.
        AbsListView grid = (AbsListView) ((android.view.ViewGroup) v).getChildAt(0);
        grid.performItemClick(grid.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void theVideoBrowserListsVideosBeforeFoldersWithTheirPlayProgress() throws Exception {
        // A play history row for a.mkv at 30000 of 100000; the browser is expected to show exactly
        // these numbers on the row's progress bar.
        ContentValues row = new ContentValues();
        row.put("path", new File(movies, "a.mkv").getAbsolutePath());
        row.put("position", 30000);
        row.put("duration", 100000);
        row.put("date", System.currentTimeMillis());
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(VideoProvider.HISTORY_CONTENT_URI, row);

        Intent start = new Intent().putExtra("file_type", "file_type_video");
        MediaListActivity media = Robolectric.buildActivity(MediaListActivity.class, start).setup().get();
        View list = media.findViewById(R.id.file_list);
        // The root lists the disk as usb1 at position 0; each click is followed by a wait for the
        // next level's names before an index is taken from them.
        DiskListActivityTest.waitFor(() -> names(list).contains("usb1"));
        click(list, 0);
        DiskListActivityTest.waitFor(() -> names(list).contains("movies"));
        click(list, names(list).indexOf("movies"));
        DiskListActivityTest.waitFor(() -> names(list).contains("a.mkv"));
        // b.mp3 is left out, the file a.mkv comes before the folder sub, and c.mp4 stays inside
        // sub, so exactly two rows remain.
        assertEquals("[a.mkv, sub]", names(list).toString());

        // Max and progress must equal the stored duration and position, so the bar holds raw
        // milliseconds, not a percentage.
        DiskListActivityTest.waitFor(() -> {
            View row0 = row(list, 0);
            android.widget.ProgressBar bar = row0 == null ? null : row0.findViewById(R.id.playing_process);
            return bar != null && bar.getVisibility() == View.VISIBLE && bar.getMax() == 100000 && bar.getProgress() == 30000;
        });
        assertTrue(com.renmetor.test.Remote.onScreen(row(list, 0)));

        click(list, 0);
        // The shadow pops the Intent the click started; resolveActivity then shows the video MIME
        // type alone routes it to the player.
        Intent play = shadowOf(media).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getType().startsWith("video/"));
        assertEquals(VideoPlayerMainActivity.class.getName(), media.getPackageManager()
                .resolveActivity(play, 0).activityInfo.name);
    }

    @Test
    public void theSubtitleChooserSendsTheChosenFileToThePlayer() throws Exception {
        Intent ask = new Intent("com.renmetor.filemanager.CHOOSE_SUBTITLE");
        ask.putExtra("com.renmetor.filemanager.EXTRA_DISK_PATH", new File(movies, "a.mkv").getAbsolutePath());
        SubtitleChooser chooser = Robolectric.buildActivity(SubtitleChooser.class, ask).setup().get();
        View list = chooser.findViewById(R.id.file_list);
        // m.srt sits at the disk root and movies is listed beside it, so the chooser shows the
        // root of the video's disk, not the folder holding a.mkv.
        DiskListActivityTest.waitFor(() -> names(list).contains("m.srt"));
        assertTrue(names(list).contains("movies"));
        assertTrue(com.renmetor.test.Remote.onScreen(row(list, names(list).indexOf("m.srt"))));

        // Choosing sends ATTACH_SUBTITLE straight to the player component with the subtitle's
        // absolute path as EXTRA_TARGET, and the chooser finishes.
        click(list, names(list).indexOf("m.srt"));
        Intent attach = shadowOf(chooser).getNextStartedActivity();
        assertEquals("com.renmetor.videoplayer.action.ATTACH_SUBTITLE", attach.getAction());
        assertEquals(VideoPlayerMainActivity.class.getName(), attach.getComponent().getClassName());
        assertEquals(new File(disk, "m.srt").getAbsolutePath(),
                attach.getStringExtra("com.renmetor.filemanager.EXTRA_TARGET"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void theApkListShowsTheApksOpensOneWithTheInstallerAndClosesWithItsDisk() throws Exception {
        // A second APK inside movies makes the expected count 2, so the list must search
        // subfolders as well as the root.
        new File(movies, "y.apk").createNewFile();
        Intent start = new Intent().putExtra("storagePath", disk.getAbsolutePath()).putExtra("storageName", "USB disk 1");
        ApkListActivity apks = Robolectric.buildActivity(ApkListActivity.class, start).setup().get();
        TextView countView = apks.findViewById(R.id.text_apk_count);
        DiskListActivityTest.waitFor(() -> "2 apps".equals(countView.getText().toString()));
        AbsListView grid = apks.findViewById(R.id.file_list);
        assertEquals(View.GONE, apks.findViewById(R.id.empty_view).getVisibility());
        // Both rows are laid out and the second has a real height; y.apk is expected in row 0 and
        // x.apk in row 1.
        assertEquals(2, grid.getChildCount());
        assertTrue(grid.getChildAt(1).getHeight() > 0);
        DiskListActivityTest.waitFor(() -> "y.apk".equals(((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString())
                && "x.apk".equals(((TextView) grid.getChildAt(1).findViewById(R.id.name)).getText().toString()));

        // Row 1 is x.apk; the view Intent carries the package archive MIME type and the file's
        // path as its data.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent open = shadowOf(apks).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        assertEquals(new File(disk, "x.apk").getAbsolutePath(), open.getData().getPath());

        // Another disk's removal leaves the list; its own closes it.
        apks.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, android.net.Uri.fromFile(movies)));
        // The broadcast reaches the receiver only when the main looper runs; movies is a folder
        // inside the disk, so its path is not the disk's own and the list stays open until the
        // disk itself is removed.
        ShadowLooper.idleMainLooper();
        assertFalse(apks.isFinishing());
        apks.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, android.net.Uri.fromFile(disk)));
        ShadowLooper.idleMainLooper();
        assertTrue(apks.isFinishing());
    }
}
