/*
 * Lets the user browse one storage disk for subtitle or lyric files and hands the chosen file to
 * VideoPlayerMainActivity. Browsing starts at the disk that FileUtils derives from the path in the
 * launching intent. A LoadFilesTask thread lists folders and subtitle files in the background,
 * then shows them through ShowContentView on the main thread. Opening a folder records its
 * position in mCachePath and the parent list's scroll state in mListState, and going back uses
 * both to reopen the parent at the same item. The activity closes once a file is chosen, on pause,
 * when a volume containing the disk changes mount state, and when system dialogs are closed.
 */
package com.renmetor.filemanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.util.MimeUtils;
import com.letv.widget.LetvFocusView;
import com.renmetor.filemanager.adapter.SubtitleAdapter;
import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.util.FileSortHelper;
import com.renmetor.filemanager.util.FileUtils;
import com.renmetor.filemanager.util.Settings;
import com.renmetor.filemanager.widget.FileGridView;
import com.renmetor.filemanager.widget.ShowContentView;
import com.renmetor.videoplayer.VideoPlayerMainActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SubtitleChooser extends Activity {

    private TextView mTextTitle;
    private Button mBtnUp;
    private Button mBtnDown;
    private ShowContentView mShowContentView;
    private LetvFocusView mFocusView;
    private View mViewEmpty;

    private String mDiskPath;
    private String mCurrentPath;

    /**
     * Required intent extra holding a file path; setupViews turns it into the disk root that
     * browsing starts from and cannot go above.
     */
    private final String EXTRA_DISK_PATH = "com.renmetor.filemanager.EXTRA_DISK_PATH";
    /**
     * Optional boolean extra that only picks the lyric title instead of the subtitle title.
     */
    private final String EXTRA_IS_AUDIO = "com.renmetor.videoplayer.EXTRA_IS_AUDIO";

    private SubtitleAdapter mAdapter;
    private LoadFilesTask mLoadFilesTask;
    /**
     * Maps each opened folder path to its position in its parent's list, so its size equals how
     * many levels below the disk root the user is; when it is empty, back leaves the activity.
     */
    private HashMap<String, Integer> mCachePath = new HashMap<String, Integer>();

    /**
     * Saved list scroll state keyed by the parent folder path, saved when a child folder is opened
     * and restored when that parent is listed again.
     */
    protected HashMap<String, Parcelable> mListState = new HashMap<String, Parcelable>();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupViews must run before the task starts, because it fills mDiskPath, the folder the
        // first load lists.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_list_subtitle);

        setupViews();

        // The "file" scheme is needed because media broadcasts carry the volume path as a file
        // URI; without it these actions would not match.
        final IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        mediaFilter.addDataScheme("file");
        registerReceiver(mReceiver, mediaFilter);

        final IntentFilter closeFilter = new IntentFilter();
        closeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mCloseReceiver, closeFilter);

        // The first load gets a single parameter, so the task keeps its default selection position
        // of 0.
        mLoadFilesTask = new LoadFilesTask();
        mLoadFilesTask.execute(mDiskPath);

    }

    private void setupViews() {

        mTextTitle = (TextView)findViewById(R.id.text_title);
        mBtnUp = (Button)findViewById(R.id.btn_up);
        mBtnDown = (Button)findViewById(R.id.btn_down);
        mShowContentView = (ShowContentView) findViewById(R.id.file_list);
        mFocusView = (LetvFocusView)findViewById(R.id.focusview);
        mViewEmpty = findViewById(R.id.empty_view);

        mShowContentView.init(findViewById(R.id.layout_root));
        mAdapter = new SubtitleAdapter(this);
        mShowContentView.setAdapter(mAdapter);

        Intent it = getIntent();
        // A missing disk path extra aborts creation with IllegalArgumentException, since every
        // later step needs mDiskPath.
        if (it == null || !it.hasExtra(EXTRA_DISK_PATH)) {
            throw new IllegalArgumentException();
        }

        String path = it.getStringExtra(EXTRA_DISK_PATH);
        boolean isAudio = it.getBooleanExtra(EXTRA_IS_AUDIO, false);
        Log.d("SubtitleChooser", "===path=== : " + path);
        mDiskPath = FileUtils.getDiskFromFilePath(this, path);
        Log.d("SubtitleChooser", "===mDiskPath1===" + mDiskPath);
        String storageName = FileUtils.getStorageName(this, mDiskPath, mDiskPath);
        if(isAudio){
            mTextTitle.setText(String.format(getString(R.string.lyric_title), storageName));
        }else{
            mTextTitle.setText(String.format(getString(R.string.subtitle_title), storageName));
        }

        // Shows the up and down page buttons from the first visible row, assuming four rows per
        // page; for example, with 10 items and row 6 first, 6 + 4 < 10 is false, so only the up
        // button shows.
        mShowContentView.setCustomOnSelectionChangedListener(new FileGridView.ChangeSelectionListener() {
            @Override
            public void onSelectionChanged(boolean gridOperation, int previous) {
                if (mAdapter != null) {
                    AbsListView list = mShowContentView.getCurrentView();
                    int curPos = list.getFirstVisiblePosition();
                    int all = mAdapter.getCount();
                    if (curPos == 0) {
                        mBtnUp.setVisibility(View.INVISIBLE);
                    } else {
                        mBtnUp.setVisibility(View.VISIBLE);
                    }
                    if (curPos + 4 < all) {
                        mBtnDown.setVisibility(View.VISIBLE);
                    } else {
                        mBtnDown.setVisibility(View.INVISIBLE);
                    }
                    // With four or fewer items everything fits on one page, so both buttons are
                    // hidden whatever the earlier checks set.
                    if (all <= 4) {
                        mBtnUp.setVisibility(View.INVISIBLE);
                        mBtnDown.setVisibility(View.INVISIBLE);
                    }
                    // Moves focus to the selected row so that D-pad input follows the selection.
                    View view = list.getSelectedView();
                    if (view != null) {
                        view.requestFocus();
                    }
                }
            }
        });

        mShowContentView.setCustomOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadFolder(position);
            }
        });

        // Each button moves the selection one page of four rows from the first visible row.
        mBtnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AbsListView view = mShowContentView.getCurrentView();
                if (view != null) {
                    view.setSelection(view.getFirstVisiblePosition() - 4);
                    mShowContentView.displaySelectionTip(false);
                }
            }
        });

        mBtnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AbsListView view = mShowContentView.getCurrentView();
                if (view != null) {
                    view.setSelection(view.getFirstVisiblePosition() + 4);
                    mShowContentView.displaySelectionTip(false);
                }
            }
        });

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Releasing D-pad right opens the selected entry
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Positions below zero mean nothing is selected, so the key is only passed on.
            int position = mShowContentView.getCurrentView().getSelectedItemPosition();
            if (position > -1) {
                loadFolder(position);
            }
        }
        // The event is always passed to the default dispatch, so other key handling still happens.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Opens the entry at the position in the current list: a file is sent to the player as the
     * subtitle target and the activity ends; a folder is listed in place.
     */
    private void loadFolder(int position) {
        Object itemObject = mShowContentView.getCurrentView().getItemAtPosition(position);
        if (itemObject == null) {
            Toast.makeText(this, R.string.toast_open_file_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        FileInfo lFileInfo = (FileInfo) itemObject;
        if (!lFileInfo.isDir()) {
            // The player receives the chosen path in the EXTRA_TARGET extra through an explicit
            // component, and finish() closes the chooser so it does not stay behind the player.
            Intent intent = new Intent("com.renmetor.videoplayer.action.ATTACH_SUBTITLE");
            ComponentName componentName = new ComponentName(this, VideoPlayerMainActivity.class);
            intent.setComponent(componentName);
            intent.putExtra("com.renmetor.filemanager.EXTRA_TARGET", lFileInfo.filePath);
            startActivity(intent);
            finish();
        } else {
            // Stores where the folder sat in the list now on screen and saves that list's scroll
            // state under the parent path, so backToParent can restore both.
            mCachePath.put(lFileInfo.filePath, position);
            File file = new File(lFileInfo.filePath);
            mListState.put(file.getParent(), getListStatus());

            Log.v("SubtitleChooser", "pos : " + position + ", filePath : " + lFileInfo.filePath);
            mCurrentPath = lFileInfo.filePath;
            // Cancelling only sets the old task's flag; its thread still finishes, but its result
            // is not shown, so only the new task updates the list.
            if (mLoadFilesTask != null) {
                mLoadFilesTask.cancelTask(true);
            }
            // Only the path is passed, so the new folder opens with the selection at position 0.
            mLoadFilesTask = new LoadFilesTask();
            mLoadFilesTask.execute(lFileInfo.filePath);
        }
    }

    private Parcelable getListStatus() {
        return mShowContentView.getCurrentView().onSaveInstanceState();
    }

    @Override
    public void onBackPressed() {
        // An empty mCachePath means the list is at the disk root, so back closes the activity;
        // otherwise it goes up one folder.
        if (mCachePath.size() == 0) {
            super.onBackPressed();
        } else {
            backToParent();
        }
    }

    /**
     * Goes up from mCurrentPath only if that folder was entered through loadFolder. For example,
     * after opening /x/a at position 3, mCachePath holds {"/x/a": 3}; back removes it, sets
     * mCurrentPath to /x and loads ["/x", "3"], so item 3 is selected again.
     */
    public void backToParent() {
        if (!TextUtils.isEmpty(mCurrentPath)) {
            Integer pos = mCachePath.remove(mCurrentPath);
            if (pos != null) {
                String[] value = new String[2];
                File file = new File(mCurrentPath);

                mCurrentPath = file.getParent();
                value[0] = mCurrentPath;
                Log.v("SubtitleChooser", "value[0] : " + value[0]);
                if (mLoadFilesTask != null) {
                    mLoadFilesTask.cancelTask(true);
                }
                // The saved position travels as a string in the second parameter, and
                // doInBackground parses it into mPos.
                value[1] = String.valueOf(pos);
                mLoadFilesTask = new LoadFilesTask();
                mLoadFilesTask.execute(value);
            }
        }
    }

    /**
     * Closes the chooser when a mount, unmount or bad removal reports a volume path that mDiskPath
     * starts with, that is, the volume the disk being browsed is on.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v("SubtitleChooser", "received broadcast:" + action);
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action) ||
                    action.equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
                    action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                Uri data = intent.getData();
                if (data != null) {
                    String path = data.getPath();
                    if (mDiskPath.startsWith(path)) {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the system asks windows such as dialogs to
     * close, and the chooser treats it as a request to end.
     */
    private final BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v("TargetDiskChooser", "close broadcast:" + intent.toString());
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate and are unregistered here; the running load
        // is flagged cancelled so its result is dropped.
        unregisterReceiver(mCloseReceiver);

        unregisterReceiver(mReceiver);

        if (mLoadFilesTask != null) {
            mLoadFilesTask.cancelTask(true);
            mLoadFilesTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground for any reason ends the chooser, so it never resumes partway
        // through a folder.
        finish();
    }

    /**
     * Orders entries of the same kind by FileSortHelper's name comparison; FileComparator decides
     * between files and folders first.
     */
    private Comparator cmpName = new FileComparator() {
        protected int doCompare(FileInfo arg0, FileInfo arg1) {
            FileSortHelper lFileSortHelper = FileSortHelper.getInstance();
            return lFileSortHelper.compareName(arg0.fileName, arg1.fileName);
        }
    };


    /**
     * Files sort before folders: when exactly one argument is a folder, that folder compares
     * greater (returns 1), and doCompare only breaks ties within the same kind.
     */
    private abstract class FileComparator implements Comparator<FileInfo> {
        @Override
        public int compare(FileInfo arg0, FileInfo arg1) {
            if (arg0.isDir() == arg1.isDir()) {
                return doCompare(arg0, arg1);
            } else {
                return arg0.isDir() ? 1 : -1;
            }
        }

        protected abstract int doCompare(FileInfo arg0, FileInfo arg1);


    }

    /**
     * Thread that imitates AsyncTask: execute runs onPreExecute on the calling thread, run does
     * the listing on this thread, and mHandler posts onPostExecute to the main thread, where the
     * Handler was created.
     */
    class LoadFilesTask extends Thread {

        /**
         * Clears animation, focus highlight and selection before the list content is replaced.
         */
        protected void onPreExecute() {
            mShowContentView.cancelAnimation();
            mFocusView.setVisibility(View.GONE);
            mShowContentView.setSelection(-1);
        }
        private String[] mParams;

        public void execute(String... params) {
            onPreExecute();
            // Parameters are stored before start() so that run and the posted onPostExecute can
            // read them; mParams[0] is the folder path, and the optional mParams[1] is the
            // position to select.
            mParams = params;
            this.start();
        }

        @Override
        public void run() {
            super.run();
            final ArrayList<FileInfo> result = doInBackground(mParams);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }

        /**
         * Set from the main thread by cancelTask and read on this thread between children and
         * again in onPostExecute.
         */
        private boolean mCanceled = false;
        private int mPos = 0;
        private boolean mIsRoot = false;
        protected final static int MSG_LOAD_LIST_SUCCESS = 1000;
        protected final static int MSG_LOAD_LIST_CANCEL = 1002;

        /**
         * Accepts entries that are not hidden and that are either folders with at least one entry
         * of any kind, or files whose extension maps to a MIME type beginning with "subtitle". For
         * example, "Movie.SRT" gives "srt", which is checked in lower case; a name with no dot has
         * no extension and is rejected.
         */
        private FilenameFilter mFilter = new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                if (filename != null) {
                    File file = new File(dir, filename);
                    if (file.isHidden()) {
                        return false;
                    }
                    if (file.isDirectory()) {
                        File[] listFiles = file.listFiles();
                        if (listFiles == null || listFiles.length == 0) {
                            return false;
                        }
                        return true;
                    }

                    String extension = null;
                    if (filename != null) {
                        int pos = filename.lastIndexOf(".");
                        if (pos != -1) {
                            extension = filename.substring(pos + 1);
                        }
                        if (extension != null) {
                            extension = extension.toLowerCase();
                            String mimetype = MimeUtils.guessMimeTypeFromExtension(extension);
                            if (mimetype != null && mimetype.startsWith("subtitle")) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        };


        /**
         * Returns null for a missing, non-folder or unreadable path, and also closes the activity
         * when the path itself is null. Otherwise it returns the filtered, sorted entries, which
         * may be an empty list.
         */
        private ArrayList<FileInfo> getFileList(String path) {
            if (path == null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(SubtitleChooser.this, R.string.toast_open_file_failed, 0).show();
                        finish();
                    }
                });
                return null;
            }


            File[] lFiles = null;
            ArrayList<FileInfo> lList = null;


            File file = new File(path);
            if (!file.exists() || !file.isDirectory()) {
                return null;
            }
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            lFiles = file.listFiles(mFilter);
            if (lFiles == null) {
                return null;
            }
            lList = new ArrayList();
            FileInfo lFileInfo = null;
            for (File child : lFiles) {
                // A cancelled load stops adding entries, so it returns a partial list that
                // onPostExecute will not show.
                if (mCanceled) {
                    break;
                }
                lFileInfo = FileUtils.GetFileInfo(child, null, Settings.instance().getShowDotAndHiddenFiles(), false);
                // Entries are kept only when the listed folder's path does not start with
                // FileUtils.LOCAL_STORAGE_PATH, so a folder under that path lists as empty.
                if (lFileInfo != null && !path.startsWith(FileUtils.LOCAL_STORAGE_PATH)) {
                    lList.add(lFileInfo);
                }
            }

            Collections.sort(lList, cmpName);

            return lList;
        }

        protected ArrayList<FileInfo> doInBackground(String... params) {
            // Locking on the activity makes loads run one after another; a load started while an
            // older one is still listing waits for it.
            synchronized (SubtitleChooser.this) {
                ArrayList<FileInfo> result = getFileList(params[0]);
                if (params.length > 1) {
                    try {
                        // A second parameter that is not a number falls back to selecting position
                        // 0.
                        mPos = Integer.parseInt(params[1]);
                    } catch (NumberFormatException e) {
                        mPos = 0;
                        e.printStackTrace();
                    }
                }
                return result;
            }
        }

        public void cancelTask(boolean cancel) {
            this.mCanceled = cancel;

        }

        /**
         * Runs on the main thread. A non-empty result replaces the list with mPos selected; a null
         * or empty result shows the empty view and passes the result to the adapter as it is.
         */
        protected void onPostExecute(final ArrayList<FileInfo> result) {

            if (mCanceled) {
                mHandler.removeMessages(MSG_LOAD_LIST_SUCCESS);
                mHandler.sendEmptyMessage(MSG_LOAD_LIST_CANCEL);
            } else {
                if (result != null && result.size() != 0) {
                    mViewEmpty.setVisibility(View.GONE);

                    changeLayout(result, mPos);
                    Log.v("SubtitleChooser", "mPos : " + mPos);
                } else {

                    mViewEmpty.setVisibility(View.VISIBLE);

                    mAdapter.refreshData(result);
                }

                // Restores the scroll state saved for the folder just listed, after the list has
                // been laid out; once the user is back at the root, every saved state is dropped.
                if (mListState.size() > 0) {
                    final ShowContentView contentView = mShowContentView;
                    final AbsListView list = contentView.getCurrentView();
                    list.post(new Runnable() {
                        public void run() {
                            Parcelable p = mListState.get(mParams[0]);
                            if (p != null) {
                                list.onRestoreInstanceState(p);
                            }
                            if (mCachePath.size() == 0) {
                                mListState.clear();
                            }
                        }
                    });
                }
            }
        }

        /**
         * Hands both the entries and the position to select to ShowContentView.adjustListView.
         */
        public void changeLayout(ArrayList<FileInfo> result, int selectPos) {
            mShowContentView.adjustListView(selectPos, result);
        }
    }
}
