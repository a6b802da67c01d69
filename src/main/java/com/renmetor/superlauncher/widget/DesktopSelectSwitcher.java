/*
 * Switcher for a desktop setting that moves the window's shared focus frame onto itself when it
 * gains focus.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.renmetor.videoplayer.R;

public class DesktopSelectSwitcher extends QSPSwitcher {

	public DesktopSelectSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context,attrs, R.layout.menuswitcher_view);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		final FocusView focusView = (FocusView) getRootView().findViewById(
				R.id.focus_view);

		// If the frame is hidden, it is shown 500 ms later, and only if this switcher is still
		// shown at that point.
		if (focused) {
			if (focusView.isShown()) {
				focusView.moveDesktopSettingFocus(this);
			} else {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (DesktopSelectSwitcher.this.isShown()) {
							focusView.showUpgradeFocusView();
							focusView
									.setDesktopSettingFocusAnthorView(DesktopSelectSwitcher.this);
						}
					}
				}, 500L);
			}
		}
	}
}
