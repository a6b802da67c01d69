/*
 * Drives a horizontal gallery whose items are DiskChooserAdapter's three-slot disk pages, keeping
 * a flat cursor mPosition over all disks and a separate focus view drawn over the slot whose tag
 * equals the cursor. Left and right keys move the cursor; crossing a multiple of three also
 * changes the gallery page, hides the focus view and re-anchors it once the new page is laid out.
 * Enter, center and slot clicks resolve a DiskInfo and hand it to OnLayoutClickListener, while
 * ChangeSelectionListener hears of page and cursor changes. The adapter must be a
 * DiskChooserAdapter, since key, click and focus handling cast to it.
 */
package com.renmetor.download;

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

@SuppressWarnings("hiding")
public class GalleryView extends Gallery implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Must be supplied through setGridFocus before keys or focus changes arrive, because the
     * handlers here call it directly.
     */
    private LetvFocusView mFocusView;
    private final int SMOOTH_DURATION = 500;
    private OnLayoutClickListener mOnLayoutClickListener;
    private boolean mStartOpenAnimation = false;
    private Handler mHandler = new Handler();
    /**
     * While true, dispatchKeyEvent swallows all keys; mSmoothRunnable clears it.
     */
    private boolean mSmoothing = false;
    private int mAnimtime = 0;
    private boolean isBack = false;
    private ChangeSelectionListener mListener = null;
    /**
     * Flat cursor over all disks, not the gallery page: the page is mPosition / 3 and the slot is
     * mPosition % 3, so 4 means page 1, middle slot.
     */
    private int mPosition = 0;
    private Context context;

    /**
     * Registers itself as its own selection and focus listener, so onItemSelected and
     * onFocusChange run without outside wiring.
     */
    public GalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(Gallery.OVER_SCROLL_NEVER);
        setOnItemSelectedListener(this);
        setOnFocusChangeListener(this);
        this.context = context;
    }

    public GalleryView(Context context) {
        this(context, null);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LetvFocusView getFocusView() {
        return mFocusView;
    }

    /**
     * Moves only the cursor; the focus view is not repositioned until a key press, setFocus or
     * onFocusChange.
     */
    public void setPos(int position) {
        mPosition = position;
    }

    public void setListener(ChangeSelectionListener l) {
        this.mListener = l;
    }

    public void setOnLayoutClickListener(OnLayoutClickListener onLayoutClickListener) {
        this.mOnLayoutClickListener = onLayoutClickListener;
    }

    /**
     * A null view is ignored and any earlier focus view is kept; the view must be of the
     * focus-view type cast to here.
     */
    public void setGridFocus(View focusView) {
        if (focusView != null)
            this.mFocusView = (LetvFocusView) focusView;
    }

    /**
     * Does not call super, so Gallery's own arrow scrolling never runs and pages change only
     * through setSelection below; every key, not just the arrows, then moves the focus view and
     * notifies mListener.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isTabbing = false;
        int pos = this.getSelectedItemPosition();
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // Checked before the decrement: a nonzero multiple of three is the first slot of a
            // page, so moving left leaves that page. For example, 3 becomes 2 and the gallery goes
            // from page 1 to page 0; at 0 the cursor is clamped and no page change happens.
            isTabbing = mPosition != 0 && (mPosition % 3 == 0);
            mPosition--;
            if (mPosition < 0) {
                mPosition = 0;
                isTabbing = false;
            }
            if (isTabbing) {
                // The focus view is hidden during the page change and shown again by the delayed
                // task below.
                mFocusView.setVisibility(View.GONE);
                setSelection(pos - 1);
            }
            break;
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            // Enter and center act on the disk under the cursor and consume the key.
            layoutClick(null);
            return true;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Checked after the increment, so reaching a multiple of three enters the next page;
            // for example, 2 becomes 3 and page 0 moves to page 1.
            mPosition++;
            
            DiskChooserAdapter adapter = (DiskChooserAdapter) getAdapter();
            int allCount = adapter.getAllCount();
            if (allCount > 0) {
                isTabbing = mPosition != 0 && (mPosition % 3 == 0);
            } else {
                // With no disks the cursor returns to 0 and no page change is made.
                mPosition = 0;
                break;
            }
            
            // Clamps at the last disk and cancels the page change. For example, with 6 disks, 5
            // becomes 6, which would tab, but the cursor returns to 5.
            if (mPosition >= allCount) {
                mPosition = allCount - 1;
                isTabbing = false;
            }
            if (isTabbing) {
                mFocusView.setVisibility(View.GONE);
                setSelection(pos + 1);
            }
            break;
        }
        // The target slot is found through the tag set in DiskChooserAdapter.getView; on a page
        // change it is looked up only once the new page has been laid out.
        final View view = findViewWithTag(mPosition);
        // Copied into a final local so the delayed task anchors to the cursor value of this key
        // press.
        final int target = mPosition;
 
        if (isTabbing) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFocusView.setAnthorView(findViewWithTag(target));
                    mFocusView.setVisibility(View.VISIBLE);
                }
            }, 200);
        } else {
            // Within a page the focus view moves straight to the slot found above.
            mFocusView.moveFocus(view);
        }
        if (mListener != null) {
            mListener.onItemSelectionChanged(mPosition);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reports every key as handled and drops it while a smooth scroll is flagged or the focus
        // view says it cannot move, so presses made during a move are lost rather than queued.
        if (mSmoothing || !mFocusView.canMove()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private Runnable mSmoothRunnable = new Runnable() {
        @Override
        public void run() {
            mSmoothing = false;
        }
    };

    /**
     * Anchors the focus view to the cursor's slot without animation and reports the cursor.
     */
    public void setFocus() {
        View view = findViewWithTag(mPosition);
        mFocusView.setAnthorView(view);
        if (mListener != null) {
            mListener.onItemSelectionChanged(mPosition);
        }
    }

    /**
     * Unlike setFocus(), plays the zoom-in animation and makes the focus view visible; a null view
     * does nothing.
     */
    public void setFocus(View view) {
        if (view != null) {
            mFocusView.setAnthorView(view);
            mFocusView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoomin));
            mFocusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reports the gallery page, always with hasFocus set to true.
        if (mListener != null) {
            mListener.onSelectionChanged(true, getSelectedItemPosition());
        }
    }

    public ChangeSelectionListener getSelectionListener() {
        return mListener;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Hides the highlight only in touch mode; under key navigation the last highlight stays.
        if (isInTouchMode()) {
            mFocusView.setVisibility(View.GONE);
        }
    }

    public void layoutClick(DiskInfo clickInfo) {
        // Slot clicks pass their disk directly; the null from Enter resolves the cursor through
        // getItem, which takes the same flat index, so with an empty list the listener receives
        // null.
        if (clickInfo != null) {
            mOnLayoutClickListener.onLayoutdClick(clickInfo);
        } else if (mOnLayoutClickListener != null) {
            DiskChooserAdapter adapter = (DiskChooserAdapter) getAdapter();
            DiskInfo info = (DiskInfo) adapter.getItem(mPosition);
            mOnLayoutClickListener.onLayoutdClick(info);
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Clamps the cursor into the disk range whenever focus is gained or lost; for example, 5
        // becomes 3 once the list holds 4 disks. Only a clamp re-anchors or hides the focus view
        // and notifies the listener.
        boolean isReg = false;
        if (mPosition < 0) {
            mPosition = 0;
            isReg = true;
        } else {
            DiskChooserAdapter adapter = (DiskChooserAdapter) getAdapter();
            int size = adapter.getAllCount();
            if (mPosition >= size) {
                mPosition = size - 1;
                isReg = true;
            }
        }
        if (isReg) {
            final View view = findViewWithTag(mPosition);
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

    /**
     * Receives the chosen disk from slot clicks and from Enter or center.
     */
    public interface OnLayoutClickListener {
        void onLayoutdClick(DiskInfo info);
    }

    /**
     * onSelectionChanged reports gallery pages, while onItemSelectionChanged reports the flat disk
     * cursor.
     */
    public interface ChangeSelectionListener {
        void onSelectionChanged(boolean hasFocus, int pos);

        void onItemSelectionChanged(int pos);
    }
}
