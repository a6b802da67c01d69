/*
 * Drives a ranking overlay for TV-style navigation: a row of six category titles above a
 * SearchRankingView grid, plus a FocusView frame around the current title. The remembered title,
 * mFoucues, is the shared state. D-pad left and right move along the fixed order HotSearch, Movie,
 * SoapOpera, Anime, Variety, YouLike, swapping each title's icon and text colour. Gaining focus on
 * a title posts a delayed message that loads category index 0 to 5 into the grid. Up or Back on a
 * title leaves the overlay through SearchRankingListener, while Back inside the grid returns focus
 * to the remembered title. A click posts a message that re-posts itself until the listener reports
 * its animation has ended.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renmetor.superlauncher.R;

/**
 * Description:搜索框中热播浮层的自定义View
 * 
 */
public class SearchRankingListView extends FrameLayout implements
        View.OnClickListener, View.OnFocusChangeListener,
        SearchResultGrid.SelectionChangedListener {
    
    // 上下文
    private Context mContext = null;
    /**
     * The last title chosen, kept after focus moves into the grid so Back can return to it. It
     * stays null until a click, a left/right move, an Up key, updateFouces, getFouces or
     * initFoucesView sets it.
     */
    private View mFoucues = null;
    private TextView mTxtHotSearch = null;
    private TextView mTxtMovie = null;
    private TextView mTxtSoapOpera = null;
    private TextView mTxtAnime = null;
    private TextView mTxtVariety = null;
    private TextView mTxtYouLike = null;
    private SearchRankingView mHotSearchView = null;
    /**
     * Frame whose background switches between search_ranking_image_poster_focus and
     * search_ranking_image_poster_focus_outline. The first is used when focus leaves the titles;
     * the second when it is back on a title.
     */
    private FocusView mRankingFocusView = null;
    /**
     * Callbacks to the host: updateUI is called on each title click, and exitRankingList when the
     * overlay is left. isAnimationEnd gates the Up key, focus-driven reloads, exits and the
     * post-click update; a null listener is treated as animation finished.
     */
    public interface SearchRankingListener {
        public void updateUI();

        public void exitRankingList();

        public boolean isAnimationEnd();
    }

    private SearchRankingListener mSearchRankingListener = null;

    public SearchRankingListView(Context context) {
        this(context, null);
    }

    public SearchRankingListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRankingListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Every title gets this view as its click and focus listener, so focusing any title schedules
     * a grid reload. The grid's move callback is routed to onKeyBack, and its return value is
     * ignored there.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_movie, this);
        mTxtHotSearch = (TextView) findViewById(R.id.txtHotSearch);
        mTxtHotSearch.setOnClickListener(this);
        mTxtMovie = (TextView) findViewById(R.id.txtMovie);
        mTxtMovie.setOnClickListener(this);
        mTxtSoapOpera = (TextView) findViewById(R.id.txtSoapOpera);
        mTxtSoapOpera.setOnClickListener(this);
        mTxtAnime = (TextView) findViewById(R.id.txtAnime);
        mTxtAnime.setOnClickListener(this);
        mTxtVariety = (TextView) findViewById(R.id.txtVariety);
        mTxtVariety.setOnClickListener(this);
        mTxtYouLike = (TextView) findViewById(R.id.txtYouLike);
        mTxtYouLike.setOnClickListener(this);

        mHotSearchView = (SearchRankingView) findViewById(R.id.list_grid_content);
        mHotSearchView.setListener(this);
        mRankingFocusView = (FocusView) findViewById(R.id.focus_for_ranking);
        setFocusListener(this);

        mHotSearchView.setMoveListener(new SearchRankingView.MoveListener() {

            @Override
            public void move() {
                onKeyBack();
            }
        });
    }

    /**
     * The hover listener is set on the grid as well as on this view, so hovering over grid items
     * reaches the same handler.
     */
    @Override
    public void setOnHoverListener(OnHoverListener l) {
        mHotSearchView.setOnHoverListener(l);
        super.setOnHoverListener(l);
    }

    /**
     * 为左边的几个栏目设置焦点监听
     */
    public void setFocusListener(OnFocusChangeListener l) {
        mTxtHotSearch.setOnFocusChangeListener(l);
        mTxtMovie.setOnFocusChangeListener(l);
        mTxtSoapOpera.setOnFocusChangeListener(l);
        mTxtAnime.setOnFocusChangeListener(l);
        mTxtVariety.setOnFocusChangeListener(l);
        mTxtYouLike.setOnFocusChangeListener(l);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean isHandle = false;
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // While the host animation is still running, Up is swallowed so the overlay
                    // cannot exit halfway through.
                    if (mSearchRankingListener != null && !mSearchRankingListener.isAnimationEnd()) {
                        return true;
                    }
                    if (mTxtHotSearch.hasFocus()) {
                        handleUPKeyDown(mTxtHotSearch);
                        return true;
                    } else if (mTxtMovie.hasFocus()) {
                        handleUPKeyDown(mTxtMovie);
                        return true;
                    } else if (mTxtSoapOpera.hasFocus()) {
                        handleUPKeyDown(mTxtSoapOpera);
                        return true;
                    } else if (mTxtAnime.hasFocus()) {
                        handleUPKeyDown(mTxtAnime);
                        return true;
                    } else if (mTxtVariety.hasFocus()) {
                        handleUPKeyDown(mTxtVariety);
                        return true;
                    } else if (mTxtYouLike.hasFocus()) {
                        handleUPKeyDown(mTxtYouLike);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left on the first title and Right on the last are consumed so focus never
                    // leaves the title row sideways. On any other title, the current icon is set
                    // to its _n form, focus moves one step and the new title gets its _p icon. For
                    // example, Left on Anime un-highlights Anime and highlights SoapOpera.
                    if (mTxtHotSearch.hasFocus()) {
                        return true;
                    } else if (mTxtMovie.hasFocus()) {
                        setViewDrawableLeft(mTxtMovie,
                                R.drawable.search_ranking_icon_movie_n);
                        handleMoveUI(mTxtMovie, mTxtHotSearch);
                        setViewDrawableLeft(mTxtHotSearch,
                                R.drawable.search_ranking_icon_hotsearch_p);
                        return true;
                    } else if (mTxtSoapOpera.hasFocus()) {
                        setViewDrawableLeft(mTxtSoapOpera,
                                R.drawable.search_ranking_icon_soapopera_n);
                        handleMoveUI(mTxtSoapOpera, mTxtMovie);
                        setViewDrawableLeft(mTxtMovie,
                                R.drawable.search_ranking_icon_movie_p);
                        return true;
                    } else if (mTxtAnime.hasFocus()) {
                        setViewDrawableLeft(mTxtAnime,
                                R.drawable.search_ranking_icon_anime_n);
                        handleMoveUI(mTxtAnime, mTxtSoapOpera);
                        setViewDrawableLeft(mTxtSoapOpera,
                                R.drawable.search_ranking_icon_soapopera_p);
                        return true;
                    } else if (mTxtVariety.hasFocus()) {
                        setViewDrawableLeft(mTxtVariety,
                                R.drawable.search_ranking_icon_variety_n);
                        handleMoveUI(mTxtVariety, mTxtAnime);
                        setViewDrawableLeft(mTxtAnime,
                                R.drawable.search_ranking_icon_anime_p);
                        return true;
                    } else if (mTxtYouLike.hasFocus()) {
                        setViewDrawableLeft(mTxtYouLike,
                                R.drawable.search_ranking_icon_youlike_n);
                        handleMoveUI(mTxtYouLike, mTxtVariety);
                        setViewDrawableLeft(mTxtVariety,
                                R.drawable.search_ranking_icon_variety_p);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (mTxtHotSearch.hasFocus()) {

                        setViewDrawableLeft(mTxtHotSearch,
                                R.drawable.search_ranking_icon_hotsearch_n);
                        handleMoveUI(mTxtHotSearch, mTxtMovie);
                        setViewDrawableLeft(mTxtMovie,
                                R.drawable.search_ranking_icon_movie_p);
                        return true;
                    } else if (mTxtMovie.hasFocus()) {

                        setViewDrawableLeft(mTxtMovie,
                                R.drawable.search_ranking_icon_movie_n);
                        handleMoveUI(mTxtMovie, mTxtSoapOpera);
                        setViewDrawableLeft(mTxtSoapOpera,
                                R.drawable.search_ranking_icon_soapopera_p);
                        return true;
                    } else if (mTxtSoapOpera.hasFocus()) {

                        setViewDrawableLeft(mTxtSoapOpera,
                                R.drawable.search_ranking_icon_soapopera_n);
                        handleMoveUI(mTxtSoapOpera, mTxtAnime);
                        setViewDrawableLeft(mTxtAnime,
                                R.drawable.search_ranking_icon_anime_p);
                        return true;
                    } else if (mTxtAnime.hasFocus()) {

                        setViewDrawableLeft(mTxtAnime,
                                R.drawable.search_ranking_icon_anime_n);
                        handleMoveUI(mTxtAnime, mTxtVariety);
                        setViewDrawableLeft(mTxtVariety,
                                R.drawable.search_ranking_icon_variety_p);
                        return true;
                    } else if (mTxtVariety.hasFocus()) {

                        setViewDrawableLeft(mTxtVariety,
                                R.drawable.search_ranking_icon_variety_n);
                        handleMoveUI(mTxtVariety, mTxtYouLike);
                        setViewDrawableLeft(mTxtYouLike,
                                R.drawable.search_ranking_icon_youlike_p);
                        return true;
                    } else if (mTxtYouLike.hasFocus()) {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down is not consumed. It only switches the frame to the plain focus
                    // background, then falls through so the default dispatch moves focus.
                    if (mTxtHotSearch.hasFocus() || mTxtMovie.hasFocus()
                            || mTxtSoapOpera.hasFocus() || mTxtAnime.hasFocus()
                            || mTxtVariety.hasFocus() || mTxtYouLike.hasFocus()) {

                        mRankingFocusView
                                .setBackgroundResource(R.drawable.search_ranking_image_poster_focus);
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Back returns onKeyBack's result directly, so an unhandled Back (false) is
                    // not passed on to the default dispatch.
                    return onKeyBack();
            }
        }
        isHandle = super.dispatchKeyEvent(event);
        return isHandle;
    }

    /**
     * Returns true when it acts. If a title has focus, or in touch mode the remembered title
     * matches (titles may not hold focus there), the overlay is exited. If the grid has focus, its
     * selection is reset, focus goes back to the remembered title and the frame switches to the
     * outline. Otherwise it returns false so the caller can handle Back.
     */
    public boolean onKeyBack() {
        if (mTxtHotSearch.hasFocus()
                || (mFoucues == mTxtHotSearch && isInTouchMode())) {
            exitRankingList();
        } else if (mTxtMovie.hasFocus()
                || (mFoucues == mTxtMovie && isInTouchMode())) {
            exitRankingList();
        } else if (mTxtSoapOpera.hasFocus()
                || (mFoucues == mTxtSoapOpera && isInTouchMode())) {
            exitRankingList();
        } else if (mTxtAnime.hasFocus()
                || (mFoucues == mTxtAnime && isInTouchMode())) {
            exitRankingList();
        } else if (mTxtVariety.hasFocus()
                || (mFoucues == mTxtVariety && isInTouchMode())) {
            exitRankingList();
        } else if (mTxtYouLike.hasFocus()
                || (mFoucues == mTxtYouLike && isInTouchMode())) {
            exitRankingList();
        } else if (mHotSearchView.hasFocus()) {
            mHotSearchView.resetSelection();
            if (mFoucues != null) {
                mFoucues.requestFocus();
            }
            mRankingFocusView
                    .setBackgroundResource(R.drawable.search_ranking_image_poster_focus_outline);
        } else {
            return false;
        }
        return true;
    }

    public void setSearchRankingListener(SearchRankingListener listener) {
        this.mSearchRankingListener = listener;
    }

    /**
     * 栏目切换时，设置gridview显示的数据源
     */
    public void updateResultDisplay(int id) {
        mHotSearchView.setVisibility(View.VISIBLE);
        switch (id) {
            case R.id.txtHotSearch:
                mHotSearchView.loadListView(0);
                break;
            case R.id.txtMovie:
                mHotSearchView.loadListView(1);
                break;
            case R.id.txtSoapOpera:
                mHotSearchView.loadListView(2);
                break;
            case R.id.txtAnime:
                mHotSearchView.loadListView(3);
                break;
            case R.id.txtVariety:
                mHotSearchView.loadListView(4);
                break;
            case R.id.txtYouLike:
                mHotSearchView.loadListView(5);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectionChanged(boolean isFocused, int selectPosition) {
    }

    /**
     * Positions 0 to 5 map to the titles in row order. Any other value moves no focus, but the
     * grid selection reset and the outline frame are still applied.
     */
    @Override
    public void backToTitle(int position) {
        switch (position) {
            case 0:
                mTxtHotSearch.requestFocus();
                break;
            case 1:
                mTxtMovie.requestFocus();
                    break;
            case 2:
                mTxtSoapOpera.requestFocus();
                    break;
            case 3:
                mTxtAnime.requestFocus();
                    break;
            case 4:
                mTxtVariety.requestFocus();
                    break;
            case 5:
                mTxtYouLike.requestFocus();
                break;
            default:
                break;
        }
        mHotSearchView.resetSelection();
        mRankingFocusView
                .setBackgroundResource(R.drawable.search_ranking_image_poster_focus_outline);
    }

    /**
     * 更新焦点的View
     */
    public void updateFouces() {
        // On first use, Hot Search becomes both the focused view and the remembered title.
        if (mFoucues == null) {
            mTxtHotSearch.requestFocus();
            mFoucues = mTxtHotSearch;
        } else {
            mFoucues.requestFocus();
        }
    }

    /**
     * 提供焦点View
     */
	public View getFouces() {
        // Defaults the remembered title to Hot Search without requesting focus, so callers always
        // receive a non-null view.
        if (mFoucues == null) {
            mFoucues = mTxtHotSearch;
		}
        return mFoucues;
	}

    /**
     * 初始化焦点
     */
	public void initFoucesView() {

        // Shows the frame anchored to the remembered title and hides the grid's fifth row
        // (updateDisplayNO5Row(false)). It then highlights that title's icon and colour,
        // defaulting to Hot Search when none is remembered.
        mRankingFocusView.showRankinglistFocus();
        if (mFoucues == null) {
            mFoucues = mTxtHotSearch;
        }
		mRankingFocusView.setRankingAnthorView(mFoucues);
		mRankingFocusView.setVisibility(View.VISIBLE);
		updateDisplayNO5Row(false);
		setTitleFocus(mFoucues);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
        // Focus loss and focus gained during the host animation are ignored. Removing any pending
        // message debounces the reload: moving Movie to SoapOpera to Anime within 500 ms loads
        // only Anime (index 3). The title id travels in arg1.
        if ((mSearchRankingListener == null || mSearchRankingListener.isAnimationEnd())
                && hasFocus) {

            mHandler.removeMessages(MSG_UPDATE_RESULT);
            Message msg = mHandler.obtainMessage(MSG_UPDATE_RESULT, v.getId(),
                    0);
            mHandler.sendMessageDelayed(msg, 500L);
        }
    }

    public void clearRankingFocus() {
        mRankingFocusView
                .setBackgroundResource(R.drawable.search_ranking_image_poster_focus);
    }

    /**
     * 清除指定文字的图标
     */
    private void clearTitleFocus(View view) {
        if (view != null) {
            int id = view.getId();
            switch (id) {
                case R.id.txtHotSearch:
                    setViewDrawableLeft((TextView) view,
                            R.drawable.search_ranking_icon_hotsearch_n);
                    break;
                case R.id.txtMovie:
                    setViewDrawableLeft((TextView) view,
                            R.drawable.search_ranking_icon_movie_n);
                    break;
                case R.id.txtSoapOpera:
                    setViewDrawableLeft((TextView) view,
                            R.drawable.search_ranking_icon_soapopera_n);
                    break;
                case R.id.txtAnime:
                    setViewDrawableLeft((TextView) view,
                            R.drawable.search_ranking_icon_anime_n);
                    break;
                case R.id.txtVariety:
                    setViewDrawableLeft((TextView) view,
                            R.drawable.search_ranking_icon_variety_n);
                    break;
                case R.id.txtYouLike:
                    setViewDrawableLeft((TextView) view,
                            R.drawable.search_ranking_icon_youlike_n);
                    break;
                default:
                    break;
            }
            mHotSearchView.resetSelection();
            ((TextView) view).setTextColor(getResources().getColor(
                    R.color.search_content_title_nofoucs));
        }
    }

    /**
     * Expects a non-null TextView. Ids outside the six titles keep their icon but still receive
     * the selected text colour.
     */
    private void setTitleFocus(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.txtHotSearch:
                setViewDrawableLeft((TextView) view,
                        R.drawable.search_ranking_icon_hotsearch_p);
                break;
            case R.id.txtMovie:
                setViewDrawableLeft((TextView) view,
                        R.drawable.search_ranking_icon_movie_p);
                break;
            case R.id.txtSoapOpera:
                setViewDrawableLeft((TextView) view,
                        R.drawable.search_ranking_icon_soapopera_p);
                break;
            case R.id.txtAnime:
                setViewDrawableLeft((TextView) view,
                        R.drawable.search_ranking_icon_anime_p);
                break;
            case R.id.txtVariety:
                setViewDrawableLeft((TextView) view,
                        R.drawable.search_ranking_icon_variety_p);
                break;
            case R.id.txtYouLike:
                setViewDrawableLeft((TextView) view,
                        R.drawable.search_ranking_icon_youlike_p);
                break;
            default:
                break;
        }
        ((TextView) view).setTextColor(getResources().getColor(
                R.color.search_content_title_selected));
    }

    /**
     * Records the title before exiting, so a later updateFouces or initFoucesView returns to the
     * title that had focus.
     */
    private void handleUPKeyDown(View view) {
        mFoucues = view;
        exitRankingList();
    }

    /**
     * Focus moves to the target first, which fires onFocusChange and schedules the grid reload.
     * The frame is then anchored to the new title. The icons are swapped by the caller, not here.
     */
    private void handleMoveUI(TextView lastView, TextView targetView) {
        targetView.requestFocus();
        lastView.setTextColor(getResources().getColor(
                R.color.search_content_title_nofoucs));
        mRankingFocusView.showRankinglistFocus();
        mFoucues = targetView;
        mRankingFocusView.setRankingAnthorView(mFoucues);
        targetView.setTextColor(getResources().getColor(
                R.color.search_content_title_selected));
    }

    /**
     * 设置图标
     */
    private void setViewDrawableLeft(TextView textView, int resId) {
        // setCompoundDrawables draws using the drawable's existing bounds, so the bounds are first
        // set to the drawable's minimum width and height.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    private void exitRankingList() {
        // An exit during the host animation is dropped entirely. Otherwise the frame switches to
        // the plain focus background, the host is told to exit, and the grid's fifth row is shown
        // again.
        if (mSearchRankingListener == null ||mSearchRankingListener.isAnimationEnd()) {

            clearRankingFocus();
            if (mSearchRankingListener != null) {
                mSearchRankingListener.exitRankingList();
            }
            updateDisplayNO5Row(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The previously remembered title is un-highlighted before the clicked title replaces it.
        // The grid update waits for MSG_ANIMATION_END, posted 50 ms later.
        clearTitleFocus(mFoucues);
        mFoucues = v;
        if (mSearchRankingListener != null) {
            mSearchRankingListener.updateUI();
        }
        mHandler.sendEmptyMessageDelayed(MSG_ANIMATION_END, 50L);
    }

    public void refresh() {
        if (mHotSearchView != null) {
            mHotSearchView.refresh();
        }

    }

    /**
     * 设置第五行Item可见属性
     * 
     * @param visiablity
     *            是否显示第五行
     */
    public void updateDisplayNO5Row(boolean visiablity) {
        mHotSearchView.updateDisplayNO5Row(visiablity);
    }

    /**
     * what codes for mHandler. Only MSG_UPDATE_RESULT is cancelled before re-posting, in
     * onFocusChange.
     */
    private static final int MSG_UPDATE_RESULT = 1;

    private static final int MSG_ANIMATION_END = 0;

    /**
     * Bound to the looper of the thread that builds this view, so both messages run on that
     * thread.
     */
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_RESULT:
                    updateResultDisplay(msg.arg1);
                    break;
                case MSG_ANIMATION_END:
                    // If the animation is still running, the message re-posts itself every 250 ms.
                    // For example, when isAnimationEnd first turns true 600 ms after a click, the
                    // checks at 50, 300 and 550 ms fail and the update runs at about 800 ms.
                    // mFoucues was set by onClick before this message was posted.
                    if (mSearchRankingListener == null || mSearchRankingListener.isAnimationEnd()) {

                        updateResultDisplay(mFoucues.getId());
                        setTitleFocus(mFoucues);
                        mRankingFocusView.showRankinglistFocus();
                        mRankingFocusView.setRankingAnthorView(mFoucues);
                        mRankingFocusView.setVisibilityInTouchMode(View.VISIBLE);
                    }else {
                        mHandler.sendEmptyMessageDelayed(
                                MSG_ANIMATION_END, 250L);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
