/*
 * Builds a themed dialog from a fixed layout with a title, a message and OK/cancel buttons, and
 * moves the dialog's own focus frame onto whichever button gains focus. The buttons get click and
 * focus listeners only when setPositiveButton or setNegativeButton is called.
 */
package com.renmetor.superlauncher.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renmetor.superlauncher.util.StringManager;
import com.renmetor.videoplayer.R;

public class DefinedDialog extends Dialog implements View.OnFocusChangeListener {
	private TextView mTitle;
	private TextView mMessage;
	private TextView mOk;
	private TextView mCannel;
	private FocusView mFocusView;

	public DefinedDialog(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	
	/**
	 * Declared after the constructor, but its initializer runs before init(), so the true value
	 * set there persists.
	 */
	private boolean focusableInTouchMode=false;
	protected void init() {
		setContentView(R.layout.base_dialog);
		mTitle = (TextView) findViewById(R.id.title);
		mOk = (TextView) findViewById(R.id.dialog_ok);
		mCannel = (TextView) findViewById(R.id.dialog_cannel);
		mMessage = (TextView) findViewById(R.id.dialog_message);
		mFocusView = (FocusView) findViewById(R.id.focus_view);
		
		// On TV, OK is made focusable in touch mode; this flag then lets onFocusChange turn that
		// setting off once OK has taken focus.
		if(StringManager.isTv(getContext())){
			mOk.setFocusableInTouchMode(true);
			focusableInTouchMode=true;
		}
	}

	@Override
	public void setTitle(int resid) {
		mTitle.setText(resid);
		mTitle.setVisibility(View.VISIBLE);
	}

	public void setMessage(int resid) {
		mMessage.setText(resid);
	}

	public void setMessage(String mes) {
		mMessage.setText(mes);
	}

	public void setPositiveButton(int resid,
			android.view.View.OnClickListener onClickListener) {
		mOk.setText(resid);
		mOk.setOnClickListener(onClickListener);
		mOk.setOnFocusChangeListener(this);
	}

	public void setNegativeButton(int resid,
			android.view.View.OnClickListener onClickListener) {
		mCannel.setText(resid);
		mCannel.setOnClickListener(onClickListener);
		mCannel.setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			mFocusView.initDialog();
			if (mFocusView.isShown()) {
				mFocusView.moveDialogFocus(v);
			} else {
				mFocusView.setDialogAnthorView(v);
			}
			if(v.getId()==R.id.dialog_ok&&focusableInTouchMode){
				mOk.setFocusableInTouchMode(false);
			}
			
		}
	}

}
