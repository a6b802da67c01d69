/*
 * Shows live progress for one file's copy or cloud upload. The flag picks the mode: 1 means copy,
 * any other value means upload. onCreate fills the title and the highlighted info line, then
 * registers the dialog as a listener with either the copy service proxy or the upload notifier.
 * Each callback is turned into a message for mHandler, and the views are redrawn inside
 * handleMessage. dismiss unregisters from both sources, so every way out (back, cancel, finish)
 * stops further callbacks.
 */
package com.renmetor.filemanager.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.widget.LetvFocusView;
import com.letv.widget.LetvProgressBar;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.cloud.model.LetvCloudModel;
import com.renmetor.filemanager.cloud.transport.Response;
import com.renmetor.filemanager.cloud.upload.UploadInfo;
import com.renmetor.filemanager.cloud.upload.UploadServiceNotifier;
import com.renmetor.filemanager.cloud.upload.UploadServiceProxy;
import com.renmetor.filemanager.cloud.util.CloudUtils;
import com.renmetor.filemanager.copy.CopyFileTask;
import com.renmetor.filemanager.copy.CopyServiceProxy;
import com.renmetor.filemanager.util.FileUtils;

/**
 * Acts as its own click, focus, upload-info, upload-task and copy listener, so the same instance
 * is registered and later unregistered everywhere.
 */
public class ShowStatusDialog extends Dialog implements View.OnClickListener,
        View.OnFocusChangeListener, UploadServiceNotifier.OnUploadInfoListener,
        UploadServiceNotifier.OnUploadTaskListener,
        CopyFileTask.CopyFileListener {
    private LetvFocusView mFocusView;
    private TextView mTextTitle;
    private TextView mTextSpeed;
    private TextView mTextTime;
    private TextView mTextSize;
    private LetvProgressBar mProgress;
    private TextView mTextInfo;

    /**
     * File being tracked: fileName is highlighted in the info text, filePath matches upload
     * callbacks and looks up upload info, and fileSize is the upload total and the copy total for
     * non-directories.
     */
    private FileInfo mData;
    /**
     * onCreate treats 1 as copy and anything else as upload, while the cancel button treats 2 as
     * upload and anything else as copy.
     */
    private int mFlag;

    /**
     * Message codes dispatched by mHandler's switch.
     */
    private final int MESSAGE_UPDATE_UPLOAD = 1;
    private final int MESSAGE_UPDATE_COPY = 2;
    private final int MESSAGE_DIALOG_DISMISS = 3;
    private final int MESSAGE_UPLOAD_FINISH = 4;
    private final int MESSAGE_COPY_FINISH = 5;

    /**
     * Estimated bytes uploaded at the previous refresh; upload speed is the difference from this
     * value over the elapsed interval.
     */
    private double mLastSize = 0;

    /**
     * Copy task fetched lazily from CopyServiceProxy, first in showCopyInfo and again in
     * setupCopyUpdate if still null.
     */
    private CopyFileTask mTask = null;
    /**
     * Total used instead of mData.fileSize when mData is a directory.
     */
    private long mFolderSize = 0;

    public ShowStatusDialog(Context context, int theme, FileInfo data,
                            int flag, long folderSize) {
        super(context, theme);
        mData = data;
        mFlag = flag;
        mFolderSize = folderSize;
    }
    
    /**
     * Clears every upload task in the service, not only this file's; a RemoteException is printed
     * and ignored.
     */
    private void cancelUpTask() {
        try {
            UploadServiceProxy.instance().cleanAllUploadTasks();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_show_status);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextInfo = (TextView) findViewById(R.id.text_info);
        // The selected state lets a marquee ellipsize, if the layout sets one, scroll a long info
        // line.
        mTextInfo.setSelected(true);
        mTextSpeed = (TextView) findViewById(R.id.text_speed);
        mTextTime = (TextView) findViewById(R.id.text_time);
        mTextSize = (TextView) findViewById(R.id.text_size);
        mProgress = (LetvProgressBar) findViewById(R.id.percent);

        mFocusView = (LetvFocusView) findViewById(R.id.focusview);
        Button back = (Button) findViewById(R.id.btn_back);
        Button cancel = (Button) findViewById(R.id.btn_cancel);

        back.setOnClickListener(this);
        back.setOnFocusChangeListener(this);
        cancel.setOnClickListener(this);
        cancel.setOnFocusChangeListener(this);

        // Each stat line starts as its label plus the "calculate" text until the first progress
        // message replaces it.
        Resources res = getContext().getResources();
        mTextSpeed.setText(res.getString(R.string.speed)
                + res.getString(R.string.calculate));
        mTextTime.setText(res.getString(R.string.time)
                + res.getString(R.string.calculate));
        mTextSize.setText(res.getString(R.string.size)
                + res.getString(R.string.calculate));

        if (mFlag == 1) {
            showCopyInfo();
        } else {
            showUploadInfo();
        }
    }

    /**
     * Builds "file to storage" text with the file name and destination storage name highlighted,
     * then subscribes to copy progress.
     */
    private void showCopyInfo() {
        mTextTitle.setText(R.string.target_chooser_title);
         // If getCopyTask throws or returns null, no text is set and no listener is registered, so
         // the dialog keeps its placeholders.
         if(mTask == null)  {
             try {
                 mTask = CopyServiceProxy.instance().getCopyTask();
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
         if(mTask != null) {
             String name = FileUtils.getStorageName(getContext(), mTask.getDestPath(), mTask.getDestPath());
             String text = String.format(
                     getContext().getString(R.string.status_copy_file), mData.fileName, name);
             SpannableStringBuilder ssb = new SpannableStringBuilder(text);
             Resources res = getContext().getResources();
             // The storage name is searched after the end of the file name, so a name also
             // contained in the file name still lands on its later occurrence; in a text like
             // "Copy usb.txt to usb" it finds the final "usb", not the one at index 5.
             int nameStart = text.indexOf(name,
                     text.indexOf(mData.fileName) + mData.fileName.length());
             // Fixed wording before the file name and between the two names gets the normal color;
             // the next two spans give both names the highlight color, and text after the storage
             // name keeps the TextView default.
             ssb.setSpan(
                     new ForegroundColorSpan(
                             res.getColor(R.color.primary_holo_letv_normal)), 0,
                     text.indexOf(mData.fileName), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
             ssb.setSpan(
                     new ForegroundColorSpan(
                             res.getColor(R.color.primary_holo_letv_normal)), text
                             .indexOf(mData.fileName) + mData.fileName.length(),
                     nameStart, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
             ssb.setSpan(
                     new ForegroundColorSpan(Color.parseColor("#3399ff")),
                     text.indexOf(mData.fileName),
                     text.indexOf(mData.fileName) + mData.fileName.length(),
                     Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
             ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3399ff")),
                     nameStart, nameStart + name.length(),
                     Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
             mTextInfo.setText(ssb);
             
             try {
                CopyServiceProxy.instance().registerCopyListener(this);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
         }
    }

    /**
     * Does nothing when cloud is unsupported, leaving the layout's title and text and registering
     * no listeners.
     */
    private void showUploadInfo() {
        if (CloudUtils.isCloudSupported()) {
            mTextTitle.setText(R.string.upload);

            // update file info
            String text = String.format(getContext().getString(R.string.status_upload_file), mData.fileName);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            Resources res = getContext().getResources();
            // Three spans cover the text before, at and after the file name, so the whole line is
            // colored.
            ssb.setSpan(new ForegroundColorSpan(res
                            .getColor(R.color.primary_holo_letv_normal)), 0,
                    text.indexOf(mData.fileName),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#3399ff")),
                    text.indexOf(mData.fileName),
                    text.indexOf(mData.fileName)
                            + mData.fileName.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(
                    new ForegroundColorSpan(res
                            .getColor(R.color.primary_holo_letv_normal)),
                    text.indexOf(mData.fileName)
                            + mData.fileName.length(), text.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mTextInfo.setText(ssb);
            
            UploadServiceNotifier notifier = UploadServiceNotifier.instance();
            notifier.registerUploadInfoListener(this);
            notifier.registerUploadTaskListener(this);
        }
    }

    private void showToast(int text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dropping queued refresh messages first lets a burst of onUploadInfoUpdated calls collapse
     * into this one redraw.
     */
    private void setupUploadView() {
        mHandler.removeMessages(MESSAGE_UPDATE_UPLOAD);
        UploadInfo uploadInfo = LetvCloudModel.instance()
                .getUploadInfoByPaths(mData.filePath);
        if (uploadInfo != null && mProgress != null) {
            // Bytes are estimated from the percentage, e.g. fileSize 2,000,000 at progress 25
            // gives 500,000.
            double size = mData.fileSize * uploadInfo.mUploadProgress / 100.0;
            Resources res = getContext().getResources();
            // Times are in milliseconds, so this is seconds; with mLastSize 400,000 and 500 ms
            // elapsed, speed = 100,000 / 0.5 = 200,000 per second.
            double diffTime = (uploadInfo.mCurrentTime - uploadInfo.mLastTime) / 1000.0;
            double speed = 0;
            if ((diffTime != 0))
                speed = (size - mLastSize) / diffTime;
            mTextSpeed.setText(res.getString(R.string.speed)
                    + FileUtils.convertSpeed(speed));

            // Double.MAX_VALUE marks an unknown remaining time when speed is zero; with the
            // numbers above, leftTime = 1,500,000 / 200,000 = 7.5 s.
            double leftTime = Double.MAX_VALUE;
            if (speed != 0)
                leftTime = (mData.fileSize - size) / speed;
            if (leftTime != Double.MAX_VALUE) {
                mTextTime.setText(res.getString(R.string.time)
                        + FileUtils.convertTime(getContext(), leftTime));
            } else {
                // With no time estimate, a finished upload shows the dlna_permission_dialog_pos
                // string and an unfinished one keeps the "calculate" placeholder.
                if (uploadInfo.mUploadProgress == 100)
                    mTextTime.setText(R.string.dlna_permission_dialog_pos);
                else
                    mTextTime.setText(res.getString(R.string.time)
                            + res.getString(R.string.calculate));
            }

            mProgress.setProgress((int) uploadInfo.mUploadProgress);
            mTextSize.setText(res.getString(R.string.size)
                    + CloudUtils.formatOperationInfo((long) size,
                            mData.fileSize, getContext()));
            // Updated only when upload info exists, so the next speed is measured from the last
            // size actually shown.
            mLastSize = size;
        }
    }

    /**
     * Moves the focus view onto the newly focused button when it is visible; otherwise passes the
     * view to setAnthorView.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (mFocusView.isShown()) {
                mFocusView.moveFocus(v);
            } else {
                mFocusView.setAnthorView(v);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                dismiss();
                break;
            // A RemoteException from either service is only logged, and the dialog is dismissed
            // anyway.
            case R.id.btn_cancel:
                try {
                    if (mFlag == 2) {
                        UploadServiceProxy.instance().removeUploadTask(mData.filePath);
                        showToast(R.string.toast_upload_failed);
                    } else {
                        CopyServiceProxy.instance().cancelCopyTask();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dismiss();
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void cancel() {
        super.cancel();
    }

    /** {@inheritDoc} */
    @Override
    public void dismiss() {
        super.dismiss();
        UploadServiceNotifier notifier = UploadServiceNotifier.instance();
        notifier.unregisterUploadInfoListener(this);
        notifier.unregisterUploadTaskListener(this);
        try {
            CopyServiceProxy.instance().unregisterCopyListener(this);
        } catch (RemoteException e) {
            e.printStackTrace();
        } 
        
    }

    @Override
    public void onQuickUpload(String filePath) {
        dismissInMainThread();
    }

    @Override
    public void onUploadTaskFinished(String filePath, Response result) {
        if (!mData.filePath.equals(filePath)) {
            return;
        }
        // refresh with last value
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_UPLOAD);
        
        Message msg = mHandler.obtainMessage();
        msg.obj = result;
        msg.what = MESSAGE_UPLOAD_FINISH;
        msg.sendToTarget();
        
        mHandler.sendEmptyMessage(MESSAGE_DIALOG_DISMISS);
    }

    @Override
    public void onUploadTaskCancelled(String filePath) {
    }

    @Override
    public void onUploadInfoUpdated() {
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_UPLOAD);
    }

    @Override
    public void onCopyFileFinished(String destPath, boolean isCancelled) {
        Message msg = mHandler.obtainMessage();
        msg.what = MESSAGE_COPY_FINISH;
        msg.obj = isCancelled;
        msg.sendToTarget();
    }

    @Override
    public void onProgressUpdated(int progress, long leftTime) {
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_COPY);
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the dialog, and
     * every view change goes through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_UPDATE_UPLOAD:
                    setupUploadView();
                    break;
                    
                case MESSAGE_DIALOG_DISMISS:
                    dismiss();
                    break;
                    
                case MESSAGE_UPDATE_COPY:
                      setupCopyUpdate();
                      break;
                      
                // Calls cancelCopyTask even after a normal finish, logs any exception, then closes
                // the dialog.
                case MESSAGE_COPY_FINISH: 
                    try {
                        CopyServiceProxy.instance().cancelCopyTask();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismiss();
                    break;
                    
                // Only an "ok" result gives the success toast; "cancel", any other result or a
                // null response clears all upload tasks and shows the failure toast.
                case MESSAGE_UPLOAD_FINISH:
                    Response result = (Response)msg.obj;
                    
                    if (result != null) {
                        if ("ok".equals(result.mResult.mResult)) {
                            showToast(R.string.toast_upload_successful);
                        } else if ("cancel".equals(result.mResult.mResult)) {
                            cancelUpTask();
                            showToast(R.string.toast_upload_failed);
                        } else {
                            cancelUpTask();
                            showToast(R.string.toast_upload_failed);
                        }
                    } else {
                        cancelUpTask();
                        showToast(R.string.toast_upload_failed);
                    }
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Runs dismiss on mHandler's looper thread instead of the caller's.
     */
    private void dismissInMainThread() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }
    
    /**
     * Refreshes the copy view from mTask, fetching it first if showCopyInfo could not.
     */
    private void setupCopyUpdate() {
        if(mTask == null) {
            try {
              mTask = CopyServiceProxy.instance().getCopyTask();
            } catch (Exception e) {
              e.printStackTrace();
            }
        }
        
        mProgress.setProgress(mTask.getProgress());
        Resources res = getContext().getResources();
        // For a directory, e.g. mFolderSize 10,000,000 with 2,500,000 copied, the size line
        // formats 2,500,000 of 10,000,000.
        long totalSize = mData.isDir() ? mFolderSize : mData.fileSize;
        mTextSize.setText(res.getString(R.string.size)
                + CloudUtils.formatOperationInfo(mTask.getCopiedSize(),
                        totalSize, getContext()));
        
        mTextSpeed.setText(res.getString(R.string.speed)
                + FileUtils.convertSpeed(mTask.getCopySpeed()));
        // The task reports Double.MAX_VALUE for an unknown remaining time, handled like the upload
        // case: finished shows the dlna_permission_dialog_pos string, otherwise "calculate".
        double leftTime = mTask.getLeftTime();
        if (leftTime != Double.MAX_VALUE) {
            mTextTime.setText(res.getString(R.string.time)
                    + FileUtils.convertTime(getContext(), leftTime));
        } else {
            if (mTask.getProgress() == 100) {
                mTextTime.setText(R.string.dlna_permission_dialog_pos);
            } else {
                mTextTime.setText(res.getString(R.string.time)
                        + res.getString(R.string.calculate));
            }
        }

    }
}
