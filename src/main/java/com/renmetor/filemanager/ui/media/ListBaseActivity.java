/*
 * Base activity for the media list screens, which builds the shared header, path line, grid and
 * play-history row and leaves item clicks to subclasses through onItemClickOperation. onCreate
 * runs initView, setupView and registerListener in that order, then registers a content observer
 * on the video-player table so adapter history reloads on each change. One main-thread Handler
 * carries the loading-dialog protocol and the history-title update. Sorting copies mFileInfoList,
 * reorders it by the saved sort type, and feeds the result back through changeLayout, which
 * replaces mFileInfoList and redraws the grid.
 */
package com.renmetor.filemanager.ui.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.app.LetvDialogUtils;
import com.letv.util.MediaFileUtil;
import com.letv.widget.LetvFocusView;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.cloud.transport.Request;
import com.renmetor.filemanager.ui.media.adapter.ContentListAdapter;
import com.renmetor.filemanager.ui.media.videohistory.HistoryChild;
import com.renmetor.filemanager.ui.media.videohistory.HistoryContentObserver;
import com.renmetor.filemanager.ui.media.videohistory.VideoColumns;
import com.renmetor.filemanager.util.FileSortHelper;
import com.renmetor.filemanager.util.FileUtils;
import com.renmetor.filemanager.widget.MenuActionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 流程: 1、initView 2、setupView 3、registerListener
 */
public abstract class ListBaseActivity extends Activity implements MenuActionDialog.OnEventChangedListener {
	
	private static final String TAG = "ListBaseActivity";
	
	protected String mCurrentPath;
	/**
	 * 布局跟文件类型对应，好统一操作
	 */
	protected String mFileType;
	protected Context mContext;
	protected int mStorageType;
	/**
	 * Backing list for the grid; selection indices from the grid index into it, so changeLayout
	 * must refill it before the view is adjusted.
	 */
	protected ArrayList<Object> mFileInfoList = new ArrayList<Object>();
	/**
	 * 信息形式的框
	 */
	private AlertDialog mProgressDlg = null;
	/**
	 * 菜单对象
	 */
	protected MenuActionDialog mMenuActionDialog;
	
	/**
	 * Only its size is read here: an empty map means the screen is at its top level (see
	 * isRootPath).
	 */
	protected HashMap<String, Integer> mCachPath = new HashMap<String, Integer>();
	protected ShowContentView mShowContentView;
	
	protected TextView mTextTitle;
	
	protected TextView mTextTitleDes;
	
	protected TextView mTextMenuTip;

	protected TextView mTextPath;
	
	protected TextView mVideoHistory;
	
	protected TextView mLastPlatHistoryTitle;
	protected TextView mLastPlatHistoryText;
	protected HistoryChild mLastPlayHistory;
	/**
	 * 获取增加item的起始位置
	 */
	protected int[] mAnimBeginPos = new int[2];

	protected Object mSelectItem;

	/**
	 * 选中的item的位置
	 */
	protected int mSelectPos;
	
	protected View mRootView;
	
	protected View mNoFileTips;
	
	protected LetvFocusView mLetvFocusView;

	protected boolean mLayoutAnimationIsRunning;
	
	/**
	 * Starts at REQ_TYPE_NONE until a request type is stored.
	 */
	protected Request.RequestType mLastRequestType = Request.RequestType.REQ_TYPE_NONE;
	
	protected ContentListAdapter mAdapter;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_list_content);
		mContext = this;
		initView();
		setupView();
		registerListener();
		// The observer is registered only after initView, because its listener reloads mAdapter,
		// which initView creates; onDestroy unregisters it.
		mContentResolver = getContentResolver();
		mHistoryObserver = new HistoryContentObserver(mHandler);
		mHistoryObserver.setOnChangeListener(mVideoPlayerDBChangeListener);
		mContentResolver.registerContentObserver(VideoColumns.VideoPlayer.URI, true, mHistoryObserver);
	}

	/**
	 * 初始化视图
	 */
	protected void initView()
	{
		mRootView = findViewById(R.id.layout_root);
		mNoFileTips = findViewById(R.id.no_file_tips);
		mTextTitle = (TextView) findViewById(R.id.text_title);
		mTextTitleDes=(TextView) findViewById(R.id.text_title_des);
		mTextMenuTip = (TextView) findViewById(R.id.text_prompt);
		mTextMenuTip.setVisibility(View.GONE);
		
		mVideoHistory = ((TextView) findViewById(R.id.class_text));
		mLastPlatHistoryTitle = (TextView) findViewById(R.id.history);
		mLastPlatHistoryText = (TextView) findViewById(R.id.last);
		mTextPath = (TextView) findViewById(R.id.text_bottom);
		mShowContentView = (ShowContentView) findViewById(R.id.file_list);
		mLetvFocusView = (LetvFocusView) findViewById(R.id.focusview);
		// The adapter must exist before setupView and registerListener run, since both work on
		// mShowContentView with this adapter attached.
		mAdapter = new ContentListAdapter(this);
		mShowContentView.setAdapter(mAdapter);
		
		// The device-count subtitle is filled 100 ms later through mHandler, so it runs on the
		// main thread after creation continues.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				int devices_count = FileUtils.getDeviceSize(mContext);
				String deviceCount = String.format(mContext.getString(
						R.string.devices_count), devices_count);
				mTextTitleDes.setText(deviceCount);
			}
		}, 100);
	}

	private ContentResolver mContentResolver;
	private HistoryContentObserver mHistoryObserver;
	/**
	 * Created without a Looper argument during field initialisation on the main thread, so every
	 * message below is handled on the UI thread even when sent from SortListTask's background
	 * thread.
	 */
	protected Handler mHandler = new Handler() {
		// Uptime at which the loading dialog was shown, or 0 when no dialog is up; it enforces the
		// one-second minimum display.
		long showTime = 0;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 结束加载框（至少显示1秒）
			case 1000:
				long nowTime = SystemClock.elapsedRealtime();
				// Finish before the delayed 1001 fired: the pending show is dropped, so fast work
				// never shows a dialog.
				if (showTime == 0) {
					removeMessages(1001);
				} else if (nowTime - showTime < 1000) {
					sendEmptyMessageDelayed(1002,
							1000 - (nowTime - showTime));
					break;
				}
				showTime = 0;
				if (mProgressDlg != null) {
					mProgressDlg.dismiss();
				}
				break;
			// 强制结束加载框
			case 1002:
				showTime = 0;
				removeMessages(1001);
				if (mProgressDlg != null) {
					mProgressDlg.dismiss();
				}
				break;
			// 更新播放记录
			case 1003:
				Log.d(TAG, "UPDATE_PLAY_HISTORY:" + mLastPlayHistory);
				if(mLastPlayHistory != null){
					// Takes the text after the last '/' of the path, e.g. "/sdcard/movies/a.mp4"
					// gives "a.mp4"; a path with no '/' gives the whole string.
					String title = mLastPlayHistory.getPath().substring(mLastPlayHistory.getPath().lastIndexOf("/")+1,mLastPlayHistory.getPath().length());
					if (title != null) {
						mLastPlatHistoryText.setText(title);
						mLastPlatHistoryTitle.setVisibility(View.VISIBLE);
						mLastPlatHistoryText.setVisibility(View.VISIBLE);
					} else {
						mLastPlatHistoryTitle.setVisibility(View.INVISIBLE);
						mLastPlatHistoryText.setVisibility(View.INVISIBLE);
					}
					Log.d(TAG, "UPDATE_PLAY_HISTORY, title:"+title);
				}
				break;
			// 显示加载框
			case 1001:
				// arg1 holds a string resource id from sendShowDialogMessage; a dialog already
				// showing is left as is and showTime is not reset.
				if (mProgressDlg == null || !mProgressDlg.isShowing()) {
					showTime = SystemClock.elapsedRealtime();
					int stringID = msg.arg1;
					getProgressDlg(getString(stringID));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (null != mVideoHistory) {
			// Text is reapplied from resources so it follows the new configuration, such as a
			// locale change; the menu dialog is dismissed rather than redrawn.
			mVideoHistory.setText(R.string.file_manager_playback_record);
		}
		if (null != mLastPlatHistoryTitle) {
			mLastPlatHistoryTitle.setText(R.string.file_manager_playback_record_pre);
		}
		if(null!=mTextTitleDes)
		{
			int devices_count = FileUtils.getDeviceSize(mContext);
			String deviceCount = String.format(mContext.getString(
					R.string.devices_count), devices_count);
			mTextTitleDes.setText(deviceCount);
		}
		if(mMenuActionDialog!=null)
		{
			mMenuActionDialog.dismiss();
		}
	}
		
	/**
	 * 进行事件处理操作，由子类实现
	 * 
	 * @param item 点击的对象
	 * @param position
	 */
	public abstract void onItemClickOperation(Object item, int position);

	/* 发送消息 */
	public void sendShowDialogMessage(int pDialogNum) {
		Message localMessage = mHandler.obtainMessage(1001);
		localMessage.arg1 = pDialogNum;
		mHandler.sendMessageDelayed(localMessage, 1000);
	}

	private HistoryContentObserver.OnChangeListener mVideoPlayerDBChangeListener = new HistoryContentObserver.OnChangeListener() {
		@Override
		public void onChange(){
			// Runs on every change of the observed URI: the adapter reloads all history and then
			// redraws.
			mAdapter.getAllHistory();
			mAdapter.notifyDataSetChanged();
		}
	};

	private AlertDialog getProgressDlg(String str) {
		// The dialog is built once and reused, so its text comes from the first call; later calls
		// only show it again.
		if (mProgressDlg == null) {
			mProgressDlg = LetvDialogUtils.showProgressTextDialog(this, str);
		}
		mProgressDlg.show();
		return mProgressDlg;
	}

	@Override
	public void onOperationChanged(int operation, Object selectItem) {
	}

	@Override
	public void onScreeningChanged(int flag) {
	}

	@Override
	public void onListTypeChanged(int listType) {
	}

	/**
	 * 初始化View
	 */
	public void setupView() {
		mShowContentView.init(mRootView);
	}

	/**
	 * 显示吐司
	 * 
	 * @param textId
	 */
	public void showToast(int textId) {
		Toast.makeText(this, textId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 改变布局
	 * 
	 * @param result
	 * @param selectPos
	 */
	public void changeLayout(ArrayList<Object> result,int selectPos) {
		// result must be non-null; SortListTask calls this only when not canceled, which is the
		// only path where its list is non-null.
		mFileInfoList.clear();
		mFileInfoList.addAll(result);
		mShowContentView.setAnimBeginPos(mAnimBeginPos);
		mShowContentView.adjustView(isRootPath(),mStorageType,selectPos,mFileInfoList);
	}
	
	/**
	 * 是否为最上层路径
	 */
	public boolean isRootPath()
	{
		// True when no path entries are cached, which adjustView receives to lay out the top-level
		// screen.
		return mCachPath.size() == 0;
	}

	/**
	 * 注册监听
	 */
	public void registerListener() {

		mShowContentView.setCustomOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// In the play-record view with key navigation, a click starts a separate activity
				// named by an explicit component instead of the subclass handler.
				if (mShowContentView.isPlayRecordView() && !view.isInTouchMode()) {
					Intent playhistory = new Intent();
					playhistory.setComponent(new ComponentName("com.renmetor.videohistory","com.renmetor.videohistory.MainActivity"));
					startActivity(playhistory);
				}else{
					// Uses the adapter item at the clicked position, not mFileInfoList.
					Object item = (Object) mShowContentView.getCurrentView().getItemAtPosition(position);
					onItemClickOperation(item, position);
				}
			}

		});

		mShowContentView.setCustomOnSelectionChangedListener(new FileGridView.ChangeSelectionListener() {
			@Override
			public void onSelectionChanged(boolean isFocus, int selectedCount) {
				// The path line is hidden first and shown again only when a valid FileInfo is
				// focused or the screen is below the media root.
				mTextPath.setVisibility(View.INVISIBLE);
				if(isFocus)
				{
					// selectedCount is used as an index; negative or out-of-range values skip the
					// path text without failing.
					if(selectedCount>=0 && selectedCount<mFileInfoList.size())
					{
						Object item = (Object) mFileInfoList.get(selectedCount);
						if (item instanceof FileInfo) {
							FileInfo fileInfo = ((FileInfo) item);
							if (fileInfo != null) {
								mTextPath.setVisibility(View.VISIBLE);
								String name = FileUtils.getStorageName(ListBaseActivity.this, fileInfo.filePath,fileInfo.fileName);
								mTextPath.setText(name);
							}
						}
					}
					// At the media root the subtitle shows the device count and the path line is
					// removed, overriding the FileInfo text set above.
					if (mShowContentView.isMeidaRootPath()) {
						if (mShowContentView.isPlayRecordView() && !mShowContentView.isInTouchMode()) {
							if(mShowContentView.isFirstFocusPlayRecordView()) {
								mShowContentView.focusPlayRecordView();
							}
							mTextPath.setText(R.string.file_manager_playback_record);
						}
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run()
							{
								int devices_count = FileUtils.getDeviceSize(mContext);
								String deviceCount = String.format(mContext.getString(
										R.string.devices_count), devices_count);
								mTextTitleDes.setText(deviceCount);
								mTextTitleDes.setVisibility(View.VISIBLE);
							}
						}, 100);
						mTextPath.setVisibility(View.GONE);
					}
					else {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run()
							{
								// Only the video and audio types get a count of files under
								// mCurrentPath; any other mFileType leaves the subtitle empty.
								String numStr="";
								if ("file_type_video".equals(mFileType)) {
									int count= FileUtils.getVideoFiles(mCurrentPath);
									numStr = mContext.getString(R.string.video_count, count);
								}
								else if ("file_type_audio".equals(mFileType)) {
									int count= FileUtils.getAudioFiles(mCurrentPath);
									numStr = mContext.getString(R.string.audio_count, count);
								}
								mTextTitleDes.setText(numStr);
								mTextTitleDes.setVisibility(View.VISIBLE);
							}
						}, 100);
						mTextPath.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	/**
	 * Sorts a copy of mFileInfoList off the UI thread and, unless canceled, pushes the result into
	 * the grid at position 0.
	 */
	class SortListTask extends AsyncTask<Void, Void, ArrayList<Object>>
	{
		public boolean mCanceled;

		@Override
		protected ArrayList<Object> doInBackground(Void... params)
		{
			// Drops a pending finish and force-dismisses any earlier dialog before queuing a new
			// one-second-delayed show, so each run starts a fresh dialog cycle.
			mHandler.removeMessages(1000);
			mHandler.sendEmptyMessage(1002);
			sendShowDialogMessage(R.string.play_loading_txt);
			ArrayList<Object> list = getSortList(mFileInfoList);
			// Checked once, after sorting; a cancel during sorting still pays for the sort but
			// returns null and closes the dialog.
			if (mCanceled)
			{
				mHandler.sendEmptyMessage(1002);
				list = null;
			}
			else
			{
				mHandler.sendEmptyMessage(1000);
			}
			return list;
		}

		public void cancelTask(boolean isForce)
		{
			// isForce sets the flag onPostExecute checks; cancel(true) also asks AsyncTask to
			// interrupt the worker thread.
			mCanceled = isForce;
			cancel(true);
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result)
		{
			super.onPostExecute(result);
			if (!mCanceled)
			{
				changeLayout(result, 0);
			}
		}
	}
	private SortListTask mSortListTask;
	public ArrayList<Object> getSortList(ArrayList<Object> list)
	{
		SharedPreferences sortList = getSharedPreferences(this.getPackageName(),
				Activity.MODE_PRIVATE);
		// Sort type comes from the package-named preferences, defaulting to 1; 1/2 and 5/6 are
		// date and name, ascending and reversed, 3/4 put folders first.
		int selectType = sortList.getInt("type_sort", 1);//1按日期升序，2按日期降序
		
		FileSortHelper sort = FileSortHelper.getInstance();

		ArrayList<Object> fileInfo = new ArrayList<Object>();
		// Sorts a copy, so the caller's list is untouched; an unknown type returns that copy in
		// its original order.
		fileInfo.addAll(list);
		switch (selectType) {
		case 1:
		case 2:
			sort.setSortMethog(FileSortHelper.SortMethod.date);
			Collections.sort(fileInfo, sort.getComparator());
			if (selectType == 2) {
				Collections.reverse(fileInfo);
			}
			break;
		case 5:
		case 6:
			sort.setSortMethog(FileSortHelper.SortMethod.name);
			Collections.sort(fileInfo, sort.getComparator());
			if (selectType == 6) {
				Collections.reverse(fileInfo);
			}
			break;
		case 3:
		case 4:
			// Every element must be a FileInfo here or the cast throws. Folders are ordered by
			// name, files by size, reversed only for type 4, then folders come before files.
			ArrayList<Object> arrFile = new ArrayList<Object>();
			ArrayList<Object> arrFolder = new ArrayList<Object>();

			for (Object object : fileInfo) {
				FileInfo file = (FileInfo) object;
				if (file.isDir()) {
					arrFolder.add(object);
				} else {
					arrFile.add(object);
				}
			}
			sort.setSortMethog(FileSortHelper.SortMethod.size);
			Collections.sort(arrFile, sort.getComparator());
			if (selectType == 4) {
				Collections.reverse(arrFile);
			}

			sort.setSortMethog(FileSortHelper.SortMethod.name);
			Collections.sort(arrFolder, sort.getComparator());
			fileInfo.clear();

			fileInfo.addAll(arrFolder);
			fileInfo.addAll(arrFile);
			break;
		}
		return fileInfo;
	}

	/**
	 * Keeps only video files, audio files and folders for which emptyFolder returns true, in that
	 * group order; null entries and other files are dropped, and every non-null element must be a
	 * FileInfo.
	 */
	public ArrayList<Object> getSortMeidaList(ArrayList<Object> list) {

		ArrayList<Object> fileInfo = new ArrayList<Object>();
		fileInfo.addAll(list);

		ArrayList<Object> arrFolder = new ArrayList<Object>();
		ArrayList<Object> arrVideo = new ArrayList<Object>();
		ArrayList<Object> arrAudio = new ArrayList<Object>();
		for (Object fileInfoObject : fileInfo) {
			FileInfo fileObject = (FileInfo) fileInfoObject;
			if (fileObject != null) {
				if (fileObject.isDir()) {
					if (emptyFolder(fileObject)) {
						arrFolder.add(fileInfoObject);
					}
				} else {
					MediaFileUtil.MediaFileType mediaFileData = MediaFileUtil.getMediaFileType(fileObject.filePath);
					int type = MediaFileUtil.getFileTypeFromMediaFileType(mediaFileData);
					if (mediaFileData != null && MediaFileUtil.isVideoFileType(type)) {
						arrVideo.add(fileInfoObject);
					}else if (mediaFileData != null && MediaFileUtil.isAudioFileType(type)) {
						arrAudio.add(fileInfoObject);
					}
				}
			}
		}
		fileInfo.clear();
		fileInfo.addAll(arrVideo);
		fileInfo.addAll(arrAudio);
		fileInfo.addAll(arrFolder);
		return fileInfo;
	}

	/**
	 * Returns true as soon as the folder holds a subdirectory or a video or audio file; a null
	 * path or an unreadable directory (listFiles gives null) returns false. Only direct children
	 * are checked.
	 */
	private boolean emptyFolder(FileInfo fileObject) {
		boolean booleanFilePath = false;
		if (fileObject.filePath != null) {
			File file = new File(fileObject.filePath);
			if (file != null) {
				File[] d = file.listFiles();
				if(d!=null){
					for (int j = 0; j < d.length; j++) {
						MediaFileUtil.MediaFileType mediaFileData = MediaFileUtil.getMediaFileType(d[j].getPath());
						int type = MediaFileUtil.getFileTypeFromMediaFileType(mediaFileData);
						if(d[j].isDirectory()){
							booleanFilePath =  true;
							break;
						} else if (mediaFileData != null && MediaFileUtil.isVideoFileType(type)) {
							booleanFilePath =  true;
							break;
						}else if (mediaFileData != null && MediaFileUtil.isAudioFileType(type)) {
							booleanFilePath =  true;
							break;
						}
					}
				}
			}
		}
		return booleanFilePath;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSelectItem = null;
		// Canceling with force makes the task return null and skip changeLayout, so a destroyed
		// activity is not redrawn.
		if(mSortListTask!=null)
		{
			mSortListTask.cancelTask(true);
		}
		mSortListTask = null;
		mContentResolver.unregisterContentObserver(mHistoryObserver);
		if(mMenuActionDialog!=null)
		{
			mMenuActionDialog.dismiss();
		}
	}
	/**
	 * 虚拟焦点框高亮
	 */
	public void lightFocus(boolean isHighLight)
	{
		Drawable background=mLetvFocusView.getBackground();
		if(background!=null)
		{
			if(isHighLight)
			{
				background.setAlpha(255);
			}
			else
			{
				// Dim state: 255*30/100 is 76 in integer math, about 30 percent opacity, against
				// 255 for full highlight; a focus view without background is left alone.
				background.setAlpha(255*30/100);
			}
		}
	}
}
