/*
 * Base for the list adapters: it holds the row layout id and the icon-size flag that subclasses
 * read when they build rows, and it requires a refreshData that replaces the shown items.
 */
package com.renmetor.filemanager.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListAdapter extends BaseAdapter {
    protected int mLayoutId;
    protected boolean mIsLess; // 控制显示大图标还是小图标

    /**
     * 改变布局资源
     * @param layoutId
     */
    public void changeLayout(int layoutId){
        mLayoutId = layoutId;
    }

    /**
     * 根据条件，显示为大图标还是小图标
     * @param isLess
     */
    public void setIsLess(boolean isLess){
        mIsLess = isLess;
    }

    /**
     * 刷新list内容
     * @param data
     */
    public abstract void refreshData(ArrayList<Object> data);
}
