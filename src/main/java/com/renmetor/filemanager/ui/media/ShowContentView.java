/*
 * Wraps one FileGridView inflated by init, plus a focus highlight and a play-record view looked up
 * in a parent view the caller passes in. Most methods forward to the grid and return fixed
 * defaults, or do nothing, until init has run. adjustView is the main entry point: it picks a
 * centred record grid, an icon grid or a single-column list, sets the highlight offsets, grid
 * geometry and item layout, then reloads the adapter and restores the selection. Call init before
 * the listener setters, and call setAdapter before adjustView.
 */
package com.renmetor.filemanager.ui.media;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.letv.widget.LetvFocusView;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.ui.media.adapter.BaseListAdapter;

import java.util.ArrayList;

public class ShowContentView extends LinearLayout{
    /**
     * Kept apart from the grid so changeLayout can reattach it. init does not attach it, so an
     * adapter set before init reaches the grid only through changeLayout.
     */
    private BaseListAdapter mAdapter;
    private FileGridView mGridView;
    private int[] mAnimBeginPos;
    private LetvFocusView mLetvFocusView;
    private boolean mCanStartAnim = true;
    public View mPlayRecordedView;
    /**
     * Starts at 0; 1 means the record grid with two or fewer items, 2 the record grid with more, 3
     * icon or list mode. The item layout and selection are reset only when 1 or 2 changes.
     */
    protected int mLastListTyp;
    public ShowContentView(Context context, AttributeSet attr) {
        super(context, attr);
    }
    
    /**
     * Stores the adapter always, but attaches it to the grid only if init has already run.
     */
    public void setAdapter(BaseListAdapter adapter){
        mAdapter  = adapter;
        if(mGridView!=null){
            mGridView.setAdapter(adapter);
        }
    }
    
    /**
     * This and the following listener setters are silently dropped when called before init.
     */
    public void setCustomOnItemLongClickListener(AdapterView.OnItemLongClickListener listener){
        if(mGridView!=null){
            mGridView.setOnItemLongClickListener(listener);
        }
    }
    
    public void setCustomOnKeyListener(OnKeyListener listener){
        if(mGridView!=null){
            mGridView.setOnKeyListener(listener);
        }
    }
    
    public void setCustomOnItemClickListener(AdapterView.OnItemClickListener listener){
        if(mGridView!=null){
            mGridView.setOnItemClickListener(listener);
        }
    }
    
    public void setCustomOnSelectionChangedListener(FileGridView.ChangeSelectionListener listener){
        if(mGridView!=null){
            mGridView.setListener(listener);
        }
    }
    
    public void canStartAnim(boolean canStartAnim){
        mCanStartAnim = canStartAnim;
    }
    
    /**
     * The parent view must contain the focusview and play_recorded_view ids. The grid is inflated
     * with no root, so addView gives it default LinearLayout params, which setGridColumns later
     * edits. removeAllViews keeps repeated calls to one grid.
     */
    public void init(View view){
        mLetvFocusView = (LetvFocusView)view.findViewById(R.id.focusview);
        LayoutInflater inflate  = LayoutInflater.from(getContext());
        mPlayRecordedView = view.findViewById(R.id.play_recorded_view);
        mGridView = (FileGridView)inflate.inflate(R.layout.media_filegridview, null);
        mGridView.setGridFocus(view);
        removeAllViews();
        addView(mGridView);
    }
    
    /**
     * Setting the same adapter again makes the grid rebuild its item views with the new layout id.
     */
    private void changeLayout(int mLayouTId){
        mAdapter.changeLayout(mLayouTId);
        mGridView.setAdapter(mAdapter);
    }
    
    /**
     * The flag is set before the layout change so the rebuilt views see it.
     */
    private void changeLayout(int mLayouTId,boolean isLess){
        mAdapter.setIsLess(isLess);
        changeLayout(mLayouTId);
    }
    
    public void setContentFocusable(boolean isFocus){
        if(mGridView!=null){
            mGridView.setFocusable(isFocus);
        }
    }
    
    /**
     * Returns 0 before init, and so does getContentSelectedPos, so 0 is ambiguous at that point.
     */
    public int getFirstVisiblePosition(){
        return mGridView!=null?mGridView.getFirstVisiblePosition():0;
    }
    
    public int getContentChildCount(){
        return mGridView!=null?mGridView.getChildCount():0;
    }
    
    public Object getItemAtPosition(int position){
        return mGridView!=null?mGridView.getItemAtPosition(position):null;
    }
    
    public Object getSelectedItem(){
        return mGridView!=null?mGridView.getSelectedItem():null;
    }
    
    public View getContentChildAt(int position){
        return mGridView!=null?mGridView.getChildAt(position):null;
    }
    
    public int getNumColumns(){
        return mGridView!=null?mGridView.getNumColumns():0;
    }
    
    public int getContentSelectedPos(){
        return mGridView!=null?mGridView.getSelectedItemPosition():0;
    }
    
    /**
     * Posted so it runs after pending layout and after any runnables posted before it. Focus is
     * requested first so the selection shows. adjustView passes INVALID_POSITION here to clear the
     * selection.
     */
    public void setSelection(final int position){
        if(mGridView!=null){
            mGridView.post(new Runnable() {
                @Override
                public void run() {
                    mGridView.requestFocus();
                    mGridView.setSelection(position);
                }
            });
        }
    }
    
    /**
     * Counts through the adapter currently attached to the grid, not mAdapter, so it is 0 until an
     * adapter is attached.
     */
    public int getCount(){
        if(mGridView!=null){
            BaseAdapter adapter = (BaseAdapter)mGridView.getAdapter();
            if(adapter!=null){
                return adapter.getCount();
            }
        }
        return 0;
    }
    
    public View getSelectedView(){
        return mGridView!=null?mGridView.getSelectedView():null;
    }
    
    public void setContentFocus(View view){
        setFocus(view);
    }
    
    
    public void setAnimBeginPos(int[] mBeginPos){
        this.mAnimBeginPos  = mBeginPos;
    }
    
    /**
     * Anchors the highlight to the view and plays the zoomin animation; a null view is ignored.
     * mLetvFocusView is used unchecked, so init must have run.
     */
    public void setFocus(View view){
        if (view != null) {
            mLetvFocusView.setAnthorView(view);
            Animation anim =  AnimationUtils.loadAnimation(getContext(),
                    R.anim.zoomin);
            mLetvFocusView.startAnimation(anim);
            mLetvFocusView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Hides the highlight as well as the grid, since the highlight would otherwise stay anchored
     * over a hidden cell.
     */
    public void hidePlayRecordView(){
        if(mGridView!=null){
            mLetvFocusView.setVisibility(View.GONE);
            mGridView.hidePlayRecordView();
            mGridView.setVisibility(View.INVISIBLE);
        }
    }
    
    public void showPlayRecordView(){
        if(mGridView!=null){
        }
    }
    
    public View getPlayRecordedView(){
        return mGridView!=null&&mGridView.getPlayRecordedView()!=null?mGridView.getPlayRecordedView():null;
    }
    
    public boolean isPlayRecordView(){
        return mGridView!=null?mGridView.isPlayRecordView():false;
    }
    
    public boolean isMeidaRootPath(){
        return mGridView!=null?mGridView.isMeidaRootPath():true;
    }
    
    public boolean isFirstFocusPlayRecordView(){
        return mGridView!=null?mGridView.isFirstFocusPlayRecordView():true;
    }
    
    public void focusPlayRecordView(){
        if(mGridView!=null){
            mGridView.focusPlayRecordView();
        }
    }
    
    /**
     * position indexes the grid's visible children, not adapter items. The 100 ms delay gives the
     * grid time to lay out children; if none exists at that index nothing happens. mGridView is
     * used unchecked.
     */
    public void setContentFocus(final int position){
        mGridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view  = mGridView.getChildAt(position);
                if(view!=null){
                    setContentFocus(view);
                }
            }
        }, 100);
        
    }
    
    public int getSelectedItemPosition(){
        return mGridView!=null?mGridView.getSelectedItemPosition():0;
    }
    
    public AbsListView getCurrentView(){
        return mGridView!=null?mGridView:null;
    }
    
    /**
     * Runs posted, with the grid and highlight hidden until the geometry is set, so the
     * intermediate layout is not drawn.
     */
    public void setGridColumns(final int count,final int columnWidth,final int horizontalSpacing,final int verticalSpacing){
        if(mGridView!=null){
            mGridView.post(new Runnable() {
                @Override
                public void run() {
                    mGridView.setVisibility(INVISIBLE);
                    mLetvFocusView.setVisibility(INVISIBLE);
                    mGridView.setColumnWidth(columnWidth);
                    mGridView.setHorizontalSpacing(horizontalSpacing);
                    mGridView.setVerticalSpacing(verticalSpacing);
                    // A width of -1 selects a single full-width list column with no padding.
                    if(columnWidth==-1){
                        mGridView.setNumColumns(1);
                        mGridView.setPadding(0, 0, 0, 0);
                        mGridView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                    }else if(count<3){
                        Log.i("gridlog", "columns < 3");
                        mGridView.setNumColumns(count);
                        int[] padding = getResources().getIntArray(R.array.showContentView_media_gridview_padding_elseif);
                        mGridView.setPadding(padding[0], padding[1], padding[2], padding[3]);
                        // Sizes the grid to fit its columns exactly; for example count 2,
                        // columnWidth 300 and spacing 40 give 300*2+40*1 = 640.
                        int width = columnWidth*count+horizontalSpacing*(count-1);
                        mGridView.getLayoutParams().width = width;
                    }else{
                        // Three or more items still get two columns here; the icon grid's count of
                        // 6 with width 192 also lands in this branch.
                        mGridView.setNumColumns(2);
                        int[] padding = getResources().getIntArray(R.array.showContentView_media_gridview_padding_else);
                        mGridView.setPadding(padding[0], padding[1], padding[2], padding[3]);
                        mGridView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                    }
                    Log.i("gridlog", "mGridView visible");
                    mGridView.setVisibility(VISIBLE);
                }
            });
        }
    }
    /**
     * mGridView, mLetvFocusView and mAdapter are used unchecked, so init and setAdapter must come
     * first.
     */
    public void adjustView(boolean showRecord,int mFileBrowseType,int startPos,ArrayList<Object> items) {
        mGridView.setVisibility(INVISIBLE);
        mLetvFocusView.setVisibility(INVISIBLE);
        mGridView.isRefreshList(true);
        int itemSize = items.size();
        Resources res = getResources();
        // Browse types 1, 2 and 5 with showRecord get the centred record grid; every other case
        // falls to the left-aligned branch.
        if (showRecord && (mFileBrowseType == 1 || mFileBrowseType == 2 || mFileBrowseType == 5)) {
            setGravity(Gravity.CENTER);
            mLetvFocusView.setBackgroundResource(R.drawable.focus_highlight);
            // Two or fewer items use the _if offsets and array and the less layout; more items use
            // the _more3 offsets and the _else array.
            if (itemSize <= 2) {
                mLetvFocusView.setLayoutOffset((int)res.getDimension(R.dimen.grid_focus_offx), (int)res.getDimension(R.dimen.grid_focus_offy));
                mLetvFocusView.setSizeOffset((int)res.getDimension(R.dimen.grid_focus_offw), (int)res.getDimension(R.dimen.grid_focus_offh));
                int[] setGridColumns = getResources().getIntArray(R.array.showContentView_media_setGridColumns_if);
                setGridColumns(itemSize, setGridColumns[0],setGridColumns[1],setGridColumns[2]);
                // Clearing the selection before swapping layouts keeps an old position from
                // pointing into rebuilt views.
                if (mLastListTyp != 1) {
                    setSelection(AdapterView.INVALID_POSITION);
                    changeLayout(R.layout.item_grid_list_less, true);
                }
                mLastListTyp = 1;
            } else {
                mLetvFocusView.setLayoutOffset((int)res.getDimension(R.dimen.grid_focus_offx_more3), (int)res.getDimension(R.dimen.grid_focus_offy_more3));
                mLetvFocusView.setSizeOffset((int)res.getDimension(R.dimen.grid_focus_offw_more3), (int)res.getDimension(R.dimen.grid_focus_offh_more3));
                int[] setGridColumns = getResources().getIntArray(R.array.showContentView_media_setGridColumns_else);
                setGridColumns(itemSize, setGridColumns[0],setGridColumns[1],setGridColumns[2]);
                if (mLastListTyp != 2) {
                    setSelection(AdapterView.INVALID_POSITION);
                    changeLayout(R.layout.item_grid_list_more, false);
                }
                mLastListTyp = 2;
            }
            // Shown here at once, though the posted setGridColumns hides and re-shows the grid
            // again when it runs.
            mGridView.setVisibility(VISIBLE);
        } else{
            setGravity(Gravity.LEFT);
            getContext();
            int flag = 2;

            // && binds tighter than ||, and flag is fixed at 2, so this branch is taken only for
            // showRecord with browse type 4.
            if(showRecord && mFileBrowseType == 4 || flag == 1){
                mLetvFocusView.setBackgroundResource(R.drawable.focus_highlight_icon);
                mLetvFocusView.setLayoutOffset((int)res.getDimension(R.dimen.grid_focus_offx_more6), (int)res.getDimension(R.dimen.grid_focus_offy_more6));
                mLetvFocusView.setSizeOffset((int)res.getDimension(R.dimen.grid_focus_offw_more6), (int)res.getDimension(R.dimen.grid_focus_offh_more6));
                setGridColumns(6, 192, 84, 60);
                changeLayout(R.layout.file_browse_item, false);
            }else{
                mLetvFocusView.setLayoutOffset((int)res.getDimension(R.dimen.grid_focus_offx_list), (int)res.getDimension(R.dimen.grid_focus_offy_list));
                mLetvFocusView.setSizeOffset((int)res.getDimension(R.dimen.grid_focus_offw_list), (int)res.getDimension(R.dimen.grid_focus_offh_list));
                mLetvFocusView.setBackgroundResource(R.drawable.focus_highlight);
                // Width -1 makes setGridColumns build the single-column list.
                setGridColumns(1, -1, 0, 0);
                changeLayout(R.layout.file_media_browse_item, false);
            }
            // Both left-aligned modes share type 3, so coming back to the record grid always
            // reloads its layout.
            mLastListTyp = 3;
        }
        // Data is loaded after the layout change so the rebuilt views bind the new items.
        mAdapter.refreshData(items);
        // Posted after setGridColumns in this call, so it runs once the new geometry is in place.
        setSelection(startPos);
    }

}
