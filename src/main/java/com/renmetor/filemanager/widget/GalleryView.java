/*
 * Runs a horizontal Gallery of DLNA devices with the D-pad, keeping its own cursor mPosition apart
 * from the gallery's selected item. Left and right move the cursor. On every third step the
 * gallery also scrolls by one item, and the focus frame is re-anchored after a delay; on other
 * steps the frame slides to the view tagged with the cursor. Center or Enter passes the Device at
 * the cursor to the OnLayoutClickListener. The frame comes from setGridFocus and must be set
 * before keys or focus changes arrive. The ChangeSelectionListener hears both cursor moves and
 * gallery selection changes.
 */
package com.renmetor.filemanager.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.letv.widget.LetvFocusView;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.util.MyLogger;
import com.renmetor.filemanager.netstorage.adapter.DlnaDeviceAdapter;

import org.cybergarage.upnp.Device;

public class GalleryView extends Gallery implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

    private static MyLogger sLogger = MyLogger.getLogger(GalleryView.class.getName());
    private LetvFocusView mFocusView;
    private final int SMOOTH_DURATION = 500;
    private boolean mStartOpenAnimation = false;
    private Handler mHandler = new Handler();
    /**
     * While true, dispatchKeyEvent swallows every key; mSmoothRunnable sets it back to false.
     */
    private boolean mSmoothing = false;
    private int mAnimtime = 0;
    private boolean isBack = false;
	private ChangeSelectionListener mListener = null;
    private Context context;
    /**
     * Cursor into the adapter's items. Child views are found with findViewWithTag(mPosition), so
     * item views must carry Integer tags equal to their positions.
     */
    private int mPosition = 0;

    public static interface ChangeSelectionListener {
        public void onSelectionChanged(boolean up, int position);
        public void onItemSelectionChanged(int position);
    }

    public void setListener(ChangeSelectionListener listener) {
        mListener = listener;
    }

    public GalleryView(Context context) {
        this(context, null);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GalleryView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnItemSelectedListener(this);
        setOnFocusChangeListener(this);
        this.context = context;
    }

    public LetvFocusView getFocusView() {
        return mFocusView;
    }

    public static interface OnLayoutClickListener {
        void onLayoutdClick(Device currentDevice);
    }
    private OnLayoutClickListener mOnLayoutClickListener;
    public void setOnLayoutClickListener(OnLayoutClickListener listener) {
        mOnLayoutClickListener = listener;
    }

    /**
     * The view must contain R.id.focusview; if it is not found, the previously set frame stays in
     * use.
     */
    public void setGridFocus(View view) {
        setFocusView(view.findViewById(R.id.focusview));
    }

    private void setFocusView(View focusView) {
        if (focusView != null) {
            mFocusView = (LetvFocusView) focusView;
        }
    }

	/**
	 * Left example: with the cursor at 3, 3 % 3 == 0, so a carousel step occurs: the cursor
	 * becomes 2, the frame is hidden and the gallery selection moves back by one. At cursor 0 the
	 * decrement is clamped back to 0 and no scroll occurs.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        sLogger.d("=====gallery onKeyDown called, keyCode:" + keyCode);
        int pos = getSelectedItemPosition();
        boolean isCarousel = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // the gallery scrolls one page every three items
                if (mPosition != 0) {
                    if (mPosition % 3 == 0) {
                        isCarousel = true;
                    }
                }
                mPosition--;
                if (mPosition < 0) {
                    mPosition = 0;
                    isCarousel = false;
                }
                if (isCarousel) {
                    mFocusView.setVisibility(View.GONE);
                    pos--;
                    setSelection(pos);
                }
                break;
            // Right example with 10 devices: cursor 2 becomes 3, a multiple of 3, so the gallery
            // scrolls forward. Cursor 9 becomes 10, is clamped to 9 and does not scroll. With no
            // devices the cursor resets to 0.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
				mPosition++;
				DlnaDeviceAdapter adpter = (DlnaDeviceAdapter) getAdapter();
				int count = adpter.getAllCount();
				if(count <= 0){
					mPosition = 0;
					break;
				}
				if (mPosition != 0) {
                    if (mPosition % 3 == 0) {
                        isCarousel = true;
                    }
                }
				if (mPosition >= count) {
					mPosition = count - 1;
                    isCarousel = false;
                }
				if (isCarousel) {
                    mFocusView.setVisibility(View.GONE);
                    pos++;
                    setSelection(pos);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                layoutClick(null);
                return true;
			default:
				break;
        }
        // Reached for every key except Center and Enter, including keys not handled above, so the
        // frame is re-placed over the current cursor view each time.
        final View view = findViewWithTag(mPosition);
        if (isCarousel) {
			final int target = mPosition;
			// The 200 ms delay gives the gallery time to change its selection before the frame is
			// anchored. target is captured so that later cursor moves don't change which view it
			// uses.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					mFocusView.setAnthorView(findViewWithTag(target));
	                mFocusView.setVisibility(View.VISIBLE);
				}
			}, 200);
		} else {
			mFocusView.moveFocus(view);
		}
		if (mListener != null) {
			mListener.onItemSelectionChanged(mPosition);
		}
        // Reports the key as unhandled to the caller; Gallery's own onKeyDown is not invoked.
        return false;
    }

    /**
     * Swallows keys while mSmoothing is set or while the frame reports it cannot move; this needs
     * mFocusView to be non-null.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mSmoothing || !mFocusView.canMove() ? true : super.dispatchKeyEvent(event);
    }

    private Runnable mSmoothRunnable = new Runnable() {

        @Override
        public void run() {
            mSmoothing = false;
        }
    };

    /**
     * Re-anchors the frame on the cursor view without animation or a visibility change, then
     * notifies the listener.
     */
    public void setFocus() {
		View view = findViewWithTag(mPosition);
		mFocusView.setAnthorView(view);
		if (mListener != null) {
			mListener.onItemSelectionChanged(mPosition);
		}
	}

    public void setFocus(View view) {
        if (view != null) {
            mFocusView.setAnthorView(view);
            mFocusView.startAnimation(AnimationUtils.loadAnimation(
                    getContext(), R.anim.zoomin));
            mFocusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the gallery's selected position rather than mPosition, and up is always true.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        if (mListener != null) {
			mListener.onSelectionChanged(true, getSelectedItemPosition());
		}
    }

    public ChangeSelectionListener getSelectionListener() {
        return mListener;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (isInTouchMode()) {
        	mFocusView.setVisibility(View.GONE);
        }
    }

    /**
     * With a device given, it is passed on directly. With null, the adapter item at mPosition is
     * passed, and nothing happens if no listener is set.
     */
    public void layoutClick(Device currentDevice) {
        if (currentDevice != null) {
            mOnLayoutClickListener.onLayoutdClick(currentDevice);
        } else {
            if (mOnLayoutClickListener != null) {
                DlnaDeviceAdapter mAdapter = (DlnaDeviceAdapter) getAdapter();
                Device device = (Device) mAdapter.getItem(mPosition);
                mOnLayoutClickListener.onLayoutdClick(device);
            }
        }
    }

    /**
     * Runs on both gaining and losing focus. It clamps the cursor into 0..count-1; for example,
     * with 2 devices and the cursor at 4, the cursor becomes 1. Only after clamping does it
     * re-anchor the frame, hide it if no view has that tag, and notify the listener.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        boolean select = false;
        if (mPosition < 0) {
            mPosition = 0;
            select = true;
        } else {
            DlnaDeviceAdapter mAdapter = (DlnaDeviceAdapter) getAdapter();
            int count = mAdapter.getAllCount();
            if (mPosition >= count) {
                mPosition = count - 1;
                select = true;
            }
        }
        if (select) {
            View view = findViewWithTag(mPosition);
            if (view != null) {
                mFocusView.setAnthorView(view);
            } else {
                mFocusView.setVisibility(View.GONE);
            }
            if (mListener != null) {
                mListener.onItemSelectionChanged(mPosition);
            }
        }
    }
}
