/*
 * Lets the user pick a storage disk as the target for a file or folder and returns the chosen disk
 * path to the caller as the activity result. setupViews reads the launch intent's extras into
 * fields and wires a GalleryView to a DiskChooserAdapter over mDiskList. updateDiskList rebuilds
 * that list on every resume and on each media mount, unmount or bad-removal broadcast. A click on
 * a disk runs onListItemClick, which checks free space, a 30% reserve on local storage and a 4 GiB
 * single-file limit on one filesystem type before it sets RESULT_OK and finishes.
 */
package com.renmetor.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.widget.LetvFocusView;
import com.letv.widget.LetvPercentView;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TargetDiskChooser extends Activity{
    private static final String TAG = "TargetDiskChooser";
    /**
     * Shared with mDiskAdapter, which gets this same list; updateDiskList clears and refills it in
     * place, so the adapter must not be given a new list.
     */
    private List<DiskInfo> mDiskList = new ArrayList<DiskInfo>();
    private DiskChooserAdapter mDiskAdapter;
    private GalleryView mTargetList;
    private TextView mTextDiskSize;
    /**
     * Stays 0 when the caller sends no size extra, so the plain space check then passes any disk.
     */
    private long mFileSize;
    private String mFilePath;
    private boolean mIsDir = false;
    private boolean mSizeOverFlow = false;
    /**
     * Becomes true when either the ISDIR or the SIZE_OVERFLOW extra is present; it gates both the
     * source-disk exclusion and the overflow check.
     */
    private boolean mHasSizeInfo = false;
    private View mViewPre, mViewNext;
    protected LetvFocusView mViewFocus;
    /**
     * Holds the position from the previous onSelectionChanged call, so the percent views are
     * refreshed only when the selection actually moves.
     */
    private int mLastSelectPos = 0;
    private boolean mSelectDisk = false;

    private IntentFilter mIntentFilter;
    /**
     * Registered only between onResume and onPause, so disk changes made while paused are picked
     * up by the updateDiskList call in onResume instead.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.v(TAG, "received broadcast:" + intent.toString());
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                // updateDiskList touches views, so the rebuild is run through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDiskList();
                    }});

            }
        }
    };
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity and closes the chooser when system dialogs are dismissed.
     */
    private final BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.v(TAG, "close broadcast:" + intent.toString());
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.target_disk_chooser);
        setupViews();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mIntentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file: data URI, and a filter without a matching data scheme
        // would not match them.
        mIntentFilter.addDataScheme("file");
        
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(mCloseReceiver, filter);
    }

    private void setupViews() {
        mTextDiskSize = (TextView) findViewById(R.id.text_disk_size);
        mTargetList = (GalleryView) findViewById(R.id.target_list);
        mViewFocus = (LetvFocusView) findViewById(R.id.focus_view);
        mTargetList.setGridFocus(mViewFocus);
        mViewPre = findViewById(R.id.pre);
        mViewNext = findViewById(R.id.next);
        
        final Intent intent = getIntent();
        // A missing launch intent is treated as a caller error and aborts creation.
        if (intent == null) {
            throw new IllegalArgumentException();
        }

        String title = intent.getStringExtra("com.letv.downloads.EXTRA_TITLE");
        setTitle(!TextUtils.isEmpty(title) ? title
                : getString(R.string.target_chooser_title_default));

        String filename = intent.getStringExtra("com.letv.downloads.EXTRA_FILE_NAME");
        // Size in bytes of what is to be copied; it is compared against each disk's usable space
        // on click.
        mFileSize = intent.getLongExtra("com.letv.downloads.EXTRA_FILE_SIZE", 0);
        Log.d(TAG, "title=" + title + " filename=" + filename + " filesize=" + mFileSize);

        if (intent.hasExtra("com.letv.filemanager.EXTRA_ISDIR")) {
            mIsDir = intent.getBooleanExtra("com.letv.filemanager.EXTRA_ISDIR", false);
            mHasSizeInfo = true;
        }
        if (intent.hasExtra("com.letv.filemanager.EXTRA_SIZE_OVERFLOW")) {
            mSizeOverFlow = intent.getBooleanExtra("com.letv.filemanager.EXTRA_SIZE_OVERFLOW",
                    false);
            mHasSizeInfo = true;
        }
        if (intent.hasExtra("com.letv.downloads.EXTRA_FILE_PATH")) {
            mFilePath = intent.getStringExtra("com.letv.downloads.EXTRA_FILE_PATH");
        }
        mSelectDisk = intent.getBooleanExtra("com.letv.downloads.EXTRA_SELECT_DISK", false);

        mDiskAdapter = new DiskChooserAdapter(mTargetList, this, mDiskList, mFileSize);
        mTargetList.setAdapter(mDiskAdapter);
        mTargetList.setListener(new GalleryView.ChangeSelectionListener() {
            @Override
            public void onItemSelectionChanged(int pos) {
            }

            @Override
            public void onSelectionChanged(boolean focus, int pos) {
                // The listener can fire before the views and adapter exist, so it returns early.
                if (mTargetList == null || mDiskAdapter==null) {
                    return;
                }
                int curPos = mTargetList.getSelectedItemPosition();
                int itemCount = mDiskAdapter.getCount();
                // Example with three items: at position 0 only the next arrow shows, at position 1
                // both show, and at position 2 only the previous arrow shows.
                if (curPos == 0) {
                    mViewPre.setVisibility(View.INVISIBLE);
                } else {
                    mViewPre.setVisibility(View.VISIBLE);
                }
                if (curPos < itemCount-1) {
                    mViewNext.setVisibility(View.VISIBLE);
                } else {
                    mViewNext.setVisibility(View.INVISIBLE);
                }
                // With zero or one disk there is nowhere to move, so both arrows are hidden
                // regardless of the checks above.
                if(itemCount <= 1){
                    mViewPre.setVisibility(View.INVISIBLE);
                    mViewNext.setVisibility(View.INVISIBLE);
                }
                
                if (mLastSelectPos != pos) {//布局中有的LetvPercentView为GONE需要强制刷新view
                    // Only the children currently attached to the gallery are refreshed, and each
                    // may hold up to three percent views.
                    int childCount = mTargetList.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        final View child = mTargetList.getChildAt(i);
                        LetvPercentView v1 = (LetvPercentView)child.findViewById(R.id.view_storage1);
                        if (v1 != null) {
                            v1.refreshView();
                        }
                        v1 = (LetvPercentView)child.findViewById(R.id.view_storage2);
                        if (v1 != null) {
                            v1.refreshView();
                        }
                        v1 = (LetvPercentView)child.findViewById(R.id.view_storage3);
                        if (v1 != null) {
                            v1.refreshView();
                        }
                    }
                }
                mLastSelectPos = pos;
            }});
        mTargetList.setOnLayoutClickListener(new GalleryView.OnLayoutClickListener() {

            @Override
            public void onLayoutdClick(DiskInfo disk) {
                onListItemClick(disk);
            }});
        mViewPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The focus view is hidden while the gallery moves, and the new index is clamped
                // so that going back from position 0 stays at 0.
                mViewFocus.setVisibility(View.INVISIBLE);
                int curItem = mTargetList.getSelectedItemPosition();
                curItem --;
                if(curItem < 0){
                    curItem = 0;
                }                
                mTargetList.setSelection(curItem);
                mTargetList.setPos(curItem*3);
            }
        });
        mViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewFocus.setVisibility(View.INVISIBLE);
                int curItem = mTargetList.getSelectedItemPosition();
                curItem ++;
                // Clamps at the last item, so pressing next on the final disk leaves the selection
                // where it is.
                if(curItem >= mDiskAdapter.getCount()){
                    curItem = mDiskAdapter.getCount()-1;
                }                
                mTargetList.setSelection(curItem);
                mTargetList.setPos(curItem*3);
            }
        });

    }
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mCloseReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, and the list is rebuilt each time
        // the activity returns to the front.
        registerReceiver(mReceiver, mIntentFilter);
        updateDiskList();
    }

    /**
     * Rebuilds mDiskList from the usable disks, skipping blank paths, paths that no longer exist
     * and, when size info was given, the disk holding the source path. It then refreshes the
     * adapter, count label, focus and arrows.
     */
    private void updateDiskList() {
        mDiskList.clear();
        List<String> diskList = new ArrayList<String>();
        diskList.addAll(FileUtils.getAllUsableDisks(this,3));
        Log.i(TAG,"update disk list size="+diskList.size());
        for (int i = 0; i < diskList.size(); i ++) {
            String disk = diskList.get(i);
            if (TextUtils.isEmpty(disk)) {
                continue;
            }
            File diskFile = new File(disk);
            if (!diskFile.exists()) {
                continue;
            }
            DiskInfo diskInfo = new DiskInfo();
            diskInfo.diskPath = diskFile.getAbsolutePath();

            // When size info is present, the disk holding the source path is left out so the file
            // can't be sent to the disk it is already on. This is a path-component prefix test on
            // the absolute path.
            if (mHasSizeInfo && mFilePath != null
                    && (mFilePath.equals(diskInfo.diskPath)
                    || mFilePath.startsWith(diskInfo.diskPath + File.separator))) {
                continue;
            }
            diskInfo.name = FileUtils.getStorageName(this, disk, diskFile.getAbsolutePath());
            // Index 0 of the returned array is read as total space and index 1 as usable space.
            long[] memoryStatus = FileUtils.getLocalMemoryStatus(disk);
            diskInfo.totalSpace = memoryStatus[0];
            diskInfo.usableSpace = memoryStatus[1];

            mDiskList.add(diskInfo);
        }
        // The adapter is notified before the empty-list toast so that the gallery no longer shows
        // stale entries.
        mDiskAdapter.notifyDataSetChanged();
        if (mDiskList.size() == 0) {
            Toast.makeText(this, getString(R.string.toast_no_available_device),
                    Toast.LENGTH_LONG).show();
        }
        // Shows how many disks are listed, including 0 when none qualify.
        mTextDiskSize.setText(String.format(getString(R.string.disk_size),mDiskList.size()));
        mTargetList.post(new Runnable() {//这里要延迟处理  否则gridview 没有被测量
            @Override
            public void run() {
                // When nothing is selected, for example after the list becomes empty, the focus
                // frame is hidden instead of being moved.
                View selectView = mTargetList.getSelectedView();
                if (selectView != null) {
                    mTargetList.setFocus();
                } else {
                    mTargetList.getFocusView().setVisibility(View.GONE);
                }
            }});
        // updateDiskList does not go through a selection change, so the listener is called by hand
        // to reset the arrows for the new item count.
        GalleryView.ChangeSelectionListener listener = mTargetList.getSelectionListener();
        if (listener != null) {
            listener.onSelectionChanged(true, mTargetList.getSelectedItemPosition());
        }
    }

    /**
     * Runs a chain of checks, and any failing check marks the disk with isTip, redraws it through
     * the adapter and shows a toast without closing. Only a disk that passes every check is
     * returned.
     */
    private void onListItemClick(DiskInfo disk) {
        try {
            Log.v(TAG, "disk:" + disk );
            // Example: a 5 GB file on a disk with 4 GB usable fails here; exactly 5 GB usable
            // passes.
            if (disk.usableSpace < mFileSize) {
                disk.isTip = true;
                mDiskAdapter.notifyDataSetChanged();

                Toast.makeText(this, this.getString(R.string.not_enough_space),
                        Toast.LENGTH_SHORT).show();
            } else {
                // 本地存储至少保留30%的磁盘空间给系统用
                if ("LOCAL".equalsIgnoreCase(FileUtils.getDevType(disk.diskPath))) {
                    // Example: total 100 GB and usable 40 GB gives 40 - 30 = 10 GB, so an 8 GB
                    // file passes and a 12 GB file fails. With only 25 GB usable the result is -5
                    // GB, which takes the negative branch.
                    long maxFileSize = (long) (disk.usableSpace - 0.3 * disk.totalSpace);
                    if (maxFileSize < 0) {
                        disk.isTip = true;
                        mDiskAdapter.notifyDataSetChanged();

                        Toast.makeText(this, this.getString(R.string.not_enough_local_space_pre),
                                Toast.LENGTH_LONG).show();
                        return;
                    } else if (mFileSize > maxFileSize) {
                        disk.isTip = true;
                        mDiskAdapter.notifyDataSetChanged();

                        // The toast reports the largest size that would still fit, formatted for
                        // display.
                        String nodeSpace = FileUtils.convertStorage(maxFileSize, this);
                        Toast.makeText(this,
                                this.getString(R.string.not_enough_local_space_post, nodeSpace),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Applies only when getDevFsType reports 1. A single file of 4294967296 bytes (4
                // GiB) or more is refused, while 4294967295 bytes passes. A folder is refused only
                // if the caller set SIZE_OVERFLOW, because its contents are not measured here.
                if (mHasSizeInfo
                        && FileUtils.getDevFsType(disk.diskPath) == 1
                        && ((mIsDir && mSizeOverFlow) || (!mIsDir && mFileSize >= 4294967296L))) {
                    int resId = mIsDir ? R.string.folder_overlow
                            :R.string.file_overlow;
                    Toast.makeText(TargetDiskChooser.this, getString(resId), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    // The caller reads the chosen disk's absolute path from this extra.
                    intent.putExtra("com.letv.downloads.EXTRA_TARGET", disk.diskPath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
