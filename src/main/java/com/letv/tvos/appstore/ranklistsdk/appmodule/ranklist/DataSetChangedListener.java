/*
 * Passes the pager's data-changed callback on to the fragment's focus handler, so that a real
 * change schedules a focus move.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import com.letv.tvos.appstore.ranklistsdk.widget.RankDetailViewPager;

/**
 * 当数据变更监听
 */
final class DataSetChangedListener implements
    RankDetailViewPager.OnNotifyDataSetChangedListener {
  
  final RankListFragment rankFragment;
  
  DataSetChangedListener(RankListFragment rankFragment2) {
  	rankFragment=rankFragment2;
  }

  /**
     * 功能：如果数据变更需要发送移动焦点
     */
    @Override
    public void onchanged(boolean changed) {
      if (changed) {
    	  // Message 0 is the code FocusUpdateHandler treats as a focus move. A false flag posts
    	  // nothing.
    	  rankFragment.focusHandler.sendEmptyMessageDelayed(0, 20); // 20毫秒后移动焦点
      }
    }
  }
