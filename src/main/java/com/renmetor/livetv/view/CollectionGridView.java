/*
 * A grid of collected channels that drives a shared focus highlight and moves a window of columns,
 * with mVisibleColumn holding the window's leftmost column. onKeyDown blocks moves past the grid's
 * edges; when a move leaves the window it shifts mVisibleColumn, tells the listener to scroll, and
 * sets the selection after DEFAULT_DURATION ms, while mSmoothing makes dispatchKeyEvent swallow
 * all keys until then. Focus gain restores mSelectionBeforeFocus and places the highlight on that
 * item, 200 ms late the first time after isFirst is set; onItemSelected then moves the highlight
 * with the selection. The highlight is found from the root view on attach and dropped on detach.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renmetor.livetv.adapter.ChannelCollectionAdapter;
import com.renmetor.superlauncher.widget.FocusView;

public class CollectionGridView extends GridView implements AdapterView.OnItemSelectedListener {
	
	private FocusView mFocusView;
	/**
	 * Position restored when focus returns; set on focus loss or from outside, and reset to 0
	 * after each restore.
	 */
	private int mSelectionBeforeFocus = 0;
	/**
	 * True from a scrolling key move until mSmoothRunnable runs DEFAULT_DURATION ms later.
	 */
	private boolean mSmoothing = false;
	private onSelectChangedListener mListener = null;
	private int mNextSelectionPos = -1;
	private final int DEFAULT_DURATION = 300;
	private final int MOVE_DURATION = 120;
	public final int DEFAULT_SHOW_COL_COUNT = 3; 
	private Handler mHandler = new Handler();
	/**
	 * 1-based leftmost column of the visible window; scrolling left decrements it, scrolling right
	 * increments it.
	 */
	private int mVisibleColumn = 1; 
	/**
	 * True until the first delayed highlight placement runs; set again when the highlight is
	 * hidden through setFocusViewVisiblity or by resetSelection.
	 */
	private boolean isFirst = true;
	
	
	public CollectionGridView(Context context) {
		this(context.getApplicationContext(), null, 0);
	}
	
	public CollectionGridView(Context context, AttributeSet attrs) {
		this(context.getApplicationContext(), attrs, 0);
	}

	public CollectionGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOverScrollMode(GridView.OVER_SCROLL_NEVER);
		setOnItemSelectedListener(this);
	}
	
	public interface onSelectChangedListener {
		void onSelectionChanged(boolean hasFocus, int position);
		void onScroll(boolean forward);
		void onScrollIndicator(boolean forward);
		void onIndicatorMove(boolean forward);
	}
	
	public void setListener(onSelectChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The highlight is found by a raw resource id in the root view; the default selector is
		// made transparent so only the highlight marks the item.
		mFocusView = (FocusView) getRootView().findViewById(2131362050);
		setSelector(android.R.color.transparent);
		
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cleared so a pending delayed placement sees null and returns.
		mFocusView = null;
	}
	
	public void setFocusViewVisiblity(int visibility) {
		if (mFocusView != null) {
			mFocusView.setVisibility(visibility);
		}
		// Hiding the highlight re-arms the delayed first placement for the next focus gain.
		if(visibility != VISIBLE) {
			isFirst = true;
		}
	}
	
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			// The first gain posts placement 200 ms later and skips it if focus was lost or the
			// view detached meanwhile; later gains place it at once.
			if(isFirst) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (mFocusView == null || !isFocused()) {
							return;
						}
						isFirst = false;
						updateFocus();
					}
				}, 200);
			} else {
				updateFocus();
			}
		} else {// lose focus
			// On loss the current selection is remembered for the next gain and the highlight
			// hidden.
			mSelectionBeforeFocus = getSelectedItemPosition();
			if (mFocusView.isShown()){
				mFocusView.setVisibility(View.GONE);
			}
		}
		// The listener hears every gain and loss with the selected position.
		if (mListener != null) {
			mListener.onSelectionChanged(gainFocus, getSelectedItemPosition());
		}
	}
	
	private void updateFocus() {
		View view = null;
		// when we lose focus, selection may already be changeFocus to next View
		if (mSelectionBeforeFocus < 0
				|| mSelectionBeforeFocus >= getCount()) {
			// An out-of-range remembered position falls back to the current selected view.
			view = getSelectedView();
		} else {
			setSelection(mSelectionBeforeFocus);
			// The child index is the position minus the first visible position; for example
			// position 7 with 4 first visible gives child 3, and an off-screen item gives null,
			// leaving the highlight unchanged.
			view = getChildAt(mSelectionBeforeFocus
					- getFirstVisiblePosition());
		}
		if (view != null) {
			mFocusView.showCollectionFocus();
			mFocusView.setAnthorView(view);
			mFocusView.setVisibility(View.VISIBLE);
		}
		mSelectionBeforeFocus = 0; // this means: only remember the value the 1st time focus changed
	}
	
	public void setSelectionBefore(int selectionBeforeFocus) {
		mSelectionBeforeFocus = selectionBeforeFocus;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean res = false;
		long currentTime = System.currentTimeMillis();
		// lastPos is the 1-based selected position, and lines is the line count of the whole grid;
		// for example 10 items in 4 columns give lines = 3.
		final int lastPos = getSelectedItemPosition() + 1;
		int colSize = getNumColumns();
		int childSize = getCount();
		int lines = calculateLineInGridView(childSize - 1, colSize);
		int itemHeight = 0;
		if(getChildCount() > 0) {
			itemHeight = getChildAt(0).getHeight();
		}
		int currentLine = calculateLineInGridView(lastPos - 1, colSize);
		
		int currentRow = (int) Math.ceil((float)(lastPos + 1) / (float)colSize);
		View view = getSelectedView();
		ChannelCollectionAdapter.ViewHolder holder;
		if (view == null) {
			res = false;
		}else {
			holder = (ChannelCollectionAdapter.ViewHolder) getSelectedView().getTag();
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:// up
				if (currentLine == 1 || (holder.index - 1)%lines == 0) {
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:// down
				if(holder.index == childSize || (holder.index%lines == 0 && holder.index != 0)) {
					return true; 
				}
				// lastPos + colSize - 1 is the position directly below; getChildAt takes it as a
				// child index, and if that child is not shown, down is swallowed.
				if(lastPos + colSize - 1 < childSize) {
					if(!getChildAt(lastPos + colSize - 1).isShown()){
						return true;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:// left
				if (lastPos == 1) { // first selection 
					return true;
				}
				// receivedCol is the 1-based column of the item to the left. Example: 4 columns,
				// mVisibleColumn 2, lastPos 6 gives receivedCol 1 < 2, so the window shifts back
				// to column 1 and position 4 is selected after the delay.
				int receivedCol = ((lastPos - 1) % colSize) == 0 ? colSize : (lastPos - 1) % colSize;
				if(receivedCol < mVisibleColumn) {
					mSmoothing = true;
					mVisibleColumn--;
					// The scroll callback runs on the next loop pass and the selection follows
					// DEFAULT_DURATION later, with mSmoothRunnable scheduled for the same delay to
					// release key input.
					mHandler.post(new Runnable() {	
						@Override
						public void run() {
							if(mListener != null) {
								mListener.onScroll(true);
							}
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									setSelection(lastPos - 2);
								}
							},DEFAULT_DURATION);
							mHandler.postDelayed(mSmoothRunnable, DEFAULT_DURATION);
							playSoundEffect(SoundEffectConstants.getContantForFocusDirection(FOCUS_LEFT));
						}
					});
					return true;
				} else if((lastPos%colSize == 1) && currentLine > 1) {
					return true;
				}else {
					// A move inside the window only nudges the listener's indicator, then falls
					// through to GridView's handling.
					if(mListener != null) {
						mListener.onIndicatorMove(true);
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:// right
				if (lastPos == childSize) { // last selection 
					return true;
				}

				// If the next item's child is not shown, the target is the nearest shown item in
				// the same column on an earlier line, stepping back colSize positions; for example
				// 4 columns and lastPos 7 check position 3.
				if(!(getChildAt(lastPos)).isShown()) {
					// walk back column by column to the nearest shown item
					int step = lastPos - colSize;
					while(step >= 0) {
						if(!(getChildAt(step)).isShown()) {
							step = step - colSize;
						} else {
							mSmoothing = true;
							final int position = step;
							int receivedColRight = ((position + 1) % colSize) == 0 ? colSize : ((position + 1) % colSize);
							// Same 1-based column mapping: landing three or more columns right of
							// mVisibleColumn scrolls, two columns only moves the indicator.
							if(receivedColRight - mVisibleColumn >= DEFAULT_SHOW_COL_COUNT) {
								mVisibleColumn++;
								if(mListener != null) {
									mListener.onScroll(false);
								}
								
							} else if(receivedColRight - mVisibleColumn >=  DEFAULT_SHOW_COL_COUNT - 1 ){
								if(mListener != null) {
									mListener.onScrollIndicator(false);
								}
							} 

							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									setSelection(position);
								}
							}, DEFAULT_DURATION);
							mHandler.postDelayed(mSmoothRunnable, DEFAULT_DURATION);
							playSoundEffect(SoundEffectConstants.getContantForFocusDirection(FOCUS_RIGHT));
							break;
						}
					}
					// Right is consumed here whether or not a shown item was found; if none is,
					// nothing moves.
					return true;
				}
				// Column of position lastPos. Example: 4 columns, mVisibleColumn 1, lastPos 3
				// gives column 4, 4 - 1 >= 3, so the window starts at column 2 and position 3 is
				// selected after the delay.
				int receivedColRight = ((lastPos + 1) % colSize) == 0 ? colSize : ((lastPos + 1) % colSize);
				if(receivedColRight - mVisibleColumn >= 3 && receivedColRight <= colSize) {
					mSmoothing = true;
					mVisibleColumn++;
					
					mHandler.post(new Runnable() {	
						@Override
						public void run() {
							if(mListener != null) {
								mListener.onScroll(false);
							}
							
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									setSelection(lastPos);
								}
							}, DEFAULT_DURATION);
							
							mHandler.postDelayed(mSmoothRunnable, DEFAULT_DURATION);
							playSoundEffect(SoundEffectConstants.getContantForFocusDirection(FOCUS_RIGHT));
						}
					});
					return true;
				} else if(lastPos != 0 && (lastPos%colSize == 0)) {
					return true;
				}else {
					if(mListener != null) {
						mListener.onIndicatorMove(false);
					}
				}
				break;
			}
			// Keys not stopped above go to GridView; if it throws, res stays true.
			res = true;
			try {
				res = super.onKeyDown(keyCode, event);
			} catch (Exception e) {
			}
		}
		
		return res;
	}
	
	private Runnable mSmoothRunnable = new Runnable() {
		
		@Override
		public void run() {
			mSmoothing = false;
		}
	};
	
	public void location(int col) {
		mVisibleColumn = col;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// While a scroll is pending, or while the highlight reports it cannot move, every key is
		// consumed before onKeyDown sees it.
		return mSmoothing || !mFocusView.canMove()?
				true : super.dispatchKeyEvent(event);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignored until the first delayed placement has run and while unfocused; a shown highlight
		// slides to the new item, a hidden one is placed on it directly, and either way the
		// listener gets the position.
		if (!isFirst && isFocused()) {
			if (mFocusView.isShown()) {
				mFocusView.moveFocus(view);
				if (mListener != null) {
					mListener.onSelectionChanged(true, getSelectedItemPosition());
				}
			}else {
				mFocusView.showCollectionFocus();
				mFocusView.setAnthorView(view);
				mFocusView.setVisibilityInTouchMode(View.VISIBLE);
				if (mListener != null) {
					mListener.onSelectionChanged(true, getSelectedItemPosition());
				}
			}
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// In touch mode, losing the selection hides the highlight.
		if(isInTouchMode()) {
			mFocusView.setVisibility(GONE);
		}
		
	}
	
	/**
	 * 1-based line of 0-based position step, ceil((step + 1) / colSize); for example step 8 with 4
	 * columns gives 2 + 1 = 3.
	 */
	private int calculateLineInGridView(int step, int colSize) {
		return (step + 1) / colSize + ((step + 1) % colSize == 0 ? 0 : 1);
	}
	
	public void resetSelection() {
		mSelectionBeforeFocus = 0;
		// This expression is 1, the first column.
		mVisibleColumn = DEFAULT_SHOW_COL_COUNT - DEFAULT_SHOW_COL_COUNT + 1;
		isFirst = true;
	}
	
	public void setCurrentPosition(int position, int visibleIndex) {
		mSelectionBeforeFocus = position;
		// visibleIndex is the 1-based column to show; past DEFAULT_SHOW_COL_COUNT the window is
		// placed with it rightmost, so visibleIndex 5 gives mVisibleColumn 3, showing columns 3 to
		// 5.
		if(visibleIndex > DEFAULT_SHOW_COL_COUNT) {
			mVisibleColumn = visibleIndex - (DEFAULT_SHOW_COL_COUNT - 1);
		} else {
			mVisibleColumn = DEFAULT_SHOW_COL_COUNT - DEFAULT_SHOW_COL_COUNT + 1;
		}
	}

}
