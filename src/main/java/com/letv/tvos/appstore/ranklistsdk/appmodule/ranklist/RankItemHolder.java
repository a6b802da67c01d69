/*
 * Holds the views and model of one app tile, so the focus and click handlers can reach them
 * through the tile's tag.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.view.View;
import android.widget.TextView;

import com.letv.tvos.appstore.ranklistsdk.appmodule.basemodule.model.AppDetailsModel;
import com.letv.tvos.appstore.ranklistsdk.widget.AsyncImageView;

/**
 * 用于标记ViewPager页面中的小View
 * 
 * @see RankPagerAdapter
 */
final class RankItemHolder {

	  final RankListFragment rankFragment;
	
	private RankItemHolder(RankListFragment rankFragment2){
		this.rankFragment=rankFragment2;
	}

	/**
	 * The byte argument is unused. It only reaches the private constructor.
	 */
	RankItemHolder(RankListFragment rankFragment2, byte b){
		this(rankFragment2);
	}
  /**
   * FocusUpdateHandler copies this view's background into the focus shadow.
   */
  public View rankView; // 排名的标记
  public TextView downloadView;
  public TextView zanView;
  public AsyncImageView iconView;
  public TextView nameView;
  public AppDetailsModel appDetails;
}
