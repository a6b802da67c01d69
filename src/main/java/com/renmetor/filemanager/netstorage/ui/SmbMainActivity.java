/*
 * Lets a user connect to an SMB host, browse its shares and folders, and open or download files,
 * all from one screen. A host comes either from the intent extras or from the address field, and
 * an authentication failure brings up a user and password panel. Each request becomes a
 * SearchTask, which lists the folder with jcifs on a background thread. Its onPostExecute either
 * launches an image, video or audio player for a pending open, or posts handler messages that
 * record the device, update the title and rebuild the list, in that order. Media and cache
 * downloads use an HTTP URL built from FileUtil.ip and FileUtil.port. Back navigation walks up the
 * smb path and restores scroll positions that computeScrollPosition keeps on a stack.
 */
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.app.LetvDialogUtils;
import com.letv.widget.LetvEditText;
import com.letv.widget.LetvFocusView;
import com.letv.widget.LetvLabelEditText;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.download.DownloadFileInfo;
import com.renmetor.filemanager.cloud.download.DownloadTask;
import com.renmetor.filemanager.cloud.download.IDownLoadService;
import com.renmetor.filemanager.cloud.model.DlnaFileInfo;
import com.renmetor.filemanager.cloud.model.PathScrollPositionItem;
import com.renmetor.filemanager.cloud.util.CloudUtils;
import com.renmetor.filemanager.netstorage.adapter.SmbFileAdapter;
import com.renmetor.filemanager.netstorage.entity.DBHelperNew;
import com.renmetor.filemanager.netstorage.entity.NetDevice;
import com.renmetor.filemanager.netstorage.entity.SmbFileWraper;
import com.renmetor.filemanager.netstorage.network.NetInfo;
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

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * Implements the callbacks for the download service binding, clicks, editor activation, download
 * tasks, the cache download helper and the menu dialog, so each of them routes back into the
 * fields below. Most state is plain fields that the UI thread and SearchTask.doInBackground both
 * read and write.
 */
public class SmbMainActivity extends Activity implements ServiceConnection,
		View.OnClickListener, AdapterView.OnItemClickListener,
		LetvEditText.OnActivationListener, DownloadTask.OnTaskListener,
		DownLoadHelper.IDownLoadCallback,
		MenuActionDialog.OnEventChangedListener {

	/**
	 * Handler message codes. SHOW_PROGRESS_MSG and DISMISS_PROGRESS_MSG work as a pair, so the
	 * progress dialog appears only for listings slower than one second and, once shown, stays up
	 * for at least one second.
	 */
	private static final int SHOW_PROGRESS_MSG = 1001;
	private static final int DISMISS_PROGRESS_MSG = 1000;
	private static final int REFRESH_BUILD_OR_UPDATE_MSG = 1002;
	private static final int SHOW_IMAGES_MSG = 1004;
	private static final int START_VIDEO_MSG = 1005;
	private static final int START_AUDIO_MSG = 1006;
	private static final int STOP_LOAD_FILES_MSG = 1007;
	private static final int REFRESH_CONNECT_SUCCESS_MSG = 1008;
	private static final int TRANS_DEL_LOAD_RESULT_MSG = 2000;

	private LayoutInflater mInfater = null;

	/**
	 * Created once by getProgressDlg and reused for every later listing.
	 */
	private AlertDialog mProgressDlg = null;

	/**
	 * Host, user and password of the connection; when a user is given, both are placed in rootPath
	 * as user:password@ before the host.
	 */
	private String mSmbHost;
	private String mSmbUser;
	private String mSmbPassword;
	/**
	 * Set from the smb_port extra in onCreate and overwritten with FileUtil.port on each item
	 * click.
	 */
	private int mSmbPort;
	private String rootPath;
	private String currentPath;
	/**
	 * Parent of currentPath as reported by jcifs; when it is null, onBackPressed derives it from
	 * currentPath.
	 */
	private String parentPath;
	private String currentFolderName;
	private View rootView;
	private TextView mTextTitle;
	private LinearLayout connect_ll, user_ll;
	private View emptyll;
	private TextView mMenuPrompt;
	private ShowContentView mListView;
	private TextView mButtomName;
	private LetvLabelEditText smb_adress, smb_user, smb_pwd;
	private LetvEditText smb_user_edit, smb_pwd_edit;
	private TextView smb_user_tip;
	private Button adress_connect, user_connect;
	private View buildConnectStep;
	private View step2_bg, step3_bg;
	private ImageView step1_iv, step2_iv, step3_iv, step4_iv;
	private TextView step1_tv, step2_tv, step3_tv, step4_tv;
	/**
	 * Held only around the two sorts in SearchTask.doInBackground.
	 */
	private Object mLock = new Object();
	/**
	 * Image files of the last folder listed in image mode; SHOW_IMAGES_MSG hands them to
	 * MediaManager for the picture player.
	 */
	private ArrayList<SmbFileWraper> mCurItems = new ArrayList<SmbFileWraper>();
	/**
	 * Folder listing behind the list view. SearchTask.onPostExecute replaces it as a whole, and
	 * changeList filters and sorts a copy of it for display.
	 */
	private ArrayList<SmbFileWraper> smbwList = new ArrayList<SmbFileWraper>();
	/**
	 * Playlist for the player: video entries when the folder was listed in video mode, audio
	 * entries in audio mode, each with its subtitle candidates.
	 */
	private ArrayList<VideoBean> mCurVideoList = new ArrayList<VideoBean>();
	private ArrayList<SubtitleTrackItem> mCurVideoSubList = new ArrayList<SubtitleTrackItem>();
	/**
	 * isEnterFolder and backPressed are one-shot flags that buildOrUpdate clears at its end.
	 */
	private boolean isEnterFolder;
	private boolean backPressed;
	/**
	 * Set by gotoPlayImage, gotoPlayVideo or gotoPlayMusic before the parent folder is relisted.
	 * SearchTask then builds the matching media list, and onPostExecute launches the player
	 * instead of refreshing the list.
	 */
	private boolean loadImage;
	private boolean loadAudio;
	private boolean loadVideo;
	private String mCurImageName;
	private VideoBean mCurVideoItem;
	private String mCurVideoName;
	private VideoBean mCurAudioItem;
	/**
	 * Set when authentication fails inside a host that is already connected, so doUserConnect
	 * retries currentPath with the new credentials instead of the host root.
	 */
	private boolean persionDennyConnect;
	/**
	 * True until the first listing that returns entries. It decides whether errors lead back to
	 * the login steps and whether a success saves the device record.
	 */
	private boolean isFirstEnter = true;
	private boolean smbExceptionOccure;
	private String smbExceptionStr;
	private boolean mAccessError = false;
	private SmbFileAdapter smbAdapter;
	/**
	 * Adapter count recorded after each back step; an equal count on the next back press triggers
	 * checkServerDisConnect.
	 */
	private int first_back_press_List_count;
	/**
	 * Every title set through setTitleCheck, oldest first; checkServerDisConnect compares only the
	 * last two.
	 */
	private List titleList = new ArrayList();
	private LetvFocusView mFocusView, mFocusViewButton;
	/**
	 * Set once a listing has entries; from then on DPAD_DOWN no longer moves the focus frame from
	 * the address field to its connect button.
	 */
	private boolean moveFocus;
	/**
	 * Position that computeScrollPosition chose for the last listing; buildOrUpdate passes it to
	 * changeList.
	 */
	private int currentSelectPos;
	private boolean dokeymenu;

	/**
	 * Bound download service, null until onServiceConnected and again after a disconnect;
	 * dokeyMenu hands it to the menu dialog.
	 */
	private IDownLoadService mDownloadService = null;
	private DownLoadHelper mDownLoadHelper;
	private boolean mOnPause = false;
	/**
	 * Path of the previous listing; computeScrollPosition compares it with the new one to tell a
	 * refresh from going down, up or sideways.
	 */
	private String mPreviousPath;
	/**
	 * smb path of the cache download started by this screen, null when none is running;
	 * downloadFile checks it to refuse a second concurrent download.
	 */
	private String mCurrentUrl;

	/**
	 * Keeps the typed credentials through the next buildOrUpdate after a login failure, which then
	 * resets it.
	 */
	private boolean mLoginError = false;
	/**
	 * True while a cache download started by a click is pending. A successful result opens the
	 * file only if this is still set and the screen is not paused.
	 */
	private boolean mDownLoadClick = false;
	/**
	 * Chooses the cancel toast over the failure toast for the next failed download result, which
	 * then resets it.
	 */
	private boolean mCancelCache = false;
	private String file_url;
	private String httpReq;
	private long fileSize;
	private String file_name;
	private boolean mFirstFresh = true;
	private int mCurImagePosition;
	private String mimeType;
	private boolean mShowSelectView = false;
	/**
	 * Static, so one listing is tracked across instances of this screen; see searchFile for how a
	 * new request is admitted.
	 */
	public static SearchTask task = null;
	private boolean isHistoryEnter;
	/**
	 * Counts credential attempts made at the host root; SearchTask shows the wrong-credentials
	 * toast only once it is at least 1 or isSecondUserConnect is set.
	 */
	private int userConnectTime;
	private boolean isSecondUserConnect;
	/**
	 * True from onPreExecute to onPostExecute; onBackPressed refuses to navigate while it is set.
	 */
	private boolean mTaskIsRunning = false;
	/**
	 * False while the first listing is pending; dokeyMenu opens no menu until onPostExecute sets
	 * it again.
	 */
	private boolean mShowMenuDlg = true;
	private MenuActionDialog mMenuActionDialog;
	private String ipVal;
	private int portVal;

	/**
	 * Stack of ancestor paths, each with the position to restore, kept by computeScrollPosition;
	 * mListState holds the matching saved view states at the same indices.
	 */
	private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<PathScrollPositionItem>();
	private ArrayList<Parcelable> mListState = new ArrayList<Parcelable>();

	/**
	 * Registered in onResume and unregistered in onPause, so it reacts only while the screen is in
	 * front.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When the input method hides, sending BACK to whichever credential field has focus
			// takes that field out of editing.
			if ("com.letv.inputmethod.hide".equals(intent.getAction())) {
				if (smb_adress.hasFocus()) {
					smb_adress.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				} else if (smb_user.hasFocus()) {
					smb_user.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				} else if (smb_pwd.hasFocus()) {
					smb_pwd.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			}
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
					.getAction())
					|| ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
							.getAction())) {
				// Any connectivity change that leaves no network ends the screen, because every
				// listing and media URL needs the host.
				if (!CloudUtils.isNetworkConnected(context)) {
					showToast(getString(R.string.netstorage_network_changed));
					finish();
				}
			}
		}
	};
	/**
	 * Window coordinates of the row whose folder is being opened, filled by
	 * getOpenAnimationPosition.
	 */
	private boolean mLayoutAnimationIsRunning = false;
	private int[] mAnimBeginPos = new int[2];
	/**
	 * Media lists per folder path. They are filled after listings in video or audio mode and
	 * reused by gotoPlayVideo and gotoPlayMusic to skip a relisting.
	 */
	private HashMap<String, ArrayList<VideoBean>> map = new HashMap<String, ArrayList<VideoBean>>();

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registerReceiver call in onResume; mOnPause then silences the lowStorage
		// toast and stops download results from opening files.
		unregisterReceiver(mReceiver);
		mOnPause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.letv.inputmethod.hide");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(mReceiver, filter);
		smb_user.requestFocus();
		if (user_ll.getVisibility() == View.VISIBLE
				&& (smb_user_edit.hasFocus() || smb_user.hasFocus())) {
			// Posted so the focus frame is anchored after layout has placed the user field.
			smb_user.post(new Runnable() {
				@Override
				public void run() {
					mFocusViewButton.setAnthorView(smb_user);
				}
			});
		}
		mOnPause = false;
		// Re-highlights the selected row if its cache download is still running, so returning to
		// this screen keeps the progress marker.
		initStatus();
	}

	/**
	 * Uses the list's selected item only. If DownLoadHelper still holds that item's path as a
	 * download, it becomes mCurrentUrl and the adapter marks it; otherwise nothing changes.
	 */
	public void initStatus() {
		SmbFileWraper fileItem = (SmbFileWraper) mListView.getSelectedItem();
		if (fileItem != null) {
			String path = fileItem.getPath();
			if (mDownLoadHelper.containsDownloadURL(path)) {
				mCurrentUrl = path;
				if (smbAdapter != null) {
					smbAdapter.setPath(path);
					smbAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Finds the visible row whose name equals the folder name, cut to 12 characters with slashes
	 * removed, and records its window position as the start of the open animation. For "Photos/"
	 * it looks for a row reading "Photos". "VacationPhotos/" becomes "VacationPhot", so it matches
	 * only a row showing exactly that text. When going back, the animation is disabled instead.
	 */
	public void getOpenAnimationPosition(String name) {
		final int count = mListView.getContentChildCount();
		if (name == null || name.length() <= 0 || name.equals("")) {
			showToast(getString(R.string.netstorage_file_name_error));
		} else {
			if (name.length() > 12) {
				name = name.substring(0, 12);
			}
			name = name.replace("/", "");
			if (count > 0 && !TextUtils.isEmpty(name)) {
				for (int index = 0; index < count; index++) {
					View view = mListView.getContentChildAt(index);
					TextView tv = (TextView) view.findViewById(R.id.text_name);
					String fileName = tv.getText().toString();
					Log.d("LPFANIM", "dir name is " + fileName);
					if (name.equals(fileName)) {
						view.getLocationInWindow(mAnimBeginPos);
						if (backPressed) {
							mListView.canStartAnim(false);
						} else {
							mListView.canStartAnim(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the views and starts the local smb service, then takes one of two paths. With the
	 * "smb" extra it lists the given host at once, with credentials in the URL when a user is
	 * given. Without it, it shows the address panel with the focus frame on the address field. In
	 * both cases the download helper is set up, the download service is bound and the address
	 * field is prefilled.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInfater = getLayoutInflater();
		rootView = mInfater.inflate(R.layout.netstorage_smb_connect, null);
		setContentView(rootView);
		init();
		FileUtil.startSmbService(SmbMainActivity.this);
		setTitleCheck(getString(R.string.smb_connect_title));
		Intent i = getIntent();
		if (i.hasExtra("smb")) {
			buildConnectStep.setVisibility(View.INVISIBLE);
			mSmbHost = i.getStringExtra("smb_host");
			NetDevice nd = new NetDevice();
			nd.setDeviceName(mSmbHost);
			nd.setConnectType("smb");
			// 检查同名同类型是否已经存在主机记录
			boolean isOldDevice = DBHelperNew.checkHistory(nd);
			if (isOldDevice) {
				isHistoryEnter = true;
			}
			if (i.getStringExtra("smb_port") == null) {
				mSmbPort = FileUtil.port;
			} else {
				// Integer.parseInt throws NumberFormatException for a smb_port extra that is not a
				// number.
				mSmbPort = Integer.parseInt(i.getStringExtra("smb_port"));
			}
			mSmbUser = i.getStringExtra("smb_user");
			mSmbPassword = i.getStringExtra("smb_pwd");
			// The menu stays disabled until the first listing finishes.
			mShowMenuDlg = false;
			if (mSmbUser == null || mSmbUser.equals("")
					|| !(mSmbUser.length() > 0)) {
				searchFile("smb://" + mSmbHost + "/");
				rootPath = "smb://" + mSmbHost + "/";
			} else {
				searchFile("smb://" + mSmbUser + ":" + mSmbPassword + "@"
						+ mSmbHost + "/");
				rootPath = "smb://" + mSmbUser + ":" + mSmbPassword + "@"
						+ mSmbHost + "/";
			}
			currentPath = rootPath;
			currentFolderName = mSmbHost;
			connect_ll.setVisibility(View.GONE);
			user_ll.setVisibility(View.GONE);
		} else {
			mMenuPrompt.setVisibility(View.INVISIBLE);
			connect_ll.setVisibility(View.VISIBLE);
			user_ll.setVisibility(View.GONE);
			// Posted so the focus frame is placed only after layout has given the address field
			// its position.
			smb_adress.post(new Runnable() {
				@Override
				public void run() {
					if (smb_adress.getVisibility() == View.VISIBLE
							&& smb_adress.hasFocus()) {
						mFocusViewButton.setAnthorView(smb_adress);
					}
				}
			});
		}
		mDownLoadHelper = new DownLoadHelper();
		mDownLoadHelper.init();
		Intent intent = new Intent("com.letv.downloads.IDownLoadService");
		bindService(intent, this, Context.BIND_AUTO_CREATE);
		setAddr();
	}

	/**
	 * Prefills the address field with the device's own IP cut after the last dot. For a.b.c.d the
	 * user starts at "a.b.c." and types only the last part; an IP with no dot is used whole.
	 */
	private void setAddr() {
		NetInfo net = new NetInfo(SmbMainActivity.this);
		String ip = net.ip;
		int index = ip.lastIndexOf(".");
		if (index != -1) {
			ip = ip.substring(0, index + 1);
		}
		smb_adress.setEditText(ip);
	}

	/**
	 * Looks up the views and wires the listeners; onCreate calls it before anything else touches
	 * these fields.
	 */
	private void init() {
		mTextTitle = (TextView) rootView.findViewById(R.id.text_title);
		connect_ll = (LinearLayout) rootView
				.findViewById(R.id.smb_connect_adress_info);
		user_ll = (LinearLayout) rootView
				.findViewById(R.id.smb_connect_user_info);
		emptyll = (View) rootView.findViewById(R.id.smb_empty_view);
		user_ll.setVisibility(View.GONE);
		emptyll.setVisibility(View.GONE);
		mMenuPrompt = (TextView) rootView.findViewById(R.id.text_prompt);
		mListView = (ShowContentView) rootView.findViewById(R.id.smb_file_list);
		mListView.init(rootView);
		mButtomName = (TextView) rootView.findViewById(R.id.smb_bottom_name);
		smb_user_tip = (TextView) rootView
				.findViewById(R.id.smb_user_content_tip);
		mListView.setCustomOnItemClickListener(this);
		// While the list has focus, shows the selected entry's name under the list with slashes
		// removed. Posted so it reads the adapter after the selection has settled.
		mListView.setCustomOnSelectionChangedListener(new FileGridView.ChangeSelectionListener() {
			@Override
			public void onSelectionChanged(final boolean isFocused,
					final int selected) {
				mListView.post(new Runnable() {
					@Override
					public void run() {
						if (isFocused) {
							if ((selected >= 0)
									&& (selected < smbAdapter.getCount())) {
								Log.d("SMB", "selected====" + selected);
								final SmbFileWraper select = ((SmbFileWraper) smbAdapter
										.getItem(selected));
								if (select != null) {
									String selecStr = select.getName().replace(
											"/", "");
									mButtomName.setVisibility(View.VISIBLE);
									mButtomName.setText(selecStr);
									mButtomName.setSelected(true);
								}
							}
						} else {
							mButtomName.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		});

		smb_adress = (LetvLabelEditText) rootView
				.findViewById(R.id.smb_connect_adress);
		smb_adress.setLabel(getString(R.string.smb_login_adress_pre));
		smb_adress.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		smb_adress.setFocus(true);
		smb_user = (LetvLabelEditText) rootView
				.findViewById(R.id.smb_connect_user);
		smb_user.setLabel(getString(R.string.netstorage_user));
		smb_user.setFocus(true);
		smb_user_edit = (LetvEditText) smb_user.getEditText();
		smb_pwd = (LetvLabelEditText) rootView
				.findViewById(R.id.smb_connect_pwd);
		smb_pwd.setLabel(getString(R.string.netstorage_password));
		smb_pwd.getEditText().setInputType(
				InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
		smb_pwd.setFocus(true);
		smb_pwd_edit = (LetvEditText) smb_pwd.getEditText();
		adress_connect = (Button) rootView
				.findViewById(R.id.smb_connect_login_btn);
		adress_connect.setText(getString(R.string.netstorage_connect));
		// The connect buttons start unfocusable; onFocusedViewChanged makes at most one of them
		// focusable at a time as the D-pad moves the focus frame.
		adress_connect.setFocusable(false);
		user_connect = (Button) rootView.findViewById(R.id.smb_connect_user_btn);
		user_connect.setText(getString(R.string.netstorage_connect));
		user_connect.setFocusable(false);
		smb_adress.setOnClickListener(this);
		smb_user.setOnClickListener(this);
		smb_pwd.setOnClickListener(this);
		smb_user_edit.setOnActivationListener(this);
		smb_pwd_edit.setOnActivationListener(this);
		adress_connect.setOnClickListener(this);
		user_connect.setOnClickListener(this);
		buildConnectStep = (View) rootView
				.findViewById(R.id.build_connect_step);
		step1_iv = (ImageView) rootView.findViewById(R.id.step1_iv);
		step2_iv = (ImageView) rootView.findViewById(R.id.step2_iv);
		step1_iv.setVisibility(View.VISIBLE);
		step3_iv = (ImageView) rootView.findViewById(R.id.step3_iv);
		step4_iv = (ImageView) rootView.findViewById(R.id.step4_iv);
		step1_tv = (TextView) rootView.findViewById(R.id.step1_tv);
		step1_tv.setText(R.string.build_connect_step_success_1);
		step2_tv = (TextView) rootView.findViewById(R.id.step2_tv);
		step3_tv = (TextView) rootView.findViewById(R.id.step3_tv);
		step4_tv = (TextView) rootView.findViewById(R.id.step4_tv);
		step2_bg = (View) rootView.findViewById(R.id.build_connect_step_2);
		step2_bg.setBackgroundResource(R.drawable.ic_filemanager_remote_step_bg_selected);
		step3_bg = (View) rootView.findViewById(R.id.build_connect_step_3);
		mFocusView = (LetvFocusView) rootView.findViewById(R.id.focusview);
		mFocusViewButton = (LetvFocusView) rootView
				.findViewById(R.id.focus_view);
	}

	/**
	 * Because the activity is kept through a configuration change, the labels are reloaded from
	 * resources and any open menu dialog is closed.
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

	private void reloadText() {
		if (rootView != null) {
			TextView text = (TextView) rootView.findViewById(R.id.step1_tv);
			text.setText(R.string.build_connect_step_success_1);
			text = (TextView) rootView.findViewById(R.id.step2_tv);
			text.setText(R.string.build_connect_step_2);
			text = (TextView) rootView.findViewById(R.id.step3_tv);
			text.setText(R.string.build_connect_step_3);
			text = (TextView) rootView.findViewById(R.id.step4_tv);
			text.setText(R.string.build_connect_step_4);
		}
		if (adress_connect != null) {
			adress_connect.setText(getString(R.string.netstorage_connect));
		}
		if (user_connect != null) {
			user_connect.setText(getString(R.string.netstorage_connect));
		}
		if (smb_pwd != null) {
			smb_pwd.setLabel(getString(R.string.netstorage_password));
		}
		if (smb_adress != null) {
			smb_adress.setLabel(getString(R.string.smb_login_adress_pre));
		}
		if (smb_user != null) {
			smb_user.setLabel(getString(R.string.netstorage_user));
		}
		if (smb_user_tip != null) {
			// The two languages put the host name in different places, so the tip is assembled
			// differently around mSmbHost.
			if (CommonUtil.checkIsEnglish(this)) {
				smb_user_tip.setText(getString(R.string.netstorage_input_tip_suf)
						+ getString(R.string.smb_connect_title) + "("
						+ mSmbHost + ")");
			} else {
				smb_user_tip.setText(getString(R.string.smb_input_tip_pre)
						+ "\"" + mSmbHost + "\""
						+ getString(R.string.netstorage_input_tip_suf));
			}
		}
	}

	/**
	 * Runs on the UI thread after a listing. It creates the adapter once, fills the list through
	 * changeList, and chooses between the empty view, the list and the login panels. After a
	 * listing that raised an SMB error, the panel visibility is left as the error handler set it.
	 */
	private void buildOrUpdate() {
		mListView.cancelAnimation();
		// After a failed login the typed user and password stay for correction; otherwise both
		// fields are cleared.
		if (!mLoginError) {
			smb_user.setEditText("");
			smb_pwd.setEditText("");
		}
		mLoginError = false;
		if (smbAdapter == null) {
			smbAdapter = new SmbFileAdapter(this);
			mListView.setAdapter(smbAdapter);
		}
		if (backPressed) {
			mFocusViewButton.setVisibility(View.GONE);
			user_ll.setVisibility(View.GONE);
		}
		changeList(currentSelectPos);
		TextView textView = (TextView) emptyll.findViewById(R.id.smb_no_file);
		if (mAccessError) {
			textView.setText(getString(R.string.access_denied));
		} else {
			textView.setText(getString(R.string.no_file));
		}
		if (!smbExceptionOccure) {
			mMenuPrompt.setVisibility(View.VISIBLE);
			buildConnectStep.setVisibility(View.INVISIBLE);
			smb_adress.setFocus(false);
			smb_user.setFocus(false);
			smb_pwd.setFocus(false);
			// The empty view replaces everything only when there are no entries and neither login
			// panel is showing.
			if (!(smbwList.size() > 0 || user_ll.getVisibility() == View.VISIBLE || connect_ll
					.getVisibility() == View.VISIBLE)) {
				showEmpty();
			} else {
				emptyll.setVisibility(View.GONE);
				if (!isEnterFolder) {
					mListView.setVisibility(View.VISIBLE);
					mFocusViewButton.setVisibility(View.GONE);
					if (!mListView.isFocusable2()) {
						mListView.setContentFocusable(true);
						mListView.requestFocus2();
					}
					if (mFocusView != null) {
						mFocusView.setVisibility(View.VISIBLE);
					}
				}
				if (smbwList.size() > 0) {
					moveFocus = true;
				}
			}
		}
		// These flags are set by the last listing or folder click and consumed here, so each of
		// them affects only one rebuild.
		backPressed = false;
		smbExceptionOccure = false;
		mAccessError = false;
		isEnterFolder = false;
	}

	private void showEmpty() {
		emptyll.setVisibility(View.VISIBLE);
		mFocusViewButton.setVisibility(View.GONE);
		user_ll.setVisibility(View.GONE);
		connect_ll.setVisibility(View.GONE);
		mFocusView.setVisibility(View.GONE);
	}

	/**
	 * Runs on the main thread; SearchTask posts here so that view changes happen on the UI thread.
	 * showTime is when the progress dialog appeared, or 0 while it is not showing.
	 */
	public Handler mHandler = new Handler() {
		long showTime = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRANS_DEL_LOAD_RESULT_MSG:
				if (msg.arg1 == 1) {
					// 下载成功
					String url = null;
					if (file_url != null) {
						String tmpPath = file_url.substring(6);
						url = httpReq + tmpPath;
					}
					FileUtil.showDownloadDilaog(SmbMainActivity.this, null,
							url, true);
					sendEmptyMessage(STOP_LOAD_FILES_MSG);
				}
				break;
			case DISMISS_PROGRESS_MSG:
				long nowTime = SystemClock.elapsedRealtime();
				// A dismiss that arrives before the dialog appeared just cancels the pending show.
				// A dialog shown less than a second ago is retried one second later: shown at 5000
				// ms and dismissed at 5400 ms, the message returns at 6400 ms, 1400 ms after
				// showing, and closes it.
				if (showTime == 0) {
					removeMessages(SHOW_PROGRESS_MSG);
				} else if (nowTime - showTime < 1 * 1000) {
					sendEmptyMessageDelayed(DISMISS_PROGRESS_MSG, 1 * 1000);
					break;
				}
				showTime = 0;
				if (SmbMainActivity.this != null
						&& !SmbMainActivity.this.isFinishing()
						&& mProgressDlg != null) {
					mProgressDlg.dismiss();
				}
				break;
			case SHOW_PROGRESS_MSG:
				if (mProgressDlg == null || !mProgressDlg.isShowing()) {
					showTime = SystemClock.elapsedRealtime();
					getProgressDlg(getString(R.string.connect_loading_txt));
				}
				break;
			case REFRESH_BUILD_OR_UPDATE_MSG:
				buildOrUpdate();
				break;
			case SHOW_IMAGES_MSG:
				// Sorted with the same FileUtil.getSortList call that changeList uses, then stored
				// in MediaManager before the picture player starts.
				mCurItems = FileUtil
						.getSortList(SmbMainActivity.this, mCurItems, false);
				MediaManager.getInstance().setmSmbImageList(mCurItems);
				Intent intent = new Intent();
				intent.setClass(SmbMainActivity.this, PicturePlayerActivity.class);
				intent.putExtra("player_index", mCurImagePosition);
				intent.putExtra("smb_image", "smb_image");
				intent.putExtra("cur_image_name", mCurImageName);
				startActivity(intent);
				break;
			case START_VIDEO_MSG:
				Log.d("FileManager --  SmbMainActivity",
						"before call VideoPlayer");
				try {
					// The whole folder playlist goes to the player with the clicked item; any
					// exception, such as a missing player, becomes a toast.
					FileUtil.startVideo(SmbMainActivity.this, mCurVideoItem,
							mCurVideoList, true, null);
				} catch (Exception e) {
					showToast(getString(R.string.video_player_not_exists));
					e.printStackTrace();
				}
				break;
			case START_AUDIO_MSG:
				try {
					FileUtil.startVideo(SmbMainActivity.this, mCurAudioItem,
							mCurVideoList, true, null);
				} catch (Exception e) {
					showToast(getString(R.string.video_player_not_exists));
					e.printStackTrace();
				}
				break;
			case STOP_LOAD_FILES_MSG:
				// Only removes delayed copies of itself; onTaskFinished queues it 3 seconds ahead
				// while downloads are pending.
				removeMessages(STOP_LOAD_FILES_MSG);
				break;
			case REFRESH_CONNECT_SUCCESS_MSG:
				// The first listing with entries stores the host as a device record, or updates
				// its time if already stored, and hides the login panels. An empty listing leaves
				// isFirstEnter set, so the next success still saves the record.
				if (!smbwList.isEmpty()) {
					if (isFirstEnter) {
						NetDevice nd = new NetDevice(mSmbHost, "letv_smb",
								mSmbHost, "" + mSmbPort, mSmbUser,
								mSmbPassword, "smb",
								System.currentTimeMillis(), 1, null);
						Log.d("LPFSMB", "before save device!");
						boolean inDB = DBHelperNew.checkInDB(nd);
						if (inDB) {
							DBHelperNew.updateOperTime(mSmbPassword,
									"smb", nd);
						} else {
							DBHelperNew.saveDevice(nd);
						}
						setTitleCheck(mSmbHost);
						connect_ll.setVisibility(View.GONE);
						user_ll.setVisibility(View.GONE);
						mFocusViewButton.setVisibility(View.GONE);
						isFirstEnter = false;
					} else {
						setTitleCheck(currentFolderName);
					}
				} else {
					setTitleCheck(currentFolderName);
				}
				break;
			}
		}
	};

	/**
	 * Routes a click by entry type. Folders are entered and listed. Files go by the MIME type of
	 * their extension to the audio or video player, or to the image player below 52428800 bytes.
	 * Larger images and every other type take the cache download path.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ipVal = FileUtil.ip;
		portVal = FileUtil.port;
		// Rebuilt on each click from FileUtil's current address and port, so media URLs follow the
		// local service.
		httpReq = "http://" + ipVal + ":" + portVal + "/smb=";
		mSmbPort = portVal;
		// Positions at or beyond smbwList's size are ignored.
		if (position < smbwList.size()) {
			final SmbFileWraper fileItem = (SmbFileWraper) parent
					.getItemAtPosition(position);
			boolean downloadFileAction = false;
			fileSize = fileItem.getSize();
			if (!fileItem.isDirctory()) {
				String path = fileItem.getPath();
				String extStr = fileItem.getName();
				// With no dot, lastIndexOf gives -1 and the whole name becomes the extension; the
				// dot check below then rejects such names.
				String ext = extStr.substring(extStr.lastIndexOf(".") + 1,
						extStr.length());
				mimeType = IntentBuilder.getMimeTypeByExt(ext);
				Log.d("FileManager --  SmbMainActivity", FileUtil.ip + ":"
						+ FileUtil.port + " " + maskCredentials(path));
				final String sfName = fileItem.getName();
				if (sfName.contains(".")) {
					// 视频视频文件名
					mCurVideoName = sfName.substring(0,
							sfName.lastIndexOf("."));
					// 文件大小
					long maxSize = 52428800L;
					file_url = path;
					file_name = sfName;
					if (mimeType != null && mimeType.length() > 0) {
						if (mimeType.startsWith("audio")) {
							FileUtil.startSmbService(SmbMainActivity.this);
							gotoPlayMusic(fileItem, position);
						} else if (mimeType.startsWith("video")) {
							FileUtil.startSmbService(SmbMainActivity.this);
							gotoPlayVideo(fileItem, position);
						} else if (mimeType.startsWith("image")) {
							if (fileSize >= maxSize) {
								downloadFileAction = true;
								downloadFile(path);
							} else {
								gotoPlayImage(fileItem, position);
							}
						} else {
							downloadFileAction = true;
							downloadFile(path);
						}
					} else {
						downloadFileAction = true;
						downloadFile(path);
					}
					// Opening a media file clears any download highlight and cancels the running
					// cache download. mCancelCache records whether one was running, so that
					// download's failure result shows the cancel toast.
					if (!downloadFileAction) {
						if (smbAdapter != null) {
							smbAdapter.setPath(null);
							smbAdapter.notifyDataSetChanged();
						}
						mCancelCache = mDownLoadHelper
								.containsDownloadURL(mCurrentUrl);
						mDownLoadHelper.cancelTask(true);
					}
				} else {
					showToast(getString(R.string.netstorage_formate_support_error));
				}
			} else {
				// isEnterFolder makes the next buildOrUpdate skip re-showing and refocusing the
				// list.
				isEnterFolder = true;
				currentFolderName = fileItem.getName();
				String path = fileItem.getPath();
				currentPath = path;
				parentPath = fileItem.getParent();
				getOpenAnimationPosition(currentFolderName);
				Log.d("LPFSMB", "path is " + maskCredentials(path));
				searchFile(path);
			}
		}
	}

	/**
	 * Asks before handing a file too large for the cache to FileUtil.downloadLargeFile. It passes
	 * request code 1002, the code onActivityResult handles for the disk chooser.
	 */
	public void showDialog(final String name) {
		String size = FileUtils.convertStorage(fileSize, this);
		String message = String.format(
				getString(R.string.filesize_to_large), name, size);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface diaog, int which) {
						FileUtil.downloadLargeFile(SmbMainActivity.this,
								fileSize, name, 1002);
						diaog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.dlna_permission_dialog_nig,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface diaog, int which) {
						diaog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Callback from DownLoadHelper. The callback registered under id 1 is removed before the
	 * result is handled.
	 */
	@Override
	public void downLoadResult(final boolean isSuccess, final String savePath,
			final String reqUrl, boolean cancel) {
		mDownLoadHelper.unregisterCallBack(1, this);
		onTransDelLoadResult(isSuccess, savePath, reqUrl);
	}

	/**
	 * Runs on the UI thread. On success the file opens only when this screen started the download
	 * by a click and is in front; otherwise only the highlight is refreshed. On failure a cancel
	 * or failure toast is chosen by mCancelCache, the partial file is deleted and the highlight
	 * cleared. The URL is removed from the helper in every case.
	 */
	private void onTransDelLoadResult(final boolean isSuccess,
			final String savePath, final String reqUrl) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCurrentUrl = null;
				mDownLoadHelper.removeDownloadURL(reqUrl);
				if (isSuccess) {
					if (mOnPause || !mDownLoadClick) {
						if (smbAdapter != null) {
							if (reqUrl != null) {
								smbAdapter.setPath(null);
							} else {
								smbAdapter.setPath(mCurrentUrl);
							}
							smbAdapter.notifyDataSetChanged();
						}
					} else {
						openDownloadFile(savePath, reqUrl);
					}
				} else {
					if (mCancelCache) {
						showToast(getString(R.string.cancel_open));
					} else {
						showToast(getString(R.string.open_file_failed));
					}
					mCancelCache = false;
					if (smbAdapter != null) {
						if (mCurrentUrl == null
								|| (mCurrentUrl != null && mCurrentUrl
										.equals(reqUrl))) {
							File file = new File(savePath);
							if (file != null) {
								if (file.exists()) {
									file.delete();
								}
							}
							smbAdapter.setPath(null);
							smbAdapter.notifyDataSetChanged();
						}
					}
				}
				mDownLoadClick = false;
			}
		});
	}

	/**
	 * Depth-first removal: children first, then the directory itself. A directory whose listFiles
	 * returns null or nothing is deleted directly. A path that is neither a file nor a directory,
	 * such as a missing one, is left alone.
	 */
	private void delete(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
			} else {
				for (int i = 0; i < childFiles.length; i++) {
					delete(childFiles[i]);
				}
				file.delete();
			}
		}
	}

	private boolean canOpenFile(String path) {
		boolean canOpen = false;
		Intent mIntent = null;
		// 文件后缀
		String ext = path.substring(path.lastIndexOf(".") + 1, path.length());
		// 文件类型
		String mtype = IntentBuilder.getMimeTypeByExt(ext);
		if (!TextUtils.equals(mtype, "*/*")) {
			mIntent = new Intent(Intent.ACTION_VIEW);
			mIntent.setAction(Intent.ACTION_VIEW);
			mIntent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
			ResolveInfo ri = getPackageManager().resolveActivity(mIntent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (ri != null) {
				canOpen = true;
			}
		}
		return canOpen;
	}

	private void openDownloadFile(String path, String reqUrl) {
		Log.d("LHL", "openDownloadFile path =" + path);
		// 文件后缀
		String ext = path.substring(path.lastIndexOf(".") + 1, path.length());
		mimeType = IntentBuilder.getMimeTypeByExt(ext);
		Intent mIntent = null;
		Log.v("ybb", "mimeType : " + mimeType);
		ResolveInfo ri = null;
		if (!TextUtils.equals(mimeType, "*/*")) {
			mIntent = new Intent(Intent.ACTION_VIEW);
			mIntent.setAction(Intent.ACTION_VIEW);
			mIntent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
			ri = getPackageManager().resolveActivity(mIntent,
					PackageManager.MATCH_DEFAULT_ONLY);
		}
		if (ri == null) {
			showToast(getString(R.string.netstorage_formate_support_error));
		} else {
			startActivity(mIntent);
		}
		if (smbAdapter != null) {
			smbAdapter.setPath(null);
			smbAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles a file opened through the local cache. A second click on the file being downloaded
	 * cancels it, and a click while another download runs is refused. A copy already in the cache
	 * opens at once, and a file of 52428800 bytes or more goes to the large-file dialog. Otherwise
	 * a sync download starts into the cache directory plus the path's last segment:
	 * ".../share/a.pdf" becomes the cache directory plus "a.pdf".
	 */
	private void downloadFile(String path) {
		String urlDownload = path;
		if (mDownLoadHelper.containsDownloadURL(urlDownload)) {
			mCancelCache = true;
			mDownLoadHelper.cancelTask(true);
			return;
		}
		if (urlDownload != null
				&& mDownLoadHelper.containsDownloadURL(mCurrentUrl)
				&& !mDownLoadHelper.containsDownloadURL(urlDownload)) {
			showToast(getString(R.string.downloading_file));
			return;
		}
		String dirName = CommonUtil.getCachePath();
		File f = new File(dirName);
		if (!f.exists()) {
			f.mkdir();
		}

		String newFilename = urlDownload.substring(urlDownload
				.lastIndexOf("/") + 1);
		newFilename = dirName + newFilename;
		File file = new File(newFilename);
		if (!mDownLoadHelper.containsDownloadURL(urlDownload)
				&& file.exists()) {
			mDownLoadHelper.cancelTask(true);
			openDownloadFile(file.getPath(), null);
		} else {
			long maxSize = 52428800L;
			if ((fileSize < maxSize) && !canOpenFile(newFilename)) {
				showToast(getString(R.string.netstorage_formate_support_error));
				return;
			} else if (fileSize >= maxSize) {
				showDialog(file_name);
				return;
			}
			
			// mCurrentUrl marks the running download for the checks above; mDownLoadClick makes
			// its success result open the file.
			mDownLoadHelper.smbFileDownload = true;
			mCurrentUrl = urlDownload;
			showToast(getString(R.string.netstorage_file_waiting));
			if (smbAdapter != null) {
				smbAdapter.setPath(path);
				smbAdapter.notifyDataSetChanged();
			}
			mDownLoadClick = true;
			mDownLoadHelper.syncDownLoadFile(urlDownload, newFilename, this);
		}
	}

	/**
	 * Starts a SearchTask for path. On first entry the progress dialog is scheduled one second
	 * out, so a fast listing cancels it before it shows, and the menu is disabled meanwhile.
	 */
	private void searchFile(String path) {
		if (isFirstEnter) {
			mShowMenuDlg = false;
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS_MSG, 1 * 1000);
		}
		// Only one listing runs at a time. A request made while a task is pending or running is
		// dropped, not queued, unless that task was cancelled when its screen was destroyed.
		if (task == null || task.getStatus().equals(AsyncTask.Status.FINISHED)
				|| task.isCancelled()) {
			task = new SearchTask();
			task.execute(new String[] { path });
		}
	}

	/**
	 * Ignored while a listing runs. Otherwise it goes up one level, or at the root it clears the
	 * saved scroll stack and finishes. Two back presses that land on the same entry count and the
	 * same title are treated as a lost server and close the screen.
	 */
	@Override
	public void onBackPressed() {
		if (mTaskIsRunning) {
			showToast(getString(R.string.loading_files));
			return;
		}
		backPressed = true;
		if (smbAdapter != null && smbAdapter.getCount() != 0
				&& smbAdapter.getCount() == first_back_press_List_count) {
			boolean serverDisconnect = checkServerDisConnect();
			if (serverDisconnect) {
				showToast(getString(R.string.smb_server_disconnect_tip));
				finish();
				return;
			}
		}
		emptyll.setVisibility(View.GONE);
		if (currentPath != null && !currentPath.equals(rootPath)) {
			mListView.canStartAnim(false);
			if (currentPath != null) {
				Log.d("LPFBACK", "current folder Path is " + maskCredentials(currentPath));
				if (parentPath != null) {
					if (parentPath.equals("smb://")) {
						searchFile(rootPath);
					} else {
						searchFile(parentPath);
					}
				} else {
					if (currentPath != null && currentPath.contains("/")) {
						parentPath = currentPath.substring(0,
								currentPath.lastIndexOf("/"));
						Log.d("LPFBACK", "parentPath is " + maskCredentials(parentPath));
						parentPath = parentPath.substring(0,
								parentPath.lastIndexOf("/") + 1);
						Log.d("LPFBACK", "parentPath is " + maskCredentials(parentPath));
						if (parentPath == null) {
							finish();
						}
						if (parentPath.equals("smb://")) {
							searchFile(rootPath);
						} else {
							searchFile(parentPath);
						}
					}
				}
			}
			// One second later the title is reset to the host name if currentPath is then the
			// root; SearchTask rewrites currentPath while going back.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d("LPFBACK", "current path after 1 second is "
							+ maskCredentials(currentPath));
					if (currentPath.equals(rootPath)) {
						setTitleCheck(mSmbHost);
					}
				}
			}, 1000);
			// Recorded for the next back press, which compares the count against it before
			// checking for a lost server.
			first_back_press_List_count = smbAdapter.getCount();
		} else {
			mPreviousPath = null;
			mScrollPositionList.clear();
			mListState.clear();
			finish();
		}
	}

	/**
	 * True when the last two titles set are equal, that is, a back step showed the same title
	 * again. With fewer than two titles the result is false.
	 */
	private boolean checkServerDisConnect() {
		boolean result = false;
		if (!titleList.isEmpty()) {
			if (titleList.size() >= 2) {
				for (int i = 0; i < titleList.size(); i++) {
					Log.d("FileManager --  SmbMainActivity", "title" + i + "  "
							+ titleList.get(i));
				}
				if (titleList.get(titleList.size() - 1).equals(
						titleList.get(titleList.size() - 2))) {
					Log.d("FileManager --  SmbMainActivity", "title1 "
							+ titleList.get(titleList.size() - 1) + "  title2 "
							+ titleList.get(titleList.size() - 2));
					result = true;
				}
			}
		}
		return result;
	}

	// Hides "user:password@" of an smb URL, plain or encoded, before it is logged
	private static String maskCredentials(String url) {
		if (url == null) {
			return null;
		}
		return url.replaceAll("smb://[^/@]*@", "smb://").replaceAll(
				"smb=[^/]*?%40", "smb=");
	}

	private void showToast(String toast) {
		Toast.makeText(SmbMainActivity.this, toast, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Plays an audio file through its HTTP URL. If map holds the folder's list with entries and no
	 * video among them, the player starts at once with the clicked file's cached subtitles copied
	 * onto the item. Otherwise the parent folder is relisted in audio mode and onPostExecute
	 * starts the player.
	 */
	private void gotoPlayMusic(SmbFileWraper sf, int pos) {
		loadAudio = true;
		String path = sf.getParent();
		String smbPath = sf.getPath().substring(6);
		try {
			smbPath = Uri.encode(smbPath, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = httpReq + smbPath;
		Log.d("FileManager --  SmbMainActivity", "url: " + maskCredentials(url));
		mCurAudioItem = new VideoBean();
		mCurAudioItem.filename = sf.getName();
		mCurAudioItem.path = url;
		mCurAudioItem.mimeType = mimeType;
		boolean needSearch = true;
		for (String key : map.keySet()) {
			if (key.equals(currentPath)) {
				// An empty current list forces a relisting even when the folder is in map.
				if (mCurVideoList.size() ==0) {
					searchFile(path);
					return;
				}
				mCurVideoList = map.get(currentPath);
				for (VideoBean vBean : mCurVideoList) {
					// A list built in video mode would give the wrong playlist, so any video entry
					// forces a relisting.
					if (vBean.mimeType.startsWith("video")) {
						searchFile(path);
						return;
					} else {
						if (vBean.filename.equals(mCurAudioItem.filename)) {
							mCurAudioItem.subtitles = vBean.subtitles;
							break;
						}
					}
				}
				needSearch = false;
				break;
			}
		}
		if (!needSearch) {
			mHandler.sendEmptyMessage(START_AUDIO_MSG);
			loadAudio = false;
		} else {
			searchFile(path);
		}
	}

	/**
	 * Video counterpart of gotoPlayMusic. It reuses a cached list with entries and no audio among
	 * them, copying the clicked file's subtitles, or relists the parent folder in video mode.
	 */
	private void gotoPlayVideo(SmbFileWraper sf, int pos) {
		loadVideo = true;
		String path = sf.getParent();
		String smbPath = sf.getPath().substring(6);
		try {
			smbPath = Uri.encode(smbPath, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = httpReq + smbPath;
		Log.d("FileManager --  SmbMainActivity", "url: " + maskCredentials(url));
		mCurVideoItem = new VideoBean();
		mCurVideoItem.filename = sf.getName();
		mCurVideoItem.path = url;
		mCurVideoItem.mimeType = mimeType;
		boolean needSearch = true;
		for (String key : map.keySet()) {
			if (key.equals(currentPath)) {
				if (mCurVideoList.size() == 0) {
					searchFile(path);
					return;
				}
				mCurVideoList = map.get(currentPath);
				for (VideoBean vBean : mCurVideoList) {
					if (vBean.mimeType.startsWith("audio")) {
						searchFile(path);
						return;
					} else {
						if (vBean.filename.equals(mCurVideoItem.filename)) {
							mCurVideoItem.subtitles = vBean.subtitles;
							break;
						}
					}
				}
				needSearch = false;
				break;
			}
		}
		if (!needSearch) {
			mHandler.sendEmptyMessage(START_VIDEO_MSG);
			loadVideo = false;
		} else {
			searchFile(path);
		}
	}

	/**
	 * Images always relist the parent folder in image mode; the position and name are kept for the
	 * picture player.
	 */
	private void gotoPlayImage(SmbFileWraper sf, int position) {
		loadImage = true;
		mCurImagePosition = position;
		mCurImageName = sf.getName();
		String path = sf.getParent();
		searchFile(path);
	}

	/**
	 * Ignores views that are not on screen. Clicking a credential field first sends BACK if that
	 * field is already editing, then moves the focus frame to it and sends ENTER to start editing.
	 */
	@Override
	public void onClick(View v) {
		if (!v.isShown()) {
			return;
		}
		int i = v.getId();
		if (i == R.id.smb_connect_login_btn) {
			doAdressConnect();
		} else if (i == R.id.smb_connect_adress) {
			if(smb_adress.hasFocus()){
				smb_adress.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			onFocusedViewChanged(2000);
			smb_adress.onKeyDown(KeyEvent.KEYCODE_ENTER, null);
		} else if (i == R.id.smb_connect_user) {
			if(smb_user.hasFocus()){
				smb_user.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			onFocusedViewChanged(2002);
			smb_user.onKeyDown(KeyEvent.KEYCODE_ENTER, null);
		} else if (i == R.id.smb_connect_pwd) {
			if (smb_pwd.hasFocus()) {
				smb_pwd.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			onFocusedViewChanged(2003);
			smb_pwd.onKeyDown(KeyEvent.KEYCODE_ENTER, null);
		} else if (i == R.id.smb_connect_user_btn) {
			doUserConnect();
		}
	}

	/**
	 * Creates the progress dialog once and reuses it; BACK on the dialog finishes the whole
	 * screen. Returns null while the activity is finishing.
	 */
	private AlertDialog getProgressDlg(String t) {
		if (isFinishing()) {
			return null;
		}
		if (mProgressDlg == null) {
			mProgressDlg = LetvDialogUtils.showProgressTextDialog(this, t);
		}
		mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return false;
			}
		});
		mProgressDlg.show();
		return mProgressDlg;
	}

	/**
	 * Checks the network, then validates the typed host. Empty input, anything shorter than 7
	 * characters and input failing CommonUtil.checkRegex are rejected. A valid host has its root
	 * listed without credentials.
	 */
	private void doAdressConnect() {
		if (!CommonUtil.checkNetState(SmbMainActivity.this)) {
			showToast(getString(R.string.netstorage_network_error));
		} else {
			mSmbHost = smb_adress.getEditString().trim();
			if (mSmbHost == null || mSmbHost.equals("")) {
				showToast(getString(R.string.smb_ip_input_null_tip));
				smb_adress.showWarningIndicator(true);
			} else {
				smb_adress.showWarningIndicator(false);

				if (mSmbHost.length() >= 7
						&& CommonUtil.checkRegex(mSmbHost,
								"smb")) {
					String ipValue = mSmbHost;
					searchFile("smb://" + ipValue + "/");
					rootPath = "smb://" + mSmbHost + "/";
					currentPath = rootPath;
					currentFolderName = mSmbHost;
				} else {
					showToast(getString(R.string.smb_ip_input_error_tip));
				}
			}
		}
	}

	/**
	 * Reads the credential panel and retries; both fields must be non-empty. Each is Uri-encoded,
	 * so a user "a@b" is sent as "a%40b" inside "user:password@". After a denial inside the host
	 * only currentPath is retried; otherwise the host root becomes the new rootPath and the
	 * attempt is counted.
	 */
	private void doUserConnect() {
		if (userConnectTime >= 1) {
			isSecondUserConnect = true;
		}
		smbExceptionOccure = false;
		mSmbUser = smb_user.getEditString().trim();
		mSmbPassword = smb_pwd.getEditString();
		if (mSmbUser == null || mSmbUser.length() <= 0
				|| mSmbUser.equals("")) {
			mHandler.removeMessages(SHOW_PROGRESS_MSG);
			showToast(getString(R.string.netstorage_user_input_null_tip));
			onFocusedViewChanged(2002);
			smb_user.showWarningIndicator(true);
		} else if (mSmbPassword == null || mSmbPassword.length() <= 0
				|| mSmbPassword.equals("")) {
			mHandler.removeMessages(SHOW_PROGRESS_MSG);
			showToast(getString(R.string.netstorage_pwd_input_null_tip));
			onFocusedViewChanged(2003);
			smb_pwd.showWarningIndicator(true);
		} else {
			smb_user.showWarningIndicator(false);
			smb_pwd.showWarningIndicator(false);
			String userInfo = Uri.encode(mSmbUser) + ":"
					+ Uri.encode(mSmbPassword) + "@";
			if (persionDennyConnect) {
				searchFile("smb://" + userInfo
						+ maskCredentials(currentPath).substring("smb://".length()));
				// Retrying at the host's own root counts as first entry again, so a success saves
				// the device record.
				if (mSmbHost.equalsIgnoreCase(currentFolderName)) {
					isFirstEnter = true;
				}
			} else {
				searchFile("smb://" + userInfo + mSmbHost + "/");
				rootPath = "smb://" + userInfo + mSmbHost + "/";
				currentPath = rootPath;
				currentFolderName = mSmbHost;
				userConnectTime += 1;
			}
		}
	}

	/**
	 * 焦点更新
	 * 
	 * @param indexOfFocusedView
	 */
	private void onFocusedViewChanged(int indexOfFocusedView) {
		Log.d("LPFKEY", "index is " + indexOfFocusedView);
		// Edit-field offsets are applied first; the two button cases replace them with button
		// offsets.
		Resources res = getResources();
		mFocusViewButton.setSizeOffset(
				(int) res.getDimension(R.dimen.smb_edit_offw),
				(int) res.getDimension(R.dimen.smb_edit_offh));
		mFocusViewButton.setLayoutOffset(
				(int) res.getDimension(R.dimen.smb_edit_offx),
				(int) res.getDimension(R.dimen.smb_edit_offy));
		// 2000 targets the address field, 2001 its connect button, 2002 the user field, 2003 the
		// password field and 2004 the user connect button. 2002 and 2003 do nothing unless the
		// credential panel is visible, and any other code throws IllegalArgumentException.
		switch (indexOfFocusedView) {
		case 2000:
			mFocusViewButton.moveFocus(smb_adress);
			smb_adress.setFocus(true);
			smb_user.setFocus(false);
			smb_pwd.setFocus(false);
			adress_connect.setFocusable(false);
			user_connect.setFocusable(false);
			break;
		case 2002:
			if (user_ll.getVisibility() == View.VISIBLE) {
				mFocusViewButton.moveFocus(smb_user);
				smb_user.setFocus(true);
				smb_user.setFocusable(true);
				smb_adress.setFocus(false);
				smb_pwd.setFocus(false);
				smb_pwd.setFocusable(false);
				adress_connect.setFocusable(false);
				user_connect.setFocusable(false);
			}
			break;
		case 2003:
			if (user_ll.getVisibility() == View.VISIBLE) {
				mFocusViewButton.moveFocus(smb_pwd);
				smb_pwd.setFocus(true);
				smb_pwd.setFocusable(true);
				smb_adress.setFocus(false);
				smb_user.setFocus(false);
				smb_user.setFocusable(false);
				adress_connect.setFocusable(false);
				user_connect.setFocusable(false);
			}
			break;
		case 2004:
			mFocusViewButton.setSizeOffset(
					(int) res.getDimension(R.dimen.smb_button_offw),
					(int) res.getDimension(R.dimen.smb_button_offh));
			mFocusViewButton.setLayoutOffset(
					(int) res.getDimension(R.dimen.smb_button_offx),
					(int) res.getDimension(R.dimen.smb_button_offy));
			mFocusViewButton.moveFocus(user_connect);
			user_connect.setFocusable(true);
			user_connect.requestFocus();
			smb_adress.setFocus(false);
			smb_user.setFocus(false);
			smb_pwd.setFocus(false);
			adress_connect.setFocusable(false);
			break;
		case 2001:
			mFocusViewButton.setSizeOffset(
					(int) res.getDimension(R.dimen.smb_button_offw),
					(int) res.getDimension(R.dimen.smb_button_offh));
			mFocusViewButton.setLayoutOffset(
					(int) res.getDimension(R.dimen.smb_button_offx),
					(int) res.getDimension(R.dimen.smb_button_offy));
			mFocusViewButton.moveFocus(adress_connect);
			smb_adress.setFocus(false);
			adress_connect.setFocusable(true);
			adress_connect.requestFocus();
			smb_user.setFocus(false);
			smb_pwd.setFocus(false);
			user_connect.setFocusable(false);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Maps D-pad keys onto the login form through onFocusedViewChanged. DOWN goes from the address
	 * field to its button and from user to password to the user button, and UP goes back. ENTER
	 * edits the focused field or connects. MENU opens the menu dialog and returns false, so the
	 * key is not reported as consumed; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key first makes the list content focusable and focused again.
		if (mListView != null) {
			mListView.setContentFocusable(true);
			mListView.requestFocus2();
		}
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (!smb_adress.isEditorActivated()) {
				if (smb_adress.hasFocus() && !smb_adress.isEditorActivated()) {
					// Once a listing has entries, the address button is no longer a DOWN target.
					if (!moveFocus) {
						onFocusedViewChanged(2001);
					}
				} else if (smb_user.hasFocus()
						&& !smb_user.isEditorActivated()) {
					onFocusedViewChanged(2003);
				} else if (smb_pwd.hasFocus() && !smb_pwd.isEditorActivated()) {
					onFocusedViewChanged(2004);
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (!smb_adress.hasFocus()) {
				if (adress_connect.isFocused()) {
					onFocusedViewChanged(2000);
				} else if (smb_pwd.hasFocus() && !smb_pwd.isEditorActivated()) {
					onFocusedViewChanged(2002);
				} else if (user_connect.isFocused()) {
					onFocusedViewChanged(2003);
				}
			}
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (smb_adress.isShown() && smb_adress.hasFocus()
					&& !smb_adress.isEditorActivated()) {
				smb_adress.showWarningIndicator(false);
				smb_adress.onKeyDown(keyCode, event);
			} else if (adress_connect.isFocused()) {
				doAdressConnect();
			} else if (smb_user.isShown() && smb_user.hasFocus()
					&& !smb_user.isEditorActivated()) {
				smb_user.showWarningIndicator(false);
				smb_user.onKeyDown(keyCode, event);
			} else if (smb_pwd.isShown() && smb_pwd.hasFocus()
					&& !smb_pwd.isEditorActivated()) {
				smb_pwd.showWarningIndicator(false);
				smb_pwd.onKeyDown(keyCode, event);
			} else if (user_connect.isFocused()) {
				doUserConnect();
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			dokeyMenu(mListView.getSelectedItemPosition());
			result = false;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Shows a title cut to 20 characters with slashes removed and appends it to titleList, so
	 * "Documents/" shows as "Documents". Null or empty input changes nothing.
	 */
	private void setTitleCheck(String s) {
		if (s != null && s.length() > 0 && !s.equals("")) {
			if (s.length() > 20) {
				s = s.substring(0, 20);
			}
			s = s.replace("/", "");
			mTextTitle.setText(s);
			titleList.add(s);
		}
	}

	/**
	 * 菜单按键操作
	 * 
	 * @param pos
	 */
	private void dokeyMenu(int pos) {
		// The menu opens only when no first listing is pending and neither the step panel nor the
		// credential panel is visible. For an entry, the dialog gets the download service and
		// path, and allows download for files only; on an empty position it opens without them.
		if (mShowMenuDlg && buildConnectStep.getVisibility() != View.VISIBLE
				&& user_ll.getVisibility() != View.VISIBLE) {
			SmbFileWraper smb = (SmbFileWraper) mListView.getItemAtPosition(pos);
			mMenuActionDialog = new MenuActionDialog(this, R.style.MenuDialog,
					smb);
			mMenuActionDialog.canSortByTime(false);
			mMenuActionDialog.setOnEventChangedListener(this);
			FileUtil.lightFocus(mFocusView, false);
			mMenuActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// While the disk chooser is open the focus stays dimmed; onActivityResult
					// lights it again.
					if (!mShowSelectView) {
						FileUtil.lightFocus(mFocusView, true);
					}
					mShowSelectView = false;
				}
			});
			if (smb == null) {
				mMenuActionDialog.show();
			} else {
				mMenuActionDialog.setDownloadService(mDownloadService,
						smb.getPath());
				mMenuActionDialog.isRoot(false);
				mMenuActionDialog.isDisk(false);
				mMenuActionDialog.canUpload(false);
				mMenuActionDialog.canCopy(false);
				mMenuActionDialog.isRemote(true);
				mMenuActionDialog.canDownload(smb.isDirctory() ? false : true);
				mMenuActionDialog.show();
			}
		}
	}

	/**
	 * Tears down in order: the progress dialog, a running listing, and the cache download and its
	 * helper. It then deletes the cache directory, stops the smb service, unbinds the download
	 * service and closes the menu dialog.
	 */
	@Override
	protected void onDestroy() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
		// cancel(false) does not interrupt the thread, but it lets a later searchFile start a new
		// task.
		if (mTaskIsRunning && task != null) {
			task.cancel(false);
		}
		mDownLoadHelper.cancelTask(true);
		mDownLoadHelper.unregisterCallBack(1, SmbMainActivity.this);
		mDownLoadHelper.removeAll();
		mDownLoadHelper.unInit();
		// Recursively removes the "/cache/" directory under external storage and everything in it.
		String dName = Environment.getExternalStorageDirectory() + "/cache/";
		File f = new File(dName);
		delete(f);
		FileUtil.stopSmbService(SmbMainActivity.this);
		unbindService(this);
		if (mMenuActionDialog != null) {
			mMenuActionDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 14: when the returned operation is "net_open_folder", the folder named in the
		// extras becomes current and is listed.
		if (requestCode == 14) {
			if (resultCode == Activity.RESULT_OK) {
				String operation = data
						.getStringExtra("operation_open");
				if (operation.equals("net_open_folder")) {
					String folderPath = data
							.getStringExtra("file_url");
					String folderName = data
							.getStringExtra("file_name");
					setTitleCheck(folderName);
					parentPath = data.getStringExtra("smb_parent_path");
					currentPath = folderPath;
					currentFolderName = folderName;
					Log.d("FileManager --  SmbMainActivity", "cunrrentpath is "
							+ maskCredentials(currentPath) + "     cunrrentFolderNmae is "
							+ folderName + "       parentPath is "
							+ maskCredentials(parentPath));
					searchFile(folderPath);
				}
			}
		} else if (requestCode == 1002) {
			// Result of the disk chooser started by showSelectDisk
			FileUtil.lightFocus(mFocusView, true);
			mShowSelectView = false;
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String disk = data
							.getStringExtra("com.letv.downloads.EXTRA_TARGET");
					if (!TextUtils.isEmpty(disk)) {
						// Files go into a Download folder on the chosen disk, which is created if
						// missing.
						File file = new File(disk + "/Download/");
						if (!file.exists()) {
							boolean make = file.mkdir();
							if (!make) {
								showToast(getString(R.string.fail_to_create_folder));
								return;
							}
						}
						String tmpPath = file_url.substring(6);
						String url = "http://" + FileUtil.ip + ":" + FileUtil.port + "/"
								+ "smb/" + tmpPath;
						// 编码地址，但保留 ':' 和 '/'
						url = Uri.encode(url).replace("%3A", ":").replace("%2F",
								"/");
						DownloadManager.Request req = new DownloadManager.Request(
								Uri.parse(url));
						req.setDestinationUri(Uri.parse("file://" + disk
								+ "/Download/"
								+ FileUtil.escapeUrlString(file_name)));
						req.allowScanningByMediaScanner();
						DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						try {
							// A positive download id posts TRANS_DEL_LOAD_RESULT_MSG with arg1 set
							// to 1, which shows the download dialog. If enqueue throws, the URL
							// goes to any viewer, and if that fails too, a toast reports that
							// there is no download provider.
							if (manager.enqueue(req) > 0) {
								Message msg = mHandler
										.obtainMessage(TRANS_DEL_LOAD_RESULT_MSG);
								msg.arg1 = 1;
								msg.sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
							try {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								startActivity(i);
							} catch (Exception ex) {
								ex.printStackTrace();
								Toast.makeText(getApplicationContext(),
										R.string.toast_no_download_provider, 0)
										.show();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 根据path计算出 listView当前可见区域的起始位置
	 * 
	 * @param path
	 * @return 起始位置的下标
	 */
	private int computeScrollPosition(String path) {
		int pos = 0;
		// Refreshing the same path keeps the current selection.
		if (path != null && path.equals(mPreviousPath)) {
			pos = mListView.getSelectedItemPosition();
		} else {
			if (mPreviousPath != null) {
				// Going deeper pushes the previous path with its selection and view state, or
				// updates the top entry if it already belongs to the previous path. The new folder
				// starts at 0, except in that update case.
				if (path.startsWith(mPreviousPath)) {
					int firstVisiblePosition = mListView.getFirstVisiblePosition();
					if (mScrollPositionList.size() == 0 || !mPreviousPath.equals(mScrollPositionList.get(mScrollPositionList.size() - 1).path)) {
						firstVisiblePosition = mListView.getSelectedItemPosition();
						mScrollPositionList.add(new PathScrollPositionItem(
								mPreviousPath, firstVisiblePosition));
						mListState.add(mListView.getCurrentView().onSaveInstanceState());
					} else {
						mScrollPositionList
								.get(mScrollPositionList.size() - 1).pos = firstVisiblePosition;
						pos = firstVisiblePosition;
						if (mListState.size() > 0) {
							mListState.remove(mListState.size() - 1);
						}
						mListState.add(mListView.getCurrentView().onSaveInstanceState());
					}
				} else {
					int i = 0;
					for (; i < mScrollPositionList.size(); i++) {
						if (!path.startsWith(mScrollPositionList.get(i).path))
							break;
					}
					if (i > 0)
						pos = mScrollPositionList.get(i - 1).pos;
					if (i > 0 && i <= mListState.size()) {
						final Parcelable state = mListState.get(i - 1);
						// Posted so the state is restored after the list has taken the new data.
						mListView.post(new Runnable() {
							@Override
							public void run() {
								mListView.getCurrentView().onRestoreInstanceState(state);
							}
						});
					}
					for (int j = mScrollPositionList.size() - 1; j >= i - 1
							&& j >= 0; j--) {
						mScrollPositionList.remove(j);
						if (j < mListState.size())
							mListState.remove(j);
					}
				}
			}
			mPreviousPath = path;
		}
		return pos;
	}

	/**
	 * Keeps only one credential field editing. Activating one sends BACK to the other and moves
	 * the focus frame onto the active one if it lacks focus.
	 */
	@Override
	public void onEditorActivated(View v, boolean isActive) {
		if (isActive && smb_user_edit == v) {
			if (smb_pwd.hasFocus()) {
				smb_pwd.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			if (!smb_user_edit.hasFocus()) {
				onFocusedViewChanged(2002);
			}
		} else if (isActive && smb_pwd_edit == v) {
			if (smb_user.hasFocus()) {
				smb_user.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
			if (!smb_pwd_edit.hasFocus()) {
				onFocusedViewChanged(2003);
			}
		}
	}

	/**
	 * Advances the step indicator to the credential stage: step 2 is marked done and step 3
	 * highlighted. The address panel is replaced by the credential panel, with focus on the user
	 * field.
	 */
	private void setStepIv() {
		emptyll.setVisibility(View.GONE);
		step2_iv.setVisibility(View.VISIBLE);
		step2_tv.setText(R.string.build_connect_step_success_2);
		step2_bg.setBackgroundResource(R.drawable.ic_filemanager_remote_step_bg_default);
		step3_bg.setBackgroundResource(R.drawable.ic_filemanager_remote_step_bg_selected);
		connect_ll.setVisibility(View.GONE);
		mMenuPrompt.setVisibility(View.INVISIBLE);
		user_ll.setVisibility(View.VISIBLE);
		if (user_ll.getVisibility() == View.VISIBLE) {
			smb_user.post(new Runnable() {
				@Override
				public void run() {
					mFocusViewButton.setAnthorView(smb_user);
				}
			});
		}
		onFocusedViewChanged(2002);
	}

	/**
	 * All key events are dropped while mFocusView.canMove() is false.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!mFocusView.canMove()) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The service interface is kept for the menu dialog's downloads.
		mDownloadService = IDownLoadService.Stub.asInterface(service);
		mHandler.sendEmptyMessage(STOP_LOAD_FILES_MSG);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mDownloadService = null;
	}

	/**
	 * Posted to the UI thread; no toast while the screen is paused.
	 */
	@Override
	public void lowStorage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!mOnPause) {
					showToast(getString(R.string.not_enough_space));
				}
			}
		});
	}

	/**
	 * Stores the choice under "type_sort" in the package-named preferences. It then rebuilds the
	 * list at position 0 without the open animation and shows the selection tip after layout.
	 */
	@Override
	public void onSortChanged(int flag) {
		SharedPreferences pre = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		pre.edit().putInt("type_sort", flag).commit();
		mListView.canStartAnim(false);
		changeList(0);
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.displaySelectionTip(true);
			}
		});
	}

	/**
	 * Stores the choice under "type_screening", then rebuilds the list at position 0 the same way
	 * as onSortChanged.
	 */
	@Override
	public void onScreeningChanged(int flag) {
		SharedPreferences pre = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		pre.edit().putInt("type_screening", flag).commit();
		mListView.canStartAnim(false);
		changeList(0);
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.displaySelectionTip(true);
			}
		});
	}

	/**
	 * 按照类型、排序刷新列表
	 */
	public void changeList(int pos) {
		// Filters smbwList with FileUtil.getScreeningList, sorts the result and hands it to the
		// view. The first call uses adjustView; later ones refresh the adapter and select pos. The
		// empty view shows only when the result is empty and neither login panel is visible.
		ArrayList list = FileUtil
				.getScreeningList(this, smbwList);
		list = FileUtil.getSortList(this, list, false);
		if (mFirstFresh) {
			mListView.adjustView(false, true, pos, list);
			mFirstFresh = false;
		} else {
			mListView.refreshAdapter(list);
			mListView.setSelection(pos);
		}
		if (list.size() == 0 && user_ll.getVisibility() != View.VISIBLE
				&& connect_ll.getVisibility() != View.VISIBLE) {
			emptyll.setVisibility(View.VISIBLE);
		} else {
			emptyll.setVisibility(View.GONE);
		}
	}

	/**
	 * 操作按钮点击回调函数
	 */
	@Override
	public void onOperationChanged(int operation, Object data) {
		// Operation 6 starts a download to a chosen disk. It is refused while the file is being
		// opened through the cache. Otherwise file_url, file_name and fileSize are recorded for
		// onActivityResult and the disk chooser opens, after a confirmation if the download
		// container already lists the URL as finished. Other operations are ignored.
		switch (operation) {
		case 6:
			try {
				SmbFileWraper smb = (SmbFileWraper) data;
				if (mDownLoadHelper.containsDownloadURL(smb.getPath())) {
					showToast(getString(R.string.file_is_opening));
					break;
				}
				file_url = smb.getPath();
				file_name = smb.getName();
				fileSize = smb.getSize();
				String tmpPath = file_url.substring(6);
				String url = "http://" + FileUtil.ip + ":" + FileUtil.port + "/" + "smb/"
						+ tmpPath;
				NetDownloadContainer container = NetDownloadContainer
						.getInstance();
				if (container.containsFinished(url)) {
					DlnaFileInfo info = new DlnaFileInfo();
					info.url = url;
					info.fileName = smb.getName();
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.toast_task_exists);
					builder.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface diaog,
										int which) {
									showSelectDisk();
									diaog.dismiss();
								}
							});
					builder.setNegativeButton(R.string.dlna_permission_dialog_nig,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface diaog,
										int which) {
									diaog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					showSelectDisk();
				}
			} catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();
				showToast(getString(R.string.toast_no_download_provider));
			}
			break;
		}
	}

	/**
	 * 选择磁盘
	 */
	private void showSelectDisk() {
		// Starts the disk chooser with the file size and name; the result arrives in
		// onActivityResult under request code 1002. mShowSelectView keeps the focus dimmed until
		// then.
		Intent in = new Intent();
		in.setAction("com.letv.downloads.CHOOSE_DISK");
		in.putExtra("com.letv.downloads.EXTRA_FILE_SIZE", fileSize);
		in.putExtra("com.letv.downloads.EXTRA_FILE_NAME", file_name);
		startActivityForResult(in, 1002);
		mShowSelectView = true;
	}

	@Override
	public void onListTypeChanged(int listType) {
		// Saved view states are dropped, so later back navigation restores none taken before the
		// switch.
		mListState.clear();
		mListView.switchListType(listType);
		FileUtil.lightFocus(mFocusView, false);
	}

	/**
	 * QUERY_DOWNLOAD_PROVIDER rebuilds NetDownloadContainer from the provider: unfinished items by
	 * URL, finished ones with their info. While any are pending, STOP_LOAD_FILES_MSG is queued 3
	 * seconds ahead. The adapter is then refreshed to show the new state.
	 */
	@Override
	public void onTaskFinished(DownloadTask.Operation opt, int result,
			List<DownloadFileInfo> infoList) {
		switch (opt) {
		case QUERY_DOWNLOAD_PROVIDER:
			NetDownloadContainer container = NetDownloadContainer
					.getInstance();
			container.cleanDownloadContainer();
			container.clearFinished();
			if (infoList != null) {
				for (DownloadFileInfo info : infoList) {
					if (!info.isProviderFinished()) {
						container.addSMBItem(info.url);
					} else {
						container.addFinishedItem(info.url, info);
					}
				}
			}
			if (container.isDownloadEmpty()) {
				mHandler.removeMessages(STOP_LOAD_FILES_MSG);
			} else {
				mHandler.sendEmptyMessageDelayed(STOP_LOAD_FILES_MSG, 3 * 1000);
			}
			if (smbAdapter != null) {
				smbAdapter.notifyDataSetChanged();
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
	 * Lists one smb folder per run. doInBackground builds the new entry list and, in a media mode,
	 * the playlist; errors set flags and post UI reactions. onPostExecute applies the result on
	 * the UI thread.
	 */
	class SearchTask extends AsyncTask<String, Void, Void> {
		String mPath;
		int retryCount = 0;
		/**
		 * Set for SMB errors after first entry; onPostExecute then keeps the old listing.
		 */
		boolean mSMBError = false;
		/**
		 * Result of doInBackground; it stays null when the listing returned early or threw before
		 * the list was built.
		 */
		ArrayList<SmbFileWraper> mList = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTaskIsRunning = true;
		}

		@Override
		protected Void doInBackground(String... params) {
			if (!isCancelled()) {
				try {
					mPath = params[0];
					SmbFile smbFile = new SmbFile(params[0]);
					// When going back, the folder name and paths are taken from the listed URL,
					// because onBackPressed passes only the target path.
					if (backPressed) {
						currentFolderName = smbFile.getName();
						Log.d("LPFBACK", "current folder name is "
								+ currentFolderName);
						currentPath = smbFile.getPath();
						parentPath = smbFile.getParent();
					}
					ArrayList<SmbFile> dirList = new ArrayList<SmbFile>();
					ArrayList<SmbFile> fileList = new ArrayList<SmbFile>();
					SmbFile[] fs = null;
					try {
						fs = smbFile.listFiles();
					} catch (SmbAuthException sae) {
						mHandler.removeMessages(SHOW_PROGRESS_MSG);
						sae.printStackTrace();
						smbExceptionOccure = true;
						smbExceptionStr = sae.getMessage();
						if (smbExceptionStr != null
								&& smbExceptionStr.contains("Access is denied")) {
							mAccessError = true;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									showToast(getString(R.string.access_denied));
								}
							});
							return null;
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (isFirstEnter) {
									if (isSecondUserConnect
											|| userConnectTime >= 1) {
										mLoginError = true;
										showToast(getString(R.string.netstorage_uname_pwd_error));
									}
									if (CommonUtil.checkIsEnglish(SmbMainActivity.this)) {
										smb_user_tip
												.setText(getString(R.string.netstorage_input_tip_suf)
														+ getString(R.string.smb_connect_title)
														+ "("
														+ mSmbHost
														+ ")");
									} else {
										smb_user_tip
												.setText(getString(R.string.smb_input_tip_pre)
														+ "\""
														+ mSmbHost
														+ "\""
														+ getString(R.string.netstorage_input_tip_suf));
									}
									setStepIv();
								} else {
									if (!smb_user.getEditString().trim()
											.isEmpty()
											&& !smb_pwd.getEditString().trim()
													.isEmpty()) {
										showToast(getString(R.string.netstorage_uname_pwd_error));
									}
									if (CommonUtil.checkIsEnglish(SmbMainActivity.this)) {
										smb_user_tip
												.setText(getString(R.string.netstorage_input_tip_suf)
														+ getString(R.string.smb_connect_title)
														+ "("
														+ mSmbHost
														+ ")");
									} else {
										smb_user_tip
												.setText(getString(R.string.smb_input_tip_pre)
														+ "\""
														+ mSmbHost
														+ "\""
														+ getString(R.string.netstorage_input_tip_suf));
									}
									setStepIv();
									persionDennyConnect = true;
								}
							}
						});
					} catch (NullPointerException e) {
						e.printStackTrace();
						mHandler.removeMessages(SHOW_PROGRESS_MSG);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (isSecondUserConnect || userConnectTime >= 1) {
									mLoginError = true;
									mHandler.removeMessages(SHOW_PROGRESS_MSG);
									showToast(getString(R.string.netstorage_uname_pwd_error));
								}
								if (CommonUtil.checkIsEnglish(SmbMainActivity.this)) {
									smb_user_tip
											.setText(getString(R.string.netstorage_input_tip_suf)
													+ getString(R.string.smb_connect_title)
													+ "("
													+ mSmbHost
													+ ")");
								} else {
									smb_user_tip
											.setText(getString(R.string.smb_input_tip_pre)
													+ "\""
													+ mSmbHost
													+ "\""
													+ getString(R.string.netstorage_input_tip_suf));
								}
								setStepIv();
							}
						});
					}
					// fs stays null after a caught error, so mList ends up an empty list.
					if (fs != null) {
						mCurVideoList = new ArrayList<VideoBean>();
						if (!mCurItems.isEmpty())
							mCurItems.clear();
						for (SmbFile f : fs) {
							// Hidden entries and printer shares are skipped.
							if (!f.isHidden()
									&& f.getType() != SmbFile.TYPE_PRINTER) {
								if (f.isDirectory()) {
									dirList.add(f);
								} else {
									// Only one media mode is applied per listing, checked as
									// image, then video, then audio. Matching files go into that
									// mode's list, and every file still goes to fileList if
									// FileUtils.shouldShowFile accepts its name.
									if (loadImage) {
										String extStr = f.getName();
										String ext = extStr.substring(
												extStr.lastIndexOf(".") + 1,
												extStr.length());
										mimeType = IntentBuilder
												.getMimeTypeByExt(ext);
										if (mimeType != null
												&& mimeType
														.startsWith("image")) {
											SmbFileWraper sw = new SmbFileWraper();
											sw.setDirctory(false);
											sw.setName(f.getName());
											sw.setParent(f.getParent());
											sw.setPath(f.getPath());
											sw.setSize(f.length());
											mCurItems.add(sw);
										}
									} else if (loadVideo) {
										String extStr = f.getName();
										String subname = null;
										String ext = null;
										if (!extStr.contains(".")) {
											ext = "*/*";
										} else {
											subname = extStr.substring(0,
													extStr.lastIndexOf("."));
											ext = extStr.substring(
													extStr.lastIndexOf(".") + 1,
													extStr.length());
										}
										mimeType = IntentBuilder
												.getMimeTypeByExt(ext);
										if (mimeType != null
												&& mimeType
														.startsWith("video")) {
											VideoBean vb = new VideoBean();
											String smbPath = f.getPath()
													.substring(6);
											try {
												smbPath = Uri.encode(smbPath,
														"UTF-8");
											} catch (Exception e) {
												e.printStackTrace();
											}
											vb.path = httpReq + smbPath;
											vb.filename = extStr;
											vb.mimeType = mimeType;
											// Subtitle candidates are the files whose lowercase
											// name ends with a known suffix and, for the first
											// matching language entry, with language plus suffix.
											// Confidence is the sum of the two entries' numbers,
											// plus 50 when the name is exactly this video's body
											// plus language and suffix, compared as is or
											// lowercased. Files named after other videos are
											// attached too, without the 50.
											for (SmbFile sf : fs) {
												if (sf.isFile()) {
													String subextStr = sf
															.getName();
													String subextStrLower = subextStr
															.toLowerCase();
													String body = SubtitleUtil
															.getFilenameBody(extStr);
													String bodyLower = body
															.toLowerCase();
													for (Object[] suff : SubtitleUtil.SUFFIX) {
														if (subextStrLower
																.endsWith((String) suff[0])) {
															for (Object[] lang : SubtitleUtil.LANGUAGE) {
																if (subextStrLower
																		.endsWith((String) lang[0]
																				+ (String) suff[0])) {
																	SubtitleTrackItem item = new SubtitleTrackItem();
																	item.path = httpReq
																			+ sf.getPath()
																					.substring(
																							6);
																	item.title = subextStr;
																	item.confidence = (Integer) lang[1]
																			+ (Integer) suff[1];
																	if (subextStr
																			.equals(body
																					+ (String) lang[0]
																					+ (String) suff[0])
																			|| subextStrLower
																					.equals(bodyLower
																							+ (String) lang[0]
																							+ (String) suff[0])) {
																		item.confidence += 50;
																	} else {
																		item.confidence += 0;
																	}
																	if (vb.subtitles == null) {
																		vb.subtitles = new ArrayList<SubtitleTrackItem>();
																	}
																	vb.subtitles
																			.add(item);
																	// When mCurVideoName equals this file's body, the
																	// candidates are also attached to mCurVideoItem for
																	// the player.
																	if (mCurVideoName != null
																			&& mCurVideoName
																					.equals(body)) {
																		if (mCurVideoItem.subtitles == null) {
																			mCurVideoItem.subtitles = new ArrayList<SubtitleTrackItem>();
																		}
																		mCurVideoItem.subtitles
																				.add(item);
																	}
																	break;
																}
															}
														}
													}
												}
											}
											// Both lists are ordered by
											// SubtitleUtil.ComparatorScore.
											if (vb.subtitles != null
													&& !vb.subtitles.isEmpty()) {
												SubtitleUtil.ComparatorScore comparator = new SubtitleUtil.ComparatorScore();
												Collections.sort(vb.subtitles,
														comparator);
											}
											if (mCurVideoItem.subtitles != null
													&& !mCurVideoItem.subtitles
															.isEmpty()) {
												SubtitleUtil.ComparatorScore comparator = new SubtitleUtil.ComparatorScore();
												Collections
														.sort(mCurVideoItem.subtitles,
																comparator);
											}
											mCurVideoList.add(vb);
											if (!mCurVideoSubList.isEmpty()) {
												mCurVideoSubList.clear();
												mCurVideoSubList.addAll(mCurVideoItem.subtitles);
											}
										}
									} else if (loadAudio) {
										// Audio mode mirrors the video branch, attaching subtitle
										// candidates to audio entries and to mCurAudioItem.
										String extStr = f.getName();
										String subname = null;
										String ext = null;
										if (!extStr.contains(".")) {
											ext = "*/*";
										} else {
											subname = extStr.substring(0,
													extStr.lastIndexOf("."));
											ext = extStr.substring(
													extStr.lastIndexOf(".") + 1,
													extStr.length());
										}
										mimeType = IntentBuilder
												.getMimeTypeByExt(ext);
										if (mimeType != null
												&& mimeType
														.startsWith("audio")) {
											VideoBean vb = new VideoBean();
											String smbPath = f.getPath()
													.substring(6);
											try {
												smbPath = Uri.encode(smbPath,
														"UTF-8");
											} catch (Exception e) {
												e.printStackTrace();
											}
											vb.path = httpReq + smbPath;
											vb.filename = extStr;
											vb.mimeType = mimeType;
											for (SmbFile sf : fs) {
												if (sf.isFile()) {
													String subextStr = sf
															.getName();
													String subextStrLower = subextStr
															.toLowerCase();
													String body = SubtitleUtil
															.getFilenameBody(extStr);
													String bodyLower = body
															.toLowerCase();
													for (Object[] suff : SubtitleUtil.SUFFIX) {
														if (subextStrLower
																.endsWith((String) suff[0])) {
															for (Object[] lang : SubtitleUtil.LANGUAGE) {
																if (subextStrLower
																		.endsWith((String) lang[0]
																				+ (String) suff[0])) {
																	SubtitleTrackItem item = new SubtitleTrackItem();
																	item.path = httpReq
																			+ sf.getPath()
																					.substring(
																							6);
																	item.title = subextStr;
																	item.confidence = (Integer) lang[1]
																			+ (Integer) suff[1];
																	if (subextStr
																			.equals(body
																					+ (String) lang[0]
																					+ (String) suff[0])
																			|| subextStrLower
																					.equals(bodyLower
																							+ (String) lang[0]
																							+ (String) suff[0])) {
																		item.confidence += 50;
																	} else {
																		item.confidence += 0;
																	}
																	if (vb.subtitles == null) {
																		vb.subtitles = new ArrayList<SubtitleTrackItem>();
																	}
																	vb.subtitles
																			.add(item);
																	if (mCurVideoName != null
																			&& mCurVideoName
																					.equals(body)) {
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
											if (vb.subtitles != null
													&& !vb.subtitles.isEmpty()) {
												SubtitleUtil.ComparatorScore comparator = new SubtitleUtil.ComparatorScore();
												Collections.sort(vb.subtitles,
														comparator);
											}
											if (mCurAudioItem.subtitles != null
													&& !mCurAudioItem.subtitles
															.isEmpty()) {
												SubtitleUtil.ComparatorScore comparator = new SubtitleUtil.ComparatorScore();
												Collections
														.sort(mCurAudioItem.subtitles,
																comparator);
											}
											mCurVideoList.add(vb);
											if (!mCurVideoSubList.isEmpty()) {
												mCurVideoSubList.clear();
												mCurVideoSubList.addAll(mCurAudioItem.subtitles);
											}
										}
									}
									if (FileUtils.shouldShowFile(f.getName())) {
										fileList.add(f);
									}
								}
							}
						}
						// The playlist is cached in map under currentPath for gotoPlayVideo and
						// gotoPlayMusic.
						if (loadAudio || loadVideo) {
							map.put(currentPath, mCurVideoList);
						}
					}

					ArrayList<SmbFileWraper> dList = new ArrayList<SmbFileWraper>();
					ArrayList<SmbFileWraper> fList = new ArrayList<SmbFileWraper>();

					// The new listing is built in its own list: directories first, then files,
					// each sorted case-insensitively by name. It replaces smbwList in onPostExecute.
					ArrayList<SmbFileWraper> newList = new ArrayList<SmbFileWraper>();

					for (SmbFile smbf : dirList) {
						// A directory whose name was already added is skipped, so the first
						// occurrence wins.
						boolean isExist = false;
						SmbFileWraper sfw = new SmbFileWraper();
						sfw.setDirctory(true);
						sfw.setName(smbf.getName());
						sfw.setPath(smbf.getPath());
						sfw.setParent(smbf.getParent());
						sfw.setSize(smbf.length());
						for (int i = 0; i < dList.size(); i++) {
							if (smbf.getName().equals(dList.get(i).getName())) {
								isExist = true;
							}
						}
						if (!isExist) {
							dList.add(sfw);
						}
					}
					synchronized (mLock) {
						Collections.sort(dList, new Comparator<SmbFileWraper>() {
							@Override
							public int compare(SmbFileWraper lhs,
									SmbFileWraper rhs) {
								return lhs.getName().compareToIgnoreCase(
										rhs.getName());
							}
						});

					}
					newList.addAll(dList);

					for (SmbFile smbf : fileList) {
						SmbFileWraper sfw = new SmbFileWraper();
						sfw.setDirctory(false);
						sfw.setName(smbf.getName());
						sfw.setPath(smbf.getPath());
						sfw.setParent(smbf.getParent());
						sfw.setSize(smbf.length());
						fList.add(sfw);
					}
					synchronized (mLock) {
						Collections.sort(fList, new Comparator<SmbFileWraper>() {
							@Override
							public int compare(SmbFileWraper lhs,
									SmbFileWraper rhs) {
								return lhs.getName().compareToIgnoreCase(
										rhs.getName());
							}
						});
					}
					newList.addAll(fList);
					mList = newList;
				} catch (MalformedURLException e) {
					mHandler.removeMessages(SHOW_PROGRESS_MSG);
					smbExceptionOccure = true;
					smbExceptionStr = e.getMessage();
					if (smbExceptionStr != null
							&& smbExceptionStr.contains("Invalid int")) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mLoginError = true;
								showToast(getString(R.string.netstorage_uname_pwd_error));
							}
						});
					}
				} catch (SmbException e) {
					// Connection-level SMB errors. On first entry a host from history closes the
					// screen. A new host goes back to the address panel on "Connection timeout",
					// closes the screen on "EHOSTUNREACH", and otherwise shows the credential
					// step. After first entry, a failure while going back closes the screen, and
					// other failures only show a toast.
					mHandler.removeMessages(SHOW_PROGRESS_MSG);
					smbExceptionOccure = true;
					int status = e.getNtStatus();
					Log.d("LPFSMB", "status : " + status);
					Throwable tr = e.getRootCause();
					if (tr != null) {
						smbExceptionStr = tr.toString();
						Log.d("LPFSMB", "se status is " + status + " tr is "
								+ tr + " message is " + e.getMessage());
					}
					if (isFirstEnter) {
						if (isHistoryEnter) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
										showToast(getString(R.string.netstorage_enter_error_pre)
												+ "\""
												+ mSmbHost
												+ "\""
												+ getString(R.string.netstorage_enter_error_suf));
										if (mProgressDlg != null) {
											mProgressDlg.dismiss();
										}
										finish();
								}
							});
						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (smbExceptionStr != null && smbExceptionStr.contains("Connection timeout")) {
										showToast(getString(R.string.netstorage_adress_tip));
										mMenuPrompt.setVisibility(View.INVISIBLE);
										connect_ll.setVisibility(View.VISIBLE);
										user_ll.setVisibility(View.GONE);
										emptyll.setVisibility(View.GONE);
										onFocusedViewChanged(2000);
									} else if (smbExceptionStr != null && smbExceptionStr.contains("EHOSTUNREACH")){
										showToast(getString(R.string.netstorage_network_error));
										if (mProgressDlg != null) {
											mProgressDlg.dismiss();
										}
										finish();
									} else {
										if (CommonUtil.checkIsEnglish(SmbMainActivity.this)) {
											smb_user_tip
													.setText(getString(R.string.netstorage_input_tip_suf)
															+ getString(R.string.smb_connect_title)
															+ "("
															+ mSmbHost
															+ ")");
										} else {
											smb_user_tip
													.setText(getString(R.string.smb_input_tip_pre)
															+ "\""
															+ mSmbHost
															+ "\""
															+ getString(R.string.netstorage_input_tip_suf));
										}
										setStepIv();
										if (!smb_user.getEditString().trim().isEmpty() 
												&& !smb_pwd.getEditString().trim().isEmpty()) {
											showToast(getString(R.string.netstorage_granted_error));
										}
									}
								}
							});
						}
					} else {
						mSMBError = true;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (backPressed) {
									showToast(getString(R.string.dlna_dms_open_tip));
									if (mProgressDlg != null) {
										mProgressDlg.dismiss();
									}
									finish();
								} else {
									showToast(getString(R.string.toast_open_file_failed));
								}
							}
						});
					}
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Re-enables back navigation and the menu. Unless an SMB error was flagged, the new
			// listing replaces smbwList and the scroll position is computed. A pending media open
			// then starts its player unless dokeymenu is set. Otherwise the handler gets the
			// connect-success, dismiss and rebuild messages, handled in that order.
			mTaskIsRunning = false;
			mShowMenuDlg = true;
			if (mSMBError) {
				mSMBError = false;
			} else {
				if (mList != null) {
					smbwList = mList;
				}
				currentSelectPos = computeScrollPosition(mPath);
				super.onPostExecute(result);
				if (loadImage) {
					loadImage = false;
					if (dokeymenu) {
						dokeymenu = false;
					} else {
						mHandler.sendEmptyMessage(SHOW_IMAGES_MSG);
					}
				} else if (loadVideo) {
					loadVideo = false;
					if (dokeymenu) {
						dokeymenu = false;
					} else {
						mHandler.sendEmptyMessage(START_VIDEO_MSG);
					}
				} else if (loadAudio) {
					loadAudio = false;
					if (dokeymenu) {
						dokeymenu = false;
					} else {
						mHandler.sendEmptyMessage(START_AUDIO_MSG);
					}
				} else {
					// A folder denied to this user is shown as empty.
					if (mAccessError) {
						smbwList.clear();
					}
					mHandler.sendEmptyMessage(REFRESH_CONNECT_SUCCESS_MSG);
					mHandler.sendEmptyMessage(DISMISS_PROGRESS_MSG);
					mHandler.sendEmptyMessage(REFRESH_BUILD_OR_UPDATE_MSG);
				}
			}
		}
	}

}
