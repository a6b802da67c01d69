/*
 * A GridView that draws a separate focus frame over the selected cell and remembers the selection
 * while the grid is not focused. An arrow key press that changes the selected cell moves the frame
 * onto the new cell. Losing focus hides the frame and saves the position. Regaining focus restores
 * that position, or the first cell when the tab widget reports a tab change. The host passes in
 * the frame's parent view and the tab widget after inflation; without a frame, key events go
 * straight to GridView.
 */
package com.renmetor.filemanager.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.letv.widget.LetvFocusView;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.util.MyLogger;
import com.renmetor.filemanager.widget.FileTabWidget;

public class FileTypeDeviceGridView extends GridView {
	private LetvFocusView mGridFocus;
	private MyLogger sLogger = MyLogger.getLogger(FileTypeDeviceGridView.class
			.getName());
	/**
	 * Position to restore on the next focus gain; it starts at 0 so the first focus lands on the
	 * first cell.
	 */
	private int mSelectionBeforeFocus = 0;
	private FileTabWidget mFileTabWidget = null;

	public FileTypeDeviceGridView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		// Compares the selected view before and after GridView handles the key. Only a handled key
		// that changed the cell moves the frame and updates the saved position.
		if (mGridFocus != null && isNavigationKeyDown(event)) {
			View oldSelectedView = getSelectedView();
			boolean keyHandled = super.dispatchKeyEvent(event);
			View newSelectedView = getSelectedView();
			if (keyHandled && oldSelectedView != newSelectedView) {
				mSelectionBeforeFocus = getSelectedItemPosition();
				mGridFocus.setVisibility(View.VISIBLE);
				mGridFocus.moveFocus(newSelectedView);
			}
			result = keyHandled;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	private boolean isNavigationKeyDown(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			final int keyCode = event.getKeyCode();
			return keyCode == KeyEvent.KEYCODE_DPAD_DOWN
					|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
					|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
					|| keyCode == KeyEvent.KEYCODE_DPAD_UP;
		}
		return false;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		if (gainFocus) {
			sLogger.i("grid gian focus,selection position = "
					+ mSelectionBeforeFocus + "; isChanged:"+mFileTabWidget.isTabChanged()+";getFirstVisiblePosition():"+getFirstVisiblePosition());
			if (mSelectionBeforeFocus >= 0
					&& mSelectionBeforeFocus < getCount()
					&& mFileTabWidget != null) {
				// A tab change resets the saved position to the first cell and clears the widget's
				// flag, so the reset happens only once per change.
				if(mFileTabWidget.isTabChanged()){
					mSelectionBeforeFocus = 0;
					setSelection(mSelectionBeforeFocus);
					showFocus(getChildAt(mSelectionBeforeFocus));
					mFileTabWidget.resetTabChangedTag();
				}else{
					setSelection(mSelectionBeforeFocus);
					// getChildAt counts only the visible children, so the position is shifted by
					// the first visible one: a saved position of 5 with the first visible at 3
					// gives child 2.
					showFocus(getChildAt(
							mSelectionBeforeFocus - getFirstVisiblePosition()));
				}
				
			}
		} else {
			sLogger.i("grid lose focus,mSelectionBeforeFocus:"+mSelectionBeforeFocus);
			mGridFocus.setVisibility(View.GONE);
			// getSelectedItemPosition can return INVALID_POSITION (-1); the range check on the
			// next focus gain then skips restoring.
			mSelectionBeforeFocus = getSelectedItemPosition();
		}
	}

	public void setTabWidget(FileTabWidget tab) {
		// A null tab is ignored and any earlier widget is kept.
		if (tab != null) {
			mFileTabWidget = tab;
		}
	}

	public void setFocusView(View parentView) {

		if (parentView != null) {
			mGridFocus = (LetvFocusView) parentView
					.findViewById(R.id.grid_focus);
		}
	}

	/**
	 * Does nothing if the view or the frame is null, for example when the child for a position is
	 * not laid out.
	 */
	public void showFocus(View view) {
		if (view != null && mGridFocus != null) {
			mGridFocus.setAnthorView(view);
			mGridFocus.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.zoomin));
			mGridFocus.setVisibility(View.VISIBLE);
		}
	}

}
