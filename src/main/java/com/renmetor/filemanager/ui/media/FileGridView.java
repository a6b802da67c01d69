/*
 * A TV-style grid that draws a separate focus frame over the selected cell instead of the platform
 * selector, and manages a "play history" entry view beside it. setGridFocus must run first: it
 * finds the frame, the history view and its label in a parent layout, and later code dereferences
 * the frame and label without null checks. onKeyDown moves the frame between the history view and
 * grid cells, with mIsPlayRecordView recording which one holds it. onItemSelected and
 * onFocusChanged move the frame and report focus state and position to the
 * ChangeSelectionListener.
 */
package com.renmetor.filemanager.ui.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.letv.widget.LetvFocusView;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.util.MyLogger;
import com.renmetor.filemanager.cloud.util.Utils;

/**
 * 文件网格显示
 * 
 */
public class FileGridView extends GridView implements AdapterView.OnItemSelectedListener {
	private static MyLogger sLogger = MyLogger.getLogger(FileGridView.class.getName());
	/* 焦点 */
	private LetvFocusView mFocusView;
	/**
	 * Notified with focus state and selected position by focus changes, item selection, and
	 * left/right moves to or from the history view.
	 */
	private ChangeSelectionListener mListener = null;
	/**
	 * -1 means no pending position; a value set through setSelectionBeforeFocus is applied and
	 * then reset on the next focus gain.
	 */
	private int mSelectionBeforeFocus = -1;
	/**
	 * Action image of the last cell passed to showActionImage; it is hidden on selection changes
	 * and on up/down moves toward middle lines.
	 */
	View mImageAction;

	public FileGridView(Context context) {
		this(context, null);
	}
	private Context context;
	public FileGridView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public FileGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Registers itself as selection listener so every item selection moves the focus frame.
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.setOnItemSelectedListener(this);
		// Kept so the history click handler can start an activity.
		this.context = context;
	}

	public LetvFocusView getFocusView() {
		return this.mFocusView;
	}

	public static interface ChangeSelectionListener {
		void onSelectionChanged(boolean isFocused, int position);
	}

	public void setListener(ChangeSelectionListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// On gain, a pending position wins; otherwise the current selection is reused. Example:
		// pending 7 with first visible position 4 gives child index 3. An out-of-range position
		// falls back to getSelectedView, which may be null, and setFocus then does nothing.
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		sLogger.d("FileGridView's focus changed to: " + gainFocus + " / " + this.mSelectionBeforeFocus + ":" + this.getSelectedItemPosition() + " @ " + this);
		if (gainFocus) {
			if (this.mSelectionBeforeFocus < 0)
				this.mSelectionBeforeFocus = FileGridView.this.getSelectedItemPosition();
			View view = null;
			if (this.mSelectionBeforeFocus >= 0 && this.mSelectionBeforeFocus < this.getCount()) {
				sLogger.d("Set selection = " + this.mSelectionBeforeFocus);
				this.setSelection(this.mSelectionBeforeFocus);
				view = this.getChildAt(this.mSelectionBeforeFocus - this.getFirstVisiblePosition());
			} else {
				view = this.getSelectedView();
			}
			this.setFocus(view);
			showActionImage(view);
			// Cleared so a later focus gain does not reapply the same position.
			this.mSelectionBeforeFocus = -1;
		} else {
			this.removeFocus();
		}
		// The listener hears about both gaining and losing focus.
		if (null != this.mListener) {
			this.mListener.onSelectionChanged(gainFocus, this.getSelectedItemPosition());
		}
	}

	/**
	 * While true, onItemSelected re-anchors the frame with the zoom animation instead of sliding
	 * it; any D-pad key clears it.
	 */
	private boolean mRefreshList = false;

	public void isRefreshList(boolean b) {
		mRefreshList = b;
	}

	/* 文件界面关于历史纪录的操作 */

	/** 历史纪录焦点view */
	private View mPlayRecoredView;
	/** 焦点是否在历史纪录view上 */
	private boolean mIsPlayRecordView = false, mFirstFocusPlayRecordView = true;
	/** 现在的界面是否是根路径 */
	private boolean mIsMediaRootPath = true;

	/**
	 * Also clears the root-path flag, so the left key no longer jumps to the history view.
	 */
	public void hidePlayRecordView() {
		if (null != mPlayRecoredView) {
			this.mPlayRecoredView.setVisibility(View.GONE);
			this.mIsPlayRecordView = false;
			mIsMediaRootPath = false;
		}
	}

	public View getPlayRecordedView() {
		return null != mPlayRecoredView ? mPlayRecoredView : null;
	}

	public boolean isPlayRecordView() {
		return mIsPlayRecordView;
	}

	public boolean isMeidaRootPath() {
		return mIsMediaRootPath;
	}

	/**
	 * Does nothing until setGridFocus has found both views; setting the flag makes up/down keys be
	 * consumed.
	 */
	public void focusPlayRecordView() {
		if (this.mFocusView == null || this.mPlayRecoredView == null)
			return;
		// 设置焦点
		this.setFocus(this.mPlayRecoredView);
		this.mIsPlayRecordView = true;
	}

	public boolean isFirstFocusPlayRecordView() {
		return this.mFirstFocusPlayRecordView;
	}

	/**
	 * If the history view exists, the frame starts on it rather than on a grid cell.
	 */
	public void setGridFocus(View parentView) {
		this.setFocusView(parentView.findViewById(R.id.focusview));
		// 历史纪录
		this.mPlayRecoredView = parentView.findViewById(R.id.play_recorded_view);
		mLastPlayHistoryText = (TextView) parentView.findViewById(R.id.last);
		if (null != this.mPlayRecoredView) {
			this.mIsPlayRecordView = true;
			this.mFirstFocusPlayRecordView = true;
			this.setFocus(mPlayRecoredView);
			this.mPlayRecoredView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent playhistory = new Intent();
					// Launches a fixed explicit component through the context stored in the
					// constructor.
					ComponentName name = new ComponentName("com.stv.videohistory", "com.stv.videohistory.MainActivity");
					playhistory.setComponent(name);
					context.startActivity(playhistory);
				}
			});
		}
	}

	private void setFocusView(View focusView) {
		if (null != focusView) {
			this.mFocusView = (LetvFocusView) focusView;
			// Transparent selector because the frame view draws the highlight.
			this.setSelector(android.R.color.transparent);
		}
	}

	TextView mLastPlayHistoryText;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long start = System.currentTimeMillis();
		int lastPos = this.getSelectedItemPosition();
		final int numColumns = this.getNumColumns();
		final int count = getCount();
		// Line indexes of the selected item and of the last item come from the Utils helper and
		// decide whether vertical moves are blocked.
		int selectedLine = Utils.calculateLineInGridView(lastPos, numColumns);
		int lastLine = Utils.calculateLineInGridView(count - 1, numColumns);
		if (getChildCount() > 0) {
			int intevalY = getChildAt(0).getHeight() + getVerticalSpacing();
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			sLogger.d("============onKeyDown duration:" + keyCode);
			// Down on the last line is consumed so focus stays in the grid; up lowers selectedLine
			// first, so the middle-line check uses the target line.
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && selectedLine == lastLine)
				return true;
			else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
				selectedLine--;
			if (selectedLine > 0 && selectedLine < lastLine) {
				if (mImageAction != null) {
					mImageAction.setVisibility(View.INVISIBLE);
				}
			}
			// Any vertical key stops the refresh-mode behaviour of onItemSelected.
			mRefreshList = false;

			// 焦点在“历史纪录”上，不让上下移动
			if (mIsPlayRecordView)
				return true;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			mRefreshList = false;

			if (mIsPlayRecordView)
				return true;
			sLogger.d("KEYCODE_DPAD_LEFT, lastPos:" + lastPos + ", count" + count);
			// Only even positions 0 through 28 on the root path send the frame left to the history
			// view. Other positions go to GridView, except in a single-column grid, where left is
			// consumed.
			if ((lastPos == 0 || lastPos == 2 || lastPos == 4 || lastPos == 6 || lastPos == 8 || lastPos == 10 || lastPos == 12 || lastPos == 14 || lastPos == 16 || lastPos == 18
					|| lastPos == 20 || lastPos == 22 || lastPos == 24 || lastPos == 26 || lastPos == 28) && mIsMediaRootPath && !mIsPlayRecordView) {
				mIsPlayRecordView = true;
				mFirstFocusPlayRecordView = false;
				if (null != mPlayRecoredView) {
					// With fewer than 3 items the frame slides with moveFocus; otherwise setFocus
					// re-anchors it with the zoom animation.
					if (count < 3) {
						mFocusView.moveFocus(mPlayRecoredView);
						setRecordSelected(mPlayRecoredView);
					} else {
						setFocus(mPlayRecoredView);
					}
				}
				if (mFocusView.isShown() && null != this.mListener) {
					this.mListener.onSelectionChanged(true, this.getSelectedItemPosition());
				}
				return true;
			} else if (numColumns == 1)
				return true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mRefreshList = false;
			// 在历史纪录上 向右移动
			if (mIsPlayRecordView && mIsMediaRootPath) {
				if (lastPos == 0 && count > 0 && lastPos == 0 && !mIsPlayRecordView) {
					this.setSelection(lastPos + 1);
					View v = this.getSelectedView();
					mFocusView.moveFocus(v);
					setRecordSelected(v);
					return true;
				}
				this.setSelection(lastPos);
				View v = this.getSelectedView();
				mFocusView.moveFocus(v);
				setRecordSelected(v);
				// 退出播放历史
				mIsPlayRecordView = false;
				if (mFocusView.isShown() && null != this.mListener) {
					this.mListener.onSelectionChanged(true, this.getSelectedItemPosition());
				}
				return true;
			} else if (numColumns == 1)
				return true;
		// A right key that was not consumed falls through to the default path and reaches
		// GridView.
		default:
			break;
		}

		sLogger.d("============onKeyDown duration:" + (System.currentTimeMillis() - start));
		// If GridView throws, the exception is swallowed and the key is reported as handled.
		boolean hasHandle = true;
		try {
			hasHandle = super.onKeyDown(keyCode, event);
		} catch (Exception e) {

		}

		return hasHandle;
	}

	/**
	 * While the frame reports it cannot move, every key is consumed before it reaches onKeyDown.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 焦点框不能移动时拦截按键
		return !mFocusView.canMove() ? true : super.dispatchKeyEvent(event);
	}

	/**
	 * 将焦点框移到view上，view为节点view
	 */
	public void setFocus(View view) {
		// Anchors the frame to the view, plays the zoom-in animation, shows the frame and updates
		// which text is marked selected.
		if (null != view) {
			mFocusView.setAnthorView(view);
			mFocusView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoomin));
			mFocusView.setVisibility(View.VISIBLE);
			setRecordSelected(view);
		}
	}

	/**
	 * Matches by identity with the history view: if it matches, the history label is selected and
	 * the selected cell's name text is not; otherwise the reverse. Needs mLastPlayHistoryText from
	 * setGridFocus.
	 */
	private void setRecordSelected(View view) {
		View v = getSelectedView();
		if (null != v) {
			v = v.findViewById(R.id.text_name);
		}
		if (mPlayRecoredView == view) {
			mLastPlayHistoryText.setSelected(true);
			if (null != v) {
				v.setSelected(false);
			}
		} else {
			mLastPlayHistoryText.setSelected(false);
			if (null != v) {
				v.setSelected(true);
			}
		}
	}

	/**
	 * 隐藏焦点框
	 */
	public void removeFocus() {
		// Animates out only when visible, so repeated calls do not replay the animation.
		if (mFocusView.isShown()) {
			mFocusView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoomout));
			mFocusView.setVisibility(View.GONE);
		}
	}

	public void setSelectionBeforeFocus(int position) {
		mSelectionBeforeFocus = position;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Ignored unless the grid holds focus; the frame slides when visible and no refresh is
		// flagged, otherwise it is re-anchored with animation.
		if (this.isFocused()) {
			if (mFocusView.isShown() && !mRefreshList) {
				mFocusView.moveFocus(view);
				setRecordSelected(view);
			} else {
				this.setFocus(view);
			}
			if (null != this.mListener) {
				this.mListener.onSelectionChanged(true, this.getSelectedItemPosition());
			}
			showActionImage(view);
		}
	}

	public void showActionImage(View view) {
		// Hides the previous cell's action image, then finds and hides the new cell's image and
		// keeps it for later hiding.
		if (mImageAction != null) {
			mImageAction.setVisibility(View.GONE);
		}
		if (view != null) {
			mImageAction = view.findViewById(R.id.image_action);
			if (mImageAction != null) {
				mImageAction.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// In touch mode the frame is hidden; the listener always receives unfocused with position
		// 0.
		if (this.isInTouchMode()) {
			this.mFocusView.setVisibility(View.GONE);
		}
		if (null != this.mListener) {
			this.mListener.onSelectionChanged(false, 0);
		}
	}

}
