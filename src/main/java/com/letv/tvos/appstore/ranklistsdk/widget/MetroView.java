/*
 * Base for tile grids. Subclasses fill mChildLayouts and call watchFocus for each tile. A focused
 * tile is scaled by mScale and shrinks back to 1 on blur, and the listener is told the tile's
 * index.
 */
package com.letv.tvos.appstore.ranklistsdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A grid of tiles, each in a RelativeLayout; a focused tile grows by the view's scale and its
 * listener hears which tile it is.
 */
public class MetroView extends RelativeLayout {

    public interface OnItemFocusChangeListener {
        void onFocusChange(View view, boolean hasFocus, int index);
    }

    protected OnItemFocusChangeListener mFocusListener;
    /**
     * Empty rather than null, so getChildLayouts is safe to iterate before a subclass fills it.
     */
    protected RelativeLayout[] mChildLayouts = new RelativeLayout[0];
    /**
     * 1 means no growth until a subclass sets a scale.
     */
    protected float mScale = 1f;

    public MetroView(Context context) {
        super(context);
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener listener) {
        mFocusListener = listener;
    }

    public RelativeLayout[] getChildLayouts() {
        return mChildLayouts;
    }

    protected void watchFocus(final RelativeLayout tile, final int index) {
        tile.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With a scale of 1.1, a focused 200 px tile is drawn 220 px wide around the
                // view's pivot, which is its centre by default.
                v.setScaleX(hasFocus ? mScale : 1f);
                v.setScaleY(hasFocus ? mScale : 1f);
                if (mFocusListener != null) {
                    mFocusListener.onFocusChange(v, hasFocus, index);
                }
            }
        });
    }
}
