package com.renmetor.livetv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.widget.QSPSwitcher;

/**
 * The settings row that adds the playing channel to the favourites or takes it out. Its value
 * reads what OK or an arrow will do.
 */
public class CollectionSwitcher extends QSPSwitcher {

    private boolean mCanCollect = true;

    public CollectionSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs, R.layout.menuswitcher_view);
        setMenuLable(context.getString(R.string.collection_label));
    }

    /** True when the channel is not a favourite yet, so the row offers to add it. */
    public void setCollection(boolean canCollect) {
        mCanCollect = canCollect;
        setValueText(getContext().getString(canCollect ? R.string.search_collection : R.string.collection_cancel));
    }

    public void setValue(String label) {
        mCanCollect = getContext().getString(R.string.search_collection).equals(label);
        setValueText(label);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            ChannelManager manager = ChannelManager.getInstance(getContext());
            String channelId = manager.getCurrentChannel().channelId;
            if (mCanCollect) {
                manager.addCollectionChannel(channelId);
            } else {
                manager.removeColletcionChannel(channelId);
            }
            setCollection(!mCanCollect);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
