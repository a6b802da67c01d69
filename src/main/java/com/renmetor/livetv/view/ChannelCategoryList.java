/*
 * Shows the channel categories as a list and keeps them in step with the current category held by
 * the shared ChannelCategoryManager singleton. show(code) binds the adapter on its first call,
 * selects the row for that code and plays an entry animation. Selecting a row with keys, or
 * clicking one in touch mode, notifies the ChannelMenu and writes the new code back to the manager
 * when it differs from the manager's current one. setPreviousSelection and setNextSelection step
 * one row and scroll through setSelectionWithoutJump. setChannelMenu and setFocusView must be
 * called before the list is shown or focused, because those paths use both fields directly.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetor.superlauncher.model.ChannelCategory;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.widget.FocusView;

import java.util.List;

/**
 * Registers itself as its own key listener so presses past the first or last row play a bounce
 * animation instead of moving.
 */
public class ChannelCategoryList extends ListView implements View.OnKeyListener {

    private Context mContext;

    private ChannelMenu mChannelMenu;

    private CategoryAdapter mAdapter;

    private ChannelCategoryManager mCategoryManager;

    private SplitFocusTipView mTipView;

    private List<ChannelCategory> mCategories;

    /**
     * Row drawn in the current-category colour while the list is unfocused. It is seeded from the
     * manager and updated by show, selection, click and the step methods.
     */
    private int mCurrentCategoryIndex;

    /**
     * Gates the selection listener, so selection events fired while hidden never change the
     * category.
     */
    private boolean mIsShow;

    /**
     * Mirrors onFocusChanged and decides both the row colouring in getView and whether the focus
     * view is moved.
     */
    private boolean mHasFocus;

    private FocusView mFocusView;

    /**
     * Both bounce animations are loaded on the first edge press and reused afterwards.
     */
    private Animation mNoMoreUpAnim;

    private Animation mNoMoreDownAnim;

    public ChannelCategoryList(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ChannelCategoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ChannelCategoryList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * mCategories becomes the manager's own list object, so entries the manager holds appear here.
     * The index is -1 if the manager's current code is not in that list.
     */
    private void initView() {
        mCategoryManager = ChannelCategoryManager.getInstance(mContext);
        mCurrentCategoryIndex = ChannelCategoryManager.getInstance(mContext).getCurrentCategoryIndex();
        mCategories = mCategoryManager.getCategoryList();

        setOnKeyListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tip view is looked up at attach time, so getRootView spans the window hierarchy that
        // holds it.
        mTipView = (SplitFocusTipView) getRootView().findViewById(R.id.split_focus_tip_view);

        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection events with no row view, or fired while hidden, are ignored.
                if (view != null && mIsShow) {
                    if (mHasFocus) {
                        mFocusView.showChannelCategoryFocus();
                        if (mFocusView.isShown()) {
                            mFocusView.setAnthorView(view);
                        } else {
                            mFocusView.setAnthorView(view);
                            mFocusView.setVisibility(View.VISIBLE);
                        }
                    }
                    mTipView.setSplitView(view);

                    ChannelCategory cc = (ChannelCategory)mAdapter.getItem(position);
                    // Only a code different from the manager's current one notifies the menu, so
                    // re-selecting the current row does not fire onCategorySelected again.
                    if (cc != null && cc.code != null && !cc.code.equals(mCategoryManager.getCurrentCategoryCode())) {
                        mChannelMenu.onCategorySelected(cc.code);
                        mCurrentCategoryIndex = position;
                        mCategoryManager.setCurrentCategoryCode(cc.code);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks act only in touch mode. Unlike the selection path, this one also
                // refreshes the adapter so the current-category colour moves to the clicked row.
                if (isInTouchMode()) {
                    if (mHasFocus) {
                        mFocusView.showChannelCategoryFocus();
                        if (mFocusView.isShown()) {
                            mFocusView.setAnthorView(view);
                        } else {
                            mFocusView.setAnthorView(view);
                            mFocusView.setVisibility(View.VISIBLE);
                        }
                    }
                    mTipView.setSplitView(view);

                    ChannelCategory cc = (ChannelCategory)mAdapter.getItem(position);
                    if (cc != null && cc.code != null && !cc.code.equals(mCategoryManager.getCurrentCategoryCode())) {
                        mChannelMenu.onCategorySelected(cc.code);
                        mCurrentCategoryIndex = position;
                        mCategoryManager.setCurrentCategoryCode(cc.code);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    public void setChannelMenu(ChannelMenu channelMenu) {
        mChannelMenu = channelMenu;
    }

    public void setCategories(List<ChannelCategory> categories) {
        // A null or empty list is ignored and the previous list is kept.
        if (categories != null && categories.size() > 0) {
            mCategories = categories;
        }
    }

    /**
     * Returns false on the first row. Otherwise it moves the highlight up one row and scrolls. The
     * -1 offset is applied to the manager's current index, not to mCurrentCategoryIndex.
     */
    public boolean setPreviousSelection() {
        boolean isScrolled = false;
        if (mCurrentCategoryIndex > 0) {
            mCurrentCategoryIndex = (--mCurrentCategoryIndex < 0) ? 0 : mCurrentCategoryIndex;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            setSelectionWithoutJump(-1);

            isScrolled = true;
        }

        return isScrolled;
    }

    /**
     * With 8 categories, index 7 returns false and nothing moves, while index 2 becomes 3 and
     * scrolls down by one.
     */
    public boolean setNextSelection() {
        boolean isScrolled = true;
        if (mCurrentCategoryIndex >= mCategories.size() - 1) {
            isScrolled = false;
        } else {
            mCurrentCategoryIndex = (++mCurrentCategoryIndex >= mCategories.size()) ? (mCategories.size() - 1) : mCurrentCategoryIndex;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            setSelectionWithoutJump(+1);
        }

        return isScrolled;
    }

    private final int MOVE_DURATION = 200;

    /**
     * Loaded once on the first show and reused.
     */
    Animation inAnim = null;

    public void show(String code) {
        mIsShow = true;
        // The list is refetched from the manager only when it exists but is empty. If it is still
        // empty, show returns with mIsShow already set and the view not made visible.
        if (mCategories != null && mCategories.size() <= 0) {
            mCategories = mCategoryManager.getCategoryList();
            if (mCategories == null || mCategories.size() <= 0) {
                LetvLog.d("ChannelCategoryList", "show but mCategories == null");
                return;
            }
        }
        setVisibility(View.VISIBLE);

        int currentIndex = mCategoryManager.getCategoryIndexByCode(code);
        // The first show creates and binds the adapter. Later shows reuse it and tell the menu
        // directly, so the menu hears about a code even when it equals the manager's current one,
        // which the selection listener would skip.
        if (mAdapter == null) {
            mCurrentCategoryIndex = currentIndex;
            mAdapter = new CategoryAdapter(code);
            setAdapter(mAdapter);
            requestFocusFromTouch();
            setSelection(currentIndex);
        } else {
            setSelection(currentIndex);
            mCurrentCategoryIndex = currentIndex;
            mAdapter.notifyDataSetChanged();
            mChannelMenu.onCategorySelected(code);
        }

        if (inAnim == null) {
            inAnim = AnimationUtils.loadAnimation(mContext, R.anim.hidetv_category_in);
        }
        startAnimation(inAnim);
    }

    public void hide() {
        // Clearing mIsShow stops hidden selection events from changing the category.
        setVisibility(View.GONE);
        mIsShow = false;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        
        if (gainFocus) {
            mHasFocus = true;
            setSelectionWithoutJump(0);
        } else {
            mHasFocus = false;
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the manager's current index plus offset, clamped to the list, and scrolls to it with
     * setSelectionFromTop. It places the target one row-height above or below a reference child
     * that touches the list's bottom or top edge, so the highlight stays away from the edges.
     */
    public void setSelectionWithoutJump(int offset) {
        if (mCategories == null || mCategories.size() <= 0) {
            return;
        }

        int currentIndex = mCategoryManager.getCurrentCategoryIndex();
        // No current category is known to the manager (index -1), so nothing is scrolled.
        if (currentIndex < 0) {
            return;
        }

        // An index past the end of the list falls back to the first row.
        currentIndex = (currentIndex >= mCategories.size()) ? 0 : currentIndex;

        int firstIndex = getFirstVisiblePosition();

        int currentSelection = getSelectedItemPosition();

        // The reference child is the current row's on-screen slot, shifted by the offset. Example:
        // first visible 3, current 5 and offset +1 give child 3.
        int childIndex = currentIndex - firstIndex;
        if (offset > 0) {
            childIndex = Math.min(childIndex + offset, (mCategories.size() - 1));
        } else if (offset < 0) {
            childIndex = Math.max(childIndex + offset, 0);
        }

        View v = getChildAt(childIndex);
        if (v != null) {
            int top = v.getTop();
            int height = v.getHeight();
            int bottom = v.getBottom();

            int padding = getBottom() - getPaddingBottom();

            int islistViewtop = getTop() + getPaddingTop();

            currentIndex = Math.max(0, Math.min(currentIndex + offset, (mCategories.size() - 1)));
            // Example: a child at top 120 with height 60 has bottom 180. If that reaches the
            // padded bottom, the target is placed at 60, one row higher.
            if (bottom >= padding) {
                ChannelCategoryList.this.setSelectionFromTop(currentIndex, top - height);
            } else if (top <= islistViewtop) {
                ChannelCategoryList.this.setSelectionFromTop(currentIndex, top + height);
            } else {
                ChannelCategoryList.this.setSelectionFromTop(currentIndex, top);
            }
        } else {
            // The reference child is not laid out, so a plain setSelection on the clamped index is
            // used.
            ChannelCategoryList.this.setSelection(Math.max(0, Math.min(currentIndex + offset, (mCategories.size() - 1))));
        }

        // The selection position and the first visible position were read before the scroll, and
        // this turns the selection into a child index for the focus view anchor.
        currentSelection -= firstIndex;
        if (mHasFocus && mChannelMenu.focusOnCategory) {
            mFocusView.showChannelCategoryFocus();
            if (mFocusView.isShown()) {
                mFocusView.setAnthorView(getChildAt(currentSelection));
            } else {
                mFocusView.setAnthorView(getChildAt(currentSelection));
                mFocusView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events are handled. Returning false elsewhere leaves normal up and down
        // movement to ListView.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (getSelectedItemPosition() == 0) {
                        if (mNoMoreUpAnim == null) {
                            mNoMoreUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.category_up_no_more);
                        }
                        this.startAnimation(mNoMoreUpAnim);
                        mFocusView.startAnimation(mNoMoreUpAnim);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (getSelectedItemPosition() >= (mAdapter.getCount() - 1)) {
                        if (mNoMoreDownAnim == null) {
                            mNoMoreDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.category_down_no_more);
                        }
                        this.startAnimation(mNoMoreDownAnim);
                        mFocusView.startAnimation(mNoMoreDownAnim);
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Reads mCategories on every call, so a list swapped by setCategories shows after the next
     * notifyDataSetChanged.
     */
    class CategoryAdapter extends BaseAdapter {

        public String categoryCode;

        public CategoryAdapter(String code) {
            categoryCode = code;
        }

        @Override
        public int getCount() {
            return mCategories.size();
        }

        @Override
        public Object getItem(int position) {
            return mCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views through the ViewHolder tag. A focused list uses a state-list colour
         * for every row. An unfocused list gives the mCurrentCategoryIndex row a fixed colour and
         * the rest a selector.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lehdtv_channel_window_item, null);
                vh.name = (TextView)convertView.findViewById(R.id.channel_menu_name);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder)convertView.getTag();
            }

            ChannelCategory cc = mCategories.get(position);
            vh.name.setText(cc.name);
            if (mHasFocus) {
                vh.name.setTextColor(mContext.getResources().getColorStateList(R.color.channel_category_item_text_state_list));
            } else {
                if (mCurrentCategoryIndex == position) {
                    vh.name.setTextColor(mContext.getResources().getColor(R.color.menu_current_text_color));
                } else {
                    vh.name.setTextColor(mContext.getResources().getColorStateList(R.color.lehdtv_menu_text_color_selector));
                }
            }

            return convertView;
        }

        class ViewHolder {
            TextView name;
        }
    }

    public void setFocusView(FocusView focusView) {
        mFocusView = focusView;
    }

}
