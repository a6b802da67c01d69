/*
 * Shows a prompt offering to drop the current channel to a lower stream rate, and tells registered
 * listeners which rate to use. setCurrentRate must run first: it stores the rate and sets
 * isNeedShow only when a lower rate exists on the current channel. showDelay then posts
 * mShowRunnable 15 seconds ahead, and the runnable shows the dialog only if isNeedShow still holds
 * and the desktop index is 2. onStart fills in the message, the OK button passes the lower rate to
 * every callback, and a FocusView frame follows the two buttons once the window has focus.
 */
package com.renmetor.livetv.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renmetor.filemanager.R;
import com.renmetor.superlauncher.letv.desktop.DesktopManager;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.widget.FocusView;

import java.util.ArrayList;
import java.util.List;

public class RateTipDialog extends AlertDialog implements View.OnClickListener {

	private Resources mResources;
	private Window mWindow;

	private Button mOk;
	private Button mCancel;
	private TextView mMessage;

	private FocusView mFocusView;

	/**
	 * Runs on mHandler after the delay and checks both conditions again at that moment, so a
	 * setCurrentRate call that clears isNeedShow in the meantime stops the pending show.
	 */
	private Runnable mShowRunnable = new Runnable() {
		@Override
		public void run() {
			DesktopManager desktopManager = DesktopManager.get(mWindow
					.getContext());
			if (desktopManager.getCurrentDesktopIndex() == 2 && isNeedShow) {
				show();
			}
		}
	};

	private List<RateDownCallback> mCallbacks = new ArrayList<RateDownCallback>();
	private String mRate;
	/**
	 * Written only by setCurrentRate; it gates both scheduling in showDelay and the delayed show
	 * itself.
	 */
	private boolean isNeedShow = false;

	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructed
	 * the dialog.
	 */
	private Handler mHandler = new Handler();

	private ChannelManager mChannelManager;

	public RateTipDialog(Context context) {
		super(context);
		mResources = context.getResources();
		mWindow = getWindow();
		mChannelManager = ChannelManager.getInstance(getContext()
				.getApplicationContext());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_rate_tip_alert_dialog);

		mWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mMessage = (TextView) findViewById(R.id.rate_dialog_message);
		mOk = (Button) findViewById(R.id.rate_dialog_ok);
		mOk.setOnClickListener(this);
		mCancel = (Button) findViewById(R.id.rate_dialog_cancel);
		mCancel.setOnClickListener(this);
		mFocusView = (FocusView) findViewById(R.id.dialog_focus);
	}

	@Override
	protected void onStart() {
		super.onStart();
		updateMessage();
	}

	/**
	 * Called from onStart, so the text reflects mRate as it is each time the dialog appears, not
	 * as it was when the dialog was created.
	 */
	private void updateMessage() {
		String message = mResources.getString(R.string.change_rate_dialog_msg,
				mChannelManager.getLowerStreamOnCurrentChannel(mRate, true));
		mMessage.setText(message);
	}

	public void setCurrentRate(String rate) {
		if (!mChannelManager.isLowestRateOnCurrentChannel(rate)) {
			mRate = rate;
			isNeedShow = true;
		} else {
			isNeedShow = false;
		}
		LetvLog.d(RateTipDialog.class.getSimpleName(), "isNeedShow=" + isNeedShow);
	}

	public void showDelay() {
		if (isNeedShow) {
			// Removing before posting means repeated calls restart the 15-second wait instead of
			// queuing several shows.
			mHandler.removeCallbacks(mShowRunnable);
			mHandler.postDelayed(mShowRunnable, 15000);
		}
	}

	/**
	 * When the dialog is visible it is closed; otherwise any pending delayed show is dropped.
	 */
	public void cancelShowOrDismiss() {
		if (isShowing()) {
			dismiss();
		} else {
			mHandler.removeCallbacks(mShowRunnable);
		}
	}

	public void addRateDownCallback(RateDownCallback callback) {
		// Null is ignored, but the same callback added twice is notified twice.
		if (callback != null) {
			mCallbacks.add(callback);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			installButtonFocus();
		}
	}

	/**
	 * Attaches listeners only to visible buttons so the frame follows focus between them, and
	 * anchors the frame to whichever button holds focus now; if neither does, the frame's
	 * visibility is left unchanged.
	 */
	private void installButtonFocus() {
		View mCurrentFocusView = null;

		mFocusView.initRateDialog();
		if (mOk.isShown()) {
			mOk.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mFocusView.moveDialogFocus(v);
					}
				}
			});

			if (mOk.isFocused()) {
				mCurrentFocusView = mOk;
			}
		}

		if (mCancel.isShown()) {
			mCancel.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						mFocusView.moveDialogFocus(v);
					}
				}
			});

			if (mCancel.isFocused()) {
				mCurrentFocusView = mCancel;
			}
		}

		if (mCurrentFocusView != null) {
			mFocusView.setDialogAnthorView(mCurrentFocusView);
			mFocusView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both buttons dismiss; only OK notifies callbacks, and the lower rate is looked up again
		// at click time with false instead of the true used for the message.
		if (R.id.rate_dialog_ok == id) {
			for (RateDownCallback callback : mCallbacks) {
				callback.onRateDown(mChannelManager
						.getLowerStreamOnCurrentChannel(mRate, false));
			}
		}
		dismiss();
	}

	interface RateDownCallback {
		public void onRateDown(String rate);
	}

}
