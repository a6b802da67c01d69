/*
 * Forwards content-change notifications, on the Handler given to the constructor, to one optional
 * listener; with no listener set, a change is only logged.
 */
package com.renmetor.filemanager.ui.media.videohistory;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

public class HistoryContentObserver extends ContentObserver {

    public HistoryContentObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.d("HistoryContentObserver", "videoplayer data changed");
        if (mOnChangeListener != null) {
            mOnChangeListener.onChange();
        }
    }
    
    /**
     * Only one listener is held: a later set replaces it, and null stops forwarding.
     */
    private HistoryContentObserver.OnChangeListener mOnChangeListener; 
    
    public void setOnChangeListener(HistoryContentObserver.OnChangeListener onChangeListener) {
        mOnChangeListener = onChangeListener;
    }
    
    public interface OnChangeListener {
        void onChange();
    }

}
