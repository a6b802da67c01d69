/*
 * Performs a focus move when message 0 arrives. If rank data is loaded and the view focused in the
 * pager carries a RankItemHolder tag, it copies that tile's rank badge into the fragment's overlay
 * container at the badge's window position, then animates the focus frame to the focused view.
 * Otherwise the frame is hidden. FocusMoveListener trims the overlay container when the move ends.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 处理焦点更新的Handler
 */
final class FocusUpdateHandler extends Handler{
  
final RankListFragment rankFragment;

/**
 * 构造方法
 * @param rankFragment2
 */
FocusUpdateHandler(RankListFragment rankFragment2) {
	this.rankFragment = rankFragment2;
}

@Override
  public void handleMessage(Message msg) {
    if (msg.what == 0) { //0表示将要移动焦点
      if (this.rankFragment.rankList != null && rankFragment.rankList.size() > 0) {
    	  this.rankFragment.focusView.setVisible(); //移动的焦点框框显示
        View focus = this.rankFragment.viewPager.findFocus();
        // Only app tiles are tagged with RankItemHolder. The "more" buttons carry a RankListModel
        // tag, so focus on them hides the frame.
        if (focus != null && focus.getTag() != null && focus.getTag() instanceof RankItemHolder) {
          RankItemHolder holder = (RankItemHolder) focus.getTag();
          if (holder != null) {
            // 复制排名标记的背景作为投影
            int[] locations = new int[2];
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.rankView.getWidth(), holder.rankView.getHeight());
            View item = new View(this.rankFragment.getActivity());
            item.setBackgroundDrawable(holder.rankView.getBackground());
            holder.rankView.getLocationInWindow(locations);
            // Window coordinates are used directly as margins inside the container.
            params.setMargins(locations[0], locations[1], 0, 0);
            item.setLayoutParams(params);
            this.rankFragment.container.addView(item); //将投影放入容器
          }
          //将蒙板移动到焦点的地方
          this.rankFragment.focusView.moveToDestin(focus, 1);
        } else {
        	this.rankFragment.focusView.setInvisible();
        }
        // Counts every pass that had data, whether or not the frame moved.
        rankFragment.tickCount++;
      } else {
    	  this.rankFragment.focusView.setInvisible();
      }
    }
  }
}
