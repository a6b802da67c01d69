/*
 * Hosts one inflated FileGridView plus the focus highlight view found in the root, and switches
 * them between a centered grid for the root listing, a six-column icon grid and a single-column
 * list. init must run first, because it creates the grid that nearly every other method forwards
 * to; most forwarders fall back to 0, null or false while the grid is still null. Layout changes,
 * data refreshes and selection are posted to the grid's message queue, so they run later in the
 * order they were posted. mLastListTyp records the active style so the adapter's item layout is
 * swapped only on a real style change. mCanStartAnim stops a second open animation from starting
 * while one is running.
 */
package com.renmetor.filemanager.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.letv.widget.LetvFocusView;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.adapter.BaseListAdapter;

import java.util.ArrayList;

public class ShowContentView extends LinearLayout {

    /**
     * Created by init and null until then; every style change edits this same instance.
     */
    private FileGridView mGridView;

    /**
     * Kept so changeLayout can reattach it after swapping item layouts; if it is set before init,
     * the grid only receives it when changeLayout next runs.
     */
    private BaseListAdapter mAdapter;

    /**
     * Anchor passed to startOpenAnimation, which setGridColumns uses only in its
     * six-or-more-column branch, and only when this is non-null.
     */
    private int[] mAnimBeginPos;

    /**
     * Cleared when an open animation starts and set again when it ends; switchListType also clears
     * it.
     */
    private boolean mCanStartAnim = true;

    /**
     * Focus highlight looked up in the root by init; its background, offset and size are reset for
     * each style.
     */
    private LetvFocusView mLetvFocusView;

    /**
     * Starts at 0; adjustView and switchListType set 1 for a root grid of up to three items, 2 for
     * a larger root grid, 3 for the six-column icon grid and 4 for the single-column list.
     */
    protected int mLastListTyp;

    public ShowContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseListAdapter adapter) {
        mAdapter = adapter;
        if (null != mGridView) {
            mGridView.setAdapter(adapter);
        }
    }

    /**
     * Like the other listener setters below, the listener is dropped without effect if init has
     * not run yet.
     */
    public void setCustomOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClick) {
        if (null != mGridView) {
            mGridView.setOnItemLongClickListener(onItemLongClick);
        }
    }

    public void setCustomOnKeyListener(View.OnKeyListener onKeyListener) {
        if (null != mGridView) {
            mGridView.setOnKeyListener(onKeyListener);
        }
    }

    public void setCustomOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (null != mGridView) {
            mGridView.setOnItemClickListener(listener);
        }
    }

    public void setCustomOnSelectionChangedListener(FileGridView.ChangeSelectionListener onSelectionChangedListener) {
        if (null != mGridView) {
            mGridView.setListener(onSelectionChangedListener);
        }
    }

    public void setAnimBeginPos(int[] beginPos) {
        mAnimBeginPos = beginPos;
    }

    public void canStartAnim(boolean canStart) {
        mCanStartAnim = canStart;
    }

    /**
     * Inflating with a null parent lets addView give the grid this layout's default params, which
     * setGridColumns later edits in place; removeAllViews makes a repeated init replace the grid
     * rather than add a second one.
     */
    public void init(View root) {

        mLetvFocusView = (LetvFocusView) root.findViewById(R.id.focusview);

        LayoutInflater inflate = LayoutInflater.from(getContext());

        mGridView = (FileGridView) inflate.inflate(R.layout.view_filegridview, null);
        mGridView.setGridFocus(root);

        removeAllViews();
        addView(mGridView);
    }

    /**
     * 切换条目布局并重新设置适配器
     */
    private void changeLayout(int layoutId) {
        // Setting the adapter again makes the grid rebuild its item views with the layout the
        // adapter now uses.
        if (null != mAdapter) {
            mAdapter.changeLayout(layoutId);
            mGridView.setAdapter(mAdapter);
        }
    }

    private void changeLayout(int layoutId, boolean isLess) {
        // The flag is set before the layout swap so the rebuilt views are created with it.
        mAdapter.setIsLess(isLess);
        changeLayout(layoutId);
    }

    public void setScanDevice(boolean scanDevice) {

    }

    public void setDevicePos(int pos) {
    }

    public void setContentFocusable(boolean focusable) {
        if (null != mGridView) {
            mGridView.setFocusable(focusable);
        }
    }

    /**
     * Getters from here on return 0, null or false when init has not created the grid.
     */
    public int getFirstVisiblePosition() {
        return null != mGridView ? mGridView.getFirstVisiblePosition() : 0;
    }

    public int getContentChildCount() {
        return null != mGridView ? mGridView.getChildCount() : 0;
    }

    public Object getItemAtPosition(int pos) {
        return null != mGridView ? mGridView.getItemAtPosition(pos) : null;
    }

    public Object getSelectedItem() {
        return null != mGridView ? mGridView.getSelectedItem() : null;
    }

    public View getContentChildAt(int index) {
        return null != mGridView ? mGridView.getChildAt(index) : null;
    }

    public boolean requestFocus2() {
        return null != mGridView ? mGridView.requestFocus() : false;
    }

    public int getNumColumns() {
        return null != mGridView ? mGridView.getNumColumns() : 0;
    }

    public int getContentSelectedPos() {
        return null != mGridView ? mGridView.getSelectedItemPosition() : 0;
    }

    public void setSelection(final int pos) {
        if (null != mGridView) {
            // Posted so the selection is applied after any layout or data changes already queued;
            // adjustView passes -1 here when the style changes.
            mGridView.post(new Runnable() {
                
                @Override
                public void run() {
                    mGridView.requestFocus();
                    mGridView.setSelection(pos);
                }
            });
        }
    }

    public int getCount() {
        return (mAdapter != null && mAdapter != null) ? mAdapter.getCount() : 0;
    }

    public View getSelectedView() {
        return null != mGridView ? mGridView.getSelectedView() : null;
    }

    public void displaySelectionTip(final boolean value) {
        if (null != mGridView) {
            mGridView.post(new Runnable() {
                
                @Override
                public void run() {
                    mGridView.displaySelectionTip(value);
                }
            });
        }
    }

    public void setContentFocus(View view) {
        mGridView.setFocus(view);
    }

    /**
     * 设置焦点
     */
    public void setContentFocus(final int pos) {
        // After 100 ms, pos is taken as an index among the grid's current child views, not an
        // adapter position: with the first visible item at 10, pos 2 is adapter item 12.
        mGridView.postDelayed(new Runnable() {

            @Override
            public void run() {
                View view = mGridView.getChildAt(pos);
                if (null != view) {
                    setContentFocus(view);
                }
            }
        }, 100);
    }

    public boolean isContentFocused() {
        return null != mGridView ? mGridView.isFocused() : false;
    }

    /**
     * 是否可以上下左右
     */
    public boolean isFocusable2() {
        return null != mGridView ? mGridView.isFocusable() : false;
    }

    public int getSelectedItemPosition() {
        return null != mGridView ? mGridView.getSelectedItemPosition() : 0;
    }

    public AbsListView getCurrentView() {
        return null != mGridView ? mGridView : null;
    }

    /**
     * @param columns
     *            当前列表的列数
     * @param columnWidth
     *            当前列表的列宽
     * @param horizontalSpacing
     *            当前列表横向间距
     * @param verticalSpacing
     *            当前列表的竖向间距
     */
    public void setGridColumns(final int columns, final int columnWidth, final int horizontalSpacing,
            final int verticalSpacing) {
        if (null != mGridView) {
            // Runs on the grid's queue, after the view updates queued before it. A columnWidth of
            // -1 equals MATCH_PARENT, so switching to the list takes the first branch.
            mGridView.post(new Runnable() {
    
                @Override
                public void run() {
    
                    mGridView.setColumnWidth(columnWidth);
                    mGridView.setHorizontalSpacing(horizontalSpacing);
                    mGridView.setVerticalSpacing(verticalSpacing);
    
                    mGridView.setNumColumns(columns);
                    ViewGroup.LayoutParams lp = mGridView.getLayoutParams();
                    lp.height = LayoutParams.MATCH_PARENT;
                    // Full-width single column; plays the slide-in list animation if one is
                    // allowed.
                    if (columnWidth == -1) {
                        mGridView.setPadding(0, 15, 0, 40);
                        lp.width = LayoutParams.MATCH_PARENT;
    
                        startListOpenAnimation();
                    } else if (columns < 6) {
                        // The four array entries are used as left, top, right and bottom padding.
                        int[] paddings = getResources().getIntArray(R.array.showContentView_gridview_padding_elseif);
                        mGridView.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
    
                        // Width is exactly the columns plus the gaps between them, e.g. 3 columns
                        // of 200 with spacing 20 give 3*200 + 20*2 = 640, so gravity can center
                        // the grid.
                        int width = columnWidth * columns + horizontalSpacing * (columns - 1);
                        lp.width = width;
                    } else {
                        // Six or more columns fill the width and play the anchored open animation
                        // when an anchor was given.
                        mGridView.setPadding(20, 60, 20, 65);
                        lp.width = LayoutParams.MATCH_PARENT;
    
                        if (null != mAnimBeginPos) {
                            startOpenAnimation(mAnimBeginPos);
                        }
                    }
                    // Shown only after the new geometry is applied, undoing the INVISIBLE set by
                    // adjustView or switchListType.
                    mGridView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void adjustListView(final int selectPos, final ArrayList list) {
        setGravity(Gravity.LEFT);
        mGridView.post(new Runnable() {
            
            @Override
            public void run() {
                // Forces a one-column full-width list; the data refresh is queued first, then
                // setSelection queues its own runnable, so the selection lands on the new data.
                mGridView.setNumColumns(1);
                ViewGroup.LayoutParams lp = mGridView.getLayoutParams();
                lp.height = LayoutParams.MATCH_PARENT;
                mGridView.setPadding(0, 16, 0, 10);
                lp.width = LayoutParams.MATCH_PARENT;
                mGridView.setVisibility(View.VISIBLE);
                mAdapter.refreshData(list);
            }
        });
        setSelection(selectPos);
    }

    public void adjustView(final boolean isRoot, boolean mIsImage, final int selectPos, final ArrayList list) {
        // Hidden until the queued layout runnables finish, so the old geometry is not shown with
        // the new data.
        mGridView.setVisibility(View.INVISIBLE);
        mGridView.isRefreshList(true);

        // The root view that is not an image view gets a centered grid; everything else uses the
        // saved list type.
        if (isRoot && !mIsImage) {

            setGravity(Gravity.CENTER);
            Resources res = getResources();
            mLetvFocusView.setBackgroundResource(R.drawable.focus_highlight);
            int listSize = list.size();
            // Up to three items get one column each, e.g. two items give a two-column grid; larger
            // lists use a fixed three columns.
            if (listSize <= 3) {
                // 设置gridView
                int[] arrs = getResources().getIntArray(R.array.showContentView_setGridColumns_if);
                setGridColumns(listSize, arrs[0], arrs[1], arrs[2]);
                // 设置焦点框偏移和大小
                mLetvFocusView.setLayoutOffset((int) res.getDimension(R.dimen.grid_focus_offx),
                        (int) res.getDimension(R.dimen.grid_focus_offy));
                mLetvFocusView.setSizeOffset((int) res.getDimension(R.dimen.grid_focus_offw),
                        (int) res.getDimension(R.dimen.grid_focus_offh));

                // 切换样式时重置选中并更换布局
                if (mLastListTyp != 1) {
                    // The selection reset is queued, while the item layout swap happens at once.
                    setSelection(-1);
                    changeLayout(R.layout.item_grid_list_less, true);
                }
                mLastListTyp = 1;
            } else {
                // 设置gridView
                int[] arrs = getResources().getIntArray(R.array.showContentView_setGridColumns_else);
                setGridColumns(3, arrs[0], arrs[1], arrs[2]);
                // 设置焦点框偏移和大小
                mLetvFocusView.setLayoutOffset((int) res.getDimension(R.dimen.grid_focus_offx_more3),
                        (int) res.getDimension(R.dimen.grid_focus_offy_more3));
                mLetvFocusView.setSizeOffset((int) res.getDimension(R.dimen.grid_focus_offw_more3),
                        (int) res.getDimension(R.dimen.grid_focus_offh_more3));

                // 切换样式时重置选中并更换布局
                if (mLastListTyp != 2) {
                    setSelection(-1);
                    changeLayout(R.layout.item_grid_list_more, false);
                }
                mLastListTyp = 2;
            }
            // Queued after setGridColumns' runnable, so the grid becomes visible only after its
            // geometry is set.
            mGridView.post(new Runnable() {

                @Override
                public void run() {
                    mGridView.setVisibility(View.VISIBLE);
                }
            });

        } else {

            setGravity(Gravity.LEFT);
            Context ctx = getContext();
            // Preferences file named after the package; a missing "type_list" reads as 1, the icon
            // grid.
            SharedPreferences pre = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
            int flag = pre.getInt("type_list", 1);
            // A root image view always uses the icon grid, whatever the saved type.
            if ((isRoot && mIsImage) || flag == 1) {
                setGridFocusParame();
                // 设置gridView
                setGridColumns(6, 192, 84, 60);
                if (mLastListTyp != 3) {
                    // Item layout is swapped only when coming from another style, so repeated
                    // calls keep existing item views.
                    changeLayout(R.layout.file_browse_item, false);
                }
                mLastListTyp = 3;
            } else {
                setListFocusParame();

                // 设置gridView
                setGridColumns(1, LayoutParams.MATCH_PARENT, 0, 0);
                if (mLastListTyp != 4) {
                    changeLayout(R.layout.file_browse_item2, false);
                }
                mLastListTyp = 4;
            }

        }
        // Data refresh is queued after the layout runnables so items arrive in the new geometry;
        // setSelection then queues after it.
        mGridView.post(new Runnable() {

            @Override
            public void run() {
                mAdapter.refreshData(list);
            }
        });
        setSelection(selectPos);
    }

    /**
     * Focus frame parameters for the six-column icon grid.
     */
    public void setGridFocusParame() {
        Resources res = getResources();
        mLetvFocusView.setBackgroundResource(R.drawable.focus_highlight_icon);
        mLetvFocusView.setBackgroundResource(R.drawable.focus_highlight_icon);
        // 设置焦点框偏移和大小
        mLetvFocusView.setLayoutOffset((int) res.getDimension(R.dimen.grid_focus_offx_more6),
                (int) res.getDimension(R.dimen.grid_focus_offy_more6));
        mLetvFocusView.setSizeOffset((int) res.getDimension(R.dimen.grid_focus_offw_more6),
                (int) res.getDimension(R.dimen.grid_focus_offh_more6));
    }

    /**
     * Focus frame parameters for the single-column list.
     */
    public void setListFocusParame() {
        Resources res = getResources();
        mLetvFocusView.setBackgroundResource(R.drawable.focus_highlight);
        // 设置焦点框偏移和大小
        mLetvFocusView.setLayoutOffset((int) res.getDimension(R.dimen.grid_focus_offx_list),
                (int) res.getDimension(R.dimen.grid_focus_offy_list));
        mLetvFocusView.setSizeOffset((int) res.getDimension(R.dimen.grid_focus_offw_list),
                (int) res.getDimension(R.dimen.grid_focus_offh_list));
    }

    public void switchListType(int listType) {
        // Both views are hidden before the switch; only the grid is made visible again by the
        // runnable below.
        mLetvFocusView.setVisibility(View.INVISIBLE);
        mGridView.setVisibility(View.INVISIBLE);
        Context ctx = getContext();
        SharedPreferences pre = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        // commit writes the choice synchronously so adjustView reads it later; any value other
        // than 1 means the list.
        pre.edit().putInt("type_list", listType).commit();
        if (listType == 1) {
            setGridFocusParame();
            setGravity(Gravity.LEFT);
            // 设置gridView
            setGridColumns(6, 192, 84, 60);

            // Unlike adjustView, the item layout is swapped even when the style is unchanged.
            changeLayout(R.layout.file_browse_item);
            mLastListTyp = 3;
        } else {
            setListFocusParame();

            // 设置gridView
            setGridColumns(1, LayoutParams.MATCH_PARENT, 0, 0);

            changeLayout(R.layout.file_browse_item2);
            mLastListTyp = 4;
        }
        // Set before the queued setGridColumns runs, so no open animation plays on a manual
        // switch; with no animation to end, it stays false until canStartAnim(true) is called.
        mCanStartAnim = false;
        mGridView.post(new Runnable() {

            @Override
            public void run() {
                mGridView.setVisibility(View.VISIBLE);
            }
        });
        setSelection(0);
    }

    public void startListOpenAnimation() {
        // Skipped while an earlier open animation is still running.
        if (mCanStartAnim) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.list_slip_in);
            GridLayoutAnimationController flac = new GridLayoutAnimationController(animation);
            mGridView.setLayoutAnimation(flac);
            mGridView.setLayoutAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mCanStartAnim = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mCanStartAnim = true;
                }
            });
            mGridView.startLayoutAnimation();
        }
    }

    public void cancelAnimation() {
        if (null != mGridView) {
            mGridView.setVisibility(View.INVISIBLE);
            // Hides the grid and clears any animation on each child view currently attached.
            int count = mGridView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = mGridView.getChildAt(i);
                if (null != view) {
                    view.clearAnimation();
                }
            }
        }
    }

    public void refreshAdapter(ArrayList<Object> list) {
        if (mAdapter != null) {
            // Applied at once rather than posted, and keeps the current columns and item layout.
            mGridView.setVisibility(View.VISIBLE);
            mGridView.isRefreshList(true);

            mAdapter.refreshData(list);
        }
    }

    /**
     * 启动动画
     * 
     * @param archorPos
     *            动画起始位置
     */
    public void startOpenAnimation(int[] archorPos) {
        // Same guard and listener as startListOpenAnimation, but starts from the given anchor
        // position.
        if (mCanStartAnim) {
            mGridView.setLayoutAnimation(archorPos);
            mGridView.setLayoutAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mCanStartAnim = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mCanStartAnim = true;
                }
            });
            mGridView.startLayoutAnimation();
        }
    }

}
