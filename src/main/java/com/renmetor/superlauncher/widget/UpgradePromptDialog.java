/*
 * A dialog with no title that either offers an upgrade, showing the version, the release note and
 * enter or cancel buttons, or, after setReload, shows a failure line with reload and cancel
 * buttons. Both button clicks go to one listener, which learns through a boolean which button was
 * pressed, so true means left and false means right in both modes. Focus is drawn by a FocusView
 * in the layout, and a shared focus listener moves its frame to whichever part gains focus. Both
 * modes make some parts unfocusable for a moment and restore them on a delayed post, so focus
 * lands where intended first.
 */
package com.renmetor.superlauncher.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renmetor.filemanager.R;
import com.renmetor.superlauncher.upgrade.UpgradeInfo;
import com.renmetor.superlauncher.util.StringManager;

public class UpgradePromptDialog extends Dialog {

    /**
     * Null until setOnClickListener is called, so clicks made before that are ignored.
     */
    private OnClickListener mOnClickListener;
    private UpgradePromptView mContentView;
    private Context mContext;
    /**
     * Created with the dialog, so the delayed focus posts run on the thread that built it, and
     * that thread needs a Looper.
     */
    private Handler mHandler = new Handler();
    
    /**
     * Separate from View.OnClickListener, which the inner view names in full. leftButtonClick is
     * true for the left button and false for the right one.
     */
    public interface OnClickListener {
        public void onClick(DialogInterface dialog, boolean leftButtonClick);
    }
    
    private class UpgradePromptView extends LinearLayout {
        
        private TextView mDialogTitleView;
        private TextView mDialogFailView;
        private View mReleaseNoteScroll;
        private TextView mReleaseNoteTitleView;
        private TextView mReleaseNoteView;
        private TextView mDialogLeftButton;
        private TextView mDialogRightButton;
        private FocusView mFocusView;

        /**
         * Set only on TV devices, where the left button starts focusable in touch mode. It lets
         * the focus listener turn that off the first time the left button gains focus.
         */
        private boolean focusableInTouchMode = false;
        
        public UpgradePromptView(Context context) {
            super(context);
            initView(context);
        }
        
        /**
         * The focus listener is a field initializer, so it is already assigned when this runs from
         * the constructor. The scroll and the right button start unfocusable so the left button is
         * the first focus target.
         */
        private void initView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.update_dialog_layout, this);
            
            mDialogTitleView = (TextView) findViewById(R.id.dialog_title);

            mDialogFailView = (TextView) findViewById(R.id.dialog_fail_text);
            mReleaseNoteScroll = findViewById(R.id.release_note_scroll);
            mReleaseNoteTitleView = (TextView) findViewById(R.id.release_note_title);
            mReleaseNoteView = (TextView) findViewById(R.id.release_note_text);
            mDialogLeftButton = (TextView) findViewById(R.id.dialog_left_button);
            mDialogRightButton = (TextView) findViewById(R.id.dialog_right_button);
            
            mFocusView = (FocusView) findViewById(R.id.focus_view);
            
            mReleaseNoteScroll.setFocusable(false);
            mDialogRightButton.setFocusable(false);
            
            mReleaseNoteScroll.setOnFocusChangeListener(mFocusListener);
            mDialogLeftButton.setOnFocusChangeListener(mFocusListener);
            mDialogRightButton.setOnFocusChangeListener(mFocusListener);

            mDialogLeftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(UpgradePromptDialog.this, true);
                    }
                }

            });

            mDialogRightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(UpgradePromptDialog.this, false);
                    }
                }

            });
            
            if(StringManager.isTv(mContext)){
                mDialogLeftButton.setFocusableInTouchMode(true);
                focusableInTouchMode = true;
            }
        }
        
        /**
         * Switches to upgrade mode by hiding the failure line and showing the note scroll. The
         * scroll and the right button become focusable again only after 50 ms, which gives the
         * left button time to take focus first.
         */
        private void setUpgradeInfo(UpgradeInfo info) {

            mDialogFailView.setVisibility(View.GONE);
            mReleaseNoteScroll.setVisibility(View.VISIBLE);

            mDialogTitleView.setText(String.format(mContext.getString(R.string.upgrade_dialog_title),
                    info.version));
            mReleaseNoteTitleView.setText(
                    String.format(mContext.getString(R.string.app_name) + mContext.getString(R.string.release_note_name), info.version));
            mReleaseNoteView.setText(info.getNote());

            mDialogLeftButton.setText(R.string.upgrade_enter);
            mDialogRightButton.setText(R.string.cancel_update);

            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mReleaseNoteScroll.setFocusable(true);
                    mDialogRightButton.setFocusable(true);
                }

            }, 50);
        }
        
        /**
         * Both buttons and the focus frame are taken out of focus while the texts change. After
         * 300 ms the frame is anchored on the left button and both buttons are focusable again.
         */
        private void setReload() {
            mDialogLeftButton.setFocusable(false);
            mDialogRightButton.setFocusable(false);

            mFocusView.setVisibility(View.GONE);
            mDialogFailView.setVisibility(View.VISIBLE);
            mReleaseNoteScroll.setVisibility(View.GONE);
            mDialogLeftButton.setText(R.string.reload);
            mDialogRightButton.setText(R.string.cancel);

            mDialogLeftButton.invalidate();

            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mFocusView.setDialogAnthorView(mDialogLeftButton);
                    mDialogLeftButton.setFocusable(true);
                    mDialogRightButton.setFocusable(true);
                }

            }, 300);
        }
        
        /**
         * Only gains of focus are handled. While the frame is visible, a scroll view gets the
         * upgrade-dialog anchor call and other views get the plain one; a hidden frame always gets
         * the plain call.
         */
        private OnFocusChangeListener mFocusListener = new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if(mFocusView.isShown()){
                        if(ScrollView.class.isInstance(v)){
                            mFocusView.setUpgradeDialogFocusAnthorView(v);
                        }else{
                            mFocusView.setDialogAnthorView(v);
                        }
                    }else{
                        mFocusView.setDialogAnthorView(v);
                    }
                    
                    if(v.getId() == R.id.dialog_left_button && focusableInTouchMode){
                        mDialogLeftButton.setFocusableInTouchMode(false);
                    }
                    
                }
            }
        };
    }
    
    /**
     * The no-title feature has to be requested before setContentView, so it comes first.
     */
    public UpgradePromptDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContentView = new UpgradePromptView(context);
        setContentView(mContentView);
    }
    
    /**
     * A null info is ignored, leaving whichever mode was shown before.
     */
    public void setUpgradeInfo(UpgradeInfo info) {
        if (info != null)
            mContentView.setUpgradeInfo(info);
    }
    
    public void setReload() {
        mContentView.setReload();
    }
    
    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }
}
