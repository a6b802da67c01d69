package com.renmetor.filemanager.netstorage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.app.LetvDialogUtils;
import com.letv.widget.LetvFocusView;
import com.letv.widget.LetvLabelEditText;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.download.DownloadFileInfo;
import com.renmetor.filemanager.cloud.download.DownloadTask;
import com.renmetor.filemanager.cloud.download.IDownLoadService;
import com.renmetor.filemanager.cloud.model.DlnaFileInfo;
import com.renmetor.filemanager.cloud.util.CloudUtils;
import com.renmetor.filemanager.netstorage.adapter.FtpFileAdapter;
import com.renmetor.filemanager.netstorage.entity.DBHelperNew;
import com.renmetor.filemanager.netstorage.entity.FTPFileWraper;
import com.renmetor.filemanager.netstorage.entity.NetDevice;
import com.renmetor.filemanager.netstorage.player.DownLoadHelper;
import com.renmetor.filemanager.netstorage.player.MediaManager;
import com.renmetor.filemanager.netstorage.util.CommonUtil;
import com.renmetor.filemanager.netstorage.util.FileUtil;
import com.renmetor.filemanager.netstorage.util.NetDownloadContainer;
import com.renmetor.filemanager.netstorage.util.SubtitleUtil;
import com.renmetor.filemanager.util.FileUtils;
import com.renmetor.filemanager.util.IntentBuilder;
import com.renmetor.filemanager.widget.FileGridView;
import com.renmetor.filemanager.widget.MenuActionDialog;
import com.renmetor.filemanager.widget.ShowContentView;
import com.renmetor.videoplayer.bean.SubtitleTrackItem;
import com.renmetor.videoplayer.bean.VideoBean;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPListParseException;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client for handling FTP Connection.
 */
public class FtpMainActivity extends Activity implements ServiceConnection,
        View.OnClickListener, AdapterView.OnItemClickListener, DownloadTask.OnTaskListener,
        DownLoadHelper.IDownLoadCallback, MenuActionDialog.OnEventChangedListener {

    private static String TAG = FtpMainActivity.class.getSimpleName();

    private String TVIP = "127.0.0.1";

    private String HTTPPRE = "http://";

    /**
     * True until the first successful listing. While it is set, executeConnectRequest schedules
     * the delayed progress dialog, and CmdLIST records the server's starting directory as rootDir
     * and saves the device.
     */
    private boolean firstEnter = true;

    private LayoutInflater mInfater = null;
    /**
     * These fields are static so that other code can reach the live session. onCreate replaces the
     * client, and the host, port and credentials below are rewritten from intent extras, the
     * address form or the login form before each connect; the anonymous pair is the default when
     * no user is given.
     */
    public static FTPClient mFTPClient;
    private CmdFactory mCmdFactory;
    public static String mFTPHost;
    public static String mFTPUser = "anonymous";
    public static String mFTPPassword = "test";
    public static int mFTPPort;

    // storage info
    private ArrayList<FTPFile> mFileList = new ArrayList<FTPFile>();
    /**
     * Image entries gathered by CmdLIST when loadImage is set; they are handed to MediaManager for
     * the picture viewer. The grid's own list, mFileList, is refilled by worker threads only
     * inside synchronized (mLock).
     */
    private ArrayList<FTPFileWraper> mCurItems = new ArrayList<FTPFileWraper>();
    /**
     * Playlist handed to the players. CmdLIST fills it with the directory's video or audio
     * entries, and that same list object is stored in map under the directory path.
     */
    private ArrayList<VideoBean> mCurVideoList = new ArrayList<VideoBean>();
    private ArrayList<SubtitleTrackItem> mCurVideoSubList = new ArrayList<SubtitleTrackItem>();
    /**
     * Guards the clear-and-refill of mFileList that CmdLIST and CmdPWD perform on pool threads.
     */
    private Object mLock = new Object();
    /**
     * Set to "/" when the address form is shown, then to the server's initial directory by the
     * first listing. A back press while in this directory finishes the activity instead of going
     * up.
     */
    private static String rootDir; // The directory that connected from.
    /**
     * Server working directory as last reported by currentDirectory(). It is the key of map and
     * the base of server paths built as mCurrentPWD + "/" + name.
     */
    private String mCurrentPWD;

    private int mSelectedPosistion = -1;
    private AlertDialog mProgressDlg = null;
    /**
     * Fixed pool of five threads for FtpCmd runnables; each execute helper skips its command once
     * the pool is shut down.
     */
    private ExecutorService mThreadPool;
    /**
     * The reconnect thread is started on the first HANDLER_CONNECT_OK. Clearing mDameonRunning in
     * onDestroy ends its loop and also stops CmdConnect from posting its delayed error.
     */
    private Thread mDameonThread = null;
    private boolean mDameonRunning = true;

    /**
     * Keyed by mCurrentPWD. Entries are only added or overwritten and are never removed, so a
     * directory's playlist stays until the activity ends.
     */
    private HashMap<String, ArrayList<VideoBean>> map = new HashMap<String, ArrayList<VideoBean>>();
    private boolean needSearch = true;
    /**
     * Stack of grid positions, pushed on each folder entry in onItemClick and popped by
     * onBackPressed. For example, entering item 3 and then item 7 gives [3, 7], and the first back
     * press selects position 7 in the folder that item 7 was clicked from.
     */
    private List posList = new ArrayList();
    private int mPosCount = 0;
    /**
     * Set when a CWD fails with any reply other than 550; the next back press then finishes the
     * activity instead of trying to go up.
     */
    private boolean serverDisconnect;
    /**
     * True from a back press until the next list rebuild; while it is set,
     * getOpenAnimationPosition disables the folder-open animation.
     */
    private boolean backPressed = false;

    /**
     * Grid position selected after the next rebuild: 0 after entering a folder, or the value
     * popped from posList after going back.
     */
    private int mSelectedPos = 0;

    /**
     * Window coordinates of the clicked folder cell, filled by getLocationInWindow as the start
     * point of the open animation.
     */
    private int[] mAnimBeginPos = new int[2];
    private boolean mLayoutAnimationIsRunning = false;
    /**
     * Items about to play. CmdLIST adds to them any subtitle tracks whose name body equals
     * mCurVideoName while it builds the playlist.
     */
    private VideoBean mCurVideoItem;
    private VideoBean mCurAudioItem;
    /**
     * Request flags read by CmdLIST. When one is set, the listing builds an image list or a
     * playlist and posts the matching play message instead of refreshing the grid; each flag is
     * cleared once its message is sent.
     */
    private boolean dokeymenu;
    private boolean loadImage;
    private boolean loadVideo;
    private boolean loadAudio;
    /**
     * Name of the last clicked file without its extension, compared with the video name body in
     * CmdLIST to pick the clicked item's subtitles.
     */
    private String mCurVideoName;
    /**
     * Name and grid position of the clicked image, sent to the picture viewer as cur_image_name
     * and player_index.
     */
    private String mCurImageName;
    private int mCurImagePosition;
    /**
     * Size of the last clicked or menu-selected file. It decides the 50 MiB split between caching
     * and disk download and is passed to the disk chooser.
     */
    private long fileSize;
    /**
     * Shared MIME type: set from the clicked file's extension in onItemClick, overwritten for each
     * listed file in CmdLIST, and read by canOpenFile and openDownloadFile.
     */
    private String mimeType;
    /**
     * Proxy for the bound download service, set in onServiceConnected and null before binding and
     * after disconnection; it is handed to the menu dialog.
     */
    private IDownLoadService mDownloadService = null;
    /**
     * Target of the last open or download request: file_url holds the HTTP form of the location
     * and file_name the bare name. showDialog, showSelectDisk and downloadFtpFile read them later,
     * after the user answers a dialog.
     */
    private String file_url;
    private String file_name;
    /**
     * While paused, a finished cache download is not opened and low-storage toasts are suppressed.
     */
    private boolean mOnPause = false;
    /**
     * Starts false. It is set true as soon as the address form is shown and after each login, and
     * set false when a connect fails; onKeyDown reads it.
     */
    private boolean mConnectSuccess = false;
    private DownLoadHelper mDownLoadHelper;
    /**
     * Marks the pending cache download as cancelled by the user rather than failed, so the result
     * toast reports a cancellation; it is reset after each result.
     */
    private boolean mCancelCache = false;
    /**
     * The first changeList builds the grid with adjustView; later calls only refresh the adapter.
     */
    private boolean mFirstFresh = true;
    /**
     * Set while the disk chooser is open from the menu, so that dismissing the menu does not
     * re-light the grid focus; onActivityResult lights it again.
     */
    private boolean mShowSelectView = false;

    private View rootView;

    private TextView mTextTitle;
    private LinearLayout connect_ll, user_ll;
    private View buildConnectStep, emptyll;
    private ImageView step1_iv, step2_iv, step3_iv, step4_iv;
    private TextView step1_tv, step2_tv, step3_tv, step4_tv;
    private View step2_bg, step3_bg;
    private LetvLabelEditText ftp_adress;
    private LetvLabelEditText ftp_user;
    private LetvLabelEditText ftp_pwd;
    private Button adress_connect;
    private Button user_connect;
    private TextView ftp_user_tip;
    private TextView select_item_tv;
    private LetvFocusView mFocusView;
    private LetvFocusView mFocusViewButton;
    private ShowContentView mListView;
    private TextView mMenuPrompt;
    /**
     * Set once a non-empty listing is shown. After that, DPAD_DOWN on the address field no longer
     * moves the frame to the connect button.
     */
    private boolean moveFocus;
    /**
     * doUserConnect raises userConnectTime after each submit. While firstEnter is true, CmdConnect
     * shows the wrong-credentials toast for a rejected login only once this count is at least 1,
     * so a rejected first automatic attempt just opens the login form.
     */
    private boolean isSecondUserConnect;
    private int userConnectTime;
    // adapter
    private FtpFileAdapter mAdapter;
    /**
     * Recreated on each menu key press; dismissed on a configuration change and in onDestroy.
     */
    private MenuActionDialog mMenuActionDialog;

    /**
     * Finds the grid cell whose label equals the clicked folder name and records its window
     * position as the start of the folder-open animation. The name is cut to 12 characters and
     * stripped of '/', so "Documents/" is compared as "Documents". An empty name or an empty grid
     * returns early. Only the child cells returned by getContentChildAt are scanned, and the
     * animation is allowed unless a back press is in progress.
     */
    public void getOpenAnimationPosition(String pos) {

        int count = mListView.getContentChildCount();

        if ((pos == null) || (pos.length() <= 0) || pos.equals("")) {
            return;
        }

        if (pos.length() > 12) {
            pos = pos.substring(0, 12);
        }

        pos = pos.replace("/", "");

        if ((count <= 0) || TextUtils.isEmpty(pos)) {
            return;
        }

        for (int i = 0; i < count; i++) {
            View v = mListView.getContentChildAt(i);
            TextView tv = (TextView) v.findViewById(R.id.text_name);
            String tvname = tv.getText().toString();
            Log.d("LPFANIM", "dir name is " + tvname);
            if (pos.equals(tvname)) {
                v.getLocationInWindow(mAnimBeginPos);
                if (backPressed) {
                    mListView.canStartAnim(false);
                } else {
                    mListView.canStartAnim(true);
                }

            }
        }

    }

    /**
     * Builds the screen, the FTP client and the command pool, then starts in one of two ways. An
     * intent carrying "ftp" describes a saved device: its host, port and credentials come from
     * extras, the address form is hidden, and a connect starts at once. Otherwise the address form
     * is shown with root "/". A null user extra falls back to the anonymous login pair. The
     * receiver, download helper and service binding created afterwards are released in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d(TAG, "-----onCreate-------");
        mInfater = getLayoutInflater();

        rootView = mInfater.inflate(R.layout.netstorage_ftp_connect, null);
        setContentView(rootView);

        initView();
        initListener();

        FileUtil.startSmbService(this);
        setTitleCheck(getString(R.string.ftp_connect_title));

        mCmdFactory = new CmdFactory();
        mFTPClient = new FTPClient();
        // ftp4j sends NOOP after 30 seconds of idle time, which keeps the control connection alive
        // between user actions.
        mFTPClient.setAutoNoopTimeout(30 * 1000);
        mThreadPool = Executors.newFixedThreadPool(5);

        Intent i = getIntent();
        if (i.hasExtra("ftp")) {
            buildConnectStep.setVisibility(View.INVISIBLE);
            mFTPHost = i.getStringExtra("ftp_host");
            mFTPPort = Integer.parseInt(i.getStringExtra("ftp_port"));
            mFTPUser = i.getStringExtra("ftp_user");
            mFTPPassword = i.getStringExtra("ftp_pwd");
            if (mFTPUser == null) {
                mFTPUser = "anonymous";
                mFTPPassword = "test";
            }

            connect_ll.setVisibility(View.INVISIBLE);
            connect_ll.setFocusable(false);
            executeConnectRequest();
        } else {
            rootDir = "/";
            mCurrentPWD = "/";
            mMenuPrompt.setVisibility(View.INVISIBLE);
            connect_ll.setVisibility(View.VISIBLE);
            connect_ll.setFocusable(true);
            // Posted so that it runs after layout, when hasFocus reflects the real focus; it then
            // anchors the focus frame on the address field.
            ftp_adress.post(new Runnable() {
                public void run() {
                    if (ftp_adress.getVisibility() == View.VISIBLE
                            && ftp_adress.hasFocus()) {
                        mFocusViewButton.setAnthorView(ftp_adress);
                    }
                }
            });

            // Lets onKeyDown handle keys while the form is shown; the value becomes false only
            // after a failed connect.
            mConnectSuccess = true;
        }

        // register boradcast
        IntentFilter intentFilter = new IntentFilter();
        // Network-state and connectivity broadcasts close the screen when the network is gone; the
        // input-method hide action closes the field editor.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.letv.inputmethod.hide");
        registerReceiver(mBoradcastReceiver, intentFilter);

        mDownLoadHelper = new DownLoadHelper();
        mDownLoadHelper.init();

        // Binds to the service by action name. The binder arrives in onServiceConnected, and the
        // binding is released in onDestroy.
        bindService(new Intent("com.letv.downloads.IDownLoadService"), this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Looks up and labels the views once; reloadText sets the same labels and step texts again
     * after a configuration change. Both connect buttons start non-focusable, and
     * onFocusedViewChanged makes a button focusable when the frame moves to it.
     */
    private void initView() {
        mTextTitle = (TextView) rootView.findViewById(R.id.text_title);
        connect_ll = (LinearLayout) rootView
                .findViewById(R.id.ftp_connect_adress_info);
        user_ll = (LinearLayout) rootView
                .findViewById(R.id.ftp_connect_user_info);
        user_ll.setVisibility(View.INVISIBLE);
        emptyll = rootView.findViewById(R.id.ftp_empty_view);

        mListView = (ShowContentView) rootView.findViewById(R.id.ftp_file_list);
        mMenuPrompt = (TextView) findViewById(R.id.text_prompt);
        mListView.init(rootView);

        ftp_adress = (LetvLabelEditText) rootView
                .findViewById(R.id.ftp_connect_adress);
        ftp_adress.setLabel(getString(R.string.ftp_login_adress_pre));
        ftp_adress.setEditText(CommonUtil.getFTPAdress(this));
        ftp_adress.setFocus(true);
        select_item_tv = (TextView) rootView.findViewById(R.id.ftp_bottom_name);
        ftp_user_tip = (TextView) rootView.findViewById(R.id.ftp_user_content_tip);
        ftp_user = (LetvLabelEditText) findViewById(R.id.ftp_connect_user);
        ftp_user.setLabel(getString(R.string.netstorage_user));
        ftp_user.setFocus(true);
        ftp_pwd = (LetvLabelEditText) rootView.findViewById(R.id.ftp_connect_pwd);
        ftp_pwd.setLabel(getString(R.string.netstorage_password));
        ftp_pwd.getEditText().setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ftp_pwd.setFocus(true);
        adress_connect = (Button) rootView
                .findViewById(R.id.ftp_connect_login_btn);
        adress_connect.setText(getString(R.string.netstorage_connect));
        adress_connect.setFocusable(false);
        user_connect = (Button) rootView
                .findViewById(R.id.ftp_connect_user_btn);
        user_connect.setText(getString(R.string.netstorage_connect));
        user_connect.setFocusable(false);

        // Shows the selected item's name, with '/' removed, in the bottom label while the grid has
        // focus, and hides the label otherwise. The index is checked against the adapter count
        // before the item is read.
        mListView.setCustomOnSelectionChangedListener(new FileGridView.ChangeSelectionListener() {
            
            @Override
            public void onSelectionChanged(final boolean isFocused, final int selected) {
                mListView.post(new Runnable() {
                    public void run() {
                        if (isFocused) {
                            if (selected >= 0 && selected < mAdapter.getCount()) {
                                FTPFile select = mAdapter.getItem(selected);
                                if (select != null) {
                                    String selecStr = select.getName().replace("/", "");
                                    select_item_tv.setVisibility(View.VISIBLE);
                                    select_item_tv.setText(selecStr);
                                    select_item_tv.setSelected(true);
                                }
                            }
                        } else {
                            select_item_tv.setVisibility(View.INVISIBLE);
                        }
                    }
                    
                });
            }
            
        });

        // core tip
        buildConnectStep = rootView.findViewById(R.id.build_connect_step);
        // step view
        step1_iv = (ImageView) rootView.findViewById(R.id.step1_iv);
        step2_iv = (ImageView) rootView.findViewById(R.id.step2_iv);
        step1_iv.setVisibility(View.VISIBLE);
        step3_iv = (ImageView) rootView.findViewById(R.id.step3_iv);
        step4_iv = (ImageView) rootView.findViewById(R.id.step4_iv);
        // step text
        step1_tv = (TextView) rootView.findViewById(R.id.step1_tv);
        step1_tv.setText(R.string.build_connect_step_success_1);
        step2_tv = (TextView) rootView.findViewById(R.id.step2_tv);
        step3_tv = (TextView) rootView.findViewById(R.id.step3_tv);
        step4_tv = (TextView) rootView.findViewById(R.id.step4_tv);
        // step bg
        step2_bg = rootView.findViewById(R.id.build_connect_step_2);
        step2_bg.setBackgroundResource(R.drawable.ic_filemanager_remote_step_bg_selected);
        step3_bg = rootView.findViewById(R.id.build_connect_step_3);

        mFocusView = (LetvFocusView) rootView.findViewById(R.id.focusview);
        mFocusViewButton = (LetvFocusView) rootView.findViewById(R.id.focus_view);
    }

    /**
     * A configuration change such as a new locale keeps the activity running, so the texts are
     * reloaded from resources here and an open menu dialog is dismissed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mMenuPrompt != null) {
            mMenuPrompt.setText(R.string.menu_prompt);
        }

        if (mMenuActionDialog != null) {
            mMenuActionDialog.dismiss();
        }
        reloadText();
    }

    /**
     * Resets each text that initView or the login-failure path set from resources. The tip joins
     * the same pieces in two orders: in English the suffix string comes first and the host follows
     * in parentheses; otherwise the host is quoted between the prefix and the suffix.
     */
    private void reloadText() {

        if (rootView != null) {
            TextView text = (TextView) rootView
                    .findViewById(R.id.step1_tv);
            text.setText(R.string.build_connect_step_success_1);

            TextView text1 = (TextView) rootView
                    .findViewById(R.id.step2_tv);
            text1.setText(R.string.build_connect_step_2);

            TextView text2 = (TextView) rootView
                    .findViewById(R.id.step3_tv);
            text2.setText(R.string.build_connect_step_3);

            TextView text3 = (TextView) rootView
                    .findViewById(R.id.step4_tv);
            text3.setText(R.string.build_connect_step_4);

        }

        if (adress_connect != null) {
            adress_connect.setText(getString(R.string.netstorage_connect));
        }
        if (user_connect != null) {
            user_connect.setText(getString(R.string.netstorage_connect));
        }
        if (ftp_pwd != null) {
            ftp_pwd.setLabel(getString(R.string.netstorage_password));
        }
        if (ftp_adress != null) {
            ftp_adress.setLabel(getString(R.string.ftp_login_adress_pre));
        }
        if (ftp_user != null) {
            ftp_user.setLabel(getString(R.string.netstorage_user));
        }
        if (ftp_user_tip != null) {
            if (CommonUtil.checkIsEnglish(this)) {
                ftp_user_tip.setText(getString(R.string.netstorage_input_tip_suf) +
                        getString(R.string.ftp_connect_title) + "(" + mFTPHost + ")");

            } else {
                ftp_user_tip.setText(getString(R.string.ftp_input_tip_pre) +
                        "\"" + mFTPHost + "\"" + getString(R.string.netstorage_input_tip_suf));

            }
        }
    }

    private void initListener() {
        mListView.setCustomOnItemClickListener(this);
        ftp_adress.setOnClickListener(this);
        ftp_user.setOnClickListener(this);
        ftp_pwd.setOnClickListener(this);
        adress_connect.setOnClickListener(this);
        user_connect.setOnClickListener(this);
    }

    /**
     * On resume, if the selected item's server path (mCurrentPWD + "/" + name, the same key
     * downloadFile uses) is still being cached by DownLoadHelper, the path is made mCurrentUrl
     * again and passed to the adapter through setPath, as downloadFile does when a download
     * starts.
     */
    public void initStatus() {
        FTPFile ftp = (FTPFile) mListView.getSelectedItem();
        if (ftp != null) {
            String path = mCurrentPWD + "/" + ftp.getName();
            ftp.setLink(path);
            if (mDownLoadHelper.containsDownloadURL(path)) {
                mCurrentUrl = path;
                if (mAdapter != null) {
                    mAdapter.setPath(path);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean b = false;
        if ((mSelectedPosistion >= 0) && (mFileList.size() >= 0)) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            b = true;
        }

        return b;
    }

    /**
     * Registers this activity again as download callback under id 2, which downLoadResult removes
     * after each result. It also anchors the focus frame on the user field when that field's
     * editor has focus.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mOnPause = false;
        mDownLoadHelper.registerCallBack(2, this);

        ftp_user.requestFocus();
        if (ftp_user.getVisibility() == View.VISIBLE && ftp_user.hasFocus() &&
                ftp_user.getEditText().hasFocus()) {
            mFocusViewButton.setAnthorView(ftp_user);
        }

        initStatus();
    }

    /**
     * mOnPause decides in onTransDelLoadResult whether a finished download is opened or only
     * un-highlighted.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mOnPause = true;
    }

    /**
     * Tears down in a fixed order. Clearing mDameonRunning stops the reconnect loop and any
     * pending error post; then the session is disconnected and the pool stopped, and finally the
     * receiver, download helper, cache directory and service are released. When a back press at
     * the root has already shut the pool down, the execute helper would skip the command, so the
     * disconnect runs on a plain thread instead.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "on destory!");
        mDameonRunning = false;
        if (mThreadPool.isShutdown()) {
            new Thread(mCmdFactory.createCmdDisConnect()).start();
        } else {
            executeDisConnectRequest();
        }
        if (!mThreadPool.isShutdown()) {
            mThreadPool.shutdownNow();
        }

        unregisterReceiver(mBoradcastReceiver);
        mDownLoadHelper.cancelTask(false);
        mDownLoadHelper.unregisterCallBack(2, this);
        mDownLoadHelper.removeAll();
        mDownLoadHelper.unInit();

        // Removes the external-storage "cache" directory and everything in it through the
        // recursive delete below.
        String dName = Environment.getExternalStorageDirectory() + "/cache/";
        File f = new File(dName);
        delete(f);

        FileUtil.stopSmbService(this);
        unbindService(this);

        if (mMenuActionDialog != null) {
            mMenuActionDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * At the root, or after the server dropped, the activity finishes. Elsewhere the saved grid
     * position is popped and CmdPWD goes up one level and relists. The title is read from
     * mCurrentPWD one second later, after the worker has had time to set it; a null directory by
     * then ends the activity.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "----onBackPressed---");
        backPressed = true;
        if (serverDisconnect) {
            finish();
        } else {
            emptyll.setVisibility(View.GONE);
            if (mCurrentPWD != null && mCurrentPWD.equals(rootDir)) {
                if (!mThreadPool.isShutdown()) {
                    // Once the pool is shut down, later execute calls queue nothing while the
                    // activity finishes; onDestroy then disconnects on its own thread.
                    mThreadPool.shutdown();
                }
                finish();
            } else {
                mListView.canStartAnim(false);
                int result = posList.size() - 1;
                if (result >= 0) {
                    mSelectedPos = (Integer) posList.remove(result);
                } else {
                    mSelectedPos = 0;
                }
                executePWDRequest();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if (mCurrentPWD != null) {
                            if (mCurrentPWD.equals(rootDir)) {
                                setTitleCheck(mFTPHost);
                            } else {
                                if (mCurrentPWD.contains("/")) {
                                    Log.d("LPFFTPBACK", "current pwd is " + mCurrentPWD);
                                    setTitleCheck(mCurrentPWD);
                                }
                            }
                        } else {
                            finish();
                        }

                    }
                }, 1000);
            }

        }

    }

    /**
     * Ends the screen when the network is lost and closes the editor of the focused field when the
     * input method is hidden.
     */
    private BroadcastReceiver mBoradcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Any network or connectivity change that leaves no connection closes the activity
                // after a toast.
                if (!CloudUtils.isNetworkConnected(context)) {
                    showToast(R.string.netstorage_network_changed);
                    finish();
                }
            }
            // Sends BACK to whichever field has focus; onClick sends the same key to a field that
            // is clicked while focused.
            if (action.equals("com.letv.inputmethod.hide")) {
                if (ftp_adress.hasFocus()) {
                    ftp_adress.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                } else if (ftp_user.hasFocus()) {
                    ftp_user.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                } else if (ftp_pwd.hasFocus()) {
                    ftp_pwd.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                }

            }
        };
    };

    /**
     * A click on a field first sends BACK to that field if it already has focus, then moves the
     * focus frame to it through onFocusedViewChanged and sends it ENTER. The two buttons start the
     * address connect or the login connect.
     */
    @Override
    public void onClick(View v) {
        if (!v.isShown()) {// prevent from invisible view getting focus.
            return;
        }

        int i = v.getId();
        if (i == R.id.ftp_connect_login_btn) {
            doAdressConnect();
        } else if (i == R.id.ftp_connect_adress) {
            if (ftp_adress.hasFocus()) {
                ftp_adress.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
            onFocusedViewChanged(MENU_ADRESS);
            ftp_adress.onKeyDown(KeyEvent.KEYCODE_ENTER, null);
        } else if (i == R.id.ftp_connect_user) {
            if (ftp_user.hasFocus()) {
                ftp_user.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
            onFocusedViewChanged(MENU_USER);
            ftp_user.onKeyDown(KeyEvent.KEYCODE_ENTER, null);
        } else if (i == R.id.ftp_connect_pwd) {
            if (ftp_pwd.hasFocus()) {
                ftp_pwd.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
            onFocusedViewChanged(MENU_PWD);
            ftp_pwd.onKeyDown(KeyEvent.KEYCODE_ENTER, null);
        } else if (i == R.id.ftp_connect_user_btn) {
            doUserConnect();
        }

    }

    /**
     * Runs on the UI thread after each listing (HANDLER_OK). It creates the adapter over mFileList
     * once and applies the current filter and sort through changeList. It then hides the connect
     * steps and either shows the empty view or moves focus into the grid and puts the first
     * entry's name in the bottom label. backPressed is reset last, so the next folder open
     * animates again.
     */
    private void buildOrUpdateDataset() {
        mListView.cancelAnimation();
        if (mAdapter == null) {
            mAdapter = new FtpFileAdapter(this, mFileList);
            mListView.setAdapter(mAdapter);
        }
        changeList(mSelectedPos);

        mMenuPrompt.setVisibility(View.VISIBLE);

        ftp_user_tip.setText("");

        if (mListView != null) {
            buildConnectStep.setVisibility(View.INVISIBLE);

            if (mFileList.size() <= 0) {
                ftp_adress.setFocus(false);
                ftp_user.setFocus(false);
                ftp_pwd.setFocus(false);

                emptyll.setVisibility(View.VISIBLE);
                mFocusViewButton.setVisibility(View.GONE);
                mFocusView.setVisibility(View.GONE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mFocusViewButton.setVisibility(View.GONE);
                if (!mListView.isFocusable2()) {
                    mListView.setContentFocusable(true);
                    mListView.requestFocus2();
                }
                if (mFocusView != null) {
                    mFocusView.setVisibility(View.VISIBLE);
                }
                if (mFileList.size() > 0) {
                    moveFocus = true;
                    ftp_adress.setFocus(false);
                    ftp_user.setFocus(false);
                    ftp_pwd.setFocus(false);
                    FTPFile select = mFileList.get(0);
                    if (select != null) {
                        String selectedName = select.getName().replace("/", "");
                        select_item_tv.setText(selectedName);
                    }
                }
            }
        }
        backPressed = false;
    }

    /**
     * On first entry the progress dialog is requested only after one second. A connect that
     * finishes sooner sends HANDLER_DISMISS_DIALOG while showTime is still 0, which removes the
     * pending request, so the dialog never flashes.
     */
    private void executeConnectRequest() {
        if (firstEnter &&
                (mProgressDlg == null || !mProgressDlg.isShowing())) {
            mHandler.sendEmptyMessageDelayed(HANDLER_LONG_TOAST, 1000);
        }
        if (!mThreadPool.isShutdown()) {
            mThreadPool.execute(mCmdFactory.createCmdConnect());
        }
    }

    private void executeDisConnectRequest() {
        if (!mThreadPool.isShutdown()) {
            mThreadPool.execute(mCmdFactory.createCmdDisConnect());
        }
    }

    private void executePWDRequest() {
        if (!mThreadPool.isShutdown()) {
            mThreadPool.execute(mCmdFactory.createCmdPWD());
        }
    }

    /**
     * Like the other execute helpers, this one silently drops its command once the pool has been
     * shut down.
     */
    private void executeLISTRequest() {
        if (!mThreadPool.isShutdown()) {
            mThreadPool.execute(mCmdFactory.createCmdLIST());
        }
    }

    private void executeCWDRequest(String path) {
        if (!mThreadPool.isShutdown()) {
            mThreadPool.execute(mCmdFactory.createCmdCWD(path));
        }
    }

    private void logv(String log) {
        Log.v(TAG, log);
    }

    /**
     * A duration of 0 is Toast.LENGTH_SHORT.
     */
    private void showToast(int hint) {
        Toast.makeText(FtpMainActivity.this, hint, 0).show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int positioin, long id) {
        if (positioin < mFileList.size()) {
            FTPFile f = (FTPFile) adapter.getItemAtPosition(positioin);
            mSelectedPos = 0;
            if (f.getType() == FTPFile.TYPE_DIRECTORY) {
                posList.add(positioin);
                if (posList.size() > 1) {
                    mPosCount = posList.size() - 1;
                }
                currentFolderName = f.getName();
                getOpenAnimationPosition(currentFolderName);
                executeCWDRequest(f.getName());
            } else if (f.getType() == FTPFile.TYPE_FILE) {
                String url = null;
                if (FileUtil.mFtpFilePath != null) {
                    url = (String) FileUtil.mFtpFilePath.get(f.getName());
                }
                if (url == null) {
                    return;
                }
                String sfName = f.getName();
                if (sfName == null) {
                    showToast(R.string.netstorage_formate_support_error);
                } else {
                    String extStr = null;
                    if (sfName != null) {
                        if (!sfName.contains(".")) {
                            showToast(R.string.netstorage_formate_support_error);
                            return;
                        }
                        // The extension is the text after the last dot and the base name is the
                        // text before it, so "clip.final.mkv" gives "mkv" and "clip.final"; a name
                        // without a dot is rejected with a toast.
                        extStr = sfName.substring(sfName.lastIndexOf(".") + 1,
                                sfName.length());

                        if (extStr != null) {
                            mimeType = IntentBuilder.getMimeTypeByExt(extStr);
                        }
                        mCurVideoName = sfName.substring(0,
                                sfName.lastIndexOf("."));
                    }

                    boolean downloadFileAction = false;
                    HTTPPRE = "http://" + FileUtil.ip + ":" + FileUtil.port + "/ftp=";
                    String ftpPath = url.substring(6, url.length());

                    try {
                        ftpPath = Uri.encode(ftpPath, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    url = HTTPPRE + ftpPath;
                    f.setLink(url);
                    // 50 MiB is 52,428,800 bytes. Smaller images open in the picture viewer;
                    // larger ones fall through to the download path.
                    long maxSize = 50 * 1024 * 1024;
                    fileSize = f.getSize();
                    file_url = url;
                    file_name = sfName;
                    // Video and audio stream through the HTTP URL. Anything else, including files
                    // with no known MIME type, has its link switched to the server path
                    // mCurrentPWD + "/" + name and goes through downloadFile.
                    if (mimeType != null && mimeType.length() > 0) {
                        if (mimeType.startsWith("video")) {
                            FileUtil.startSmbService(this);
                            gotoPlayVideo(f, url, positioin);

                        } else if (mimeType.startsWith("audio")) {
                            FileUtil.startSmbService(this);
                            gotoPlayMusic(f, url, positioin);

                        } else if (mimeType.startsWith("image")
                                && fileSize < maxSize) {
                            gotoPlayImage(f, positioin);

                        } else {
                            url = mCurrentPWD + "/" + sfName;
                            f.setLink(url);
                            downloadFileAction = true;
                            downloadFile(url);

                        }
                    } else {
                        url = mCurrentPWD + "/" + sfName;
                        f.setLink(url);
                        downloadFileAction = true;
                        downloadFile(url);

                    }

                    // Opening a playable file cancels any cache download still running and clears
                    // the adapter highlight; mCancelCache makes that cancellation report as
                    // cancelled rather than failed.
                    if (!downloadFileAction) {
                        if (mAdapter != null) {
                            mAdapter.setPath(null);
                            mAdapter.notifyDataSetChanged();
                        }
                        mCancelCache = true;
                        mDownLoadHelper.cancelTask(false);
                    }
                }

            }

        }
    }

    /**
     * Asks before fetching a file of 50 MiB or more. Confirming passes the name and size to
     * FileUtil.downloadLargeFile with REQ_SELECT_DISK_1, so the chosen disk returns through
     * onActivityResult to downloadFtpFile, which reads file_url.
     */
    public void showDialog(final String name) {

        String size = FileUtils.convertStorage(fileSize, this);
        String message = String.format(getString(R.string.filesize_to_large),
                name, size);
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setMessage(message);
         builder.setPositiveButton(R.string.confirm,
         new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
             FileUtil.downloadLargeFile(FtpMainActivity.this, fileSize, name, REQ_SELECT_DISK_1);
             dialog.dismiss();
         }
         });
         builder.setNegativeButton(R.string.dlna_permission_dialog_nig,
         new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
         dialog.dismiss();
         }
         });
         AlertDialog alertDialog = builder.create();
         alertDialog.show();

    }

    /**
     * Plays a video either from the cached playlist of the current directory or after a fresh LIST
     * with loadVideo set, in which case CmdLIST builds the list and subtitles and sends
     * HANDLER_PLAY_VIDEO. The cached list is not used when mCurVideoList is empty at the moment of
     * the click, or when an audio entry comes before the clicked file, since such a list came from
     * an audio request.
     */
    private void gotoPlayVideo(FTPFile f, String url, int pos) {

        loadVideo = true;
        needSearch = true;
        mCurVideoItem = new VideoBean();
        mCurVideoItem.filename = f.getName();
        mCurVideoItem.path = url;
        mCurVideoItem.mimeType = mimeType;

        // The outer loop acts as a lookup of mCurrentPWD in map; the inner loop copies the clicked
        // file's cached subtitles and stops there.
        for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            if (key.equals(mCurrentPWD)) {
                if (mCurVideoList.size() == 0) {
                    executeLISTRequest();
                    return;
                }
                mCurVideoList = map.get(mCurrentPWD);
                for (Iterator iterator = mCurVideoList.iterator(); iterator.hasNext();) {
                    VideoBean vBean = (VideoBean) iterator.next();
                    if (vBean.mimeType.startsWith("audio")) {
                        executeLISTRequest();
                        return;
                    }
                    if (vBean.filename.equals(mCurVideoItem.filename)) {
                        mCurVideoItem.subtitles = vBean.subtitles;
                        break;
                    }
                }
                needSearch = false;
                break;
            }
        }

        // needSearch is reset on each click and cleared only when the cache above has this
        // directory.
        if (!needSearch) {
            mHandler.sendEmptyMessage(HANDLER_PLAY_VIDEO);
            loadVideo = false;
        } else {
            executeLISTRequest();
        }
    }

    /**
     * Follows the gotoPlayVideo flow with audio in place of video: loadAudio is set, a cached list
     * with a video entry before the clicked file forces a new LIST, and HANDLER_PLAY_AUDIO starts
     * the player with mCurAudioItem.
     */
    private void gotoPlayMusic(FTPFile f, String url, int pos) {
        Log.d("LHL", "gotoPlayMusic");
        loadAudio = true;
        needSearch = true;
        mCurAudioItem = new VideoBean();
        mCurAudioItem.filename = f.getName();
        mCurAudioItem.path = url;
        mCurAudioItem.mimeType = mimeType;

        for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            if (key.equals(mCurrentPWD)) {
                Log.d("LHL", "mCurVideoList.size() = " + mCurVideoList.size());
                if (mCurVideoList.size() == 0) {
                    executeLISTRequest();
                    return;
                }
                mCurVideoList = map.get(mCurrentPWD);
                for (Iterator iterator = mCurVideoList.iterator(); iterator.hasNext();) {
                    VideoBean vBean = (VideoBean) iterator.next();
                    if (vBean.mimeType.startsWith("video")) {
                        executeLISTRequest();
                        return;
                    }
                    if (vBean.filename.equals(mCurAudioItem.filename)) {
                        mCurAudioItem.subtitles = vBean.subtitles;
                        break;
                    }
                }
                needSearch = false;
                break;
            }
        }
        Log.d("LHL", "needSearch = " + needSearch);
        if (!needSearch) {
            Log.d("LHL", "gotoPlayMusic sendEmptyMessage");
            mHandler.sendEmptyMessage(HANDLER_PLAY_AUDIO);
            loadAudio = false;
        } else {
            executeLISTRequest();
        }
    }

    /**
     * Images are not served from map. A LIST runs with loadImage set, CmdLIST collects the
     * directory's images into mCurItems, and HANDLER_PLAY_IMAGE opens the viewer at the clicked
     * position and name.
     */
    private void gotoPlayImage(FTPFile f, int position) {
        loadImage = true;
        mCurImageName = f.getName();
        mCurImagePosition = position;
        executeLISTRequest();
    }

    /**
     * The dialog is created once and reused. Each call installs the key listener again; BACK
     * finishes the activity, and because onKey returns false the dialog still handles the key.
     * Nothing is shown once the activity is finishing.
     */
    private void getProgressDlg(String msg) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDlg == null) {
            mProgressDlg = LetvDialogUtils.showProgressTextDialog(this, msg);
        }
        mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        mProgressDlg.show();
    }

    /**
     * Creates a fresh runnable for each request; each runnable works on the shared mFTPClient and
     * reports back through mHandler.
     */
    public class CmdFactory {
        public FtpCmd createCmdConnect() {
            return new CmdConnect();
        }

        public FtpCmd createCmdDisConnect() {
            return new CmdDisConnect();
        }

        public FtpCmd createCmdPWD() {
            return new CmdPWD();
        }

        public FtpCmd createCmdLIST() {
            return new CmdLIST();
        }

        public FtpCmd createCmdCWD(String path) {
            return new CmdCWD(path);
        }
    }

    /**
     * Common base that lets the factory return one type for the command runnables; it adds no
     * members.
     */
    public abstract class FtpCmd implements Runnable {

    }

    /**
     * DownLoadHelper calls this when a cache download ends. The callback is removed for this
     * result and registered again in onResume.
     */
    @Override
    public void downLoadResult(boolean success, String path, String url, boolean express) {
        mDownLoadHelper.unregisterCallBack(2, this);
        onTransDelLoadResult(success, path, url);
    }

    /**
     * Moves to the UI thread and clears mCurrentUrl first, so another file can be downloaded
     * afterwards. On success the file opens unless the activity is paused. On failure the toast
     * depends on mCancelCache, and the partial file at path is deleted and the highlight cleared.
     * mCancelCache is reset at the end either way.
     */
    private void onTransDelLoadResult(final boolean success, final String path, final String url) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mCurrentUrl = null;
                mDownLoadHelper.removeDownloadURL(url);

                if (success) {
                    if (!mOnPause) {
                        openDownloadFile(path, url);

                    } else {
                        if (mAdapter != null) {
                            if (url != null) {
                                mAdapter.setPath(null);
                            } else {
                                mAdapter.setPath(mCurrentUrl);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (mCancelCache) {
                        showToast(R.string.cancel_open);
                    } else {
                        showToast(R.string.open_file_failed);
                    }
                    if (mAdapter != null) {
                        if (mCurrentUrl == null
                                || (mCurrentUrl != null && mCurrentUrl.equals(url))) {

                            File file = new File(path);
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            mAdapter.setPath(null);
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                }
                mCancelCache = false;
            }
        });
    }

    /**
     * Deletes depth-first: a file at once, a directory after its children. When listFiles returns
     * null or an empty array, the directory is deleted directly; failed deletes are ignored.
     */
    private void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }

    private void openDownloadFile(String path, String url) {
        Log.d("LHL", "savePath =" + path + "mimeType =" + mimeType);

        ResolveInfo ri = null;
        Intent mIntent = null;
        String fileMimeType = IntentBuilder.getMimeTypeByExt(
                path.substring(path.lastIndexOf(".") + 1));
        if (!TextUtils.equals(fileMimeType, "*/*")) {
            mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setAction(Intent.ACTION_VIEW);
            mIntent.setDataAndType(Uri.fromFile(new File(path)), fileMimeType);

            ri = getPackageManager().resolveActivity(mIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
        }
        if (ri == null) {
            showToast(R.string.netstorage_formate_support_error);
        } else {
            startActivity(mIntent);
        }
        if (mAdapter != null) {
            if (url != null) {
                mAdapter.setPath(null);
            } else {
                mAdapter.setPath(mCurrentUrl);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Server path of the cache download in progress, or null. Only one such download runs at a
     * time, and initStatus, downloadFile and the adapter highlight all key on this value.
     */
    private String mCurrentUrl;

    /**
     * Caches a server file locally and opens it, one download at a time. Clicking the file that is
     * downloading cancels it; clicking another file meanwhile only shows a toast. A cached copy
     * that is not mid-download opens directly. Under 50 MiB the file is fetched with
     * DownLoadHelper once an app is known to open its type; at 50 MiB or more the user is asked to
     * download it to a disk instead.
     */
    private void downloadFile(String downloadPath) {
        String urlDownload = downloadPath;
        if (mDownLoadHelper.containsDownloadURL(urlDownload)) {
            mCancelCache = true;
            mDownLoadHelper.cancelTask(false);
            return;
        }
        if (urlDownload != null && mDownLoadHelper.containsDownloadURL(mCurrentUrl)) {
            if (!mDownLoadHelper.containsDownloadURL(urlDownload)) {
                showToast(R.string.downloading_file);
                return;
            }
        }
        String dirName = CommonUtil.getCachePath();
        File f = new File(dirName);
        if (!f.exists()) {
            f.mkdir();
        }
        // The cache name is the whole server path encoded as one segment, so "/docs/a.pdf"
        // becomes getCachePath() + "%2Fdocs%2Fa.pdf".
        String newFilename = Uri.encode(urlDownload);
        newFilename = dirName + newFilename;

        File file = new File(newFilename);
        // An existing file under the cache name counts as an earlier finished download, so any
        // running task is cancelled and the copy opens with url null.
        if (!mDownLoadHelper.containsDownloadURL(urlDownload)
                && file.exists()) {
            mDownLoadHelper.cancelTask(false);
            openDownloadFile(file.getPath(), null);
            return;
        }
        long maxSize = 50 * 1024 * 1024;
        // The open check applies only below 50 MiB, because larger files are not cached but
        // downloaded to a disk.
        if (fileSize < maxSize &&
                !canOpenFile(newFilename)) {
            showToast(R.string.netstorage_formate_support_error);
            return;
        }

        if (fileSize >= maxSize) {
            showDialog(file_name);
        } else {
            // ftpFileDownload is set on the shared helper before the transfer starts, and the row
            // stays highlighted through setPath until the result arrives.
            mDownLoadHelper.ftpFileDownload = true;
            mCurrentUrl = urlDownload;
            showToast(R.string.netstorage_file_waiting);
            if (mAdapter != null) {
                mAdapter.setPath(downloadPath);
                mAdapter.notifyDataSetChanged();
            }
            mDownLoadHelper.syncDownLoadFile(urlDownload, newFilename, this);
        }

    }

    /**
     * Returns true when the extension maps to a known MIME type and an activity resolves for the
     * view intent. The intent itself carries the mimeType field set by the last click, not the
     * type derived from the extension.
     */
    private boolean canOpenFile(String newFilename) {
        boolean success = false;
        String ext = newFilename.substring(newFilename.lastIndexOf(".") + 1, newFilename.length());
        if (!TextUtils.equals(IntentBuilder.getMimeTypeByExt(ext), "*/*")) {

            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setAction(Intent.ACTION_VIEW);
            mIntent.setDataAndType(Uri.fromFile(new File(newFilename)), mimeType);
            ResolveInfo ri = null;
            ri = getPackageManager().resolveActivity(mIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (ri != null) {
                success = true;
            }

        }
        return success;
    }

    /**
     * Identifiers for the five focus targets of the login screen, passed to onFocusedViewChanged;
     * they are only compared with each other.
     */
    private final static int MENU_ADRESS = 1000;
    private final static int MENU_USER = 1002;
    private final static int MENU_PWD = 1003;
    private final static int MENU_ADRESS_CONNECT = 1001;
    private final static int MENU_USER_CONNECT = 1004;

    /**
     * Moves the focus frame to a field or button, marks that target as focused, and clears the
     * focus marks of the others. The frame uses the edit-field size and position offsets, and
     * button offsets replace them when a button is the target. Any other index throws
     * IllegalArgumentException.
     */
    private void onFocusedViewChanged(int indexOfFocusedView) {
        Log.d("LPFKEY", "index is " + indexOfFocusedView);
        Resources res = getResources();
        mFocusViewButton.setSizeOffset((int) res.getDimension(R.dimen.smb_edit_offw),
                (int) res.getDimension(R.dimen.smb_edit_offh));
        mFocusViewButton.setLayoutOffset((int) res.getDimension(R.dimen.smb_edit_offx),
                (int) res.getDimension(R.dimen.smb_edit_offy));
        switch (indexOfFocusedView) {

            case FtpMainActivity.MENU_ADRESS:
                mFocusViewButton.moveFocus(ftp_adress);
                ftp_adress.setFocus(true);
                ftp_user.setFocus(false);
                ftp_pwd.setFocus(false);
                adress_connect.setFocusable(false);
                user_connect.setFocusable(false);
                break;

            case FtpMainActivity.MENU_USER:
                mFocusViewButton.moveFocus(ftp_user);
                ftp_user.setFocus(true);
                ftp_user.setFocusable(true);
                ftp_adress.setFocus(false);
                ftp_pwd.setFocus(false);
                ftp_pwd.setFocusable(false);
                adress_connect.setFocusable(false);
                user_connect.setFocusable(false);
                break;
            case FtpMainActivity.MENU_PWD:
                mFocusViewButton.moveFocus(ftp_pwd);
                ftp_pwd.setFocus(true);
                ftp_pwd.setFocusable(true);
                ftp_adress.setFocus(false);
                ftp_user.setFocus(false);
                ftp_user.setFocusable(false);
                adress_connect.setFocusable(false);
                user_connect.setFocusable(false);
                break;
            case FtpMainActivity.MENU_ADRESS_CONNECT:
                mFocusViewButton.setSizeOffset(
                        (int) res.getDimension(R.dimen.smb_button_offw),
                        (int) res.getDimension(R.dimen.smb_button_offh));
                mFocusViewButton.setLayoutOffset(
                        (int) res.getDimension(R.dimen.smb_button_offx),
                        (int) res.getDimension(R.dimen.smb_button_offy));
                mFocusViewButton.moveFocus(adress_connect);
                adress_connect.setFocusable(true);
                adress_connect.requestFocus();
                ftp_adress.setFocus(false);
                ftp_user.setFocus(false);
                ftp_pwd.setFocus(false);
                user_connect.setFocusable(false);
                break;

            case FtpMainActivity.MENU_USER_CONNECT:
                mFocusViewButton.setSizeOffset(
                        (int) res.getDimension(R.dimen.smb_button_offw),
                        (int) res.getDimension(R.dimen.smb_button_offh));
                mFocusViewButton.setLayoutOffset(
                        (int) res.getDimension(R.dimen.smb_button_offx),
                        (int) res.getDimension(R.dimen.smb_button_offy));
                mFocusViewButton.moveFocus(user_connect);
                user_connect.setFocusable(true);
                user_connect.requestFocus();
                ftp_adress.setFocus(false);
                ftp_user.setFocus(false);
                ftp_pwd.setFocus(false);
                adress_connect.setFocusable(false);
                break;

            default:
                throw new IllegalArgumentException();
        }

    }

    /**
     * While no connection exists and the focus frame is hidden, any key finishes the activity.
     * Otherwise the grid is made focusable and keys drive the login form. MENU opens the item menu
     * and returns false. ENTER goes to the focused field whose editor is closed, or to the focused
     * button. DPAD up and down walk the chains address ↔ connect and user ↔ password ↔ login
     * button; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean success = true;
        if (!mConnectSuccess && !mFocusViewButton.isShown()) {
            finish();
        } else {
            if (mListView != null) {
                mListView.setContentFocusable(true);
                mListView.requestFocus2();
            }

            switch (keycode) {
                case KeyEvent.KEYCODE_MENU:
                    dokeyMenu(mListView.getSelectedItemPosition());
                    success = false;
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (ftp_adress.isShown() && ftp_adress.hasFocus() &&
                            !ftp_adress.isEditorActivated()) {
                        ftp_adress.showWarningIndicator(false);
                        ftp_adress.onKeyDown(keycode, event);
                    } else if (adress_connect.isFocused()) {
                        doAdressConnect();
                    } else if (ftp_user.isShown() && ftp_user.hasFocus() &&
                            !ftp_user.isEditorActivated()) {
                        ftp_user.showWarningIndicator(false);
                        ftp_user.onKeyDown(keycode, event);
                    } else if (ftp_pwd.isShown() && ftp_pwd.hasFocus() &&
                            !ftp_pwd.isEditorActivated()) {
                        ftp_pwd.showWarningIndicator(false);
                        ftp_pwd.onKeyDown(keycode, event);
                    } else if (user_connect.isFocused()) {
                        doUserConnect();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (!ftp_adress.hasFocus()) {
                        if (adress_connect.isFocused()) {
                            onFocusedViewChanged(MENU_ADRESS);
                        } else if (ftp_pwd.hasFocus() &&
                                !ftp_pwd.isEditorActivated()) {
                            onFocusedViewChanged(MENU_USER);
                        } else if (user_connect.isFocused()) {
                            onFocusedViewChanged(MENU_PWD);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // DPAD_DOWN is ignored while the address editor is open; once a listing is
                    // shown, moveFocus also blocks the move from the address field to its button.
                    if (!ftp_adress.isEditorActivated()) {
                        if (ftp_adress.hasFocus() &&
                                !ftp_adress.isEditorActivated()) {
                            if (!moveFocus) {
                                onFocusedViewChanged(MENU_ADRESS_CONNECT);
                            }
                        } else if (ftp_user.hasFocus() &&
                                !ftp_user.isEditorActivated()) {
                            onFocusedViewChanged(MENU_PWD);
                        } else if (ftp_pwd.hasFocus() &&
                                !ftp_pwd.isEditorActivated()) {
                            onFocusedViewChanged(MENU_USER_CONNECT);
                        }
                    }
                    break;
                default:
                    success = super.onKeyDown(keycode, event);
                    break;
            }
        }
        return success;
    }

    /**
     * Parses the typed address into mFTPHost and mFTPPort. With a colon, the port is the text
     * after the last colon and the host is the trimmed text before it, so "server:2121" gives host
     * "server" and port 2121; without a colon the port is 21. The text is saved by
     * CommonUtil.setFTPAdress before validation, and CommonUtil.checkRegex must accept it, or a
     * toast is shown and nothing connects.
     */
    private void doAdressConnect() {
        boolean networkConnected = CommonUtil.checkNetState(this);

        if (!networkConnected) {// 网络不可用时直接提示
            showToast(R.string.netstorage_network_error);
        } else {
            String portStr = ftp_adress.getEditString();
            CommonUtil.setFTPAdress(portStr, this);
            String regEx = ":";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(portStr);

            if (portStr == null || portStr.equals("")) {
                showToast(R.string.ftp_ip_input_null_tip);
                ftp_adress.showWarningIndicator(true);
                return;
            } else {
                if (m.find()) {
                    try {
                        mFTPPort = Integer.parseInt(portStr.substring(portStr.lastIndexOf(":") + 1,
                                portStr.length()));
                    } catch (NumberFormatException nfEx) {
                        nfEx.printStackTrace();
                        showToast(R.string.ftp_port_input_error_tip);
                        return;
                    }
                    if (!CommonUtil.checkRegex(portStr, "ftp")) {
                        showToast(R.string.ftp_ip_input_error_tip);
                        return;
                    }
                    mFTPHost = portStr.substring(0, portStr.lastIndexOf(":")).toString().trim();
                } else {
                    if (!CommonUtil.checkRegex(portStr, "port")) {
                        showToast(R.string.ftp_ip_input_error_tip);
                        return;
                    }
                    mFTPPort = 21;
                    mFTPHost = portStr.trim();
                }

            }

            Log.v(TAG, "mFTPHost #" + mFTPHost + " mFTPPort #" + mFTPPort);
            executeConnectRequest();
        }
    }

    /**
     * Reads the login form and connects again; CmdConnect reuses an open control connection and
     * only sends the login. An empty field becomes an empty string and cancels the pending
     * progress-dialog request. userConnectTime is raised after the request is queued, and from the
     * second submit on isSecondUserConnect is set as well.
     */
    private void doUserConnect() {
        if (userConnectTime >= 1) {
            isSecondUserConnect = true;
        }
        mFTPUser = ftp_user.getEditString().trim();
        mFTPPassword = ftp_pwd.getEditString().trim();
        if (
                mFTPUser == null || mFTPUser.length() <= 0 || mFTPUser.equals("")) {
            mHandler.removeMessages(HANDLER_LONG_TOAST);
            mFTPUser = "";
        }
        if (
                mFTPPassword == null || mFTPPassword.length() <= 0 || mFTPPassword.equals("")) {
            mFTPPassword = "";
            mHandler.removeMessages(HANDLER_LONG_TOAST);
        }

        ftp_user.showWarningIndicator(false);
        ftp_pwd.showWarningIndicator(false);

        executeConnectRequest();
        userConnectTime++;
    }

    // Listen for receive messages
    private Handler mHandler = new Handler() {
        // Uptime when the progress dialog was last shown, or 0 when it is not shown; used to keep
        // the dialog up for at least one second.
        long showTime = 0;

        // Runs on the UI thread and carries out the results that worker threads report; msg.what
        // selects one of the HANDLER_ constants.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CONNECT_OK:
                    Log.d("LPFFTP", "connect ok");
                    connect_ll.setVisibility(View.INVISIBLE);
                    user_ll.setVisibility(View.INVISIBLE);
                    mFocusViewButton.setVisibility(View.GONE);
                    // The reconnect thread starts once per activity, even if several connects
                    // succeed.
                    if (mDameonThread == null) {
                        mDameonThread = new Thread(new DameonFtpConnector());
                        mDameonThread.setDaemon(true);
                        mDameonThread.start();
                    }
                    executeLISTRequest();
                    break;
                case HANDLER_RESET_SETTING:
                    connect_ll.setVisibility(View.INVISIBLE);
                    user_ll.setVisibility(View.INVISIBLE);
                    break;
                case HANDLER_LIST:
                    executeLISTRequest();
                    // Sent by CmdCWD after a successful directory change; the title becomes the
                    // clicked folder's name.
                    setTitleCheck(currentFolderName);
                    break;
                case HANDLER_DISCONNECT:
                    // 550 is the FTP reply for a file or directory that is unavailable; any other
                    // failure is treated as a lost server.
                    if (msg.arg1 == 550) {
                        showToast(R.string.toast_open_file_failed);
                    } else {
                        serverDisconnect = true;
                        showToast(R.string.ftp_server_disconnect_error);
                    }
                    break;
                case HANDLER_OK:
                    sendEmptyMessage(HANDLER_DISMISS_DIALOG);
                    buildOrUpdateDataset();
                    break;
                case HANDLER_CONNECT_ERROR:
                    showToast(R.string.ftp_server_cannot_connect_error);
                    sendEmptyMessage(HANDLER_DISMISS_DIALOG);
                    break;
                case HANDLER_PLAY_VIDEO:
                    try {
                        // Both players receive the playlist mCurVideoList; an exception from
                        // startVideo becomes the player-missing toast.
                        FileUtil.startVideo(FtpMainActivity.this, mCurVideoItem, mCurVideoList, false,
                                null);
                    } catch (Exception e) {
                        showToast(R.string.video_player_not_exists);
                        e.printStackTrace();
                    }
                    break;
                case HANDLER_PLAY_AUDIO:
                    try {
                        FileUtil.startVideo(FtpMainActivity.this, mCurAudioItem, mCurVideoList, false,
                                null);
                    } catch (Exception e) {
                        showToast(R.string.video_player_not_exists);
                        e.printStackTrace();
                    }
                    break;
                case HANDLER_PLAY_IMAGE:

                    // The viewer gets the directory's images filtered and sorted through FileUtil
                    // and held by MediaManager.
                    mCurItems = FileUtil.getScreeningList(FtpMainActivity.this, mCurItems);
                    mCurItems = FileUtil.getSortList(FtpMainActivity.this, mCurItems, false);
                    MediaManager.getInstance().setmFtpImageList(mCurItems);
                    Intent intent = new Intent();
                    intent.setClass(FtpMainActivity.this, PicturePlayerActivity.class);
                    intent.putExtra("player_index", mCurImagePosition);
                    intent.putExtra("ftp_image", "ftp_iamge");
                    intent.putExtra("cur_image_name", mCurImageName);
                    startActivity(intent);
                    break;
                // Shows the progress dialog unless it is already visible and records when it was
                // shown.
                case HANDLER_LONG_TOAST:
                    if (mProgressDlg != null && mProgressDlg.isShowing()) {
                        break;
                    }
                    showTime = SystemClock.elapsedRealtime();
                    getProgressDlg(getString(R.string.connect_loading_txt));
                    break;
                // Keeps the dialog visible for at least one second. If it was shown at 5000 ms and
                // dismissal comes at 5400 ms, the 400 ms gap re-posts this message for 1000 ms
                // later; the gap is then 1400 ms and the dialog closes. With showTime 0 the dialog
                // was never shown, so only the pending show request is removed.
                case HANDLER_DISMISS_DIALOG:
                    long nowTime = SystemClock.elapsedRealtime();
                    if (showTime == 0) {
                        removeMessages(HANDLER_LONG_TOAST);
                    } else if ((nowTime - showTime) < 1000) {
                        sendEmptyMessageDelayed(HANDLER_DISMISS_DIALOG, 1000);
                        break;
                    }
                    showTime = 0;
                    if (!isFinishing()) {
                        if (mProgressDlg != null) {
                            mProgressDlg.dismiss();
                        }
                    }
                    break;
                // Carries the exception message from CmdLIST. A closed control connection or a
                // failed socket send is read as a server drop. Any other error gets the list-error
                // toast and dismisses the dialog; only when the activity is already finishing at
                // the root is the pool shut down and the activity finished.
                case HANDLER_IMAGE_LIST:
                    final String url = (String) msg.obj;
                    if (url != null &&
                            (url.equals("FTPConnection closed") || url.startsWith("sendto failed"))) {
                        showToast(R.string.ftp_server_disconnect_error);

                    } else {
                        showToast(R.string.ftp_list_file_error);
                        if (FtpMainActivity.this != null && !FtpMainActivity.this.isFinishing()) {
                            sendEmptyMessage(HANDLER_DISMISS_DIALOG);
                        } else {
                            if (mCurrentPWD != null && mCurrentPWD.equals(rootDir)) {
                                Log.d(TAG, "exit ftp!");
                                if (!mThreadPool.isShutdown()) {
                                    mThreadPool.shutdown();
                                }
                                finish();
                            }

                        }
                    }
                    break;
                // Only removes queued copies of itself. onServiceConnected sends it once, and
                // onTaskFinished re-posts it every 3000 ms while downloads are pending.
                case HANDLER_REFRESH_DOWNLOAD_MSG:
                    removeMessages(HANDLER_REFRESH_DOWNLOAD_MSG);
                    break;
                // arg1 1 comes from downloadFtpFile after the system has queued the request. The
                // HTTP URL is encoded again and ':' and '/' are restored, so the scheme, host and
                // path separators stay literal for the download dialog.
                case HANDLER_TOAST_START:
                    if (msg.arg1 == 1) {
                        String downloadUrl = null;
                        if (file_url != null) {
                            downloadUrl = Uri.encode(file_url, "UTF-8").replace("%3A", ":")
                                    .replace("%2F", "/");
                        }
                        FileUtil.showDownloadDilaog(FtpMainActivity.this, null, downloadUrl, true);
                        sendEmptyMessage(HANDLER_REFRESH_DOWNLOAD_MSG);
                    }
                    break;
            }
        }
    };

    /**
     * Shows at most the first 20 characters with every '/' removed, so "/music/rock/live" becomes
     * "musicrocklive"; null or empty input leaves the title unchanged.
     */
    private void setTitleCheck(String re) {
        String rtext = re;
        if ((rtext != null) && rtext.length() > 0 && !rtext.equals("")) {
            if (rtext.length() > 20) {
                rtext = rtext.substring(0, 20);
            }
            rtext = rtext.replace("/", "");
            mTextTitle.setText(rtext);
        }
    }

    /**
     * Opens the item menu only while the connect steps are hidden. The grid's focus highlight goes
     * off while the menu shows and comes back when it closes, unless the disk chooser was opened
     * from the menu. A null item gets the menu without item settings. Otherwise the menu gets the
     * download service and the item's HTTP URL, and download is disabled for folders.
     */
    private void dokeyMenu(int pos) {
        if (buildConnectStep.getVisibility() != View.VISIBLE) {
            FTPFile ftp = (FTPFile) mListView.getItemAtPosition(pos);
            mMenuActionDialog = new MenuActionDialog(this, R.style.MenuDialog, ftp);
            mMenuActionDialog.canSortByTime(false);
            mMenuActionDialog.setOnEventChangedListener(this);

            FileUtil.lightFocus(mFocusView, false);
            mMenuActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    if (!mShowSelectView) {
                        FileUtil.lightFocus(mFocusView, true);
                    }
                    mShowSelectView = false;
                }
            });
            if (ftp == null) {
                mMenuActionDialog.show();
                return;
            } else {
                String url = null;
                if (FileUtil.mFtpFilePath != null) {
                    url = (String) FileUtil.mFtpFilePath.get(ftp.getName());
                }
                if (url != null) {
                    HTTPPRE = "http://" + FileUtil.ip + ":" + FileUtil.port + "/ftp=";
                    String ftpPath = url.substring(6, url.length());
                    try {
                        ftpPath = Uri.encode(ftpPath, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    url = HTTPPRE + ftpPath;

                }
                mMenuActionDialog.setDownloadService(mDownloadService, url);
                mMenuActionDialog.isRoot(false);
                mMenuActionDialog.isDisk(false);
                mMenuActionDialog.canUpload(false);
                mMenuActionDialog.canCopy(false);
                mMenuActionDialog.isRemote(true);
                mMenuActionDialog.canDownload(ftp.getType() == FTPFile.TYPE_DIRECTORY ? false : true);
                mMenuActionDialog.show();
            }
        }

    }

    /**
     * REQ_OPEN_FOLDER returns a folder path to enter, with its title. REQ_SELECT_DISK_1 returns
     * from the disk chooser or the large-file flow: the focus highlight comes back in every case,
     * and on success a Download folder is created under the chosen disk before downloadFtpFile
     * runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_OPEN_FOLDER) {
            if (resultCode == RESULT_OK &&
                    data.getStringExtra("operation_open").equals("net_open_folder")) {

                String wholeFolderPath = data.getStringExtra("file_url");
                String folderTitle = data.getStringExtra("file_name");
                setTitleCheck(folderTitle);
                executeCWDRequest(wholeFolderPath);
            }
        } else if (requestCode == REQ_SELECT_DISK_1) {
            FileUtil.lightFocus(mFocusView, true);
            mShowSelectView = false;
            if (resultCode == RESULT_OK && data != null) {
                String disk = data.getStringExtra("com.letv.downloads.EXTRA_TARGET");
                if (!TextUtils.isEmpty(disk)) {
                    File file = new File(disk + "/Download/");
                    if (!file.exists()) {
                        boolean res = file.mkdir();
                        if (!res) {
                            showToast(R.string.fail_to_create_folder);
                            return;
                        }
                    }
                    downloadFtpFile(disk);
                }

            }
        }
    }

    /**
     * Queues the last requested file with the system DownloadManager, using file_url and file_name
     * as left by onDownload or onItemClick, and saves it as <disk>/Download/ followed by the
     * escaped name. The URL goes through the same re-encode and ':'/'/' restore as in
     * HANDLER_TOAST_START. A positive id means the request was queued and triggers the download
     * notice.
     */
    private void downloadFtpFile(String disk) {
        String dp = disk + "/Download/";
        String url = Uri.encode(file_url, "UTF-8");
        url = url.replace("%3A",":").replace("%2F","/");
        DownloadManager.Request req = new DownloadManager.Request(
                Uri.parse(url));
        req.setDestinationUri(Uri.parse("file://" + dp + FileUtil.escapeUrlString(file_name)));
        req.allowScanningByMediaScanner();
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager
                .enqueue(req);

        if (id > 0) {
            mHandler.obtainMessage(HANDLER_TOAST_START, 1, 0).sendToTarget();

        }

    }

    /**
     * Keys are consumed while the focus frame reports that it cannot move, so no view receives
     * them then.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!mFocusViewButton.canMove()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Wraps the binder as IDownLoadService for the menu dialog and sends one
     * HANDLER_REFRESH_DOWNLOAD_MSG.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mDownloadService = IDownLoadService.Stub.asInterface(service);
        mHandler.sendEmptyMessage(HANDLER_REFRESH_DOWNLOAD_MSG);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mDownloadService = null;
    }

    /**
     * Shows the toast on the UI thread, and drops it while the activity is paused.
     */
    @Override
    public void lowStorage() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!mOnPause) {
                    showToast(R.string.not_enough_space);
                }

            }
        });

    }

    /**
     * Stores the sort type in the package-named preferences, then rebuilds the grid at position 0
     * without the open animation and shows the selection tip after the refresh.
     */
    @Override
    public void onSortChanged(int sortType) {
        SharedPreferences pre = getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);
        pre.edit().putInt("type_sort", sortType).commit();
        mListView.canStartAnim(false);
        changeList(0);
        mListView.post(new Runnable() {
            public void run() {
                mListView.displaySelectionTip(true);
            }
        });
    }

    /**
     * Works like onSortChanged, for the filter type under "type_screening".
     */
    @Override
    public void onScreeningChanged(int type) {
        SharedPreferences pre = getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);
        pre.edit().putInt("type_screening", type).commit();
        mListView.canStartAnim(false);
        changeList(0);
        mListView.post(new Runnable() {
            public void run() {
                mListView.displaySelectionTip(true);
            }
        });
    }

    /**
     * Passes mFileList through FileUtil's filter and sort, pushes the result to the grid and
     * selects pos. The first call builds the view with adjustView; later calls refresh the
     * adapter. The empty view appears when nothing is left, unless the login form is visible.
     */
    public void changeList(int pos) {
        ArrayList<FTPFile> list = FileUtil.getScreeningList(this, mFileList);
        list = FileUtil.getSortList(this, list, false);
        if (mFirstFresh) {
            mListView.adjustView(false, true, pos, list);
            mFirstFresh = false;
        } else {
            mListView.refreshAdapter(new ArrayList<Object>(list));
            mListView.setSelection(pos);
        }
        if (list.size() == 0 && user_ll.getVisibility() != View.VISIBLE) {
            emptyll.setVisibility(View.VISIBLE);
        } else {
            emptyll.setVisibility(View.GONE);
        }
    }

    /**
     * Only OPERATION_DOWNLOAD (6) from the menu dialog is handled; other operations are ignored
     * here.
     */
    @Override
    public void onOperationChanged(int opt, Object userData) {
        switch (opt) {
            case OPERATION_DOWNLOAD:
                onDownload(userData);
                break;
            default:
                break;
        }

    }

    /**
     * Starts a download to a disk for the menu's item. A file whose cache download is under way is
     * refused with a toast. The HTTP URL, name and size go into file_url, file_name and fileSize
     * for the disk chooser and downloadFtpFile. If NetDownloadContainer already lists a finished
     * download of that URL, the user confirms first.
     */
    private void onDownload(Object userData) {
        try {
            FTPFile ftp = (FTPFile) userData;

            String urlTmp = mCurrentPWD + "/" + ftp.getName();
            if (mDownLoadHelper.containsDownloadURL(urlTmp)) {
                showToast(R.string.file_is_opening);
                return;
            }
            String url = null;
            if (FileUtil.mFtpFilePath != null) {
                url = (String) FileUtil.mFtpFilePath.get(ftp.getName());
            }
            HTTPPRE = "http://" + FileUtil.ip + ":" + FileUtil.port + "/ftp=";
            String ftpPath = url.substring(6, url.length());
            try {
                ftpPath = Uri.encode(ftpPath, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            url = HTTPPRE + ftpPath;
            file_url = url;
            file_name = ftp.getName();
            fileSize = ftp.getSize();

            NetDownloadContainer container = NetDownloadContainer.getInstance();
            if (container.containsFinished(file_url)) {
                DlnaFileInfo info = new DlnaFileInfo();
                info.url = file_url;
                info.fileName = ftp.getName();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.toast_task_exists);
                builder.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showSelectDisk();
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(R.string.dlna_permission_dialog_nig,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return;
            } else {
                showSelectDisk();
            }

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Name of the last folder clicked; HANDLER_LIST shows it as the title.
     */
    private String currentFolderName;

    /**
     * Starts the disk chooser with the file size and name; the choice returns as
     * REQ_SELECT_DISK_1, and mShowSelectView keeps the menu's dismissal from re-lighting the grid.
     */
    private void showSelectDisk() {
        Intent in = new Intent("com.letv.downloads.CHOOSE_DISK");
        in.putExtra("com.letv.downloads.EXTRA_FILE_SIZE", fileSize);
        in.putExtra("com.letv.downloads.EXTRA_FILE_NAME", file_name);
        startActivityForResult(in, REQ_SELECT_DISK_1);
        mShowSelectView = true;
    }

    @Override
    public void onListTypeChanged(int listType) {
        mListView.switchListType(listType);
        FileUtil.lightFocus(mFocusView, false);
    }

    /**
     * QUERY_DOWNLOAD_PROVIDER rebuilds NetDownloadContainer from the provider rows: unfinished
     * rows by URL, finished rows with their info. It then re-posts HANDLER_REFRESH_DOWNLOAD_MSG
     * every 3000 ms while anything is unfinished, removes it once nothing is, and notifies the
     * adapter. After DELETE_DOWNLOAD_WITH_FILE the disk chooser opens for a fresh download.
     */
    @Override
    public void onTaskFinished(DownloadTask.Operation operation, int taskId, List<DownloadFileInfo> result) {
        switch (operation) {
            case QUERY_DOWNLOAD_PROVIDER:
                NetDownloadContainer container = NetDownloadContainer.getInstance();
                container.cleanDownloadContainer();
                container.clearFinished();
                if (result != null) {
                    for (DownloadFileInfo info : result) {
                        if (!info.isProviderFinished()) {
                            container.addFTPItem(info.url);
                        } else {
                            container.addFinishedItem(info.url, info);
                        }
                    }
                }
                if (container.isDownloadEmpty()) {
                    mHandler.removeMessages(HANDLER_REFRESH_DOWNLOAD_MSG);
                } else {
                    mHandler.sendEmptyMessageDelayed(HANDLER_REFRESH_DOWNLOAD_MSG, 3000);
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case DELETE_DOWNLOAD_WITH_FILE:
                showSelectDisk();
                break;
            default:
                break;
        }

    }
    /**
     * Message ids for mHandler; their values only need to be distinct from one another.
     */
    private final static int HANDLER_LONG_TOAST = 11;
    private final static int HANDLER_DISMISS_DIALOG = 12;
    private final static int HANDLER_LIST = 5;
    private final static int HANDLER_OK = 3;
    private final static int HANDLER_DISCONNECT = 6;
    private final static int HANDLER_CONNECT_ERROR = 2;
    private final static int HANDLER_CONNECT_OK = 1;
    private final static int HANDLER_IMAGE_LIST = 4;
    private final static int HANDLER_PLAY_VIDEO = 44;
    private final static int HANDLER_PLAY_AUDIO = 45;
    private final static int HANDLER_PLAY_IMAGE = 43;
    private final static int HANDLER_RESET_SETTING = 7;

    private static final int HANDLER_REFRESH_DOWNLOAD_MSG = 46;
    private static final int HANDLER_TOAST_START = 2000;

    /**
     * Request codes for startActivityForResult and the menu operation id; REQ_SELECT_DISK_1 is
     * also passed to FileUtil.downloadLargeFile.
     */
    private static final int REQ_OPEN_FOLDER = 15;
    private static final int REQ_SELECT_DISK_1 = 1001;
    private static final int OPERATION_DOWNLOAD = 6;

    /**
     * Connects if needed, then logs in with the current credentials. Success sends
     * HANDLER_CONNECT_OK and sets mConnectSuccess; a socket that never opens reports the error and
     * finishes the activity. A rejected login (FTPException) moves the screen to the user and
     * password step, with the host in the tip. Timeouts, refused connections, I/O and protocol
     * errors, and a rejected login with both fields filled queue HANDLER_CONNECT_ERROR two seconds
     * later, until onDestroy clears mDameonRunning.
     */
    public class CmdConnect extends FtpCmd {

        @Override
        public void run() {
            boolean isSocketTimeoutExceptionOccur = false;
            try {
                if (!mFTPClient.isConnected()) {
                    try {
                        mFTPClient.connect(mFTPHost, mFTPPort);
                    } catch (SocketTimeoutException ste) {
                        ste.printStackTrace();
                        isSocketTimeoutExceptionOccur = true;
                    } catch (ConnectException ce) {
                        ce.printStackTrace();
                        isSocketTimeoutExceptionOccur = true;
                    }
                }
                if (mFTPClient.isConnected()) {
                    mFTPClient.login(mFTPUser, mFTPPassword);
                    mHandler.sendEmptyMessage(HANDLER_CONNECT_OK);
                    mConnectSuccess = true;
                } else {
                    mHandler.sendEmptyMessage(HANDLER_CONNECT_ERROR);
                    mHandler.removeMessages(HANDLER_LONG_TOAST);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            showToast(R.string.ftp_server_cannot_connect_error);
                            connect_ll.setVisibility(View.INVISIBLE);
                            user_ll.setVisibility(View.INVISIBLE);
                            mFocusViewButton.setVisibility(View.INVISIBLE);
                            mConnectSuccess = false;
                            finish();

                        }
                    });

                }
            } catch (IllegalStateException illegalEx) {
                illegalEx.printStackTrace();
                isSocketTimeoutExceptionOccur = true;
            } catch (IOException ex) {
                ex.printStackTrace();
                isSocketTimeoutExceptionOccur = true;
            } catch (FTPIllegalReplyException e) {
                e.printStackTrace();
                isSocketTimeoutExceptionOccur = true;
            } catch (FTPException e) {
                mHandler.removeMessages(HANDLER_LONG_TOAST);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // On first entry, a rejected automatic login only opens the form; after a
                        // user submit, the toast explains the failure.
                        if (firstEnter) {
                            if (isSecondUserConnect || userConnectTime >= 1) {
                                showToast(R.string.netstorage_uname_pwd_error);
                            }
                        } else {
                            showToast(R.string.netstorage_uname_pwd_error);
                        }
                        // Marks step 2 as done and step 3 as current in the step indicator.
                        step2_iv.setVisibility(View.VISIBLE);
                        step2_tv.setText(R.string.build_connect_step_success_2);
                        step2_bg.setBackgroundResource(R.drawable.ic_filemanager_remote_step_bg_default);
                        step3_bg.setBackgroundResource(R.drawable.ic_filemanager_remote_step_bg_selected);

                        connect_ll.setVisibility(View.INVISIBLE);
                        // User login failed.
                        if (CommonUtil.checkIsEnglish(FtpMainActivity.this)) {
                            ftp_user_tip.setText(getString(R.string.netstorage_input_tip_suf) +
                                    getString(R.string.ftp_connect_title) + "(" + mFTPHost + ")");

                        } else {
                            ftp_user_tip.setText(getString(R.string.ftp_input_tip_pre) +
                                    "\"" + mFTPHost + "\"" + getString(R.string.netstorage_input_tip_suf));

                        }
                        mMenuPrompt.setVisibility(View.INVISIBLE);
                        user_ll.setVisibility(View.VISIBLE);
                        mFocusViewButton.setAnthorView(ftp_user);
                        onFocusedViewChanged(FtpMainActivity.MENU_USER);
                    }
                });
                e.printStackTrace();
                if (!ftp_user.getEditString().trim().isEmpty() && !ftp_pwd.getEditString().trim()
                        .isEmpty()) {
                    isSocketTimeoutExceptionOccur = true;
                }
                mHandler.sendEmptyMessage(HANDLER_DISMISS_DIALOG);
            }

            if (isSocketTimeoutExceptionOccur) {
                if (mDameonRunning) {
                    mHandler.sendEmptyMessageDelayed(HANDLER_CONNECT_ERROR, 2000);
                }
            }
        }

    }

    public class CmdLIST extends FtpCmd {

        @Override
        public void run() {
            try {
                mCurrentPWD = mFTPClient.currentDirectory();
                Log.d(TAG, "current ftp dir is ---" + mCurrentPWD);
                if (!mCurItems.isEmpty()) {
                    mCurItems.clear();
                }
                if (!mCurVideoList.isEmpty()) {
                    mCurVideoList = new ArrayList<VideoBean>();
                }
                FTPFile[] ftpFiles = mFTPClient.list();
                List tempDirList = new ArrayList();
                List tempFileList = new ArrayList();
                if ((ftpFiles != null) && (ftpFiles.length > 0)) {
                    FTPFileWraper fw = null;
                    VideoBean vb = null;

                    for (FTPFile ftpfile : ftpFiles) {
                        if (ftpfile.getType() == FTPFile.TYPE_FILE) {
                            String pathValue = "ftp://" + mFTPUser + ":" + mFTPPassword + "@"
                                    + mFTPHost + ":"
                                    + mFTPPort + mCurrentPWD + "/"
                                    + ftpfile.getName();
                            FileUtil.mFtpFilePath.put(ftpfile.getName(), pathValue);
                            // Only files that FileUtils.shouldShowFile accepts reach the grid, but
                            // every file is still registered in the location map and considered
                            // for playlists and subtitles.
                            if (FileUtils.shouldShowFile(ftpfile.getName())) {
                                tempFileList.add(ftpfile);
                            }

                            String extStr = null;
                            String ftName = ftpfile.getName();
                            if (ftName != null) {
                                if (!ftName.contains(".")) {
                                    extStr = "*/*";
                                } else {
                                    extStr = ftName.substring(ftName.lastIndexOf(".") + 1,
                                            ftName.length());
                                }
                            }
                            if (extStr != null) {
                                // The shared mimeType is overwritten for each file, so after the
                                // loop it holds the type of the last listed file.
                                mimeType = IntentBuilder.getMimeTypeByExt(extStr);
                            }
                            // Priority is image, then video, then audio; only one kind is gathered
                            // per listing.
                            if (loadImage) {
                                if (mimeType != null &&
                                        mimeType.startsWith("image")) {
                                    fw = new FTPFileWraper();
                                    fw.setName(ftpfile.getName());
                                    fw.setDirctory(false);
                                    fw.setSize(ftpfile.getSize());
                                    fw.setPath(pathValue);
                                    Log.d("LPFFTP", "--LOADIMAGE--");
                                    mCurItems.add(fw);
                                }
                            } else if (loadVideo) {
                                if (mimeType != null && mimeType.startsWith("video")) {
                                    vb = new VideoBean();
                                    String ftpPath = pathValue.substring(6);
                                    try {
                                        ftpPath = Uri.encode(ftpPath, "UTF-8");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    vb.path = HTTPPRE + ftpPath;
                                    Log.d("LPFFTPVIDEO", "video file is ----" + ftpfile.getName());
                                    vb.filename = ftpfile.getName();
                                    vb.mimeType = mimeType;
                                    String subextStr;
                                    SubtitleTrackItem item;

                                    // Each file in the listing is tested as a subtitle of this
                                    // video. A name qualifies when it ends with a SUFFIX entry
                                    // and, for the first LANGUAGE entry found, with language +
                                    // suffix. Its confidence is the two weights added, plus 50
                                    // when the whole name equals the video's body + language +
                                    // suffix, compared as is or in lower case.
                                    for (FTPFile ftpv : ftpFiles) {
                                        if (ftpv.getType() == FTPFile.TYPE_FILE) {

                                            subextStr = ftpv.getName();

                                            // body is the name body of the video being added, from
                                            // SubtitleUtil, not of the candidate subtitle.
                                            String body = SubtitleUtil.getFilenameBody(ftName);
                                            String subextStrLower = subextStr.toLowerCase();
                                            String bodyLower = body.toLowerCase();
                                            String suburl = (String) FileUtil.mFtpFilePath.get(ftpv.getName());

                                            for (Object[] suff : SubtitleUtil.SUFFIX) {
                                                if (subextStrLower.endsWith((String) suff[0])) {
                                                    for (Object[] lang : SubtitleUtil.LANGUAGE) {
                                                        if (subextStrLower.endsWith((String) lang[0] +
                                                                (String) suff[0])) {
                                                            item = new SubtitleTrackItem();
                                                            item.path = HTTPPRE + suburl.substring(6);
                                                            item.title = subextStr;
                                                            item.confidence = (Integer) lang[1] +
                                                                    (Integer) suff[1];

                                                            if (subextStr.equals(body + lang[0] +
                                                                    suff[0])
                                                                    || subextStrLower.equals(bodyLower + lang[0] + suff[0])) {
                                                                item.confidence += 50;
                                                            } else {
                                                                item.confidence += 0;
                                                            }
                                                            if (vb.subtitles == null) {
                                                                vb.subtitles = new ArrayList<SubtitleTrackItem>();
                                                            }
                                                            vb.subtitles.add(item);
                                                            // Tracks matching the clicked file's base name are
                                                            // also attached to the item about to play.
                                                            if (mCurVideoName != null &&
                                                                    mCurVideoName.equals(body)) {
                                                                if (mCurVideoItem.subtitles == null) {
                                                                    mCurVideoItem.subtitles = new ArrayList<SubtitleTrackItem>();
                                                                }
                                                                mCurVideoItem.subtitles.add(item);
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Tracks are ordered by SubtitleUtil.ComparatorScore, so the
                                    // confidence computed above sets their order.
                                    if (vb.subtitles != null && !vb.subtitles.isEmpty()) {
                                        Comparator comparator = new SubtitleUtil.ComparatorScore();
                                        Collections.sort(vb.subtitles, comparator);
                                    }
                                    if (mCurVideoItem.subtitles != null
                                            && !mCurVideoItem.subtitles.isEmpty()) {
                                        Comparator comparator = new SubtitleUtil.ComparatorScore();
                                        Collections.sort(mCurVideoItem.subtitles, comparator);
                                    }
                                    mCurVideoList.add(vb);
                                    if (!mCurVideoSubList.isEmpty()) {
                                        mCurVideoSubList.clear();
                                        mCurVideoSubList.addAll(mCurVideoItem.subtitles);
                                    }
                                }
                            } else {
                                // Audio follows the video steps: the same URL building and the
                                // same subtitle scan, with matches attached to mCurAudioItem.
                                if (loadAudio) {
                                    if (mimeType != null && mimeType.startsWith("audio")) {
                                        vb = new VideoBean();
                                        String ftpPath = pathValue.substring(6);
                                        try {
                                            ftpPath = Uri.encode(ftpPath, "UTF-8");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        vb.path = HTTPPRE + ftpPath;
                                        vb.filename = ftpfile.getName();
                                        vb.mimeType = mimeType;
                                        String subextStr;
                                        SubtitleTrackItem item;

                                        for (FTPFile ftpv : ftpFiles) {

                                            if (ftpv.getType() == FTPFile.TYPE_FILE) {
                                                subextStr = ftpv.getName();

                                                String body = SubtitleUtil.getFilenameBody(ftName);
                                                String subextStrLower = subextStr.toLowerCase();
                                                String bodyLower = body.toLowerCase();
                                                String suburl = (String) FileUtil.mFtpFilePath.get(ftpv.getName());

                                                for (Object[] suff : SubtitleUtil.SUFFIX) {
                                                    if (subextStrLower.endsWith((String) suff[0])) {
                                                        for (Object[] lang : SubtitleUtil.LANGUAGE) {
                                                            if (subextStrLower
                                                                    .endsWith((String) lang[0] +
                                                                            (String) suff[0])) {
                                                                item = new SubtitleTrackItem();
                                                                item.path = HTTPPRE +
                                                                        suburl.substring(6);
                                                                item.title = subextStr;
                                                                item.confidence = (Integer) lang[1] +
                                                                        (Integer) suff[1];

                                                                if (subextStr.equals(body +
                                                                        lang[0] + suff[0])
                                                                        || subextStrLower
                                                                        .equals(bodyLower +
                                                                                lang[0] + suff[0])) {
                                                                    item.confidence += 50;
                                                                } else {
                                                                    item.confidence += 0;
                                                                }

                                                                if (vb.subtitles == null) {
                                                                    vb.subtitles = new ArrayList<SubtitleTrackItem>();
                                                                }
                                                                vb.subtitles.add(item);
                                                                if (mCurVideoName != null &&
                                                                        mCurVideoName.equals(body)) {
                                                                    if (mCurAudioItem.subtitles == null) {
                                                                        mCurAudioItem.subtitles = new ArrayList<SubtitleTrackItem>();
                                                                    }
                                                                    mCurAudioItem.subtitles
                                                                            .add(item);
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        if (vb.subtitles != null && !vb.subtitles.isEmpty()) {
                                            Comparator comparator = new SubtitleUtil.ComparatorScore();
                                            Collections.sort(vb.subtitles, comparator);
                                        }
                                        if (mCurAudioItem.subtitles != null
                                                && !mCurAudioItem.subtitles.isEmpty()) {
                                            Comparator comparator = new SubtitleUtil.ComparatorScore();
                                            Collections.sort(mCurAudioItem.subtitles, comparator);
                                        }
                                        mCurVideoList.add(vb);
                                        if (!mCurVideoSubList.isEmpty()) {
                                            mCurVideoSubList.clear();
                                            mCurVideoSubList.addAll(mCurAudioItem.subtitles);
                                        }
                                    }
                                }
                            }
                        } else if (ftpfile.getType() == FTPFile.TYPE_DIRECTORY) {
                            // Folders whose names start with '.' are hidden.
                            if (!ftpfile.getName().startsWith(".")) {
                                tempDirList.add(ftpfile);
                            }
                        }

                    }
                }
                // Per-directory playlist cache read by gotoPlayVideo and gotoPlayMusic. A later
                // listing starts a new ArrayList, so this entry keeps its own playlist.
                if (loadAudio || loadVideo) {
                    map.put(mCurrentPWD, mCurVideoList);
                }
                // First listing after login: the server's start directory becomes rootDir,
                // DBHelperNew saves the device with its credentials or updates its use time, and
                // the title becomes the host.
                if (firstEnter) {
                    mCurrentPWD = mFTPClient.currentDirectory();
                    NetDevice nd = new NetDevice(mFTPHost, "letv_ftp", mFTPHost, "" + mFTPPort,
                            mFTPUser,
                            mFTPPassword, "ftp", System.currentTimeMillis(), 1, null);
                    if (DBHelperNew.checkInDB(nd)) {
                        DBHelperNew.updateOperTime(mFTPPassword, "ftp", nd);
                    } else {
                        DBHelperNew.saveDevice(nd);
                    }
                    rootDir = mCurrentPWD;
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            setTitleCheck(mFTPHost);

                        }
                    });
                    firstEnter = false;
                }

                // A play request posts its message and clears its flag, leaving mFileList and the
                // grid unchanged; when dokeymenu is set, the request is consumed without playing.
                if (loadImage) {
                    if (dokeymenu) {
                        dokeymenu = false;
                    } else {
                        mHandler.sendEmptyMessage(HANDLER_PLAY_IMAGE);
                        loadImage = false;
                    }
                } else if (loadVideo) {
                    if (dokeymenu) {
                        dokeymenu = false;
                    } else {
                        mHandler.sendEmptyMessage(HANDLER_PLAY_VIDEO);
                        loadVideo = false;
                    }
                } else if (loadAudio) {
                    if (dokeymenu) {
                        dokeymenu = false;
                    } else {
                        mHandler.sendEmptyMessage(HANDLER_PLAY_AUDIO);
                        Log.d("LHL", "CMDList sendEmptyMessage");
                        loadAudio = false;
                    }
                } else {
                    // The grid list is replaced under mLock: folders sorted by name ignoring case,
                    // then files in server order. changeList applies the display order later.
                    synchronized (mLock) {
                        mFileList.clear();
                        Collections.sort(tempDirList, new Comparator<FTPFile>() {
                                @Override
                                public int compare(FTPFile lhs, FTPFile rhs) {
                                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                                }
                        });
                        mFileList.addAll(tempDirList);
                        mFileList.addAll(tempFileList);

                    }
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            connect_ll.setVisibility(View.INVISIBLE);
                            user_ll.setVisibility(View.INVISIBLE);
                        }
                    });
                    mHandler.sendEmptyMessage(HANDLER_OK);
                }
            } catch (FTPListParseException le) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        showToast(R.string.ftp_server_setting_tip);

                    }
                });
                le.printStackTrace();
                finish();
            } catch (Exception ex) {
                Message msg = mHandler.obtainMessage(HANDLER_IMAGE_LIST);
                msg.obj = ex.getMessage();
                msg.sendToTarget();
                ex.printStackTrace();
            }

        }
    }

    /**
     * Changes to the path given by onItemClick (a folder name) or by onActivityResult, then asks
     * for a new listing through HANDLER_LIST. A failure sends HANDLER_DISCONNECT with the FTP
     * reply code in arg1 for an FTPException, otherwise 0.
     */
    public class CmdCWD extends FtpCmd {
        String realivePath;

        public CmdCWD(String path) {
            super();
            realivePath = path;
        }

        @Override
        public void run() {
            try {
                mFTPClient.changeDirectory(realivePath);
                mHandler.sendEmptyMessage(HANDLER_LIST);
            } catch (Exception ex) {
                Message msg = mHandler.obtainMessage(HANDLER_DISCONNECT);
                if (ex instanceof FTPException) {
                    msg.arg1 = ((FTPException) ex).getCode();
                }
                msg.sendToTarget();
                Log.d(TAG, ex.toString());
            }
        }
    }

    /**
     * disconnect(true) sends QUIT before closing; errors are only logged because this runs during
     * teardown.
     */
    public class CmdDisConnect extends FtpCmd {

        @Override
        public void run() {
            if (mFTPClient != null && mFTPClient.isConnected()) {
                try {
                    mFTPClient.disconnect(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Goes up one directory and relists for the back key. Unlike CmdLIST, it ignores the play
     * flags, skips shouldShowFile and leaves FileUtil.mFtpFilePath as it is; folders starting with
     * '.' are still hidden and sorted first. Socket errors on the move up finish the activity; an
     * I/O error whose message contains "closed" shows a toast and finishes; with no connection it
     * finishes at once.
     */
    public class CmdPWD extends FtpCmd {
        @Override
        public void run() {
            if (mFTPClient != null && mFTPClient.isConnected()) {
                FTPFile[] ftpFiles;
                try {
                    Log.d(TAG, "return the last dir!");
                    try {
                        mFTPClient.changeDirectoryUp();
                    } catch (SocketException se) {
                        finish();
                        se.printStackTrace();
                    } catch (SocketTimeoutException ste) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                showToast(R.string.ftp_server_disconnect_error);

                            }
                        });
                        finish();
                        ste.printStackTrace();
                    }

                    Log.d(TAG, "the last dir is :" + mFTPClient.currentDirectory());
                    ftpFiles = mFTPClient.list();
                    List tempDirList = new ArrayList();
                    List tempFileList = new ArrayList();
                    for (FTPFile f : ftpFiles) {
                        if (f.getType() == FTPFile.TYPE_DIRECTORY) {
                            if (!f.getName().startsWith(".")) {
                                tempDirList.add(f);
                            }
                        } else if (f.getType() == FTPFile.TYPE_FILE) {
                            tempFileList.add(f);
                        }
                    }
                    // mCurrentPWD is written only after the listing; onBackPressed reads it a
                    // second later for the title.
                    mCurrentPWD = mFTPClient.currentDirectory();
                    logv(" Request Size  : " + ftpFiles.length);

                    synchronized (mLock) {
                        mFileList.clear();
                        Collections.sort(tempDirList,
                                new Comparator<FTPFile>() {
                                    @Override
                                    public int compare(FTPFile lhs, FTPFile rhs) {
                                        return lhs.getName().compareToIgnoreCase(rhs.getName());
                                    }
                                });
                        mFileList.addAll(tempDirList);
                        mFileList.addAll(tempFileList);
                    }
                    mHandler.sendEmptyMessage(HANDLER_OK);
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (IOException e2) {
                    String message = e2.getMessage();
                    if (message != null && message.indexOf("closed") != -1) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                showToast(R.string.dlna_dms_open_tip);
                                finish();
                            }
                        });
                    }
                    e2.printStackTrace();
                } catch (FTPIllegalReplyException e) {
                    e.printStackTrace();
                } catch (FTPException e) {
                    e.printStackTrace();
                } catch (FTPDataTransferException e) {
                    e.printStackTrace();
                } catch (FTPAbortedException e) {
                    e.printStackTrace();
                } catch (FTPListParseException e) {
                    e.printStackTrace();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Checks every two seconds until mDameonRunning is cleared. When the shared client has lost
     * its connection, it connects and logs in again with the current host and credentials;
     * failures are ignored and retried on the next round. It restores only the session and does
     * not relist.
     */
    public class DameonFtpConnector implements Runnable {

        @Override
        public void run() {
            Log.v(TAG, "DameonFtpConnector ### run");
            while (mDameonRunning) {
                if ((mFTPClient != null) && (!mFTPClient.isConnected())) {
                    try {
                        mFTPClient.connect(mFTPHost, mFTPPort);
                        mFTPClient.login(mFTPUser, mFTPPassword);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
