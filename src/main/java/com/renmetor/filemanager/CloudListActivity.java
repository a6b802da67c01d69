/*
 * Shows the user's cloud storage as a browsable folder list, but only after an account login;
 * otherwise it shows a login guide. Folder contents come in two passes: getListRequest sends an
 * asynchronous list call through the cloud API singleton, taskCompleted re-enters getListRequest
 * on success, and that second call renders the cached model through refreshList and
 * sortCurrentList. A download runs in four steps: a disk is picked in an external activity
 * (request 1000), the server is asked for a download URL, the job goes to the bound download
 * service, and that service is polled every 3 seconds while any job is unfinished. Items under
 * "/recycle" are restored instead of opened.
 */
package com.renmetor.filemanager;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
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
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.renmetor.filemanager.cloud.LetvCloudApiManager;
import com.renmetor.filemanager.cloud.download.DownloadFileInfo;
import com.renmetor.filemanager.cloud.download.DownloadTask;
import com.renmetor.filemanager.cloud.download.IDownLoadService;
import com.renmetor.filemanager.cloud.model.CloudFileInfo;
import com.renmetor.filemanager.cloud.model.CloudItemInfo;
import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.cloud.model.LetvCloudModel;
import com.renmetor.filemanager.cloud.transport.HttpTask;
import com.renmetor.filemanager.cloud.transport.Request;
import com.renmetor.filemanager.cloud.transport.Response;
import com.renmetor.filemanager.cloud.transport.TaskListener;
import com.renmetor.filemanager.cloud.util.AccountUtils;
import com.renmetor.filemanager.cloud.util.CloudUtils;
import com.renmetor.filemanager.netstorage.util.FileUtil;
import com.renmetor.filemanager.util.FileUtils;
import com.renmetor.filemanager.widget.MenuActionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudListActivity extends ListBaseActivity implements AccountManagerCallback<Bundle>,
		ServiceConnection, View.OnClickListener, DownloadTask.OnTaskListener, TaskListener {

	/**
	 * Set in onCreate and unregistered in onDestroy; it only raises mAccountUpdated, so the login
	 * check itself waits until the next onResume.
	 */
	private AccountChangeReceiver mReceiver;

	private View mViewLogin;

	private Button mButtonLogin;

	private final String TAG = "CloudListActivity";

	/**
	 * Set by the account broadcast and cleared in onResume after onLoginChecked has run.
	 */
	private boolean mAccountUpdated = false;

	private IDownLoadService mDownloadService;

	/**
	 * True between sending a list request and handling its reply. getListRequest uses it to tell
	 * whether to send a request or to render the reply.
	 */
	private boolean mIsUpdating = false;

	/**
	 * Selection index handed once to changeLayout in sortCurrentList, then reset to 0; set by
	 * backToParent and setCurrentPos.
	 */
	private int mLastPos = 0;

	/**
	 * Unfiltered items of the current folder, kept so a sort or screening change can re-filter
	 * them without asking the server again.
	 */
	private ArrayList<Object> mFileInfoListAll = new ArrayList<Object>();

	/**
	 * Path shown by the previous render; if the same path is drawn again, the open animation is
	 * turned off.
	 */
	private String mLastPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStorageType = 4;
		CloudUtils.bindDownloadService(this, this);
		IntentFilter filter = new IntentFilter("android.accounts.LOGIN_ACCOUNTS_CHANGED");
		mReceiver = new AccountChangeReceiver();
		registerReceiver(mReceiver, filter);
		mCurrentPath = "/";
		// Either shows the login guide or starts the first list request for "/".
		onLoginChecked();
		mTextTitle.setText(R.string.type_storage_cloud);
		mTextTitleDes.setVisibility(View.GONE);
	}

	public class AccountChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context content, Intent intent) {
			String action = intent.getAction();
			if ("android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(action)) {
				mAccountUpdated = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The broadcast can arrive while the activity is in the background; deferring the check to
		// here keeps the UI update in the foreground.
		if (mAccountUpdated) {
			onLoginChecked();
			mAccountUpdated = false;
		}
		if (mTextTitleDes != null) {
			mTextTitleDes.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		mViewLogin = findViewById(R.id.login_guide_page);
		mButtonLogin = (Button) findViewById(R.id.button_login);
	}

	@Override
	public void registerListener() {
		super.registerListener();
		mButtonLogin.setOnClickListener(this);
	}

	@Override
	public void onItemClickOperation(Object object, int postion) {
		if (object == null) {
			showToast(R.string.toast_open_file_failed);
		} else {
			FileInfo lFileInfo = (FileInfo) object;
			mSelectItem = lFileInfo;
			Log.v(TAG, "pos : " + postion + ", filePath : " + lFileInfo.filePath
					+ ", lFileInfo.isDir() : " + lFileInfo.isDir());
			if (lFileInfo.isDir()) {
				String fileDir = CloudUtils.getFileDirByFilePath(lFileInfo.filePath);
				// A folder whose parent folder is "/recycle" is a deleted item, so it is restored
				// rather than entered.
				if ("/recycle".equals(fileDir)) {
					onOperationOpen(lFileInfo);
				} else {
					// Must run before mCurrentPath changes, because it looks up the clicked row
					// among the children that are still shown.
					getOpenAnimationPosition(lFileInfo.filePath);
					mCachPath.put(lFileInfo.filePath, postion);
					mCurrentPath = lFileInfo.filePath;
					getListRequest();
				}
			} else if (!lFileInfo.isDir()) {
				onOperationOpen(lFileInfo);
			}
		}
	}

	public void onOperationOpen(FileInfo f) {
		String fileDir = CloudUtils.getFileDirByFilePath(f.filePath);
		// startsWith also covers deeper paths such as "/recycle/a", which onItemClickOperation's
		// exact match would miss.
		if (fileDir != null && fileDir.startsWith("/recycle")) {
			onRestoreCloudItem(f);
		} else {
			doOperationOpenOrDownload(f);
		}
	}

	private void doOperationOpenOrDownload(FileInfo f) {
		// Uses an existing download record if its file is still on disk; otherwise it starts a new
		// download, which needs a non-empty task id.
		final CloudFileInfo fileInfo = (CloudFileInfo) f;
		String url = fileInfo.getTaskId();
		DownloadFileInfo downloadInfo = LetvCloudModel.instance().getDownloadInfoMap(fileInfo);
		Log.v(TAG, "downloadInfo : " + downloadInfo);
		if (downloadInfo != null) {
			boolean exist = CloudUtils.isFileExisted(downloadInfo.filepath);
			Log.v(TAG, "exist : " + exist);
			if (exist) {
				// state 2: download finished
				if (downloadInfo.state == 2) {
					onOperationOpenDownload(downloadInfo.filepath);
				} else {
					showToast(R.string.toast_download_task_exists);
				}
				return;
			}
		}
		if (!TextUtils.isEmpty(url)) {
			onOperationDownload(fileInfo);
		} else {
			showToast(R.string.toast_invalid_download_url);
		}
	}

	public void onOperationOpenDownload(String path) {
		FileUtils.viewFile(this, null, path, null);
	}

	/**
	 * Opens the external disk chooser with the file size. Its answer arrives in onActivityResult
	 * under request code 1000, and mDownloadFileInfo keeps the file until then.
	 */
	private void onOperationDownload(FileInfo file) {
		try {
			mDownloadFileInfo = (CloudFileInfo) file;
			Intent intent = new Intent();
			intent.setAction("com.letv.downloads.CHOOSE_DISK");
			intent.putExtra("com.letv.downloads.EXTRA_FILE_SIZE", file.fileSize);
			startActivityForResult(intent, 1000);
			mShowSelectView = true;
			// Marks the chooser as open, so the menu's dismiss listener does not light the focus
			// again while the chooser is showing.
			lightFocus(false);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			showToast(R.string.toast_download_failed);
		}
	}

	/**
	 * File waiting to be downloaded. It is set before the disk chooser opens, gets its url in the
	 * REQ_TYPE_DOWNURL reply, and is cleared once the download task is built.
	 */
	private CloudFileInfo mDownloadFileInfo ;

	public void onRestoreCloudItem(FileInfo f) {
		if (f == null || !(f instanceof CloudFileInfo)) {
			return;
		}
		// The dialog is shown only if the API manager accepted the request; the reply arrives in
		// taskCompleted as REQ_TYPE_RESTORE.
		if (LetvCloudApiManager.getInstance().restore(((CloudFileInfo) f).fileId, this, mHandler)) {
			sendShowDialogMessage(R.string.operation_restoring);
		}
	}

	public void onCleanRecycle() {
		if (LetvCloudApiManager.getInstance().cleanRecycle(this, mHandler)) {
			sendShowDialogMessage(R.string.operation_cleaning);
		}
	}

	public void getOpenAnimationPosition(String filePath) {
		// Copies the on-screen location of the row for filePath into mAnimBeginPos and enables the
		// open animation. If no visible row matches, nothing changes.
		int count = mShowContentView.getContentChildCount();
		if (count <= 0 || TextUtils.isEmpty(filePath)) {
			return;
		}
		for (int i = 0; i < count; i++) {
			FileInfo info = (FileInfo) mShowContentView.getItemAtPosition(i);
			if (filePath.equals(info.filePath)) {
				View view = mShowContentView.getContentChildAt(i);
				view.getLocationInWindow(mAnimBeginPos);
				mShowContentView.canStartAnim(true);
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_login:
			AccountUtils.getInstance().addAccount(this, this);
			break;
		default:
			break;
		}

	}

	@Override
	public void run(AccountManagerFuture<Bundle> arg0) {
		if (AccountUtils.getInstance().isLoginIn()) {
			Log.d(TAG, "================login successfully");
			onLoginChecked();
		} else {
			Log.d(TAG, "================failed to login");
		}
	}

	public void onLoginChecked() {
		Log.d(TAG, "=============onLoginChecked called");
		// The loading dialog is shown only when logged in, because only that branch starts a list
		// request.
		boolean needWaiting = true;
		if (!AccountUtils.getInstance().isLoginIn()) {
			Log.d(TAG, "account not login");
			needWaiting = false;
			hideMenuPromptText(true);
			showLoginGuide(true);
		} else {
			Log.d(TAG, "account is login");
			showLoginGuide(false);
			getListRequest();
		}
		if (needWaiting) {
			sendShowDialogMessage(R.string.operation_loading);
		}
	}

	private void showLoginGuide(boolean login) {
		// login true shows the guide and hides the list, focus view and path text; false does the
		// reverse.
		if (mViewLogin != null) {
			mViewLogin.setVisibility(login ? View.VISIBLE : View.GONE);
		}
		if (mShowContentView != null) {
			mShowContentView.setVisibility(login ? View.GONE : View.VISIBLE);
		}
		mLetvFocusView.setVisibility(login ? View.INVISIBLE : View.VISIBLE);
		if (mTextPath != null) {
			mTextPath.setVisibility(login ? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Override
	public void taskStarted(HttpTask task) {
	}

	public void backToParent() {
		// Moves up only if mCachPath has an entry for the current path, which onItemClickOperation
		// adds when a folder is entered. Example: leaving "/home/docs" selects its stored row
		// again and requests "/home", the parent from File.getParent.
		if (!TextUtils.isEmpty(mCurrentPath)) {
			Integer pos = mCachPath.remove(mCurrentPath);
			if (pos != null) {
				mLastPos = pos;
				if (isRootPath()) {
					mCurrentPath = "/";
					mCachPath.clear();
				} else {
					File file = new File(mCurrentPath);
					mCurrentPath = file.getParent();
				}
				mShowContentView.canStartAnim(false);
				getListRequest();
			}
		}
	}

	private String mDiskPath;

	/**
	 * Two-phase. With mIsUpdating false it sends listDir, sets the flag and returns. The success
	 * reply in taskCompleted calls here again, and the flag sends control to the else branch,
	 * which clears the flag and renders. If listDir is not accepted, the cached model is rendered
	 * at once.
	 */
	private void getListRequest() {
		if (mCurrentPath == null) {
			return;
		}
		Log.v(TAG, "mIsUpdating = : " + mIsUpdating);
		if (!mIsUpdating) {
			String dirId = null;
			if ("/".equals(mCurrentPath)) {
				// The root is always asked for with folder id "1". Other folders need an item
				// already cached in the model under their full path.
				dirId = "1";
				mTextTitle.setText(R.string.type_storage_cloud);
			} else {
				CloudItemInfo info = LetvCloudModel.instance().getCloudItemByFullPath(mCurrentPath);
				if (info != null) {
					dirId = info.getItemId();
					if ("/recycle".equals(info.getItemFullPath())) {
						mTextTitle.setText(R.string.recycle);
					} else if ("/home".equals(info.getItemFullPath())) {
						mTextTitle.setText(R.string.home);
					} else {
						mTextTitle.setText(info.getItemName());
					}
				}
			}
			Log.v(TAG, "dirId = : " + dirId);
			// An unknown folder id ends the load here, sending message 1000 to mHandler and
			// showing an error toast.
			if (TextUtils.isEmpty(dirId)) {
				mHandler.sendEmptyMessage(1000);
				showToast(R.string.response_parameter_error);
				return;
			}
			mLetvFocusView.setVisibility(View.GONE);
			// Clears the selection and hides the focus view while the new list is fetched.
			mShowContentView.setSelection(-1);
			if (LetvCloudApiManager.getInstance().listDir(dirId, mCurrentPath, this, mHandler)) {
				mIsUpdating = true;
				if (!isDialogShowing()) {
					sendShowDialogMessage(R.string.operation_loading);
				}
				return;
			}
		} else {
			mIsUpdating = false;
		}
		refreshList();
	}

	/**
	 * Builds the list from the model's cached children of mCurrentPath, keeping only names
	 * FileUtils.shouldShowFile accepts; a null child list gives an empty view.
	 */
	private void refreshList() {
		mShowContentView.cancelAnimation();
		ArrayList<Object> fileList = new ArrayList<Object>();
		List<CloudItemInfo> infoList = LetvCloudModel.instance().getCloudItemByPath(mCurrentPath);
		if (infoList != null) {
			for (CloudItemInfo info : infoList) {
				if (FileUtils.shouldShowFile(info.getItemName())) {
					fileList.add(info.convertToFileInfo());
				}
			}
		}
		sortCurrentList(fileList);
	}

	@Override
	public void taskCompleted(HttpTask task, Response result) {
		if (task == null || task.getRequest() == null) {
			return;
		}
		Log.d(TAG, "==========================task completed for request: "
				+ task.getRequest().getURL() + ", getRequestType : " + result.getRequestType());
		switch (result.getRequestType()) {
		case REQ_TYPE_ROOT_LIST:
		case REQ_TYPE_LIST:
			boolean toback = false;
			if (result.mResult.mResult.equals("ok")) {
				// Second pass of getListRequest; with mIsUpdating still true, it renders the new
				// data.
				getListRequest();
			} else if (result.mResult.mErrorCode == 7
					|| result.mResult.mErrorCode == 6) {
				toback = true;
				mLastRequestType = Request.RequestType.REQ_TYPE_LIST;
			} else if (result.mResult.mErrorCode == 1014
					|| result.mResult.mErrorCode == 1021
					|| result.mResult.mErrorCode == 200006) {
				AccountUtils.toAccount(this, 1);
			} else if (result.mResult.mErrorCode == 300002) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showToast(R.string.get_cloud_file_error);
					}
				});
			}
			// A request that failed has ended too, so the next getListRequest asks the server again.
			if (!result.mResult.mResult.equals("ok")) {
				mIsUpdating = false;
			}
			if (!toback) {
				mHandler.sendEmptyMessage(1000);
			}
			break;
		case REQ_TYPE_DELETE:
		case REQ_TYPE_DELETE_RECYCLE_FILE:
			toback = false;
			if (result.mResult.mResult.equals("ok")) {
				// Saves the selection before reloading so the highlight stays in range once the
				// item has left the list.
				setCurrentPos();
				getListRequest();
			} else if (result.mResult.mErrorCode == 7
					|| result.mResult.mErrorCode == 6) {
				toback = true;
				mLastRequestType = Request.RequestType.REQ_TYPE_DELETE;
			} else if (result.mResult.mErrorCode == 1014
					|| result.mResult.mErrorCode == 1021
					|| result.mResult.mErrorCode == 200006) {
				AccountUtils.toAccount(this, 1);
			}
			if (!toback) {
				mHandler.sendEmptyMessage(1000);
			}
			break;
		case REQ_TYPE_RESTORE:
			toback = false;
			if (result.mResult.mResult.equals("ok")) {
				setCurrentPos();
				getListRequest();
				showToast(getString(R.string.toast_file_restored));
			} else if (result.mResult.mErrorCode == 300003) {
				showToast(getString(R.string.toast_file_exist_restored_failed));
			} else if (result.mResult.mErrorCode == 6
					|| result.mResult.mErrorCode == 7) {
				toback = true;
				mLastRequestType = Request.RequestType.REQ_TYPE_RESTORE;
			} else if (result.mResult.mErrorCode == 1014
					|| result.mResult.mErrorCode == 1021
					|| result.mResult.mErrorCode == 200006) {
				AccountUtils.toAccount(this, 1);
			}
			if (!toback) {
				mHandler.sendEmptyMessage(1000);
			}
			break;
		case REQ_TYPE_CLEAN:
			toback = false;
			if (result.mResult.mResult.equals("ok")) {
				showToast(getString(R.string.toast_clean_recycle_successful));
				// toback skips message 1000 here, because getListRequest starts a reload that
				// shows its own dialog.
				toback = true;
				getListRequest();
			} else if (result.mResult.mErrorCode == 1014
					|| result.mResult.mErrorCode == 1021
					|| result.mResult.mErrorCode == 200006) {
				AccountUtils.toAccount(this, 1);
			} else {
				showToast(getString(R.string.toast_clean_recycle_failed));
			}
			if (!toback) {
				mHandler.sendEmptyMessage(1000);
			}
			break;
		case REQ_TYPE_DOWNURL:
			toback = false;
			if (result.mResult.mResult.equals("ok")) {
				toback = true;
				// The fetched URL is stored on the pending file, and the download starts on the
				// disk chosen in onActivityResult.
				mDownloadFileInfo.url = result.mResult.mDownloadUrl;
				doOperationDownload(mDownloadFileInfo, mDiskPath);
			} else if (result.mResult.mErrorCode == 1014
					|| result.mResult.mErrorCode == 1021
					|| result.mResult.mErrorCode == 200006) {
				AccountUtils.toAccount(this, 1);
			} else {
				showToast(R.string.toast_query_downurl_failed);
			}
			if (!toback) {
				mHandler.sendEmptyMessage(1000);
			}
			break;
		default:
			break;
		}
	}

	private void setCurrentPos() {
		// If the last row was selected, the index steps back one. Example: with 5 rows and row 4
		// selected, mLastPos becomes 3, which is still valid after one row is removed.
		mLastPos = mShowContentView.getSelectedItemPosition();
		if (mLastPos == (mShowContentView.getCount() - 1)) {
			mLastPos--;
		}
	}

	private void doOperationDownload(FileInfo f, String path) {
		// Gives up without a target disk or a bound service. Otherwise the task's result comes
		// back to onTaskFinished as ADD_DOWNLOAD.
		if (TextUtils.isEmpty(path) || !isDownloadServiceBinded()) {
			return;
		}
		DownloadTask dlTask = new DownloadTask(mDownloadService, DownloadTask.Operation.ADD_DOWNLOAD,
				(CloudFileInfo) f, path);
		dlTask.setTaskListener(this);
		mDownloadFileInfo = null;
		sendShowDialogMessage(R.string.operation_downloading);
	}

	@Override
	public void taskFailed(HttpTask task, Throwable t) {
		// Clears mIsUpdating so that the next getListRequest sends a new request and does not just
		// render.
		mHandler.sendEmptyMessage(1000);
		showToast(R.string.toast_server_not_response);
		mIsUpdating = false;
	}

	@Override
	public void taskCancelled(HttpTask task) {
		mHandler.sendEmptyMessage(1000);
		// The empty view is shown unless the list is visible and already has rows.
		boolean show = true;
		if (mShowContentView.getVisibility() == View.VISIBLE
				&& mShowContentView.getContentChildCount() > 0) {
			show = false;
		}
		mIsUpdating = false;
		showEmpty(show);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mDownloadService = IDownLoadService.Stub.asInterface(service);
		// Fills the model's download map as soon as the service is available, so the rows can show
		// download state.
		onOperationQueryDownload();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mDownloadService = null;
	}

	private void onOperationQueryDownload() {
		if (isDownloadServiceBinded()) {
			DownloadTask dlTask = new DownloadTask(mDownloadService, DownloadTask.Operation.QUERY_DOWNLOAD,
					null, null);
			dlTask.setTaskListener(this);
		}
	}

	private boolean isDownloadServiceBinded() {
		return mDownloadService != null;
	}

	@Override
	public void onBackPressed() {
		// Back moves up a folder only off the root and while the login guide is hidden; otherwise
		// the default back behaviour runs.
		if (!isRootPath() && mViewLogin.getVisibility() != View.VISIBLE) {
			backToParent();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onFileDeleted(FileInfo path) {
		super.onFileDeleted(path);
		DownloadFileInfo dFileInfo = LetvCloudModel.instance().getDownloadInfoMap(
				(CloudFileInfo) path);
		// A file that is still downloading cannot be deleted.
		if (dFileInfo != null && !dFileInfo.isFinished()) {
			showToast(R.string.toast_disable_delete_under_download_status);
			return;
		}
		if (path == null || !(path instanceof CloudFileInfo)) {
			return;
		}
		// Saves the list's scroll state for this path, so sortCurrentList can restore it after the
		// reload that follows the delete.
		mListState.put(mCurrentPath, getListStatus());
		if (LetvCloudApiManager.getInstance().delete(((CloudFileInfo) path).fileId, this, mHandler)) {
			sendShowDialogMessage(R.string.operation_deleting);
		}
	}

	private boolean mShowSelectView = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The MENU key opens the action menu only below the root. Recycle items get the restore
		// options, and only files can be downloaded.
		if (!isRootPath() && KeyEvent.KEYCODE_MENU == keyCode) {
			FileInfo info = (FileInfo) mShowContentView.getSelectedItem();
			mSelectItem = info;
			mMenuActionDialog = new MenuActionDialog(this, R.style.MenuDialog, info);
			mMenuActionDialog.canSortByTime(false);
			mMenuActionDialog.setOnEventChangedListener(this);
			lightFocus(false);
			mMenuActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// If the menu led to the disk chooser, the focus stays off until
					// onActivityResult relights it.
					if (!mShowSelectView) {
						lightFocus(true);
					}
					mShowSelectView = false;
				}
			});
			if (info == null) {
				mMenuActionDialog.show();
			} else {
				mMenuActionDialog.setDownloadService(mDownloadService, ((CloudFileInfo) info).url);
				mMenuActionDialog.isRoot(false);
				mMenuActionDialog.isDisk(false);
				mMenuActionDialog.canCopy(false);
				mMenuActionDialog.canDownload(!info.isDir());
				boolean isRecycle = false;
				String fileDir = CloudUtils.getFileDirByFilePath(info.filePath);
				if (fileDir != null) {
					isRecycle = fileDir.startsWith("/recycle");
				}
				mMenuActionDialog.isRecycle(isRecycle);
				mMenuActionDialog.show();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The exception is caught in case the receiver is no longer registered.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
		unbindService(this);
	}

	public Handler mHandlerSub = new Handler() {
		long showTime = 0;

		// Each query message runs one download query; removeMessages drops any copies still
		// queued, so polls do not pile up.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_QUERY_DOWNLOAD:
				removeMessages(MESSAGE_QUERY_DOWNLOAD);
				onOperationQueryDownload();
				break;
			default:
				break;
			}
		};
	};

	private final int MESSAGE_QUERY_DOWNLOAD = 1;

	@Override
	public void onTaskFinished(DownloadTask.Operation opt, int result, List<DownloadFileInfo> dFileInfoList) {
		switch (opt) {
		case ADD_DOWNLOAD:
			mHandler.sendEmptyMessage(1000);
			if (result == 1 || result == 0) {
				if (result == 0) {
					showToast(R.string.toast_file_exist);
					return;
				}
				String url = null;
				if (mDownloadFileInfo != null) {
					url = mDownloadFileInfo.url;
				}
				if (!isFinishing()) {
					FileUtil.showDownloadDilaog(this, null, url, true);
				}
				onOperationQueryDownload();
			} else if (result == -1) {
				showToast(R.string.toast_download_task_exists);
			} else {
				showToast(R.string.toast_add_download_failed);
			}
			break;
		case QUERY_DOWNLOAD:
			// The map is rebuilt from the service's full list, so entries the service no longer
			// reports are dropped.
			LetvCloudModel.instance().clearDownloadInfoMap();
			boolean queryAgain = false;
			if (dFileInfoList != null && dFileInfoList.size() > 0) {
				for (DownloadFileInfo d : dFileInfoList) {
					if (d != null) {
						LetvCloudModel.instance().addDownloadInfoMap(d);
						if (!d.isFinished()) {
							queryAgain = true;
						}
					}
				}
			}
			if (!queryAgain) {
				mHandlerSub.removeMessages(MESSAGE_QUERY_DOWNLOAD);
			} else {
				// Polls again in 3000 ms while any job is unfinished; once all are done, any
				// queued poll is removed.
				mHandlerSub.sendEmptyMessageDelayed(MESSAGE_QUERY_DOWNLOAD, 3000);
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			break;
		case DELETE_DOWNLOAD_WITH_FILE:
			// After the old download and its file are deleted, the download flow starts again with
			// the disk chooser.
			onOperationDownload(mDownloadFileInfo);
			break;
		default:
			break;
		}
	}

	@Override
	public void onOperationChanged(int type, Object obj) {
		switch (type) {
		case 1:
			confirmDeleteDialog(false, (FileInfo) obj);
			break;
		case 4:
			onRestoreCloudItem((FileInfo) obj);
			break;
		case 5:
			onCleanRecycle();
			break;
		case 6:
			// If the file is already downloaded and still on disk, the user confirms deleting it
			// first; onTaskFinished then restarts the download. Otherwise it opens or downloads as
			// on a click.
			final CloudFileInfo info = (CloudFileInfo) obj;
			mDownloadFileInfo = info;
			final DownloadFileInfo downloadInfo = LetvCloudModel.instance().getDownloadInfoMap(
					info);
			if (downloadInfo != null && downloadInfo.state == 2
					&& CloudUtils.isFileExisted(downloadInfo.filepath)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.toast_task_exists);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isDownloadServiceBinded()) {
							DownloadTask dlTask = new DownloadTask(mDownloadService,
									DownloadTask.Operation.DELETE_DOWNLOAD_WITH_FILE, info, null);
							dlTask.setTaskListener(CloudListActivity.this);
							dialog.dismiss();
						}
					}
				});
				builder.setNegativeButton(R.string.dlna_permission_dialog_nig,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				FileInfo m = (FileInfo) obj;
				onOperationOpen(m);
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Saves the scroll state before onLoginChecked reloads, and re-applies the texts from
		// resources so they follow the new configuration.
		mListState.put(mCurrentPath, getListStatus());
		if (isRootPath()) {
			mTextTitle.setText(R.string.type_storage_cloud);
		}
		if (mViewLogin != null) {
			TextView text = (TextView) mViewLogin.findViewById(R.id.text);
			if (text != null) {
				text.setText(R.string.login_guide_info);
			}
		}
		if (mButtonLogin != null) {
			mButtonLogin.setText(R.string.login);
		}
		onLoginChecked();
	}

	@Override
	public void onSortChanged(int type) {
		super.onSortChanged(type);
		layoutRefresh();
	}

	@Override
	public void onScreeningChanged(int type) {
		super.onScreeningChanged(type);
		layoutRefresh();
	}

	public void layoutRefresh() {
		// Re-filters and re-sorts the stored unfiltered list and selects position 0.
		ArrayList<Object> list = getResultList(mFileInfoListAll);
		changeLayout(list, 0);
		if (list.size() == 0) {
			showEmpty(true);
		} else {
			showEmpty(false);
		}

	}
	
	/**
	 * Stores the unfiltered list, then screens and sorts it except at the root, where the order is
	 * kept. The list state is restored inside a post, so it runs after changeLayout has laid out
	 * the rows.
	 */
	public void sortCurrentList(final ArrayList<Object> list) {
		mFileInfoListAll.clear();
		mFileInfoListAll.addAll(list);
		ArrayList<Object> result = list;
		if (!isRootPath()) {
			result = getResultList(list);
		}
		if (result.size() == 0) {
			showEmpty(true);
		} else {
			showEmpty(false);
		}
		if (mLastPath != null && mLastPath.equals(mCurrentPath)) {
			mShowContentView.canStartAnim(false);
		}
		mLastPath = mCurrentPath;
		if (isRootPath()) {
			hideMenuPromptText(true);
		} else {
			hideMenuPromptText(false);
		}
		changeLayout(result, mLastPos);
		if (mListState.size() > 0) {
			final AbsListView view = mShowContentView.getCurrentView();
			view.post(new Runnable() {

				@Override
				public void run() {
					Parcelable state = mListState.get(mCurrentPath);
					if (state != null) {
						view.onRestoreInstanceState(state);
					}
				}
			});
		}
		mLastPos = 0;
	}
	
	public ArrayList<Object> getResultList(ArrayList<Object> list) {
		// Screening runs first, then sorting, so only the items that remain are sorted.
		ArrayList current = FileUtil.getScreeningList(this, list);
		ArrayList<Object> result = new ArrayList<Object>();
		List temp = FileUtil.getSortList(this, current, false);
		result.addAll(temp);
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Answer from the disk chooser opened by onOperationDownload; the focus comes back
		// whatever the result.
		if (requestCode == 1000) {
			mShowSelectView = false;
			lightFocus(true);
			if (resultCode == Activity.RESULT_OK) {
				if (intent != null) {
					mDiskPath = intent.getStringExtra("com.letv.downloads.EXTRA_TARGET");
					Log.v(TAG, "mDiskPath : " + mDiskPath);
					// If mDownloadFileInfo is empty, the selected menu item is used.
					if (mDownloadFileInfo == null) {
						mDownloadFileInfo = (CloudFileInfo) mSelectItem;
					}
					// Asks for the file's download URL; the reply goes to taskCompleted as
					// REQ_TYPE_DOWNURL, which uses mDiskPath.
					LetvCloudApiManager.getInstance().getCloudFileDownUrl(
							mDownloadFileInfo.fileId, this, mHandler);
					sendShowDialogMessage(R.string.operation_loading);
				}
			}
		}
	}
}
