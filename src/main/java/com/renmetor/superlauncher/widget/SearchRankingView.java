/*
 * Shows one ranking list, chosen by an integer type, in a SearchResultGrid, and opens a detail
 * popup when an item is clicked. The data comes from the RankingListManager singleton.
 * loadListView and onRankingSearchChanged read its merged list for mType and feed the adapter.
 * Becoming visible registers this view as a manager listener after a one-second delay, and
 * becoming hidden unregisters it. An empty list shows a loading spinner, or asks UpdateService to
 * fetch that type at most once per 100 seconds.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.adapter.RankingListAdapter;
import com.renmetor.superlauncher.http.HttpRequestCallback;
import com.renmetor.superlauncher.model.RankingSearchList;
import com.renmetor.superlauncher.model.SearchResult;
import com.renmetor.superlauncher.search.RankingListManager;
import com.renmetor.superlauncher.service.UpdateService;
import com.renmetor.superlauncher.util.ReportLogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchRankingView extends LinearLayout implements
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, HttpRequestCallback,
        RankingListManager.RankingListChangeListener {
    private final String TAG = "SearchRankingView";

    private Context mContext;

    private SearchResultGrid mRankingListGridView;
    private RankingListAdapter mRankingListAdapter;

    private ReportLogUtil mReportLogUtil;

    private LinearLayout mEmptyView;
    private RelativeLayout mEmptyImageContainer;
    private TextView mEmptyText;

    /**
     * Set while an UpdateService request for an empty list is pending. MSG_UPDATE_REQUEST_FLAG
     * clears it 100000 ms after the request, so an empty list starts the service at most once
     * every 100 seconds.
     */
    private boolean mHasRquest = false;
    private final int MSG_UPDATE_REQUEST_FLAG = 1;
    private final int MSG_UPDATE_RANK_LIST = 2;

    /**
     * Read from the styleable type attribute (default 0) and changed by loadListView;
     * onRankingSearchChanged drops notices for any other type.
     */
    private int mType = 0;

    /**
     * Created without a Looper, so both messages run on the thread that constructs this view.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_REQUEST_FLAG: {
                mHasRquest = false;
                break;
            }
            case MSG_UPDATE_RANK_LIST:
                registerObserver();
                onRankingSearchChanged(mType);
                break;
            default:
                break;
            }
        }
    };

    public SearchRankingView(final Context ctx) {
        this(ctx, null);
    }

    public SearchRankingView(final Context ctx, final AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public SearchRankingView(final Context ctx, final AttributeSet attrs,
            final int defStyle) {
        super(ctx, attrs, defStyle);
        mContext = ctx;
        TypedArray a = ctx.obtainStyledAttributes(attrs,
                R.styleable.SearchRankingView, defStyle, 0);
        mType = a.getInt(R.styleable.SearchRankingView_type, 0);
        a.recycle();

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_search_rank_list, this);
        mRankingListGridView = (SearchResultGrid) findViewById(R.id.search_rank_list_grid);
        mRankingListGridView.setType(mType);
        mRankingListGridView.setOnItemClickListener(this);
        mReportLogUtil = ReportLogUtil.getInstance(getContext());

        mEmptyView = (LinearLayout) findViewById(R.id.empty_view);
        mEmptyImageContainer = (RelativeLayout) findViewById(R.id.rank_list_empty_view);
        mEmptyText = (TextView) findViewById(R.id.rank_list_empty_text);
    }

    public interface MoveListener {
        public void move();
    }

    public void setMoveListener(MoveListener listener) {
        mRankingListGridView.setMoveListener(listener);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown is true only when this view and every ancestor are visible. Removing the pending
        // message first means repeated changes leave a single load, run 1000 ms after the last
        // one.
        if (isShown()) {
            mHandler.removeMessages(MSG_UPDATE_RANK_LIST);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_RANK_LIST, 1000);
        } else {
            mHandler.removeMessages(MSG_UPDATE_RANK_LIST);
            // Hidden: cancel a load that has not run yet, and stop listening so a hidden view
            // ignores list changes.
            unregisterObserver();
        }
    }

    private void registerObserver() {
        RankingListManager.getInstance(getContext()).registerListener(this);
    }

    private void unregisterObserver() {
        RankingListManager.getInstance(getContext()).unregisterListener(this);
    }

    public void loadListView(int type) {
        // Rebuilds only on a type change or an empty grid; a repeat call with the same type on a
        // populated grid does nothing.
        if (mType != type || mRankingListGridView.getChildCount() <= 0) {
            mType = type;
            mRankingListGridView.setType(mType);
            List<RankingSearchList.RankingSearchInfo> list = RankingListManager.getInstance(
                    getContext()).getMergeList(mType);
            // One adapter is created on first use and kept; later calls only switch its type and
            // data.
            if (mRankingListAdapter == null) {
                mRankingListAdapter = new RankingListAdapter(getContext(), mType);
                mRankingListGridView.setAdapter(mRankingListAdapter);
            }
            if (!list.isEmpty()) {
                mEmptyImageContainer.removeAllViews();
                mEmptyText.setText("");
                mEmptyView.setVisibility(View.GONE);
                mRankingListGridView.setVisibility(View.VISIBLE);
                mRankingListAdapter.setType(mType);
                // equalsList skips the data reset and redraw when the merged list is unchanged.
                if (!mRankingListAdapter.equalsList(list)) {
                    mRankingListAdapter.setDataSource(list);
                    mRankingListAdapter.notifyDataSetChanged();
                }
            } else {
                mRankingListGridView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                // Empty list: a new spinner replaces whatever the empty-image container held, and
                // the loading text stays until a later call finds data.
                ProgressBar mProgressBar = new ProgressBar(getContext(), null,
                        android.R.attr.progressBarStyle);
                mProgressBar.setIndeterminateDrawable(getResources()
                        .getDrawable(R.drawable.progress_load_anim));
                mEmptyImageContainer.removeAllViews();
                mEmptyImageContainer.addView(mProgressBar);
                mEmptyText.setText(com.renmetor.filemanager.R.string.loading);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Each click is reported twice, as the shPosterClick analytics event and through
        // ReportLogUtil, before the popup opens.
        MobclickAgent.onEvent(mContext, "shPosterClick");
        String msg = "msgtype=tvaction&action=shPosterClick";
        mReportLogUtil.reportMsg(msg);
        RankingSearchList.RankingSearchInfo info = mRankingListAdapter.getItem(position);
        // Data is an inner class, so it is created through an outer SearchResult; dataType is
        // always 1 for ranking entries.
        SearchResult sr = new SearchResult();
        SearchResult.Data data = sr.new Data();
        data.src = info.src;
        data.aid = info.aid;
        data.dataType = 1;
        data.poster20 = info.poster20;
        data.categoryName = info.categoryName;
        // map the category name to its category id
        if(info.categoryName != null){
	        // Only these three exact names get an id ("1", "2" or "5"). Any other name, or a null
	        // one, leaves category unset.
	        if(info.categoryName.equals("电影")){
	        	data.category = "1";
        	}
        	else if(info.categoryName.equals("电视剧")){
        		data.category = "2";
        	}
        	else  if(info.categoryName.equals("动漫")){
        		data.category = "5";
        	}
        }
        DetailPopupWindow dpw = DetailPopupWindow.getInstace(mContext, getRootView());
        dpw.setData(data);
		dpw.showWindow(this);
    }

    /**
     * These HttpRequestCallback methods are empty; list data arrives through RankingListManager
     * instead.
     */
    @Override
    public void onStart(int requestCode) {
    }

    @Override
    public void onSuccess(int requestCode, String identifier, Object object) {
    }

    @Override
    public void onError(int requestCode, int errorCode) {
    }

    @Override
    public void onCancel(int requestCode) {
    }

    /**
     * Checks only that the merged list is non-empty. Unlike loadListView it never calls
     * setDataSource; it just shows the grid and asks the adapter to redraw. Does nothing before
     * the adapter exists.
     */
    public void refresh() {
        List<RankingSearchList.RankingSearchInfo> list = RankingListManager.getInstance(
                getContext()).getMergeList(mType);
        if (!list.isEmpty() && mRankingListAdapter != null
                && mRankingListGridView != null) {
            mRankingListGridView.setVisibility(View.VISIBLE);
            mRankingListAdapter.setType(mType);
            mRankingListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDismiss() {
        refresh();
    }
    
    @Override
    public void onRankingSearchChanged(int type) {
    	// Notices for other ranking types are ignored, so one manager can serve several views.
    	if (type != mType)
			return;
		
		List<RankingSearchList.RankingSearchInfo> list = RankingListManager.getInstance(getContext()).getMergeList(mType);
		if (mRankingListAdapter == null) {
			mRankingListAdapter = new RankingListAdapter(getContext(), mType);
			mRankingListGridView.setAdapter(mRankingListAdapter);
		}

		// Holds the list's monitor while testing it and handing it to the adapter.
		synchronized (list) {
			if (!list.isEmpty()) {
				mEmptyView.setVisibility(View.GONE);
				mRankingListGridView.setVisibility(View.VISIBLE);
				if (!mRankingListAdapter.equalsList(list)) {
                    mRankingListAdapter.setDataSource(list);
                    mRankingListAdapter.notifyDataSetChanged();
				}
			} else {
				// Types 0 to 4 each pick their own UpdateService action, and any other value uses
				// the last one. setClass makes the intent explicit. The flag stops a second empty
				// notice within 100 s from starting the service again.
				if (mHasRquest == false) {
					mHasRquest = true;
					Intent i = null;
					if (type == 0) {
						i = new Intent("com.renmetor.superlauncher.action.autoupdate.hotsearch");
					} else if (type == 1) {
						i = new Intent("com.renmetor.superlauncher.action.autoupdate.movieranking");
					} else if (type == 2) {
						i = new Intent("com.renmetor.superlauncher.action.autoupdate.soapoperaranking");
					} else if (type == 3) {
						i = new Intent("com.renmetor.superlauncher.action.autoupdate.animeranking");
					} else if (type == 4) {
						i = new Intent("com.renmetor.superlauncher.action.autoupdate.varietyranking");
					} else {
						i = new Intent("com.renmetor.superlauncher.action.autoupdate.youlikeranking");
					}

					i.setClass(mContext, UpdateService.class);
					mContext.startService(i);
					mHandler.sendEmptyMessageDelayed(MSG_UPDATE_REQUEST_FLAG,
							100000);
				}
			}
		}
	}

	@Override
	public void setOnHoverListener(OnHoverListener l) {
		// Installed on both the grid and this container, so hovering either one reaches the
		// listener.
		mRankingListGridView.setOnHoverListener(l);
		super.setOnHoverListener(l);
	}

    public void setListener(SearchResultGrid.SelectionChangedListener listener) {
        mRankingListGridView.setListener(listener);
    }

    /**
     * Clears the grid's remembered focus position so the next focus gain starts at item 0, then
     * scrolls back and selects the first item.
     */
    public void resetSelection() {
        mRankingListGridView.resetSelection();
        mRankingListGridView.smoothScrollToPositionFromTop(1, 0);
        mRankingListGridView.setSelection(0);
    }
    
    public void updateDisplayNO5Row(boolean display){
    	// Ignored before the first load creates the adapter; the setting is not stored for later.
    	if(mRankingListAdapter!=null)
    		mRankingListAdapter.updateDisplayNO5Row(display);
    	
    }
}
