/*
 * Lists the APK files found under a storage path and shows each one's name and icon.
 * startTimerTask runs a daemon Timer that refreshes the list every 2 seconds on its own thread.
 * When the new list differs, a copy is posted to mHandler, which replaces mFileList and notifies
 * the view on the thread that built the adapter. Rows show cached ApkInfo or start a ShowApkTask
 * to load it. mFileList is shared by both threads and guarded by synchronizing on itself. The
 * Context must be an ApkListActivity.
 */
package com.renmetor.filemanager.apklist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.filemanager.ApkListActivity;
import com.renmetor.filemanager.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ApkFileAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Null while no polling runs; startTimerTask checks it so only one timer exists, and
	 * stopTimerTask resets it.
	 */
	private Timer timer;

	private List<String> mFileList;
	/**
	 * Refilled by ApkUtil on the timer thread each tick; only copies of it leave this thread.
	 */
	private List<String> mTempList;
	/**
	 * Path-keyed cache shared with ShowApkTask, which relies on insertion order to evict the first
	 * key.
	 */
	private LinkedHashMap<String, ApkInfo> mApkInfoCache;
	private String mStoragePath;
	
	private final int MSG_REFRESH_DATA = 0;
	private final int MSG_START_WAIT = 1;
	private final int MSG_STOP_WAIT = 2;

	public ApkFileAdapter(Context context, String storagePath) {
		mFileList = new ArrayList<String>();
		mTempList = new ArrayList<String>();
		mApkInfoCache = new LinkedHashMap<String, ApkInfo>();
		mContext = context;
		mStoragePath = storagePath;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		int size;
		synchronized(mFileList) {
			size = mFileList.size();
		}
		return size;
	}

	public String getItem(int position) {
		// Out-of-range positions such as -1 or getCount() give null instead of throwing.
		return (position >= 0 && position <= (mFileList.size() - 1)) ? mFileList.get(position) : null;
	}

	public long getItemId(int id) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder vh;
		if(null == convertView) {
			view = mLayoutInflater.inflate(R.layout.apk_list_item, null);
			vh = new ViewHolder();
			vh.mName = (TextView) view.findViewById(R.id.name);
			vh.mImage = (ImageView) view.findViewById(R.id.image);
			// The image's position tag is reset on every bind below, since a recycled view would
			// otherwise carry its previous row's position.
			vh.mImage.setOnClickListener(((ApkListActivity)mContext));
			
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		vh.mImage.setTag(Integer.valueOf(position));

		String apkPath;
		synchronized (mFileList) {
			apkPath = mFileList.get(position);
		}
		// The row's current APK, so a load started for an earlier one leaves the row alone.
		vh.mName.setTag(apkPath);
		// A hit fills the row at once; a miss loads in the background and the task stores the
		// result here.
		ApkInfo apkInfo = mApkInfoCache.get(apkPath);
		if(apkInfo == null) {
			Log.d("ApkFileAdapter", "===apkinfo null, apkPath===" + apkPath);
			ShowApkTask setTextThread = new ShowApkTask(mContext, mApkInfoCache, vh.mName, vh.mImage);
			setTextThread.execute(apkPath);
		} else {
			Log.d("ApkFileAdapter", "===apkinfo exist, apkPath===" + apkPath);
			vh.mName.setText(apkInfo.getName());
			vh.mImage.setImageDrawable(apkInfo.getImage());
		}

		return view;
	}

	// Lists are treated as equal when they have the same size and the same last path
	private boolean equal (List srcData, List desData) {
		// For example, [a, b] and [c, b] compare equal, and so do two empty lists.
		boolean ret = false;
		int srcSize = srcData.size();
		int desSize = desData.size();
		if(srcSize == desSize) {
			if(srcSize == 0) {
				ret = true;
			} else {
				String srcPath = (String) srcData.get(srcSize - 1);
				String desPath = (String) desData.get(desSize - 1);
				if(srcPath.equals(desPath)) {
					ret = true;
				}
			}
		}

		return ret;
	}

	private void getApkList() {
		// Runs on the timer thread and fills mTempList outside the lock.
		ApkUtil.getApkList(mContext, mStoragePath, mTempList);
		synchronized (mFileList) {
			if (equal(mFileList, mTempList)) {
				Log.d("ApkFileAdapter", "===equal list===");
			} else {
				Log.d("ApkFileAdapter", "===updat list===");
				Message msg = Message.obtain();
				msg.what = MSG_REFRESH_DATA;
				// A copy is posted because mTempList is refilled on the next tick while this
				// message may still be queued.
				msg.obj = new ArrayList<String>(mTempList);
				mHandler.sendMessage(msg);
			}
		}
	}

	private void sendMessage(int what) {
		Message msg = Message.obtain();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	public void startTimerTask() {
		if (timer == null) {
			// Daemon timer, so it never keeps the process alive.
			timer = new Timer(true);
			TimerTask task = new TimerTask() {
				public void run() {
					getApkList();
					if (ApkUtil.isMediaScannerScanning(mContext)) {
						sendMessage(MSG_START_WAIT);
					} else {
						Log.d("ApkFileAdapter", "===stop task===");
						// Polling ends once scanning is over; this tick still posts stop-wait.
						stopTimerTask();
						sendMessage(MSG_STOP_WAIT);
					}
				}
			};
			// The first run is immediate, then one run every 2000 ms.
			timer.schedule(task, 0, 2000);
		}
	}

	public void startMediaScan() {
		// Only starts when nothing is listed yet, and sets ApkUtil.mOrderByID before the first
		// poll.
		if (mFileList.size() == 0) {
			ApkUtil.mOrderByID = true;
			startTimerTask();
		}
	}

	public void stopTimerTask() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void clearData() {
		stopTimerTask();
		synchronized (mFileList) {
			mFileList.clear();
		}
	}

	/**
	 * Created with no Looper, so it binds to the thread constructing the adapter and all cases run
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case MSG_REFRESH_DATA:
					synchronized (mFileList) {
						mFileList.clear();
						// Contents are replaced under the lock; notifyDataSetChanged runs after it
						// is released.
						mFileList.addAll((List<String>) msg.obj);
					}
					notifyDataSetChanged();
					break;
				case MSG_START_WAIT:
					((ApkListActivity)mContext).startWait();
					break;
				case MSG_STOP_WAIT:
					((ApkListActivity)mContext).stopWait();
					break;
				}
			}
		}
	};

	/**
	 * Reads the name from the row's ViewHolder; gives "" when the view has no holder or the tag
	 * cast fails.
	 */
	public String getItemName(View view){
		String ret = "";
		try {
			ViewHolder vh  = (ViewHolder) view.getTag();
			if (vh != null){
				ret = String.valueOf(vh.mName.getText());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	class ViewHolder {
		private TextView mName;
		private ImageView mImage;
	}
}
