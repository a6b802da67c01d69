/*
 * Tests the disk browser activity on two temp folders that FileManagerHost seeds as disks, usb1
 * with a.mp4 and b.txt and usb2 empty. Each test builds the activity, waits for the disk list,
 * opens usb1, and works through keys and the MENU dialog. It then checks the listed names, the
 * files on disk, the saved preferences and the CHOOSE_DISK requests. The chooser is built from the
 * captured intent, and its result goes back with receiveResult. waitFor is shared with CloudTest.
 */
package com.renmetor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.widget.ShowContentView;
import com.renmetor.test.Remote;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The disk browser on two seeded disks, from the file manager's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FileManagerHost.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class DiskListActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fresh folders under the TemporaryFolder rule in each test, seeded in order so that usb1
     * comes first.
     */
    private File disk1;
    private File disk2;
    private DiskListActivity activity;

    @Before
    public void setUp() throws Exception {
        disk1 = tmp.newFolder("usb1");
        disk2 = tmp.newFolder("usb2");
        new File(disk1, "a.mp4").createNewFile();
        new File(disk1, "b.txt").createNewFile();
        FileManagerHost.seedDisks(disk1, disk2);
    }

    /**
     * Polls up to 250 times, each a 20 ms sleep plus 50 ms of main-looper time. It always runs a
     * further 500 ms of looper time before the final check, so the condition must still hold after
     * the follow-up tasks run.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Names are taken from each FileInfo's filePath, so both disks and files show as base names
     * such as usb1 or a.mp4.
     */
    private List<String> names() {
        return FileManagerHost.names(activity, R.id.file_list, file -> new File(((FileInfo) file).filePath).getName());
    }

    private void key(int keyCode) {
        Remote.press(activity, keyCode);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the thumbnail is read from the picture's file by BitmapFactory, as on a box
    public void listsTheDisksThenAFoldersFilesAndOpensAFileByItsType() throws Exception {
        // A 16x16 picture filled with one colour and written as c.png, so the thumbnail can be
        // recognised by its middle pixel.
        Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff2e7d32);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(disk1, "c.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Out of touch mode the list keeps a selected row, which frameOnTheSelectedRow needs.
        new android.app.Instrumentation().setInTouchMode(false); // a TV box starts out of touch mode
        activity = Robolectric.buildActivity(DiskListActivity.class).setup().get();
        waitFor(() -> names().size() == 2);
        assertEquals("[usb1, usb2]", names().toString());
        frameOnTheSelectedRow();

        click(0);
        waitFor(() -> names().contains("a.mp4"));
        assertEquals("[a.mp4, b.txt, c.png]", names().toString());
        frameOnTheSelectedRow();
        // The picture's row shows its thumbnail in place of the default picture icon.
        android.widget.AbsListView rows = ((ShowContentView) activity.findViewById(R.id.file_list)).getCurrentView();
        // c.png is third in the list, and child indexes count only from the first visible row, so
        // the row's position minus getFirstVisiblePosition gives the child.
        ImageView type = rows.getChildAt(2 - rows.getFirstVisiblePosition()).findViewById(R.id.image_type);
        waitFor(() -> type.getDrawable() instanceof BitmapDrawable && middle(((BitmapDrawable) type.getDrawable()).getBitmap()) == 0xff2e7d32);
        assertTrue(Remote.onScreen(type));

        click(names().indexOf("a.mp4"));
        // a.mp4 opens with ACTION_VIEW, the video/mp4 type and its absolute path.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertEquals(new File(disk1, "a.mp4").getAbsolutePath(), view.getData().getPath());

        key(KeyEvent.KEYCODE_BACK);
        waitFor(() -> names().contains("usb2"));

        // The second disk goes away: the list follows.
        android.os.storage.StorageManager sm = activity.getSystemService(android.os.storage.StorageManager.class);
        // The volume list is reset and only usb1 is seeded again, so the UNMOUNTED broadcast for
        // usb2 leaves one disk to list.
        shadowOf(sm).resetStorageVolumeList();
        FileManagerHost.seedDisks(disk1);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, android.net.Uri.fromFile(disk2)));
        waitFor(() -> names().equals(Arrays.asList("usb1")));
    }

    /** The focus frame stands on the grid's selected row: the same centre, grown by the grid's size offset. */
    private void frameOnTheSelectedRow() {
        android.view.View row = ((ShowContentView) activity.findViewById(R.id.file_list)).getCurrentView().getSelectedView();
        android.view.View frame = activity.findViewById(R.id.focusview);
        int grow = activity.getResources().getDimensionPixelSize(R.dimen.grid_focus_offw);
        int[] at = new int[2];
        int[] frameAt = new int[2];
        row.getLocationInWindow(at);
        frame.getLocationInWindow(frameAt);
        assertEquals(Arrays.asList(at[0] - grow / 2, at[1] - grow / 2, row.getWidth() + grow, row.getHeight() + grow),
                Arrays.asList(frameAt[0], frameAt[1], frame.getWidth(), frame.getHeight()));
    }

    /** The colour in the middle of a picture, inside the thumbnail's frame. */
    private static int middle(Bitmap bitmap) {
        // A null bitmap gives 0, so the thumbnail wait keeps polling rather than throwing.
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Opens the first disk and waits for its files. */
    private void openDisk1() throws Exception {
        activity = Robolectric.buildActivity(DiskListActivity.class).setup().get();
        waitFor(() -> names().size() == 2);
        click(0);
        waitFor(() -> names().contains("a.mp4"));
    }

    /** Opens the menu on the named file and clicks the button with this id in it. */
    private void menu(String file, int... buttons) {
        ShowContentView list = activity.findViewById(R.id.file_list);
        list.getCurrentView().setSelection(names().indexOf(file));
        key(KeyEvent.KEYCODE_MENU);
        for (int button : buttons) {
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void theMenuDeletesSortsScreensAndSwitchesTheView() throws Exception {
        openDisk1();
        menu("b.txt", R.id.text_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !names().contains("b.txt"));
        assertFalse(new File(disk1, "b.txt").exists());

        new File(disk1, "c.txt").createNewFile();
        menu("a.mp4", R.id.text_sort, R.id.text_name_z2a);
        waitFor(() -> names().equals(Arrays.asList("c.txt", "a.mp4")));
        assertEquals(6, activity.getSharedPreferences(activity.getPackageName(), 0).getInt("type_sort", 0));

        menu("a.mp4", R.id.text_select, R.id.text_video);
        waitFor(() -> names().equals(Arrays.asList("a.mp4")));

        menu("a.mp4", R.id.list_type);
        assertEquals(2, activity.getSharedPreferences(activity.getPackageName(), 0).getInt("type_list", 1));

        // A sort chosen at the disk list keeps the disks listed.
        key(KeyEvent.KEYCODE_BACK);
        waitFor(() -> names().contains("usb2"));
        menu("usb1", R.id.text_sort, R.id.text_name_a2z);
        waitFor(() -> names().equals(Arrays.asList("usb1", "usb2")));
    }

    @Test
    public void copyAsksForATargetDiskAndCopiesThereWithProgress() throws Exception {
        // 300000 bytes, so the copy takes long enough to show its progress dialog and its length
        // can be checked.
        java.nio.file.Files.write(new File(disk1, "a.mp4").toPath(), new byte[300000]);
        openDisk1();
        menu("a.mp4", R.id.text_copy);
        org.robolectric.shadows.ShadowActivity.IntentForResult ask =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.letv.downloads.CHOOSE_DISK", ask.intent.getAction());
        assertEquals(new File(disk1, "a.mp4").getAbsolutePath(),
                ask.intent.getStringExtra("com.letv.downloads.EXTRA_FILE_PATH"));

        // The chooser offers the other disk, and OK takes it.
        com.renmetor.download.TargetDiskChooser chooser =
                Robolectric.buildActivity(com.renmetor.download.TargetDiskChooser.class, ask.intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The chooser lists only usb2, hence "Disks: 1", and CENTER returns RESULT_OK with usb2 as
        // the target.
        assertEquals("Choose a disk", chooser.getTitle().toString());
        assertEquals("Disks: 1", ((android.widget.TextView) chooser.findViewById(R.id.text_disk_size)).getText().toString());
        Remote.press(chooser, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent target = shadowOf(chooser).getResultIntent();
        assertEquals(disk2.getAbsolutePath(), target.getStringExtra("com.letv.downloads.EXTRA_TARGET"));

        shadowOf(activity).receiveResult(ask.intent, android.app.Activity.RESULT_OK, target);
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.renmetor.filemanager.widget.ShowStatusDialog);
        assertEquals("Copying", ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.text_title)).getText().toString());
        File copy = new File(disk2, "a.mp4");
        // The copy has finished once the copied file reaches 300000 bytes and the copy-finished
        // toast is the latest toast.
        waitFor(() -> copy.length() == 300000
                && activity.getString(R.string.toast_copy_finished).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void copyingASmallFolderRightAfterABigOneAsksWithTheSmallOnesSize() throws Exception {
        new File(disk1, "big").mkdir();
        java.nio.file.Files.write(new File(disk1, "big/x.bin").toPath(), new byte[300000]);
        new File(disk1, "small").mkdir();
        java.nio.file.Files.write(new File(disk1, "small/y.bin").toPath(), new byte[1000]);
        openDisk1();
        // Opening the menu on big starts its size count; the sleep and the looper run let that
        // count finish.
        menu("big");
        ShadowDialog.getLatestDialog().dismiss();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // The small folder's size is still being counted when copy is asked for.
        java.util.List<Runnable> held = new ArrayList<>();
        // Runnables handed to AsyncTask are held in the list and not run, so small's size is still
        // unknown when copy is clicked, and no chooser may start.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(held::add);
        menu("small", R.id.text_copy);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        // The executor is restored and the held tasks are run, so small's size gets counted.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        menu("small", R.id.text_copy);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_copy).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The request must carry small's 1000 bytes, not big's 300000 from the count before it.
        assertEquals(1000, ask.getLongExtra("com.letv.downloads.EXTRA_FILE_SIZE", -1));
    }

    @Test
    public void theDiskChooserRefusesADiskWithoutEnoughSpace() throws Exception {
        Intent ask = new Intent("com.letv.downloads.CHOOSE_DISK");
        // Asks for 600 * 1024 * 1024 = 629145600 bytes. The chooser must stay open and show
        // not_enough_space when CENTER is pressed.
        ask.putExtra("com.letv.downloads.EXTRA_FILE_SIZE", 600L * 1024 * 1024);
        ask.putExtra("com.letv.downloads.EXTRA_FILE_PATH", new File(disk1, "a.mp4").getAbsolutePath());
        com.renmetor.download.TargetDiskChooser chooser =
                Robolectric.buildActivity(com.renmetor.download.TargetDiskChooser.class, ask).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Remote.press(chooser, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(chooser.isFinishing());
        assertEquals(chooser.getString(R.string.not_enough_space), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anApkOfAnyCaseOpensAsAPackage() {
        // The APK type must be found whatever the extension's case, lower or upper.
        assertEquals("application/vnd.android.package-archive",
                com.renmetor.filemanager.util.IntentBuilder.getMimeType("/mnt/usb/x.apk"));
        assertEquals("application/vnd.android.package-archive",
                com.renmetor.filemanager.util.IntentBuilder.getMimeType("/mnt/usb/X.APK"));
    }

    /**
     * Clicks the row at this position in the current list; callers use indexOf to find it.
     */
    private void click(int position) {
        FileManagerHost.click(activity, R.id.file_list, position);
    }
}
