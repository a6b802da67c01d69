/*
 * Shows network search results in a grid, with a status area (an image container plus text) that
 * the grid uses as its empty view. A caller registers the view with the SearchManager singleton
 * and then calls startSearch. startSearch clears the adapter, shows a progress status and asks
 * SearchManager for one page of results. Results come back through OnSearchResultChanged, which
 * filters the items before handing them to the adapter. Status changes come back through
 * onSearchStatusChanged, which swaps the status image and text. Clicking an item opens a detail
 * popup, and closing that popup refreshes the grid.
 */
package com.renmetor.superlauncher.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.adapter.SearchAdapter;
import com.renmetor.superlauncher.model.SearchResult;
import com.renmetor.superlauncher.search.SearchManager;
import com.renmetor.superlauncher.util.DeviceUtil;
import com.renmetor.superlauncher.util.IMEUtil;
import com.renmetor.superlauncher.util.ReportLogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchGridView extends LinearLayout implements
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener,
		SearchManager.OnSearchResultChangedListener,
		SearchManager.OnSearchStatusChangedListener {

	private final String TAG = "SearchGridView";
	private Context mContext;
	private SearchResultGrid mSearchGridView;
	private LinearLayout mEmptyView;
	private SearchAdapter mSearchAdapter;
	private Dialog mGlobalSearchDialog;
	private RelativeLayout mEmptyImageContainer;
	private TextView mEmptyText;
	/**
	 * Number of results requested per network search, read from the searchPageSize integer
	 * resource in init.
	 */
	private int mPageSize;
	/**
	 * Stays -1 until an item is clicked; after that it holds the clicked adapter position.
	 */
	private int mSelectedPosition = -1;
	/**
	 * Holds the key after IMEUtil.filterString, even when filtering left it empty. It is left
	 * unchanged when startSearch gets an empty key or finds no network.
	 */
	private String mSearchKey;
	private ReportLogUtil mReportLogUtil;

	public SearchGridView(Context context) {
		this(context, null);
	}

	public SearchGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
		mReportLogUtil = ReportLogUtil.getInstance(context);
	}

	/**
	 * The layout is inflated into this view before any lookup, so each findViewById here resolves
	 * against the inflated tree. Because the image container is the grid's empty view, the status
	 * visuals show only while the adapter has no items.
	 */
	private void init() {
		mPageSize = getResources().getInteger(R.integer.searchPageSize);
		LayoutInflater.from(getContext()).inflate(R.layout.widget_searchgrid,
				this);
		mSearchGridView = (SearchResultGrid) findViewById(R.id.searchResultGrid);
		mEmptyView = (LinearLayout) findViewById(R.id.searchEmptyContainer);
		mEmptyImageContainer = (RelativeLayout) findViewById(R.id.searchEmptyImageContainer);
		mEmptyText = (TextView) findViewById(R.id.searchEmptyText);
		mSearchAdapter = new SearchAdapter(getContext());

		mSearchGridView.setAdapter(mSearchAdapter);
		mSearchGridView.setOnItemClickListener(this);
		mSearchGridView.setEmptyView(mEmptyImageContainer);

	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * 注册搜索结果观察者
	 */
	public void registerObserver() {
		// Both observers must be added for results and status updates to reach this view. Pair
		// each call with unregisterObserver so the singleton stops calling back into this view.
		SearchManager.getInstance().addSearchResultObserver(this);
		SearchManager.getInstance().addSearchStatusObserver(this);
	}

	public void setSelectionChangedListener(SearchResultGrid.SelectionChangedListener listener) {
		if (mSearchGridView != null) {
			mSearchGridView.setListener(listener);
		}
	}

	/**
	 * 注销搜索结果观察者
	 */
	public void unregisterObserver() {
		SearchManager.getInstance().removeSearchResultObserver(this);
		SearchManager.getInstance().removeSearchStatusObserver(this);
	}

	/**
	 * 开始搜索
	 * 
	 * @param key
	 *            搜索关键字
	 */
	public void startSearch(String key) {
		// Clearing runs first and cancels running tasks, so old results never mix with a new
		// search, even when the method returns early below.
		clearResults();
		// With no network, status 3 shows the network-disabled text and no request is made.
		if (!DeviceUtil.isNetworkConnected(getContext())) {
			onSearchStatusChanged(3);
			return;
		}
		// A null or empty key does nothing beyond the clearing above.
		if (!TextUtils.isEmpty(key)) {
			key = IMEUtil.filterString(key);
			mSearchKey = key;
			// Filtering can strip the key down to nothing. In that case pending tasks are
			// cancelled and status 4 blanks the status area instead of starting a search.
			if (TextUtils.isEmpty(key)) {
				SearchManager.getInstance().cancleAllTasks();
				onSearchStatusChanged(4);
			} else {
				// Status 1 is set before the request, so the spinner is already in place when
				// results arrive.
				onSearchStatusChanged(1);
				SearchManager.getInstance().doNetworkSearch(key, mPageSize);
			}
		}
	}

	/**
	 * 清空搜索
	 */
	public void clearResults() {
		SearchManager.getInstance().cancleAllTasks();
		mSearchAdapter.clearView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only clicks from the result grid open the detail popup, but the analytics event and
		// report below are sent for every click.
		if (parent == mSearchGridView) {
			SearchResult.Data data = mSearchAdapter.getItem(position);
			mSelectedPosition = position;
			if (data != null) {
				// The popup is anchored to the root view, and this view is passed to showWindow.
				// This class implements PopupWindow.OnDismissListener, whose onDismiss refreshes
				// the adapter.
				DetailPopupWindow dpw = DetailPopupWindow.getInstace(mContext,
						getRootView());
				dpw.setData(data);
				dpw.showWindow(this);

				if (mGlobalSearchDialog != null) {
					mGlobalSearchDialog.dismiss();
				}
			}
		}
		MobclickAgent.onEvent(mContext, "shPosterClick");
		String msg = "msgtype=tvaction&action=shPosterClick";
		mReportLogUtil.reportMsg(msg);
	}

	@Override
	public void OnSearchResultChanged(SearchResult result) {
		if (result != null) {

			// A status of -1 shows the sensitive-words message and leaves the adapter unchanged.
			if (result.status == -1) {
				onSearchStatusChanged(5);
				return;
			}
			// 每次更新数据，初始化选中的项目
			mSearchGridView.resetSelection();
			// The items collected in list are the ones removed, not the ones kept. An item is
			// dropped when its videoType is non-null and not "1". It is also dropped when its
			// videoType is null or "1", its pushFlag contains "5", and its payPlatform.tv is
			// non-empty. Examples: videoType "2" is dropped; videoType "1" with pushFlag "15" and
			// tv "x" is dropped; videoType "1" with pushFlag "1" is kept.
			if (result != null && result.data_list != null
					&& result.data_list.size() > 0) {
				List<SearchResult.Data> list = new ArrayList<SearchResult.Data>();
				for (int i = 0, len = result.data_list.size(); i < len; i++) {
					SearchResult.Data data = result.data_list.get(i);
					if (data.videoType != null && !data.videoType.equals("1")) {
						list.add(data);
					} else {
						if (data.pushFlag != null && data.pushFlag.contains("5")) {
							if (data.payPlatform != null && !TextUtils.isEmpty(data.payPlatform.tv)) {
								list.add(data);
							}
						}
					}
				}
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						// Removes each collected item from result.data_list itself, so the
						// caller's result object is filtered in place before it reaches the
						// adapter.
						result.data_list.remove(list.get(i));
					}
				}

			}

			// A non-null result reaches the adapter even when its list is null or has been
			// filtered down to nothing.
			mSearchAdapter.setNetSearchResult(result);
		}

		// Runs after every callback that does not return early, including a null result, so the
		// empty message appears once nothing is left to load.
		updateSearchStatus();

	}

	/**
	 * 根据结果更新搜索提示信息
	 */
	private void updateSearchStatus() {
		// The empty-result text appears only when the adapter is empty and SearchManager reports
		// that all tasks are done. While tasks remain, the current status, such as the spinner,
		// stays on screen.
		if (mSearchAdapter.getCount() <= 0
				&& SearchManager.getInstance().isAllTaskDone()) {
			onSearchStatusChanged(2);
		}
	}

	@Override
	public void onSearchStatusChanged(int status) {
		// Each call builds a fresh ImageView and replaces the container's children, so every
		// status leaves exactly one child (none for status 4). Each case pairs the container
		// content with a string resource for mEmptyText.
		ImageView image = new ImageView(getContext());
		switch (status) {
		case 3:
			image.setImageResource(R.drawable.empty_old);
			mEmptyImageContainer.removeAllViews();
			mEmptyImageContainer.addView(image);
			mEmptyText
					.setText(R.string.search_status_network_disabled);
			break;
		case 2:
			image.setImageResource(R.drawable.empty_old);
			mEmptyImageContainer.removeAllViews();
			mEmptyImageContainer.addView(image);
			mEmptyText
					.setText(R.string.search_status_empty);
			break;
		case 1:
			ProgressBar progressBar = new ProgressBar(getContext(), null,
					android.R.attr.progressBarStyle);
			progressBar.setIndeterminateDrawable(getResources().getDrawable(
					R.drawable.progressbar_anim));
			mEmptyImageContainer.removeAllViews();
			mEmptyImageContainer.addView(progressBar);
			mEmptyText
					.setText(R.string.search_status_searching);

			break;

		// Status 6 re-checks connectivity. When offline it reuses the status 3 branch, so the
		// network message takes priority over the generic error text.
		case 6:
			if (!DeviceUtil.isNetworkConnected(getContext())) {
				onSearchStatusChanged(3);
			} else {

				image.setImageResource(R.drawable.empty_old);
				mEmptyImageContainer.removeAllViews();
				mEmptyImageContainer.addView(image);
				mEmptyText
						.setText(R.string.search_status_error);

			}
			break;
		case 8:

			image.setImageResource(R.drawable.empty_old);
			mEmptyImageContainer.removeAllViews();
			mEmptyImageContainer.addView(image);
			mEmptyText
					.setText(R.string.search_status_exist_sensitive_word);
			break;
		case 5:
			image.setImageResource(R.drawable.empty_old);
			mEmptyImageContainer.removeAllViews();
			mEmptyImageContainer.addView(image);
			mEmptyText
					.setText(R.string.search_status_sensitive_words);
			break;
		// Status 4 empties both the image and the text, leaving a blank area.
		case 4:
			mEmptyImageContainer.removeAllViews();
			mEmptyText.setText("");
			break;
		// Any code not listed above, such as 7 or a negative value, shows the no-result text.
		default:
			image.setImageResource(R.drawable.empty_old);
			mEmptyImageContainer.removeAllViews();
			mEmptyImageContainer.addView(image);
			mEmptyText.setText(R.string.search_no_result);
			break;

		}

	}

	@Override
	public void onDismiss() {
		// Re-binds the grid items once the detail popup has closed.
		if (mSearchAdapter != null)
			mSearchAdapter.notifyDataSetChanged();
	}

}
