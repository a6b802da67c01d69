/*
 * Lets the user browse local disks and their folders. At the top level it lists the readable
 * disks, and opening a folder reloads the list on a LoadFilesTask worker thread. The worker posts
 * its UI steps back through mHandlerUpload. Navigation state is kept in mCurrentPath, mCachPath
 * (the row each folder was opened from) and mListState (saved scroll state per path), so going
 * back can restore the previous row and scroll. The menu key opens an action dialog for the
 * selected item, offering delete, cloud upload, copy to another disk, status views and unmount. A
 * copy goes through a disk chooser activity and the copy service. An upload goes through a login
 * check, an upload-init HTTP task and the upload service. Media mount broadcasts reset the screen
 * to the disk list. The callbacks from those services and from the folder size task write into
 * this activity's fields, which the menu actions read later.
 */
package com.renmetor.filemanager;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.letv.widget.LetvPercentView;
import com.renmetor.download.TargetDiskChooser;
import com.renmetor.filemanager.cloud.LetvCloudApiManager;
import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.cloud.model.LetvCloudModel;
import com.renmetor.filemanager.cloud.transport.HttpTask;
import com.renmetor.filemanager.cloud.transport.LoginCheckTask;
import com.renmetor.filemanager.cloud.transport.Response;
import com.renmetor.filemanager.cloud.transport.TaskListener;
import com.renmetor.filemanager.cloud.upload.UploadInfo;
import com.renmetor.filemanager.cloud.upload.UploadServiceNotifier;
import com.renmetor.filemanager.cloud.upload.UploadServiceProxy;
import com.renmetor.filemanager.cloud.util.AccountUtils;
import com.renmetor.filemanager.cloud.util.CloudUtils;
import com.renmetor.filemanager.copy.CopyFileTask;
import com.renmetor.filemanager.copy.CopyServiceProxy;
import com.renmetor.filemanager.netstorage.util.FileUtil;
import com.renmetor.filemanager.util.FileIconHelper;
import com.renmetor.filemanager.util.FileOperationHelper;
import com.renmetor.filemanager.util.FileUtils;
import com.renmetor.filemanager.util.GetFolderInfoTask;
import com.renmetor.filemanager.util.IntentBuilder;
import com.renmetor.filemanager.util.Settings;
import com.renmetor.filemanager.widget.MenuActionDialog;
import com.renmetor.filemanager.widget.ShowStatusDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance is the callback target for account login, HTTP tasks, upload notifications, copy
 * completion and folder size computation, so all of these report into the same fields, mainly
 * mSelectItem, mFolderSize, mSizeOverFlow and mLoadFileFinish.
 */
public class DiskListActivity extends ListBaseActivity implements
        AccountManagerCallback<Bundle>, TaskListener,
        UploadServiceNotifier.OnUploadInfoListener, UploadServiceNotifier.OnUploadTaskListener,
        CopyFileTask.CopyFileListener, GetFolderInfoTask.UpdateFolderSizeListener{

    /**
     * Intent extra keys shared with the disk chooser activity. selectDisk writes the path, size,
     * directory and overflow extras, and onActivityResult reads the chosen target back under
     * EXTRA_TARGET.
     */
    private final String EXTRA_TITLE = "com.letv.downloads.EXTRA_TITLE";
    private final String EXTRA_FILE_PATH = "com.letv.downloads.EXTRA_FILE_PATH";
    private final String EXTRA_HINT = "com.letv.downloads.EXTRA_HINT";
    private final String EXTRA_FILE_NAME = "com.letv.downloads.EXTRA_FILE_NAME";
    private final String EXTRA_FILE_SIZE = "com.letv.downloads.EXTRA_FILE_SIZE";
    private final String EXTRA_TARGET = "com.letv.downloads.EXTRA_TARGET";
    private final String EXTRA_ISDIR = "com.letv.filemanager.EXTRA_ISDIR";
    private final String EXTRA_SIZE_OVERFLOW = "com.letv.filemanager.EXTRA_SIZE_OVERFLOW";

    private String TAG = "DiskListActivity";
    /**
     * Sentinel passed to LoadFilesTask in place of a folder path to request the disk list. It is
     * never stored in mCurrentPath, which is null while the disk list is shown.
     */
    private final String ROOTPATH = "root_path";
    private LoadFilesTask mLoadFilesTask;
    /**
     * Set by the mount receiver and cleared at the end of the next load, so only the first load
     * after a mount event runs the check that can cancel it.
     */
    private boolean mMountHappen = false;
    private ShowStatusDialog mShowStatusDialog;

    /**
     * Folder size task started from the menu for a copyable folder. A new one replaces and cancels
     * the previous one, and onDestroy cancels whichever is left.
     */
    private GetFolderInfoTask mUpdateInfoTask = null;
    /**
     * Reported by the folder size task, forwarded to the disk chooser, then reset to false once
     * the chooser has been launched.
     */
    private boolean mSizeOverFlow = false;
    /**
     * True only after the current folder size task reports it has finished. Copying a folder is
     * refused until then.
     */
    private boolean mLoadFileFinish = false;
    /**
     * Set when the status dialog is dismissed. The upload-finished handler skips its toast and
     * cleanup while it is set, then clears it.
     */
    private boolean mDialogDismiss = false;
    /**
     * True while the disk chooser launched by selectDisk is on screen. It stops onResume from
     * reloading the list and the menu dismiss listener from restoring focus.
     */
    private boolean mShowSelectView = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStorageType = 1;
        // Receiver registration is paired with unregisterReceiver in onDestroy.
        registerDiskReceiver();
        mTextTitle.setText(R.string.type_storage_disk);
        
        // An optional file_type extra replaces the title for picture or apk browsing.
        // onPostExecute applies the same override again after every load, because it otherwise
        // sets the title to the folder name.
        mFileType = getIntent().getStringExtra("file_type");
        
        if (mFileType != null) {
            if (mFileType.equals("file_type_pic")) {
                mTextTitle.setText(R.string.file_type_picture_display); 
            } else if (mFileType.equals("file_type_apk")) {
                mTextTitle.setText(R.string.file_type_apk_display); 
            } 
        }
        
        // The subtitle stays hidden until the device count is filled in 100 ms later.
        // displayDevicesCounts only makes it visible when at least one device is counted.
        mTextTitleDes.setVisibility(View.INVISIBLE);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                displayDevicesCounts();
            }

        }, 100);
        
        // Both upload listeners are removed again in onDestroy.
        UploadServiceNotifier notifier = UploadServiceNotifier.instance();
        notifier.registerUploadTaskListener(this);
        notifier.registerUploadInfoListener(this);
        
        if (isRootPath()) {
            hideMenuPromptText(true);
        }
    }

    /**
     * Only delegates to the base implementation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState,
            PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * The media actions carry a file: URI of the mount point. Without the data scheme the filter
     * would match none of these broadcasts.
     */
    private void registerDiskReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addDataScheme("file");
        registerReceiver(mReceiver, intentFilter);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    
        // Every resume reloads the current folder, or the disk list when mCurrentPath is null,
        // except the resume that follows the disk chooser. The flag is cleared afterwards, so the
        // next resume reloads again.
        if (!mShowSelectView) {
            
            String[] values = new String[2];
            if(mCurrentPath != null){
                values[0] =  mCurrentPath;
            }else{
                values[0] =  ROOTPATH;
            }
            // The selected row is passed as the second parameter so the reloaded list keeps the
            // same selection.
            values[1] = String.valueOf(mShowContentView.getSelectedItemPosition());
            // cancelTask only sets a flag: the old thread keeps running until it checks it, and
            // its onPostExecute then leaves the screen alone.
            if(mLoadFilesTask != null){
                mLoadFilesTask.cancelTask(true);
            }
            // Saves the scroll state under the current path so onPostExecute of the new load can
            // restore it.
            mListState.put(mCurrentPath, getListStatus());
            mLoadFilesTask = new LoadFilesTask();
            mLoadFilesTask.execute(values);
        }
        
        mShowSelectView = false;
    }

    /**
     * Formats devices_count with the number of devices, so two devices give that string with 2 in
     * it. With zero devices the subtitle keeps whatever visibility and text it already had.
     */
    private void displayDevicesCounts(){
        if(mTextTitleDes != null){
            int count = FileUtils.getDeviceSize(mActivity);
            if(count > 0){
                mTextTitleDes.setVisibility(View.VISIBLE);
                String devices = String.format(mActivity.getString(R.string.devices_count), count);
                mTextTitleDes.setText(devices);
            }
        }
    }
    
    /**
     * First visible index from the previous scroll callback. The storage views are only refreshed
     * when this index changes.
     */
    private int mLastFirstItem = 0;
    
    @Override
    public void registerListener() {
        super.registerListener();
        // The scroll listener is attached to whichever content view is current when
        // registerListener runs.
        AbsListView gridView = (AbsListView) mShowContentView.getCurrentView();
        if (gridView != null){
            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {  
        
                @Override  
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    
                }  
        
                @Override  
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
                    // Only applies at the top level, where rows hold storage percent views. Rows
                    // without such a view, or with an untagged one, are skipped.
                    if(isRootPath()){
                        if (mLastFirstItem != firstVisibleItem) {
                            int size = gridView.getChildCount();
                            for(int i = 0; i < size; i ++){  
                                View child = gridView.getChildAt(i);  
                                LetvPercentView storageView = (LetvPercentView)child.findViewById(R.id.view_storage);
                                if(storageView != null && storageView.getTag() != null){
                                    boolean refresh = (Boolean)storageView.getTag();  
                                    // A tag of true skips the refresh once, and every handled view
                                    // is then tagged false, so on later index changes it is
                                    // redrawn.
                                    if(!refresh){  //invisible to visible  
                                        storageView.refreshView();
                                    }  
                                    storageView.setTag(false);  
                                }  
                            }  
                        }
                        
                        mLastFirstItem = firstVisibleItem;
                    }
                }  
            });  
        }
        
    }
    
    @Override
    public void onItemClickOperation(Object obj, int postion) {
        // A null row gets a toast, and which toast depends on whether the disk list or a folder is
        // shown.
        if (obj == null) {
            if (isRootPath()) {
                showToast(R.string.toast_disk_access_failed);
            } else {
                showToast(R.string.toast_open_file_failed);
            }
        } else {
            FileInfo lFileInfo = (FileInfo) obj;
            if (!(lFileInfo.isDir())) {
                String type = IntentBuilder.getMimeType(lFileInfo.filePath);
                ArrayList<String> pathList = new ArrayList<String>();
                if ((type != null) && type.startsWith("image/")) {
                    for (Object info : mFileInfoList) {
                        FileInfo tmpInfo = (FileInfo) info;
                        String tmpType = IntentBuilder.getMimeType(tmpInfo.filePath);
                        if ((tmpType != null) && tmpType.startsWith("image/")) {
                            pathList.add(tmpInfo.filePath);
                        }
                    }
                }
                // Opens the file through FileUtils.viewFile with no extra path list.
                FileUtils.viewFile(this, lFileInfo, lFileInfo.filePath, null);
            } else {
                
                // Inside a disk, a folder that is the source of a running copy cannot be opened.
                // If the copy service query throws, the click is dropped as well.
                if(!isRootPath()){
                    try {
                        //如果点击了复制状态中的item
                        boolean underCopy = CopyServiceProxy.instance().isSourceUnderCopyStatus(lFileInfo);
                        if(underCopy){
                            showToast(R.string.toast_disable_open_when_copy_status);
                            
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                mTextTitleDes.setVisibility(View.GONE);
                // Records the animation start point before the path changes, while the clicked row
                // is still on screen.
                getOpenAnimationPosition(lFileInfo.filePath);
                // mCachPath remembers the row this folder was opened from, and the scroll state is
                // saved under the parent path, the list being left. Opening /a/b from row 3 stores
                // /a/b to 3 and saves the state under /a.
                mCachPath.put(lFileInfo.filePath, Integer.valueOf(postion));
                File file = new File(lFileInfo.filePath);
                mListState.put(file.getParent(), getListStatus());
                Log.v(TAG, "pos : " + postion + ", filePath : " + lFileInfo.filePath);
                mCurrentPath = lFileInfo.filePath;
                if(mLoadFilesTask != null){
                    mLoadFilesTask.cancelTask(true);
                }
                mLoadFilesTask = new LoadFilesTask();
                mLoadFilesTask.execute(lFileInfo.filePath);
            }
        }
    }
    
    /**
     * Walks the visible rows, from first visible onward, to find the one for this path. The open
     * animation is only enabled when that folder holds at least one entry that passes
     * shouldShowFile; then the row's window position goes into mAnimBeginPos. The scan stops at
     * the first matching row, whether or not the animation was enabled.
     */
    public void getOpenAnimationPosition(String path){
        int count = mShowContentView.getContentChildCount();
        AbsListView listView = mShowContentView.getCurrentView();
        int first = listView != null ? listView.getFirstVisiblePosition() : 0;
        if (count > 0 && !TextUtils.isEmpty(path)) {
            for (int i = 0; i < count; i ++) {
                FileInfo tmp = (FileInfo)mShowContentView.getItemAtPosition(first + i);
                if (path.equals(tmp.filePath)) {
                    File file = new File(path);
                    if (file.exists() && file.isDirectory()) {
                        File[] list = file.listFiles();
                        if (list != null && list.length > 0) {
                            boolean mShowAnim = false;
                            for (File f : list) {
                                if (FileUtils.shouldShowFile(f)) {
                                    mShowAnim = true;
                                    break;
                                }
                            }
                            if (mShowAnim) {
                                View view = mShowContentView.getContentChildAt(i);
                                view.getLocationInWindow(mAnimBeginPos);
                                mShowContentView.canStartAnim(true);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // At the top level Back leaves the activity; inside a disk it moves up one folder.
        if (isRootPath()) {
            super.onBackPressed();
        } else {
            backToParent();
        }
    }

    /**
     * Pops the row cached when the current folder was opened. Without a cached entry nothing is
     * reloaded. Leaving /a/b cached at row 3 loads /a with row 3 selected, so the folder just left
     * is highlighted, and the open animation is turned off for this load.
     */
    public void backToParent() {
        if (!TextUtils.isEmpty(mCurrentPath)) {
            Integer pos = mCachPath.remove(mCurrentPath);
            if (pos != null) {
                String[] value = new String[2];
                if (isRootPath()) {
                    value[0] = ROOTPATH;
                } else {
                    File file = new File(mCurrentPath);
                    mCurrentPath = file.getParent();
                    value[0] = mCurrentPath;
                }
                Log.v(TAG, "value[0] : " + value[0]);
                if (mLoadFilesTask != null) {
                    mLoadFilesTask.cancelTask(true);
                }
                value[1] = String.valueOf(pos);
                mShowContentView.canStartAnim(false);
                mLoadFilesTask = new LoadFilesTask();
                mLoadFilesTask.execute(value);
            }
        }
        if (isRootPath()) {
            hideMenuPromptText(true);
        }
    }

    public class UnmountThread extends Thread {
        private String mFilePath;

        public UnmountThread(String path) {
            mFilePath = path;
        }

        @Override
        public void run() {
            Integer result = -1;
            Log.d(TAG, "===unmount start===" + mFilePath);
            Log.d(TAG, "===unmount end===");
        }

    }

    /**
     * Clears every task in the upload service. A RemoteException is only logged. Used after a
     * failed or cancelled upload.
     */
    private void cancelUpTask(){
        try {
            UploadServiceProxy.instance().cleanAllUploadTasks();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Handler on the thread that creates the activity. It takes upload results from the notifier
     * callbacks, and LoadFilesTask also uses it to run its pre and post steps on that thread.
     */
    private Handler mHandlerUpload = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // upload finished
                    mHandler.sendEmptyMessage(1000);
                    Response result = (Response)msg.obj;
                    // Rows are rebound on every finished upload. The toast and task cleanup only
                    // happen if the user has not dismissed the status dialog in the meantime.
                    showStatusIcon();
                    if(!mDialogDismiss){
                        if(result != null){
                            // Only ok counts as success. cancel, any other value and a null
                            // response all clear the upload tasks and show the failure toast.
                            if("ok".equals(result.mResult.mResult)){
                                showToast(R.string.toast_upload_successful);
                            }else if("cancel".equals(result.mResult.mResult)){
                                cancelUpTask();
                                showToast(R.string.toast_upload_failed);
                            }else{
                                cancelUpTask();
                                showToast(R.string.toast_upload_failed);
                                
                            }
                        }else{
                            cancelUpTask();
                            showToast(R.string.toast_upload_failed);
                        }
                        
                    }

                    mDialogDismiss = false;
                    break;
                case 4: // quick upload
                    mHandler.sendEmptyMessage(1000);
                    showToast(getString(R.string.toast_file_quick_uploaded));
                    break;
                // Codes 5 and 6 only send 1000 to mHandler; code 6 also shows the server error
                // toast.
                case 5:
                    mHandler.sendEmptyMessage(1000);
                    break;
                case 6:
                    mHandler.sendEmptyMessage(1000);
                    showToast(getString(R.string.toast_server_upload_error));
                    break;
            }
        }
    };

    /**
     * Reloads the current folder, or the disk list, with the selection at row 0. getFileList reads
     * the type_screening preference on each load, so the new filter takes effect there.
     */
    @Override
    public void onScreeningChanged(int flag) {
        super.onScreeningChanged(flag);
        if (mLoadFilesTask != null) {
            mLoadFilesTask.cancelTask(true);
        }
        String[] value = new String[2];
        value[0] = mCurrentPath != null ? mCurrentPath : ROOTPATH;
        value[1] = String.valueOf(0);
        mLoadFilesTask = new LoadFilesTask();
        mLoadFilesTask.execute(value);
    }
    
    /**
     * Maps the screening preference 1 to 5 to a category filter. Any other value returns null, and
     * getFileList then lists the folder unfiltered.
     */
    public FilenameFilter getFilter(int position){
        FilenameFilter filter = null;
        switch (position) {
            case 1: // all
                filter = FileIconHelper.getFilter(FileIconHelper.FileCategory.ALL);
                break;
            case 2: // video
                filter = FileIconHelper.getFilter(FileIconHelper.FileCategory.VIDEO);
                break;
            case 3: // picture
                filter = FileIconHelper.getFilter(FileIconHelper.FileCategory.PICTURE);
                break;
            case 4: // music
                filter = FileIconHelper.getFilter(FileIconHelper.FileCategory.MUSIC);
                break;
            case 5: // apk
                filter = FileIconHelper.getFilter(FileIconHelper.FileCategory.APK);
                break;
        }
        return filter;
    }
    
    /**
     * Deletion is refused for an item that is the source of a running copy or that has an upload
     * entry. If the copy service throws RemoteException, the upload check is skipped and deletion
     * goes ahead.
     */
    @Override
    public void onFileDeleted(FileInfo info) {
        super.onFileDeleted(info);
        try {
            boolean underCopy = CopyServiceProxy.instance().isSourceUnderCopyStatus(info);
            if (underCopy) {
                // 该item为复制中的Item
                showToast(R.string.toast_disable_delete_under_copy_status);

                return;
            }

            UploadInfo uploadInfo = LetvCloudModel.instance().getUploadInfoByPaths(info.filePath);
            if (uploadInfo != null) {
                showToast(R.string.toast_disable_delete_under_upload_status);
                return;
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        FileOperationHelper.DeleteFileTask task = new FileOperationHelper.DeleteFileTask(info,
                new FileOperationHelper.IDeletionProgressListener() {

                    @Override
                    public void onDeletionFinished(boolean result) {
                        mHandler.sendEmptyMessage(1000);
                        showToast(result ? R.string.toast_delete_finished
                                : R.string.toast_delete_failed);

                        // On success reloads the same folder. The selection moves up one row when
                        // the deleted item was the last row: with 5 rows and mSelectPos 4, row 3
                        // is selected.
                        if (result) {
                            String[] value = new String[2];
                            value[0] = mCurrentPath;
                            int select = mSelectPos;
                            if (select == mShowContentView.getCount() - 1) {
                                select--;
                            }
                            value[1] = String.valueOf(select);
                            mListState.put(mCurrentPath, getListStatus());
                            if (mLoadFilesTask != null) {
                                mLoadFilesTask.cancelTask(true);
                            }
                            mLoadFilesTask = new LoadFilesTask();
                            mLoadFilesTask.execute(value);
                        }
                    }
                });
        task.execute();
        // The deleting dialog is requested after the task has been started, and the finish
        // callback sends 1000 to mHandler when it completes.
        sendShowDialogMessage(R.string.operation_deleting);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases, in one place, what onCreate and the menu actions registered: the receiver,
        // both background tasks, the size flags and the upload listeners.
        unregisterReceiver(mReceiver);
        if (mLoadFilesTask != null) {
            mLoadFilesTask.cancelTask(true);
        }
        mLoadFilesTask = null;

        if (mUpdateInfoTask != null){
            mUpdateInfoTask.cancelTask();
        }
        mUpdateInfoTask = null;
        mSizeOverFlow = false;
        mLoadFileFinish = false;
        UploadServiceNotifier notifier = UploadServiceNotifier.instance();
        notifier.unregisterUploadTaskListener(this);
        notifier.unregisterUploadInfoListener(this);
        
        try {
            // A non-null mSelectItem stands for a menu action having happened, since the copy
            // listener is only registered after an item was chosen for copying.
            if(mSelectItem != null){
                CopyServiceProxy.instance().unregisterCopyListener(this);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } 
        
    }

    /**
     * Thread that mimics AsyncTask. execute posts onPreExecute to the main thread and starts the
     * worker, run calls doInBackground, and onPostExecute is then posted back. execute calls
     * start, so an instance can run only once, and each caller creates a new one.
     */
    class LoadFilesTask extends Thread{
        /**
         * Volatile because the main thread sets it while the worker reads it inside its loops.
         */
        private volatile boolean mCanceled = false;
        private String mName;
        /**
         * Row to select after loading, parsed from the optional second parameter; it stays 0 when
         * there is none.
         */
        private int mPos = 0;
        private boolean mIsRoot = false;
        /**
         * Parameters kept for onPostExecute: the path or ROOTPATH, and an optional row. The path
         * is also the key for restoring the scroll state.
         */
        private String[] mParams;
        /**
         * Captured when execute runs, so the scroll restore targets the view that was current when
         * the load began.
         */
        private AbsListView mAbsListView;

        /**
         * Clears the animation, the focus highlight and the selection so the old list state is not
         * shown while loading.
         */
        protected void onPreExecute() {
            mShowContentView.cancelAnimation();
            mLetvFocusView.setVisibility(View.GONE);
            mShowContentView.setSelection(AdapterView.INVALID_POSITION);
        }

        public void execute(String... params){
            mParams = params;
            mAbsListView = (AbsListView) mShowContentView.getCurrentView();
            mHandlerUpload.post(new Runnable() {

                @Override
                public void run() {
                    onPreExecute();
                }
            });
            start();
        }
        
        @Override
        public void run() {
            super.run();
            final ArrayList<Object> result = doInBackground(mParams);
            mHandlerUpload.post(new Runnable() {

                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }

        protected ArrayList<Object> doInBackground(String... params) {
            // Locks on mFileInfoList, so a cancelled load that is still running and the load that
            // replaced it do not build lists at the same time.
            synchronized (mFileInfoList) {
                // A null or empty path ends here. The null result then makes onPostExecute show
                // the empty view.
                if (TextUtils.isEmpty(params[0])) {
                    return null;
                }
                // Pending 1000 messages are removed and 1002 is sent at the start. At the end 1000
                // is sent for a normal load and 1002 for a cancelled one.
                mHandler.removeMessages(1000);
                mHandler.sendEmptyMessage(1002);
                sendShowDialogMessage(R.string.loading_file_list);
                
                ArrayList<Object> result = null;
                if (ROOTPATH.equals(params[0])) {
                    mName = getString(R.string.type_storage_disk);
                    mIsRoot = true;
                    result = getDiskList();
                    // After a mount event, if mCurrentPath still lies under one of the listed
                    // disks, this root load cancels itself, and onPostExecute then leaves the
                    // screen as it is.
                    if (mMountHappen) {
                        boolean currentDismiss = true;
                        for (Object obj : result) {
                            FileInfo info = (FileInfo)obj;
                            if (mCurrentPath != null) {
                                if (mCurrentPath.startsWith(info.filePath)) {
                                    currentDismiss = false;
                                    break;
                                }
                            }
                        }
                        if (!currentDismiss) {
                            cancelTask(true);
                        }
                    }
                } else {
                    mIsRoot = false;
                    // Takes the last path segment, so /a/b/music gives music, and passes it with
                    // the full path to getStorageName to build the title.
                    String name = params[0].substring(params[0].lastIndexOf("/") + 1);
                    mName = FileUtils.getStorageName(DiskListActivity.this, params[0], name);
                    result = getFileList(params[0]);
                }
                
                // A non-numeric row falls back to 0. Single-parameter calls such as
                // execute(ROOTPATH) keep the default of 0.
                if(params.length > 1){
                    try {
                        mPos = Integer.parseInt(params[1]);
                    } catch (NumberFormatException e) {
                        mPos = 0;
                        e.printStackTrace();
                    }
                }

                if (mCanceled) {
                    mHandler.sendEmptyMessage(1002);
                } else {
                    mHandler.sendEmptyMessage(1000);
                }
                mMountHappen = false;

                return result;
            }

        }

        /**
         * Only sets the flag. The listing loops stop at their next entry, and onPostExecute
         * discards the result.
         */
        public void cancelTask(boolean cancel) {
            mCanceled = cancel;
        }

        protected void onPostExecute(ArrayList<Object> result) {
            // A cancelled load only sends mHandler messages; the title, list and navigation caches
            // are left alone.
            if (mCanceled) {
                mHandler.removeMessages(1000);
                mHandler.sendEmptyMessage(1002);
            } else {
                mTextTitle.setText(mName);
                if (mFileType != null) {
                    if (mFileType.equals("file_type_pic")) {
                        mTextTitle.setText(R.string.file_type_picture_display); 
                    } else if (mFileType.equals("file_type_apk")) {
                        mTextTitle.setText(R.string.file_type_apk_display); 
                    } 
                }
                
                // A null or empty result shows the empty view, and anything else goes to
                // changeLayout with the row from mPos.
                if (result == null || result.size() == 0) {
                    showEmpty(true);
                    mAdapter.refreshData(result);
                } else {
                    showEmpty(false);
                    changeLayout(result, mPos);
                    Log.v(TAG, "mPos : " + mPos);
                }
                // The saved scroll state for this path is applied 50 ms later, after the new rows
                // have been laid out; a path with no saved state is skipped.
                if (mListState.size() > 0) {
                    mAbsListView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Parcelable p = mListState.get(mParams[0]);
                            if(p != null){
                                mAbsListView.onRestoreInstanceState(p);
                            }
                        }
                        
                    }, 50);
                }
                
                // The disk list marks the top level. Clearing the caches and setting mCurrentPath
                // to null is what the rest of the activity reads as the top level.
                if (mIsRoot) {
                    mTextTitleDes.setVisibility(View.VISIBLE);
                    mCachPath.clear();
                    mListState.clear();
                    mCurrentPath = null;
                } 
            }
        }

        /**
         * Keeps only disks whose info could be built and reports them as readable. After a cancel
         * it returns the partial list, which onPostExecute discards.
         */
        private ArrayList<Object> getDiskList() {
            List<String> diskList = FileUtils.getReadableDisks(DiskListActivity.this, 3);
            ArrayList<Object> result = new ArrayList<Object>();
            for (String path : diskList) {
                if (mCanceled) {
                    break;
                }
                FileInfo fileInfo = FileUtils.GetFileInfo(path, true);
                if (fileInfo != null && fileInfo.canRead) {
                    result.add(fileInfo);
                }
            }
            return result;
        }

        /**
         * Returns null when the path is missing, is not a directory, or cannot be listed, and
         * onPostExecute then shows the empty view. The screening preference defaults to 1, the all
         * category. Entries must pass isNormalFile and shouldShowFile, hidden files follow the
         * setting, and the list is only sorted when the load was not cancelled.
         */
        private ArrayList<Object> getFileList(String path) {
            File file = new File(path);
            ArrayList<Object> result = null;
            if (file.exists() && file.isDirectory()) {
                int flag = getSharedPreferences(getPackageName(), 0).getInt("type_screening", 1);
                FilenameFilter filter = getFilter(flag);
                File[] files = null;
                if (filter != null) {
                    files = file.listFiles(filter);
                } else {
                    files = file.listFiles();
                }
                if (files != null) {
                    result = new ArrayList<Object>();
                    for (File f : files) {
                        if (mCanceled) {
                            break;
                        }
                        String filePath = f.getAbsolutePath();
                        if (FileUtils.isNormalFile(filePath) && FileUtils.shouldShowFile(filePath)) {
                            FileInfo lFileInfo = FileUtils.GetFileInfo(f, null, Settings
                                    .instance().getShowDotAndHiddenFiles(), false);
                            if (lFileInfo != null) {
                                result.add(lFileInfo);
                            }
                        }
                    }
                    
                    if (!mCanceled) { 
                        result = FileUtil.getSortList(DiskListActivity.this, result, true);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Possible copy targets: all usable disks minus the first disk whose path is a prefix of the
     * item's path. With disks /d1 and /d2 and an item /d1/x the result is /d2. An empty list
     * disables copying in the menu.
     */
    private List<String> getCopyDisks(FileInfo info) {
        List<String> copyDisks = new ArrayList<String>();
        copyDisks.addAll(FileUtils.getAllUsableDisks(this, 3));
        for(int i = 0; i < copyDisks.size(); i ++){
            String disk = copyDisks.get(i);
            if(info.filePath.startsWith(disk)){
                copyDisks.remove(i);
                break;
            }
        }
        return copyDisks;
    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        String[] values = new String[2];
        // Reloads for the new configuration, keeping the selected row inside a folder and using
        // row 0 for the disk list.
        hideMenuPromptText(false);
        if(mCurrentPath != null){
            values[0] =  mCurrentPath;
            values[1] = String.valueOf(mShowContentView.getSelectedItemPosition());
        }else{
            values[0] =  ROOTPATH;
            values[1] = String.valueOf(0);
        }
        
        if(mLoadFilesTask != null){
            mLoadFilesTask.cancelTask(true);
        }
        
        mListState.put(mCurrentPath, getListStatus());
        mLoadFilesTask = new LoadFilesTask();
        mLoadFilesTask.execute(values);
        // The device count is only recomputed if the subtitle is showing, and any open status
        // dialog is dismissed.
        if (mTextTitleDes.getVisibility() == View.VISIBLE) {
            displayDevicesCounts();
        }
        
        if(mShowStatusDialog != null){
            mShowStatusDialog.dismiss();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Only inside a disk does the menu key open the action dialog. The selected row and item
        // are stored first, because delete reloads, upload, copy and the account callback all read
        // mSelectPos or mSelectItem later.
        if (keyCode == KeyEvent.KEYCODE_MENU && !isRootPath()) {
            mSelectPos = mShowContentView.getSelectedItemPosition();
            FileInfo info = (FileInfo) mShowContentView.getSelectedItem();
            mSelectItem = info;
            mMenuActionDialog = new MenuActionDialog(this, R.style.MenuDialog, info);
            mMenuActionDialog.canSortByTime(true);
            mMenuActionDialog.setOnEventChangedListener(this);
            mMenuActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Focus comes back when the menu closes, unless the disk chooser was just
                    // opened from it.
                    if (!mShowSelectView) {
                        lightFocus(true);
                    }
                }
            });
    
            // With no selected item the dialog opens without any of the item-specific options set.
            if (info == null) {
                if (!isRootPath()) { 
                    lightFocus(false);
                    mMenuActionDialog.show();
                }
            } else {
                mMenuActionDialog.isRoot(isRootPath());
                mMenuActionDialog.isDisk(true);
                // Upload is offered for files only, and copy only when at least one other usable
                // disk exists.
                mMenuActionDialog.canUpload(!info.isDir());
                boolean canCopy = false;
                List<String> diskList = getCopyDisks(info);
                if(diskList != null && diskList.size() > 0){
                    canCopy = true;
                }
                // A folder that can be copied gets its size computed in the background. The result
                // reaches mFolderSize, mSizeOverFlow and mLoadFileFinish through the listener
                // callbacks. Any earlier size task is cancelled first, and its results dropped.
                if (canCopy && info.isDir()){
                    if(mUpdateInfoTask != null){
                        mUpdateInfoTask.cancelTask();
                    }
                    // Resetting the size to -1 makes selectDisk refuse until the new size has been
                    // reported.
                    mFolderSize = -1;
                    mLoadFileFinish = false;
                    mUpdateInfoTask = new GetFolderInfoTask();
                    mUpdateInfoTask.setListener(this);
                    mUpdateInfoTask.execute(new File(info.filePath));
                }
                mMenuActionDialog.canCopy(canCopy);
                lightFocus(false);
                mMenuActionDialog.show();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Any mount-state change closes the menu. Inside a folder, an event whose mount path is not a
     * prefix of mCurrentPath is then ignored: viewing /s/u1/m, an event for /s/u2 changes nothing
     * more. Otherwise, and always at the top level, the navigation caches are cleared, the disk
     * list is reloaded with mMountHappen set, and the device count is refreshed 100 ms later.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                    || action.equals(Intent.ACTION_MEDIA_REMOVED)) {
                if (mMenuActionDialog != null) {
                    mMenuActionDialog.dismiss();
                }
                Uri uri = intent.getData();
                if(uri != null){
                    String path = uri.getPath();
                    if (mCurrentPath != null) {
                        if (!mCurrentPath.startsWith(path)) {
                            return;
                        }
                    }
                }
                if (mLoadFilesTask != null) {
                    mLoadFilesTask.cancelTask(true);
                }
                mCachPath.clear();
                mListState.clear();
                mCurrentPath = null;
                mMountHappen = true;
                mLoadFilesTask = new LoadFilesTask();
                mLoadFilesTask.execute(ROOTPATH);
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        displayDevicesCounts();
                    }

                }, 100);
            }
        }
    };

    /**
     * Rebinds the list rows; called whenever copy or upload state changes or a status dialog opens
     * or closes.
     */
    private void showStatusIcon(){
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Refused when the item is the target of a running copy or the copy service is busy. If either
     * check throws, the error is logged and the chooser still opens.
     */
    private void onOperationSendTo(FileInfo info){
        try {
            
            boolean underCopy = CopyServiceProxy.instance().isTargetUnderCopyStatus(info);
            if(underCopy){
                //该item为复制中的目标目录
                showToast(R.string.toast_disable_copy_under_copy_status);
                return;
            }
            
            boolean isCopyTaskRunning = CopyServiceProxy.instance().hasRunningTask();
            if(isCopyTaskRunning){
                //复制服务有个任务正在运行
                showToast(R.string.toast_copy_task_is_running); 
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        selectDisk(info);
    }
    
    /**
     * Size of the selected folder from the size task; -1 means not reported yet. It is sent to the
     * chooser and passed to the status dialog.
     */
    private long mFolderSize = -1;
    /**
     * Launches the disk chooser with request code 101, which onActivityResult matches. A folder
     * whose size is still -1 gets a toast instead. The file size in the extras is the folder total
     * or the file's own size.
     */
    private void selectDisk(FileInfo info){
        try {
            Intent intent = new Intent(DiskListActivity.this, TargetDiskChooser.class);
            intent.setAction("com.letv.downloads.CHOOSE_DISK");
            if (info.isDir()){
                if (mFolderSize == -1){
                    showToast(R.string.load_file_not_finish); 
                    return;
                }
                intent.putExtra(EXTRA_FILE_SIZE, mFolderSize);
            }else{
                intent.putExtra(EXTRA_FILE_SIZE, info.fileSize);
            }
            intent.putExtra(EXTRA_ISDIR, info.isDir());
            intent.putExtra(EXTRA_SIZE_OVERFLOW, mSizeOverFlow);
            intent.putExtra(EXTRA_FILE_PATH, info.filePath);
            startActivityForResult(intent,
                    101);
            // Set so the onResume after the chooser does not reload, and the overflow flag is
            // reset once it has been sent.
            mShowSelectView = true;
            lightFocus(false);
            mSizeOverFlow = false;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showToast(R.string.toast_download_failed);
        }
    }
    
    /**
     * Dispatches the code chosen in the menu dialog for the item stored in mSelectItem; the codes
     * are listed inline.
     */
    @Override
    public void onOperationChanged(int operation, Object data) {
        FileInfo info = (FileInfo) data;
        switch (operation) {
            case 1: // delete
                confirmDeleteDialog(false, info);
                break;
            case 2: // upload
                try {
                    boolean underCopy = CopyServiceProxy.instance().isSourceUnderCopyStatus(info);
                    if (underCopy) {
                        // 该item为复制中的source目录
                        showToast(R.string.toast_disable_upload_when_copy_status);

                        return;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                
                // Upload is refused for the source of a running copy and needs a network
                // connection. If the copy check throws RemoteException, the error is logged and
                // the upload goes ahead.
                if (CloudUtils.isNetworkConnected(this)) {
                    onOperationUploadFile(info);
                } else {
                    showToast(R.string.toast_network_disconnected);
                }
                
                break;
            case 3: // copy to another disk
                // Copy is refused while the item has an upload entry, and for a folder until the
                // size task has finished.
                UploadInfo uploadInfo = LetvCloudModel.instance().getUploadInfoByPaths(info.filePath);
                if(uploadInfo != null){
                    showToast(R.string.toast_disable_copy_under_upload_status);
                } else {
                    if (info.isDir() && !mLoadFileFinish) {
                        showToast(R.string.load_file_not_finish); 
                    } else {
                        onOperationSendTo(info);
                    }
                }
                break;
            case 7: // upload status
                // Status dialog action 2 is used for uploads and 1 for copies, matching the other
                // callers.
                showOperationStatus(data, 2);
                
                break;
            case 8: // copy status
                showOperationStatus(data, 1);
                break;
            case 9: // unmount
                showToast(R.string.toast_unmounting);
                // Shows the unmounting toast and hands the path to a new UnmountThread.
                UnmountThread ut = new UnmountThread(info.filePath);
                ut.start();
                break;
        }

    }
    
    /**
     * Opens the status dialog for the item with the last reported folder size. Its dismiss sets
     * mDialogDismiss, which makes the next upload-finished message skip its toast.
     */
    private void showOperationStatus(Object info, int action){
        showStatusIcon();
        mShowStatusDialog = new ShowStatusDialog(this, R.style.StatusDialog, (FileInfo)info, action, mFolderSize);
        mShowStatusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialogDismiss = true;
                showStatusIcon();
            }
        });
        mShowStatusDialog.show();
    }
    
    /**
     * Refuses an item that is the target of a running copy, or any upload while one is running,
     * then clears the upload tasks. If a check throws, the error is logged and the flow continues
     * to the login check.
     */
    private void onOperationUploadFile(FileInfo info){
        try {
            boolean underCopy = CopyServiceProxy.instance().isTargetUnderCopyStatus(info);
            if (underCopy) {
                // 该item为复制中的target目录
                showToast(R.string.toast_disable_upload_under_copy_status);

                return;
            }

            boolean isUploadTaskRunning = UploadServiceProxy.instance().hasRunningTask();
            if (isUploadTaskRunning) {
                // 上传服务有个任务正在运行
                showToast(R.string.toast_upload_task_is_running);
                return;
            }

            isUploadTaskRunning = UploadServiceProxy.instance().hasRunningTask();
            if (isUploadTaskRunning) {
                // 上传服务有个任务正在运行
                showToast(R.string.toast_upload_task_is_running);
                return;
            }
            
            UploadServiceProxy.instance().cleanAllUploadTasks();

        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // An empty token starts the add-account flow with this activity as callback; its run
        // method retries the upload once logged in. Otherwise the token is stored and uploadInit
        // is sent. Both the empty-token path and a failed start send 1002 to mHandler.
        LoginCheckTask task = new LoginCheckTask(new LoginCheckTask.OnLoginCheckListener() {
            
            @Override
            public void onLoginChecked(String token) {
                if(TextUtils.isEmpty(token)){ 
                    AccountUtils.getInstance().addAccount(DiskListActivity.this, DiskListActivity.this);
                    mHandler.sendEmptyMessage(1002);
                } else {
                    LetvCloudModel.instance().setAuthToken(token);
                    if (!doUploadFile()) {
                        mHandler.sendEmptyMessage(1002);
                    }
                }
            }
        }, mHandler);
        
        task.execute();
        // The checking dialog is requested once the login check has started.
        sendShowDialogMessage(R.string.upload_checking_file);
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        // Matches the chooser request from selectDisk. Focus returns in every case, and the copy
        // only starts on RESULT_OK with data.
        if (requestCode == 101) {
            lightFocus(true);
            if (resultCode == Activity.RESULT_OK && data != null) {
                String target = data.getStringExtra(EXTRA_TARGET);
                Log.i(TAG, "onActivityResult, target = " + target);
                List<String> disks = new ArrayList<String>();
                disks.addAll(FileUtils.getAllUsableDisks(this,
                        0));
                boolean isExist = false;
                // The target is compared case-insensitively with the usable disks. The free space
                // check only runs when it matches one of them, and the copy is queued either way.
                for (String path : disks) {
                    if (path.equalsIgnoreCase(target)) {
                        isExist = true;
                        break;
                    }
                }
                FileInfo info = (FileInfo) mSelectItem;
                if(isExist) {
                    File copyFile = new File(info.filePath);
                    long size = 0;
                    if (copyFile.isDirectory()) {
                        // The size is computed here, on the calling thread, from the file system
                        // rather than taken from mFolderSize.
                        size = FileUtils.getFolderSize(copyFile);
                    } else 
                        size = copyFile.length();
                    
                    Log.d(TAG, "The copy file size :"+FileUtils.convertStorage(size, getApplicationContext()));
                    if (!checkMemoryStatus(size, target)) {
                        showToast(getString(R.string.toast_copy_disk_is_full));
                        return;
                    }
                }

                try {
                    // The listener is registered after the task has been queued, so
                    // onCopyFileFinished reports this copy, and the copy status dialog is then
                    // opened.
                    CopyServiceProxy.instance().addCopyTask(info, target);
                    CopyServiceProxy.instance().registerCopyListener(this);
                    showOperationStatus(mSelectItem, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Allows the copy only when copySize is below table[1] and the remainder, table[1] minus
     * copySize, is more than 30 percent of table[0]. With table[0] 1000 and table[1] 500, a size
     * of 150 gives 35 and is allowed, while 250 gives 25 and is refused. A null table refuses.
     */
    private boolean checkMemoryStatus(long copySize , String target){
        boolean canCopy = false;
        long[] table = FileUtils.getLocalMemoryStatus(target);
        if(table!= null && copySize < table[1]){
            int percent = (int)(((double)(table[1] - copySize) / table[0]) * 100);
            Log.d(TAG, "After copy, the free size percent = " + percent);
            if(percent > 30){
                canCopy = true;
            }
        }

        return canCopy;
    }
    
    /**
     * Reloads the current folder, or the disk list, at row 0. getFileList sorts every load through
     * getSortList.
     */
    @Override
    public void onSortChanged(int sort) {
        super.onSortChanged(sort);
        if (mLoadFilesTask != null) {
            mLoadFilesTask.cancelTask(true);
        }
        String[] value = new String[2];
        value[0] = mCurrentPath != null ? mCurrentPath : ROOTPATH;
        value[1] = String.valueOf(0);
        mLoadFilesTask = new LoadFilesTask();
        mLoadFilesTask.execute(value);
    }

    @Override
    public void taskStarted(HttpTask task) {

    }


    /**
     * Only the upload-init response is handled. On ok the selected item's path, app key and upload
     * token are queued in the upload service and the upload status dialog opens. Error codes map
     * to toasts, 7 and 6 show nothing, and 1014 and 1021 open the account flow. 1000 is sent to
     * mHandler for every upload-init response.
     */
    @Override
    public void taskCompleted(HttpTask task, Response obj) {
        if (task != null && task.getRequest() != null) {
            Log.d(TAG, "==========================task completed for request: "
                    + task.getRequest().getURL());
            switch (obj.getRequestType()) {

                case REQ_TYPE_UPLOAD_INIT:
                    if (obj.mResult.mResult.equals("ok")) {
                        Log.d(TAG, "================upload init successfully");
                        FileInfo info = (FileInfo) mSelectItem;
                        UploadInfo ui = new UploadInfo();
                        ui.mLocalPath = info.filePath;
                        ui.mAppKey = obj.mResult.mUploadAppKey;
                        ui.mUploadToken = obj.mResult.mUploadToken;
                        try {
                            UploadServiceProxy.instance().addUploadTask(ui);
                            showOperationStatus(mSelectItem, 2);
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (obj.mResult.mErrorCode == 300003){
                        showToast(getString(R.string.toast_file_exist));
                    } else if (obj.mResult.mErrorCode == 802
                            || obj.mResult.mErrorCode == 803) {
                        showToast(getString(R.string.toast_server_upload_error));
                    } else if (obj.mResult.mErrorCode == 7 || obj.mResult.mErrorCode == 6){
                        // no message for these codes
                    } else if (obj.mResult.mErrorCode == 113 ){
                        showToast(getString(R.string.toast_user_no_space));
                    } else if (obj.mResult.mErrorCode == 210 ){
                        showToast(getString(R.string.toast_bad_file_size)); 
                    } else if (obj.mResult.mErrorCode == 1014 || obj.mResult.mErrorCode == 1021 ){
                        AccountUtils.toAccount(this, 1);
                    } else if (obj.mResult.mErrorCode == 300013 ){
                        showToast(getString(R.string.space_not_enough));
                    } else {
                        showToast(getString(R.string.toast_server_upload_error));
                    }
                    mHandler.sendEmptyMessage(1000);
                    break;
            }
        }
    }

    /**
     * Any HTTP failure shows the no-response toast and sends 1000 to mHandler, like a completed
     * response.
     */
    @Override
    public void taskFailed(HttpTask task, Throwable ex) {

        showToast(R.string.toast_server_not_response);
        mHandler.sendEmptyMessage(1000);
    }

    @Override
    public void taskCancelled(HttpTask task) {
    }
    
    /**
     * Sends the upload-init request for the selected item with this activity as TaskListener, so
     * the answer arrives in taskCompleted or taskFailed. False means the request was not started.
     */
    private boolean doUploadFile(){
        FileInfo info = (FileInfo) mSelectItem;
        return LetvCloudApiManager.getInstance().uploadInit(info.filePath, this, mHandler);
    }


    /**
     * Callback of the add-account flow. The future is not read; if a login now exists, the whole
     * upload flow restarts, checks included, for the selected item.
     */
    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        if (AccountUtils.getInstance().isLoginIn()) {
            Log.d(TAG, "===login successfully");
            FileInfo info = (FileInfo) mSelectItem;
            onOperationUploadFile(info);
        }else{
            Log.d(TAG, "===failed to login");
        }
    }

    @Override
    public void onUploadInfoUpdated() {
        
    }

    /**
     * Rebinds the rows on the UI thread and passes the result to mHandlerUpload as code 1, where
     * the toast and cleanup happen.
     */
    @Override
    public void onUploadTaskFinished(String filepath, Response result) {
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
               showStatusIcon();
            }
            
        });
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = result;
        mHandlerUpload.sendMessage(msg);
    }

    /**
     * On the UI thread, rebinds the rows, asks the copy service to cancel its copy task, then
     * shows a toast for a cancelled or finished copy.
     */
    @Override
    public void onCopyFileFinished(String targetPath, boolean isCancelled) {
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
                
                showStatusIcon();
                try {
                    CopyServiceProxy.instance().cancelCopyTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showToast(isCancelled?R.string.toast_copy_cancelled:R.string.toast_copy_finished);
            }
        });
    }

    @Override
    public void onUploadTaskCancelled(String filepath) {
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
                showStatusIcon();
            }
            
        });
    }

    @Override
    public void onProgressUpdated(int mProgress, long speed) {
        
    }

    /**
     * Shows the quick-upload toast through handler code 4.
     */
    @Override
    public void onQuickUpload(String filepath) {
        mHandlerUpload.sendEmptyMessage(4);
    }
    
    /**
     * Stores the first argument as mFolderSize; the second argument is not used.
     */
    @Override
    public void onFolderInfoUpdated(long fileSize, long size){
        mFolderSize = fileSize;
    }
    
    /**
     * Stored until selectDisk forwards it to the chooser.
     */
    @Override
    public void onFileSizeOverFlow(boolean overflow){
        mSizeOverFlow = overflow;
    }
    
    /**
     * Gates folder copying in onOperationChanged.
     */
    @Override
    public void onLoadFileFinish(boolean finish){
        mLoadFileFinish = finish;
    }

}
