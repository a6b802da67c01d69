/*
 * Shows the shared play list as a bottom panel that slides in and out, and starts playback of the
 * clicked item through the control listener. show() attaches the adapter, or reattaches and
 * refreshes it, and focuses the row the adapter reports as its selection. updatePlayList()
 * repositions on that row after the list changes. Touch events are watched to tell a mouse click
 * from a remote-control press, and onItemClick uses that flag to choose how the clicked row is
 * highlighted. mLastSelectedTv is shared by the selection, click and nothing-selected callbacks so
 * they can recolour the row showing the playing file's name.
 */
package com.renmetor.videoplayer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.videoplayer.R;
import com.renmetor.videoplayer.bean.VideoBean;
import com.renmetor.videoplayer.playlist.PlayLists;
import com.renmetor.videoplayer.utils.VideoLogger;

public class PlayListView extends RelativeLayout implements
        View.OnKeyListener,
        View.OnTouchListener,
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {

    private ListView mPlayLv;
    private ImageView mUpArrowIv;
    private ImageView mDownArrowIv;
    private TextView mEmptyTv;
    private Context mContext;
    private PlayListAdapter mAdapter;
    private Animation mAnimationIn;
    private Animation mAnimationOut;
    private PlayerControllerView.OnControlListener mOnControlListener;
    /**
     * Name label of the row last treated as current. onItemSelected, onItemClick,
     * onNothingSelected and updatePlayList all read or replace it to keep that row coloured.
     */
    private TextView mLastSelectedTv;
    private PlayLists mPlayList;
    /**
     * Set by onTouch when a mouse is released at its press point. The next onItemClick reads it
     * and clears it.
     */
    private boolean mIsMouseClick;
    /**
     * Press coordinates saved on ACTION_DOWN so that ACTION_UP can check the pointer did not move.
     */
    private float mLastX;
    private float mLastY;

    public PlayListView(Context context) {
        super(context);
        init(context);
    }

    public PlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors: inflates the layout into this view and registers this
     * instance as every listener on the list.
     */
    private void init(Context context) {
        mContext = context;
        mPlayList = PlayLists.getInstance();
        LayoutInflater.from(context).inflate(R.layout.playlist_view, this);

        mUpArrowIv = (ImageView) findViewById(R.id.arrow_up_iv);
        mDownArrowIv = (ImageView) findViewById(R.id.arrow_down_iv);
        mEmptyTv = (TextView) findViewById(R.id.playlist_empty_tv);
        mPlayLv = (ListView) findViewById(R.id.playlist_lv);
        // Rows do not take focus themselves, so D-pad keys and selection changes stay with the
        // ListView and reach onKey and onItemSelected.
        mPlayLv.setItemsCanFocus(false);
        mPlayLv.setOnKeyListener(this);
        mPlayLv.setOnItemSelectedListener(this);
        mPlayLv.setOnItemClickListener(this);
        mPlayLv.setOnTouchListener(this);
        mPlayLv.setOnScrollListener(this);
        mPlayLv.setEmptyView(mEmptyTv);

        mAnimationIn = AnimationUtils.loadAnimation(getContext(),
                R.anim.bottom_slip_in);
        mAnimationOut = AnimationUtils.loadAnimation(getContext(),
                R.anim.bottom_slip_out);
    }

    /**
     * The adapter is created on the first call. Later calls reattach it and notify it so the rows
     * match the current play list. Selection and focus move to the list only when it has rows, so
     * an empty list leaves the empty label in place.
     */
    public void show() {
        if (mAdapter == null) {
            mAdapter = new PlayListAdapter(mContext, this);
            mPlayLv.setAdapter(mAdapter);
        } else {
            mPlayLv.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
        if (mAdapter.getCount() > 0) {
            mEmptyTv.setVisibility(View.INVISIBLE);
            mPlayLv.setSelection(mAdapter.getSelection());
            mPlayLv.requestFocus();
        }

        // The focus frame found by id in the root view is hidden while the list holds focus.
        getRootView().findViewById(R.id.focus_view_fv).setVisibility(View.GONE);

        // Checking visibility first keeps a repeated show() from replaying the slide-in.
        if (getVisibility() != View.VISIBLE) {
            startAnimation(mAnimationIn);
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before the first show(), because the adapter is still null. Otherwise it moves
     * to the adapter's selection, remembers that row's label and turns adapter highlight updates
     * off before refreshing.
     */
    public void updatePlayList() {
        if (mAdapter != null) {
            mPlayLv.setSelection(mAdapter.getSelection());
            View selectItemView = mPlayLv.getSelectedView();
            if (selectItemView != null) {
                mLastSelectedTv = (TextView) selectItemView.findViewById(R.id.item_name_tv);
            }

            mAdapter.setUpdateHighlight(false);
            // The scrollbar stays visible while the list jumps. The Handler, bound to the calling
            // thread's Looper, turns fading back on after 400 ms.
            mPlayLv.setScrollbarFadingEnabled(false);
            // Re-enable scrollbar fading shortly after the list was repositioned
            new Handler(){
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    mPlayLv.setScrollbarFadingEnabled(true);
                }
            }.sendEmptyMessageDelayed(0, 400);

            mAdapter.notifyDataSetChanged();
        }
    }

    public void hide() {
        if (getVisibility() != View.GONE) {
            startAnimation(mAnimationOut);
         }
        setVisibility(View.GONE);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events on the list are examined. Returning true consumes the key.
        if (v == mPlayLv && event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up on the first row is consumed, so focus cannot leave the list upward. Right is
                // always consumed. Center and Enter return false, so the ListView turns them into
                // item clicks.
                if (mPlayLv.getSelectedItemPosition() == 0) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return false;
            default:
                break;
            }
        }
        return false;
    }

    public void setOnControlListener(PlayerControllerView.OnControlListener listener) {
        mOnControlListener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position,
            long id) {
        VideoLogger.d(getClass(), "onItemSelected: " + position);

        // Clearing and then setting the selected flag makes the row reapply its selected state.
        v.setSelected(false);
        v.setSelected(true);

        TextView selectedTv = (TextView) v.findViewById(R.id.item_name_tv);
        // Null when nothing is playing, so the equals check below fails and no row is recoloured.
        String fileName = (mPlayList.getNowPlaying() != null
                && mPlayList.getNowPlaying().getNowPlaying() != null)
                ? mPlayList.getNowPlaying().getNowPlaying().filename : null;
        // The adapter's own selection gets the normal text colour and becomes the remembered
        // label. Moving away from it instead turns the previous label blue if it shows the playing
        // file. For example, moving from the playing row 3 to row 4 leaves row 3's name blue.
        if (position == mAdapter.getSelection()) {
            selectedTv.setTextColor(mContext.getResources().getColorStateList(R.color.common_text_color));
            mLastSelectedTv = selectedTv;
        } else {
            if (mLastSelectedTv != null
                    && mLastSelectedTv.getText().equals(fileName)) {
                 mLastSelectedTv.setTextColor(mContext.getResources().getColor(R.color.blue));
                mAdapter.setUpdateHighlight(true);
            }
        }

        if (isShown() && !mPlayLv.hasFocus()) {
            mPlayLv.requestFocus();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // When the list loses its selection, the remembered row is shown blue.
        if (mLastSelectedTv != null) {
            mLastSelectedTv.setTextColor(mContext.getResources().getColor(R.color.blue));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Asks the listener to start the clicked item and remembers its label. A mouse click
        // colours the label blue at once and turns highlight updates on. A remote press turns them
        // off.
        if (mAdapter != null) {
            VideoBean videoBean = (VideoBean) mAdapter.getItem(position);
            if (mOnControlListener != null) {
                mOnControlListener.onStart(videoBean);
            }

            mLastSelectedTv = (TextView) v.findViewById(R.id.item_name_tv);
            if (mIsMouseClick) {
                mLastSelectedTv.setTextColor(mContext.getResources().getColor(R.color.blue));
                mAdapter.setUpdateHighlight(true);
                mIsMouseClick = false;
            } else {
                mAdapter.setUpdateHighlight(false);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns false, so the ListView still handles the touch and produces the item
        // click.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = event.getX();
            mLastY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            // A release at the press position from a mouse counts as a mouse click
            if (event.getX() - mLastX == 0 && event.getY() - mLastY == 0) {
                if (event.getPointerCount() > 0 && event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) {
                    mIsMouseClick = true;
                }
            }
            break;
        }
        return false;
    }
}
