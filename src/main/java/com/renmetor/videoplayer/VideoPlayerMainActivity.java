/*
 * Hosts full-screen video playback by inflating the activity layout and handing that view to a
 * VideoPlayer. Every lifecycle, touch and key callback is then forwarded to the player. Each
 * lifecycle method calls the superclass first and the player second. For key events the player
 * gets the first chance, and the event falls back to the default Activity handling only when the
 * player does not consume it. At creation the activity also logs a dump of the current
 * Configuration and DisplayMetrics.
 */
package com.renmetor.videoplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.renmetor.videoplayer.utils.VideoLogger;

/**
 * 全屏播放视频
 * 
 * @see VideoPlayer
 * 
 */
public class VideoPlayerMainActivity extends Activity {

	/**
	 * Assigned in onCreate, which the platform runs before any of the other callbacks below that
	 * use it.
	 */
	private VideoPlayer mVideoPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		VideoLogger.d(getClass(), "onCreate in");
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(
				R.layout.activity_videoplayer_main, null);
		setContentView(view);
		// The player receives both the activity and the inflated root view. Its onCreate gets the
		// same saved state the activity was given.
		mVideoPlayer = new VideoPlayer(this, view);
		mVideoPlayer.onCreate(savedInstanceState);

		Configuration config = getResources().getConfiguration();
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills the passed DisplayMetrics object in place rather than returning a new
		// one.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Builds one multi-line text for the log. screenLayout and uiMode are bit fields, so they
		// are printed in hex.
		String str = "Configuration"
				+ "\n"
				+ "\n"
				+ "fontScale="
				+ config.fontScale
				+ "\n"
				+ "hardKeyboardHidden="
				+ config.hardKeyboardHidden
				+ "\n"
				+ "keyboard="
				+ config.keyboard
				+ "\n"
				+ "locale="
				+ config.locale
				+ "\n"
				+ "mcc="
				+ config.mcc
				+ "\n"
				+ "mnc="
				+ config.mnc
				+ "\n"
				+ "navigation="
				+ config.navigation
				+ "\n"
				+ "navigationHidden="
				+ config.navigationHidden
				+ "\n"
				+ "orientation="
				+ config.orientation
				+ "\n"
				+ "screenLayout=0x"
				+ Integer.toHexString(config.screenLayout)
				+ "\n"
				+ "touchscreen="
				+ config.touchscreen
				+ "\n"
				+ "uiMode=0x"
				+ Integer.toHexString(config.uiMode)
				+

				"\n\nDisplayMetrics" + "\n\ndensity=" + dm.density + "\n"
				+ "densityDpi=" + dm.densityDpi + "\n" + "heightPixels="
				+ dm.heightPixels + "\n" + "scaledDensity=" + dm.scaledDensity
				+ "\n" + "widthPixels=" + dm.widthPixels + "\n" + "xdpi="
				+ dm.xdpi + "\n" + "ydpi=" + dm.ydpi + "\n";

		VideoLogger.d("ConfigurationViewer", str);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		VideoLogger.d(getClass(), "onNewIntent");
		super.onNewIntent(intent);
		// A new intent for the running activity is passed on to the player after the default
		// handling.
		mVideoPlayer.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		VideoLogger.d(getClass(), "onDestroy");
		super.onDestroy();
		// The superclass teardown runs first, and the player is released after it.
		mVideoPlayer.onDestroy();
	}

	@Override
	protected void onStart() {
		VideoLogger.d(getClass(), "onStart");
		super.onStart();
		mVideoPlayer.onStart();
	}

	@Override
	protected void onResume() {
		VideoLogger.d(getClass(), "onResume");
		super.onResume();
		mVideoPlayer.onResume();
	}

	@Override
	protected void onPause() {
		VideoLogger.d(getClass(), "onPause");
		super.onPause();
		mVideoPlayer.onPause();
	}

	@Override
	protected void onStop() {
		VideoLogger.d(getClass(), "onStop");
		super.onStop();
		mVideoPlayer.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The player sees every touch event, but its result is ignored; the return value always
		// comes from the default handling.
		mVideoPlayer.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		VideoLogger.d(getClass(), "onKeyDown keyCode = " + keyCode);
		// A true result from the player means the key is consumed, so the default Activity
		// behaviour, such as finishing on Back, is skipped.
		if (mVideoPlayer.onKeyDown(keyCode, event)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		VideoLogger.d(getClass(), "onKeyUp keyCode = " + keyCode);
		// Key-up follows the same rule as key-down: the player's true result ends handling here.
		if (mVideoPlayer.onKeyUp(keyCode, event)) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
