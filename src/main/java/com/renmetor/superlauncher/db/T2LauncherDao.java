/*
 * Keeps the launcher's list of installed apps in step with the package manager and with a
 * content-provider table of saved positions and folders, and tells a registered UI through
 * Callbacks when to rebind. Loading runs as a LoaderTask on one shared worker thread. Package
 * broadcasts are queued in one PackageUpdatedTask and replayed on that same thread, and badge
 * messages follow the same path. Work that edits mAllAppsArray or calls the callbacks is posted to
 * mHandler, while database writes go back to the worker thread through runOnWorkerThread.
 * makeAllAppsListAccordDatabase reconciles the bound list with the stored rows: it matches them by
 * component, inserts new apps, deletes vanished ones and rebuilds folder contents.
 */
package com.renmetor.superlauncher.db;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.renmetor.superlauncher.AppsRecommend;
import com.renmetor.superlauncher.model.AllAppsList;
import com.renmetor.superlauncher.model.AppInfo;
import com.renmetor.superlauncher.receiver.AppBadgeReceiver;
import com.renmetor.superlauncher.util.AppLoadUtil;
import com.renmetor.superlauncher.util.AppUtil;
import com.renmetor.superlauncher.util.DeferredHandler;
import com.renmetor.superlauncher.util.IconCache;
import com.renmetor.superlauncher.util.MoveController;
import com.renmetor.superlauncher.util.MoveController.Mode;
import com.renmetor.superlauncher.util.StringManager;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives package broadcasts in onReceive and is also reached as one shared instance from
 * getInstance, so both paths feed the same queued update task and app list.
 */
public class T2LauncherDao extends BroadcastReceiver {
    /**
     * One static looper thread shared by every instance. Loading, queued package updates, badge
     * writes and database writes all run here in post order, which keeps them from overlapping one
     * another.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
    private static final Handler sWorker;
    private final Context mContext;

    /**
     * Set once by getInstance under the class lock.
     */
    private static T2LauncherDao t2LauncherDao;
    /**
     * True once a full load has finished without being stopped; while it is true, LoaderTask only
     * rebinds the cached list. changeTagForReload clears it so the next load queries the package
     * manager again.
     */
    private boolean mAllAppsLoaded;

    /**
     * Guards mCallbacks only; mTaskLock separately guards mLoaderTask.
     */
    private final Object mCallbackLock = new Object();
    private final Object mTaskLock = new Object();
    /**
     * Held weakly so the UI object can still be collected; every reader must handle get()
     * returning null.
     */
    private WeakReference<Callbacks> mCallbacks;

    /**
     * The task most recently posted by startLoader. That task clears the field when it finishes,
     * and startLoader stops it before posting a new one.
     */
    private LoaderTask mLoaderTask;
    private IconCache mIconCache;
    /**
     * After addPackage, updatePackage or removePackage, this class reads the results from mAdded,
     * mRemoved and mModified and swaps in fresh empty lists.
     */
    private AllAppsList mAllAppsList;
    /**
     * Runnables that change mAllAppsArray or call the callbacks are posted here rather than run on
     * the worker thread.
     */
    private DeferredHandler mHandler = new DeferredHandler();

    /**
     * The list handed to the UI, holding apps and folders at top level. It is replaced or edited
     * only inside mHandler runnables, and each reconcile swaps in a new list object, so a
     * reference taken from getAllApps can go stale.
     */
    private ArrayList<AppInfo> mAllAppsArray = new ArrayList<AppInfo>();

    /**
     * A single long-lived task. Broadcasts add to its map and the same object is posted each time,
     * so several posts made before it runs handle one merged set of operations.
     */
    private PackageUpdatedTask mPackageUpdatedTask = new PackageUpdatedTask();

    private AppLoadUtil mAppLoadUtil;

    static {
        // The thread must be started before getLooper can return a looper for sWorker.
        sWorkerThread.start();
        sWorker = new Handler(sWorkerThread.getLooper());
    }

    /**
     * Private so that every caller goes through getInstance; the Context passed on the first call
     * is kept for the life of the process.
     */
    private T2LauncherDao(Context app) {
        mContext = app;
        mIconCache = new IconCache(app);
        mAllAppsList = new AllAppsList(mIconCache);
        mAppLoadUtil = AppLoadUtil.getInstance();
    }


    /**
     * Returns the live list itself, not a copy, and that object may later be replaced by a new
     * one.
     */
    public ArrayList<AppInfo> getAllApps() {
        return this.mAllAppsArray;
    }

    public void changeTagForReload() {
        mAllAppsLoaded = false;
    }

    /**
     * Maps each package broadcast to an operation and queues it. Package changes are applied at
     * once only in normal or uninstall mode, and external-storage changes only in normal mode. In
     * any other mode the operation stays in the map and MoveController is flagged that an update
     * is pending.
     */
    public void onReceive(Context context, Intent intent) {
        String packageName;
        String action = intent.getAction();

        if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            int op = PackageUpdatedTask.OP_NONE;
            // The data URI of a package broadcast carries the package name as its scheme-specific
            // part.
            packageName = intent.getData().getSchemeSpecificPart();
            final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);


            if (packageName == null || packageName.length() == 0) {
                // they sent us a bad intent
                return;
            }

            // For example, an upgrade sends REMOVED with replacing true, which maps to OP_NONE and
            // is dropped. It then sends ADDED with replacing true, which maps to OP_UPDATE. A
            // fresh install is ADDED without replacing and maps to OP_ADD.
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                op = PackageUpdatedTask.OP_UPDATE;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (!replacing) {
                    op = PackageUpdatedTask.OP_REMOVE;
                }
                // else, we are replacing the package, so a PACKAGE_ADDED will be sent
                // later, we will update the package at this time
            } else {
                if (!replacing) {
                    op = PackageUpdatedTask.OP_ADD;
                } else {
                    op = PackageUpdatedTask.OP_UPDATE;
                }
            }

            // The map is keyed by package name, so a second operation for the same package before
            // the task runs replaces the first one.
            if (op != PackageUpdatedTask.OP_NONE) {
                mPackageUpdatedTask.add(packageName, op);
                if ((MoveController.getMoveController().getMode() == Mode.MODE_NORMAL)||(MoveController.getMoveController().getMode() == Mode.MODE_UNINSTALL)) {
                    enqueuePackageUpdated(mPackageUpdatedTask);
                } else {
                    MoveController.getMoveController().setHasUpdateTask(true);
                }
            }
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            // First, schedule to add these apps back in.
            String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            // A missing package list is treated as empty, but the task is still posted and the
            // loader is still restarted.
            for (int i = 0; packages != null && i < packages.length; i++) {
                mPackageUpdatedTask.add(packages[i], PackageUpdatedTask.OP_ADD);
            }
            if ((MoveController.getMoveController().getMode() == Mode.MODE_NORMAL)) {
                enqueuePackageUpdated(mPackageUpdatedTask);
            } else {
                MoveController.getMoveController().setHasUpdateTask(true);
            }
            // Then, rebind everything.
            startLoaderFromBackground();
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            if (packages != null) {
                for (int i = 0; i < packages.length; i++) {
                    mPackageUpdatedTask.add(packages[i], PackageUpdatedTask.OP_UNAVAILABLE);
                }
            }
            if ((MoveController.getMoveController().getMode() == Mode.MODE_NORMAL)) {
                enqueuePackageUpdated(mPackageUpdatedTask);
            } else {
                MoveController.getMoveController().setHasUpdateTask(true);
            }
        }
    }

    /**
     * Drops messages that lack either name, then hands the rest to the worker thread so the
     * database write happens off the caller's thread.
     */
    public void onAppBadgeUpdated(AppBadgeReceiver.AppBadgeMessage msg) {
        if (msg == null) {
            return;
        }

        if (TextUtils.isEmpty(msg.packageName) || TextUtils.isEmpty(msg.className)) {
            return;
        }

        sWorker.post(new AppBadgeMsgUpdatedTask(msg));
    }

    /**
     * Loader tasks and posted runnables compare the callbacks they captured against this value, so
     * replacing it makes their pending binds skip.
     */
    public void setCallback(Callbacks callbacks) {
        synchronized (mCallbackLock) {
            mCallbacks = new WeakReference<Callbacks>(callbacks);
        }
    }

    /**
     * Implemented by the UI. bindAllApplications follows a full bind, bindAppsChanged follows an
     * edit of mAllAppsArray, and bindPackagesUpdated follows every applied update pass.
     * setLoadOnResume returning true keeps startLoaderFromBackground from running the loader now.
     */
    public interface Callbacks {


        public boolean setLoadOnResume();


        public void bindPackagesUpdated();

        public void bindAllApplications();

        public void bindAppsChanged();

    }

    // a infrastructure for uninstall and package change receiver
    private class PackageUpdatedTask implements Runnable {

        /**
         * Synchronized together with the snapshot and the removal in run, because broadcasts and
         * the worker thread both touch the map.
         */
        public synchronized void add(String name, Integer value) {
            pkgName.put(name, value);
        }

        /**
         * Package name to the latest queued operation for it.
         */
        HashMap<String, Integer> pkgName = new HashMap<String, Integer>();
        public static final int OP_NONE = 0;
        public static final int OP_ADD = 1;
        public static final int OP_UPDATE = 2;
        public static final int OP_REMOVE = 3; // uninstlled
        public static final int OP_UNAVAILABLE = 4; // external media unmounted

        /**
         * Applies a snapshot of the queued operations to mAllAppsList, collects what changed, and
         * posts the edits of mAllAppsArray plus the rebind calls to mHandler. The mode is checked
         * again here because it may have changed since the post; outside normal or uninstall mode
         * nothing is applied and the map is left as it is.
         */
        public void run() {
            Context context = mContext;
            boolean doUpdate = false;
            Set<Map.Entry<String, Integer>> pkgs;
            synchronized (this) {
                // Copying under the lock lets the loop below run without holding it, so add can
                // still proceed meanwhile.
                pkgs = new HashMap<String, Integer>(pkgName).entrySet();
            }
            if ((MoveController.getMoveController().getMode() == Mode.MODE_NORMAL)||(MoveController.getMoveController().getMode() == Mode.MODE_UNINSTALL)) {
                for (Map.Entry<String, Integer> intent : pkgs) {
                    switch (intent.getValue()) {
                        case OP_ADD:
                            mAllAppsList.addPackage(context, (String) intent.getKey());
                            break;
                        case OP_UPDATE:
                            // we dont update ourself
                            if (!((String) intent.getKey()).equals("com.renmetor.superlauncher")) {
                                mAllAppsList.updatePackage(context, (String) intent.getKey());
                            }
                            break;
                        case OP_UNAVAILABLE:
                        case OP_REMOVE:
                            mAllAppsList.removePackage((String) intent.getKey());
                            break;
                    }
                }
                ArrayList<AppInfo> added = null;
                ArrayList<AppInfo> removed = null;
                ArrayList<AppInfo> modified = null;

                // Each non-empty change list is taken and replaced with a new empty one, so this
                // pass owns the taken list and the next pass starts clean. Empty lists stay null
                // so the posted code can skip them.
                if (mAllAppsList.mAdded.size() > 0) {
                    added = mAllAppsList.mAdded;
                    mAllAppsList.mAdded = new ArrayList<AppInfo>();
                }
                if (mAllAppsList.mRemoved.size() > 0) {
                    removed = mAllAppsList.mRemoved;
                    mAllAppsList.mRemoved = new ArrayList<AppInfo>();
                }
                if (mAllAppsList.mModified.size() > 0) {
                    modified = mAllAppsList.mModified;
                    mAllAppsList.mModified = new ArrayList<AppInfo>();
                }

                // With no UI, the method returns before clearing the map, so the same operations
                // are tried again on the next run.
                final Callbacks callbacks = getCallback();
                if (callbacks == null) {
                    return; // wait until
                }

                final ArrayList<AppInfo> addedFinal = added;
                final ArrayList<AppInfo> removedFinal = removed;
                final ArrayList<AppInfo> modifiedFinal = modified;

                if (addedFinal != null) {
                    doUpdate = true;
                }
                if (modifiedFinal != null) {
                    doUpdate = true;
                }

                if (removedFinal != null) {
                    // Badge messages for removed apps are deleted here on the worker thread,
                    // before the UI is touched.
                    removeAppBadgeMsg(removedFinal);
                    doUpdate = true;
                }
                // Handled ops leave pkgName only when something changed, so ops that produced no change
                // stay queued for the next run.
                if (doUpdate) {
                    // do not repeat the update under any circumstance
                    synchronized (this) {
                        // removeAll on the entry set removes only entries equal in both key and
                        // value to the snapshot, so an operation that add replaced with a
                        // different one in the meantime stays queued.
                        pkgName.entrySet().removeAll(pkgs);
                    }
                    // The callbacks captured on the worker are compared with the current ones, and
                    // the reconcile and bind are skipped if the UI was replaced meanwhile.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The bound list changes here, on the thread that walks it when it binds.
                            if (addedFinal != null) {
                                mAllAppsArray.addAll(addedFinal);
                            }
                            if (modifiedFinal != null) {
                                updateApps(modifiedFinal);
                            }
                            if (removedFinal != null) {
                                removeApps(removedFinal);
                            }
                            Callbacks cb = getCallback();
                            if (callbacks == cb && cb != null) {
                                makeAllAppsListAccordDatabase(mAllAppsArray);
                                callbacks.bindAppsChanged();
                            }
                        }
                    });
                }

                // Posted on every applied pass, even when nothing changed.
                mHandler.post(new Runnable() {
                    public void run() {
                        Callbacks cb = getCallback();
                        if (callbacks == cb && cb != null) {
                            callbacks.bindPackagesUpdated();
                        }
                    }
                });
            }else {
                MoveController.getMoveController().setHasUpdateTask(true);
            }
        }

    }


    /**
     * Synchronized so concurrent first calls create only one instance; later Context arguments are
     * ignored.
     */
    public static synchronized T2LauncherDao getInstance(Context context) {
        if (t2LauncherDao == null) {
            t2LauncherDao = new T2LauncherDao(context);
        }

        return t2LauncherDao;
    }

    /**
     * Null when no callbacks were ever set or when they have been collected.
     */
    public Callbacks getCallback() {
        synchronized (mCallbackLock) {
            return mCallbacks != null ? mCallbacks.get() : null;
        }
    }

    /**
     * Does nothing without callbacks. A running task is stopped first, and if it was a launching
     * load the new task keeps that status. For example, if a launching task is running and
     * startLoader(false) is called, stopLoaderLocked returns true and the new task is created with
     * isLaunching true.
     */
    public void startLoader(boolean isLaunching) {
        final Callbacks cb = getCallback();
        if (cb != null) {
            isLaunching = stopLoaderLocked() || isLaunching;
            synchronized (mTaskLock) {
                mLoaderTask = new LoaderTask(isLaunching);
            }
            // Posted outside the lock. Because there is one worker thread, the new task runs only
            // after the stopped one returns.
            sWorker.post(mLoaderTask);
        }
    }

    /**
     * Runnable for the thread that loads all apps and binds them to the callbacks.
     */
    private class LoaderTask implements Runnable {
        private boolean mIsLaunching;
        /**
         * Set by stopLocked from another thread. The batch loop and loadAndBindAllApps check it
         * between steps, but a step already running is not interrupted.
         */
        private boolean mStopped;
        LoaderTask(boolean isLaunching) {
            mIsLaunching = isLaunching;
        }

        boolean isLaunching() {
            return mIsLaunching;
        }

        /**
         * Returns the current callbacks only if this task is still live and the UI has not been
         * replaced since oldCallbacks was read; otherwise it returns null, so results from a stale
         * load are not bound.
         */
        Callbacks tryGetCallbacks(Callbacks oldCallbacks) {
            if (mStopped) {
                return null;
            }

            Callbacks cb = getCallback();
           if (cb != oldCallbacks) {
                return null;
            }

            return cb;
        }

        @Override
        public void run() {
            // Load at default priority while launching, otherwise in the background.
            Process.setThreadPriority(mIsLaunching ? Process.THREAD_PRIORITY_DEFAULT
                    : Process.THREAD_PRIORITY_BACKGROUND);

            // When the switched desktop is the live one, nothing is loaded or bound, but the task
            // still clears itself below.
            if (!StringManager.DesktopEnum.live.equals(StringManager.getSwitchDesktop(mContext))) {
                loadAndBindAllApps();
            }

            if (!mStopped && mIsLaunching) {
                // Drop back to background priority once loading is done
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            }

            // Clears the slot only if no newer task has taken it, so a finished old task cannot
            // erase a new one.
            synchronized (mTaskLock) {
                if (mLoaderTask == this) {
                    mLoaderTask = null;
                }
            }
        }

        /**
         * A full load marks the list as loaded only if the task was not stopped during it. A
         * stopped load leaves mAllAppsLoaded false, so the next task reloads from scratch.
         */
        private void loadAndBindAllApps() {
            if (!mAllAppsLoaded) {
                loadAllAppsByBatch();
                synchronized (LoaderTask.this) {
                    if (mStopped) {
                        return;
                    }
                    mAllAppsLoaded = true;
                }
            } else {
                onlyBindAllApps();
            }
        }

        /**
         * Called from stopLoaderLocked on another thread; notify wakes any thread waiting on this
         * task's monitor.
         */
        public void stopLocked() {
            synchronized (LoaderTask.this) {
                mStopped = true;
                this.notify();
            }
        }

        /**
         * Rebinds without querying packages. The clone is taken on the worker thread, so the list
         * handed over is a separate ArrayList object from mAllAppsList.mData, though it holds the
         * same AppInfo objects.
         */
        private void onlyBindAllApps() {
            final Callbacks oldCallbacks = getCallback();
            if (oldCallbacks == null) {
                return;
            }

            final ArrayList<AppInfo> list = (ArrayList<AppInfo>) mAllAppsList.mData.clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final long sTime = SystemClock.uptimeMillis();
                    final Callbacks callbacks = tryGetCallbacks(oldCallbacks);
                    if (callbacks != null) {
                        mAllAppsArray = list;

                        makeAllAppsListAccordDatabase(mAllAppsArray);
                        callbacks.bindAllApplications();

                    }
                }
            });
        }

        /**
         * Queries launcher activities plus activities that answer the about action, builds an
         * AppInfo for each, filters some of this package's own entries, and posts the result for
         * binding. The loop is written in batches, but batchSize is set to N, so the inner loop
         * walks every activity in one pass.
         */
        private void loadAllAppsByBatch() {
            final Callbacks oldCallbacks = getCallback();
            if (oldCallbacks == null) {
                return;
            }

            int N = Integer.MAX_VALUE;

            final Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            final Intent aboutIntent = new Intent("com.renmetor.superlauncher.action.ABOUT_T2LAUNCHER", null);
            aboutIntent.addCategory("com.renmetor.superlauncher.category.ABOUT_T2LAUNCHER");//add for T2launcher
            final PackageManager packageManager = mContext.getPackageManager();
            List<ResolveInfo> apps = null;

            int i = 0;
            int batchSize = -1;
            while (i < N && !mStopped) {
                if (i == 0) {
                    // Clearing the list and flushing the icon cache first means the list holds
                    // only what this pass adds, with icons built afresh.
                    mAllAppsList.clear();
                    mIconCache.flush();

                    apps = packageManager.queryIntentActivities(intent, 0);
                    List<ResolveInfo> aboutApps = packageManager.queryIntentActivities(aboutIntent, 0);
                    // After these early returns the caller still marks the load finished, unless
                    // the task was stopped.
                    if (apps == null) {
                        return;
                    }
                    if (null != aboutApps) {
                        // About activities are appended after the launcher ones, so both share one
                        // index range.
                        apps.addAll(aboutApps);
                    }
                    N = apps.size();
                    if (N == 0) {
                        return; // loadAllAppsByBatch
                    }

                    batchSize = N;
                }

                for (int j = 0; i < N && j < batchSize; i++, j++) {
                    // This builds the icon bitmaps.
                    AppInfo app = new AppInfo(packageManager, apps.get(i), mIconCache,
                            mContext);
                    // The launcher activity class is kept only when it comes from another package.
                    // This package's recommend slot is kept only for two specific channel names,
                    // and every other activity is kept.
                    if(app.className.equals("com.renmetor.superlauncher.T2LauncherActivity")) {
                        // skip our own launcher activity
                        if(!app.packageName.equals(mContext.getPackageName())){
                            mAllAppsList.add(app);
                        }
                    } else if (app.className.equals(mContext.getPackageName() + ".RecommendAppSlot")) {
                        String psExtra = AppUtil.getUmengChannel(mContext);
                        if(psExtra.equalsIgnoreCase("store-letv") || psExtra.equalsIgnoreCase("online")){
                            mAllAppsList.add(app);
                        }
                    } else {
                        mAllAppsList.add(app);
                    }
                }

                // Because batchSize equals N, i equals batchSize after the single pass, so first
                // is true and the posted code takes the full-bind branch.
                final boolean first = i <= batchSize;
                // Null if the task was stopped or the UI changed, in which case the posted
                // runnable does nothing.
                final Callbacks callbacks = tryGetCallbacks(oldCallbacks);
                final ArrayList<AppInfo> added = mAllAppsList.mAdded;
                mAllAppsList.mAdded = new ArrayList<AppInfo>();

                // Checked here on the worker thread because it queries the provider; the posted
                // code only reads the result.
                final boolean isEmpty = isDatabaseEmpty();

                mHandler.post(new Runnable() {
                    public void run() {
                        final long sTime = SystemClock.uptimeMillis();
                        if (callbacks != null) {
                            // On the first pass, the list is sorted, and then either an empty
                            // table is seeded with every app in sorted order, or the list is
                            // reconciled with the stored rows, which may regroup apps into
                            // folders.
                            if (first) {
                                mAllAppsArray = (ArrayList<AppInfo>) added;
                                mAppLoadUtil.sort(mAllAppsArray, true);
                                if (isEmpty) {
                                    insertAllAppsToDatabase(mAllAppsArray);
                                } else {
                                    makeAllAppsListAccordDatabase(mAllAppsArray);
                                }
                                callbacks.bindAllApplications();
                            } else {
                                // Later passes append the new apps and reconcile the whole list
                                // again.
                                mAllAppsArray.addAll(added);
                                makeAllAppsListAccordDatabase(mAllAppsArray);
                                callbacks.bindAppsChanged();
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * Stops the current task, if any, and reports whether it was a launching load. mTaskLock is
     * held only to read the field, so stopLocked runs without it.
     */
    private boolean stopLoaderLocked() {
        boolean isLaunching = false;
        LoaderTask oldTask;
        synchronized (mTaskLock) {
            oldTask = mLoaderTask;
        }
        if (oldTask != null) {
            if (oldTask.isLaunching()) {
                isLaunching = true;
            }
            oldTask.stopLocked();
        }
        return isLaunching;
    }

    void enqueuePackageUpdated(PackageUpdatedTask task) {
        sWorker.post(task);
    }

    /**
     * Runs the queued operations on the worker thread after 3000 ms; the task checks the mode
     * again when it runs.
     */
    public void executePendingUpdate() {
        sWorker.postDelayed(mPackageUpdatedTask, 3000);
    }

    /**
     * Reconciles appsList with the stored rows and replaces mAllAppsArray with the result. Folders
     * in appsList are flattened into their member apps, and each app takes its id, index and
     * container from the stored row with the same component or is inserted as a new row. Apps
     * whose folder row is gone move to top level, rows with no app and empty folders are deleted,
     * and surviving folders go back into the list. Without a cursor, nothing changes.
     */
    protected void makeAllAppsListAccordDatabase(List<AppInfo> appsList) {
        // Counts stored rows whose container is -100, the value used for items outside any folder,
        // so new top-level apps are numbered after them. For example, five such rows make the next
        // new app index 5, then 6.
        int indexCount = 0;
        // Set when any row is deleted; only then are indexes rewritten to close the gaps.
        boolean isDeleteItem = false;
        ContentResolver contentResolver = mContext.getContentResolver();
        SparseArray<AppInfo> folderList = new SparseArray<AppInfo>();
        HashMap<ComponentName, AppInfo> appsLisMapInDatabase = new HashMap<ComponentName, AppInfo>();
        List<AppInfo> appsListFromSystem = new ArrayList<AppInfo>();

        Cursor cursor = contentResolver.query(AppItem.CONTENT_URI, null, null, null, null);

        // flatten folders: collect the apps inside folders instead of the folders themselves
        for (AppInfo appinfo : appsList) {
            // Items with id -1 or -2 are left out of reconciliation, and so also out of the
            // resulting list.
            if (-1 != appinfo.id && -2 != appinfo.id) {
                // Only the members of a folder are taken, not the folder itself; folders are
                // rebuilt below from the stored folder rows, which start with empty member lists.
                if (appinfo.itemType == 2) {
                    for (AppInfo folderApp : appinfo.mAppsInFolder) {
                        appsListFromSystem.add(folderApp);
                    }
                } else {
                    appsListFromSystem.add(appinfo);
                }
            }
        }

        if (cursor != null) {
            // An empty table has no first row to read.
            if (cursor.moveToFirst())
            do {
                AppInfo appInfo = createAppInfoFromCursor(cursor);
                // Folder rows are indexed by row id, which is what a member's container holds.
                // Other rows are keyed by component, and rows missing either name are never
                // matched.
                if (2 == appInfo.itemType) {
                    folderList.put(appInfo.id, appInfo);
                } else if(appInfo.componentName != null){
                    appsLisMapInDatabase.put(appInfo.componentName, appInfo);
                }
                if (appInfo.container == -100) {
                    indexCount++;
                }
            } while (cursor.moveToNext());
            int i;
            for (i = 0; i < appsListFromSystem.size(); i++) {
                AppInfo appInfo_temp = appsListFromSystem.get(i);
                AppInfo appInDatabase = appsLisMapInDatabase.get(appInfo_temp.componentName);
                //set the item index and itemId
                if (appInDatabase != null) {
                    appInfo_temp.id = appInDatabase.id;
                    appInfo_temp.itemIndex = appInDatabase.itemIndex;
                    appInfo_temp.container = appInDatabase.container;
                    // Removing the matched row means that whatever is left in the map afterwards
                    // has no installed app.
                    appsLisMapInDatabase.remove(appInDatabase.componentName);
                } else {
                    // The insert goes through runOnWorkerThread and writes the new row id back
                    // into this object; when the insert is posted, the id is filled in after the
                    // lines below have run.
                    appInfo_temp.itemIndex = indexCount++;
                    insertAppInfoToDatabase(appInfo_temp);
                }

                // An app that belongs in a folder either moves to top level, when its folder row
                // is gone, or moves into that folder's member list.
                if (-100 != appInfo_temp.container) {
                    if (folderList.get(appInfo_temp.container) == null) {
                        appInfo_temp.itemIndex = indexCount++;
                        appInfo_temp.container = -100;//update the app container if the folder is null
                        updateAppInfoToDatabase(appInfo_temp);
                    } else {
                        folderList.get(appInfo_temp.container).mAppsInFolder.add(appInfo_temp);
                        // List.remove shifts later items left, so i is stepped back to visit the
                        // item that has taken this slot.
                        appsListFromSystem.remove(appInfo_temp);//remove the app from list

                        i--;
                    }
                }
            }
            // Rows still in the map match no current app and are deleted.
            if (!appsLisMapInDatabase.isEmpty()) {
                Collection<AppInfo> deleteApps = appsLisMapInDatabase.values();
                for (AppInfo deleteInfo : deleteApps) {
                    deleteAppInfoFromDatabase(deleteInfo);
                    isDeleteItem = true;
                }
            }
            // Surviving folders join the top-level list. Their members are sorted, and they are
            // renumbered from 0 and written back only when a deletion happened.
            for (i = 0; i < folderList.size(); i++) {
                AppInfo folderAppInfo = folderList.get(folderList.keyAt(i));
                if (folderAppInfo.mAppsInFolder.size() == 0) {
                    deleteAppInfoFromDatabase(folderAppInfo);
                    isDeleteItem = true;
                } else {
                    appsListFromSystem.add(folderAppInfo);
                    mAppLoadUtil.sort(folderAppInfo.mAppsInFolder, false);

                    // set the index and return to update datbase
                    if (isDeleteItem) {
                        for (int j = 0; j < folderAppInfo.mAppsInFolder.size(); j++) {
                            folderAppInfo.mAppsInFolder.get(j).itemIndex = j;
                        }
                        updateAppListToDatabase(folderAppInfo.mAppsInFolder);
                    }
                }
            }
            // After a deletion, the sorted top-level list is renumbered 0 to n-1 and written back
            // in one batch.
            mAppLoadUtil.sort(appsListFromSystem, false);
            if (isDeleteItem) {
                for (i = 0; i < appsListFromSystem.size(); i++) {
                    appsListFromSystem.get(i).itemIndex = i;
                }
                updateAppListToDatabase(appsListFromSystem);   //应用的显示顺序就是这个地方
            }
            // This replaces mAllAppsArray even when the caller passed that same list in, so the
            // bound list object changes on every reconcile.
            mAllAppsArray = (ArrayList<AppInfo>) appsListFromSystem;

            cursor.close();
        }
    }

    /**
     * Builds an AppInfo from the current cursor row. A launch intent that fails to parse leaves
     * intent null, and componentName is set only when both name columns are non-null.
     */
    private AppInfo createAppInfoFromCursor(Cursor cursor) {

        int cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
        int cellY = cursor.getInt(cursor.getColumnIndex("cellY"));
        int spanX = cursor.getInt(cursor.getColumnIndex("spanX"));
        int spanY = cursor.getInt(cursor.getColumnIndex("spanY"));
        int itemType = cursor.getInt(cursor.getColumnIndex("itemType"));
        // The stored cellIndex column becomes itemIndex, matching how convertAppinfoToValues
        // writes it back.
        int itemIndex = cursor.getInt(cursor.getColumnIndex("cellIndex"));
        int isReplaced = cursor.getInt(cursor.getColumnIndex("isReplaced"));
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        int container = cursor.getInt(cursor.getColumnIndex("container"));
        String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
        String className = cursor.getString(cursor.getColumnIndex("className"));
        String intentStr = cursor.getString(cursor.getColumnIndex("launcherIntent"));
        String itemTitle = cursor.getString(cursor.getColumnIndex("title"));
        Intent itemIntent = null;
        try {
            itemIntent = Intent.parseUri(intentStr, 0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        int itemIcon = cursor.getColumnIndex("itemIcon");
        Bitmap icon = getIconFromCursor(cursor, itemIcon, mContext);

        AppInfo appInfo = new AppInfo();
        appInfo.cellX = cellX;
        appInfo.cellY = cellY;
        appInfo.spanX = spanX;
        appInfo.spanY = spanY;
        appInfo.title = itemTitle;
        appInfo.icon = icon;
        appInfo.itemType = itemType;
        appInfo.itemIndex = itemIndex;
        appInfo.intent = itemIntent;
        appInfo.container = container;
        appInfo.mIsReplaced = isReplaced == 1 ? true : false;

        if (packageName != null && className != null) {
            appInfo.componentName = new ComponentName(packageName, className);
        }
        // Folders get an empty member list, which reconciliation fills.
        if (itemType == 2) {
            appInfo.mAppsInFolder = new ArrayList<AppInfo>();
        }
        appInfo.id = id;

        return appInfo;
    }

    /**
     * Returns null when the blob is null or decoding throws; BitmapFactory itself also returns
     * null for bytes it cannot decode.
     */
    private Bitmap getIconFromCursor(Cursor c, int iconIndex, Context context){
        byte[] data = c.getBlob(iconIndex);
        if (data == null) {
            return null;
        }
        try{
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Deletes by row id on the worker thread; the id is read when the runnable runs, not when it
     * is queued.
     */
    public void deleteAppInfoFromDatabase(AppInfo appInfo) {
        final AppInfo info = appInfo;
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                mContext.getContentResolver().delete(Uri.parse(AppItem.CONTENT_ID_URI_BASE + String.valueOf(info.id)), null, null);
            }
        });

    }

    /**
     * Inserts the row and stores the id taken from the last path segment of the returned URI back
     * into appInfo.
     */
    public void insertAppInfoToDatabase(AppInfo appInfo) {

        final AppInfo appIn = appInfo;
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = convertAppinfoToValues(appIn);


                Uri uri = mContext.getContentResolver().insert(AppItem.CONTENT_URI, values);

                String lasePath = uri.getLastPathSegment();
                int id = Integer.parseInt(lasePath);
                appIn.id = id;

            }
        });

    }

    /**
     * Numbers the stored apps 0, 1, 2 in list order and inserts each one. Items with id -1 or -2
     * are skipped without using up an index; for example, ids 5, -1, 7 get indexes 0, none and 1.
     */
    private void insertAllAppsToDatabase(ArrayList<AppInfo> array) {
        int indexCount = 0;
        for (AppInfo appInfo : array) {
            if(-1 != appInfo.id && -2 != appInfo.id){
                appInfo.itemIndex = indexCount++;
                insertAppInfoToDatabase(appInfo);
            }
        }
    }

    /**
     * itemIndex goes to the cellIndex column, and the intent is stored as its toUri(0) string, or
     * as an empty string when null. _id is not included, so the provider chooses it on insert and
     * an update keeps the existing one.
     */
    private ContentValues convertAppinfoToValues(AppInfo appInfo) {
        ContentValues values = new ContentValues();

        values.put("cellIndex", appInfo.itemIndex);
        values.put("spanX", appInfo.spanX);
        values.put("spanY", appInfo.spanY);
        values.put("packageName", appInfo.packageName);
        values.put("className", appInfo.className);
        values.put("itemType", appInfo.itemType);
        values.put("isReplaced", appInfo.mIsReplaced ? 1 : 0);
        values.put("container", appInfo.container);


        String intentStr = "";
        if (appInfo.intent != null) {
            intentStr = appInfo.intent.toUri(0);
        }

        values.put("launcherIntent", intentStr);
        values.put("title", appInfo.title);
        values.put("cellX",appInfo.cellX);
        values.put("cellY",appInfo.cellY);
        return values;
    }

    /**
     * A null cursor counts as empty, which makes the first bind seed the table.
     */
    private boolean isDatabaseEmpty() {
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(AppItem.CONTENT_URI, null, null, null, "cellIndex ASC");
        if(cursor != null && cursor.getCount() > 0){
            cursor.close();
            return false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return true;
    }

    private void removeAppBadgeMsg(ArrayList<AppInfo> infoList) {
        if (infoList == null || infoList.size() <= 0) {
            return;
        }

        AppBadgeManager appBadgeManager = AppBadgeManager.getInstance(mContext);
        for (int i = 0; i < infoList.size(); ++i) {
            AppInfo info = infoList.get(i);
            if (info != null) {
                appBadgeManager.deleteAppBadgeMsg(info.packageName, info.className);
            }
        }
    }

    /**
     * For each removed app, removes the first match in mAllAppsArray, looking inside folder
     * members as well as at top-level apps; the labeled break ends the search after one removal. A
     * folder left empty is not removed here; the later reconcile deletes it.
     */
    private void removeApps(ArrayList<AppInfo> update) {
        for (int i = 0; i < update.size(); i++) {
            AppInfo removeAppInfo = update.get(i);

            found:
            for (int j = 0; j < mAllAppsArray.size(); j++) {
                AppInfo rawAppInfo = mAllAppsArray.get(j);
                if (rawAppInfo.itemType == 2) {
                    for (int k = 0; k < rawAppInfo.mAppsInFolder.size(); k++) {
                        AppInfo realyInfo = rawAppInfo.mAppsInFolder.get(k);
                        if (removeAppInfo.componentName.equals(realyInfo.componentName)) {
                            rawAppInfo.mAppsInFolder.remove(realyInfo);
                            break found;
                        }
                    }
                } else if (removeAppInfo.componentName.equals(rawAppInfo.componentName)) {
                    mAllAppsArray.remove(rawAppInfo);
                    break found;
                }
            }
        }
    }


    /**
     * For each changed app, finds the first stored copy by component, at top level or in a folder.
     * It copies that copy's id, itemIndex and container into the new object so it keeps the same
     * row, then puts the new object at the list position itemIndex.
     */
    private void updateApps(ArrayList<AppInfo> update) {

        for (int i = 0; i < update.size(); i++) {
            AppInfo newAppInfo = update.get(i);

            found:
            for (int j = 0; j < mAllAppsArray.size(); j++) {
                AppInfo olAppInfo = mAllAppsArray.get(j);
                if (olAppInfo.itemType == 2) {
                    for (int k = 0; k < olAppInfo.mAppsInFolder.size(); k++) {
                        AppInfo realyInfo = olAppInfo.mAppsInFolder.get(k);
                        if (newAppInfo.componentName.equals(realyInfo.componentName)) {
                            newAppInfo.id = realyInfo.id;
                            newAppInfo.itemIndex = realyInfo.itemIndex;
                            newAppInfo.container = realyInfo.container;
                            olAppInfo.mAppsInFolder.remove(realyInfo);
                            // List.add with an index throws IndexOutOfBoundsException when
                            // itemIndex exceeds the folder's size after the removal.
                            olAppInfo.mAppsInFolder.add(newAppInfo.itemIndex,newAppInfo);

                            break found;
                        }
                    }
                } else if (newAppInfo.componentName.equals(olAppInfo.componentName)) {
                    newAppInfo.id = olAppInfo.id;
                    newAppInfo.itemIndex = olAppInfo.itemIndex;
                    newAppInfo.container = olAppInfo.container;

                    mAllAppsArray.remove(olAppInfo);
                    mAllAppsArray.add(newAppInfo.itemIndex,newAppInfo);
                    break found;
                }
            }
        }

    }

    /**
     * Starts a non-launching load only when the UI is present and setLoadOnResume returns false.
     */
    public void startLoaderFromBackground() {
        boolean runLoader = false;
        Callbacks callbacks = getCallback();
        if (callbacks != null) {
            // Only actually run the loader if they're not paused.
            runLoader = !callbacks.setLoadOnResume();
        }
        if (runLoader) {
            startLoader(false);
        }
    }

    /**
     * Writes the index, container and cell position of each stored item in one provider batch on
     * the worker thread. It also saves, under recommend_folder_index, the list position of the
     * item equal to the recommend folder. Batch errors are printed and not rethrown.
     */
    public void updateAppListToDatabase(final List<AppInfo> mAppsList) {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                AppsRecommend appsRecommend = AppsRecommend.getAppsRecommend(mContext);
                AppInfo recomendAppsFolder = appsRecommend.getRecommendFolder();
                ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
                for (int i = 0; i < mAppsList.size(); ++i) {
                    final AppInfo appInfo = mAppsList.get(i);

                    //record appslot position
                    if(appInfo.equals(recomendAppsFolder)) {
                        SharedPreferences sp = mContext.getSharedPreferences("configuration", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor_sp = sp.edit();
                        editor_sp.putInt("recommend_folder_index", i);
                        editor_sp.commit();
                    }

                    if (-1 != appInfo.id && -2 != appInfo.id) {//stored in database
                        ContentProviderOperation operation = ContentProviderOperation.newUpdate(Uri.parse(AppItem.CONTENT_ID_URI_BASE + String.valueOf(appInfo.id)))
                                .withValue("cellIndex", appInfo.itemIndex)
                                .withValue("container", appInfo.container)
                                .withValue("cellX", appInfo.cellX)
                                .withValue("cellY", appInfo.cellY)
                                .build();
                        opList.add(operation);
                    }
                }
                try {
                    mContext.getContentResolver().applyBatch("com.renmetor.superlauncher.AppItem", opList);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Rewrites every column from convertAppinfoToValues for the row with this id, on the worker
     * thread.
     */
    public void updateAppInfoToDatabase(AppInfo appInfo){
        final AppInfo appIn = appInfo;
        runOnWorkerThread(new Runnable() {


            @Override
            public void run() {
                ContentValues values = convertAppinfoToValues(appIn);
                mContext.getContentResolver().update(Uri.parse(AppItem.CONTENT_ID_URI_BASE + String.valueOf(appIn.id)), values, null, null);
            }
        });
    }

    /**
     * Runs inline when already on the worker thread, so database calls made from worker code take
     * effect before the caller's next line. From any other thread, the work is queued behind
     * whatever is already posted.
     */
    private void runOnWorkerThread(Runnable r) {
        if (sWorkerThread.getThreadId() == Process.myTid()) {
            r.run();
        } else {
            // If we are not on the worker thread, then post to the worker handler
            sWorker.post(r);
        }
    }

    /**
     * Flushes the whole icon cache, not just this app, then refills the title and icon from the
     * first activity matching info.intent; with no match, nothing is refilled.
     */
    public void updateIconsInCache(AppInfo info) {
        mIconCache.flush();
        List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(info.intent, 0);
        if (apps.size()>0) {
            ResolveInfo reInfo = apps.get(0);
            mIconCache.getTitleAndIcon(info, reInfo);

        }
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    /**
     * Applies one badge message: the stored badge is updated on the worker thread, then the
     * in-memory item is updated on mHandler, and then the UI is asked to rebind.
     */
    private class AppBadgeMsgUpdatedTask implements Runnable {
        private AppBadgeReceiver.AppBadgeMessage mBadgeMsg;

        public AppBadgeMsgUpdatedTask(AppBadgeReceiver.AppBadgeMessage msg) {
            mBadgeMsg = msg;
        }

        @Override
        public void run() {
            if (mBadgeMsg == null) {
                return;
            }
            if (TextUtils.isEmpty(mBadgeMsg.packageName) || TextUtils.isEmpty(mBadgeMsg.className)) {
                return;
            }

            // 更新icon数据库
            AppBadgeManager.getInstance(mContext).updateAppBadgeMsg(mBadgeMsg);

            // 更新内存
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped until a list has been bound.
                    if (mAllAppsArray.size() > 0) {
                        updateAllAppsArray(mBadgeMsg);
                    }
                }
            });
        }

        /**
         * Sets the type and count on the first top-level app with the same package and class. Apps
         * inside folders are skipped, so they get no badge change here, and a rebind is posted
         * only when a match was found.
         */
        private void updateAllAppsArray(AppBadgeReceiver.AppBadgeMessage msg) {
            boolean updated = false;

            for (int i = 0; i < mAllAppsArray.size(); ++i) {
                AppInfo info = mAllAppsArray.get(i);
                if (info.itemType == 2) {
                    continue;
                }
                if (info.packageName.equals(msg.packageName)
                        && info.className.equals(msg.className)) {
                    info.badgeMsgType = msg.msgType;
                    info.badgeMsgCount = msg.msgCount;
                    updated = true;
                    break;
                }
            }

            final Callbacks callbacks = getCallback();
            if (callbacks != null && updated) {
                // 更新界面
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the rebind if the UI was replaced after the message was applied.
                        Callbacks cb = getCallback();
                        if (callbacks == cb && cb != null) {
                            callbacks.bindAppsChanged();
                        }
                    }
                });
            }
        }
    }

}
