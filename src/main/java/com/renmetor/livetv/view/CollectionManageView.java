/*
 * Lets the user edit favourites in a grid. show loads a new adapter over the channel list and
 * focuses the grid. OK or Enter flips the selected channel's favourite state in the channel
 * manager and redraws the grid. BACK hides the view, then calls onHide; hide calls onInvisible
 * only when the view was visible.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renmetor.livetv.adapter.ChannelCollectionAdapter;
import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.model.ChannelModel;

/**
 * The favourites grid of the live TV desktop: every channel, OK adds the selected one to the
 * favourites or takes it out; BACK closes the grid and returns to the channel list.
 */
public class CollectionManageView extends FrameLayout {

    public interface OnCollectionViewListener {
        /** The user closed the grid. */
        void onHide();

        /** The grid went out of sight. */
        void onInvisible();
    }

    /**
     * Passed unchanged to the adapter's constructor.
     */
    private static final int ROWS = 3;

    private OnCollectionViewListener mListener;
    private CollectionGridView mGrid;

    public CollectionManageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.collection_manage, this, true);
        // Must exist in the inflated layout; show and onKeyDown use it without a null check.
        mGrid = (CollectionGridView) findViewById(R.id.collection_grid);
    }

    public void setCollectionViewListener(OnCollectionViewListener listener) {
        mListener = listener;
    }

    public void show() {
        // A new adapter on each show, so the channel list is read afresh every time.
        mGrid.setAdapter(new ChannelCollectionAdapter(getContext(),
                ChannelManager.getInstance(getContext()).getChannelList("10"), ROWS));
        setVisibility(View.VISIBLE);
        mGrid.requestFocus();
    }

    public void hide() {
        // Checked before hiding, so a second hide on a view that is already gone does not report
        // onInvisible again.
        if (getVisibility() == View.VISIBLE && mListener != null) {
            mListener.onInvisible();
        }
        setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hide();
            if (mListener != null) {
                mListener.onHide();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            Object item = mGrid.getSelectedItem();
            // Items that are not channels and channels without an id are ignored, but the key is
            // still consumed.
            if (item instanceof ChannelModel && ((ChannelModel) item).channelId != null) {
                ChannelManager manager = ChannelManager.getInstance(getContext());
                String id = ((ChannelModel) item).channelId;
                // Toggles: a favourite is removed and any other channel is added; the adapter is
                // then told to redraw so the mark follows.
                if (manager.isCollectionChannel(id)) {
                    manager.removeColletcionChannel(id);
                } else {
                    manager.addCollectionChannel(id);
                }
                ((ChannelCollectionAdapter) mGrid.getAdapter()).notifyDataSetChanged();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
