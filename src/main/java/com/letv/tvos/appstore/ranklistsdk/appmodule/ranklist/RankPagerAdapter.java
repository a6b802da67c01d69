/*
 * Supplies the ViewPager with pages of three rank columns built from the fragment's rankList. Each
 * page is a horizontal LinearLayout of inflated rank_list_item columns. Each filled column gets a
 * title, an icon, a "more" button and up to three app tiles through bindAppItem, while slots with
 * no data are made invisible. Focusable tiles and buttons get ids from
 * RankListFragment.getItemViewId, and the first and last columns link focus across pages so left
 * and right keys can leave a page. Pages are built fresh on every call and removed in destroyItem.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.tvos.appstore.ranklistsdk.R;
import com.letv.tvos.appstore.ranklistsdk.application.parser.RoundCornerBitmapProcessor;
import com.letv.tvos.appstore.ranklistsdk.appmodule.basemodule.model.AppDetailsModel;
import com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.model.RankListModel;
import com.letv.tvos.appstore.ranklistsdk.widget.AsyncImageView;

/**
 * ViewPager的适配器
 */
final class RankPagerAdapter extends PagerAdapter {

	  final RankListFragment rankFragment;
	
    private RankPagerAdapter(RankListFragment rankFragment2){
   	this.rankFragment= rankFragment2;
   	// Icon size and corner radius are read once, rounded up to whole pixels, and reused for every
   	// tile's round-corner processing. This requires the fragment to be attached to an activity.
   	iconWidth = (int) Math.ceil(rankFragment2.getActivity().getResources().getDimension(
        R.dimen.dp_113));
   	iconHeight = (int) Math.ceil(rankFragment2.getActivity().getResources().getDimension(
        R.dimen.dp_113));
   	cornerRadius = (int) Math.ceil(rankFragment2.getActivity().getResources().getDimension(
        R.dimen.dp_21));
   }

    /**
     * The byte argument is unused. It only reaches the private constructor.
     */
    RankPagerAdapter(RankListFragment rankFragment2, byte b){
   	this(rankFragment2);
   }
  /**
   * 销毁页面
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  /**
   * 每页3个排行榜，计算页数
   */
  @Override
  public int getCount() {
    // Rounds up: 6 lists give (6 - 1) / 3 + 1 = 2 pages, 7 give 3, and a null or empty list gives
    // 0.
    return this.rankFragment.rankList == null || this.rankFragment.rankList.size() == 0 ? 0 : (rankFragment.rankList.size() - 1) / columnCount + 1;
  }

  /**
   * 在position处实例化一个布局，其中每个应用对应一个RankItemHolder
   */
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    LinearLayout layout = new LinearLayout(this.rankFragment.getActivity());
    layout.setOrientation(LinearLayout.HORIZONTAL);

    // Three columns are always inflated. A missing model leaves its column invisible rather than
    // removed, so the column still takes its space.
    for (int index = 0; index < columnCount; index++) {
      RankListModel rankModel = getRankModel(position, index);
      View view = View.inflate(this.rankFragment.getActivity(), R.layout.rank_list_item, null); //加载一个排行榜，包括title和下面的3个小的App
      layout.addView(view);
      if (rankModel != null) {//每一个排行榜对应一个holder
        RankCellViews holder = new RankCellViews(rankFragment, (byte) 0);
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) this.rankFragment.getActivity().getResources().getDimension(R.dimen.dp_20); //间距
        // Only columns after the first get the left margin, so the first column keeps its default
        // params with no gap.
        if (index != 0) {//如果不是第一个
          view.setLayoutParams(params); //设置左外边距
        }

        holder.container = (LinearLayout) view.findViewById(R.id.ll_rank_list_title);
        holder.count = (TextView) view.findViewById(R.id.btn_rank_list_more);
        holder.title = (TextView) view.findViewById(R.id.tv_rank_list_name);
        holder.title.getPaint().setShader(
            new LinearGradient(0, 0, 0, rankFragment.getResources().getDimensionPixelSize(R.dimen.sp_27),
                0xFFFEFEFE, 0xFFFFFFFF, Shader.TileMode.CLAMP)); //设置渐变的字体
        holder.title.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //设置软绘制
        holder.icon = (AsyncImageView) view.findViewById(R.id.aiv_rank_list_icon);
        // Columns 0, 1 and 2 each get their own title background. Any index above 1 falls to the
        // third.
        if (index == 0) { //第一个的背景
          holder.container.setBackgroundResource(R.drawable.rank_list_title1);
        } else if (index == 1) { //第二个的背景
          holder.container.setBackgroundResource(R.drawable.rank_list_title2);
        } else {//第三个的背景
          holder.container.setBackgroundResource(R.drawable.rank_list_title3);
        }

        holder.icon.setUrl(rankModel.icon);
        // Row 3 is kept for the "more" button, beyond tile rows 0 to 2, so its id never clashes
        // with a tile's id.
        holder.count.setId(RankListFragment.getItemViewId(rankFragment, position, index, 3));
        if (index == 2) {
          // Example: on page 0 the third button points right to 11414, the first button of page 1.
          holder.count.setNextFocusRightId(RankListFragment.getItemViewId(rankFragment, position + 1, 0, 3));
        } else if (index == 0 && position != 0) {
          // Page 0 gets no left link. On later pages the first column links back to the previous
          // page's third column.
          holder.count.setNextFocusLeftId(RankListFragment.getItemViewId(rankFragment, position - 1, 2, 3));
        }
        holder.count.setOnFocusChangeListener(new RankFocusListener(rankFragment, 1));
        holder.count.setOnClickListener(new ItemClickListener(rankFragment, 1)); // 处理点击
        // The tag carries the model to the "more" branch of ItemClickListener.
        holder.count.setTag(rankModel);
        holder.count.getPaint().setShader(
            new LinearGradient(0, 0, 0, holder.count.getMeasuredHeight(), 0xFFFFFFFF, 0xFF929EB4,
                Shader.TileMode.CLAMP));
        holder.count.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        holder.title.setText(rankModel.name);
        bindAppItem(view.findViewById(R.id.rl_rank_list_item_first), position, index, 0);
        bindAppItem(view.findViewById(R.id.rl_rank_list_item_second), position, index, 1);
        bindAppItem(view.findViewById(R.id.rl_rank_list_item_third), position, index, 2);

        holder.subtitle = (TextView) view.findViewById(R.id.tv_rank_list_rank_time);
        holder.subtitle.setText(rankModel.typeName);
      } else {
        view.setVisibility(View.INVISIBLE);
      }
    }
    // Keeps the largest position ever built. Destroying a page does not lower it.
    rankFragment.maxPageIndex = position > rankFragment.maxPageIndex ? position : rankFragment.maxPageIndex;
    layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    // The page is added to the container and also returned as the key, because isViewFromObject
    // matches a view to its key by identity.
    container.addView(layout);
    return layout;
  }

  /**
   * 从数据结构中获取，第index页的，第position个数据项目
   * @param index
   * @param position
   * @return RankListModel该页，该位置的数据
   */
  private RankListModel getRankModel(int index, int position) {
    // Page 1, column 2 maps to list index 1 * 3 + 2 = 5. An index past the end gives null.
    int realPost = index * columnCount + position;
    return rankFragment.rankList != null && rankFragment.rankList.size() > realPost ? rankFragment.rankList.get(realPost) : null;
  }
  
  

  /**
   * Columns per page, used by getCount, getRankModel and instantiateItem. The title backgrounds
   * and the cross-page focus links use fixed column numbers 0 to 2.
   */
  private final int columnCount = 3;
  private int iconWidth;
  private int iconHeight;
  private int cornerRadius;
  
  /**
   * 设置单个rankItem，即小的app
   * @param container
   * @param index
   * @param position
   * @param itemIndex
   */
  private void bindAppItem(View container, int index, int position, int itemIndex) {
    // Here index is the page and position is the column, matching getRankModel. itemIndex is the
    // tile row, 0 to 2.
    RankListModel rankModel = getRankModel(index, position);
    AppDetailsModel appDetails = null;
    // A list with fewer apps than itemIndex + 1 leaves this tile invisible.
    if (rankModel != null && rankModel.apps.context.size() > itemIndex) {
      appDetails = rankModel.apps.context.get(itemIndex);
    }
    if (appDetails != null) {
      View view = container.findViewById(R.id.rl_rank_list_item_item);
      RankItemHolder holder = new RankItemHolder(this.rankFragment, (byte) 0);
      holder.rankView = container.findViewById(R.id.vw_rank_list_rank_item_rank);
      holder.downloadView = (TextView) container.findViewById(R.id.tv_rank_list_download);
      holder.nameView = (TextView) container.findViewById(R.id.tv_rank_list_item_name);
      holder.iconView = (AsyncImageView) container.findViewById(R.id.aiv_rank_list_item_icon);
      holder.zanView = (TextView) container.findViewById(R.id.tv_rank_list_zan);
      holder.downloadView.setText(appDetails.downCount+ "");
      holder.nameView.setText(appDetails.name);
      holder.zanView.setText(appDetails.zanCount+ "");
      holder.iconView.setBitmapProcessor(new RoundCornerBitmapProcessor(iconHeight, iconWidth,
          cornerRadius));
      holder.iconView.setForceToPng(true);
      holder.iconView.setUrl(appDetails.getRightableIconUrl(iconHeight), R.drawable.app_icon_170);
      holder.appDetails = appDetails;

      // Tiles use the same id scheme as the "more" buttons, with rows 0 to 2, so tiles in the same
      // row on adjacent pages can be targeted directly.
      view.setId(RankListFragment.getItemViewId(rankFragment, index, position, itemIndex));
      view.setFocusable(true);
      view.setClickable(true);
      view.setFocusableInTouchMode(true);
      view.setOnClickListener(new ItemClickListener(rankFragment, 0)); // 处理点击
      view.setOnFocusChangeListener(new RankFocusListener(rankFragment, 0));
      // FocusUpdateHandler and ItemClickListener read this tag back to find the badge and the
      // package name.
      view.setTag(holder); //RankItemHolder互相绑定
      // Cross-page links keep the same row. For example, the row 1 tile in column 0 of page 2
      // points left to page 1, column 2, row 1.
      if (position == 0 && index != 0) {
        view.setNextFocusLeftId(RankListFragment.getItemViewId(rankFragment, index - 1, 2, itemIndex));
      }

      if (position == 2) {
        view.setNextFocusRightId(RankListFragment.getItemViewId(rankFragment, index + 1, 0, itemIndex));
      }

      // The badge follows the row, so the first tile carries the first-rank badge.
      switch (itemIndex) {
        case 0:
          holder.rankView.setBackgroundResource(R.drawable.rank_list_first_rank);
          break;
        case 1:
          holder.rankView.setBackgroundResource(R.drawable.rank_list_second_rank);
          break;
        case 2:
          holder.rankView.setBackgroundResource(R.drawable.rank_list_third_rank);
          break;

        default:
          break;
      }

    } else {
      // INVISIBLE keeps the tile's space in the column layout.
      container.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
