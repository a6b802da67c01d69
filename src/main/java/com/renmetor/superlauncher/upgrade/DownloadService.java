/*
 * Runs APK downloads as an Android service, one AsyncTask per URL, and can show a small overlay
 * with a percent label and progress bar. Clients either start it with intent extras or bind and
 * send Messenger messages whose obj is the URL, to register or drop a reply messenger, start or
 * stop a download, or remove the overlay. The task and messenger maps are the FileDownloadManager
 * singleton's own maps, so they outlive any one service instance. Progress reaches the overlay and
 * the client's reply messenger, and the service stops itself once no task is left.
 */
package com.renmetor.superlauncher.upgrade;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.PreferenceHelper;

import java.util.Map;

public class DownloadService extends Service {

    /**
     * The handler binds to the looper of the thread that builds the service, normally the main
     * thread. Tasks also send message 6 through this messenger, so overlay removal runs there and
     * not on the worker thread.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler());

    private WindowManager mWindowManager;

    private View mFloatView;

    private TextView mPercentPromptView;

    private ProgressBar mPercentProgress;
    
    private TextView mDownloadingText;
    /**
     * Keyed by URL; an entry exists while a task for that URL is registered, which is what makes
     * startDownload skip duplicates.
     */
    private Map<String, DownloadTask> mDownloadTasks;

    /**
     * Reply messengers keyed by the same URL; progress and failure messages go to whichever one is
     * registered when they are sent.
     */
    private Map<String, Messenger> mDownloadMessengers;

    /**
     * These three are overwritten by every start command and read later by running tasks, so the
     * latest intent's values apply to all tasks.
     */
    private boolean mShowPercentView;
    private boolean mRecomend = false;
    private String mAppName;

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps references to the singleton's maps, not copies, so
        // FileDownloadManager.isDownloading sees tasks added here.
        mDownloadTasks = FileDownloadManager.getInstance().getDownloadTasks();
        mDownloadMessengers = FileDownloadManager.getInstance().getDownloadMessengers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The platform passes a null intent when it restarts the service after its process was
        // killed; nothing is started or shown then.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        mShowPercentView = intent.getBooleanExtra("show_percent_view", false);
        String apkUrl = intent.getStringExtra("apk_url");
        boolean isStartDown = intent.getBooleanExtra("is_start_download", false);
        mRecomend = intent.getBooleanExtra("is_recommend", false);
        mAppName = intent.getStringExtra("recommend_apk_name");
        // For a recommended app the URL comes from recommend_apk_url, replacing apk_url entirely.
        if (mRecomend) {
            apkUrl = intent.getStringExtra("recommend_apk_url");
        }
        // Without is_start_download the intent only shows or hides the overlay.
        if (isStartDown && !TextUtils.isEmpty(apkUrl)) {
            startDownload(apkUrl);
        }

        if (mShowPercentView) {
            addFloatView();
        } else {
            removeFloatView();
        }
        // mDownloadingText is set only once the overlay has been inflated.
        if (mRecomend && mDownloadingText != null) {
            mDownloadingText.setText(R.string.download_prompt_recommend);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding exposes the messenger so clients can send the codes handled by IncomingHandler.
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Does nothing while an overlay exists, so repeated start commands never add a second window.
     */
    private void addFloatView() {
        if (mFloatView == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            mFloatView = inflater.inflate(R.layout.upgrade_float_view_layout, null);

            mPercentPromptView = (TextView) mFloatView.findViewById(R.id.download_percent);
            mPercentProgress = (ProgressBar) mFloatView.findViewById(R.id.download_percent_bar);
            mDownloadingText = (TextView) mFloatView.findViewById(R.id.downloading);

            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            LayoutParams wmParams = new LayoutParams();

            wmParams.width = getResources().getDimensionPixelSize(R.dimen.auh_float_view_width);
            ;
            wmParams.height = getResources().getDimensionPixelSize(R.dimen.auh_float_view_height);
            ;
            wmParams.gravity = Gravity.RIGHT | Gravity.TOP;
            // The overlay takes neither focus nor touches, so input goes to the windows beneath
            // it.
            wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                    | LayoutParams.FLAG_NOT_TOUCHABLE;
            wmParams.format = PixelFormat.TRANSLUCENT;
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            wmParams.windowAnimations = 0;

            mWindowManager.addView(mFloatView, wmParams);

            // Static flag read elsewhere by UpgradeManager; it is cleared at 100%, on cancel and
            // when an upgrade task ends with the overlay enabled.
            UpgradeManager.shouldShowFloatPrompt = true;
        }
    }

    /**
     * Both fields are nulled so the next addFloatView inflates and adds a fresh view. It is safe
     * to call when nothing is shown.
     */
    private void removeFloatView() {
        if (mFloatView != null) {
            mWindowManager.removeView(mFloatView);
            mWindowManager = null;
            mFloatView = null;
        }
    }

    /**
     * If a task for the URL is already registered, the call does nothing. A recommended download
     * passes the app name as its only parameter, and the task uses that parameter's presence to
     * choose the recommend path.
     */
    public void startDownload(String url) {
        DownloadTask task = mDownloadTasks.get(url);
        if (task == null) {
            task = new DownloadTask(DownloadService.this, url);
            mDownloadTasks.put(url, task);
            if (mRecomend) {
                task.execute(mAppName);
            } else {
                task.execute();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every code expects msg.obj to be the URL string.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String url = (String) msg.obj;
            switch (msg.what) {
                case 2:
                    // register the reply messenger for progress of this url
                    if (mDownloadMessengers.containsKey(url)) {
                        // Replaces any earlier client for this URL, so only the latest registrant
                        // gets progress.
                        mDownloadMessengers.remove(url);
                    }
                    mDownloadMessengers.put(url, msg.replyTo);
                    break;
                case 3:
                    // unregister the messenger of this url
                    mDownloadMessengers.remove(url);
                    break;
                case 4:
                    // start a new download
                    startDownload(url);
                    break;
                case 5:
                    // stop a running download
                    DownloadTask task = mDownloadTasks.get(url);
                    if (task != null) {
                        task.cancelDownload();
                        task.cancel(true);
                    }
                    mDownloadTasks.remove(url);
                    if (task != null) {
                        mDownloadMessengers.remove(url);
                        if (mDownloadTasks.size() == 0) {
                            stopSelf();
                        }
                    }
                    break;
                case 6:
                    // download finished, hide the floating view
                    removeFloatView();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Parameters hold either nothing or one recommended app name. Progress values are percents,
     * and the result is always null.
     */
    class DownloadTask extends AsyncTask<String, Integer, Integer> {
        /**
         * True only when the stop came through cancelDownload; it suppresses failure reporting.
         * FileDownloadUtil resets it to false on other failures.
         */
        public boolean isStopDownload = false;
        private FileDownloadUtil mFdu;
        private String mUrl;
        private Context mContext;

        public DownloadTask(Context context, String url) {
            mContext = context;
            mUrl = url;
            mFdu = new FileDownloadUtil(mContext);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Runs on the worker thread. downloadFile reports progress through notifyProgress.
            boolean ret = mFdu.downloadFile(mUrl, DownloadTask.this);
            LetvLog.d("DwonlaodTest_DownloadService", "doInBackground ret=" + ret);
            boolean recomend = params.length > 0;
            String appName = recomend ? params[0] : null;
            if (ret) {
                if (recomend) {
                    Intent finishBroadcast = new Intent("com.renmetor.superlauncher.action.recomend.download.finish");
                    finishBroadcast.putExtra("recommend_apk_url", mUrl);
                    finishBroadcast.putExtra("recommend_apk_name",appName);
                    mContext.sendBroadcast(finishBroadcast);
                } else {
                    PreferenceHelper.setDownLoadIsSuccess(mContext, true);
                    // The upgrade finish broadcast is skipped while UpgradeManager reports the
                    // about activity as active.
                    if (!UpgradeManager.aboutActivityIsActive) {
                        Intent finishBroadcast = new Intent(
                                "com.renmetor.superlauncher.action.download.finish");
                        mContext.sendBroadcast(finishBroadcast);
                    }
                }
            } else {
                // Failure message 2 goes to the client only for upgrade downloads that failed
                // without a user stop.
                if (!isStopDownload && !recomend) {
                    Messenger messenger = mDownloadMessengers.get(mUrl);
                    // tell the client that the download failed
                    Message msg = Message.obtain(null, 2);
                    if (messenger != null) {
                        try {
                            messenger.send(msg);
                        } catch (RemoteException e) {
                        }
                    }
                }
            }

            // Message 6 moves overlay removal onto the handler's thread, since views cannot be
            // touched from this worker thread.
            if (mShowPercentView) {
                // ask the service to remove the floating view
                Message msg = Message.obtain(null, 6);
                try {
                    mMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (!recomend) {
                    UpgradeManager.shouldShowFloatPrompt = false;
                    if (!ret && !isStopDownload) {
                        mContext.sendBroadcast(new Intent("com.renmetor.superlauncher.action.UPGRADE_DOWNLOAD_ERROR"));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread after a normal finish, success or failure. Removing both
            // entries lets the same URL be downloaded again.
            mDownloadMessengers.remove(mUrl);
            mDownloadTasks.remove(mUrl);
            if (mDownloadTasks.size() == 0) {
                DownloadService.this.stopSelf();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int percent = values[0];
            // At 100% the float prompt flag is cleared, and the overlay is removed if it was
            // requested.
            if (percent >= 100) {
                if (!UpgradeManager.aboutActivityIsActive) {
                    UpgradeManager.shouldShowFloatPrompt = false;
                }
                if (mShowPercentView) {
                    UpgradeManager.shouldShowFloatPrompt = false;
                    removeFloatView();
                }
            }

            if (mShowPercentView && mPercentPromptView != null) {
                mPercentPromptView.setText(String.valueOf(percent) + "%");
                mPercentProgress.setProgress(percent);
            }
            Messenger messenger = mDownloadMessengers.get(mUrl);
            if (messenger != null) {
                // send the current percent to the client
                Message msg = Message.obtain(null, 1);
                msg.obj = percent;
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                }
            }
        }

        /**
         * Public bridge so FileDownloadUtil, running on the worker thread, can reach the protected
         * publishProgress.
         */
        public void notifyProgress(int percent) {
            publishProgress(percent);
        }

        /**
         * Called on the handler's thread. The read loop sees the flag on its next chunk and
         * returns false, while the overlay goes away at once.
         */
        public void cancelDownload() {
            isStopDownload = true;
            mFdu.cancelDownload();
            UpgradeManager.shouldShowFloatPrompt = false;
            removeFloatView();
        }
    }

}
