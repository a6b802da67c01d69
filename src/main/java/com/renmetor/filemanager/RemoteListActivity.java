/*
 * Shows remote storage devices in one list: two fixed entries at index 0 and 1, then saved devices
 * loaded from the database, then hosts found by an SMB subnet scan and a DLNA search. Devices are
 * deduplicated through mCache, keyed by device name plus connect type, and every list mutation on
 * a background thread holds the mCache lock. Saves and updates go to DBHandler on its own thread,
 * which reorders the lists, tells mUiHandler to refresh, then writes the database. A broadcast
 * receiver, registered in onResume and unregistered in onPause, recomputes the scan range through
 * setInfo whenever connectivity changes.
 */
package com.renmetor.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.renmetor.filemanager.netstorage.entity.DBHelperNew;
import com.renmetor.filemanager.netstorage.entity.NetDevice;
import com.renmetor.filemanager.netstorage.network.HostBean;
import com.renmetor.filemanager.netstorage.network.NetInfo;
import com.renmetor.filemanager.netstorage.proxy.DmpProxy;
import com.renmetor.filemanager.netstorage.scansmb.AbstractDiscovery;
import com.renmetor.filemanager.netstorage.scansmb.DefaultDiscovery;
import com.renmetor.filemanager.netstorage.ui.BuildConnectActivity;
import com.renmetor.filemanager.netstorage.ui.DlnaContentActivity;
import com.renmetor.filemanager.netstorage.ui.FtpMainActivity;
import com.renmetor.filemanager.netstorage.ui.SmbMainActivity;
import com.renmetor.filemanager.netstorage.ui.TutorActivity;
import com.renmetor.filemanager.netstorage.util.CommonUtil;
import com.renmetor.filemanager.netstorage.util.DelCacheFileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RemoteListActivity extends ListBaseActivity {

	private String TAG = "RemoteListActivity"; 
	
	/**
	 * Backing list for the view; indices 0 and 1 hold the entries from initBuild, so saved devices
	 * are inserted at index 2 and discovered devices are appended after them.
	 */
	private ArrayList<Object> mDataList = new ArrayList<Object>();
	private HashMap<String, NetDevice> mCache = new HashMap<String, NetDevice>();
	/**
	 * Devices known to the database, most recently saved or updated first; LoadDBTask replaces
	 * this reference with the database result.
	 */
	private List<Object> mDBList = new ArrayList<Object>();
	
	public SharedPreferences mPrefs = null;
	
	private NetInfo mNetInfo = null;
	/**
	 * hashCode of mNetInfo when the scan range was last computed; setInfo recomputes only when it
	 * differs.
	 */
	private int mCurrentNetwork = 0;
	/**
	 * Unsigned long forms of IPv4 addresses; zero means setInfo has not computed a range yet, so
	 * onResume does not scan.
	 */
	private long mNetworkIp = 0;
	private long mNetworkStart = 0;
	private long mNetworkEnd = 0;
	
	private boolean mIsScanning;
	private DmpProxy mDmpProxy;
	private AbstractDiscovery mDiscoveryTask = null;
	private DelCacheFileManager mDelCache;
	
	private boolean checkDlna = false;
    /**
     * List size at the previous UI update, compared against the current size to detect crossing
     * the three-item threshold.
     */
    private int mSize = 0;
	
	private LoadDBTask mTask;	
	private HandlerThread mDBThread;
	private DBHandler mDBHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideMenuPromptText(true);
		mDmpProxy = DmpProxy.getInstance(this);

		mStorageType = 2;
		
		mTextTitle.setText(R.string.type_storage_remote);
		mTextTitleDes.setVisibility(View.INVISIBLE);

		mDelCache = new DelCacheFileManager();
		
		// Serial background thread for database writes and list reordering, so they never run on
		// the UI thread.
		mDBThread = new HandlerThread("DBThread");
    	mDBThread.start();
    	mDBHandler = new DBHandler(mDBThread.getLooper());
    	
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mNetInfo = new NetInfo(this);
		
		// Fixed entries are shown at once; LoadDBTask then clears both lists, re-adds them and
		// appends the saved devices.
		initBuild();
		changeLayout(mDataList, 0);		
		mTask = new LoadDBTask();
		mTask.start();
		
		mDmpProxy.setOnDlnaDeviceSearchedListener(new DmpProxy.OnDlnaDeviceSearchedListener() {
			@Override
			public void addDlanDevice(NetDevice dev) {
				addDlna(dev);
			}
		});
		// Database callbacks are turned into DBHandler messages: what 2 for an updated operation
		// time, what 1 for a new device.
		DBHelperNew.setListItemControllerListener(new DBHelperNew.ListItemControllerListener() {		
			@Override
			public void updateOperTime(String name, String des, NetDevice nd) {
				mDBHandler.sendMessage(mDBHandler.obtainMessage(2, nd));
			}
			
			@Override
			public void saveDevice(NetDevice nd) {
				if (mDBHandler != null) {
					mDBHandler.sendMessage(mDBHandler.obtainMessage(1, nd));
				}
			}

			@Override
			public boolean checkHistory(NetDevice nd) {
				// Returns true only when the cache holds an entry under the same name plus type
				// key whose connect type matches; an empty cache returns false.
				int size = mCache.size();
				if (size <= 0) {					
					Log.d(TAG, "History is null ,so can add device to history!");
				} else {			
					NetDevice value = mCache.get(nd.getDeviceName() + nd.getConnectType());					
					if (value != null) {
						if (value.getConnectType().equals(nd.getConnectType())) {
							return true;
						} else {							
							return false;
						}
					} else {						
						return false;
					}
					
				}
				return false;
			}

			@Override
		  	public boolean checkInDB(NetDevice nd) {
		    return checkInDb(nd);
		  	}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		register();
		
		// Resumes a scan only if setInfo already produced a range and none is running, e.g. on
		// return from a device screen.
		if ((mNetworkIp != 0)
				&& (mNetworkStart != 0)
				&& (mNetworkEnd != 0)
				&& (!mIsScanning)) {
			startDiscovering();
		}
	}
	
	
	/**
	 * Each onResume registers the receiver once and each onPause unregisters it, keeping the two
	 * calls paired.
	 */
	public void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		
		registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * The two entries use connect types "build" and "help", which onItemClickOperation routes to
	 * the new-connection and tutorial screens; addDevice appends nothing until both exist.
	 */
	private void initBuild() {
		NetDevice addDevice = new NetDevice(getString(R.string.build_connect_title),
				"vertuil", "127.0.0.1", "8080", "letv", "letv", "build", System.currentTimeMillis(), 1, null);
		mDataList.add(addDevice);
		
		NetDevice helpDevice = new NetDevice(getString(R.string.help_tutor_title),
				"vertuil", "127.0.0.1", "8080", "letv", "letv", "help", System.currentTimeMillis(), 1, null);
		mDataList.add(helpDevice);
	}
	
	/**
	 * Runs SMB host discovery on the AsyncTask thread pool over the stored range and starts the
	 * DLNA search; results arrive through addSMBHost and the DLNA listener set in onCreate.
	 */
	public void startDiscovering() {
		mIsScanning = true;
		
		if (mShowContentView != null) {
			mShowContentView.setDevicePos(mDataList.size());
		}
		
		mDiscoveryTask = new DefaultDiscovery(this,
				new AbstractDiscovery.OnDiscoveryChangeListerer() {
					@Override
					public void onCancelled() {
						stopDiscovering();
					}

					@Override
					public void addHost(HostBean host) {
						addSMBHost(host);
					}

					@Override
					public void displayHost() {
					}
				});

		mDiscoveryTask.setNetwork(mNetworkIp, mNetworkStart, mNetworkEnd);
		mDiscoveryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		
		mDmpProxy.startDlnaSearch();		
	}	

	public int getSelectPos() {
		int select = mShowContentView.getSelectedItemPosition();
		return select;
	}

	/**
	 * The IP serves as both name and host, so a saved SMB device named by its IP suppresses the
	 * discovered duplicate.
	 */
	public void addSMBHost(HostBean host) {
		NetDevice nd = new NetDevice();
		nd.setConnectType("smb");
		nd.setDeviceHost(host.ipAddress);
		nd.setDeviceName(host.ipAddress);
		
		NetDevice value = mCache.get(host.ipAddress + "smb");
		if (value == null) {			
			addDevice(nd);
		}		
	}
	
	/**
	 * Moves a device to the front: any cached entry with the same key is removed from both lists,
	 * then the device goes to index 2 after the fixed entries (index 0 if fewer than two exist)
	 * and to the head of mDBList.
	 */
	public void addHostToList(NetDevice nd) {
		if (nd == null) {
			return;
		}
		synchronized (mCache) {
			NetDevice d = mCache.get(nd.getDeviceName() + nd.getConnectType());	
			mDBList.remove(d);
			mDataList.remove(d);
			mCache.put(nd.getDeviceName() + nd.getConnectType(), nd);	
			if (mDataList.size() >= 2) {
				mDataList.add(2, nd);
			} else {
				mDataList.add(0, nd);
			}			
			mDBList.add(0, nd);
		}
	}
	
	/**
	 * The key check happens before taking the lock in addDevice.
	 */
	public void addDlna(NetDevice device) {
		if (!mCache.containsKey(device.getDeviceName()+device.getConnectType())) {
			addDevice(device);
		}
	}

	private int mLastSize;
	
	/**
	 * Appends under the mCache lock only when the two fixed entries exist; otherwise the device is
	 * dropped. The view update is posted to the UI thread.
	 */
	private void addDevice(NetDevice nd) {

		synchronized (mCache) {		
			if (mDataList.size() >= 2) {
				mDataList.add(nd);
				mCache.put(nd.getDeviceName() + nd.getConnectType(), nd);
				
				mUiHandler.post(new Runnable() {							
					@Override
					public void run() {
						// Once both the previous and current sizes exceed 4 the adapter is
						// refreshed in place; smaller lists get a full changeLayout that keeps the
						// current selection.
						if (mLastSize > 4 && mDataList.size() > 4) {
							mShowContentView.refreshAdapter(mDataList);	
						} else {
							changeLayout(mDataList, getSelectPos());	
						}			
						mLastSize = mDataList.size();
						// Passes the size without the two fixed entries.
						mShowContentView.setDevicePos(mDataList.size()-2);
						mShowContentView.setScanDevice(true);
						int currentSize = mDataList.size();
						// Focus is reset only when the size crosses 3, e.g. going from 3 to 4
						// items or from 4 back to 3.
						if (mSize <= 3 && currentSize > 3 || mSize > 3 && currentSize <= 3) {
							mShowContentView.setContentFocus(getSelectPos());
						}
						mSize = mDataList.size();
						mTextTitleDes.setVisibility(View.VISIBLE);
						// The count shown excludes the two fixed entries and is clamped at 0.
						int count = mSize - 2;
						if (count < 0) {
							count = 0;
						}
						mTextTitleDes.setText(String.format(mActivity.getString(R.string.share_devices_count), count));
					}
				});
			} 		
					
		}
	}
	
	/**
	 * Can be called when no scan is running; the null check covers a task that was never started
	 * or already cleared.
	 */
	public void stopDiscovering() {
		Log.e(TAG, "stopDiscovering()");
		mIsScanning = false;		
		
		if (mDiscoveryTask != null) {
			mDiscoveryTask.cancel(true);
		}
		mDiscoveryTask = null;
				
		mDmpProxy.stopDlnaSearch();		
		
		if (mShowContentView != null) {
			mShowContentView.setScanDevice(false);
		}
	}


	/**
	 * Acts only when the network hash changed; it stops any scan, then takes the range from
	 * preferences or derives it from IP and prefix length.
	 */
	public void setInfo() {
		if (mCurrentNetwork != mNetInfo.hashCode()) {
			Log.i(TAG, "Network info has changed");
			mCurrentNetwork = mNetInfo.hashCode();

			stopDiscovering();

			mNetworkIp = NetInfo.getUnsignedLongFromIp(mNetInfo.ip);

			if (mPrefs.getBoolean("ip_custom", false)) {
				mNetworkStart = NetInfo.getUnsignedLongFromIp(mPrefs.getString("ip_start", "0.0.0.0") );
				mNetworkEnd = NetInfo.getUnsignedLongFromIp(mPrefs.getString("ip_end", "0.0.0.0"));
			} else {
				if (mPrefs.getBoolean("cidr_custom", false)) {
					// A non-numeric "cidr" preference makes parseInt throw NumberFormatException.
					mNetInfo.cidr = Integer.parseInt(mPrefs.getString("cidr", "24"));
				}

				int shift = (32 - mNetInfo.cidr);

				if (mNetInfo.cidr < 31) {
					mNetworkStart = (mNetworkIp >> shift << shift) + 1;
					mNetworkEnd = (mNetworkStart | ((1 << shift) - 1)) - 1;
				} else {
					// For /31 and /32 nothing is excluded; /31 covers both addresses, /32 only the
					// IP itself.
					mNetworkStart = mNetworkIp >> shift << shift;
					mNetworkEnd = mNetworkStart | ((1 << shift) - 1);
				}

				SharedPreferences.Editor edit = mPrefs.edit();
				edit.putString("ip_start", NetInfo.getIpFromLongUnsigned(mNetworkStart));
				edit.putString("ip_end", NetInfo.getIpFromLongUnsigned(mNetworkEnd));
				edit.commit();
				
				// Only the derived-range branch schedules the restart: message 4 reaches DBHandler
				// after one second, and it posts startDiscovering back to the UI thread.
				mDBHandler.sendEmptyMessageDelayed(4, 1000);
			}
		}
	}	
	
	/**
	 * Routes by connect type; without a network only the help entry opens and every other entry
	 * shows an error toast.
	 */
	@Override
	public void onItemClickOperation(Object obj, int postion) {
		boolean isConnect = CommonUtil.checkNetState(this);		
		
		NetDevice nd = (NetDevice) obj;
		if (isConnect) {			
			// For DLNA, an already saved device adds the "dlna_device" extra and an unsaved one is
			// saved before its screen opens.
			checkDlna = checkInDb(nd);
			if (nd.getConnectType().equals("smb")) {
				Intent i = new Intent(this, SmbMainActivity.class);			
				i.putExtra("smb", nd.getDeviceType());
				i.putExtra("smb_host", nd.getDeviceHost());
				i.putExtra("smb_port", nd.getDevicePort());
				i.putExtra("smb_user", nd.getDeviceUser());
				i.putExtra("smb_pwd", nd.getDevicePassward());
				startActivity(i);
			} else if (nd.getConnectType().equals("ftp")) {				
				Intent i = new Intent(this, FtpMainActivity.class);
				i.putExtra("ftp", nd.getDeviceType());
				i.putExtra("ftp_host", nd.getDeviceHost());
				i.putExtra("ftp_port", nd.getDevicePort());
				i.putExtra("ftp_user", nd.getDeviceUser());
				i.putExtra("ftp_pwd", nd.getDevicePassward());			
				startActivity(i);
			} else if (nd.getConnectType().equals("dlna")) {	
				mDmpProxy.setSelectedDevice(nd.getDlnaDevice());				
				Intent i = new Intent(this, DlnaContentActivity.class);	
				if (checkDlna) {					
					i.putExtra("dlna_device", true);
					checkDlna = false;
				} else {
					saveDevice(nd);
				}
				i.putExtra("device_type", true);	
				startActivity(i);				
			} else if (nd.getConnectType().equals("build")) {				
				startBuildConnect();			
			} else if (nd.getConnectType().equals("help")) {
				Intent i = new Intent(this, TutorActivity.class);
				startActivity(i);
			}
		} else {			
			if (nd.getConnectType().equals("help")) {
				Intent i = new Intent(this, TutorActivity.class);
				startActivity(i);
			} else {
				CommonUtil.showToask(this, getString(R.string.netstorage_network_error));
			}			
		}
	}
	
	public void saveDevice(NetDevice nd) {		
		if (mDBHandler != null) {
			mDBHandler.sendMessage(mDBHandler.obtainMessage(1, nd));
		}					
	}
	
	private void startBuildConnect() {
		Intent i = new Intent(this, BuildConnectActivity.class);
		startActivity(i);
	}
	
	/**
	 * Linear search of mDBList under the mCache lock, matching both name and connect type.
	 */
	public boolean checkInDb(NetDevice nd) {
		Log.d(TAG, " check device " + nd.getDeviceName() + " is in db");
		
		synchronized (mCache) {
			if (!mDBList.isEmpty()) {
				for (Object obj : mDBList) {
					NetDevice n = (NetDevice) obj;
					if (n.getDeviceName().equals(nd.getDeviceName()) &&
							n.getConnectType().equals(nd.getConnectType())) {
						Log.d(TAG, " device has been saved");
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		if (isRootPath()) {
			super.onBackPressed();			
		} else {
			backToParent();
		}
	}
	
	public void backToParent() {}
	
	@Override
	protected void onDestroy() {			
		super.onDestroy();
		mDBList.clear();
		mCache.clear();
		
		mDataList.clear();
		stopDiscovering();
		
		// cancelTask only sets a flag; a load that finishes afterwards sends arg1 0, and
		// mUiHandler then skips the layout change.
		if (mTask != null) {
			mTask.cancelTask(true);
		}
		mTask = null;
		// Quitting the looper discards DB messages not yet handled.
		mDBThread.quit();
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		stopDiscovering();
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * Created during activity construction, so it runs on the main thread: what 1 refreshes after
	 * a DB change, what 3 lays out the freshly loaded list.
	 */
	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			switch (msg.what) {
				case 1:
					mShowContentView.refreshAdapter(mDataList);					
					mShowContentView.setDevicePos(mDataList.size()-2);
					break;
				case 3:
					boolean canceled = msg.arg1 == 0;	
					if (!canceled) {	            
						changeLayout(mDataList, 0);
						mShowContentView.setDevicePos(mDataList.size()-2);
					}
					break;
			}
		}
	};

	/**
	 * Rebuilds both lists and the cache from the database in one locked block, so other threads
	 * never see them half-filled.
	 */
	class LoadDBTask extends Thread {
      
		public boolean mCanceled = false;
		
		public void cancelTask(boolean cancel) {
			mCanceled = cancel;
		}
	      	    
		@Override
		public void run() {
			synchronized (mCache) {				
				mDataList.clear();
				mCache.clear();
				initBuild();
				mDBList.clear();
				mDBList = DBHelperNew.getNetDevices(getApplicationContext());
				Iterator<Object> iterator = mDBList.iterator();
				NetDevice device;
				while (iterator.hasNext()) {
					device = (NetDevice) iterator.next();
					mCache.put(device.getDeviceName() + device.getConnectType(), device);					
				}							
				mDataList.addAll(mDBList);									
			}
					
			// arg1 carries the cancel flag: 0 for cancelled, 1 otherwise.
			Message msg = mUiHandler.obtainMessage(3);
			if (mCanceled) {
				msg.arg1 = 0;
			} else {
				msg.arg1 = 1;
			}
			msg.sendToTarget();
		}
	}
  
	/**
	 * Cases 1 and 2 both move the device to the front and refresh the UI before writing; case 1
	 * inserts a new row, case 2 updates an existing one.
	 */
	class DBHandler extends Handler {
      public DBHandler(Looper l) {
    	  super(l);
      }
      @Override
      public void handleMessage(Message msg) {    	  
    	  NetDevice nd = null;
    	  if (msg.obj != null) {
    		  nd = (NetDevice) msg.obj;    		  
    	  }
    	  switch (msg.what) {
    	  	case 1:
    	  	{
    	  		addHostToList(nd);
    	  		Message mseeage = mUiHandler.obtainMessage(1, nd);
    	  		mseeage.sendToTarget();
    	  		DBHelperNew.addNetDevice(getApplicationContext(), nd);    	  		
    	  		break;
    	  	}
      		case 2:
      		{
      			addHostToList(nd);
      			Message mseeage = mUiHandler.obtainMessage(1, nd);
      			mseeage.sendToTarget();
      			DBHelperNew.update(getApplicationContext(), nd);         			
      			break;
      		}
      		case 4:
      			mUiHandler.post(new Runnable() {
      				@Override
      				public void run() {
      					startDiscovering();
      				}
      			});
      			break;
    	  }
      }
    }
    /**
     * Stops scanning when there is no active network or it is not fully connected, then always
     * calls setInfo, which only acts if the network hash changed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context ctxt, Intent intent) {
    		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

    		intent.getAction();

    		if (connMgr != null) {
    			NetworkInfo ni = connMgr.getActiveNetworkInfo();
    			if (ni != null) {
    				if (ni.getDetailedState() != NetworkInfo.DetailedState.CONNECTED) {
    					stopDiscovering();
    				}
    			} else {
    				stopDiscovering();
    			}
    		}

    		setInfo();
    	}
    };    
}
