/*
 * Shows the splash layout and fades it from opaque to transparent over six seconds. When the fade
 * ends, the layout is hidden and the activity finishes by itself, without user input.
 */
package com.renmetor.superlauncher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class T2LauncherSplashActivity extends Activity {
	private RelativeLayout mSplashRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		mSplashRelativeLayout = (RelativeLayout) findViewById(R.id.splash_relativelayout);
		// Without fillAfter the view would return to full opacity once the fade ends, so
		// onAnimationEnd sets it GONE before finishing.
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0F, 0.0F);
		alphaAnim.setDuration(6000L);
		mSplashRelativeLayout.setAnimation(alphaAnim);
		alphaAnim.setAnimationListener(new AlphaAnimation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mSplashRelativeLayout.setVisibility(View.GONE);
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}
}
