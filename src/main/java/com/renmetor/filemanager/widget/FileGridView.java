/*
 * A grid for D-pad navigation that marks the selected item with a separate LetvFocusView instead
 * of the built-in selector. Item selection moves or places that focus view, hides the item's
 * action image, and reports the position to a ChangeSelectionListener. Focus changes are handled
 * in a posted runnable that restores a saved selection first. setFocusView or setGridFocus must be
 * called before keys, selection or focus events arrive, since those paths dereference mFocusView.
 * Row movement with up or down also hides the current action image.
 */
package com.renmetor.filemanager.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;

import com.letv.widget.LetvFocusView;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.util.MyLogger;
import com.renmetor.filemanager.cloud.util.Utils;

public class FileGridView extends GridView implements AdapterView.OnItemSelectedListener {
	private static MyLogger sLogger = MyLogger.getLogger(FileGridView.class.getName());
	private Context context;
	private LetvFocusView mFocusView;
	private final int SMOOTH_DURATION = 500;
	/**
	 * A value of -1 means no saved selection. onFocusChanged consumes the value and resets it to
	 * -1.
	 */
	private int mSelectionBeforeFocus = -1;
	private boolean mStartOpenAnimation = false;
	private Handler mHandler = new Handler();
	private boolean mSmoothing = false;
	private int mAnimtime = 0;
	private View mImageAction ;
	private int mAnimBeginPos[];
	private boolean isBack = false;

	private ChangeSelectionListener mListener = null;
	/**
	 * When true, onItemSelected places the focus view afresh instead of sliding it. Any D-pad
	 * direction key clears it.
	 */
	private boolean mRefreshList = false;

	/**
	 * Clears the flag that makes dispatchKeyEvent swallow every key.
	 */
	private Runnable mSmoothRunnable = new Runnable() {

		public void run() {
			mSmoothing = false;
		}
	};

	public void isRefreshList(boolean refresh) {
	    mRefreshList = refresh;
	}

	public FileGridView(Context context) {
		this(context, null);
	}

	public FileGridView(Context context, AttributeSet attrs) {
	    this(context, attrs, -1);
	}

    public FileGridView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	setOverScrollMode(View.OVER_SCROLL_NEVER);
    	setOnItemSelectedListener(this);
    	this.context = context;
    }

	public LetvFocusView getFocusView() {
		return mFocusView;
	}

	public void setListener(ChangeSelectionListener listener) {
		mListener = listener;
	}

	public interface ChangeSelectionListener {
		public void onSelectionChanged(boolean hasFocus,int position);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Replaces the layout animation and copies the first two entries of animBeginPos for
	 * getAnimBeginPos. A null argument keeps the previous value.
	 */
	public void setLayoutAnimation(int[] animBeginPos) {
		Animation RightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.grid_anim);
		FileLayoutAnimationController gridAnimCtrl = new FileLayoutAnimationController(RightAnim, this);	
    	setLayoutAnimation(gridAnimCtrl);
		mAnimtime = 0;	
		if ( animBeginPos != null) {
			mAnimBeginPos = new int[2];
		    mAnimBeginPos[0] = animBeginPos[0];
		    mAnimBeginPos[1] = animBeginPos[1];
		}
	}

	protected int[] getAnimBeginPos() {
	    return mAnimBeginPos;
	}

	@Override
	protected void onFocusChanged(final boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		sLogger.d("FileGridView's focus changed to: " + gainFocus + " / "
				+ mSelectionBeforeFocus + ":" + getSelectedItemPosition()
				+ " @ " + this);

		// Posted so it runs after the superclass has finished its focus handling, with children
		// laid out for getChildAt.
		post(new Runnable() {

			public void run() {

				View selectedView;
				if (gainFocus) {
					// A saved position outside the adapter range falls back to the grid's current
					// selection.
					if (mSelectionBeforeFocus < 0 || mSelectionBeforeFocus >= getCount())
						mSelectionBeforeFocus = getSelectedItemPosition();
					if (mSelectionBeforeFocus >= 0 && mSelectionBeforeFocus < getCount()) {
						sLogger.d("Set selection = " + mSelectionBeforeFocus);
						setSelection(mSelectionBeforeFocus);
		
						// getChildAt indexes only visible children, so the first visible position
						// is subtracted. For example, position 12 with 8 first visible gives child
						// 4.
						selectedView = getChildAt(mSelectionBeforeFocus - getFirstVisiblePosition());
					} else {
						selectedView = getSelectedView();
					}
		
					setFocus(selectedView);
					// Reset so the next focus gain uses the current selection unless
					// setSelectionBeforeFocus is called again.
					mSelectionBeforeFocus = -1;
					showActionImage(selectedView);
		
				} else {
					removeFocus();
				}
		
				// The listener hears both gain and loss, with the selection as it stands after any
				// restore.
				if (mListener != null) {
					mListener.onSelectionChanged(gainFocus,
							getSelectedItemPosition());
				}
			}
		});
	}

	public void displaySelectionTip(boolean gainFocus) {
		if (mListener != null) {
			mListener.onSelectionChanged(gainFocus, getSelectedItemPosition());
		}
	}	

	public void setGridFocus(View parentView) {
		setFocusView(parentView.findViewById(R.id.focusview));
	}

	public void setFocusView(View view) {
		if (view != null) {
			mFocusView = (LetvFocusView) view;
			// A transparent selector hides the built-in highlight so only the focus view marks the
			// item.
			setSelector(android.R.color.transparent);
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // consume starts true, so an early return for one column reports the key as handled. A key
        // whose superclass handling throws also counts as handled.
        boolean consume = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            isBack = true;
        break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            int columns = getNumColumns();
            mRefreshList = false;
            // a single column has nothing to move to sideways
            if (columns == 1) {
                return consume;
            }
        break;       
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
            int selection = getSelectedItemPosition();
            int columnSize = getNumColumns();
            int itemCount = getCount();
            int lineNow = Utils.calculateLineInGridView(selection, columnSize);
            int listTotalLines = Utils.calculateLineInGridView((itemCount - 1),columnSize);
            int plus = 0;
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                plus--;
            else
                plus++;
            int nextLine = lineNow + plus;
            // The action image is hidden only when the target row lies strictly between row 0 and
            // the last row.
            if (nextLine > 0 && nextLine < listTotalLines) {
                if(null != mImageAction) {
                    mImageAction.setVisibility(View.INVISIBLE);
                }
            }
            mRefreshList = false;
            break;
        default:
            break;
        }
        try{
            consume = super.onKeyDown(keyCode, event);
        }catch(Exception ex){}
        return consume;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
	// Keys are swallowed while smoothing or while the focus view reports it cannot move, so its
	// animation finishes before the selection changes again.
	if(mSmoothing || !mFocusView.canMove())
	    return true;
	return super.dispatchKeyEvent(event);
    }

	public void setFocus(final View view) {
		if (view != null) {
			// Posting on the item view lets it finish layout before the focus view anchors to it
			// and zooms in.
			view.post(new Runnable() {
				
				public void run() {
					mFocusView.setAnthorView(view);					
					mFocusView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoomin));
					mFocusView.setVisibility(View.VISIBLE);	
				}
			});
		} else {
			mFocusView.setVisibility(View.GONE);
		}

	}
	
	public void removeFocus() {
		// The zoom-out plays only when the frame is visible, so hiding an already hidden frame
		// does nothing.
		if(mFocusView.isShown()) {
			mFocusView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoomout));
			mFocusView.setVisibility(View.GONE);
		}
	}

	public void setSelectionBeforeFocus(int selection) {
	    mSelectionBeforeFocus = selection;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (this.isFocused()) {
			// The frame slides from the old item only when it is visible and no refresh is
			// pending. Otherwise it is placed directly on the new item.
			if(mFocusView.isShown() && !mRefreshList) {
				mFocusView.moveFocus(view);
			} else {
				setFocus(view);
			}
			if(mListener!=null){
		        mListener.onSelectionChanged(true, this.getSelectedItemPosition());
			}
			showActionImage(view);
		}
	}

	/**
	 * INVISIBLE keeps the item's layout unchanged. The previous item's action image is hidden
	 * before the new one is looked up.
	 */
	public void showActionImage(View view) {
		if(null != mImageAction) {
			mImageAction.setVisibility(View.INVISIBLE);
		}
		if(null != view) {
			mImageAction =  view.findViewById(R.id.image_cation);
			if(null != mImageAction) {
				mImageAction.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	    // In touch mode the focus frame is hidden. The listener always receives loss with position
	    // 0.
	    if (isInTouchMode()) {
		mFocusView.setVisibility(GONE);	 
	    }
	    if(mListener!=null){
		mListener.onSelectionChanged(false, 0);
	    }
	   
	}

	private class FileLayoutAnimationController extends GridLayoutAnimationController {

		private FileGridView mParent;

		public FileLayoutAnimationController(Animation animation, FileGridView mGrid) {
			super(animation);
			mParent = mGrid;
		}

	}
}
