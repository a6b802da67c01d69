/*
 * Downloads the store APK from UpdateInfo.url into the cache as store.apk on its own thread and
 * posts percent progress to the main thread. When the copy finishes it hands the file to the
 * package installer. SdkState.isStoreDownloading is set before the thread starts and cleared when
 * it ends, whether by success, cancel or failure. A dialog created while the flag is set shows its
 * views but starts no download. The cancel button sets a flag that the copy loop checks between
 * reads, and then dismisses.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.tvos.appstore.ranklistsdk.R;
import com.letv.tvos.appstore.ranklistsdk.SdkState;
import com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.model.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the store's APK (argument "data", an UpdateInfo) with its progress, then asks the
 * installer for it. "isLetv" picks the letv-styled layout. SdkState tells the screens that the
 * download runs.
 */
public class UpdateDialogFragment extends DialogFragment {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the main thread writes it and the download thread reads it.
     */
    private volatile boolean mCancelled;
    private ProgressBar mProgress;
    private TextView mProgressText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog and its view are created.
        setStyle(STYLE_NO_TITLE, R.style.dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean letv = getArguments() != null && getArguments().getBoolean("isLetv", false);
        View view = inflater.inflate(letv ? R.layout.dialog_updata_letv : R.layout.dialog_updata, container, false);
        mProgress = (ProgressBar) view.findViewById(R.id.pb_dialog_updata_progress);
        mProgressText = (TextView) view.findViewById(R.id.tv_dialog_updata_progress);
        view.findViewById(R.id.btn_dialog_updata_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCancelled = true;
                dismiss();
            }
        });
        // When a download is already running, this dialog's progress bar is never updated.
        if (!SdkState.isStoreDownloading) {
            download((UpdateInfo) getArguments().getSerializable("data"));
        }
        return view;
    }

    private void download(final UpdateInfo info) {
        // The same file every time; FileOutputStream truncates any earlier copy.
        final File apk = new File(getActivity().getCacheDir(), "store.apk");
        SdkState.isStoreDownloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
                    // -1 when the server sends no length, in which case progress stays at 0.
                    long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    try {
                        OutputStream out = new FileOutputStream(apk);
                        try {
                            byte[] buf = new byte[8192];
                            long got = 0;
                            int n;
                            while (!mCancelled && (n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                                got += n;
                                // Multiplying before dividing, in long, keeps precision; with
                                // total 2,000,000 and got 500,000, 100 * 500,000 / 2,000,000 = 25.
                                progress(total > 0 ? (int) (100 * got / total) : 0);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    // A cancel during the copy leaves a partial file, and done stays false, so no
                    // install follows.
                    done = !mCancelled;
                    // The installer, another app, reads the file from this app's cache.
                    apk.setReadable(true, false);
                } catch (Exception e) {
                    android.util.Log.w("UpdateDialogFragment", "store download failed", e);
                }
                // Reached on every path because the catch swallows the error, so the flag never
                // stays set.
                SdkState.isStoreDownloading = false;
                final boolean install = done;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity is null once the fragment is detached, and then no
                        // installer is started.
                        if (install && getActivity() != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            // Needed when starting the installer outside the current task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        }
                        // Skips the dismiss when the fragment is no longer added, for example
                        // after cancel has already dismissed it.
                        if (isAdded()) {
                            dismiss();
                        }
                    }
                });
            }
        }).start();
    }

    private void progress(final int percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgress.setProgress(percent);
                mProgressText.setText(percent + "%");
            }
        });
    }
}
