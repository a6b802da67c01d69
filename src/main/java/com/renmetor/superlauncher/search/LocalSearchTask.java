/*
 * Runs a video and audio media store search for one key on a background thread and hands the
 * LocalSearchResult to the listener on the main thread. The end flag turns true only in
 * onPostExecute, so a cancelled task, which AsyncTask routes to onCancelled instead, keeps
 * reporting not ended.
 */
package com.renmetor.superlauncher.search;

import android.content.Context;
import android.os.AsyncTask;

import com.renmetor.superlauncher.db.MediaStoreManager;

public class LocalSearchTask extends AsyncTask<Void, Void, Void> {


    private Context  mContext;
    private String   mSearchKey;
    private SearchManager.OnLocalSearchResultChangedListener mTaskCallBack;
    private LocalSearchResult mLocalResult;
    private boolean  mTaskEnd;

    public LocalSearchTask(Context context, String searchKey,
            SearchManager.OnLocalSearchResultChangedListener taskCallBack) {
        mContext = context;
        mSearchKey = searchKey;
        mTaskCallBack = taskCallBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Cleared at the start of each background run, so the flag reads false until the callback
        // step has run.
        mTaskEnd=false;
        mLocalResult = MediaStoreManager.getInstance().searchVideoAndAudio(mContext.getContentResolver(),
                mSearchKey);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        mTaskEnd=true;
        if (mTaskCallBack != null) {
            mTaskCallBack.OnLocalSearchResultChanged(mLocalResult);
        }
    }
    
    public boolean isTaskEnd(){
        return mTaskEnd;
    }

}
