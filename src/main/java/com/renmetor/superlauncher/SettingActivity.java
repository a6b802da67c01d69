/*
 * Top-level settings menu with two entries, one opening DesktopSettingActivity and one opening
 * AboutLauncherActivity. Each entry finishes this screen as it opens the next. A shared focus
 * listener moves a FocusView highlight to whichever entry gains focus. A focusIndex extra of 1
 * puts the first focus on the about entry.
 */
package com.renmetor.superlauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.renmetor.superlauncher.util.PreferenceHelper;
import com.renmetor.superlauncher.widget.FocusView;

public class SettingActivity extends Activity {

	private RelativeLayout settingButton;
	private RelativeLayout aboutButton;
	private FocusView mFocusView;
	/**
	 * While the highlight is not yet shown, it is placed with setSettingButton from a post, so v
	 * has been laid out first. Once it is visible, later focus changes use moveSettingButton.
	 * Losing focus is ignored.
	 */
	private View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(final View v, boolean hasFocus) {
			if (hasFocus) {
				if (mFocusView.isShown()) {
					mFocusView.moveSettingButton(v);
				} else {
					v.post(new Runnable() {

						@Override
						public void run() {
							mFocusView.setSettingButton(v);
						}
					});
				}
			}
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_button:
				Intent goSetting = new Intent(SettingActivity.this,
						DesktopSettingActivity.class);
				startActivity(goSetting);
				finish();
				break;
			case R.id.about_button:
				Intent goAbout = new Intent(SettingActivity.this,
						AboutLauncherActivity.class);
				// The preference records that About is being opened from this menu before the
				// activity starts.
				PreferenceHelper.setFromSettingStatus(
						getApplicationContext(), true);
				startActivity(goAbout);
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_layout);
		settingButton = (RelativeLayout) findViewById(R.id.setting_button);
		aboutButton = (RelativeLayout) findViewById(R.id.about_button);
		mFocusView = (FocusView) findViewById(R.id.setting_focus_view);
		settingButton.setOnClickListener(listener);
		aboutButton.setOnClickListener(listener);

		settingButton.setOnFocusChangeListener(mFocusListener);
		aboutButton.setOnFocusChangeListener(mFocusListener);

		Intent intent = getIntent();
		// A missing extra defaults to 0, which keeps the layout's default focus;
		// DesktopSettingActivity returns here with 0.
		if (null != intent && 1 == intent.getIntExtra("focusIndex", 0)) {
			aboutButton.requestFocus();
		}

	}
}
