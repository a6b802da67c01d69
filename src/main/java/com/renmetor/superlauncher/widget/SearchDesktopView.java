/*
 * Desktop search panel whose search field switches between a ranking list for an empty query and a
 * result grid for a non-empty one. Sliding animations move the search page and the result area up
 * and down, while the title and home indicator are looked up in the root view and shown or hidden.
 * Text changes, focus changes, BACK and DOWN keys and ranking-list callbacks all feed the same
 * helpers, and mIsAnimationEnd blocks a new ranking slide while one is running. Horizontal flings
 * are taken over to switch desktops through DesktopManager. After the panel has been hidden for
 * ten seconds, a delayed handler message clears the ranking data.
 */
package com.renmetor.superlauncher.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renmetor.filemanager.R;
import com.renmetor.superlauncher.letv.desktop.DesktopManager;
import com.renmetor.superlauncher.search.RankingListManager;
import com.renmetor.superlauncher.util.IMEUtil;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.QSPToast;
import com.renmetor.superlauncher.util.StringManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Serves as the text watcher and focus listener for its own search field and as the selection
 * listener for the result grid; each constructor reaches init through the three-argument one.
 */
public class SearchDesktopView extends FrameLayout implements TextWatcher, View.OnFocusChangeListener,
        SearchResultGrid.SelectionChangedListener {

    private static final String TAG = "SearchDesktopView";

    private EditText mSearchEdit;

    private SearchGridView mSearchGrid;

    private SearchRankingListView mSearchRankingListView;

    private FrameLayout mSearchPage;
    private FrameLayout mSearchReslut;

    /**
     * Focused descendant captured when the panel goes from visible to hidden; showing the panel
     * again refocuses it, and if it is null, showing resets to the ranking list instead.
     */
    private View mFocusedView;

    /**
     * True while a non-empty query keeps the result grid visible; false after clearing, reset or
     * an empty query.
     */
    private boolean mIsShowingResult = false;
    /**
     * True from the DOWN key pull-up in updateSearchUI until exitRankingList slides the panes
     * back.
     */
    private boolean mIsShowingRank = false;

    /**
     * Resting top margins in pixels for the search page and the result area; the pulled-up ranking
     * state uses 0 for both instead.
     */
    private int mSearchPageTopMargin, mSearchResultTopMargin;
    private int mSearchResultGridTopMargin;

    /**
     * False from the start to the end of any slide animation; updateSearchUI and the ranking
     * list's isAnimationEnd query read it so that no second slide starts mid-animation.
     */
    private boolean mIsAnimationEnd = true;

    private RankingListener mRankingListener = new RankingListener();

    /**
     * Message 1 is sent ten seconds after the panel stops being shown and is removed when it is
     * shown again; when it fires, it clears ranking data only if the panel is still not visible.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    mHandler.removeMessages(1);
                    // 0 is visibile
                    if (getVisibility() != View.VISIBLE) {
                        RankingListManager.getInstance(getContext()).clearData();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public SearchDesktopView(Context context) {
        this(context, null);
    }

    public SearchDesktopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchDesktopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Detaches every listener this view set on its children, drops the child references and hides
     * itself; text, key and focus handling read those fields, so this must be the last call on the
     * panel.
     */
    public void releaseView() {
        if (mSearchRankingListView != null) {
            mSearchRankingListView.setSearchRankingListener(null);
            mSearchRankingListView.removeAllViews();
            mSearchRankingListView.setVisibility(GONE);
            mSearchRankingListView = null;
        }

        if (mSearchGrid != null) {
            mSearchGrid.setSelectionChangedListener(null);
            mSearchGrid.removeAllViews();
            mSearchGrid.setVisibility(GONE);
            mSearchGrid = null;
        }

        if (mSearchEdit != null) {
            mSearchEdit.removeTextChangedListener(this);
            mSearchEdit.setOnFocusChangeListener(null);
            mSearchEdit.setOnEditorActionListener(null);
            mSearchEdit = null;
        }

        removeAllViews();
        setVisibility(GONE);
    }

    private void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated straight into this FrameLayout, so the findViewById calls below can only
        // succeed after this line.
        inflater.inflate(R.layout.search_desktop_view, this);

        mSearchRankingListView = (SearchRankingListView) findViewById(R.id.lv_search_result_left);
        mSearchRankingListView.setSearchRankingListener(mRankingListener);

        mSearchGrid = (SearchGridView) findViewById(R.id.lv_search_result_right);
        mSearchGrid.setSelectionChangedListener(this);

        mSearchEdit = (EditText) findViewById(R.id.et_search_bar);
        mSearchEdit.addTextChangedListener(this);
        mSearchEdit.setOnFocusChangeListener(this);
        // Any editor action, such as the keyboard's done key, hides the soft keyboard; returning
        // false leaves the default action handling in place.
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                IMEUtil.hideIME(getContext(), v);
                return false;
            }
        });

        mSearchPage = (FrameLayout) findViewById(R.id.search_page);
        mSearchReslut = (FrameLayout) findViewById(R.id.search_reslut);

        // getDimension yields pixels as a float; the casts truncate toward zero.
        mSearchResultTopMargin = (int) getContext().getResources()
                .getDimension(R.dimen.search_result_top);
        mSearchPageTopMargin = (int) getContext().getResources()
                .getDimension(R.dimen.search_page_top);
        mSearchResultGridTopMargin = (int) getContext().getResources()
                .getDimension(R.dimen.search_result_grid_top);
        mGestureDetector = new GestureDetector(getContext(), mSimpleOnGestureListener);

    }

    public void hideIME() {
        IMEUtil.hideIME(getContext(), mSearchEdit);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text shows the ranking list, hides the grid and unregisters its observer;
        // non-empty text shows the grid and restarts the search with the whole text on every
        // keystroke.
        if (TextUtils.isEmpty(s)) {
            // Clearing isMove makes the block below run for the empty case too, so deleting the
            // last character again hides the title and slides the page.
            isMove = false;
            mSearchRankingListView.setVisibility(VISIBLE);
            mSearchGrid.setVisibility(GONE);
            mIsShowingResult = false;
            mSearchGrid.unregisterObserver();
        } else {
            mSearchRankingListView.setVisibility(GONE);
            mSearchGrid.setVisibility(VISIBLE);
            mSearchGrid.registerObserver();
            mSearchGrid.startSearch(s.toString());
            mIsShowingResult = true;
        }

        // isMove then stays true, so the title hide and the slide to the negative grid margin
        // happen once per typing run, e.g. typing "ab" slides on "a" only.
        if (!isMove) {
            isMove = true;
            TitleView tv = ((TitleView) getRootView().findViewById(R.id.title_view));
            tv.hide();
            showUpDownAnimation(mSearchPage, -mSearchResultGridTopMargin);
            setHomeIndicatorShow(false);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void setVisibility(int visibility) {
        LetvLog.d(TAG, "setVisibility  visibility=" + visibility);

        // The transition is judged from the previous visibility before super.setVisibility runs,
        // so the focus capture below still sees the visible tree.
        int preVisibility = getVisibility();

        if (preVisibility != View.VISIBLE && visibility == View.VISIBLE) {
            isMove = false;
            // 获取当前获得焦点的View，重新获得时可以重新让它获取
            if (mFocusedView != null) {
                mFocusedView.requestFocus();
            } else {
                // 当没有任何选中时，让搜索框获得焦点
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mSearchEdit) {
                            mSearchEdit.requestFocus();
                        }
                    }
                });

                mSearchRankingListView.setVisibility(VISIBLE);
                mSearchGrid.setVisibility(GONE);
                mIsShowingResult = false;

                mSearchGrid.unregisterObserver();
            }
        } else if (preVisibility == View.VISIBLE && visibility != View.VISIBLE) {
            // 获取当前获得焦点的View，重新获得时可以重新让它获取
            mFocusedView = findFocus();
        }

        // Runs on every call, hiding included, whenever the ranking list itself is visible.
        if (mSearchRankingListView != null && mSearchRankingListView.getVisibility() == VISIBLE) {
            mSearchRankingListView.refresh();
        }

        super.setVisibility(visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // isShown also checks ancestors, and this callback also fires for ancestor changes, so
        // hiding a parent schedules the clear as well and a later show cancels it.
        if (isShown()) {
            if (mHandler != null) {
                mHandler.removeMessages(1);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(1, 10000);
            }
        }
    }

    private GestureDetector mGestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only onFling returns true, so most touches reach the children. The UP event that ends a
        // fling reaches them as CANCEL.
        if (mGestureDetector.onTouchEvent(ev)) {// if return true ,don't handler move
            // A copy of the event with action CANCEL makes children drop any press or drag in
            // progress; the copy is recycled once dispatched.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Package-visible flag shared by text changes, setVisibility and showTitle: false means the
     * title has not yet been hidden and the page not slid out for the current query.
     */
    boolean isMove = false;
    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // During a desktop switch, or when the down event is missing, the fling is still
            // consumed so that children get the cancel.
            if (DesktopManager.get(getContext()).isSwitching())
                return true;
            if (e1 == null || e2 == null)
                return true;
            // A start-minus-end x below -120 means a move right of over 120 pixels, e.g. 100 to
            // 300 gives -200 and switches left; over 120 leftward switches right. Horizontal speed
            // must exceed 100 pixels per second.
            if (e1.getX() - e2.getX() < -120 && Math.abs(velocityX) > 100) {
                toLeftDesktop();
            } else if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 100) {
                toRightDesktop();
            }
            // Too short or too slow flings are consumed as well, so every fling ends as a cancel
            // for the children.
            return true;
        }

        private void toRightDesktop() {
            DesktopManager.get(getContext()).switchToRightDesktop();
        }

        private void toLeftDesktop() {
            DesktopManager.get(getContext()).switchToLeftDesktop();
        }

    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // BACK from inside the result grid only moves focus back to the search field.
            if (keyCode == KeyEvent.KEYCODE_BACK && mSearchGrid.hasFocus()) {
                mSearchEdit.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && mSearchEdit.hasFocus()
                    && !TextUtils.isEmpty(mSearchEdit.getText().toString())) {
                // setText runs onTextChanged first, which hides the title and starts a slide out,
                // so the calls below must follow it to put back the resting layout.
                mSearchEdit.setText("");
                mSearchGrid.setVisibility(GONE);// 清除后，恢复recomend集合显示
                mSearchRankingListView.setVisibility(VISIBLE);
                showTitle(true);
                setHomeIndicatorShow(true);
                showUpDownAnimation(mSearchPage, mSearchPageTopMargin);
                mSearchEdit.setHint(R.string.search_hint);
                mIsShowingResult = false;
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // when press DOWN, mainly focused at SearchEdit, then pull up SearchRanking title
                final boolean result = updateSearchUI();
                // DOWN is consumed only when updateSearchUI pulled the list up or an animation is
                // running; otherwise it goes on to normal focus navigation.
                if (result) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean updateSearchUI() {
        // consumes the key while an animation is still running
        boolean ret = true;
        if (mIsAnimationEnd) {
            // Pulls up only when the search field holds focus and the ranking list is shown; it
            // hides title and indicator, slides both panes to top 0 and moves focus into the list.
            if (mSearchEdit.hasFocus() && mSearchRankingListView.isShown()) {
                showTitle(false);
                showRankingUpDownAnimation(true);
                setHomeIndicatorShow(false);
                mSearchRankingListView.updateFouces();
                mIsShowingRank = true;
            } else {
                ret = false;
            }
        }

        return ret;
    }

    public boolean isShowingResult() {
        return this.mIsShowingResult;
    }

    public boolean isShowingRank() {
        return this.mIsShowingRank;
    }

    private void showTitle(boolean is) {
        final TitleView tv = ((TitleView) getRootView()
                .findViewById(R.id.title_view));
        // Showing an already shown title does nothing; hiding always animates, even when the title
        // is already hidden.
        if (tv.isShown() && is)
            return;

        Animation anim = AnimationUtils.loadAnimation(getContext(),
                is ? R.anim.translate_down_to_up : R.anim.translate_up_to_down);
        tv.startAnimation(anim);
        // Showing also clears isMove, so the next text change hides the title and slides the page
        // out again.
        if (is) {
            isMove = false;
            tv.shouldShowTemporary(false);
        } else {
            tv.hide();
        }
    }

    @Override
    public void onSelectionChanged(boolean isFocus, int position) {
        if (mSearchGrid.hasFocus()) {
            int colunms = getResources().getInteger(R.integer.search_grid_column);
            if (position / colunms >= 1) {
            }
        }
    }

    private void showUpDownAnimation(View v, final int topMargin) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Animating "top" moves the view without a layout pass; onAnimationEnd then commits the
        // same offset as a top margin so that the next layout keeps it.
        PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", topMargin);
        final View animatorView = v;
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(animatorView, pvhTop);

        animatorSet.setDuration(300);
        animatorSet.play(objectAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimationEnd = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setSearchPageLayout(topMargin, animatorView);
                mIsAnimationEnd = true;
            }
        });

        animatorSet.start();
    }

    private void showRankingUpDownAnimation(final boolean isUp) {

        Collection<Animator> mAnimList = new ArrayList<Animator>();
        AnimatorSet mAnimSet = new AnimatorSet();

        //up or down
        if (isUp) {
            PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", 0);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mSearchPage, pvhTop);
            objectAnimator.setDuration(300);
            mAnimList.add(objectAnimator);

            PropertyValuesHolder pvhRankingTop = PropertyValuesHolder.ofInt("top", 0);
            ObjectAnimator objectAnimatorRanking = ObjectAnimator.ofPropertyValuesHolder(mSearchReslut, pvhRankingTop);
            objectAnimatorRanking.setDuration(300);
            mAnimList.add(objectAnimatorRanking);

        } else {
            PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", mSearchPageTopMargin);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mSearchPage, pvhTop);
            objectAnimator.setDuration(300);
            mAnimList.add(objectAnimator);

            PropertyValuesHolder pvhRankingTop = PropertyValuesHolder.ofInt("top", mSearchResultTopMargin);
            ObjectAnimator objectAnimatorRanking = ObjectAnimator.ofPropertyValuesHolder(mSearchReslut, pvhRankingTop);
            objectAnimatorRanking.setDuration(300);
            mAnimList.add(objectAnimatorRanking);
        }
        mAnimSet.playTogether(mAnimList);
        mAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimationEnd = false;
                if (isUp) {
                    // The search field is hidden as the pull-up starts and only comes back, with
                    // focus, at the end of the slide down.
                    mSearchEdit.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Commits the final positions as layout margins, since the animated top alone is
                // reset by the next layout.
                setRankingPageLayout(isUp);
                mIsAnimationEnd = true;
                if (isUp) {
                    mSearchRankingListView.initFoucesView();
                } else {
                    mSearchEdit.setVisibility(VISIBLE);
                    mSearchEdit.requestFocus();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        mAnimSet.start();
    }

    private void setRankingPageLayout(boolean isUp) {
        // Sizes come from the default display's metrics, so the pane is made as large as the
        // screen, e.g. 1920 by 1080, whatever this view's own size.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int deviceWidth = dm.widthPixels;
        int deviceHeight = dm.heightPixels;
        // The result area gets new screen-sized params, while the search page keeps its own params
        // with only the top margin changed.
        FrameLayout.LayoutParams rankingPageParams = new LayoutParams(deviceWidth, deviceHeight);
        FrameLayout.LayoutParams searchPageParams = (LayoutParams) mSearchPage.getLayoutParams();
        if (isUp) {
            rankingPageParams.topMargin = 0;
            searchPageParams.topMargin = 0;
        } else {
            rankingPageParams.topMargin = mSearchResultTopMargin;
            searchPageParams.topMargin = mSearchPageTopMargin;
        }
        mSearchPage.setLayoutParams(searchPageParams);
        mSearchReslut.setLayoutParams(rankingPageParams);
    }

    @SuppressLint("NewApi")
    private void setSearchPageLayout(int topMargin, View view) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int deviceWidth = dm.widthPixels;
        int deviceHeight = dm.heightPixels;
        FrameLayout.LayoutParams layoutParams = new LayoutParams(deviceWidth, deviceHeight);
        layoutParams.topMargin = topMargin;
        view.setLayoutParams(layoutParams);
    }

    public View getCurrentFocusedView() {
        return mFocusedView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any focus change on the search field hides the tooltip view if the root has one.
        final View tooltipView = getRootView().findViewById(R.id.tooltip_view);
        if (null != tooltipView) {
            tooltipView.setVisibility(View.GONE);
        }

        switch (v.getId()) {
            case R.id.et_search_bar:
                // Focus leaving the field for the result grid shows the search hint toast.
                if (!hasFocus && mSearchGrid.hasFocus()) {
                    QSPToast.makeText(getContext(), StringManager.getText(getContext(), "search_toast_hint"), 3000)
                            .show();
                }

                // Regaining focus with an empty field brings back the title, indicator and resting
                // page position.
                if (hasFocus && mSearchEdit.hasFocus() && TextUtils.isEmpty(mSearchEdit.getText().toString())) {
                    showTitle(true);
                    showUpDownAnimation(mSearchPage, mSearchPageTopMargin);
                    setHomeIndicatorShow(true);
                }

                break;
        }
    }

    @Override
    public void setOnHoverListener(OnHoverListener l) {
        // The ranking list gets the same hover listener as the panel.
        mSearchRankingListView.setOnHoverListener(l);
        super.setOnHoverListener(l);
    }

    private void setHomeIndicatorShow(boolean show) {
        // Looked up in the root view on every call; the layout must contain an indicator_layout.
        HomeIndicatorLayout homeIndicatorLayout = (HomeIndicatorLayout) this.getRootView()
                .findViewById(R.id.indicator_layout);

        // 显示气泡
        if (show) {
            homeIndicatorLayout.show();
        } else {
            homeIndicatorLayout.hide();
        }
    }

    /**
     * Grid callback: the gravity is ignored and focus always returns to the search field.
     */
    @Override
    public void backToTitle(int gravity) {
        mSearchEdit.requestFocus();
    }

    /**
     * True only while the search field has focus, the state in which the BACK key clears a query
     * above.
     */
    public boolean canBack() {
        return mSearchEdit.hasFocus();
    }

    /**
     * Lets the ranking list check for a running slide, trigger the pull-up and ask to slide back
     * down on exit.
     */
    private class RankingListener implements SearchRankingListView.SearchRankingListener {

        @Override
        public boolean isAnimationEnd() {
            return mIsAnimationEnd;
        }

        @Override
        public void updateUI() {
            updateSearchUI();
        }

        @Override
        public void exitRankingList() {
            // Reverses the pull-up: shows title and indicator and slides both panes back to their
            // margins; the end of that slide refocuses the search field.
            showTitle(true);
            showRankingUpDownAnimation(false);
            setHomeIndicatorShow(true);
            mIsShowingRank = false;
        }
    }

    public SearchRankingListView getRankingListView() {
        return mSearchRankingListView;
    }

    public void setSearchEdit(String key) {
        // Null or blank keys are ignored; otherwise setText fires onTextChanged, which shows the
        // grid and starts a search.
        if(key!=null && key.trim().length()>0) {
            mSearchEdit.setText(key);
        }
    }
}
