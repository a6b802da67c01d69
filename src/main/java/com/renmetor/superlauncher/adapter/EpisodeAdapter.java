/*
 * Lists episodes or videos for the player. getView names each row from the item's type, or by its
 * number when the teleplay flag is set, and marks the row at the current index as selected.
 */
package com.renmetor.superlauncher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.model.VideoDetailInfo;

import java.util.List;

/**
 * The player's episode list: a series shows "Episode N", other videos their names; the one
 * playing is marked.
 */
public class EpisodeAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, and may be null, which counts as empty.
     */
    private final List mList;
    private final Context mContext;
    private int mCurrent;
    private boolean mTeleplay;

    public EpisodeAdapter(List list, Context context) {
        mList = list;
        mContext = context;
    }

    /**
     * Only stored; the mark appears when the rows are next drawn.
     */
    public void setCurrent(int current) {
        mCurrent = current;
    }

    public void setTeleplay(boolean teleplay) {
        mTeleplay = teleplay;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.episode_item, parent, false));
        Object item = getItem(position);
        // VideoBean and EpisodeBean give their name; anything else gives its String.valueOf text.
        String name = item instanceof VideoDetailInfo.VideoBean ? ((VideoDetailInfo.VideoBean) item).name
                : item instanceof VideoDetailInfo.EpisodeBean ? ((VideoDetailInfo.EpisodeBean) item).name
                : String.valueOf(item);
        // Passes position + 1, so the first row gets 1 and the fifth gets 5.
        view.setText(mTeleplay ? mContext.getString(R.string.episode_number, position + 1) : name);
        view.setSelected(position == mCurrent);
        return view;
    }
}
