/*
 * Runs one download operation off the main thread and reports its result to a listener. The
 * constructor stores the operation and its arguments and starts the task at once. doInBackground
 * dispatches on the Operation: it calls IDownLoadService for the service operations, queries
 * DownloadManager directly for the provider query, and leaves any query result in mInfoList.
 * onPostExecute then hands the operation, an integer result and that list to the listener on the
 * main thread.
 */
package com.renmetor.filemanager.cloud.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.renmetor.filemanager.LetvFileManagerApplication;
import com.renmetor.filemanager.cloud.model.CloudFileInfo;
import com.renmetor.filemanager.cloud.util.MyLogger;
import com.renmetor.filemanager.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadTask extends AsyncTask<Void, Void, Integer> {
    private MyLogger sLogger = MyLogger.getLogger("DownloadTask");

    private IDownLoadService mService;
    private Operation mOpt;
    private OnTaskListener mListener = null;
    /**
     * Filled only by the two query operations. It stays null for every other operation, and for
     * the provider query when no Context is available.
     */
    private List<DownloadFileInfo> mInfoList = null;
    private CloudFileInfo mFileInfo;
    private String mPath;
    private Context mContext;

    /**
     * Receives the operation, the result code and the query list, which may be null. The code is 1
     * by default, the service's return value for ADD_DOWNLOAD, and -3 when anything threw.
     */
    public interface OnTaskListener {
        void onTaskFinished(Operation op, int result, List<DownloadFileInfo> infoList);
    }

    public enum Operation {
        ADD_DOWNLOAD, 
        PAUSE_DOWNLOAD, 
        RESUME_DOWNLOAD,
        REMOVE_DOWNLOAD,    
        DELETE_DOWNLOAD,
        QUERY_DOWNLOAD,
        DELETE_DOWNLOAD_WITH_FILE,
        QUERY_DOWNLOAD_PROVIDER     
    }

    /**
     * Every argument is kept as given. fileInfo may be null only for the two query operations; the
     * other operations dereference it in the background, so a null there ends with result -3.
     */
    public DownloadTask(IDownLoadService service, Operation op, CloudFileInfo fileInfo, String path) {
        if (service == null 
                || (fileInfo == null && op != Operation.QUERY_DOWNLOAD && op != Operation.QUERY_DOWNLOAD_PROVIDER)
                || (op == Operation.ADD_DOWNLOAD && TextUtils.isEmpty(path))) {
            Log.v("DownloadTask", "service : " + service);
        }

        mService = service;
        mOpt = op;
        mFileInfo = fileInfo;
        mPath = path;
        mContext = LetvFileManagerApplication.getApplication();
        // The task starts here, so the listener must be set right after construction. When the
        // task is built on the main thread, onPostExecute is posted to that thread and cannot run
        // before the current call returns.
        execute();
    }

    public void setTaskListener(OnTaskListener l) {
        mListener = l;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int result;

        try {
            // Operations whose service call returns nothing keep this value as their result.
            result = 1; 
            switch (mOpt) {
                case ADD_DOWNLOAD:
                    if (null != mFileInfo && null != mFileInfo.url) {
                        // Rewrites the host in the URL before it is handed to the service. This
                        // also changes the caller's CloudFileInfo object.
                        mFileInfo.url = mFileInfo.url.replace("cloud.primary.example", "cloud.mirror.example");
                    }
                    // The service receives the app package name as its tag, the task id, and the
                    // target directory. It also gets the file name split by FileUtils into base
                    // name and extension, the URL, a null extra string and a false flag.
                    result = mService.downloadFile(LetvFileManagerApplication.getApplication().getPackageName(), 
                            mFileInfo.getTaskId(), mPath, FileUtils.getNameFromFilename(mFileInfo.fileName),
                            FileUtils.getExtFromFilename(mFileInfo.fileName), mFileInfo.url, null, false);
                    break;

                case PAUSE_DOWNLOAD:
                    mService.pauseDownloadTask(mFileInfo.getTaskId());
                    break;

                case RESUME_DOWNLOAD:
                    mService.resumeDownloadTask(mFileInfo.getTaskId());
                    break;

                case REMOVE_DOWNLOAD:
                    mService.removeDownloadTask(mFileInfo.getTaskId());
                    break;

                case DELETE_DOWNLOAD:
                    mService.deleteDownloadTask(mFileInfo.getTaskId());
                    break;

                case DELETE_DOWNLOAD_WITH_FILE:
                    mService.deleteDownloadTaskWithFile(mFileInfo.getTaskId());
                    break;
                case QUERY_DOWNLOAD:
                    // 下载服务自己的状态值
                    int[] states = {1,
                            3,
                            5,
                            6,

                            2,
                            4,
                    };
                    mInfoList = mService.queryDownloadTask(LetvFileManagerApplication.getApplication().getPackageName(), states);
                    sLogger.d("=============== query download info count:" +
                                   ((mInfoList != null)?mInfoList.size() : 0)
                            );
                    break;
                    
                case QUERY_DOWNLOAD_PROVIDER:
                    if (mContext != null) {
                        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query query = new DownloadManager.Query();
                        // OR-ing all five status bits makes the filter match downloads in any of
                        // these states.
                        query.setFilterByStatus(DownloadManager.STATUS_FAILED
                                | DownloadManager.STATUS_PAUSED
                                | DownloadManager.STATUS_PENDING
                                | DownloadManager.STATUS_RUNNING
                                | DownloadManager.STATUS_SUCCESSFUL);
                        Cursor cursor = downloadManager.query(query);
                        List<DownloadFileInfo> downloadingList = new ArrayList<DownloadFileInfo>();
                        if (cursor != null) {
                            // moveToFirst returns false on an empty cursor, so a query with no
                            // rows gives an empty list rather than null.
                            boolean next = cursor.moveToFirst();
                            // getColumnIndexOrThrow throws if a column is absent, and the outer
                            // catch turns that into result -3.
                            int columnUri = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI);
                            int columnStatus = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                            int columnSize = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                            int columnSizeCurrent = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                            int columnName = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_FILENAME);
                            while(next) {
                                DownloadFileInfo downloadFileInfo = new DownloadFileInfo();
                                downloadFileInfo.url = Uri.decode(cursor.getString(columnUri));
                                // This is the provider's local filename column, not the base name
                                // without extension that the service fills in.
                                downloadFileInfo.filename = cursor.getString(columnName);
                                downloadFileInfo.size = cursor.getLong(columnSize);
                                downloadFileInfo.finishedSize =cursor.getLong(columnSizeCurrent);
                                // Only status is set, not state, so callers test these entries
                                // with isProviderFinished rather than isFinished.
                                downloadFileInfo.status = cursor.getInt(columnStatus);
                                downloadingList.add(downloadFileInfo);
                                next = cursor.moveToNext(); 
                            }
                        }
                        mInfoList=downloadingList;
                        sLogger.d("=============== query provider download info count:" +
                                ((mInfoList != null)?mInfoList.size() : 0)
                         );
                        if ((cursor != null) && (!cursor.isClosed())) {
                            cursor.close();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Any failure becomes result -3, including a RemoteException from the service or a
            // null fileInfo. In that case mInfoList keeps whatever it held before.
            e.printStackTrace();
            result = -3;
        }
        sLogger.d("===============download opt:" + mOpt + ", result:" + result);
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        if (null != mListener) {
            mListener.onTaskFinished(mOpt, result, mInfoList);
        }
    }    
}
