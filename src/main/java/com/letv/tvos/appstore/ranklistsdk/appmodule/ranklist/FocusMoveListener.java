/*
 * Reacts to the focus frame's movement. It shows the frame when a move starts, and when the move
 * ends it drops the oldest shadow view from the fragment's overlay container, so older shadows are
 * cleared as new ones arrive.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import com.letv.tvos.appstore.ranklistsdk.widget.FocusViewOnDraw;

  /**
   * 移动焦点的监听器
   */
  final class FocusMoveListener implements FocusViewOnDraw.OnMoveListener {

	final RankListFragment rankFragment;
	
    
    private FocusMoveListener(RankListFragment rankFragment2){
    	this.rankFragment= rankFragment2;
    }

    /**
     * The byte argument is ignored. It only selects this package-visible constructor over the
     * private one.
     */
    FocusMoveListener(RankListFragment rankFragment2, byte b){
    	this(rankFragment2);
    }

	/**
     * 焦点框框开始移动
     */
    @Override
    public void startMove() {
      System.out.println("start" + this.rankFragment.container.getChildCount());
      this.rankFragment.focusView.setVisible();
    }

    /**
     * 当焦点框框移动完毕后，才移除容器上面的一个view
     */
    @Override
    public void endMove() {
      // Always keeps at least one child, the shadow most recently added by FocusUpdateHandler;
      // index 0 is the oldest.
      if (this.rankFragment.container.getChildCount() > 1) {
    	  this.rankFragment.container.removeViewAt(0);
      }
      System.out.println("end" +rankFragment. container.getChildCount());
    }
  }
