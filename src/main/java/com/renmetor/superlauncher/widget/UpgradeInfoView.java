/*
 * Shows the upgrade check panel: a check button that gives way to a progress bar and text while a
 * check runs, a current version line, and four text lines drawn white and selected. The button's
 * own click handler switches to the progress state only when a network is connected; otherwise it
 * just shows a toast. Callers reach the same states through showCheckProgress and showCheckButton,
 * and put results on the button text through showNewVersion or showErrorText. The current version
 * line is filled only when setCurrentVersionText is called.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.filemanager.R;
import com.renmetor.superlauncher.upgrade.UpgradeInfo;
import com.renmetor.superlauncher.util.AppUtil;
import com.renmetor.superlauncher.util.DeviceUtil;
import com.renmetor.superlauncher.util.QSPToast;

public class UpgradeInfoView extends RelativeLayout {
    
    private TextView mCheckUpdateButton;
    private TextView mCheckUpdateText;
    private ProgressBar mCheckUpdateProgress;
    
    private TextView mWebsite;
    private TextView mXinlangContent;
    private TextView mTengxunContent;
    private TextView mTengxun;

    private Context mContext;
    
    public UpgradeInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public UpgradeInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UpgradeInfoView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Views are looked up right after inflation, and setSelectedAndTextColor has to follow the
     * lookups because it uses four of them.
     */
    private void initView(Context context) {
        mContext = context;
        
        LayoutInflater.from(context).inflate(R.layout.update_info_layout, this);
        mCheckUpdateButton = (TextView) findViewById(R.id.check_update_button);
        mCheckUpdateProgress = (ProgressBar) findViewById(R.id.check_update_progress);
        mCheckUpdateText = (TextView) findViewById(R.id.check_update_text);
        
        mWebsite = (TextView) findViewById(R.id.website);
        mXinlangContent = (TextView) findViewById(R.id.xinlang_content);
        mTengxunContent = (TextView) findViewById(R.id.tengxun_content);
        mTengxun = (TextView) findViewById(R.id.tengxun);
        // 0xFFFFFFFF is opaque white in ARGB, and selected true makes the four lines start in
        // their selected state.
        setSelectedAndTextColor(true, 0xFFFFFFFF);
        
        mCheckUpdateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network only a toast is shown. The switch to the progress state below
                // happens only when connected.
                if (!DeviceUtil.isNetworkConnected(mContext)) {
                    QSPToast.makeText(mContext, R.string.network_unavailable,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                mCheckUpdateProgress.setVisibility(View.VISIBLE);
                mCheckUpdateText.setVisibility(View.VISIBLE);
                mCheckUpdateButton.setVisibility(View.GONE);
            }

        });
    }
    
    /**
     * Applies one color and one selected flag to all four lines. Its only call passes fixed values
     * from initView.
     */
    private void setSelectedAndTextColor(boolean selected, int color) {
        mWebsite.setTextColor(color);
        mXinlangContent.setTextColor(color);
        mTengxunContent.setTextColor(color);
        mTengxun.setTextColor(color);
        
        mTengxun.setSelected(selected);
        mWebsite.setSelected(selected);
        mXinlangContent.setSelected(selected);
        mTengxunContent.setSelected(selected);
    }
    
    /**
     * Sets the same visibility as the click handler, hiding the button while the progress bar and
     * text show. showCheckButton is its exact reverse.
     */
    public void showCheckProgress(){
        mCheckUpdateButton.setVisibility(View.GONE);
        mCheckUpdateProgress.setVisibility(View.VISIBLE);
        mCheckUpdateText.setVisibility(View.VISIBLE);
    }
    
    public void showCheckButton(){
        mCheckUpdateButton.setVisibility(View.VISIBLE);
        mCheckUpdateProgress.setVisibility(View.GONE);
        mCheckUpdateText.setVisibility(View.GONE);
    }
    
    public TextView getCheckUpdateButton(){
        return mCheckUpdateButton;
    }
    
    /**
     * info must not be null, because its version is read directly. The result replaces the button
     * text and stays until showErrorText or another showNewVersion call.
     */
    public void showNewVersion(UpgradeInfo info){
        String text = String.format(mContext.getString(R.string.new_version), info.getVersion());
        mCheckUpdateButton.setText(text);
    }
    
    public void setCurrentVersionText(){
        // Looked up on each call instead of kept in a field. The version comes from this app's own
        // package name.
        TextView currentVersionText = (TextView) findViewById(R.id.current_version);
        String currentVersionString = String.format(mContext.getString(R.string.current_version), AppUtil.getAppVersion(mContext, mContext.getPackageName()));
        currentVersionText.setText(currentVersionString);
    }
    
    public void showErrorText(){
        mCheckUpdateButton.setText(R.string.get_update_failed);
    }
    
    /**
     * Only the check button gets the listener; the other lines here get no focus listener.
     */
    public void setFocusChangeListener(OnFocusChangeListener focusListener){
        mCheckUpdateButton.setOnFocusChangeListener(focusListener);
    }
}
