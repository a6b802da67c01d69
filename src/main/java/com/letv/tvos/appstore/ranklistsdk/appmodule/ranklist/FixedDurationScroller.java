/*
 * A Scroller that runs every scroll over one stored duration, whatever duration the caller asks
 * for. The duration is 300 ms unless setDuration changes it.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
   * 固定时间的scroller
   */
  final class FixedDurationScroller extends Scroller {

	final RankListFragment rankFragment;
	
	
    private int duration = 300;

    /**
     * 构造方法
     */
    public FixedDurationScroller(RankListFragment rankFragment2,Context context, Interpolator interpolator) {
      super(context, interpolator);
      this.rankFragment=rankFragment2;
    }

    /**
     * Affects only scrolls started after the call. RankListFragment sets 500 once the scroller is
     * installed.
     */
    public void setDuration(int duration) {
      this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
      super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int dur) {
      // The requested dur is discarded and the stored duration is used, so every page scroll takes
      // the same time.
      super.startScroll(startX, startY, dx, dy, this.duration);
    }
  }
