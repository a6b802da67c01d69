/*
 * Lists APK files found on one storage volume in a FileGridView and hands the chosen file to the
 * system package installer. The storage path and display name come from the launching intent, and
 * ApkFileAdapter is built from that path to supply each item's file path and label. Between
 * onStart and onStop the adapter's timer task runs and a media receiver listens: a media scan
 * starting restarts the adapter's scan, and removal of this volume clears the list and closes the
 * screen. Focus changes put the file name and app label on the bottom line, while startWait and
 * stopWait swap the progress bar against the empty view or the APK count.
 */
package com.renmetor.filemanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmetor.filemanager.apklist.ApkFileAdapter;
import com.renmetor.filemanager.apklist.ApkInfo;
import com.renmetor.filemanager.apklist.ApkUtil;
import com.renmetor.filemanager.util.FileUtils;
import com.renmetor.filemanager.widget.FileGridView;

import java.io.File;

public class ApkListActivity extends Activity implements AdapterView.OnItemClickListener, FileGridView.ChangeSelectionListener,
View.OnClickListener {

    private static final String LOG_TAG = "ApkListActivity";
    /**
     * Replaced in onCreate by the intent extra, which may be null; matchStorage guards against
     * that.
     */
    private String mStoragePath = "/mnt/sda";
    private FileGridView mListView;
    private ApkFileAdapter mAdapter;
    private View mEmptyView;

    private TextView mFileTitle;
    private TextView mFileCount;
    private TextView mFileName;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_apk);

        Intent intent = getIntent();
        // Read before the adapter is created because the adapter is built for this path.
        mStoragePath = intent.getStringExtra(FileUtils.STORAGE_PATH_KEY);
        String storageName = intent.getStringExtra(FileUtils.STORAGE_NAME_KEY);
        Log.d(LOG_TAG, "===storagePath===" + mStoragePath);

        mListView = (FileGridView) findViewById(R.id.file_list);
        mFileTitle = (TextView) findViewById(R.id.text_title);
        mFileCount = (TextView) findViewById(R.id.text_apk_count);
        mFileName = (TextView) findViewById(R.id.text_bottom);
        mEmptyView = findViewById(R.id.empty_view);

        mFileTitle.setText(storageName);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_wait);

        View focusView = (View) findViewById(R.id.focusview);
        mListView.setFocusView(focusView);

        mAdapter = new ApkFileAdapter(this, mStoragePath);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Selection callbacks from the grid drive the bottom text line through onSelectionChanged.
        mListView.setListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startInstallActivity(position);
    }

    /**
     * Shared by grid item clicks and onClick; a null path from the adapter means nothing is
     * launched.
     */
    public void startInstallActivity(int position) {
        String apkPath = mAdapter.getItem(position);
        Log.d(LOG_TAG, "===position,apkPath===" + position + "," + apkPath);
        if (apkPath != null) {
            Uri uri = Uri.fromFile(new File(apkPath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package-archive MIME type on a file URI is what routes this ACTION_VIEW intent
            // to the package installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mOrderByID is a static field of ApkUtil, so this choice, made again on every start from
        // whether the media scanner is running, is seen by every ApkUtil caller in the process.
        if (ApkUtil.isMediaScannerScanning(this)) {
            ApkUtil.mOrderByID = true;
        } else {
            ApkUtil.mOrderByID = false;
        }

        // The timer task and receiver start here and stop in onStop, so neither outlives the
        // visible activity.
        mAdapter.startTimerTask();
        registerMountReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAdapter.stopTimerTask();
        unregisterMountReceiver();
    }

    private void registerMountReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        // Media broadcasts carry a file URI as their data; without a data scheme the filter would
        // not match them.
        intentFilter.addDataScheme("file");
        registerReceiver(mReceiver, intentFilter);
    }


    private void unregisterMountReceiver() {
        // Any exception, such as from a receiver that is not registered, is ignored so onStop
        // still completes.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    /** Whether the media event is about the disk this list shows. */
    private boolean matchStorage(Intent intent) {
        Uri data = intent.getData();
        // Exact string comparison: an intent path of "/mnt/sda/" does not match a stored
        // "/mnt/sda".
        return data != null && mStoragePath != null && mStoragePath.equals(data.getPath());
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Mount events reach the receiver but cause no change.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            } else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                // This branch does not call matchStorage, so a scan starting on any volume
                // restarts the adapter's scan.
                mAdapter.startMediaScan();
                Log.d(LOG_TAG, "===start media scan===");
            } else if (Intent.ACTION_MEDIA_REMOVED.equals(action) ||
                    Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {

                // Only removal of the volume this list shows clears the adapter and closes the
                // activity; other volumes are ignored.
                if (matchStorage(intent)) {
                    mAdapter.clearData();
                    finish();
                }
            }
        }
    };

    @Override
    public void onSelectionChanged(boolean isFocused, int position) {

        if (position >= 0) {
            // getChildAt takes an index among visible children, so the adapter position is shifted
            // by the first visible one: position 12 with first visible 10 gives child 2.
            int firstVisibleChild = mListView.getFirstVisiblePosition();
            View view = mListView.getChildAt(position - firstVisibleChild);
            String apkName;
            String apkPath = mAdapter.getItem(position);
            if (apkPath != null) {
                String fileName = ApkUtil.getName(apkPath);

                apkName = mAdapter.getItemName(view);

                // When the item view yields no label, the APK file itself is parsed through
                // ApkUtil to get the name.
                if (apkName == null || apkName.equals("")) {
                    ApkInfo apkInfo = ApkUtil.getUninstallAPKInfo(this, apkPath);
                    apkName = apkInfo.getName();
                    Log.d(LOG_TAG, "===getApkName===" + apkName);
                }

                showText(fileName, apkName);
            }
        }

    }

    private void showText(String fileName, String apkName) {
        String textName;
        // Identical names show once; otherwise "game.apk" with label "Game" gives "game.apk ( Game
        // ) ".
        if (fileName.equals(apkName)) {
            textName = fileName;
        } else {
            textName = fileName + " ( " + apkName + " ) ";
        }

        // Carriage returns and line feeds are stripped so the text stays on the single bottom
        // line.
        textName = textName.replaceAll("\r", "");
        textName = textName.replaceAll("\n", "");
        mFileName.setText(textName);
    }

    /**
     * Hides the empty view and the count while loading; stopWait reverses this.
     */
    public void startWait() {
        if (mEmptyView.getVisibility() != View.GONE) {
            mEmptyView.setVisibility(View.GONE);
        }

        if (mFileCount.getVisibility() != View.GONE) {
            mFileCount.setVisibility(View.GONE);
        }

        if (mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void stopWait() {
        if (mProgressBar.getVisibility() != View.GONE) {
            mProgressBar.setVisibility(View.GONE);
        }

        // Zero items shows the empty view and hides the count; otherwise a count of 5 is formatted
        // into R.string.apk_count and shown.
        int count = mAdapter.getCount();
        if (count == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            if (mFileCount.getVisibility() != View.GONE) {
                mFileCount.setVisibility(View.GONE);
            }
        } else {
            String apkCount = getString(R.string.apk_count, count);
            mFileCount.setText(apkCount);
            if (mFileCount.getVisibility() != View.VISIBLE) {
                mFileCount.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(LOG_TAG, "===onRestoreInstanceState===");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(LOG_TAG, "===onSaveInstanceState===");
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold the item position as an Integer; it is unboxed for
        // startInstallActivity.
        Integer position = (Integer) v.getTag();
        startInstallActivity(position);
    }
}
