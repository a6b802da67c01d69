/*
 * Presents the first step of setting up a network connection: three focusable entries for SMB, FTP
 * and DLNA, each of which opens its own activity when clicked. The views are looked up in initView
 * before initListener attaches this activity as click and focus listener, so that order must be
 * kept. A shared LetvFocusView follows the focused entry, and each entry's label switches between
 * the focused and normal colour. Key events are held back whenever the focus view reports it
 * cannot move.
 */
package com.renmetor.filemanager.netstorage.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.letv.widget.LetvFocusView;
import com.renmetor.filemanager.R;

public class BuildConnectActivity extends Activity 
                  implements View.OnClickListener, View.OnFocusChangeListener{
    
    private TextView mTextSMB;
    private TextView mTextFTP;
    private TextView mTextDLNA;
    private View mBtnSMB;
    private View mBtnFTP;
    private View mBtnDLNA;
    /**
     * Step indicator for step one, given the selected background so it shows as the current step.
     */
    private View step1_bg;
    private LetvFocusView mFocusView;
    private boolean isFirstEnter = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netstorage_build_connect);
        
        initView();
        initListener();
        
    }

    private void initView() {
        TextView textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText(R.string.build_connect_title);
        
        mBtnSMB = findViewById(R.id.build_connect_smb_ll);
        mBtnFTP = findViewById(R.id.build_connect_ftp_ll);
        mBtnDLNA = findViewById(R.id.build_connect_dlna_ll);
        
        mTextSMB = (TextView)findViewById(R.id.text_smb);
        mTextFTP = (TextView)findViewById(R.id.text_ftp);
        mTextDLNA = (TextView)findViewById(R.id.text_dlna);
        
        step1_bg = findViewById(R.id.build_connect_step_1);
        step1_bg.setBackgroundResource(R.drawable.ic_filemanager_remote_step_bg_selected);
        
        mFocusView = (LetvFocusView) findViewById(R.id.focus_view);
        
    }
    
    private void startDlna() {
        Intent i = new Intent(this,DlnaMainActivity.class);
        startActivity(i);
    }
    
    private void startSmb(){
        Intent i = new Intent(this, SmbMainActivity.class);
        startActivity(i);
    }
    
    private void startFtp() {
        Intent i = new Intent(this, FtpMainActivity.class);
        startActivity(i);
    }
    
    private void initListener() {
        mBtnSMB.setOnClickListener(this);
        mBtnFTP.setOnClickListener(this);
        mBtnDLNA.setOnClickListener(this);
        
        mBtnSMB.setOnFocusChangeListener(this);
        mBtnFTP.setOnFocusChangeListener(this);
        mBtnDLNA.setOnFocusChangeListener(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        // Dispatches by view id; any other id is ignored.
        int i = v.getId();
        if (i == R.id.build_connect_smb_ll) {
            startSmb();
        } else if (i == R.id.build_connect_ftp_ll) {
            startFtp();
        } else if (i == R.id.build_connect_dlna_ll) {
            startDlna();
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the focus view cannot move, every key event is consumed here and never reaches the
        // views, so focus cannot jump ahead of the highlight.
        if (!mFocusView.canMove()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    public void onFocusChange(View v, boolean hasFocus) {         
        if (hasFocus) {
            // A hidden focus view is first anchored on the view directly; once visible, it is
            // moved from its current place to the new view.
            if (mFocusView.getVisibility() != View.VISIBLE) {
                mFocusView.setAnthorView(v);
            } else {
                mFocusView.moveFocus(v);
            }
        }
        
        // Both gaining and losing focus recolour the label, so the entry that loses focus returns
        // to the normal colour while the new one turns focused.
        Resources res = getResources();
        int i = v.getId();
        if (i == R.id.build_connect_smb_ll) {
            if (hasFocus) {
                mTextSMB.setTextColor(res.getColor(R.color.primary_holo_letv_focused));
            } else {
                mTextSMB.setTextColor(res.getColor(R.color.primary_holo_letv_normal));
            }
            if (isFirstEnter) {
                isFirstEnter = false;
            }
        } else if (i == R.id.build_connect_ftp_ll) {
            if (hasFocus) {
                mTextFTP.setTextColor(res.getColor(R.color.primary_holo_letv_focused));
            } else {
                mTextFTP.setTextColor(res.getColor(R.color.primary_holo_letv_normal));
            }
        } else if (i == R.id.build_connect_dlna_ll) {
            if (hasFocus) {
                mTextDLNA.setTextColor(res.getColor(R.color.primary_holo_letv_focused));
            } else {
                mTextDLNA.setTextColor(res.getColor(R.color.primary_holo_letv_normal));
            }
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When the window gains or loses focus, the focus view is anchored on whichever view holds
        // focus, which places the highlight on the initially focused entry; nothing happens if no
        // view has focus.
        View view = getCurrentFocus();
        if (view != null) {
            mFocusView.setAnthorView(view);
        }
    }
}
