/*
 * Builds all rows times columns tiles in the constructor. Each tile is a square container layout,
 * with or without a shadow, holding one inflated itemLayout. Each tile is registered with
 * watchFocus under its array index and is then placed by setOrderOrientation using absolute left
 * and top margins. Every tile has the same size and the same gaps.
 */
package com.letv.tvos.appstore.ranklistsdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.letv.tvos.appstore.ranklistsdk.R;

/**
 * A MetroView of rows by columns tiles of the same size, each holding the item layout inside a
 * square container (with its shadow or without).
 */
public class MetroViewWithSameSquaresT extends MetroView {

    private final int mRows;
    private final int mColumns;
    private final int mWidth;
    private final int mHeight;
    private final int mHorizontalGap;
    private final int mVerticalGap;
    private final int mMargin;

    public MetroViewWithSameSquaresT(Context context, int itemLayout, int width, int height, int horizontalGap,
            int verticalGap, int margin, int rows, int columns, boolean shadow, float focusScale, boolean focusable) {
        super(context);
        mRows = rows;
        mColumns = columns;
        mWidth = width;
        mHeight = height;
        mHorizontalGap = horizontalGap;
        mVerticalGap = verticalGap;
        mMargin = margin;
        mScale = focusScale;
        // One slot per tile, for example 2 rows times 3 columns gives 6 tiles.
        mChildLayouts = new RelativeLayout[rows * columns];
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < mChildLayouts.length; i++) {
            // attachToRoot is false so the container is not yet added; its RelativeLayout params
            // are set later by setOrderOrientation.
            RelativeLayout tile = (RelativeLayout) inflater.inflate(shadow ? R.layout.metro_view_item_square_container
                    : R.layout.metro_view_item_square_container_without_shadow, this, false);
            inflater.inflate(itemLayout, tile, true);
            tile.setFocusable(focusable);
            tile.setClickable(true);
            // The index reported to the focus listener is the tile's place in mChildLayouts,
            // whatever the fill order.
            watchFocus(tile, i);
            mChildLayouts[i] = tile;
            addView(tile);
        }
        // Column-first order is the default; callers may lay the tiles out again row by row.
        setOrderOrientation(0);
    }

    /** 0 fills the tiles column by column (tile 1 under tile 0), 1 row by row. */
    public void setOrderOrientation(int orientation) {
        for (int i = 0; i < mChildLayouts.length; i++) {
            // With 2 rows and 3 columns, tile 3 goes to column 1, row 1 in order 0, and to column
            // 0, row 1 in order 1.
            int column = orientation == 0 ? i / mRows : i % mColumns;
            int row = orientation == 0 ? i % mRows : i / mColumns;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
            // With margin 10, width 200 and gap 20, column 2 starts at 10 + 2 * 220 = 450 px.
            params.leftMargin = mMargin + column * (mWidth + mHorizontalGap);
            params.topMargin = mMargin + row * (mHeight + mVerticalGap);
            mChildLayouts[i].setLayoutParams(params);
        }
    }
}
