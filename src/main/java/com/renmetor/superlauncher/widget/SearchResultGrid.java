/*
 * A grid that marks its selection with a shared FocusView overlay instead of the GridView
 * selector, and reports focus and selection to a SelectionChangedListener. onFocusChanged and
 * onItemSelected place or hide the overlay. onKeyDown takes over D-pad moves at row edges; left
 * and right wraps apply after 500 ms, and dispatchKeyEvent drops every key meanwhile. A downward
 * drag from the list top calls a MoveListener. The overlay is looked up on attach and cleared on
 * detach, so the focus and key paths expect the grid to be attached.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renmetor.superlauncher.R;

public class SearchResultGrid extends GridView implements
        AdapterView.OnItemSelectedListener {
    private final int SMOOTH_DURATION = 500;

    private FocusView mFocusView;
    /**
     * Position to restore on the next focus gain. Focus loss sets it from the selection; each gain
     * and resetSelection put it back to 0.
     */
    private int mSelectionBeforeFocus = 0;

    private Handler mHandler = new Handler();
    /**
     * True from the start of a delayed left/right wrap until 620 ms later.
     */
    private boolean mSmoothing = false;
    private Context mContext;

    private SelectionChangedListener mListener = null;
    
	public interface SelectionChangedListener {
		void onSelectionChanged(boolean focused, int selection);

		void backToTitle(int type);
	}

    private boolean mIsGlobalSearch = false;
    private int mType= 0;
    private float startEventY = 0;
    private View mFirstView;
    private SearchRankingView.MoveListener mMoveListener;
    public SearchResultGrid(Context ctx) {
        this(ctx, null);
    }

    public SearchResultGrid(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, -1);
    }

    public SearchResultGrid(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnItemSelectedListener(this);
        mContext = ctx;
    }
    
	public void setListener(SelectionChangedListener listener) {
		mListener = listener;
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent ev){
    	switch(ev.getAction()){
    	case MotionEvent.ACTION_DOWN:
    		// A move with no recorded first child (empty grid) returns false without GridView
    		// handling it.
    		startEventY = ev.getY();
    		mFirstView = getChildAt(0);
    		break;
    	case MotionEvent.ACTION_UP:
    		break;
    	case MotionEvent.ACTION_MOVE:
    		if(mFirstView!=null){
    			// Fires only when the first child sits at y 0 (list at its top) and the finger is
    			// more than 200 px below the press. For example, a press at 100 and a move to 320
    			// fires, and so does every later move event past that point.
    			if(mFirstView.getY()==0
						&& mMoveListener != null && ev.getY()-startEventY>200 ){
    				mMoveListener.move();
    			}
    		}else{
                return false;
    		}
    		break;
    	}
    	
        return super.onTouchEvent(ev);
    }
    
    public void setMoveListener(SearchRankingView.MoveListener moveListener) {
		this.mMoveListener = moveListener;
	}

    public void setIsGlobalSearch(boolean b) {
        mIsGlobalSearch = b;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFocusView = (FocusView) getRootView().findViewById(R.id.focus_view);
        // The transparent selector hides GridView's own highlight, so only the overlay marks the
        // selection.
        setSelector(android.R.color.transparent);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mFocusView = null;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        
        View selectedView;
        if (gainFocus) {
            // A saved -1 (nothing was selected at focus loss) or a position at or beyond the
            // current count falls back to the current selection.
            if (mSelectionBeforeFocus >= 0 && mSelectionBeforeFocus < getCount()) {
                final int restorePos = mSelectionBeforeFocus;
                setSelection(restorePos);
                // The child for the restored position exists only after the next layout pass.
                selectedView = null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        View restored = getChildAt(restorePos - getFirstVisiblePosition());
                        if (restored != null && mFocusView != null && isFocused()) {
                            mFocusView.showSearchFocus();
                            mFocusView.setAnthorView(restored);
                            mFocusView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                selectedView = getSelectedView();
            }
        	
            if (selectedView != null) {
                mFocusView.showSearchFocus();
                mFocusView.setAnthorView(selectedView);
                mFocusView.setVisibility(View.VISIBLE);
            }
            // Reset after each gain, so a later gain with no loss in between restores position 0.
            mSelectionBeforeFocus = 0;
        } else {
            mSelectionBeforeFocus = getSelectedItemPosition();
            if (mFocusView.isShown()) {
                mFocusView.setVisibility(View.GONE);
            }
        }
        
		// The listener hears every gain and loss, along with the position selected at that moment.
		if (mListener != null) {
			mListener.onSelectionChanged(gainFocus, getSelectedItemPosition());
		}
	}
    
    private int mNextSelectionPos;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        long current = System.currentTimeMillis();
        final int currentLine;
        final int selectedPos = getSelectedItemPosition();
        final int numColumns = getNumColumns();
        final int maxSelection = getCount();
    	// Lines are 1-based. With an empty adapter both the selection line and maxLine are 0, so
    	// every line test below fails.
    	currentLine = calculateLineInGridView(selectedPos, numColumns);
    	final int maxLine = calculateLineInGridView(maxSelection - 1, numColumns);
        int columnsHeight = -1;
        if (getChildCount() > 0) {
            columnsHeight = getChildAt(0).getHeight();
        }
        int firstVisiblePos = getFirstVisiblePosition();
        mNextSelectionPos = -1;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP: {
            if (currentLine > 1 && currentLine < maxLine) {
                if ((selectedPos - firstVisiblePos) < numColumns) {
                    mNextSelectionPos = selectedPos - numColumns;
                    setSelection(mNextSelectionPos);
                    playSoundEffect(SoundEffectConstants
                            .getContantForFocusDirection(View.FOCUS_UP));
                    return true;
                }
            } else if (currentLine == 1) {
            	if (mListener != null) {
					mListener.backToTitle(mType);
				}
                return true;
            }
            break;
        }
        case KeyEvent.KEYCODE_DPAD_DOWN: {
            if (currentLine > 1 && currentLine < maxLine) {
                if ((selectedPos - firstVisiblePos) >= numColumns) {
                    mNextSelectionPos = selectedPos + numColumns;
                    if (mNextSelectionPos >= maxSelection) {
                        mNextSelectionPos = maxSelection - 1;
                    }
                    setSelection(mNextSelectionPos);
                    playSoundEffect(SoundEffectConstants
                            .getContantForFocusDirection(View.FOCUS_DOWN));
                    return true;
                }
            }
            break;
        }
        case KeyEvent.KEYCODE_DPAD_LEFT: {
            // In the first column of any line after the first, Left wraps to the end of the
            // previous line (4 columns: 8 to 7). The key is consumed at once, the selection
            // applies 500 ms later, and mSmoothing clears at 620 ms.
            if (!mIsGlobalSearch) {
                if ((selectedPos % numColumns) == 0 && currentLine > 1) {
                    mNextSelectionPos = selectedPos - 1;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mSmoothing = true;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setSelection(mNextSelectionPos);
                                }
                            }, SMOOTH_DURATION);
                            mHandler.postDelayed(mSmoothRunnable,
                                    SMOOTH_DURATION + 120);
                            playSoundEffect(SoundEffectConstants
                                    .getContantForFocusDirection(View.FOCUS_LEFT));
                        }
                    });
                    return true;
                }
            }
            // Position 0 consumes Left, so the key does not move focus out of the grid.
            if (selectedPos == 0) {
                return true;
            }
            break;
        }
        case KeyEvent.KEYCODE_DPAD_RIGHT: {
            if (!mIsGlobalSearch) {
                // In the last column of any line before the last, Right wraps to the start of the
                // next line (4 columns: 3 to 4), with the same timing as Left.
                if ((selectedPos % numColumns) == (numColumns - 1) &&
                        (currentLine < maxLine)) {
                    mNextSelectionPos = selectedPos + 1;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mSmoothing = true;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setSelection(mNextSelectionPos);
                                }
                            }, SMOOTH_DURATION);
                            mHandler.postDelayed(mSmoothRunnable,
                                    SMOOTH_DURATION + 120);
                            playSoundEffect(SoundEffectConstants
                                    .getContantForFocusDirection(View.FOCUS_RIGHT));
                        }
                    });
                    return true;
                }
            }
            if (selectedPos == (maxSelection - 1)) {
                return true;
            }
            break;
        }
        }
        
        boolean handled = false;
        // Any exception from GridView's own key handling is dropped, and the key is reported as
        // unhandled.
        try {
            handled = super.onKeyDown(keyCode, event);
        } catch (Exception e) {
        }
        return handled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reads mFocusView, which is set only while the grid is attached.
        if (mSmoothing || !mFocusView.canMove()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // The overlay follows the selection only while the grid has focus: a visible overlay
        // moves, a hidden one appears on the view.
        if (isFocused()) {
            if (mFocusView.isShown()) {
                mFocusView.moveFocus(view);
                if (mListener != null) {
                    mListener.onSelectionChanged(true, getSelectedItemPosition());
                }
            } else {
                mFocusView.showSearchFocus();
                mFocusView.setAnthorView(view);
                mFocusView.setVisibility(View.VISIBLE);
                if(mListener!=null){
                    mListener.onSelectionChanged(true, getSelectedItemPosition());
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Outside touch mode the overlay stays in place when the selection clears.
        if (isInTouchMode()) {
            mFocusView.setVisibility(View.GONE);
        }
    }

    private Runnable mSmoothRunnable = new Runnable() {
        @Override
        public void run() {
            mSmoothing = false;
        }
    };

    private int calculateLineInGridView(int selection, int rows) {
    	int line = (selection+1) / rows;
    	return line + ((selection+1) % rows == 0 ? 0 : 1);
    }

    public void resetSelection() {
        mSelectionBeforeFocus = 0;
    }

    public void setType(int type) {
        mType = type;
    }
}
