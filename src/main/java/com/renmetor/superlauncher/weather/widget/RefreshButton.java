/*
 * Compound refresh control. The constructor inflates refresh_button into this layout,
 * onFinishInflate caches the label and the progress bar, and callers then recolor the label or
 * toggle the spinner. Those calls depend on onFinishInflate having run first, because until then
 * the cached views are unset.
 */
package com.renmetor.superlauncher.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmetor.superlauncher.R;

/**
 * Refresh button with a label and a progress indicator.
 */
public class RefreshButton extends LinearLayout {

    private Context mContext;
    private TextView mTextView;
    private ProgressBar mProgressBar;
    private static String TAG = "RefreshButton";

    public RefreshButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater rootInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootInflater.inflate(R.layout.refresh_button, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextView = (TextView) findViewById(R.id.refresh_button_text);
        mProgressBar = (ProgressBar) findViewById(R.id.refresh_bottom_prog);

    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
     */
    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }
}
