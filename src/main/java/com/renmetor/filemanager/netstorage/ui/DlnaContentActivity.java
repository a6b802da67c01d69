/*
 * Browses the folders and media of the selected DLNA media server and starts playback, picture
 * viewing or downloads from them. Listings are fetched on worker threads from ControlRequestProxy
 * and come back through onGetItems, which posts them to mHandler and pushes them onto
 * ContentManager. pathList and posList follow the same depth, so back() can pop a listing and
 * restore the folder title and the earlier selection. A bound download service, a MenuActionDialog
 * and a disk-chooser activity together handle downloads. The activity finishes when the selected
 * device changes or goes away, or when the network drops.
 */
package com.renmetor.filemanager.netstorage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.app.LetvDialogUtils;
import com.letv.widget.LetvFocusView;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.download.DownloadFileInfo;
import com.renmetor.filemanager.cloud.download.DownloadTask;
import com.renmetor.filemanager.cloud.download.IDownLoadService;
import com.renmetor.filemanager.cloud.model.DlnaFileInfo;
import com.renmetor.filemanager.cloud.model.LetvCloudModel;
import com.renmetor.filemanager.cloud.util.CloudUtils;
import com.renmetor.filemanager.netstorage.adapter.DlnaFileAdapter;
import com.renmetor.filemanager.netstorage.network.Item;
import com.renmetor.filemanager.netstorage.network.ItemFactory;
import com.renmetor.filemanager.netstorage.network.UpnpUtil;
import com.renmetor.filemanager.netstorage.player.MediaManager;
import com.renmetor.filemanager.netstorage.proxy.ContentManager;
import com.renmetor.filemanager.netstorage.proxy.ControlRequestProxy;
import com.renmetor.filemanager.netstorage.proxy.DeviceBrocastFactory;
import com.renmetor.filemanager.netstorage.proxy.DmpProxy;
import com.renmetor.filemanager.netstorage.proxy.IDeviceChangeListener;
import com.renmetor.filemanager.netstorage.service.SmbService;
import com.renmetor.filemanager.netstorage.util.FileUtil;
import com.renmetor.filemanager.netstorage.util.NetDownloadContainer;
import com.renmetor.filemanager.widget.FileGridView;
import com.renmetor.filemanager.widget.MenuActionDialog;
import com.renmetor.filemanager.widget.ShowContentView;
import com.renmetor.videoplayer.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class DlnaContentActivity extends Activity implements ServiceConnection, View.OnClickListener,
        AdapterView.OnItemClickListener, DownloadTask.OnTaskListener, ControlRequestProxy.ControlRequestCallback,
        IDeviceChangeListener, MenuActionDialog.OnEventChangedListener {

    private static final String TAG = DlnaContentActivity.class.getSimpleName();
    private DlnaFileAdapter mContentAdapter;
    private ShowContentView mContentListView;

    private DeviceBrocastFactory mBrocastFactory;
    private boolean isFirstEnter = true;
    private LayoutInflater mInfater = null;

    private LetvFocusView mFocusView;
    
    private DmpProxy mDmpProxy;
    /**
     * setContentlist takes this lock around changeList while it shows a new listing.
     */
    private Object mLock = new Object();
    /**
     * Titles of the folders entered below the device root, one per level; the last entry is the
     * current folder's title, and an empty list means the device name is shown.
     */
    private List pathList = new ArrayList();
    /**
     * Adapter positions clicked to enter each folder, parallel to pathList, so that leaving a
     * folder can restore the selection in the parent listing.
     */
    private List posList = new ArrayList();
    private int posCount = 0;
    /**
     * Position to select when the next listing is shown. onItemClick resets it to 0, and back()
     * and a failed request restore it from posList.
     */
    private int currentSelectPos;
    private ContentManager mContentManager;
    /**
     * Unfiltered items of the listing on screen; changeList screens and sorts from this list, and
     * both player launchers build their playlists from it.
     */
    private ArrayList<Item> mCurItems = new ArrayList<Item>();
    private ArrayList<VideoBean> mVideoList = new ArrayList<VideoBean>();
    private VideoBean mCurVideo = new VideoBean();
    /**
     * Item chosen for download from the menu; the disk chooser and the download-result dialog read
     * its URL, title and size.
     */
    private Item mSelectItem;
    private IDownLoadService mDownloadService = null;
    private AlertDialog mProgressDlg = null;
    /**
     * Set by onBackPressed so getOpenAnimationPosition disables the open animation while
     * returning; setContentlist clears it after each listing.
     */
    private boolean backPressed;

    /**
     * True while the download disk chooser is open, so the menu's dismiss listener leaves the
     * focus highlight off until onActivityResult turns it back on.
     */
    private boolean mShowSelectView = false;
    /**
     * Thread of the listing request in progress. The progress dialog's back key interrupts it, and
     * onGetItems checks the interrupt flag to decide between showing the result and rolling back
     * the folder state.
     */
    private Thread mRequestThread = null;

    private View rootView;

    /**
     * Wraps requestDirectory so it can be posted to mHandler: once 100 ms after initData, and
     * again when the user accepts the permission dialog.
     */
    class RequestDirectoryRunnable implements Runnable {

        @Override
        public void run() {
            requestDirectory();
        }

    }

    /**
     * The download service counts as bound only between onServiceConnected and
     * onServiceDisconnected, which set and clear mDownloadService.
     */
    private boolean isDownloadServiceBinded() {
        return mDownloadService != null;
    }

    /**
     * initView must run before initData, because initData writes the title and sets the adapter on
     * views that initView looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInfater = getLayoutInflater();
        rootView = mInfater.inflate(R.layout.netstorage_dlna_content_layout,
                null);
        setContentView(rootView);
        initView();
        initData();
        Intent intent = new Intent(this, SmbService.class);
        startService(intent);

        // Extras are read after initData, but the first listing request is only posted with a
        // delay, so dlna_device is set before onGetItems can read it. device_type hides the
        // connection-step panel.
        Intent i = getIntent();
        if (i != null) {
            dlna_device = i.getBooleanExtra("dlna_device", false);
            device_type = i.getBooleanExtra("device_type", false);
            if (device_type) {
                buildConnectStep.setVisibility(View.INVISIBLE);
            }
        }
        // Any Wi-Fi or connectivity change is checked by mBoradcastReceiver, which closes the
        // activity when no network is left.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mBoradcastReceiver, intentFilter);

        // The download service is bound by action; the binder arrives in onServiceConnected, and
        // until then menu downloads see a null service.
        Intent ser = new Intent("com.letv.downloads.IDownLoadService");
        bindService(ser, this, Context.BIND_AUTO_CREATE);

        // MSG_DOWNLOAD only removes pending messages of its own kind in handleMessage;
        // onTaskFinished reschedules it every 3 seconds while unfinished downloads remain.
        mHandler.sendEmptyMessage(MSG_DOWNLOAD);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate and initData set up: content stack, device listener, network
        // receiver, SmbService and the download service's binding.
        mContentManager.clear();
        mBrocastFactory.unRegisterListener();
        unregisterReceiver(mBoradcastReceiver);
        Intent intent = new Intent(this, SmbService.class);
        stopService(intent);
        unbindService(this);
        // Open dialogs are dismissed so their windows do not outlive the destroyed activity.
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }
        if (mMenuActionDialog != null) {
            mMenuActionDialog.dismiss();
        }

        super.onDestroy();
    }

    private int mSelectedPos = 0;
    private boolean mLayoutAnimationIsRunning = false;
    /**
     * Window x and y of the list child matching the folder being opened, filled by
     * getLocationInWindow.
     */
    private int[] mAnimBeginPos = new int[2];

    /**
     * Scans only the visible list children, comparing each child's text_name label with name. On a
     * match it records that child's window position and enables the open animation, unless the
     * call comes while going back. An empty or null name shows an error toast and records nothing.
     */
    public void getOpenAnimationPosition(String name) {
        int count = mContentListView.getContentChildCount();
        if (name == null || name.length() <= 0 || name.equals("")) {
            showToast(R.string.netstorage_file_name_error);
            return;
        }
        if (count > 0 && !TextUtils.isEmpty(name)) {
            for (int index = 0; index < count; index++) {
                View view = mContentListView.getContentChildAt(index);
                TextView tv = (TextView) view.findViewById(R.id.text_name);
                String fileName = tv.getText().toString();
                if (name.equals(fileName)) {
                    view.getLocationInWindow(mAnimBeginPos);

                    if (backPressed) {
                        mContentListView.canStartAnim(false);
                    } else {
                        mContentListView.canStartAnim(true);
                    }
                }

            }

        }
    }

    /**
     * Runs on the UI thread because it may be called from any thread; it hides the focus frame
     * after a new listing is shown.
     */
    public void onDataChanged() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mFocusView.isShown()) {
                    mFocusView.setVisibility(View.GONE);
                }
                if (!mContentListView.isContentFocused()) {
                }
            }
        });
    }

    /**
     * Shown after the first directory request fails while not opened as a DLNA device. Accepting
     * retries the whole root request, and declining goes back.
     */
    private void showConfirmDialog() {
        Log.d("LPFDLNA", "show dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dlna_permission_dialog_msg);
        builder.setPositiveButton(R.string.dlna_permission_dialog_pos,
                new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posting instead of calling requestDirectory directly lets the dialog's
                        // click finish before a new progress dialog is shown.
                        mHandler.post(new RequestDirectoryRunnable());
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.dlna_permission_dialog_nig,
                new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // back() pops the content manager, and when no listing remains it calls
                        // super.onBackPressed, which leaves the activity.
                        back();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Looks up every view from rootView, wires list clicks to onItemClick, and keeps
     * selected_item_tv showing the title of the focused item. Step 2's background starts out
     * selected, and onGetItems switches to step 3 on a first-load failure.
     */
    private void initView() {
        mContentListView = (ShowContentView) rootView.findViewById(R.id.dlna_content_list);
        mContentListView.init(rootView);
        mFocusView = (LetvFocusView)rootView.findViewById(R.id.focusview);
        selected_item_tv = (TextView) rootView.findViewById(R.id.dlna_selected_item);
        emptyll = rootView.findViewById(R.id.dlna_empty_view);
        mContentListView.setCustomOnItemClickListener(this);
        mContentListView.setCustomOnSelectionChangedListener(new FileGridView.ChangeSelectionListener() {

            @Override
            public void onSelectionChanged(boolean isFocused, int selected) {
                if (isFocused) {
                    if (selected >= 0 && selected < mContentAdapter.getCount()) {
                        Item select = (Item) mContentAdapter.getItem(selected);
                        if (null != select) {
                            selected_item_tv.setVisibility(View.VISIBLE);
                            selected_item_tv.setText(select.getTitle());
                            selected_item_tv.setSelected(true);
                        }
                    }
                } else {
                    selected_item_tv.setVisibility(View.INVISIBLE);
                }

            }
        });

        buildConnectStep = rootView.findViewById(R.id.build_connect_step);

        step1_iv = (ImageView) rootView.findViewById(R.id.step1_iv);
        step2_iv = (ImageView) rootView.findViewById(R.id.step2_iv);
        step1_iv.setVisibility(View.VISIBLE);
        step2_iv.setVisibility(View.VISIBLE);
        step3_iv = (ImageView) rootView.findViewById(R.id.step3_iv);
        step4_iv = (ImageView) rootView.findViewById(R.id.step4_iv);

        step1_tv = (TextView) rootView.findViewById(R.id.step1_tv);
        step2_tv = (TextView) rootView.findViewById(R.id.step2_tv);
        step3_tv = (TextView) rootView.findViewById(R.id.step3_tv);
        step4_tv = (TextView) rootView.findViewById(R.id.step4_tv);

        step2_bg = rootView.findViewById(R.id.build_connect_step_2);
        step2_bg.setBackgroundResource(R.drawable.ic_filemanager_remote_step_bg_selected);
        step3_bg = rootView.findViewById(R.id.build_connect_step_3);
        mTextTitle = (TextView) rootView.findViewById(R.id.text_title);
    }

    /**
     * After a configuration change the prompt text is reloaded from resources and any open menu is
     * closed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TextView text = (TextView) rootView.findViewById(R.id.text_prompt);
        if (text != null) {
            text.setText(R.string.menu_prompt);
        }

        if (mMenuActionDialog != null) {
            mMenuActionDialog.dismiss();
        }
    }

    /**
     * Gets the shared DmpProxy and ContentManager, shows the selected device's name, attaches the
     * adapter and places the focus frame. It then registers for device changes and schedules the
     * first directory request.
     */
    private void initData() {
        mDmpProxy = DmpProxy.getInstance(this);
        mContentManager = ContentManager.getInstance();

        if (mDmpProxy != null && mTextTitle != null
                && mDmpProxy.getSelectedDevice() != null) {
            if (mDmpProxy.getSelectedDevice().getFriendlyName() != null) {
                mTextTitle.setText(mDmpProxy.getSelectedDevice()
                        .getFriendlyName());
            } else {
                mTextTitle.setText(R.string.dlna_connect_title);
            }
        }

        // The adapter is created once; later listings go through changeList and adjustView rather
        // than a new adapter.
        if (mContentAdapter == null) {
            mContentAdapter = new DlnaFileAdapter(this);
            mContentListView.setAdapter(mContentAdapter);
        }
        if (mContentListView != null) {
            mContentListView.setVisibility(View.VISIBLE);
            if (!mContentListView.isFocusable()) {
                mContentListView.setFocusable(true);
                mContentListView.requestFocus();
            }
            if (mFocusView != null) mFocusView.setVisibility(View.VISIBLE);
            // Posted so it runs after layout, when getSelectedView can return a child. With no
            // child yet, the focus frame is hidden instead of drawn around nothing.
            mContentListView.post(new Runnable() {
            
                @Override
                public void run() {
                    View v = mContentListView.getSelectedView();
                    Log.d("LPF","select view is " + v);
                    if (v == null) {
                        mFocusView.setVisibility(View.GONE);
                    } else {
                        mContentListView.setContentFocus(v);
                    }
                }
            });
        }

        mBrocastFactory = new DeviceBrocastFactory(this);
        updateSelDev();
        // The 100 ms delay lets onCreate finish, reading extras and registering the receiver,
        // before the request starts.
        mHandler.postDelayed(new RequestDirectoryRunnable(), 100);
        mBrocastFactory.registerListener(this);
    }

    /**
     * Without a selected device there is nothing to browse, so the activity finishes. Otherwise a
     * progress dialog appears and the root listing is fetched on the thread stored in
     * mRequestThread, with the result delivered to onGetItems.
     */
    private void requestDirectory() {

        Device selDevice = mDmpProxy.getSelectedDevice();

        if (selDevice == null) {
            finish();
            return;
        } else {

            getProgressDlg(getString(R.string.connect_loading_txt));
            mRequestThread = ControlRequestProxy.syncGetDirectory(this, this);
        }
    }

    /**
     * Every key press first gives focus back to the content list, so keys reach it after dialogs
     * or the focus frame took focus.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean lpfResult = true;
        if (null != mContentListView) {
            mContentListView.setContentFocusable(true);
            mContentListView.requestFocus2();
        }
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            // Menu opens the action menu for the selected position and returns false, so the key
            // is reported as not handled.
            dokeyMenu(mContentListView.getSelectedItemPosition());
            lpfResult = false;
            break;
        default:
            lpfResult = super.onKeyDown(keyCode, event);
            break;
        }
        return lpfResult;
    }
    
    /**
     * A null list clears the adapter and leaves mCurItems null. Otherwise the first item's title
     * fills the selected-item label and changeList shows the list at currentSelectPos. The
     * argument must be an ArrayList or null, because of the cast.
     */
    private void setContentlist(List<Item> list) {
        mCurItems = (ArrayList<Item>) list;
        if (list == null) {
            mContentAdapter.clear();
        } else {
            synchronized (mLock) {
                if (mCurItems != null && mCurItems.size() > 0) {
                    Item select = mCurItems.get(0);
                    if (null != select) {
                        selected_item_tv.setVisibility(View.VISIBLE);
                        selected_item_tv.setText(select.getTitle());
                    }
                }
                changeList(currentSelectPos);
            }
        }
        // Cleared here so only the listing reached by going back is shown without the open
        // animation.
        backPressed = false;
    }

    /**
     * Builds the playlist from every audio or video item of the current listing, not just the
     * clicked one. Every entry gets the MIME type chosen by type; for example, clicking a video in
     * a folder holding two videos and one song gives three entries, all marked video/mp4. The
     * clicked item is passed as the current entry.
     */
    private void goMusicPlayerActivity(String type, Item item) {
        if (!mVideoList.isEmpty()) {
            mVideoList.clear();
        }
        for (Item i : mCurItems) {
            VideoBean vb = new VideoBean();
            vb.path = i.getRes();
            vb.filename = i.getTitle();
            if (type.equals("audio")) {
                vb.mimeType = "audio/mp3";
                mCurVideo.mimeType = "audio/mp3";
            } else {
                vb.mimeType = "video/mp4";
                mCurVideo.mimeType = "video/mp4";
            }
            if (UpnpUtil.isAudioItem(i) == 1 || UpnpUtil.isVideoItem(i) == 1) {
                mVideoList.add(vb);
            }
        }

        mCurVideo.path = item.getRes();
        mCurVideo.filename = item.getTitle();
        FileUtil.startVideo(this, mCurVideo, mVideoList, true, null);
    }

    /**
     * Collects the picture items of the current listing, screens and sorts them the way changeList
     * does, and stores them in MediaManager for PicturePlayerActivity. The clicked adapter
     * position goes along as player_index, and the item itself is attached with ItemFactory.
     */
    private void goPicturePlayerActivity(int position, Item item) {
        ArrayList<Item> picList = new ArrayList<Item>();
        for (Item i : mCurItems) {
            if (UpnpUtil.isPictureItem(i) == 1) {
                picList.add(i);
            }
        }
        picList = FileUtil.getScreeningList(this, picList);
        picList = FileUtil.getSortList(this, picList, true);
        MediaManager.getInstance().setPictureList(picList);
        Intent intent = new Intent();
        intent.setClass(this, PicturePlayerActivity.class);
        intent.putExtra("player_index", position);
        ItemFactory.putItemToIntent(item, intent);
        this.startActivity(intent);
    }

    /**
     * Undoes one level of folder state. With two or more titles in pathList the last is dropped
     * and the new last becomes the title; with one or none the list is cleared and the device name
     * shown. For example, leaving a folder entered at position 3 from the root turns pathList from
     * ["Videos"] to [] and posList from [3] to [], and the root listing reappears with item 3
     * selected.
     */
    private void back() {
        if (pathList.size() >= 2) {
            pathList.remove(pathList.size() - 1);
            mTextTitle.setText(pathList.get(pathList.size() - 1).toString());
        } else {
            if (mDmpProxy.getSelectedDevice().getFriendlyName() != null) {
                mTextTitle.setText(mDmpProxy.getSelectedDevice()
                        .getFriendlyName().toString());
            }
            pathList.clear();
        }
        mContentListView.cancelAnimation();
        // The current listing is popped and the one beneath is peeked; no listing left means the
        // root is being left.
        mContentManager.popListItem();
        List<Item> list = mContentManager.peekListItem();
        if (list == null) {
            super.onBackPressed();
        } else {
            mContentListView.canStartAnim(false);
            // posList can be empty here, such as after a folder opened from onActivityResult, so
            // the selection falls back to 0.
            int result = posList.size() - 1;
            if (result >= 0) {
                currentSelectPos = (Integer) posList.remove(result);
            } else {
                currentSelectPos = 0;
            }

            setContentlist(list);
        }
    }

    /**
     * Marks the return for getOpenAnimationPosition and setContentlist, and hides the empty-folder
     * view, which the parent listing resets through changeList.
     */
    @Override
    public void onBackPressed() {
        backPressed = true;
        emptyll.setVisibility(View.GONE);
        back();
    }

    @Override
    public void onClick(View v) {

    }

    private static final String TYPE_AUDIO = "audio";
    private static final String TYPE_VIDEO = "video";

    /**
     * The first UpnpUtil check that returns 1 decides the action: audio, then video, then picture.
     * currentSelectPos is reset so an entered folder opens at its first item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        currentSelectPos = 0;
        Item item = (Item) parent.getItemAtPosition(position);
        Log.d(TAG, "item = \n" + item.getShowString());
        int audioType = UpnpUtil.isAudioItem(item);
        int videoType = UpnpUtil.isVideoItem(item);
        int imageType = UpnpUtil.isPictureItem(item);

        if (audioType == 1) {
            goMusicPlayerActivity(TYPE_AUDIO, item);
        } else if (videoType == 1) {
            goMusicPlayerActivity(TYPE_VIDEO, item);
        } else if (imageType == 1) {
            goPicturePlayerActivity(position, item);
        } else {
            // Otherwise, when the image and video checks both give nonzero results, the item is
            // entered as a folder. Its position and title are pushed onto posList and pathList
            // before the request, and onGetItems pops them again if the request fails or is
            // interrupted.
            if (imageType != 0 && videoType != 0 && imageType != 0) {
                posList.add(position);
                mTextTitle.setText(item.getTitle());
                pathList.add(item.getTitle());
                getOpenAnimationPosition(item.getTitle());
                getProgressDlg(getString(R.string.connect_loading_txt));
                mRequestThread = ControlRequestProxy.syncGetItems(this,
                        item.getStringid(), this);
            } else {
                Toast.makeText(this,
                        getString(R.string.toast_file_type_not_support),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only a change of the device being browsed closes the activity; other device list changes are
     * ignored.
     */
    @Override
    public void onDeviceChange(boolean isSelDeviceChange) {
        if (isSelDeviceChange) {
            showToast(R.string.dlna_device_unmount);
            finish();
        }
    }

    /**
     * Called with the result of a directory or item request, usually from the request thread, so
     * all UI work is posted to mHandler. A null list means failure and an empty list is an empty
     * folder. An interrupted request thread rolls back the folder state instead of showing
     * anything.
     */
    @Override
    public void onGetItems(final List<Item> list) {
        if (!mRequestThread.isInterrupted()) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mProgressDlg != null) {
                        mProgressDlg.dismiss();
                    }
                    mContentListView.cancelAnimation();
                    if (list == null) {
                        // A null list is a failed request. Opened as a DLNA device, the activity
                        // closes. On the first load it marks step 3 and asks for permission.
                        // Otherwise it shows a toast and the title and position pushed for the
                        // failed folder are dropped.
                        if (dlna_device) {
                            showToast(R.string.dlna_dms_open_tip);
                            finish();
                        } else if (isFirstEnter && DlnaContentActivity.this!=null &&!isFinishing()) {
                            step2_iv.setVisibility(View.VISIBLE);
                            step2_bg.setBackgroundResource(R.drawable.ic_filemanager_remote_step_bg_default);
                            step3_bg.setBackgroundResource(R.drawable.ic_filemanager_remote_step_bg_selected);
                            showConfirmDialog();
                        } else {
                            showToast(R.string.dlna_cannot_enter);
                            if (!pathList.isEmpty()) {
                                pathList.remove(pathList.size() - 1);
                            }
                            // The title and the position return to the folder still shown.
                            mTextTitle.setText(pathList.isEmpty() ? mDmpProxy.getSelectedDevice().getFriendlyName()
                                    : pathList.get(pathList.size() - 1).toString());
                            if (!posList.isEmpty()) {
                                currentSelectPos = (Integer) posList.remove(posList.size() - 1);
                            }
                        }
                        return;
                    }
                    // The empty view is shown, but the empty list is still pushed, so back() can
                    // pop it like any other listing.
                    if (list.isEmpty()) {
                        emptyll.setVisibility(View.VISIBLE);
                    }
                    // After the first successful listing the connection-step panel is hidden for
                    // good. That also enables the menu key, which dokeyMenu only serves while the
                    // panel is not visible.
                    isFirstEnter=false;
                    buildConnectStep.setVisibility(View.INVISIBLE);
                    mContentManager.pushListItem(list);
                    setContentlist(list);
                    
                    onDataChanged();
                }
            });
        } else {
            // The request was cancelled from the progress dialog, so the title and position pushed
            // for the folder are dropped; this is the same pathList rule as back(), without
            // popping a listing.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (pathList.size() >= 2) {
                        pathList.remove(pathList.size() - 1);
                        mTextTitle.setText(pathList.get(pathList.size() - 1)
                                .toString());
                    } else {
                        if (mDmpProxy.getSelectedDevice().getFriendlyName() != null) {
                            mTextTitle.setText(mDmpProxy.getSelectedDevice()
                                    .getFriendlyName().toString());
                        }
                        pathList.clear();
                    }
                    int result = posList.size() - 1;
                    if (result >= 0) {
                        currentSelectPos = (Integer) posList.remove(result);
                    } else {
                        currentSelectPos = 0;
                    }
                }
            });
        }
    }


    private void updateSelDev() {
        setSelDevUI(mDmpProxy.getSelectedDevice());
    }

    /**
     * A null device only shows a toast, leaving the title as it was. A device without a friendly
     * name gets the generic connect title.
     */
    private void setSelDevUI(Device device) {
        Log.d(TAG, "device = " + device);

        if (device == null) {
            showToast(R.string.dlna_dms_open_tip);
        } else if (device.getFriendlyName() != null) {
            mTextTitle.setText(device.getFriendlyName());
            Log.d(TAG, device.getFriendlyName());

        } else {
            mTextTitle.setText(R.string.dlna_connect_title);
        }
    }

    private TextView mTextTitle;
    private View emptyll;
    private View buildConnectStep;
    private View step2_bg, step3_bg;
    private ImageView step1_iv, step2_iv, step3_iv, step4_iv;
    private TextView step1_tv, step2_tv, step3_tv, step4_tv;
    /**
     * Set from the dlna_device extra; when true, a failed request closes the activity instead of
     * offering the permission dialog.
     */
    private boolean dlna_device;
    /**
     * Set from the device_type extra; when true, the connection-step panel is hidden from the
     * start.
     */
    private boolean device_type;
    protected MenuActionDialog mMenuActionDialog;
    private TextView selected_item_tv;

    /**
     * Builds the action menu for the item at pos; nothing happens while the connection-step panel
     * is visible. The focus frame is dimmed while the menu is open.
     */
    private void dokeyMenu(int pos) {
        if (buildConnectStep.getVisibility() != View.VISIBLE) {
            Item dlna = (Item) mContentListView.getItemAtPosition(pos);
            mMenuActionDialog = new MenuActionDialog(this, R.style.MenuDialog, dlna);
            mMenuActionDialog.canSortByTime(true);
            mMenuActionDialog.setOnEventChangedListener(this);
            FileUtil.lightFocus(mFocusView, false);
            // On dismiss the focus frame is lit again, unless the disk chooser was opened from the
            // menu, in which case onActivityResult lights it later. The flag is reset either way.
            mMenuActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!mShowSelectView)
                    {
                        FileUtil.lightFocus(mFocusView, true);
                    }
                    mShowSelectView = false;
                }
            });
            // A null item, such as with an empty list, gets the menu with its default options
            // only.
            if (dlna == null) {
                mMenuActionDialog.show();
            } else {
                // A real item gets remote DLNA options: no upload or copy, and download only for
                // non-folders. The download service and item URL are handed to the menu, which
                // reports choices through onOperationChanged and the sort and screening callbacks.
                mMenuActionDialog.setDownloadService(mDownloadService, dlna.getRes());
                mMenuActionDialog.isRoot(false);
                mMenuActionDialog.isDisk(false);
                mMenuActionDialog.canUpload(false);
                mMenuActionDialog.canCopy(false);
                mMenuActionDialog.isRemote(true);
                mMenuActionDialog.canDownload(!UpnpUtil.isFolder(dlna));
                mMenuActionDialog.IsDlnaDownload(true);
                mMenuActionDialog.show();
            }
        }
    }

    private static final int MSG_DOWNLOAD = 1;
    private static final int MSG_DOWNLOAD_RESULT = 2000;

    /**
     * Created on the main thread, so posted runnables and the download messages run on the UI
     * thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            case MSG_DOWNLOAD:
                removeMessages(MSG_DOWNLOAD);
                break;
            case MSG_DOWNLOAD_RESULT:
                // arg1: 1 added, 0 file already exists, -1 task already exists
                if (msg.arg1 == 1) {
                    if (mSelectItem != null) FileUtil.showDownloadDilaog(DlnaContentActivity.this,
                            null, mSelectItem.getRes(), true);
                    // After the download dialog is shown, a MSG_DOWNLOAD is queued, which on
                    // arrival clears pending MSG_DOWNLOAD messages.
                    sendEmptyMessage(MSG_DOWNLOAD);
                } else if (msg.arg1 == 0) {
                    showToast(R.string.toast_file_exist);
                } else if (msg.arg1 == -1) {
                    showToast(R.string.toast_download_task_exists);
                } else {
                    showToast(R.string.toast_add_download_failed);
                }
                break;
            default:
                break;
            }
        }
    };

    private void showToast(int toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Request 16 can return a folder to open. Its children are requested directly, without pushing
     * onto pathList or posList. A disk-chooser result clears the chooser flag and turns the focus
     * frame back on whether or not a disk was picked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 16) {
            if (resultCode == RESULT_OK && data.getStringExtra("operation_open").equals("net_open_folder")) {
                Item i = (Item) data.getSerializableExtra("item");
                mTextTitle.setText(i.getTitle());
                getProgressDlg(getString(R.string.connect_loading_txt));
                mRequestThread = ControlRequestProxy.syncGetItems(this, i.getStringid(), this);
            }
        } else if (requestCode == CONSTANT_SELECT_ACTIVITY) {
            mShowSelectView = false;
            FileUtil.lightFocus(mFocusView, true);
            if (resultCode == Activity.RESULT_OK && data != null) {
                String disk = data.getStringExtra("com.letv.downloads.EXTRA_TARGET");
                if (mSelectItem != null && !TextUtils.isEmpty(disk)) {
                }
            }
        }
    }

    /**
     * The sort flag is saved under type_sort in preferences named after the package. Then the
     * current items are screened and sorted again from the top, without animation.
     */
    @Override
    public void onSortChanged(int flag) {
        SharedPreferences pre = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
        pre.edit().putInt("type_sort", flag).commit();
        mContentListView.canStartAnim(false);
        changeList(0);
    }

    /**
     * Same as onSortChanged, but the flag is saved under type_screening.
     */
    @Override
    public void onScreeningChanged(int flag) {
        SharedPreferences pre = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
        pre.edit().putInt("type_screening", flag).commit();
        mContentListView.canStartAnim(false);
        changeList(0);
    }

    /**
     * Operation 6 starts a download of the item from the menu. If an earlier download of the same
     * URL and title is recorded with state 2 and its file still exists, the user is asked first.
     * Otherwise the disk chooser opens at once.
     */
    @Override
    public void onOperationChanged(int operation, Object data) {
        switch (operation) {
        case 6:
            // The catch covers showSelectDisk, whose startActivityForResult throws when no
            // activity handles the chooser action.
            try {
                Item dlna = (Item) data;
                mSelectItem = dlna;
                final DlnaFileInfo info = new DlnaFileInfo();
                info.url = mSelectItem.getRes();
                info.fileName = mSelectItem.getTitle();
                DownloadFileInfo downloadInfo = LetvCloudModel.instance().getDownloadInfoMap(info);
                
                if (downloadInfo != null && downloadInfo.state == 2 && CloudUtils.isFileExisted(downloadInfo.filepath)) {
                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.toast_task_exists);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                            // Confirming builds a task that deletes the old download together with
                            // its file. Its completion reaches onTaskFinished, which then opens
                            // the disk chooser. Without a bound service the dialog stays open.
                            if (isDownloadServiceBinded()) {
                                DownloadTask task = new DownloadTask(mDownloadService, DownloadTask.Operation.DELETE_DOWNLOAD_WITH_FILE, info, null);
                                task.setTaskListener(DlnaContentActivity.this);
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.dlna_permission_dialog_nig, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                
                } else {
                    showSelectDisk();
                }
                
                
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            break;
        }
    }

    /**
     * Request code that onActivityResult matches to the download disk chooser's result.
     */
    private final int CONSTANT_SELECT_ACTIVITY = 1002;

    /**
     * Passes the selected item's size and name to the chooser, then marks the chooser as open for
     * the menu's dismiss listener. Requires mSelectItem to be set, as onOperationChanged does.
     */
    private void showSelectDisk() {
        Intent in = new Intent();
        in.setAction("com.letv.downloads.CHOOSE_DISK");
        in.putExtra("com.letv.downloads.EXTRA_FILE_SIZE", mSelectItem.getSize());
        in.putExtra("com.letv.downloads.EXTRA_FILE_NAME", mSelectItem.getTitle());
        startActivityForResult(in, CONSTANT_SELECT_ACTIVITY);
        mShowSelectView = true;
    }

    /**
     * Rebuilds the display list from mCurItems, screening and then sorting it, and hands it to the
     * list view with pos as the position to select. The empty view follows the filtered size, so a
     * folder whose items are all screened out also shows as empty.
     */
    public void changeList(int pos) {
        ArrayList<Item> list = FileUtil.getScreeningList(this, mCurItems);
        list = FileUtil.getSortList(this, list, true);
        mContentListView.adjustView(false, true, pos, list);
        if (list.size() == 0) {
            emptyll.setVisibility(View.VISIBLE);
        } else {
            emptyll.setVisibility(View.GONE);
        }
    }

    
    @Override
    public void onListTypeChanged(int listType) {
        // Switching between list and grid layouts also dims the focus frame.
        mContentListView.switchListType(listType);
        FileUtil.lightFocus(mFocusView, false);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mDownloadService = IDownLoadService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      mDownloadService = null;
    }

    
    /**
     * QUERY_DOWNLOAD rebuilds the shared download records from infoList, and each unfinished URL
     * goes into NetDownloadContainer. While any remain, MSG_DOWNLOAD is rescheduled every 3
     * seconds, and the adapter is refreshed so rows redraw from the new records.
     */
    @Override
    public void onTaskFinished(DownloadTask.Operation opt, int result, List<DownloadFileInfo> infoList) {
        switch (opt) {
        case QUERY_DOWNLOAD:
        {
            NetDownloadContainer container = NetDownloadContainer.getInstance();
            container.cleanDownloadContainer();
            LetvCloudModel.instance().clearDownloadInfoMap();
            // A null infoList still clears both records, leaving the container empty, so pending
            // MSG_DOWNLOAD messages are removed below.
            if (infoList != null) {
                for (DownloadFileInfo info : infoList) {
                    Log.v("ybb", "isFinished : " + info.isFinished());
                    LetvCloudModel.instance().addDownloadInfoMap(info); 
                    if (!info.isFinished()) {
                        container.addDLNAItem(info.url);
                    }
                }
            }
            if (container.isDownloadEmpty()) {
                mHandler.removeMessages(MSG_DOWNLOAD);
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_DOWNLOAD, 3000);
            }
            if (mContentAdapter != null) {
                mContentAdapter.notifyDataSetChanged();
            }
        }
            break;
        // After the old download and its file are deleted, the disk chooser opens so the item can
        // be downloaded again.
        case DELETE_DOWNLOAD_WITH_FILE:
            showSelectDisk();
        default:
            break;
        }
    }
    
    
    /**
     * One progress dialog is created and reused for every request. Each call replaces its key
     * listener and shows it, and returns null once the activity is finishing.
     */
    private AlertDialog getProgressDlg(String t) {
        if (isFinishing()) {
            return null;
        }
        if (mProgressDlg == null) {
            mProgressDlg = LetvDialogUtils.showProgressTextDialog(this, t);
        }
        // Back on the dialog interrupts the request thread, so onGetItems takes its rollback
        // branch. Returning false leaves the key to the dialog's own handling.
        mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && mRequestThread != null) {
                    mRequestThread.interrupt();
                }
                return false;
            }
        });
        mProgressDlg.show();

        return mProgressDlg;
    }

    
    /**
     * Any Wi-Fi state or connectivity broadcast is checked against the current connection state.
     * Losing the network closes the activity, since the server can no longer be reached.
     */
    private BroadcastReceiver mBoradcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (!CloudUtils.isNetworkConnected(context)) {
                    showToast(R.string.netstorage_network_changed);
                    finish();
                }
            }
        };
    };
}
