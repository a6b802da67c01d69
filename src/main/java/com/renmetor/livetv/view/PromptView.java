/*
 * Overlay that shows a loading message, an error message or live download progress during
 * playback. showPrompt makes the view visible and picks the mode. updateLoadingSpeed writes the
 * percent and starts a SpeedUpdateTask, which reads the speed from CDEManager off the main thread
 * and formats it into the speed text. setPIP switches to the small progress bar and suppresses the
 * speed text and the black error background.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmetor.filemanager.R;
import com.renmetor.superlauncher.http.HttpRequest;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.StringManager;

import java.text.DecimalFormat;

public class PromptView extends LinearLayout {

    public enum PromptType {
        LOADING,
        ERROR,
        SPEED
    };

    private View mLoadingView;

    private TextView mDownloadSpeedTv;

    private TextView mDownloadPercentTv;

    private TextView mDownloadSuggestTv;

    private DecimalFormat mDecimalFormat;

    /**
     * Picture-in-picture flag set by setPIP; it suppresses the speed text, percent updates and the
     * black error background.
     */
    private boolean mPip = false;

    private HttpRequest mHttpRequest;

    /**
     * Latest speed query; a running one is cancelled before another starts.
     */
    private SpeedUpdateTask mSpeedUpdateTask;

    public PromptView(Context context) {
        super(context);
        init(context);
    }

    /**
     * custom the layout for the view
     * 
     * @param context
     * @param attrs
     */
    public PromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PromptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_prompt_view, this);
        mLoadingView = findViewById(R.id.loading_area);
        mDownloadSpeedTv = (TextView)findViewById(R.id.tv_download_speed);
        mDownloadPercentTv = (TextView)findViewById(R.id.tv_download_percent);
        mDownloadSuggestTv = (TextView)findViewById(R.id.tv_download_suggest);
        mDownloadSuggestTv.setText(StringManager.getText(getContext(), "speed_suggest"));
        // The pattern is the speed_unit string followed by " 0.#", so values get at most one
        // decimal digit.
        mDecimalFormat = new DecimalFormat(getResources().getString(R.string.speed_unit) + " 0.#");
    }

    public void showPrompt(PromptType type, int resId) {
        // Made visible first; the mode then decides which child views show.
        setVisibility(VISIBLE);
        switch (type) {
            case LOADING:
                showLoadingPrompt(resId);
                break;
            case ERROR:
                showErrorPrompt(resId);
                break;
            case SPEED:
                showLoadingSpeed();
                break;
            default:
                break;
        }
    }

    private void showLoadingPrompt(int msgResId) {
        mDownloadSpeedTv.setText(msgResId);
        mLoadingView.setVisibility(VISIBLE);
        // Loading mode shows only the message and the spinner area; the percent and suggestion
        // stay hidden until speed mode.
        mDownloadPercentTv.setVisibility(GONE);
        mDownloadSuggestTv.setVisibility(GONE);
    }

    private void showErrorPrompt(int msgResId) {
        // fill the background with black unless in pip mode
        if (!mPip) {
            setBackgroundColor(Color.BLACK);
        }
        mDownloadSpeedTv.setText(msgResId);
        mLoadingView.setVisibility(GONE);
    }

    /**
     * shows the loading speed; nothing is shown in pip mode
     */
    private void showLoadingSpeed() {
        // In pip mode this leaves the child views unchanged.
        if (!mPip) {
            mDownloadSpeedTv.setText(R.string.string_loading);
            mDownloadSpeedTv.setVisibility(VISIBLE);
            mDownloadPercentTv.setVisibility(VISIBLE);
            mDownloadSuggestTv.setVisibility(VISIBLE);
        }
    }

    public void hidePrompt() {
        setVisibility(GONE);
    }

    class SpeedUpdateTask extends AsyncTask<Void, Void, Long> {

        @Override
        protected Long doInBackground(Void... params) {
            // Runs on a background thread; the result reaches updateDownloadSpeed through
            // onPostExecute on the main thread.
            long speed = CDEManager.getInstance(getContext()).getDownloadSpeed();
            LetvLog.d("PromptView", " cde return speed =====  " + speed);
            return speed;
        }

        @Override
        protected void onPostExecute(Long result) {
            updateDownloadSpeed(result);
        }

    }

    public void updateLoadingSpeed(int progress) {
        LetvLog.d("PromptView", "updateLoadingSpeed: " + progress + " pip: " + mPip);
        // Ignored in pip mode or while the view is not shown, so no speed query runs for a hidden
        // prompt.
        if (!mPip && isShown()) {
            mDownloadPercentTv.setText(progress + "%");
            // Cancelling the unfinished task keeps its onPostExecute from running, so an older
            // speed cannot overwrite a newer one.
            if (mSpeedUpdateTask != null && mSpeedUpdateTask.getStatus() != AsyncTask.Status.FINISHED) {
                mSpeedUpdateTask.cancel(true);
            }
            mSpeedUpdateTask = new SpeedUpdateTask();
            mSpeedUpdateTask.execute();
        }
    }

    private void updateDownloadSpeed(long speed) {
        LetvLog.d("PromptView", " speed: " + speed);
        mDownloadSpeedTv.setText(formatSpeed(speed));
    }

    private String formatSpeed(long speed) {
        // Negative speeds print as 0B/s. For example, 1536 is below 1024*1024, so it is divided by
        // 1024 to give 1.5, formatted with the speed_unit prefix, and followed by KB/s.
        if (speed < 0) speed = 0;
        if (speed < 1024) {
            return speed + "B/s";
        } else if (speed < (1024 * 1024)) {
            return mDecimalFormat.format(speed / (float)(1024)) + "KB/s";
        } else if (speed < (1024 * 1024 * 1024)) {
            return mDecimalFormat.format(speed / (float)(1024 * 1024)) + "MB/s";
        } else {
            return mDecimalFormat.format(speed / (float)(1024 * 1024 * 1024)) + "GB/s";
        }
    }

    public void setPIP(boolean pip) {
        mPip = pip;
        // Passing false only clears the flag; views hidden by an earlier call with true are not
        // shown again here.
        if (pip) {
            ProgressBar pipPb = (ProgressBar)findViewById(R.id.pb_pip);
            ProgressBar mainPb = (ProgressBar)findViewById(R.id.pb_main);
            pipPb.setVisibility(VISIBLE);
            mainPb.setVisibility(GONE);
            mDownloadSpeedTv.setVisibility(GONE);
            mDownloadPercentTv.setVisibility(GONE);
        }
    }

}
