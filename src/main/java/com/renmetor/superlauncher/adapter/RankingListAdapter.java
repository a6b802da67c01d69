/*
 * Feeds a poster grid from one ranking list. setDataSource copies the videos in. getView shows
 * each name, tries the ranking manager's bitmap cache, and on a miss fetches the poster in an
 * AsyncTask. The image's tag holds the poster address, so a late result only lands on a row still
 * showing that video. updateDisplayNO5Row redraws with the fifth row hidden or shown.
 */
package com.renmetor.superlauncher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.model.RankingSearchList;
import com.renmetor.superlauncher.search.RankingListManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One ranking list (type 0 hot to 5 "you like"): each video's poster, loaded off the main thread
 * through the ranking manager, and its name. The fifth row can be kept out of sight.
 */
public class RankingListAdapter extends BaseAdapter {

    private final Context mContext;
    private int mType;
    /**
     * Shown by default; only position 4 is affected.
     */
    private boolean mDisplayNO5Row = true;
    private final List<RankingSearchList.RankingSearchInfo> mData = new ArrayList<RankingSearchList.RankingSearchInfo>();

    public RankingListAdapter(Context context, int type) {
        mContext = context;
        mType = type;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setDataSource(List<RankingSearchList.RankingSearchInfo> list) {
        // Replaces the rows but does not request a redraw itself.
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
    }

    /** Whether the list holds the same videos, in the same order, as this adapter. */
    public boolean equalsList(List<RankingSearchList.RankingSearchInfo> list) {
        if (list == null || list.size() != mData.size()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            String a = list.get(i).aid;
            // Compares only aid, position by position; two null aids count as equal, so [a, b]
            // matches [a, b] but not [b, a].
            if (a == null ? mData.get(i).aid != null : !a.equals(mData.get(i).aid)) {
                return false;
            }
        }
        return true;
    }

    public void updateDisplayNO5Row(boolean display) {
        mDisplayNO5Row = display;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public RankingSearchList.RankingSearchInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.poster_item, parent, false);
        final RankingSearchList.RankingSearchInfo info = getItem(position);
        ((TextView) view.findViewById(R.id.poster_name)).setText(info.name);
        final ImageView image = (ImageView) view.findViewById(R.id.poster_image);
        image.setTag(info.poster20);
        // Copied to a final local, so the background load uses the type from when the row was
        // bound, even if setType changes it later.
        final int type = mType;
        Bitmap cached = RankingListManager.getInstance(mContext).getBitmapCache(info.poster20, type, mContext);
        // Set even when null, so a recycled view loses its old poster before the load starts.
        image.setImageBitmap(cached);
        if (cached == null && info.poster20 != null) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    return RankingListManager.getInstance(mContext).getBitmap(info.poster20, type, mContext);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // If the view was rebound, for example from position 2 to position 9, its tag
                    // now holds poster 9's address, and poster 2's bitmap is dropped.
                    if (info.poster20.equals(image.getTag())) {
                        image.setImageBitmap(bitmap);
                    }
                }
            }.execute();
        }
        // INVISIBLE, not GONE, so the fifth cell keeps its space in the layout.
        view.setVisibility(position == 4 && !mDisplayNO5Row ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
