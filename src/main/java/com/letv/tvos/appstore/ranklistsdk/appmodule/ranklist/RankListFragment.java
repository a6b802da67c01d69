/*
 * Shows rank lists in a ViewPager as pages of three columns, with a focus frame and an overlay
 * container for badge shadows added after the layout's own children. onCreateView builds the
 * views, swaps in a fixed-duration scroller, wires the page and data-change listeners and starts
 * the request. RankListRequestListener then stores rankList and attaches RankPagerAdapter. The
 * package-level fields are state shared with the helper classes: focus moves go through message 0
 * on focusHandler, and updateChecking guards the store update check.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.letv.tvos.appstore.ranklistsdk.R;
import com.letv.tvos.appstore.ranklistsdk.application.activity.BaseFragment;
import com.letv.tvos.appstore.ranklistsdk.application.network.IRequest;
import com.letv.tvos.appstore.ranklistsdk.application.network.RequestMaker;
import com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.model.RankListModel;
import com.letv.tvos.appstore.ranklistsdk.widget.BackButton;
import com.letv.tvos.appstore.ranklistsdk.widget.FocusViewOnDraw;
import com.letv.tvos.appstore.ranklistsdk.widget.RankDetailViewPager;

import java.lang.reflect.Field;
import java.util.List;

@SuppressLint("NewApi")
public final class RankListFragment extends BaseFragment {

  private BackButton backButton;// 头部返回按钮
  private View leftArrow; // 左箭头
  private View rightArrow; // 右箭头
  RankDetailViewPager viewPager; // 容器
  RelativeLayout container; // 放置焦点投影的容器
  List<RankListModel> rankList; // 所有的排行榜数据
  RankPagerAdapter adapter;
  FocusViewOnDraw focusView; // 绘制焦点的View
  boolean updateChecking; // 是否正在检查更新
  int tickCount; // 焦点更新的次数
  boolean initialized = false;
  RankItemHolder focusedItem; // 当前获得焦点的应用

  static void setFocusedItem(RankListFragment fragment, RankItemHolder holder) {
    fragment.focusedItem = holder;
  }
  /**
   * Raised by RankPagerAdapter.instantiateItem to the highest page position built so far. Nothing
   * here lowers it.
   */
  int maxPageIndex = 0; // 实例化过的最大页
  
  /**
   * 动画插值器
   */
  private final Interpolator scrollInterpolator = new EaseOutQuintInterpolator(this);
  
  private final int firstIndex = 0;
  
  private final int secondIndex = 1;
  
  /**
   *  id的基础值,用于设置列表的ID
   */
  private final int idBase = 11200;
  
  /**
   * 请求排行榜数据
   * @param typeId
   * @param requestListener
   */
  final void loadRankList(int typeId, int requestListener) {
    // The loading view is shown before the request starts. RankListRequestListener hides it on
    // both success and failure.
    showLoading();
    IRequest<List<RankListModel>> request = RequestMaker.getInstance().getRankList(typeId,
        requestListener);
    request.setOnNetworkCompleteListener(new RankListRequestListener(this));
    request.start();
  }

  /**
   * 根据页、列和行计算控件的id
   */
  static int getItemViewId(RankListFragment fragment, int page, int column, int row) {
    // Example: page 0, column 2, row 1 gives 100 + 11200 + 30 + 2 = 11332. The "more" button uses
    // row 3, so page 1, column 0 gives 200 + 11200 + 10 + 4 = 11414. Ids stay unique while column
    // and row stay below 9.
    return (page + 1) * 100 + 11200 + (column + 1) * 10 + row + 1;
  }

  /**
   * 重写父类的点击方法
   */
  @Override
  public void onViewClick(View v) {
    if (v.getId() == R.id.vw_rank_list_arrow_left) {
      // ViewPager clamps the index, so pressing left on page 0 leaves the pager on page 0.
      viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    } else if (v.getId() == R.id.vw_rank_list_arrow_right) {
      viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    } else if (v.getId() == R.id.bb_backbutton) {
      getActivity().finish();
    }
  }

  /**
   * 返回一个创建成功的view，并加载数据
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout is inflated with no parent, so the container argument is not used. The focus
    // frame and overlay added below come after the layout's children.
    ViewGroup view = (ViewGroup) View.inflate(getActivity(), R.layout.fragment_ranking_list, null);
    backButton = (BackButton) view.findViewById(R.id.bb_backbutton);
    leftArrow = view.findViewById(R.id.vw_rank_list_arrow_left);
    rightArrow = view.findViewById(R.id.vw_rank_list_arrow_right);
    leftArrow.setOnClickListener(this);
    rightArrow.setOnClickListener(this);
    backButton.setTitle(getResources().getString(R.string.letvstore_rank_list));
    backButton.setOnClickListener(this);
    // 添加矩形焦点
    focusView = new FocusViewOnDraw(getActivity());
    focusView.setDelta(5);
    focusView.setInvisible();
    view.addView(focusView);
    focusView.setOnMoveListener(new FocusMoveListener(this, (byte) 0));
    // 放置焦点投影的容器
    this.container = new RelativeLayout(getActivity());
    this.container.setBackgroundColor(Color.TRANSPARENT);
    this.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT));
    view.addView(this.container);

    // 设置容器
    viewPager = (RankDetailViewPager) view.findViewById(R.id.vp_rank_list);

    try {
      // 为ViewPager的scroller设置动画时间
      Field field = ViewPager.class.getDeclaredField("mScroller");
      field.setAccessible(true);
      FixedDurationScroller scroller =
          new FixedDurationScroller(this, viewPager.getContext(), scrollInterpolator);
      field.set(viewPager, scroller);
      // The duration is set after the scroller is installed. Because the pager holds this same
      // object, the 500 ms applies to its page scrolls.
      scroller.setDuration(500); // 设置动画的时间
    } catch (Exception e) {
      Log.e("ViewPager", "", e);
    }
    viewPager.setOnPageChangeListener(new RankPageListener(this, (byte) 0));
    viewPager.setOnNotifyDataSetChangedListener(new DataSetChangedListener(this));
    // A count of 0 hides both arrows until data arrives.
    updateArrowVisibility(0, 0); //默认不显示箭头
    // These arguments go straight to RequestMaker.getRankList. ReloadDialogListener retries with
    // the same values.
    loadRankList(0, 3); //请求数据
    return view;
  }

  /**
   * 处理焦点更新的Handler
   */
  Handler focusHandler = new FocusUpdateHandler(this);

  /**
   * 更新左右箭头
   * @param index
   * @param count
   */
  void updateArrowVisibility(int index, int count) {
    // Example: index 1 of 3 pages shows both arrows, and index 2 of 3 hides the right arrow. A
    // count of 0 or 1 hides both.
    if (index < count - 1) { // 还有下一页
      rightArrow.setVisibility(View.VISIBLE);
    } else {
      rightArrow.setVisibility(View.INVISIBLE);
    }

    if (index == 0 || count <= 1) {
      leftArrow.setVisibility(View.INVISIBLE);
    } else {
      leftArrow.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onDestroyView() {
    // Drops any pending focus move so the handler does not reach the views after they are
    // destroyed.
    focusHandler.removeMessages(0);
    super.onDestroyView();
  }

}
