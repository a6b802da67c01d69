/*
 * Keeps one highlight frame sized and positioned around an anchor view, in the coordinates of the
 * frame's own parent. The show and init methods set the margin around the anchor and make the
 * frame visible. The set and move methods, with their many aliases, record the anchor and hand it
 * to place, which either snaps the frame there or animates it. The margin is read inside place, so
 * a show call must come before the set or move call it should affect. mAnimating is shared with
 * callers through canMove, startAnimation and finishAnimation, so they can hold off further moves
 * while a slide runs.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renmetor.superlauncher.R;

/**
 * The launcher's focus frame: one highlight drawn around the view it is anchored to. Each screen
 * shows it in its own style (show...Focus), which sets how far the frame stands out from the
 * view; set...AnthorView places it at once, move... slides it there.
 */
public class FocusView extends FrameLayout {

    /**
     * Length of a slide in milliseconds.
     */
    private static final int MOVE_DURATION = 150;

    /**
     * The view the frame surrounds; a post-layout retry in place checks it so that a stale anchor
     * is not placed.
     */
    private View mAnchor;
    /**
     * Margin in pixels between the anchor's edges and the frame's, on every side.
     */
    private int mPadding;
    /**
     * False once enableFocusVisible(false) is called, so later show calls change the margin
     * without making the frame visible again.
     */
    private boolean mFocusVisible = true;
    /**
     * True while a slide runs, or from startAnimation until finishAnimation; canMove reports its
     * inverse.
     */
    private boolean mAnimating;

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.drawable.focus_highlight);
        setFocusable(false);
    }

    /**
     * Converts the margin from dp to pixels with the screen density, truncating: 4 dp at density
     * 1.5 gives 6 px.
     */
    private void style(int paddingDp) {
        mPadding = (int) (paddingDp * getResources().getDisplayMetrics().density);
        if (mFocusVisible) {
            setVisibility(View.VISIBLE);
        }
    }

    public void showUpgradeFocusView() { style(4); }
    public void showAppDetailFocus() { style(4); }
    public void showAppMenuFocus() { style(2); }
    public void showFolderNameFocus() { style(2); }
    public void showSettingMenuFocus() { style(2); }
    public void showSettingMenuProgramFocus() { style(2); }
    public void showChannelCategoryFocus() { style(2); }
    public void showChannelListFocus() { style(2); }
    public void showCollectionFocus() { style(4); }
    public void showProgramGalleryFocus() { style(4); }
    public void showRankinglistFocus() { style(2); }
    public void showSearchFocus() { style(6); }
    public void initDialog() { style(2); }
    public void initRateDialog() { style(2); }

    /** Places the frame around the view at once. */
    public void setAnthorView(View view) {
        mAnchor = view;
        place(view, false);
    }

    public void setDialogAnthorView(View view) { setAnthorView(view); }
    public void setUpgradeFocusAnthorView(View view) { setAnthorView(view); }
    public void setUpgradeDialogFocusAnthorView(View view) { setAnthorView(view); }
    public void setDesktopSettingFocusAnthorView(View view) { setAnthorView(view); }
    public void setRankingAnthorView(View view) { setAnthorView(view); }
    public void setDetailOtherAnthorView(View view) { setAnthorView(view); }
    public void setEpisodeAnthorView(View view) { setAnthorView(view); }
    public void setSettingButton(View view) { setAnthorView(view); }

    public void setAppDetailAnthorView(View view, int index) { setAnthorView(view); }

    /** Slides the frame to the view. */
    public void moveFocus(View view) {
        mAnchor = view;
        place(view, true);
    }

    public void moveDialogFocus(View view) { moveFocus(view); }
    public void moveUpgradeFocus(View view) { moveFocus(view); }
    public void moveDesktopSettingFocus(View view) { moveFocus(view); }
    public void moveSettingButton(View view) { moveFocus(view); }
    public void moveDetailOther(View view) { moveFocus(view); }

    public void moveAppDatailFocus(View view, int index) { moveFocus(view); }

    public View getAnthorView() {
        return mAnchor;
    }

    public void clearAnthorView() {
        mAnchor = null;
    }

    /** Whether the frame may move now: it is not sliding. */
    public boolean canMove() {
        return !mAnimating;
    }

    /**
     * Unlike a plain setVisibility, this also records the choice for later show calls.
     */
    public void enableFocusVisible(boolean visible) {
        mFocusVisible = visible;
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** Sets the visibility only while the screen is in touch mode (a pointer is in use). */
    public void setVisibilityInTouchMode(int visibility) {
        if (isInTouchMode()) {
            setVisibility(visibility);
        }
    }

    public void startAnimation() {
        mAnimating = true;
    }

    /**
     * Cancels any running slide and snaps the frame onto the current anchor, so it ends where the
     * anchor is now.
     */
    public void finishAnimation() {
        mAnimating = false;
        animate().cancel();
        place(mAnchor, false);
    }

    private void place(final View anchor, final boolean slide) {
        // Nothing to place without an anchor, or when the parent is not a View whose window
        // position can be read.
        if (anchor == null || !(getParent() instanceof View)) {
            return;
        }
        if (anchor.getWidth() == 0 && anchor.getHeight() == 0) {
            // Not laid out yet: place it when it is.
            anchor.post(new Runnable() {
                public void run() {
                    // Runs only once; the frame is placed only if this is still the current anchor
                    // and it now has a width.
                    if (anchor == mAnchor && anchor.getWidth() > 0) {
                        place(anchor, slide);
                    }
                }
            });
            return;
        }
        int[] at = new int[2];
        int[] base = new int[2];
        anchor.getLocationInWindow(at);
        ((View) getParent()).getLocationInWindow(base);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The frame is the anchor's size plus the margin on both sides, e.g. 200x100 with 6 px
        // gives 212x112; the layout params are reset only when the size changes, to avoid needless
        // layout passes.
        if (lp != null && (lp.width != anchor.getWidth() + 2 * mPadding
                || lp.height != anchor.getHeight() + 2 * mPadding)) {
            lp.width = anchor.getWidth() + 2 * mPadding;
            lp.height = anchor.getHeight() + 2 * mPadding;
            setLayoutParams(lp);
        }
        // Anchor's window position minus the parent's gives its offset in the parent, less the
        // margin, less the frame's layout position, since translation is relative to it: anchor at
        // 300, parent at 100, margin 6, left 0 gives 194.
        float x = at[0] - base[0] - mPadding - getLeft();
        float y = at[1] - base[1] - mPadding - getTop();
        // A hidden frame cannot be seen sliding, so it is moved at once instead.
        if (slide && isShown()) {
            mAnimating = true;
            animate().translationX(x).translationY(y).setDuration(MOVE_DURATION)
                    .withEndAction(new Runnable() {
                        public void run() {
                            // Lets canMove report true again when the slide ends.
                            mAnimating = false;
                        }
                    }).start();
        } else {
            setTranslationX(x);
            setTranslationY(y);
        }
    }
}
