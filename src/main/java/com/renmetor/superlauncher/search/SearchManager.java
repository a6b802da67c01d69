/*
 * Singleton that starts network searches through HttpRequestFactory, acts as their
 * HttpRequestCallback, and passes each SearchResult to every registered result listener while
 * errors go to one status listener. Starting a new network search cancels an unfinished previous
 * one, and the cancel and done checks look at both the network request and the local task. It also
 * keeps a PlayUrlList that parseUrl uses to test whether a web URL belongs to an enabled area.
 */
package com.renmetor.superlauncher.search;

import android.os.AsyncTask;

import com.renmetor.superlauncher.http.HttpRequest;
import com.renmetor.superlauncher.http.HttpRequestCallback;
import com.renmetor.superlauncher.http.HttpRequestFactory;
import com.renmetor.superlauncher.model.PlayUrlList;
import com.renmetor.superlauncher.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchManager implements HttpRequestCallback {
    private static SearchManager                         mSearchManager;

    /**
     * Guarded by synchronizing on the list itself; add rejects null and duplicate listeners.
     */
    private List<OnSearchResultChangedListener>          onSearchResultChangedListeners = new ArrayList<OnSearchResultChangedListener>();
    /**
     * Holds a single status listener, so a later non-null registration replaces the earlier one.
     */
    private OnSearchStatusChangedListener onSearchStatusChangedListener;

    private HttpRequest                                 mSearchRequest;
    private LocalSearchTask                             mLocalTask;
    private PlayUrlList mPlayUrlList;
    
    /**
     * Returns true only when the first entry whose areaName occurs in webUrl has state "1"; for
     * entries A with state "0" and B with state "1" and a URL containing both names, A matches
     * first, so the result is false. A null list, null entries or null URL, or no match, gives
     * false.
     */
    public boolean parseUrl(String webUrl){
        boolean isRight=false;
        if(mPlayUrlList==null||mPlayUrlList.playUrl==null||webUrl==null){
            return isRight;
        }
        
        for( int i=0;i<mPlayUrlList.playUrl.size();i++){
            PlayUrlList.PlayUrl play =mPlayUrlList.playUrl.get(i);
            if(webUrl.contains(play.areaName)){
                if("1".equals(play.state)){
                    isRight=true;
                }
                // Stops at the first matching area even when its state is not "1", so later
                // matching entries are never checked.
                break;
            }
        }
        
        return isRight;
    }
    
    public void setmPlayUrlList( PlayUrlList list){
        this.mPlayUrlList=list;
    }
    private SearchManager() {
    }

    public static SearchManager getInstance() {
        // Created on the first call and reused by every later call.
        if (mSearchManager == null) {
            mSearchManager = new SearchManager();
        }
        return mSearchManager;
    }

    public void addSearchResultObserver(OnSearchResultChangedListener onSearchResultChangedListener) {
        if (onSearchResultChangedListener == null) {
            return;
        }
        synchronized (onSearchResultChangedListeners) {
            if (!onSearchResultChangedListeners.contains(onSearchResultChangedListener)) {
                this.onSearchResultChangedListeners.add(onSearchResultChangedListener);
            }
        }
    }

    public void addSearchStatusObserver(OnSearchStatusChangedListener onSearchStatusChangedListener) {
        if (onSearchStatusChangedListener != null) {
            // A null argument is ignored, so this cannot clear the listener;
            // removeSearchStatusObserver does that.
            this.onSearchStatusChangedListener = onSearchStatusChangedListener;
        }
    }
    
    public void removeSearchStatusObserver(OnSearchStatusChangedListener onSearchStatusChangedListener) {
        // Clears the current listener whatever argument is passed.
        this.onSearchStatusChangedListener = null;
    }

    public void removeSearchResultObserver(OnSearchResultChangedListener onSearchResultChangedListener) {
        synchronized (onSearchResultChangedListeners) {
            if (onSearchResultChangedListeners.contains(onSearchResultChangedListener)) {
                this.onSearchResultChangedListeners.remove(onSearchResultChangedListener);
            }
        }
    }

    public void notifySearchResultChanged(SearchResult searchResult) {
        if (searchResult == null) {
            return;
        }
        synchronized (onSearchResultChangedListeners) {
            // Iterates over a copy so a listener can add or remove itself during its callback
            // without a ConcurrentModificationException; the lock is reentrant on the same thread.
            for (OnSearchResultChangedListener onSearchResultChangedListener : new ArrayList<OnSearchResultChangedListener>(onSearchResultChangedListeners)) {
                onSearchResultChangedListener.OnSearchResultChanged(searchResult);
            }
        }
    }

    public void doNetworkSearch(String keyword, int pageSize) {
        // Only an unfinished earlier request is cancelled, so at most one network search stays in
        // flight through this field.
        if (mSearchRequest != null && mSearchRequest.getStatus() != AsyncTask.Status.FINISHED) {
            mSearchRequest.cancel(true);
        }
        // The singleton is passed as the callback, so the request's outcome comes back to
        // onSuccess or onError here; pageSize is sent as its decimal string, e.g. 20 becomes "20".
        mSearchRequest = HttpRequestFactory.createSearchHttpRequest(SearchManager.getInstance(),keyword,String.valueOf(pageSize));
    }

    @Override
    public void onStart(int requestCode) {
        
    }

    @Override
    public void onSuccess(int requestCode, String identifier, Object object) {
        // Payloads that are not a SearchResult are dropped without notifying anyone.
        if(object instanceof SearchResult){
            SearchResult searchResult=(SearchResult)object;
            notifySearchResultChanged(searchResult);
        }
    }

    @Override
    public void onError(int requestCode, int errorCode) {
        if(onSearchStatusChangedListener!=null){
            // The request's error code is forwarded as the status value.
            onSearchStatusChangedListener.onSearchStatusChanged(errorCode);
        }
    }

    @Override
    public void onCancel(int requestCode) {
        
    }
    
    public void cancleAllTasks(){
        // Finished tasks are left alone; only running or pending ones get cancelled with
        // interruption.
        if(mSearchRequest!=null && mSearchRequest.getStatus() != AsyncTask.Status.FINISHED){
            mSearchRequest.cancel(true);
        }
        if(mLocalTask!=null && mLocalTask.getStatus() != AsyncTask.Status.FINISHED){
            mLocalTask.cancel(true);
        }
    }
    
    public boolean isAllTaskDone() {
        // A task that was never created counts as done; for example, a finished network request
        // and no local task give true.
        return (mSearchRequest==null ||mSearchRequest.isTaskEnd()) &&(mLocalTask==null || mLocalTask.isTaskEnd());
    }

    public interface OnSearchResultChangedListener {
        public void OnSearchResultChanged(SearchResult result);
    }
    
    public interface OnSearchStatusChangedListener{
        public void onSearchStatusChanged(int status);
    }

    public interface OnLocalSearchResultChangedListener {
        public void OnLocalSearchResultChanged(LocalSearchResult result);
    }

}
