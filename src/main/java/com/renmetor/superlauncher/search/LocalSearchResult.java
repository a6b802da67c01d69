/*
 * Collects search result entries from one or more searches into one list; merging appends another
 * result's entries, and appends are serialized on a private lock.
 */
package com.renmetor.superlauncher.search;

import com.renmetor.superlauncher.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class LocalSearchResult {
    private Object lock = new Object();
    private List<SearchResult.Data> mDataList;

    public List<SearchResult.Data> getDataList() {
        return mDataList;
    }

    public void addToDataList(List<SearchResult.Data> dataList) {
        synchronized (lock) {
            // Null or empty input is ignored, so mDataList stays null, and getDataList returns
            // null, until the first non-empty add creates it.
            if (dataList != null && dataList.size() >= 1) {
                if (mDataList == null) {
                    mDataList = new ArrayList<SearchResult.Data>();
                }
                mDataList.addAll(dataList);
            }
        }
    }

    public LocalSearchResult mergeResult(LocalSearchResult result) {
        if (result != null && result.getDataList() != null
                && result.getDataList().size() > 0) {
            addToDataList(result.getDataList());
        }
        return this;
    }

}
