/*
 * Shows an upgrade download panel built from a layout: a release title and note inside a scroll
 * view, a progress bar with a percent line, a download area, and cancel and retry texts. Every
 * constructor calls initView first. After that, the public methods only change visibility, text or
 * progress, or hand out the inner views so a caller can attach its own click handling. Progress
 * and failure share one percent text. So showDownloadError replaces the last percentage shown, and
 * a later showDownloadPercent overwrites the error.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renmetor.filemanager.R;
import com.renmetor.superlauncher.upgrade.UpgradeInfo;

public class UpgradeDownloadView extends RelativeLayout {
    
    private TextView mCancelDownloadButton;
    
    private TextView mReleaseTitleText;
    private TextView mReleaseNoteText;
    
    private ScrollView mScrollView;
    
    private TextView mDownloadPercentText;
    private ProgressBar mDownloadProgress;
    
    private LinearLayout mDownloadLayout;
    
    private TextView mDownloadRetryText;
    private TextView mCancelDownloadText;
    
    private Context mContext;
    
    public UpgradeDownloadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public UpgradeDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UpgradeDownloadView(Context context) {
        super(context);
        initView(context);
    }
    
    /**
     * Inflates into this view itself, so the lookups below search this layout's children. The
     * context is kept for the string lookups in the formatting methods.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.update_download_layout, this);

        mCancelDownloadButton = (TextView) findViewById(R.id.download_cancel);
        
        mScrollView = (ScrollView) findViewById(R.id.download_note_layout);
        mReleaseTitleText = (TextView) findViewById(R.id.release_title);
        mReleaseNoteText = (TextView) findViewById(R.id.release_note);
        
        mDownloadPercentText = (TextView) findViewById(R.id.download_percent_text);
        mDownloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        
        mDownloadLayout = (LinearLayout) findViewById(R.id.download_layout);
        
        mDownloadRetryText = (TextView) findViewById(R.id.download_retry);
        mCancelDownloadText = (TextView) findViewById(R.id.cancel_download);
    }
    
    public void hideCancelButton(){
        mCancelDownloadButton.setVisibility(View.GONE);
    }
    
    public void hideDownloadLayout(){
        mDownloadLayout.setVisibility(View.GONE);
    }
    
    public void showDownloadLayout(){
        mDownloadLayout.setVisibility(View.VISIBLE);
    }
    
    public LinearLayout getDownLayout(){
        return mDownloadLayout;
    }
    
    /**
     * One listener is shared by the scroll view and the three action texts, and each of them
     * arrives as its view argument.
     */
    public void setFocusChangeListener(OnFocusChangeListener focusListener){
        mScrollView.setOnFocusChangeListener(focusListener);
        mCancelDownloadButton.setOnFocusChangeListener(focusListener);
        mDownloadRetryText.setOnFocusChangeListener(focusListener);
        mCancelDownloadText.setOnFocusChangeListener(focusListener);
    }
    
    /**
     * A null info leaves both texts unchanged. The app name and release note strings are joined
     * before formatting, so the version placeholder may sit in either string.
     */
    public void setReleaseNoteAndTitle(UpgradeInfo info){
        if(info != null){
            String title = String.format(mContext.getString(R.string.app_name) + mContext.getString(R.string.release_note_name), info.getVersion());
            mReleaseTitleText.setText(title);
            mReleaseNoteText.setText(info.getNote());
        }
    }
    
    public TextView getCancelDownloadButton(){
        return mCancelDownloadButton;
    }
    
    public TextView getCancelDownloadTextView(){
        return mCancelDownloadText;
    }
    
    public TextView getDownloadRetryTextView(){
        return mDownloadRetryText;
    }

    public ScrollView getScrollView() {
        return mScrollView;
    }
    
    public void showDownloadError(){
        mDownloadPercentText.setText(R.string.download_fail);
    }
    
    /**
     * The bar takes percent as given, so its range is whatever maximum the layout sets. The
     * percent sign goes in as a format argument rather than into the pattern: for 42 the arguments
     * are "42" and "%".
     */
    public void showDownloadPercent(int percent){
        mDownloadProgress.setProgress(percent);
        mDownloadPercentText.setText(String.format(mContext.getString(R.string.download_progress), String.valueOf(percent), "%"));
    }
}
