/*
 * An overlay that shows either a status icon (play, fast-forward or rewind) or a loading panel
 * with a percentage, never both. Loading takes priority: showPause, showFF and showREW do nothing
 * while the loading panel is visible, so hideLoading must run before any icon can appear.
 * isLoading is read straight from the panel's visibility rather than kept as a separate flag.
 */
package com.renmetor.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.videoplayer.R;
import com.renmetor.videoplayer.utils.VideoLogger;

public class PlayStatusView extends RelativeLayout {

    private ImageView mPlayStatusIv;
    private RelativeLayout mLoadingPb;
    private TextView mPercentTv;
    private Context mContext;

    public PlayStatusView(Context context) {
        super(context);
        init(context);
    }

    public PlayStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout into this view and keeps references to the icon, the loading panel and
     * the percent label.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.play_status_view, this);
        mPlayStatusIv = (ImageView) findViewById(R.id.pause_iv);
        mLoadingPb = (RelativeLayout) findViewById(R.id.loading_rl);
        mPercentTv = (TextView) findViewById(R.id.percent_tv);
    }

    public void hide() {
        VideoLogger.d(getClass(), "hide");
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isShown() {
        return super.isShown();
    }

    public void showPause() {
        if (!isLoading()) {
            show();
            mPlayStatusIv.setBackgroundResource(R.drawable.ic_play_play);
            mPlayStatusIv.setVisibility(View.VISIBLE);
            mLoadingPb.setVisibility(View.GONE);
        }

    }

    public void showFF() {
        VideoLogger.d(getClass(), "showFF");
        if (!isLoading()) {
            show();
            mPlayStatusIv.setBackgroundResource(R.drawable.ic_play_fast);
            mPlayStatusIv.setVisibility(View.VISIBLE);
            mLoadingPb.setVisibility(View.GONE);
        }
    }

    public void showREW() {
        if (!isLoading()) {
            show();
            mPlayStatusIv.setBackgroundResource(R.drawable.ic_play_retreat);
            mPlayStatusIv.setVisibility(View.VISIBLE);
            mLoadingPb.setVisibility(View.GONE);
        }
    }

    /**
     * Only changes the label text: 45 becomes "45%". Visibility is left as it is.
     */
    public void updateLoadingPercent(int percent) {
        mPercentTv.setText(percent + "%");
    }

    /**
     * Hiding the icon here keeps the two children mutually exclusive.
     */
    public void showLoading() {
        show();
        mLoadingPb.setVisibility(View.VISIBLE);
        mPlayStatusIv.setVisibility(View.GONE);
    }

    /**
     * The overlay itself stays visible and the icon is not restored, so a later showPause, showFF
     * or showREW call is needed for an icon to show.
     */
    public void hideLoading() {
        mLoadingPb.setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return mLoadingPb.getVisibility() == View.VISIBLE;
    }
}
