/*
 * Abstract grid adapter that stores the item layout id and the few-items flag set by
 * ShowContentView, while subclasses load items through refreshData.
 */
package com.renmetor.filemanager.ui.media.adapter;

import android.os.Handler;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public  abstract class BaseListAdapter extends  BaseAdapter{
    protected int mLayoutId ;
    protected boolean mIsLess ;
    protected Handler mHandler = new Handler();
    
    public void changeLayout(int layoutId) {
        this.mLayoutId = layoutId;
    }
    
    public void setIsLess(boolean isLess){
        this.mIsLess  = isLess;
    }
    
    public abstract void refreshData(ArrayList<Object> items);
}
