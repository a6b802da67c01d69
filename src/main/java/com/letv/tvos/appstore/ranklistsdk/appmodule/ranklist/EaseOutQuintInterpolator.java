/*
 * Gives the ease-out quintic curve 1 + (t - 1)^5, which the pager scroll uses for its timing: it
 * moves fast at first and slows toward the end.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.view.animation.Interpolator;

/**
 * 动画插值器
 */
final class EaseOutQuintInterpolator implements Interpolator {

	final RankListFragment rankFragment;
	
    /**
     * 构造方法
     */
    EaseOutQuintInterpolator(RankListFragment rankFragment2) {
		this.rankFragment=rankFragment2;
	}


	@Override
    public float getInterpolation(float input) {
      // Example: input 0.5 becomes (-0.5)^5 + 1 = 0.96875, while 0 maps to 0 and 1 maps to 1.
      return ((input -= 1.0f) * input * input * input * input + 1);
    }
  }
