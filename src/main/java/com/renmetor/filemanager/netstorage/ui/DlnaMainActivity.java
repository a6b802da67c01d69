/*
 * Lists DLNA media servers found on the network in a horizontal GalleryView, drives the device
 * search through the shared DmpProxy, and opens the content browser for a chosen device. Device
 * changes arrive through DeviceBrocastFactory as onDeviceChange, which reloads the list from the
 * proxy. Search progress is shown through a dialog managed by mHandler messages, with a 90-second
 * timeout. Clicking a device records it in the database on a background HandlerThread, sets it as
 * the proxy's selected device and starts DlnaContentActivity. Searching runs between onResume and
 * onPause, and onDestroy unregisters the listener, stops the worker thread and stops DlnaService.
 */
package com.renmetor.filemanager.netstorage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.app.LetvDialogUtils;
import com.letv.widget.LetvFocusView;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.netstorage.adapter.DlnaDeviceAdapter;
import com.renmetor.filemanager.netstorage.entity.DBHelperNew;
import com.renmetor.filemanager.netstorage.entity.NetDevice;
import com.renmetor.filemanager.netstorage.proxy.DeviceBrocastFactory;
import com.renmetor.filemanager.netstorage.proxy.DmpProxy;
import com.renmetor.filemanager.netstorage.proxy.IDeviceChangeListener;
import com.renmetor.filemanager.netstorage.service.DlnaService;
import com.renmetor.filemanager.netstorage.util.CommonUtil;
import com.renmetor.filemanager.widget.GalleryView;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class DlnaMainActivity extends Activity implements View.OnClickListener, IDeviceChangeListener{
     private DlnaDeviceAdapter mDevAdapter;
     private GalleryView mDevListView = null;
     private TextView mNote_tv;
     private TextView selected_item_tv;
     private View step2_bg;
     private ImageView step1;
     private ImageView pre;
     private ImageView next;
     private LayoutInflater mInfater = null;
     private AlertDialog mProgressDlg = null;
     private DmpProxy dmpProxy;
     private Button mRefresh;
     private WorkHandler workHandler;
     private HandlerThread workThread;
     /**
      * Message code for WorkHandler only; it shares the value 1000 with PROGRESSBAR_INVISIBLE, but
      * the two go to different handlers.
      */
     private final int OPERATE_DB = 1000;
     private boolean isSearch = false;
     private boolean isStop = false;
     private LetvFocusView gfv;
     /**
      * Set once a device has been opened; it decides whether the back key returns RESULT_OK or
      * RESULT_CANCELED.
      */
     private boolean mMakeInContent = false;
     private DeviceBrocastFactory mBrocastFactory;
     
     /**
      * 存储设备进度条
      */
     private final int PROGRESSBAR_INVISIBLE = 1000;
     private final int SHOW_DIALOG = 1001;
     private final int DIAMISS_DIALOG = 1002;
     
     /**
      * Runs on the main thread. showTime holds the elapsed-realtime at which the progress dialog
      * was last shown, or 0 when no dialog has been shown since the last dismiss.
      */
     private Handler mHandler = new Handler() {
         long showTime = 0;
         
         public void handleMessage(Message msg) {
             switch (msg.what) {
             // Search timeout or early finish: asks for the dialog to close and, when no device
             // was found, shows the not-found note and the refresh button and marks the search as
             // stopped.
             case PROGRESSBAR_INVISIBLE:
                     mHandler.sendEmptyMessage(DIAMISS_DIALOG);
                     if (mDevAdapter != null && mDevAdapter.getCount() <= 0) {
                         mNote_tv.setVisibility(View.VISIBLE);
                         mNote_tv.setText(R.string.dlna_cannot_find_device);
                         mRefresh.setVisibility(View.VISIBLE);
                         isStop = true;
                     }
                 break;
                 
             case SHOW_DIALOG:
                 // A dialog already on screen keeps its original showTime.
                 if (mProgressDlg != null && mProgressDlg.isShowing()) {
                     break;
                 }
                 showTime = SystemClock.elapsedRealtime();
                 getProgressDlg(getString(R.string.dlna_search_loading));
                 break;
                 
             case DIAMISS_DIALOG:
                 // Keeps the dialog visible for at least one second. If it was shown at 5000 ms
                 // and dismissed at 5400 ms, the gap of 400 is under 1000, so the dismiss is
                 // re-posted and retried at about 6400 ms, when the gap of 1400 lets it close.
                 // With showTime 0 the dialog was never shown, so a pending delayed SHOW_DIALOG is
                 // cancelled instead.
                 long nowTime = SystemClock.elapsedRealtime();
                 if (showTime == 0) {
                     removeMessages(SHOW_DIALOG);              
                 } else if((nowTime - showTime) < 1000){
                     sendEmptyMessageDelayed(DIAMISS_DIALOG, 1000);
                     break;
                 }
                            
                 showTime = 0;
                 
                 if (DlnaMainActivity.this != null && !DlnaMainActivity.this.isFinishing()) {
                     if(mProgressDlg != null && mProgressDlg.isShowing()){
                         mProgressDlg.dismiss();
                     }
                 }
                 break;
             default:
                 break;
             }
             super.handleMessage(msg);
         }
     };
     
     /**
      * The earlier 90-second timeout is removed before a new one is posted, so only the latest
      * search ends the wait. With devices already listed, the timeout path runs at once and closes
      * any dialog. Otherwise the dialog is requested after one second, so a search that finds
      * devices sooner cancels it through DIAMISS_DIALOG before it appears.
      */
     private void startSearch() {
         isSearch = true;
         mHandler.removeMessages(PROGRESSBAR_INVISIBLE);
         mHandler.sendEmptyMessageDelayed(PROGRESSBAR_INVISIBLE,90*1000);
         if (mDevAdapter != null && mDevAdapter.getCount() > 0){
             mHandler.sendEmptyMessage(PROGRESSBAR_INVISIBLE);
         }else{
             if (mProgressDlg == null || !mProgressDlg.isShowing()) {
                 mHandler.sendEmptyMessageDelayed(SHOW_DIALOG, 1000);
             }
         }
         
         if (dmpProxy != null) {
             dmpProxy.startDlnaSearch();
         }
     }
     
     /**
      * dmpProxy must already be set by initData.
      */
     private void stopSearchDevice() {
         isSearch = false ;
         dmpProxy.stopDlnaSearch();
     }
    
     /**
      * Used by the refresh button: posts a fresh 90-second timeout and a delayed dialog, hides the
      * note and asks the proxy to reset its search.
      */
     private void reSearch() {
         mHandler.sendEmptyMessageDelayed(PROGRESSBAR_INVISIBLE, 90*1000);
         if (mProgressDlg == null || !mProgressDlg.isShowing()) {
             mHandler.sendEmptyMessageDelayed(SHOW_DIALOG, 1000);
         }
         mNote_tv.setVisibility(View.INVISIBLE);
         dmpProxy.resetSearch();
         isSearch = true;
     }
    
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInfater = getLayoutInflater();
        setContentView(R.layout.netstorage_dlna_connect);
        initView();
        initListener();
        initData();
        // The network check only sets the note text; the search still starts in onResume.
        if (!CommonUtil.checkNetState(this)) {
            mNote_tv.setVisibility(View.VISIBLE);
            mNote_tv.setText(R.string.netstorage_network_error);
        }
    }    
    
    @Override
    protected void onResume() {
        // Starts searching, hides the dialog and note when devices are already known, resets the
        // proxy search and then reloads the list so devices found earlier show up at once.
        startSearch();
        if (mDevAdapter != null && mDevAdapter.getCount() > 0) {
            mHandler.sendEmptyMessage(DIAMISS_DIALOG);
            mNote_tv.setVisibility(View.INVISIBLE);
        }
        
        dmpProxy.resetSearch();

        updateDeviceList();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopSearchDevice();
    }

    @Override
    protected void onDestroy() {
        isSearch = false;
        // Listener removal comes first, so no device change reaches the activity while it is torn
        // down.
        mBrocastFactory.unRegisterListener();
        if(workHandler != null) {
            workHandler.removeMessages(OPERATE_DB);
            workHandler = null;
        }
        if(workThread != null){
            // Quitting the looper ends the worker thread; join waits up to two seconds for the
            // thread to end.
            workThread.getLooper().quit();
            try {
                workThread.join(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            workThread = null;
        }
        Intent i = new Intent(this, DlnaService.class);
        stopService(i);
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }
        super.onDestroy();
    }
    
    private void initView() {
        mDevListView = (GalleryView)findViewById(R.id.dlna_device_list);
        View root = findViewById(R.id.layout_root);
        mDevListView.setGridFocus(root);
        step1 = (ImageView)findViewById(R.id.step1_iv);
        step1.setVisibility(View.VISIBLE);
        pre = (ImageView)findViewById(R.id.pre);
        next = (ImageView)findViewById(R.id.next);
        TextView textTitle = (TextView) findViewById(R.id.text_title);
        pre.setOnClickListener(mArrowClick);
        next.setOnClickListener(mArrowClick);
        
        gfv = mDevListView.getFocusView();
        mNote_tv = (TextView)findViewById(R.id.note_tv);
        mRefresh = (Button)findViewById(R.id.dlna_connect_refresh);
        mRefresh.setVisibility(View.INVISIBLE);
        selected_item_tv = (TextView)findViewById(R.id.dlna_selected_device);
        step2_bg = (View) findViewById(R.id.build_connect_step_2);
        step2_bg.setBackgroundResource(R.drawable.ic_filemanager_remote_step_bg_selected);
        textTitle.setText(R.string.dlna_connect_title);
    }
    
    private void initListener() {
        mRefresh.setOnClickListener(this);
    }
    
    private void initData() {
        dmpProxy = DmpProxy.getInstance(this);
        // The adapter starts with an empty list and is filled by updateDeviceList.
        mDevAdapter = new DlnaDeviceAdapter(mDevListView, this, new ArrayList<Device>());
        workThread = new HandlerThread("DLNA_WrokThread");
        // The thread is started before getLooper is called, since a HandlerThread only has a
        // looper once it runs.
        workThread.start();
        workHandler = new WorkHandler(workThread.getLooper());
        mDevListView.setAdapter(mDevAdapter);
        
        mDevListView.setListener(new GalleryView.ChangeSelectionListener() {
            
            @Override
            public void onSelectionChanged(boolean isFocused, int selected) {
                if (mDevListView != null && mDevAdapter != null) {
                    int pos =  mDevListView.getSelectedItemPosition();
                    int all = mDevAdapter.getCount();
                    // Arrow rule: with 3 devices at position 2, pre is shown and next hidden; at
                    // position 0, pre is hidden and next shown; with one device or none, both stay
                    // hidden.
                    if (pos==0) {
                        pre.setVisibility(View.INVISIBLE);
                    } else {
                        pre.setVisibility(View.VISIBLE);
                    }
                    
                    if (pos < all -1) {
                        next.setVisibility(View.VISIBLE);
                    } else {
                        next.setVisibility(View.INVISIBLE);
                    }
                    
                    if (all<=1) {
                        next.setVisibility(View.INVISIBLE);
                        pre.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onItemSelectionChanged(int position) {
                if (mDevAdapter != null) {
                    Device d = (Device)mDevAdapter.getItem(position);
                    if(d != null){
                        String nameStr = d.getFriendlyName();    
                        selected_item_tv.setText(nameStr);
                    } 
                }
            }
        });

        mBrocastFactory = new DeviceBrocastFactory(this);
        mBrocastFactory.registerListener(this);
        mDevListView.setOnLayoutClickListener(new GalleryView.OnLayoutClickListener() {
                
            @Override
            public void onLayoutdClick(Device device) {
                // The database write goes to the worker thread, with the device passed as the
                // message object.
                workHandler.sendMessage(workHandler.obtainMessage(OPERATE_DB, device));
                dmpProxy.setSelectedDevice(device);
                mMakeInContent = true;
                goContentActivity();
            }
        });
    }

    private void updateDeviceList() {
        List<Device> list = dmpProxy.getDeviceList();
        // The selection listener is called by hand so the arrows are recomputed for the new device
        // count.
        mDevAdapter.refreshData(list);
        GalleryView.ChangeSelectionListener l = mDevListView.getSelectionListener();
        if (l != null) {
            l.onSelectionChanged(true, mDevListView.getSelectedItemPosition());
        }
        
        if (mDevAdapter != null && mDevAdapter.getCount() > 0) {
            mHandler.sendEmptyMessage(DIAMISS_DIALOG);
            mNote_tv.setVisibility(View.INVISIBLE);
            mRefresh.setVisibility(View.INVISIBLE);
        }
        // Posted to run after pending layout of the gallery. When it has a selected view, the
        // gallery takes focus; otherwise the focus view is hidden.
        mDevListView.post(new Runnable() {
            
            @Override
            public void run() {
                View v = mDevListView.getSelectedView();
                if (v != null) {
                    mDevListView.setFocus();
                } else {
                    mDevListView.getFocusView().setVisibility(View.GONE);
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dlna_connect_refresh) {
            reSearch();
            mRefresh.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    public void onDeviceChange(boolean isSelDeviceChange) {
        updateDeviceList();
    }
    
    private View.OnClickListener mArrowClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // cur is clamped to 0..total-1: with 3 devices at position 2, next gives 3, which
            // becomes 2, so the selection stays on the last item.
            int cur = 0;
            int total = 0;
            if (mDevListView != null) {
                mDevListView.setFocusable(true);
                mDevListView.requestFocus();
                total = mDevListView.getCount();
                cur = mDevListView.getSelectedItemPosition();
            }
            int id = v.getId();
            if (id == R.id.pre) {
                cur --;
                if (cur < 0) {
                    cur = 0;
                }
            } else if (id == R.id.next) {
                cur ++;
                if (cur >= total) {
                    cur = total - 1;
                }
            }
            
            mDevListView.setSelection(cur);
            settingNext(cur, total);
        }
    };
    
    class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }
        
        /**
         * Runs on the worker thread. Builds a NetDevice from the device's name, type, multicast
         * IPv4 address and HTTP port, plus fixed values and the current time. It then updates the
         * stored operation time when a matching entry exists, or saves a new one.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case OPERATE_DB:
                Device d = (Device)msg.obj;
                NetDevice nd = new NetDevice(d.getFriendlyName(), 
                        d.getDeviceType(),
                        d.getMulticastIPv4Address(),
                        "" + d.getHTTPPort(),
                        "letv",
                        "letv",
                        "dlna",
                        System.currentTimeMillis(), 1, d);
                boolean isContain = DBHelperNew.checkInDB(nd);
                if (isContain) {
                    DBHelperNew.updateOperTime("letv", "dlna", nd);
                } else {
                    DBHelperNew.saveDevice(nd);
                }
                break;
            default:
                break;
            }
        }
        }
    

    
    private void goContentActivity(){
        Intent intent = new Intent(this, DlnaContentActivity.class);
        startActivity(intent);
    }   
    
    /**
     * The dialog is created once and reused; nothing is shown while the activity is finishing.
     */
    private void getProgressDlg(String t) {
        if (!isFinishing()) {
            if (mProgressDlg == null) {
                mProgressDlg = LetvDialogUtils.showProgressTextDialog(this, t);
            }
            mProgressDlg.show();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the result from mMakeInContent before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (mMakeInContent) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Applies the same arrow rule as onSelectionChanged, but uses the gallery's own count for the
     * one-item check.
     */
    private void settingNext(int pos, int count) {
        if (mDevListView.getCount() > 1) {
            if (pos == 0) {
                pre.setVisibility(View.INVISIBLE);
            } else {
                pre.setVisibility(View.VISIBLE);
            }
            
            if (pos < count -1) {
                next.setVisibility(View.VISIBLE);
            } else {
                next.setVisibility(View.INVISIBLE);
            }
        } else {
            next.setVisibility(View.INVISIBLE);
            pre.setVisibility(View.INVISIBLE);
        }
    }
}
