/*
 * Computes a folder tree's total size and file count on an AsyncTask worker thread and reports
 * them to a listener. doInBackground resets the counters and walks the tree, publishing progress
 * about every 300 ms so onProgressUpdate can send running totals on the UI thread; onPostExecute
 * sends final totals and a finish signal. cancelTask sets a volatile flag checked between entries.
 */
package com.renmetor.filemanager.util;

import android.os.AsyncTask;

import java.io.File;

public class GetFolderInfoTask extends AsyncTask<File, Void, Void>{
    
    private UpdateFolderSizeListener mListener = null;
    private long mSize = 0;
    private long mCount = 0;
    private long mTimeStart = 0;
    private volatile boolean mIsCancelled = false;
    
    public void setListener(UpdateFolderSizeListener listener){
        mListener = listener;
    }
    
    public void cancelTask(){
        mIsCancelled = true;
    }
    
    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        if (mListener != null){
            mListener.onFolderInfoUpdated(mSize, mCount);
        }
    }

    @Override
    protected Void doInBackground(File... params) {
        mTimeStart = System.currentTimeMillis();
        mCount = 0;
        mSize = 0;
        getFolderSize(params[0]);
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // cancelTask does not cancel the AsyncTask itself, so this still runs, with partial
        // totals.
        if (mListener != null){
            mListener.onFolderInfoUpdated(mSize, mCount);
            mListener.onLoadFileFinish(true);
        }
    }
    
    private void getFolderSize(File f) {
        File flist[] = f.listFiles();
        if (flist == null) {
            return;
        }
        for (int i = 0; i < flist.length; i++) {
            if (flist[i] != null){
                if (flist[i].isDirectory()) {
                    getFolderSize(flist[i]);
                } else {
                    mSize = mSize + flist[i].length();
                    // A single file of 4 GiB or more triggers this callback, on the worker thread.
                    if (flist[i].length()>=(4L*1024*1024*1024)&&mListener!=null){
                        mListener.onFileSizeOverFlow(true);
                    }
                    mCount ++;
                }
                long timeEnd = System.currentTimeMillis();
                if (timeEnd - mTimeStart > 300){
                    publishProgress();
                    mTimeStart = timeEnd;
                }
            }
            // Each enclosing level checks the flag after its child returns, so the whole walk
            // unwinds.
            if (mIsCancelled){
                return;
            }
        }
    }
    
    public interface UpdateFolderSizeListener{
        public void onFolderInfoUpdated(long size, long count);
        public void onLoadFileFinish(boolean finish);
        public void onFileSizeOverFlow(boolean isOverFlow);
    }

}
