package com.renmetor.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.renmetor.filemanager.cloud.LetvCloudApiManager;
import com.renmetor.filemanager.cloud.model.LetvCloudModel;
import com.renmetor.filemanager.cloud.transport.TransportOperator;
import com.renmetor.filemanager.cloud.upload.UploadService;
import com.renmetor.filemanager.cloud.upload.UploadServiceNotifier;
import com.renmetor.filemanager.cloud.upload.UploadServiceProxy;
import com.renmetor.filemanager.cloud.util.AccountUtils;
import com.renmetor.filemanager.copy.CopyService;
import com.renmetor.filemanager.copy.CopyServiceProxy;
import com.renmetor.test.Singletons;

import org.robolectric.Robolectric;

/**
 * The file manager's Application as the host runs it: the host binds the file manager's local
 * services, which Robolectric leaves to the test, so they are made ready before it starts.
 */
public class FileManagerHost extends LetvFileManagerApplication {

    @Override
    public void onCreate() {
        Singletons.reset(CopyServiceProxy.class, UploadServiceProxy.class, AccountUtils.class, LetvCloudApiManager.class,
                LetvCloudModel.class, TransportOperator.class, UploadServiceNotifier.class);
        // the devices' database, which a new process opens in its own files folder
        com.renmetor.filemanager.netstorage.entity.DBHelperNew.db = null;
        bind(CopyService.class);
        bind(UploadService.class);
        android.content.pm.ProviderInfo media = new android.content.pm.ProviderInfo();
        media.authority = "media";
        Robolectric.buildContentProvider(MediaStoreHost.class).create(media);
        super.onCreate();
    }

    /** The device's media store, as far as the file manager asks it: it holds no rows. */
    public static class MediaStoreHost extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                String[] args, String sortOrder) {
            return new android.database.MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Mounts the folders as USB disks (removable, not primary), as the host's storage manager reports them. */
    public static void seedDisks(java.io.File... folders) {
        android.os.storage.StorageManager sm = (android.os.storage.StorageManager)
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(STORAGE_SERVICE);
        int n = 0;
        for (java.io.File folder : folders) {
            n++;
            shadowOf(sm).addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder("usb" + n,
                    folder, "USB disk " + n, android.os.UserHandle.CURRENT, "mounted")
                    .setIsRemovable(true).setIsPrimary(false).build());
            // 1 GiB disks with half free, in the file system's 4 KiB blocks.
            org.robolectric.shadows.ShadowStatFs.registerStats(folder, 262144, 131072, 131072);
        }
    }

    private void bind(Class<? extends Service> service) {
        Intent intent = new Intent(this, service);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, service),
                Robolectric.buildService(service, intent).create().get().onBind(intent));
    }

    /**
     * The items of a file manager list (its ShowContentView), each as name tells it, up to the
     * first whose cell is not on screen: a user reads only what is shown.
     */
    public static java.util.List<String> names(android.app.Activity activity, int listId,
            java.util.function.Function<Object, String> name) {
        com.renmetor.filemanager.widget.ShowContentView list = activity.findViewById(listId);
        android.widget.AbsListView grid = list.getCurrentView();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            android.view.View cell = grid.getChildAt(i - grid.getFirstVisiblePosition());
            if (cell == null || !com.renmetor.test.Remote.onScreen(cell)) {
                break;
            }
            names.add(name.apply(list.getItemAtPosition(i)));
        }
        return names;
    }

    /** Moves the list's selection to the item at position with the remote's arrows, presses OK. */
    public static void click(android.app.Activity activity, int listId, int position) {
        select(activity, listId, position);
        com.renmetor.test.Remote.press(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** Moves the list's selection to the item at position with the remote's arrows. */
    public static void select(android.app.Activity activity, int listId, int position) {
        org.junit.Assert.assertTrue("no item " + position, position >= 0);
        android.widget.AbsListView grid = ((com.renmetor.filemanager.widget.ShowContentView)
                activity.findViewById(listId)).getCurrentView();
        int columns = grid instanceof android.widget.GridView ? ((android.widget.GridView) grid).getNumColumns() : 1;
        for (int i = 0; i < 20 && !(grid.hasFocus() && grid.getSelectedItemPosition() == position); i++) {
            int at = Math.max(grid.getSelectedItemPosition(), 0);
            com.renmetor.test.Remote.press(activity, !grid.hasFocus() || at / columns < position / columns
                    ? android.view.KeyEvent.KEYCODE_DPAD_DOWN : at / columns > position / columns
                    ? android.view.KeyEvent.KEYCODE_DPAD_UP : at < position
                    ? android.view.KeyEvent.KEYCODE_DPAD_RIGHT : android.view.KeyEvent.KEYCODE_DPAD_LEFT);
        }
        org.junit.Assert.assertTrue("item " + position + " is not selected", grid.hasFocus()
                && grid.getSelectedItemPosition() == position);
    }

    /** The next started activity of this class, built and set up as the host starts it. */
    public static <T extends android.app.Activity> T startedScreen(Class<T> screen) throws InterruptedException {
        Intent open = started(i -> i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName()));
        return Robolectric.buildActivity(screen, open).setup().get();
    }

    /**
     * The device tab's tile at this index (storage, network share, cloud) as a user opens it
     * from the file manager's start: RIGHT to the device tab, DOWN to its tiles, RIGHT along
     * them, OK.
     */
    public static <T extends android.app.Activity> T deviceTile(int index, Class<T> screen) throws InterruptedException {
        FileExplorerTabActivity home = FileManagerHomeTest.start();
        com.renmetor.test.Remote.focusFirst(home);
        com.renmetor.test.Remote.press(home, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        com.renmetor.test.Remote.press(home, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < index; i++) {
            com.renmetor.test.Remote.press(home, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        com.renmetor.test.Remote.press(home, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        return startedScreen(screen);
    }

    /** The shared-devices list, the device tab's second tile, told of the network. */
    public static RemoteListActivity sharedDevices() throws InterruptedException {
        RemoteListActivity list = deviceTile(1, RemoteListActivity.class);
        list.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        return list;
    }

    /** The connect wizard, from the shared devices' first row, "Add a shared device". */
    public static com.renmetor.filemanager.netstorage.ui.BuildConnectActivity wizard() throws InterruptedException {
        click(sharedDevices(), R.id.file_list, 0);
        return startedScreen(com.renmetor.filemanager.netstorage.ui.BuildConnectActivity.class);
    }

    /** The wizard's tile at this index (SMB, FTP, DLNA) with RIGHT, then OK: the screen it opens. */
    public static <T extends android.app.Activity> T wizardTile(int index, Class<T> screen) throws InterruptedException {
        com.renmetor.filemanager.netstorage.ui.BuildConnectActivity wizard = wizard();
        com.renmetor.test.Remote.focusFirst(wizard);
        for (int i = 0; i < index; i++) {
            com.renmetor.test.Remote.press(wizard, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        com.renmetor.test.Remote.press(wizard, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        return startedScreen(screen);
    }

    /** The first activity started that the test wants, the program's threads running meanwhile (5 s at most). */
    public static Intent started(java.util.function.Predicate<Intent> wanted) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && wanted.test(next)) {
                return next;
            }
            if (next == null) {
                Thread.sleep(50);
                org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        }
        throw new AssertionError("nothing started");
    }

    /** Installs the box's download app, which the file manager binds by its action. */
    public static void installDownloadApp() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.letv.downloads.IDownLoadService"),
                new ComponentName("com.letv.downloads", com.letv.downloads.DownloadService.class.getName()),
                Robolectric.buildService(com.letv.downloads.DownloadService.class).create().get().onBind(null));
    }

    /** Runs each start of this service that the program asked for, as the system would. */
    public static void runStarted(Class<? extends Service> service) {
        Intent started;
        while ((started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null && service.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(service, started).create().startCommand(0, 1);
            }
        }
    }
}
