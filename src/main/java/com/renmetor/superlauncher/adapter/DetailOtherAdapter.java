/*
 * Backs a list of video titles: setList copies the caller's videos into the adapter's own list,
 * and getView shows each one's name in a detail_other_item row, reusing recycled rows.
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

import java.util.ArrayList;
import java.util.List;

/**
 * The videos of a film or show that has no numbered episodes, a title each.
 */
public class DetailOtherAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The adapter owns this list and never replaces it, so later changes to the caller's list
     * don't reach the adapter.
     */
    private final List<VideoDetailInfo.VideoBean> mList = new ArrayList<VideoDetailInfo.VideoBean>();

    public DetailOtherAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<VideoDetailInfo.VideoBean> list) {
        // Clears first, so a null list leaves the adapter empty; no redraw is requested here.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public VideoDetailInfo.VideoBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they change when the list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.detail_other_item, parent, false);
        ((TextView) view.findViewById(R.id.title)).setText(getItem(position).name);
        return view;
    }
}
