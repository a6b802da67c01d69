/*
 * Shows search results as posters: setNetSearchResult replaces the rows with the result's
 * data_list and redraws, clearView empties them, and getView loads each poster through AQuery.
 */
package com.renmetor.superlauncher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The search results: each video's poster and name.
 */
public class SearchAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<SearchResult.Data> mData = new ArrayList<SearchResult.Data>();

    public SearchAdapter(Context context) {
        mContext = context;
    }

    public void setNetSearchResult(SearchResult result) {
        mData.clear();
        // A null result or a null data_list leaves the adapter empty rather than keeping the old
        // rows.
        if (result != null && result.data_list != null) {
            mData.addAll(result.data_list);
        }
        notifyDataSetChanged();
    }

    public void clearView() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SearchResult.Data getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the results change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.poster_item, parent, false);
        SearchResult.Data data = getItem(position);
        ((TextView) view.findViewById(R.id.poster_name)).setText(data.name);
        // Prefers poster20 and falls back to postS1 when poster20 is null or has length 0.
        String poster = data.poster20 != null && data.poster20.length() > 0 ? data.poster20 : data.postS1;
        // The two true flags turn on AQuery's memory and file caches; AQuery is built on the row
        // view, so the id lookup stays within that row.
        new AQuery(view).id(R.id.poster_image).image(poster, true, true);
        return view;
    }
}
