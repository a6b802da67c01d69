/*
 * Shows the detail page for one video inside the popup. updateUI fills in the title, year,
 * category, director, area, type, rating and a rounded poster, then either builds the episode list
 * locally or requests it. updateEpisode splits the episodes into a first list of three and a
 * second list holding the rest. The ListView shows one list at a time: a visible txtLay marks
 * first-list mode, and notifyLayout switches modes by swapping the adapter data, the list height
 * and the arrow margins. Key presses, vertical drags and arrow clicks all call notifyLayout, and
 * item clicks map the row back into the joined list to start playback.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.renmetor.superlauncher.adapter.DetailOtherAdapter;
import com.renmetor.superlauncher.http.HttpRequestFactory;
import com.renmetor.superlauncher.http.flvcd.FLVCDTask;
import com.renmetor.superlauncher.model.VideoDetailInfo;
import com.renmetor.superlauncher.model.VideoDetailInfo.VideoBean;
import com.renmetor.superlauncher.search.SearchManager;
import com.renmetor.superlauncher.util.NetworkCheckUtil;
import com.renmetor.superlauncher.util.QSPToast;
import com.renmetor.superlauncher.util.RoundCornerUtil;
import com.renmetor.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class DetailOtherLayout extends DetailBaseClass {
    private final String TAG = "DetailMoveLayout";
    /**
     * Holds the first three episodes, or the whole list when there are three or fewer; this list
     * is shown while txtLay is visible.
     */
    private List<com.renmetor.superlauncher.model.VideoDetailInfo.VideoBean> videoList1 = new ArrayList<com.renmetor.superlauncher.model.VideoDetailInfo.VideoBean>();
    /**
     * Holds the episodes after the first three. It stays null when no list with more than three
     * entries has arrived, which the arrow, key and touch handlers check before switching to it.
     */
    private List<com.renmetor.superlauncher.model.VideoDetailInfo.VideoBean> videoList2;
    private DetailOtherAdapter adapter;
    private List<VideoDetailInfo> episodeList;
    /**
     * List height set by notifyLayout, and zero until the first mode switch; onScroll uses it to
     * choose how many visible rows mean the whole list fits.
     */
    private int listViewH = 0;
    private Context mCon;
    
    private FrameLayout mBackLayout;
    private LinearLayout mConterLayout;
    ArrayList<TextView> list = new ArrayList<TextView>();
    private AQuery mAQuery;

    private LinearLayout progressLayout;
    private TextView progressTxt;
    private ProgressBar progress;
    private FocusView focusView;
    
    private TextView title, c_title, area, score, type, direct;
    private RatingBar bar;
    private ListView listView;
    private ImageView arrow_up, arrow_down;
    private RelativeLayout txtLay;

    public DetailOtherLayout(Context context) {
        this(context, null, 0);
    }

    
    public DetailOtherLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCon = context;
        mAQuery= new AQuery(this);
        // Inflates the layout resource directly into this view, so the findViewById calls below
        // find its children.
        inflate(context, 2130903096, this);
        progressLayout = (LinearLayout) findViewById(R.id.linear_movie_view_progress);
        progressTxt = (TextView) findViewById(R.id.loading_txt);
        progress = (ProgressBar) findViewById(R.id.detail_progressbar);
        
        focusView = (FocusView)findViewById(R.id.focus_view);
        title = (TextView)findViewById(R.id.title);
        c_title = (TextView) findViewById(R.id.c_title);
        area = (TextView) findViewById(R.id.area);
        score = (TextView) findViewById(R.id.score);
        type = (TextView) findViewById(R.id.type);
        direct = (TextView) findViewById(R.id.direct);
        bar = (RatingBar)findViewById(R.id.item_ratingBar); 
        
        listView = (ListView) findViewById(R.id.listview);
        arrow_up = (ImageView) findViewById(R.id.arrow_up);
        arrow_down = (ImageView) findViewById(R.id.arrow_down);
        txtLay = (RelativeLayout) findViewById(R.id.txt_lay);
        
        mBackLayout = (FrameLayout) findViewById(R.id.linear_movie_view);
        mConterLayout = (LinearLayout)findViewById(R.id.detail_main);
        // Consuming every touch on the content area keeps it from reaching the backdrop, whose
        // listener closes the popup.
        mConterLayout.setOnTouchListener(new OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
            
        });
        // Touches that reach the backdrop close the popup; returning false lets the event carry
        // on.
        mBackLayout.setOnTouchListener(new OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DetailPopupWindow.closeWindow();
                return false;
            }
            
        });

        //listview的item没有分割线
        listView.setDivider(null);
        // 添加监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Clicks within 2000 ms of the last accepted click are ignored. Only the first
                // ignored click shows a toast, because clickFlage stays cleared until the next
                // accepted click.
                if (System.currentTimeMillis() - onClickTime > 2000) {
                    
                    VideoBean vb;
                    // The row position indexes whichever list is currently shown.
                    if (txtLay.getVisibility() == View.VISIBLE) {
                        vb = videoList1.get(arg2);
                    } else {
                        vb = videoList2.get(arg2);
                    }

                    if (NetworkCheckUtil.checkNetWork(mCon)) {
                        if (vb == null || TextUtils.isEmpty(vb.url)) {
                            QSPToast.makeText(getContext(), 2131493388, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            boolean online = false;
                            // Both lists are joined so that FLVCDTask receives the whole episode
                            // sequence plus the index of the chosen episode.
                            List<com.renmetor.superlauncher.model.VideoDetailInfo.VideoBean> bean = new ArrayList<com.renmetor.superlauncher.model.VideoDetailInfo.VideoBean>();
                            if (videoList1 != null && videoList1.size() > 0) {
                                bean.addAll(videoList1);
                            }
                            if (videoList2 != null && videoList2.size() > 0) {
                                bean.addAll(videoList2);
                            }
                            if (txtLay.getVisibility() == View.VISIBLE) {

                                // parseUrl picks the path: true sends the URL through FLVCDTask on
                                // the shared pool, false opens it in the web player.
                                online = SearchManager.getInstance().parseUrl(bean.get(arg2).url);

                                if (online) {
                                    new FLVCDTask(arg2, bean, format, DetailOtherLayout.this)
                                            .executeOnExecutor(mThreadPool, (Void) null);
                                } else {
                                    openWebPlayer(bean.get(arg2).url);
                                }
                            } else {

                                // In second-list mode a row sits three places further on in the
                                // joined list. With three episodes in videoList1, row 0 maps to
                                // index 3, the first entry of videoList2.
                                online = SearchManager.getInstance().parseUrl(bean.get(arg2 + 3).url);

                                if (online) {
                                    new FLVCDTask(arg2 + 3, bean, format, DetailOtherLayout.this)
                                            .executeOnExecutor(mThreadPool, (Void) null);
                                } else {
                                    openWebPlayer(bean.get(arg2 + 3).url);
                                }

                            }

                        }
                    } else {
                        QSPToast.makeText(getContext(), 2131493492, Toast.LENGTH_LONG).show();
                    }
                    // Only accepted clicks restart the 2000 ms window.
                    onClickTime = System.currentTimeMillis();
                    clickFlage = true;
                } else if (clickFlage) {
                    QSPToast.makeText(getContext(), 2131493068, Toast.LENGTH_LONG).show();
                    clickFlage = false;
                }

            }

        });

        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // For the first row, clearing and then setting the title's selected state again
                // restarts its marquee, since marquee scrolling depends on selection.
                if (arg2 == 0) {
                    View view = arg1.findViewById(R.id.title);
                    view.setSelected(false);
                    view.setSelected(true);
                }
                showFocusView(arg1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // In first-list mode nothing lies above, so the up arrow is hidden; the down arrow
                // appears only when a second list has entries.
                if (txtLay.getVisibility() == View.VISIBLE) {
                    // 隐藏上箭头
                    arrow_up.setVisibility(View.INVISIBLE);
                    // 展现下箭头
                    if (videoList2 != null && videoList2.size() > 0) {
                        arrow_down.setVisibility(View.VISIBLE);
                    } else {
                        arrow_down.setVisibility(View.INVISIBLE);
                    }

                } else {
                    arrow_up.setVisibility(View.VISIBLE);

                    // The down arrow hides once the last row is visible and the visible count is
                    // below a threshold: 5 before any mode switch, 7 after. For example, 4 rows
                    // visible from row 0 out of 4 gives 0 + 4 == 4 and 4 < 5, so the arrow hides.
                    if (listViewH == 0) {
                        if ((visibleItemCount + firstVisibleItem == totalItemCount) && visibleItemCount < 5) {
                            arrow_down.setVisibility(View.INVISIBLE);
                        } else {
                            arrow_down.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if ((visibleItemCount + firstVisibleItem == totalItemCount) && visibleItemCount < 7) {
                            arrow_down.setVisibility(View.INVISIBLE);
                        } else {
                            arrow_down.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        });

        listView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // DPAD_UP on row 0 of the second list returns to the first list. DPAD_DOWN on row
                // 2, the last of the three, moves to the second list when it has entries.
                // Returning false leaves normal key handling to the list.
                if (listView.getSelectedItemPosition() == 0 && txtLay.getVisibility() != View.VISIBLE) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        notifyLayout(true);
                    }
                } else if (txtLay.getVisibility() == View.VISIBLE
                        && listView.getSelectedItemPosition() == 2
                        && videoList2 != null && videoList2.size() > 0
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    notifyLayout(false);
                }

                return false;
            }

        });

        listView.setOnTouchListener(new OnTouchListener() {

            // Y position of the last ACTION_DOWN, used to measure how far the finger has dragged.
            float startEventY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startEventY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // An upward drag of more than 80 px in first-list mode (up arrow hidden) opens
                    // the second list. A downward drag of more than 80 px at the top of the second
                    // list returns to the first. Returning false keeps normal scrolling.
                    if (!arrow_up.isShown() && videoList2 != null && videoList2.size() > 0
                            && (startEventY - event.getY()) > 80) {
                        notifyLayout(false);
                    } else if (arrow_up.isShown() && listView.getFirstVisiblePosition() == 0
                            && (event.getY() - startEventY) > 80) {
                        notifyLayout(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    break;
                }

                return false;
            }
        });

        arrow_up.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // At the top of the second list the up arrow returns to the first list. Otherwise
                // it scrolls back five row heights, or to row 0 when fewer than five rows lie
                // above; for example, first visible 3 gives 3 - 5 = -2, so it scrolls to 0.
                if (listView.getFirstVisiblePosition() == 0) {
                    notifyLayout(true);
                } else {
                    if ((listView.getFirstVisiblePosition() - 5) <= 0) {
                        listView.smoothScrollToPosition(0);
                    } else {
                        // The row height is read from the first visible child, so all rows are
                        // treated as the same height.
                        listView.smoothScrollBy(-5 * listView.getChildAt(0).getHeight(), 500);
                    }

                }
            }
        });

        arrow_down.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A hidden up arrow means first-list mode, so the down arrow switches to the
                // second list instead of scrolling.
                if (!arrow_up.isShown()) {
                    notifyLayout(false);
                } else {
                    // Scrolls straight to the last row when it is within five rows of the last
                    // visible one; otherwise it scrolls five row heights down.
                    if ((listView.getLastVisiblePosition() + 5) >= adapter.getCount() - 1) {
                        listView.smoothScrollToPosition(adapter.getCount() - 1);
                    } else {

                        listView.smoothScrollBy(+5 * listView.getChildAt(0).getHeight(), 500);

                    }

                }
            }
        });

    }

    /**
     * Switches between the two modes. True shows txtLay and videoList1 with the arrow margins
     * cleared; false hides txtLay and shows videoList2 with margins taken from dimensions. Each
     * call also sets the list height, which onScroll reads through listViewH, and needs the
     * adapter that updateEpisode creates.
     */
    private void notifyLayout(boolean isVisible) {
        if (isVisible) {
            txtLay.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) arrow_up.getLayoutParams();
            rlp.topMargin = 0;
            rlp.bottomMargin = 0;
            arrow_up.setLayoutParams(rlp);

            listViewH = (int) getResources().getDimension(2131296629);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = listViewH;
            listView.setLayoutParams(params);
            adapter.setList(videoList1);
            adapter.notifyDataSetChanged();
            // Outside touch mode, the selection and focus frame move after 100 ms, so the list has
            // laid out the swapped rows before getChildAt reads them. Row 2 is the last of the
            // three first-list rows.
            if (!listView.isInTouchMode()) {
                listView.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        listView.setSelection(2);
                        focusView.setDetailOtherAnthorView(listView.getChildAt(2));
                    }
                }, 100);
            }
        } else {
            txtLay.setVisibility(View.GONE);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) arrow_up.getLayoutParams();
            rlp.topMargin = (int) getResources().getDimension(2131296628);
            rlp.bottomMargin = (int) getResources().getDimension(2131296627);
            arrow_up.setLayoutParams(rlp);

            listViewH = (int) getResources().getDimension(2131296605);
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = listViewH;
            listView.setLayoutParams(params);
            adapter.setList(videoList2);
            adapter.notifyDataSetChanged();
            if (!listView.isInTouchMode()) {
                listView.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Focus goes to the first row of the second list.
                        listView.setSelection(0);
                        focusView.setDetailOtherAnthorView(listView.getChildAt(0));
                    }
                }, 100);
            }
        }

    }

    //点击或者滑动listview的item项，移动焦点
    private void showFocusView(View view){
        // If the focus frame is already on screen it moves to the row. Otherwise a posted runnable
        // gives it its highlight and anchor once the row has been laid out.
        if(focusView.isShown()){
            focusView.moveDetailOther(view);
        }else{
            final View tview = view;
            tview.post(new Runnable() {

                @Override
                public void run() {
                    focusView.setBackgroundResource(com.letv.R.drawable.focus_highlight);
                    focusView.setDetailOtherAnthorView(tview);
                    
                }
            });
        }

    }
    
    
    /**
     * Stores the detail in the shared detailInfo and fills the header from it together with the
     * search item in data. Fields that are null or empty fall back to one shared string resource.
     */
    public void updateUI(VideoDetailInfo info) {
        detailInfo = info;
        if (detailInfo != null) {
            // 隐藏加载状态
            progressLayout.setVisibility(View.GONE);
            // 设置titile

            title.setText("" + detailInfo.name);
            title.setSelected(true);
            // The year is added only when present: with a year the text reads "(year  category)",
            // without one just "(category)".
            if (detailInfo.getYear() != null && detailInfo.getYear().length() > 0) {
                c_title.setText("(" + detailInfo.getYear() + "  " + data.categoryName + ")");
            } else {
                c_title.setText("(" + data.categoryName + ")");
            }

            if (detailInfo.directoryName != null && !detailInfo.directoryName.equals("")) {
                direct.setText(detailInfo.directoryName);
            } else if (detailInfo.starring != null && !detailInfo.starring.equals("")) {
                direct.setText(detailInfo.starringName);
            } else {
                direct.setText(mCon.getResources().getString(2131493719));
            }

            if (detailInfo.areaName != null && !detailInfo.areaName.equals("")) {
                area.setText(detailInfo.areaName);
            } else {
                area.setText(mCon.getResources().getString(2131493719));
            }

            if (detailInfo.subCategoryName != null && !detailInfo.subCategoryName.equals("")) {
                type.setText(detailInfo.subCategoryName);
            } else {
                type.setText(mCon.getResources().getString(2131493719));
            }
            // A negative rating hides both the score and the bar. Otherwise the bar shows half the
            // score, so 8 becomes 4 stars.
            if (detailInfo.rating >= 0) {
                score.setText("  "+detailInfo.rating);
                bar.setRating(detailInfo.rating/2);
                score.setVisibility(View.VISIBLE);
                bar.setVisibility(View.VISIBLE);
            }else{
                score.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.INVISIBLE);
            }
            
            ImageOptions option = new ImageOptions();
            option.round = 10;
            AQuery aquery = mAQuery.id(R.id.img_movie_view);
            // The poster is fetched through AQuery with memory and file caching on. The callback
            // scales the bitmap and rounds its corners with a radius of 10 before showing it.
            aquery.image(data.poster20, true, true, 0, 0, new BitmapAjaxCallback(){
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm,
                        AjaxStatus status) {
                    Bitmap roundCornerBimap = RoundCornerUtil.toRoundCorner(RoundCornerUtil.scaleBitmap(bm), option.round);
                    iv.setImageBitmap(roundCornerBimap);
                }});

            // dataType 1 has episodes. With src "1", a videoList already in the detail is used
            // directly, and otherwise an episode query is built; other sources query by aid and
            // subSrc. The request is then issued, and its result arrives in onSuccess with code
            // 23.
            if (detailInfo.dataType == 1) {

                String episode = "";
                if (detailInfo.src != null && detailInfo.src.equals("1")) {
                    if (detailInfo.videoList != null && detailInfo.videoList.size() > 0) {
                        updateEpisode(detailInfo.videoList);
                    } else {
                        episode = openApi() + "/cbase/q/website?sk=vrs_a_" + detailInfo.aid
                                + "_letv&vls=10&pn=1&ps=500";
                    }

                } else {
                    episode = openApi() + "/cbase/q/website?sk=leso_a_" + detailInfo.aid + "_"
                            + detailInfo.subSrc;

                }

                HttpRequestFactory.createEpisodeHttpRequest(this, episode);
            } else {
                // For other data types, src "1" becomes a single playable entry whose page URL
                // uses vid when dataType is 2 and sid otherwise. Other sources get no list.
                if (detailInfo.src != null && detailInfo.src.equals("1")) {

                    ArrayList<com.renmetor.superlauncher.model.VideoDetailInfo.VideoBean> list = new ArrayList<VideoBean>();
                    VideoBean vb = new VideoBean();
                    vb.name = detailInfo.name;

                    if (detailInfo.dataType == 2) {
                        vb.url = "http://www.letv.com/ptv/vplay/" + detailInfo.vid + ".html";
                    } else {
                        vb.url = "http://www.letv.com/ptv/vplay/" + detailInfo.sid + ".html";
                    }
                    list.add(vb);
                    updateEpisode(list);
                }
            }
        }

    }
    
    /**
     * Builds the list state and a new adapter showing videoList1. With more than three episodes,
     * the given list becomes videoList2 and its first three entries move into videoList1, so 10
     * episodes give 3 and 7. Otherwise the list becomes videoList1 as is and videoList2 is left
     * unchanged; a null list changes nothing.
     */
    public void updateEpisode(List<VideoDetailInfo.VideoBean> list){
        if (list != null){
            if (list.size() > 3) {
                // videoList2 is the caller's list itself, so the removals below shorten that list.
                videoList2 = list;

                videoList1.add(videoList2.remove(0));
                videoList1.add(videoList2.remove(0));
                videoList1.add(videoList2.remove(0));

            } else {
                videoList1 = list;
            }

            adapter = new DetailOtherAdapter(mCon);
            adapter.setList(videoList1);
            listView.setAdapter(adapter);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public void onSuccess(int requestCode, String identifier, Object object) {
        // Code 22 delivers the video detail and code 23 the episode sources; a result of the wrong
        // type is caught and printed rather than crashing.
        switch (requestCode) {
            case 22:

                try {
                    updateUI((VideoDetailInfo) object);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
            case 23:
                try {
                    episodeList = (ArrayList<VideoDetailInfo>) object;
                    // Relies on detailInfo from the earlier code 22 result. Source "1" takes the
                    // first entry's episodes. Other sources take the episodes of the first entry
                    // whose site equals subSrc, and none when nothing matches.
                    if (detailInfo.src != null && detailInfo.src.equals("1")) {
                        if (episodeList != null && episodeList.size() > 0) {
                            updateEpisode(episodeList.get(0).videoList);
                        }

                    } else {
                        String orgin = detailInfo.subSrc;
                        if (episodeList != null) {
                            for (int i = 0; i < episodeList.size(); i++) {
                                if (orgin.equals(episodeList.get(i).site)) {

                                    updateEpisode(episodeList.get(i).videoList);
                                    break;
                                }
                            }

                        }
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int requestCode, int errorCode) {
        // Any request failure replaces the loading text shown in the progress layout.
        progressTxt.setText(getResources().getString(2131493481));
    }

}
