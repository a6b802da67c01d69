/*
 * Fills the page with a single inner container, which splits its exact size into a 10 by 3 grid of
 * cells. Each child is placed at its mCellX and mCellY cell and sized to its span. A margin of one
 * twelfth of a cell height is taken off each side. Every child of the container is cast to
 * BasedPagedViewIcon during both measure and layout.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the app grid: 10 columns by 3 rows of cells. Its only child holds the icons, each
 * laid out over its cells (an icon spans two columns).
 */
public class PagedCellLayout extends ViewGroup {

    private static final int COLUMNS = 10;
    private static final int ROWS = 3;

    private final CellContainer mContainer;

    public PagedCellLayout(Context context) {
        super(context);
        mContainer = new CellContainer(context);
        addView(mContainer);
    }

    public void addAppItem(BasedPagedViewIcon item) {
        mContainer.addView(item);
    }

    public int getItemCount() {
        return mContainer.getChildCount();
    }

    public View getChildInCell(int index) {
        return mContainer.getChildAt(index);
    }

    /** Icons here are drawn without a reflection, so there is none to hide. */
    public void hideReflection() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes are taken from the specs whatever their mode and passed on to the container
        // as EXACTLY, so the grid always fills the page.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        mContainer.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mContainer.layout(0, 0, r - l, b - t);
    }

    private static class CellContainer extends ViewGroup {

        CellContainer(Context context) {
            super(context);
            // With clipping off, the icons may draw past their own bounds without being cut off.
            setClipChildren(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            // Integer division. A 1920 by 1080 container gives cells of 192 by 360 and a pad of
            // 30. An icon spanning 2 by 1 is then measured at 2*192-60 = 324 by 360-60 = 300.
            // Leftover pixels from the division stay unused at the right and bottom.
            int cellW = width / COLUMNS;
            int cellH = height / ROWS;
            for (int i = 0; i < getChildCount(); i++) {
                BasedPagedViewIcon icon = (BasedPagedViewIcon) getChildAt(i);
                int pad = cellH / 12;
                icon.measure(MeasureSpec.makeMeasureSpec(cellW * icon.mSpanX - 2 * pad, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cellH * icon.mSpanY - 2 * pad, MeasureSpec.EXACTLY));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int cellW = (r - l) / COLUMNS;
            int cellH = (b - t) / ROWS;
            int pad = cellH / 12;
            for (int i = 0; i < getChildCount(); i++) {
                BasedPagedViewIcon icon = (BasedPagedViewIcon) getChildAt(i);
                // Each icon's top-left is its cell corner plus the pad, so with the measure above
                // it sits centred in its span. For cell (3, 1) that is x = 606 and y = 390. This
                // relies on onMeasure having used the same size.
                int x = icon.mCellX * cellW + pad;
                int y = icon.mCellY * cellH + pad;
                icon.layout(x, y, x + icon.getMeasuredWidth(), y + icon.getMeasuredHeight());
            }
        }
    }
}
