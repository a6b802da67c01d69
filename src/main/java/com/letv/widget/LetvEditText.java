/*
 * An EditText that stays inert until the user activates it, for key-driven input. A parent marks
 * it logically focused through setEditorFocus. Key codes 23 or 66, or a touch, then make it
 * editable and show the soft input. Codes 4 or 111, or the done editor action, make it inert
 * again. mIsActivating and an 800 ms double-click window keep the activating key or action from
 * undoing the switch. onKeyDown and dispatchKeyEventPreIme share the state flags.
 */
package com.letv.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.letv.R;

public class LetvEditText extends EditText {
    /**
     * Posted 100 ms after a done action, so deactivation runs after the current editor action
     * finishes.
     */
    Runnable hideInput = new Runnable() {
        public void run() {
            setActiveStatus(false);
        }
    };
    /**
     * True while editable with the input method shown; only setActiveStatus changes it.
     */
    private boolean mIsActive = false;
    /**
     * Logical focus, set by setEditorFocus or a touch, separate from the view's own focus state.
     */
    private boolean mIsFocused = false;
    /**
     * Set when activation starts. The pre-IME pass clears it and consumes one code 23 or 66 while
     * the input method is shown.
     */
    private boolean mIsActivating = false;
    /**
     * Gates only onTouchEvent; the view's enabled state is left alone.
     */
    private boolean mEnable = true;
    private OnActivationListener mListener = null;
    private OnActionDoneListener mActionListener = null;
    /**
     * Start of the 800 ms window that isFastDoubleClick measures against.
     */
    private long mLastClickTime;

    public interface OnActivationListener {
        void onEditorActivated(View view, boolean z);
    }

    public interface OnActionDoneListener {
        void onEditorActionDone(View view);
    }

    public LetvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The value 6 here is the actionId the editor action listener accepts.
        setImeOptions(6);
        setCursorVisible(false);
        // Starts disabled and unfocusable; only setActiveStatus(true) makes it editable.
        setEnabled(false);
        setFocusable(false);
        // Set to construction time, so an activation within 800 ms of creation is ignored.
        this.mLastClickTime = System.currentTimeMillis();
        setBackgroundResource(R.drawable.letv_editview_bk_selector);
        setTextColor(context.getResources().getColorStateList(R.drawable.letv_editview_color_selector));
    }

    public void setOnActivationListener(OnActivationListener listener) {
        this.mListener = listener;
    }

    public void setOnActionDoneListener(OnActionDoneListener listener) {
        this.mActionListener = listener;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("LetvEditText", "=================onKeyDown, keyCode:" + keyCode + ", focus state:" + this.mIsFocused + ", mIsActive:" + this.mIsActive);
        // Without logical focus, every key returns false and is left to other handlers.
        if (this.mIsFocused) {
            switch (keyCode) {
                case 4:
                case 111:
                    // When inactive these codes break out and return false, so the key passes on.
                    if (this.mIsActive) {
                        setActiveStatus(false);
                        Log.d("LetvEditText", " dispatchKeyEventPreIme 444444444444");
                        return true;
                    }
                    break;
                case 23:
                case 66:
                    if (!this.mIsActive) {
                        // Flagged before activating, so the same key reaching
                        // dispatchKeyEventPreIme with the input method shown is consumed.
                        this.mIsActivating = true;
                        setActiveStatus(true);
                        Log.d("LetvEditText", " dispatchKeyEventPreIme 222222222222222222");
                        return true;
                    }
                    break;
                case 61:
                    // Code 61 is always consumed while focused.
                    return true;
                default:
                    // Other keys reach EditText only while active, so typing on an inert field
                    // does nothing.
                    if (this.mIsActive) {
                        return super.onKeyDown(keyCode, event);
                    }
                    return false;
            }
        }
        return false;
    }

    /**
     * Runs before the input method sees the key. Code 61 is consumed here even without logical
     * focus.
     */
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean isIMShown = isInputMethodShown();
        Log.d("LetvEditText", "================dispatchKeyEventPreIme, keyCode:" + keyCode + ", show im:" + isIMShown + ", is active:" + this.mIsActive + ", mIsActivating :" + this.mIsActivating);
        switch (keyCode) {
            case 4:
            case 111:
                // Deactivates only if the input method reports this view active. Otherwise the key
                // continues to the normal dispatch, where onKeyDown may still deactivate.
                if (isIMShown && this.mIsActive) {
                    setActiveStatus(false);
                    Log.d("LetvEditText", " dispatchKeyEventPreIme 3333333333333");
                    return true;
                }
                break;
            case 23:
            case 66:
                // Consumes exactly one code 23 or 66 after activation, then lets later ones
                // through.
                if (isIMShown && this.mIsActivating) {
                    this.mIsActivating = false;
                    Log.d("LetvEditText", " dispatchKeyEventPreIme 11111111111111");
                    return true;
                }
                break;
            case 61:
                return true;
            default:
                break;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setEditorFocus(boolean hasFocus) {
        if (hasFocus) {
            setSelected(true);
        } else {
            setSelected(false);
        }
        // Leaves mIsActive alone, so losing logical focus does not end an active edit.
        this.mIsFocused = hasFocus;
    }

    public boolean isEditorActivated() {
        return this.mIsActive;
    }

    private void setActiveStatus(boolean isActive) {
        Log.d("LetvEditText", "=======setActiveStatus, isActive : " + isActive);
        // Activation is dropped within 800 ms of mLastClickTime, while deactivation always
        // proceeds. E.g. with the last time 1000, a request at 1500 (diff 500) is ignored and one
        // at 1900 (diff 900) runs.
        if (!isActive || !isFastDoubleClick(this.mLastClickTime)) {
            // The timestamp moves even when the focus check below fails.
            this.mLastClickTime = System.currentTimeMillis();
            // Without logical focus nothing changes and the listener is not called.
            if (this.mIsFocused) {
                if (isActive) {
                    setCursorVisible(true);
                    setEnabled(true);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    // Focus is requested after focusable is enabled, and the cursor then moves to
                    // the end of the text.
                    requestFocus();
                    setSelection(getText().length());
                    Log.d("LetvEditText", " showInputMethod ");
                    showInputMethod();
                } else {
                    setCursorVisible(false);
                    setEnabled(false);
                    // Focus is cleared before focusable is turned off.
                    clearFocus();
                    setFocusable(false);
                    setFocusableInTouchMode(false);
                    Log.d("LetvEditText", " hideInputMethod");
                    hideInputMethod();
                }
                // Updated after the view changes, so the listener sees the new state.
                this.mIsActive = isActive;
                if (this.mListener != null) {
                    this.mListener.onEditorActivated(this, isActive);
                }
            }
        }
    }

    private void showInputMethod() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
        // Installed only while the input method is shown; hideInputMethod removes it.
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d("LetvEditText", new StringBuilder("==================onEditorAction, actionId:").append(actionId).append(", keyCode:").append(event != null ? Integer.valueOf(event.getKeyCode()) : "null").toString());
                // Only actionId 6 is handled; other actions return false and keep their default
                // handling.
                if (actionId != 6) {
                    return false;
                }
                // A done action within 800 ms of the last activation is consumed but ignored, so
                // the activating press cannot close the editor at once.
                if (LetvEditText.this.isFastDoubleClick(LetvEditText.this.mLastClickTime)) {
                    return true;
                }
                if (!LetvEditText.this.mIsActive) {
                    return false;
                }
                // The handler binds to the calling thread's looper. The done listener is called
                // immediately, before the delayed deactivation.
                Handler handler = new Handler();
                handler.postDelayed(LetvEditText.this.hideInput, 100);
                if (LetvEditText.this.mActionListener != null) {
                    LetvEditText.this.mActionListener.onEditorActionDone(v);
                }
                return true;
            }
        });
    }

    public void setEnable(boolean enable) {
        this.mEnable = enable;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!this.mEnable) {
            Log.d("LetvEditText", " onTouchEvent  enabled = false");
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            // A touch down on an inert field sets logical focus and activates. Down events are
            // consumed even when already active.
            case 0:
                if (!this.mIsActive) {
                    this.mIsFocused = true;
                    this.mIsActivating = true;
                    setActiveStatus(true);
                }
                break;
            default:
                // Every other touch action goes to EditText's normal handling.
                return super.onTouchEvent(event);
        }
        return true;
    }

    private void hideInputMethod() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
        // Removing the listener keeps a later done action from firing while inert.
        setOnEditorActionListener(null);
    }

    private boolean isInputMethodShown() {
        return ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).isActive(this);
    }

    private boolean isFastDoubleClick(long lastClickTime) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Only a positive difference below 800 counts; a difference of 0, or a negative one after
        // a clock change, is never a double click.
        return 0 < timeD && timeD < 800;
    }
}
