/*
 * Wraps the tab widget and keeps its own focus flag. onFinishInflate finds the widget and enables
 * mouse mode, so the container must be inflated before use. setFocus forwards the flag to the
 * widget, and isFocused reports the flag instead of real view focus.
 */
package com.renmetor.filemanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renmetor.filemanager.R;

public class FileTabContainer extends FrameLayout {

	private FileTabWidget mTabWidget;
	private boolean mIsFocused;

	public FileTabWidget getTabWidget() {
		return mTabWidget;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTabWidget = (FileTabWidget) findViewById(R.id.fragment_tab_widget);
		mTabWidget.enableMouseModel();
	}

	public void setFocus(boolean hasFocus) {
		mIsFocused = hasFocus;
		mTabWidget.setFocusState(mIsFocused);
	}

	@Override
	public boolean isFocused() {
		return mIsFocused;
	}

	public FileTabContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
