/*
 * Runs the launcher's about and upgrade screen, which switches between an info panel for version
 * checks and a download panel for the new APK. Checks are requested from UpdateService, and their
 * results come back as broadcasts that UpgradeReceiver handles while the activity is resumed.
 * Downloads run in DownloadService: the activity starts the service, binds to it, and exchanges
 * Messenger messages with it. On connect it sends codes 2 and 4, and when stopping it sends 5 and
 * then 3, and IncomingHandler receives progress (1) and errors (2). A forced update (update field
 * "2") hides cancel, swallows Back and closes through the FINISH_LAUNCHER broadcast.
 */
package com.renmetor.superlauncher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.renmetor.superlauncher.service.UpdateService;
import com.renmetor.superlauncher.upgrade.DownloadService;
import com.renmetor.superlauncher.upgrade.FileDownloadManager;
import com.renmetor.superlauncher.upgrade.FileDownloadUtil;
import com.renmetor.superlauncher.upgrade.UpgradeInfo;
import com.renmetor.superlauncher.upgrade.UpgradeManager;
import com.renmetor.superlauncher.util.DeviceUtil;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.PreferenceHelper;
import com.renmetor.superlauncher.util.QSPToast;
import com.renmetor.superlauncher.widget.FocusView;
import com.renmetor.superlauncher.widget.UpgradeDownloadView;
import com.renmetor.superlauncher.widget.UpgradeInfoView;

import java.io.File;

public class AboutLauncherActivity extends Activity {

	private UpgradeDownloadView mDownloadLayout;
	private UpgradeInfoView mInfoLayout;
	private FocusView mFocusView;
	private Context mContext;
	private ImageView mAbouTitleIcon;
	private UpgradeInfo mUpgradeInfo;
	private UpgradeManager mUpgradeManager;
	/**
	 * Reply messenger handed to the service. It wraps an IncomingHandler whose URL is fixed when
	 * it is built, and it is only rebuilt when it is null.
	 */
	private Messenger mMessenger;
	/**
	 * Set in onServiceConnected and null until then; stopDownload checks it before sending
	 * anything.
	 */
	private Messenger mServiceMessenger;
	/**
	 * Non-null while a bind has been requested, so the posted runnables test it to avoid starting
	 * and binding the service twice.
	 */
	private DownloadServiceConnection mConnection;
	/**
	 * Set once bindService returns without throwing; only onServiceDisconnected clears it.
	 */
	private boolean mIsBound;
	/**
	 * 1 when launched with the extra from_force=1, otherwise 0 by default.
	 */
	private int mIsFromForce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_launcher);
		Window win = getWindow();
		// Sizes the window to fixed pixel dimensions taken from resources instead of leaving it
		// full screen.
		win.setLayout(getResources().getDimensionPixelSize(R.dimen.x873),
				getResources().getDimensionPixelSize(R.dimen.y694));
		mUpgradeManager = UpgradeManager.getInstance(this);
		mContext = this;
		mFocusView = (FocusView) findViewById(R.id.about_focus_view);
		mFocusView.showUpgradeFocusView();
		mAbouTitleIcon = (ImageView) findViewById(R.id.about_launcher_image);
		mDownloadLayout = (UpgradeDownloadView) findViewById(R.id.about_launcher_download_layout);
		mInfoLayout = (UpgradeInfoView) findViewById(R.id.about_launcher_upgrade_layout);
		mDownloadLayout.setFocusChangeListener(mFocusListener);
		mInfoLayout.setFocusChangeListener(mFocusListener);

		// The forced entry opens straight into the download panel with cancel hidden and uses the
		// manager's cached info, which this path expects to be non-null.
		mIsFromForce = getIntent().getIntExtra("from_force", 0);
		if (mIsFromForce == 1) {
			showDownloadLayout();
			mDownloadLayout.hideCancelButton();
			mUpgradeInfo = mUpgradeManager.getUpgradeInfo();
			mDownloadLayout.setReleaseNoteAndTitle(mUpgradeInfo);
			// Posted so the service is started after layout, and only if no connection exists yet.
			mDownloadLayout.post(new Runnable() {
				@Override
				public void run() {
					if (mConnection == null) {
						startDownloadService();
						bindDownloadService(mUpgradeInfo.getUrl());
					}
				}
			});

			mInfoLayout.getCheckUpdateButton().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!DeviceUtil
									.isNetworkConnected(getApplicationContext())) {
								QSPToast.makeText(mContext,
										R.string.net_is_not_connected,
										Toast.LENGTH_SHORT).show();
								return;
							}
							downloadOrInstall();
						}
					});
		} else {
			showInfoLayout();
			mInfoLayout.setCurrentVersionText();
			mInfoLayout.getCheckUpdateButton().requestFocus();
		}

		// Stops the download using the URL the live connection was created with, then returns to
		// the info panel. The focus request is posted so it runs after the visibility change.
		mDownloadLayout.getCancelDownloadButton().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mConnection != null) {
							stopDownload(mConnection.apkUrl);
						}
						showInfoLayout();
						mDownloadLayout.post(new Runnable() {
							@Override
							public void run() {
								mInfoLayout.getCheckUpdateButton()
										.requestFocus();
							}
						});
					}
				});

		// The text control shares the cancel listener, which on a forced update closes the screen
		// instead of only stopping.
		mDownloadLayout.getCancelDownloadTextView().setOnClickListener(
				mCancelDownloadListener);

		// Retry rechecks the network and restores the cancel button unless the update is forced,
		// then starts and binds the service again. A new connection is only made if the previous
		// one was cleared by unbinding.
		mDownloadLayout.getDownloadRetryTextView().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!DeviceUtil
								.isNetworkConnected(getApplicationContext())) {
							QSPToast.makeText(mContext,
									R.string.net_is_not_connected,
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (isForceUpdate()) {
							mDownloadLayout.hideCancelButton();
						} else {
							mDownloadLayout.getCancelDownloadButton()
									.setVisibility(View.VISIBLE);
							mDownloadLayout.getCancelDownloadButton()
									.requestFocus();
						}
						mDownloadLayout.hideDownloadLayout();
						startDownloadService();
						bindDownloadService(mUpgradeInfo.getUrl());
					}
				});
		// When offline, the error UI's check button retries the check. When online, the forced
		// path stops here because its download is already arranged above.
		if (!DeviceUtil.isNetworkConnected(getApplicationContext())) {
			QSPToast.makeText(mContext, R.string.net_is_not_connected,
					Toast.LENGTH_SHORT).show();
			showErrorUI();
		} else {
			if (mIsFromForce == 1)
				return;

			// With no cached info, a fresh check is requested. Otherwise, if a download for that
			// URL is already running, the screen reattaches to it instead of checking again.
			mUpgradeInfo = UpgradeManager.getInstance(this).getUpgradeInfo();
			if (mUpgradeInfo == null) {
				checkNewVersion();
				return;
			}

			String url = mUpgradeInfo.getUrl();
			if (FileDownloadManager.getInstance().isDownloading(url)) {
				showDownloadLayout();
				if (isForceUpdate()) {
					mDownloadLayout.hideCancelButton();
				}
				mDownloadLayout.setReleaseNoteAndTitle(mUpgradeInfo);
				mInfoLayout.showNewVersion(mUpgradeInfo);
				mInfoLayout.showCheckButton();
				mInfoLayout.getCheckUpdateButton().setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!DeviceUtil
										.isNetworkConnected(getApplicationContext())) {
									QSPToast.makeText(mContext,
											R.string.net_is_not_connected,
											Toast.LENGTH_SHORT).show();
									return;
								}
								downloadOrInstall();
							}
						});
				// Cleared so bindDownloadService builds a new IncomingHandler bound to this URL.
				mMessenger = null;
				bindDownloadService(url);
				mDownloadLayout.post(new Runnable() {
					@Override
					public void run() {
						mDownloadLayout.getCancelDownloadButton()
								.requestFocus();
					}
				});
				// Replaces the listener set earlier with the shared cancel listener for this
				// reattached download.
				mDownloadLayout.getCancelDownloadButton().setOnClickListener(
						mCancelDownloadListener);
			} else {
				checkNewVersion();
			}
		}
	}

	/**
	 * Hides the focus frame, shows progress, and after 2000 ms clears the update badge and starts
	 * UpdateService with the check action. The outcome only reaches this screen through
	 * UpgradeReceiver, which is registered only while resumed.
	 */
	private void checkNewVersion() {
		mFocusView.setVisibility(View.GONE);
		mInfoLayout.showCheckProgress();
		mInfoLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				UpgradeManager.getInstance(mContext).setUpdateBadge(false);
				Intent intent = new Intent(
						"com.renmetor.superlauncher.launcher.autoupdate.upgradecheck");
				intent.setClass(mContext, UpdateService.class);
				startService(intent);
			}
		}, 2000);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// During a forced update the Back key is consumed so the screen cannot be dismissed; every
		// other key is dispatched normally.
		if (isForceUpdate()) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * On a forced update it broadcasts FINISH_LAUNCHER, which FinishLReceiver here also receives,
	 * and then finishes. Otherwise it swaps back to the info panel and stops the download for
	 * mUpgradeInfo's URL.
	 */
	private OnClickListener mCancelDownloadListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isForceUpdate()) {
				Intent intent = new Intent("com.renmetor.superlauncher.action.FINISH_LAUNCHER");
				sendBroadcast(intent);
				finish();
				return;
			}
			mDownloadLayout.setVisibility(View.GONE);
			mInfoLayout.setVisibility(View.VISIBLE);
			showInfoLayout();

			stopDownload(mUpgradeInfo.getUrl());
			mDownloadLayout.post(new Runnable() {
				@Override
				public void run() {
					mInfoLayout.getCheckUpdateButton().requestFocus();
				}
			});
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// This static flag tells IncomingHandler whether to launch the installer when progress
		// reaches 100; it is true only between onResume and onPause.
		UpgradeManager.aboutActivityIsActive = true;
		IntentFilter upgradeIntentFilter = new IntentFilter();
		upgradeIntentFilter
				.addAction("com.renmetor.superlauncher.action.UPGRADE_CHECK_FINISH");
		upgradeIntentFilter
				.addAction("com.renmetor.superlauncher.action.UPGRADE_CHECK_ERROR");
		upgradeIntentFilter
		.addAction("com.renmetor.superlauncher.action.net.connect.error");
		// Registering here and unregistering in onPause must stay paired, because
		// unregisterReceiver throws for a receiver that is not registered.
		registerReceiver(mUpgradeReceiver, upgradeIntentFilter);
		IntentFilter finishLIntentFilter = new IntentFilter(
				"com.renmetor.superlauncher.action.FINISH_LAUNCHER");
		registerReceiver(mFinishLReceiver, finishLIntentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UpgradeManager.aboutActivityIsActive = false;
		unregisterReceiver(mUpgradeReceiver);
		unregisterReceiver(mFinishLReceiver);
	}

	class UpgradeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action != null) {
				if (action
						.equals("com.renmetor.superlauncher.action.UPGRADE_CHECK_ERROR")) {
					QSPToast.makeText(mContext, R.string.update_error,
							Toast.LENGTH_SHORT).show();
					showErrorUI();
				} else if (action
						.equals("com.renmetor.superlauncher.action.UPGRADE_CHECK_FINISH")) {

					// check_result defaults to 0. For example, a result of -1 with update "1"
					// shows the new version, while a result of 0 or update "0" turns the button
					// into a close button.
					int checkResult = intent.getIntExtra("check_result", 0);
					mUpgradeInfo = mUpgradeManager.getUpgradeInfo();

					if (mUpgradeInfo == null) {

					}

					if (checkResult < 0 && mUpgradeInfo != null
							&& !"0".equals(mUpgradeInfo.getUpdate())) {
						LetvLog.d("DwonlaodTest_AboutLauncherActivity",
								"has new version and need upgrade");

						// When opened forced with the download already running, the download panel
						// is left untouched.
						if (mIsFromForce == 1
								&& FileDownloadManager.getInstance()
										.isDownloading(mUpgradeInfo.getUrl())) {
							return;
						}
						mDownloadLayout.setVisibility(View.GONE);
						mInfoLayout.showNewVersion(mUpgradeInfo);
						mInfoLayout.showCheckButton();
						mInfoLayout.post(new Runnable() {
							@Override
							public void run() {
								mInfoLayout.getCheckUpdateButton()
										.requestFocus();
							}
						});
						mInfoLayout.getCheckUpdateButton().setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (!DeviceUtil
												.isNetworkConnected(getApplicationContext())) {
											QSPToast.makeText(mContext,
													R.string.net_is_not_connected,
													Toast.LENGTH_SHORT).show();
											return;
										}
										downloadOrInstall();
									}
								});
						return;
					} else {
						// No applicable upgrade, so the check button is relabelled cancel and just
						// finishes the activity.
						mInfoLayout.getCheckUpdateButton().setText(
								R.string.cancel);
						mInfoLayout.showCheckButton();
						mInfoLayout.post(new Runnable() {
							@Override
							public void run() {
								mInfoLayout.getCheckUpdateButton()
										.requestFocus();
							}
						});
						mInfoLayout.getCheckUpdateButton().setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								});
					}
				} else if (action
						.equals("com.renmetor.superlauncher.action.net.connect.error")) {
					QSPToast.makeText(mContext, R.string.net_is_not_connected,
							Toast.LENGTH_SHORT).show();
					showErrorUI();
				}
			}
		}
	}

	private UpgradeReceiver mUpgradeReceiver = new UpgradeReceiver();

	/**
	 * The local APK path is derived from the download URL. If a file already exists there it is
	 * installed and the screen closes; otherwise the download panel opens and the download starts.
	 */
	private void downloadOrInstall() {
		FileDownloadUtil util = new FileDownloadUtil(this);
		String path = util.getApkPath(mUpgradeInfo.getUrl());
		File file = new File(path);
		if (file != null && file.exists()) {
			installPackage(path);
			finish();
		} else {
			showDownloadLayout();
			mDownloadLayout.setReleaseNoteAndTitle(mUpgradeInfo);
			mDownloadLayout.hideDownloadLayout();
			if (isForceUpdate()) {
				mDownloadLayout.hideCancelButton();
			} else {
				if (!mDownloadLayout.getCancelDownloadButton().isShown()) {
					mDownloadLayout.getCancelDownloadButton().setVisibility(
							View.VISIBLE);
				}
			}
			// A forced update has no cancel button, so focus goes to the scroll view instead.
			// Starting and binding the service are skipped while a connection exists.
			mDownloadLayout.post(new Runnable() {
				@Override
				public void run() {
					if (isForceUpdate()) {
						mDownloadLayout.getScrollView().requestFocus();
					} else {
						mDownloadLayout.getCancelDownloadButton()
								.requestFocus();
					}
					if (mConnection == null) {
						startDownloadService();
						bindDownloadService(mUpgradeInfo.getUrl());
					}
				}
			});
		}
	}

	/**
	 * A null mUpgradeInfo counts as not forced; only the update value "2" is forced.
	 */
	private boolean isForceUpdate() {
		return (mUpgradeInfo != null)
				&& ("2".equals(mUpgradeInfo.update));
	}

	/**
	 * An ACTION_VIEW intent with a file URI and the APK MIME type hands the file to the system
	 * package installer.
	 */
	private void installPackage(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Passes the static shouldShowFloatPrompt value to the service as show_percent_view.
	 */
	private void startDownloadService() {
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("show_percent_view",
				UpgradeManager.shouldShowFloatPrompt);
		startService(intent);
	}

	/**
	 * If the service never connected, it only unbinds when bound. Otherwise it sends code 5 and
	 * then unregister code 3 with the URL, logs any RemoteException and carries on, and finally
	 * unbinds.
	 */
	public void stopDownload(String apkUrl) {
		if (mServiceMessenger == null) {
			if (mIsBound) {
				unBindDownloadService();
			}
			return;
		}
		Message msg = Message.obtain(null, 5);
		msg.replyTo = mMessenger;
		msg.obj = apkUrl;
		try {
			mServiceMessenger.send(msg);
		} catch (RemoteException e) {
			LetvLog.d("DwonlaodTest_AboutLauncherActivity", "stopDownload: ", e);
		}

		// unRegister
		Message unRegisterMsg = Message.obtain(null, 3);
		unRegisterMsg.replyTo = mMessenger;
		unRegisterMsg.obj = apkUrl;
		try {
			mServiceMessenger.send(unRegisterMsg);
		} catch (RemoteException e) {
			LetvLog.d("DwonlaodTest_AboutLauncherActivity", "unregisterMsg: ", e);
		}

		if (mIsBound) {
			unBindDownloadService();
		}
	}

	/**
	 * Exceptions from unbindService are swallowed. Clearing mConnection lets the next bind create
	 * a connection with a new URL, while mIsBound stays as it was.
	 */
	private void unBindDownloadService() {
		try {
			if (mConnection != null) {
				unbindService(mConnection);
				mConnection = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An existing connection is reused and keeps the URL it was built with; only a new one takes
	 * apkUrl. mIsBound is set only if bindService does not throw.
	 */
	private void bindDownloadService(String apkUrl) {
		Intent intent = new Intent(getApplicationContext(), DownloadService.class);
		if (mConnection == null) {
			mConnection = new DownloadServiceConnection(apkUrl);
		}

		try {
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			mIsBound = true;
		} catch (Exception e) {
			LetvLog.d("DwonlaodTest_AboutLauncherActivity",
					"bindDownloadService error", e);
		}

		if (mMessenger == null) {
			mMessenger = new Messenger(new IncomingHandler(apkUrl));
		}
	}

	/**
	 * Code 2 asks the service to reply to mMessenger for this URL. This needs mServiceMessenger,
	 * which is set just before startDownload calls this from onServiceConnected.
	 */
	private void registerMessenger(String apkUrl) {
		if (mIsBound) {
			if (apkUrl == null) {
				return;
			}
			Message msg = Message.obtain(null, 2);
			msg.replyTo = mMessenger;
			msg.obj = apkUrl;
			try {
				mServiceMessenger.send(msg);
			} catch (RemoteException e) {
				LetvLog.d("DwonlaodTest_AboutLauncherActivity", "registerMsg: ",
						e);
			}
		}
	}

	/**
	 * Registration is sent before code 4 so that the progress replies for this URL have a
	 * receiver.
	 */
	private void startDownload(String apkUrl) {
		if (mIsBound) {
			if (apkUrl == null) {
				return;
			}
			registerMessenger(apkUrl);
			Message msg = Message.obtain(null, 4);
			msg.replyTo = mMessenger;
			msg.obj = apkUrl;
			try {
				mServiceMessenger.send(msg);
			} catch (RemoteException e) {
				LetvLog.d("DwonlaodTest_AboutLauncherActivity",
						"downloadMsg: ", e);
			}
		}
	}

	/**
	 * It is created from main-thread callbacks with the default constructor, so messages are
	 * handled on the UI thread and it can touch views directly.
	 */
	class IncomingHandler extends Handler {
		private String apkUrl;

		public IncomingHandler(String url) {
			apkUrl = url;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Code 1 carries an Integer percent in obj. A null or non-Integer obj throws,
					// and the catch below logs it and breaks.
					int percent = ((Integer) msg.obj).intValue();
					mDownloadLayout.showDownloadPercent(percent);
					// At 100 or more it stops and unbinds. Only if the screen is resumed does it
					// broadcast FINISH_LAUNCHER (when forced), install the APK for the manager's
					// current info and finish; when paused, nothing is installed here.
					if (percent >= 100) {
						stopDownload(apkUrl);
						if (UpgradeManager.aboutActivityIsActive) {
							if (isForceUpdate()) {
							    Intent intent = new Intent("com.renmetor.superlauncher.action.FINISH_LAUNCHER");
								mContext.sendBroadcast(intent);
							}
							UpgradeInfo info = UpgradeManager.getInstance(
									AboutLauncherActivity.this)
									.getUpgradeInfo();
							Intent installIntent = new Intent(
									Intent.ACTION_VIEW);
							FileDownloadUtil util = new FileDownloadUtil(
									AboutLauncherActivity.this);
							File file = new File(util.getApkPath(info.getUrl()));
							Uri uri = Uri.fromFile(file);
							installIntent
									.setDataAndType(uri,
											"application/vnd.android.package-archive");
							startActivity(installIntent);
							finish();
						}
					} else if (mDownloadLayout.getDownLayout().isShown()) {
						mDownloadLayout.hideDownloadLayout();
						if (!isForceUpdate()
								&& !mDownloadLayout.getCancelDownloadButton()
										.isShown()) {
							mDownloadLayout.getCancelDownloadButton()
									.setVisibility(View.VISIBLE);
							mDownloadLayout.post(new Runnable() {
								@Override
								public void run() {
									mDownloadLayout.getCancelDownloadButton()
											.requestFocus();
								}
							});
						}
					}
					return;
				} catch (Exception e) {
					LetvLog.d("DwonlaodTest_AboutLauncherActivity",
							"null percent msg", e);
				}
				break;

			// Code 2 shows the error and retry controls, relabels the cancel text to exit when
			// forced, hides the cancel button, focuses retry, and unbinds. It then continues into
			// the default branch, which only calls Handler.handleMessage.
			case 2:
				mDownloadLayout.showDownloadError();
				mDownloadLayout.showDownloadLayout();
				if (isForceUpdate()) {
					mDownloadLayout.getCancelDownloadTextView().setText(
							getString(R.string.exit));
				}
				if (mDownloadLayout.getCancelDownloadButton().isShown()) {
					mDownloadLayout.hideCancelButton();
				}
				post(new Runnable() {
					@Override
					public void run() {
						mDownloadLayout.getDownloadRetryTextView()
								.requestFocus();
					}
				});
				if (mIsBound) {
					unBindDownloadService();
				}

			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		LetvLog.d("DwonlaodTest_AboutLauncherActivity", "onDestroy");
		// Resets the from-settings flag that onBackPressed reads, so it does not carry over to a
		// later launch of this screen.
		PreferenceHelper.setFromSettingStatus(this.getApplicationContext(), false);
		unBindDownloadService();
		super.onDestroy();
	}

	/**
	 * The check button on the error state reruns checkNewVersion instead of downloading.
	 */
	public void showErrorUI() {
		mInfoLayout.showErrorText();
		mInfoLayout.showCheckButton();
		mInfoLayout.post(new Runnable() {
			@Override
			public void run() {
				mInfoLayout.getCheckUpdateButton().requestFocus();
			}
		});
		mInfoLayout.getCheckUpdateButton().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						checkNewVersion();
					}
				});
	}

	/**
	 * The title icon is shown only together with the info panel.
	 */
	private void showDownloadLayout() {
		mInfoLayout.setVisibility(View.GONE);
		mAbouTitleIcon.setVisibility(View.GONE);
		mDownloadLayout.setVisibility(View.VISIBLE);
	}

	private void showInfoLayout() {
		mInfoLayout.setVisibility(View.VISIBLE);
		mAbouTitleIcon.setVisibility(View.VISIBLE);
		mDownloadLayout.setVisibility(View.GONE);
	}

	/**
	 * If the focus frame is visible, it is moved to the newly focused view; if not, it is placed
	 * there directly.
	 */
	private View.OnFocusChangeListener mFocusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				if (mFocusView.isShown()) {
					mFocusView.moveUpgradeFocus(view);
				} else {
					mFocusView.setUpgradeFocusAnthorView(view);
				}
			}
		}
	};

	/**
	 * Holds the URL given at construction. Connecting stores the service messenger and starts that
	 * download, and disconnecting clears mConnection and mIsBound so a later bind starts fresh.
	 */
	private class DownloadServiceConnection implements ServiceConnection {
		private String apkUrl;

		public DownloadServiceConnection(String apkUrl) {
			this.apkUrl = apkUrl;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mServiceMessenger = new Messenger(service);
			startDownload(apkUrl);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mConnection = null;
			if (mIsBound) {
				mIsBound = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Returns to SettingActivity at focusIndex 1 when the flag says the screen came from
		// settings, and always finishes. During a forced update dispatchKeyEvent has already
		// consumed the Back key, so this is not reached then.
		if (PreferenceHelper.getFromSettingStatus(getApplicationContext())) {
			Intent goSetting = new Intent(this, SettingActivity.class);
			goSetting.putExtra("focusIndex", 1);
			startActivity(goSetting);
		}
		finish();
	}

	private FinishLReceiver mFinishLReceiver = new FinishLReceiver();
	
	class FinishLReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes on FINISH_LAUNCHER, which this activity sends itself when a forced update
            // is cancelled or completes.
            if (intent.getAction().equals("com.renmetor.superlauncher.action.FINISH_LAUNCHER")) {
                finish();
            }
        }
    }
}
