/*
 * Lists the video or audio files on the device's readable disks as a tree that can be walked. The
 * root shows the disks, and opening a folder shows its filtered, sorted media children. Every load
 * runs in one LoadFilesTask at a time: a click, a back press, a configuration change or a media
 * broadcast cancels the current task and starts a new one. The new task gets either the root
 * marker or a path, plus an optional position to reselect. mCurrentPath and mCachPath, a map from
 * each opened folder to the list position it was opened from, are shared by the click, back,
 * broadcast and task code. Both are reset whenever a root listing is shown.
 */
package com.renmetor.filemanager.ui.media;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.letv.widget.LetvPercentView;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.cloud.transport.HttpTask;
import com.renmetor.filemanager.cloud.transport.Response;
import com.renmetor.filemanager.cloud.transport.TaskListener;
import com.renmetor.filemanager.cloud.util.AccountUtils;
import com.renmetor.filemanager.util.FileIconHelper;
import com.renmetor.filemanager.util.FileUtils;
import com.renmetor.filemanager.util.GetFolderInfoTask;
import com.renmetor.filemanager.util.Settings;
import com.renmetor.filemanager.widget.MenuActionDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class MediaListActivity extends ListBaseActivity implements
		 AccountManagerCallback<Bundle>, TaskListener,
		GetFolderInfoTask.UpdateFolderSizeListener {
	private String TAG = "MediaListActivity";
	/**
	 * Marker passed as the task's first parameter in place of a real path; doInBackground compares
	 * against it to list disks rather than a folder.
	 */
	private final String ROOTPATH = "root_path";
	/**
	 * Set by the media receiver just before a root reload; the task reads it to decide whether the
	 * current folder's disk survived, then clears it.
	 */
	private boolean mMountHappen = false;
	/**
	 * Only the latest task is kept here; every code path that starts a task cancels the previous
	 * one first.
	 */
	private LoadFilesTask mLoadFilesTask;
	private GetFolderInfoTask mUpdateInfoTask = null;
	/**
	 * Set by the folder-info callbacks and reset in onDestroy.
	 */
	private boolean mSizeOverFlow = false;
	private boolean mLoadFileFinish = false;
	/**
	 * First visible grid item seen by the last scroll callback at the root; storage views are
	 * refreshed only when this changes.
	 */
	private int mLastFirstItem = 0;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStorageType = 5;
		Intent intent = getIntent();
		// The extra is required: mFileType is compared with equals here and in the task without a
		// null check.
		mFileType = intent.getStringExtra("file_type");
		registerDiskReceiver();
		mLoadFilesTask = new LoadFilesTask();
		// Every session starts on the disk list.
		mLoadFilesTask.execute(ROOTPATH);
		
		TextView txtTips = (TextView)mNoFileTips.findViewById(R.id.no_file_text);
		if(mFileType.equals("file_type_video"))
		{
			txtTips.setText(R.string.no_video_file);
			mTextTitle.setText(R.string.file_type_video_display);
		}else if (mFileType.equals("file_type_audio")) {
			mTextTitle.setText(R.string.file_type_audio_display);
			txtTips.setText(R.string.no_audio_file);
			// Only the audio screen hides the play-recorded view.
			mShowContentView.getPlayRecordedView().setVisibility(View.GONE);
		}
		mTextTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			}
		});
		mShowContentView.hidePlayRecordView();
		updateLastPlayHistoryText();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.
	 * Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// value[0] is the path to reload and value[1] the position to reselect, so the listing
		// survives the change. At the root mCurrentPath is null, because a finished root load
		// clears it, so the disk list is reloaded at position 0.
		String[] value = new String[2];
		if (mCurrentPath != null) {
			value[0] = mCurrentPath;
			value[1] = String.valueOf(mShowContentView.getSelectedItemPosition());
		} else {
			value[0] = ROOTPATH;
			value[1] = String.valueOf(0);
		}
		if (mLoadFilesTask != null) {
			// Cancelling first means a slower, older task cannot overwrite the new listing.
			mLoadFilesTask.cancelTask(true);
		}
		mLoadFilesTask = new LoadFilesTask();
		mLoadFilesTask.execute(value);
		
		TextView txtTips = (TextView)mNoFileTips.findViewById(R.id.no_file_text);
		if(mFileType.equals("file_type_video"))
		{
			mTextTitle.setText(R.string.file_type_video_display);
			txtTips.setText(R.string.no_video_file);
		}else if (mFileType.equals("file_type_audio")) {
			mTextTitle.setText(R.string.file_type_audio_display);
			txtTips.setText(R.string.no_audio_file);
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		updateLastPlayHistoryText();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		updateLastPlayHistoryText();
	}
	
	private void updateLastPlayHistoryText()
	{
	}

	private void registerDiskReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry file: URIs, and without this scheme the filter would not match
		// them.
		intentFilter.addDataScheme("file");
		this.registerReceiver(mReceiver, intentFilter);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {

			final String action = intent.getAction();
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
					|| action.equals(Intent.ACTION_MEDIA_REMOVED)) {
				Uri data = intent.getData();
				if (data != null) {
					String filePath = data.getPath();
					// for mount and unmount broadcast. should check current
					// path
					if (mCurrentPath != null
							&& !mCurrentPath.startsWith(filePath)) {
						if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED))
							mAdapter.stopLoadingThumbs();
						if (action.equals(Intent.ACTION_MEDIA_MOUNTED))
							mAdapter.startLoadingThumbs();
						return;
					}
				}
				if (mLoadFilesTask != null) {
					mLoadFilesTask.cancelTask(true);
				}
				// Must be set before execute so the background thread sees it when it builds the
				// disk list.
				mMountHappen = true;
				mLoadFilesTask = new LoadFilesTask();
				mLoadFilesTask.execute(ROOTPATH);
				// The disk count in the subtitle is recomputed 100 ms after the broadcast, on the
				// handler thread.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						int deviceSize = FileUtils.getDeviceSize(context);
						String devices = String.format(context.getString(R.string.devices_count),deviceSize);
						mTextTitleDes.setText(devices);
					}
				}, 100);
			}
			Log.d(TAG, "BroadcastReceiver:" + action);

			// Reached after a reload, or when the intent had no data, so thumbnail loading also
			// follows the mount state in those cases.
			if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				mAdapter.stopLoadingThumbs();
			}
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED))
				mAdapter.startLoadingThumbs();
		}
	};

	@Override
	public void registerListener() {
		super.registerListener();
		final AbsListView gridView = mShowContentView.getCurrentView();
		if (gridView != null) {
			// At the root, when the first visible item changes, each visible storage percent view
			// whose tag is false is redrawn. A tag of true skips one redraw and is then cleared.
			// Children without that view, or without a tag, are ignored.
			gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					if (isRootPath()) {
						if (mLastFirstItem != firstVisibleItem) {
							int size = gridView.getChildCount();
							for (int i = 0; i < size; i++) {
								View view1 = gridView.getChildAt(i);
								LetvPercentView viewStorage = (LetvPercentView) view1.findViewById(R.id.view_storage);
								if ((viewStorage == null) || (viewStorage.getTag() == null)) {
									continue;
								}
								boolean reloaded = (Boolean) viewStorage.getTag();
								if (!reloaded) {
									viewStorage.refreshView();
								}
								viewStorage.setTag(false);
							}
						}
						// Updated only at the root, so scrolling inside folders does not affect
						// the comparison.
						mLastFirstItem = firstVisibleItem;
					}
				}
			});
		}
	}

	@Override
	public void onItemClickOperation(Object item,int postion) 
	{
		//在哪些情况下进行事件过滤
		if(item == null) 
		{
            // A null item gets a disk-level message at the root and a file-level message inside a
            // folder.
            if (isRootPath()) 
            {
                showToast(R.string.toast_disk_access_failed);
            } 
            else 
            {
                showToast(R.string.toast_open_file_failed);
            }
        } 
		else 
		{
            FileInfo lFileInfo = (FileInfo) item;

            //如果是文件，进行相应类型的播放
            if (!lFileInfo.isDir()) 
            {
                // Files are handed to viewFile; only directories change the listing.
                FileUtils.viewFile(this, lFileInfo, lFileInfo.filePath, null);
            } 
            else 
            {
            	if(mShowContentView != null)
            	{
            		mShowContentView.hidePlayRecordView();
            		// The runnable runs after this method returns, so mCurrentPath already holds
            		// the clicked folder (set below) when the count is taken. If mFileType is
            		// neither type, setText receives null.
            		mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							String devices = null;
							if("file_type_video".equals(mFileType))
							{
								int count = FileUtils.getVideoFiles(mCurrentPath);
								devices = mContext.getString(R.string.video_count, count);
							}else if("file_type_audio".equals(mFileType))
							{
								int count = FileUtils.getAudioFiles(mCurrentPath);
								devices = mContext.getString(R.string.audio_count, count);
							}
							mTextTitleDes.setText(devices);
						}
            		}, 50);
            	}
                mTextPath.setSelected(true);
                //计算文件夹展开动画
                getOpenAnimationPosition(lFileInfo.filePath);
                //记录当前选中的位置
                mCachPath.put(lFileInfo.filePath, postion);
                Log.v(TAG, "pos : " + postion + ", filePath : " + lFileInfo.filePath);
                // Updated before the task starts, so back navigation and the media receiver see
                // the new folder right away.
                mCurrentPath = lFileInfo.filePath;
                if (mLoadFilesTask != null) {
                    mLoadFilesTask.cancelTask(true);
                }
                mLoadFilesTask = new LoadFilesTask();
                mLoadFilesTask.execute(lFileInfo.filePath);
            }
        }
	}

	/**
	 * 微调目标项的位置，以便显示文件夹展开动画
	 */
	public void getOpenAnimationPosition(String dir) 
	{
		int childCount = mShowContentView.getContentChildCount();
		// Scans the visible children for the entry whose path equals dir and stops at the first
		// match. The animation start point is recorded in mAnimBeginPos, and the animation
		// enabled, only for an existing directory with at least one child that shouldShowFile
		// accepts.
		if (childCount > 0 && !TextUtils.isEmpty(dir)) {
			for (int i = 0; i < childCount; i++) {
				FileInfo fileInfo = (FileInfo) mShowContentView.getItemAtPosition(i);

				if (dir.equals(fileInfo.filePath)) {
					File file = new File(dir);
					if(!file.exists() || !file.isDirectory())
					{
						return;
					}
					File[] items = file.listFiles();
					if (items != null && items.length > 0) {
						boolean hasNormalChild = false;
						for (File f : items) {
							
							if (FileUtils.shouldShowFile(f)) {
								// 判断所有的字文件是不是为空，为空的话，还是不显示效果。
								hasNormalChild = true;
								break;
							}
						}
						if (hasNormalChild) {
							View selectedView = mShowContentView.getContentChildAt(i);
							selectedView.getLocationInWindow(mAnimBeginPos);
							mShowContentView.canStartAnim(true);
						}
					}

					break;
				}
			}
		}
	}

	@Override
	public void onBackPressed() 
	{
		// Back leaves the activity only at the root; elsewhere it climbs one level.
		if (isRootPath()) {
			super.onBackPressed();
		} else {
			backToParent();
		}
	}

	public void backToParent() {
		if (!TextUtils.isEmpty(mCurrentPath)) 
		{
			// The position saved when this folder was opened is removed here. A folder without a
			// saved entry, such as one restored after a configuration change, makes back do
			// nothing.
			Integer lastPostion = mCachPath.remove(mCurrentPath);
			if (lastPostion != null) 
			{
				String[] value = new String[2];
				// When isRootPath reports true, the disk list is reloaded rather than a parent
				// folder.
				if (isRootPath()) 
				{
					value[0] = ROOTPATH;

					updateLastPlayHistoryText();
					
				} 
				else
				{
					// Example: /mnt/usb1/Movies becomes /mnt/usb1, and value[1] reselects the
					// Movies entry at its cached position.
					File file = new File(mCurrentPath);
					mCurrentPath = file.getParent();
					value[0] = mCurrentPath;
				}
				Log.v(TAG, "value[0] : " + value[0]);
				if (mLoadFilesTask != null) 
				{
					mLoadFilesTask.cancelTask(true);
				}
				value[1] = String.valueOf(lastPostion);
				// The open animation is switched off for backward moves.
				mShowContentView.canStartAnim(false);
				mLoadFilesTask = new LoadFilesTask();
				mLoadFilesTask.execute(value);
			}
		}
	}

	public FilenameFilter getFilter(int fileCategory) {
		FilenameFilter filter = null;
		// Maps categories 1 to 6 onto FileIconHelper categories; any other value returns null,
		// which getFileList treats as listing every child. Example: the video screen passes 2 and
		// gets the VIDEO filter.
		switch (fileCategory) {
		case 1:
			filter = FileIconHelper.getFilter(FileIconHelper.FileCategory.ALL);
			break;
		case 2:
			filter = FileIconHelper.getFilter(FileIconHelper.FileCategory.VIDEO);
			break;
		case 3:
			filter = FileIconHelper.getFilter(FileIconHelper.FileCategory.PICTURE);
			break;
		case 4:
			filter = FileIconHelper.getFilter(FileIconHelper.FileCategory.MUSIC);
			break;
		case 5:
			filter = FileIconHelper.getFilter(FileIconHelper.FileCategory.APK);
			break;
		case 6:
			filter = FileIconHelper.getFilter(FileIconHelper.FileCategory.MEDIA);
		default:
			break;
		}
		return filter;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerDiskReceiver in onCreate; the tasks are cancelled so no load finishes
		// against the destroyed views.
		unregisterReceiver(mReceiver);
		if (mLoadFilesTask != null) {
			mLoadFilesTask.cancelTask(true);
		}
		mLoadFilesTask = null;
		if (mUpdateInfoTask != null) {
			mUpdateInfoTask.cancelTask();
		}
		mUpdateInfoTask = null;
		mSizeOverFlow = false;
		mLoadFileFinish = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		FileInfo item = (FileInfo)mShowContentView.getSelectedItem();
		// The menu key is handled here only when isMeidaRootPath is true; every other key, and the
		// menu key elsewhere, goes to the base class.
		if(mShowContentView.isMeidaRootPath() && keyCode == KeyEvent.KEYCODE_MENU) 
		{
			mSelectPos = mShowContentView.getSelectedItemPosition();
			mSelectItem = item;
			mMenuActionDialog = new MenuActionDialog(this, R.style.MenuDialog,item);
			// Dismissing the dialog restores the focus highlight that lightFocus(false) removed
			// before show.
			mMenuActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					lightFocus(true);
				}
			});
			mMenuActionDialog.setOnEventChangedListener(this);
			// With nothing selected, the menu opens only outside the root.
			if(item == null)
			{
				if(!isRootPath())
				{
					lightFocus(false);
					mMenuActionDialog.show();
				}
			}
			else
			{
				mMenuActionDialog.isRoot(isRootPath());
				mMenuActionDialog.isDisk(true);
				if(mShowContentView.isPlayRecordView())
				{
					mMenuActionDialog.isPlayRecordView(true);
				}
				lightFocus(false);
				mMenuActionDialog.show();
			}
		} 
		else 
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onSortChanged(int sort) {
	}
	
	@Override
	public void onOperationChanged(int operation, Object obj) 
	{
		FileInfo item = (FileInfo)obj;
		switch(operation)
		{
		case 9:
		{
			showToast(R.string.toast_unmounting);
			UnmountThread umountThread = new UnmountThread(item.filePath);
			umountThread.start();
		}
			break;
		}
	}

	public class UnmountThread extends Thread {
		private String mFilePath;

		public UnmountThread(String path) {
			mFilePath = path;
		}

		public void run() {
			Integer unmountSts = -1;
			Log.d(TAG, "===unmount start===" + mFilePath);
			Log.d(TAG, "===unmount end===");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onFolderInfoUpdated(long fileSize, long fileCnt) {
	}

	@Override
	public void onFileSizeOverFlow(boolean overflow) {
		// Stores the overflow flag reported by the folder-info task; cleared in onDestroy.
		mSizeOverFlow = overflow;
	}

	@Override
	public void onLoadFileFinish(boolean finish) {
		// Stores the finished flag reported by the folder-info task; cleared in onDestroy.
		mLoadFileFinish = finish;
	}
	
	@Override
	public void taskStarted(HttpTask task) {
		
	}

	@Override
	public void taskCompleted(HttpTask task, Response response) {
		
	}

	@Override
	public void taskFailed(HttpTask task, Throwable t) {
		// Posts message 1000, the same message doInBackground sends after a load that was not
		// cancelled.
		showToast(R.string.toast_server_not_response);
		mHandler.sendEmptyMessage(1000);
	}

	@Override
	public void taskCancelled(HttpTask task) {
		
	}

	@Override
	public void run(AccountManagerFuture<Bundle> future) {

		if (AccountUtils.getInstance().isLoginIn()) {
			Log.d(TAG, "===login successfully");
			FileInfo selectItem = (FileInfo) mSelectItem;
		} else {
			Log.d(TAG, "===failed to login");
		}
	}
	
    /**
     * load file list task
     */

   class LoadFilesTask extends AsyncTask<String, Void, ArrayList<Object>>{
        /**
         * mName becomes the title, mPos is the position to select (from params[1]), and mIsRoot
         * tells onPostExecute to reset navigation state.
         */
        public String mName;
        public boolean mCanceled = false;
        public int mPos = 0;
        public boolean mIsRoot = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The focus view is hidden and the selection cleared before the old list is replaced.
            mLetvFocusView.setVisibility(View.GONE);
            mShowContentView.setSelection(AdapterView.INVALID_POSITION);
        }

        @Override
        protected ArrayList<Object> doInBackground(String... params) {
            // Holding the mFileInfoList lock means a new task's listing waits until an older one
            // has left this block.
            synchronized (mFileInfoList) {
                mHandler.removeMessages(1000);
                mHandler.sendEmptyMessage(1002);
                sendShowDialogMessage(R.string.loading_file_list);
                final ArrayList<Object> mFolersList;
                if (ROOTPATH.equals(params[0])) {
                	if(mFileType.equals("file_type_video"))
                	{
                		mName = getString(R.string.file_type_video_display);
                	}
                	else if(mFileType.equals("file_type_audio"))
                	{
                		mName = getString(R.string.file_type_audio_display);
                	}
                    mIsRoot = true;
                    mFolersList = getDiskList();
                    if(mMountHappen && !mCanceled)
                    {
                    	mMountHappen = false;
                    	// stay in the current folder if its disk is still present
                    	boolean currentDismiss = true;
                    	for (Object object : mFolersList) {
							FileInfo info = (FileInfo)object;
							if((mCurrentPath != null) && (mCurrentPath.startsWith(info.filePath)))
							{
								currentDismiss = false;
								break;
							}
						}
                    	if(!currentDismiss)
                    		cancelTask(true);
                    }
                } else {
                    mIsRoot = false;
                    // Example: /mnt/usb1/Movies gives Movies, which getStorageName receives with
                    // the full path to produce the title.
                    String name = params[0].substring(params[0].lastIndexOf("/") + 1);
                    mName = FileUtils.getStorageName(MediaListActivity.this, params[0], name);
                    mFolersList = getFileList(params[0]);
                }
                // The position is optional; a value that does not parse falls back to 0.
                if (params.length > 1)
                {
                	try {
                		mPos = Integer.parseInt(params[1]);
					} catch (NumberFormatException e) {
						mPos = 0;
						e.printStackTrace();
					}
                }
                if (mCanceled)
                {
                	mHandler.sendEmptyMessage(1002);
                }
                else
                {
                	mHandler.sendEmptyMessage(1000);
                }
                // Cleared after every load that was not cancelled, so a later navigation never
                // repeats the mount check.
                if (!mCanceled)
                	mMountHappen = false;
                return mFolersList;
            }
        }

        /**
         * The flag also stops the loops in getDiskList and getFileList early, and cancel(true)
         * interrupts the worker thread.
         */
        public void cancelTask(boolean canceled) {
            mCanceled = canceled;
            cancel(true);
        }

        @Override
        protected void onPostExecute(ArrayList<Object> result) {
            super.onPostExecute(result);
            // A task flagged by cancelTask leaves the title and list untouched.
            if (mCanceled) {
                mHandler.removeMessages(1000);
                mHandler.sendEmptyMessage(1002);
                return;
            }
            mTextTitle.setText(mName);
            // A null result (missing or unlistable folder) and an empty one both show the no-file
            // tip; the adapter is still refreshed so old entries disappear.
            if (result == null || result.size() == 0) {
                mNoFileTips.setVisibility(View.VISIBLE);
                mAdapter.refreshData(result);
            } else {
                mNoFileTips.setVisibility(View.GONE);
                changeLayout(result, mPos);
                Log.v(TAG, "mPos : " + mPos);
            }
            // After a root listing nothing is open, so the saved positions and the current path
            // are discarded.
            if (mIsRoot) {
                if (mShowContentView != null) {
                	mShowContentView.showPlayRecordView();
                }
                mCachPath.clear();
                mCurrentPath = null;
            }
        }

        /**
         * disks list
         *
         */
        private ArrayList<Object> getDiskList() {
            // Only disks whose FileInfo is readable are kept; cancellation returns the disks
            // gathered so far.
            List<String> paths = FileUtils.getReadableDisks(MediaListActivity.this, 3);
            ArrayList<Object> list = new ArrayList<Object>();
            for (String path : paths) 
            {
                if (mCanceled) {
                    break;
                }
                FileInfo fileInfo = FileUtils.GetFileInfo(path, true);
                if (fileInfo != null && fileInfo.canRead) {
                    list.add(fileInfo);
                }
            }
            return list;
        }

        /**
         * files list
         */
        private ArrayList<Object> getFileList(String path) {
            File file = new File(path);
            ArrayList<Object> list = null;
            // A missing path or a plain file yields null, which onPostExecute shows as an empty
            // folder.
            if (!file.exists() || !file.isDirectory()) {
                return list;
            }

            FilenameFilter filter = null;

            // Category 6 is used when mFileType is neither video nor audio; video maps to 2 and
            // audio to 4.
            int fileCat = 6;
            if(mFileType.equals("file_type_video"))
            	fileCat = 2;
            else if(mFileType.equals("file_type_audio"))
            	fileCat = 4;
            filter = getFilter(fileCat);

            File[] files = null;

            if (filter != null) {
                files = file.listFiles(filter);
            }
            else {
                files = file.listFiles();
            }

            // listFiles returns null when the directory cannot be read, and that null is passed on
            // as an empty result.
            if (files == null) {
                return list;
            }
            list = new ArrayList<Object>();

            for (File child : files) {
                if (mCanceled) {
                    break;
                }
                //filter file type
                String fullPath = child.getAbsolutePath();
                // A child is listed only if it passes both checks; GetFileInfo also receives the
                // show-hidden-files setting.
                if (FileUtils.isNormalFile(fullPath)
                        && FileUtils.shouldShowFile(fullPath)) {
                    FileInfo lFileInfo = FileUtils.GetFileInfo(child, null,
                    		Settings.instance().getShowDotAndHiddenFiles(), false);
                    if (lFileInfo != null) {
                        list.add(lFileInfo);
                    }
                }
            }
            // Sorting is skipped for a cancelled load, whose partial list is not displayed.
            if (!mCanceled) {
            	list = getSortMeidaList(list);
            }
            return list;
        }
    }
}
