/*
 * Shows the channels of one category as a list in the live TV channel menu, draws a separate focus
 * frame over the selected row, and reports hovered and clicked channels to a listener. The owner
 * must call setChannelMenu and setFocusView before the list gets focus or key events, because
 * selection and key handling use both without null checks. show and hide turn the view on and off.
 * The channel data comes from ChannelManager through refeshChannel, and list selection then feeds
 * a delayed hover message that ChannelMenu.OnChannelChangedListener receives. Up and down keys at
 * the list's edges switch categories through ChannelMenu, and a shared repeat interval throttles
 * them.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetor.livetv.adapter.ChannelListAdapter;
import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.model.ChannelModel;
import com.renmetor.superlauncher.model.ProgramList;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.ReportLogUtil;
import com.renmetor.superlauncher.widget.FocusView;

import java.util.List;

public class ChannelListView extends FrameLayout implements View.OnKeyListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {
    private String TAG = "ChannelListview";
    private ChannelMenu mChannelMenu;

    /**
     * Set to true while a delayed selection or focus move is pending and reset to false when it
     * runs; refeshChannel reads it to avoid stacking another reset.
     */
    private boolean mSmoothing = false;
    private boolean mIsCategoryChangeShow;
    private boolean mIsShow;
    private FocusView mFocusView;
    private String mCategoryCode;
    private ChannelMenu.OnChannelChangedListener mChannelChangedListener;
    /**
     * Delay in milliseconds before the posted selection runnables in setSelectedCurrentChannel,
     * setSelectLastChannel and setSelectFirstChannel run.
     */
    private final int MOVE_DURATION = 200;
    /**
     * Handler message id for the delayed hover report; arg1 carries the list position.
     */
    private final int MSG_UPDATE_CHANNEL_HOVER = 1;
    private Animation mNoMoreUpAnim;
    private Animation mNoMoreDownAnim;
    /**
     * Full display height in pixels, read once in the constructor and used by
     * updateFocusAnimStatus.
     */
    private int mScreenHeight = 0;
    private ListView mChannelList;
    private ImageView mNextIndicatorImage;
    private ChannelListAdapter mChannelAdapter;
    private TextView mDefinedGuide;
    private ChannelManager mChannelManager;
    private ChannelCategoryManager mCategoryManager;
    /**
     * Runs the list's layout animation on each row with a 0.2 delay factor, applied each time show
     * is called without a category change.
     */
    private LayoutAnimationController mController;

    public ChannelListView(Context context) {
        this(context.getApplicationContext(), null, 0);
    }

    public ChannelListView(Context context, AttributeSet attrs) {
        this(context.getApplicationContext(), attrs, 0);
    }

    /**
     * Both shorter constructors pass the application context here, so the inflated layout and
     * every getContext call use that context. The constructor wires the list's selection, click,
     * key and focus listeners before any data is set, so the listeners must cope with a null
     * adapter.
     */
    public ChannelListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.channel_list_view, this);
        mChannelList = (ListView) findViewById(R.id.channel_list);
        mDefinedGuide = (TextView) findViewById(R.id.defined_guide);
        mNextIndicatorImage = (ImageView) findViewById(R.id.nextIndicatorImage);
        mChannelList.setOnItemSelectedListener(this);
        mChannelList.setOnItemClickListener(this);
        mChannelList.setOnKeyListener(this);

        mChannelList.setOnFocusChangeListener(mOnFocusChangeListener);
        mChannelManager = ChannelManager.getInstance(context.getApplicationContext());
        mCategoryManager = ChannelCategoryManager.getInstance(context.getApplicationContext());

        // DisplayMetrics is filled from the default display to get the screen height in pixels.
        DisplayMetrics dm = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        windowManager.getDefaultDisplay().getMetrics(dm);

        mScreenHeight = dm.heightPixels;

        AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                R.anim.channel_list_top_bottom_menu_anim);

        mController = new LayoutAnimationController(set, 0.2f);
    }

    /**
     * Redraws the rows when program info changes, but only while the view is shown and an adapter
     * exists, so hidden lists skip the work.
     */
    private ChannelManager.OnProgramListChangedListener mProgramListListener =
            new ChannelManager.OnProgramListChangedListener() {

        @Override
        public void onProgramChanged(List<ProgramList.ProgramInfo> programInfos) {
            if (mIsShow && mChannelAdapter != null) {
                mChannelAdapter.notifyDataSetChanged();
            }
        }
    };

    private Runnable mSmoothRunnable = new Runnable() {

        @Override
        public void run() {
            mSmoothing = false;
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setChannelMenu(ChannelMenu channelMenu) {
        mChannelMenu = channelMenu;
    }

    public void setOnChannelChangedListener(ChannelMenu.OnChannelChangedListener listener) {
        mChannelChangedListener = listener;
    }

    /**
     * Moves the shared focus frame onto the newly selected row, showing the frame first if it is
     * hidden, and only while the view is shown and the list holds focus. It then schedules a hover
     * report unless the menu's focus is on the category column.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        View tmpView = view;
        if (null != tmpView && mIsShow) {
            if (mChannelList.hasFocus()) {
                if (mFocusView.isShown()) {
                    mFocusView.setAnthorView(tmpView);
                } else {
                    mFocusView.showChannelListFocus();
                    mFocusView.setAnthorView(tmpView);
                    mFocusView.setVisibility(View.VISIBLE);
                }
            }
        }
        // mChannelMenu is read without a null check, so setChannelMenu must already have been
        // called.
        if (!mChannelMenu.focusOnCategory) {
            sendChannelHoverMessage(position);
        }
    }

    /**
     * Debounces hover reports by cancelling any pending message before queuing a new one. Only a
     * position that stays selected for 1000 ms reaches updateChannelHovered, so fast scrolling
     * reports just the final row. Nothing is queued while the view is hidden.
     */
    private void sendChannelHoverMessage(int position) {
        if (mIsShow) {
            mHandler.removeMessages(MSG_UPDATE_CHANNEL_HOVER);
            Message message = new Message();
            message.what = MSG_UPDATE_CHANNEL_HOVER;
            message.arg1 = position;
            mHandler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * Turns a list position into a hover callback: the channel's English name when the row has
     * one, otherwise null. Nothing is reported while the adapter or listener is missing.
     */
    private void updateChannelHovered(int who) {
        if (mChannelAdapter != null && mChannelChangedListener != null) {
            ChannelModel channel;
            // In category "2", row 0 is the collection-management entry rather than a channel, so
            // hovering it reports null.
            if ("2".equals(mCategoryCode)) {
                if (who == 0) {
                    mChannelChangedListener.onChannelHovered(null);
                } else {
                    // A failing getItem, for example a position past the end of a list that has
                    // since shrunk, is logged and the hover is dropped with no callback at all.
                    try {
                        channel = (ChannelModel) mChannelAdapter.getItem(who);
                    } catch (Exception e) {
                        LetvLog.d(TAG, "updateChannelHovered", e);
                        return;
                    }
                    if (channel != null && !TextUtils.isEmpty(channel.channel_ename)) {
                        mChannelChangedListener.onChannelHovered(channel.channel_ename);
                    } else {
                        mChannelChangedListener.onChannelHovered(null);
                    }
                }
            } else {
                try {
                    channel = (ChannelModel) mChannelAdapter.getItem(who);
                } catch (Exception e) {
                    LetvLog.d(TAG, "updateChannelHovered", e);
                    return;
                }
                if (channel != null && !TextUtils.isEmpty(channel.channel_ename)) {
                    mChannelChangedListener.onChannelHovered(channel.channel_ename);
                } else {
                    mChannelChangedListener.onChannelHovered(null);
                }
            }
        }
    }

    /**
     * Runs on the thread that created the view, so the delayed runnables and hover messages below
     * all touch the list from that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_CHANNEL_HOVER:
                // -1 is the value ListView returns for "no selection" (INVALID_POSITION), for
                // example when setSelectedCurrentChannel asks before anything is selected, so no
                // hover is reported.
                if (msg.arg1 != -1)
                    updateChannelHovered(msg.arg1);
                break;

            default:
                break;
            }
        };
    };

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Reports the clicked channel's English name, or null if it has none. A click on row 0 of
     * category "2" opens the collection manager instead. Clicks in categories "2" and "1" also
     * send a "tvaction" report that carries the channel id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mChannelAdapter != null && mChannelChangedListener != null) {
            ChannelModel channel;
            if ("2".equals(mCategoryCode)) {
                if (position == 0) {
                    mChannelMenu.setShowCollectionView(true);
                    mChannelChangedListener.onShowCollectionMangeView();
                } else if (position <= mChannelAdapter.getCount()) {
                    channel = mChannelAdapter.getItem(position);
                    if (channel != null && !TextUtils.isEmpty(channel.channel_ename)) {
                        mChannelChangedListener.onChannelSelected(channel.channel_ename);
                        String msg = "action=chanFavoriteClick&chid=" + channel.channelId;
                        ReportLogUtil.getInstance(getContext()).reportMsg("tvaction", msg);
                    } else {
                        mChannelChangedListener.onChannelSelected(null);
                    }
                }
            } else if ("1".equals(mCategoryCode)) {
                channel = mChannelAdapter.getItem(position);
                if (channel != null && !TextUtils.isEmpty(channel.channel_ename)) {
                    mChannelChangedListener.onChannelSelected(channel.channel_ename);
                    String msg = "action=historyChanClick&chid=" + channel.channelId;
                    ReportLogUtil.getInstance(getContext()).reportMsg("tvaction", msg);
                } else {
                    mChannelChangedListener.onChannelSelected(null);
                }
            } else if (position < mChannelAdapter.getCount()) {
                channel = mChannelAdapter.getItem(position);
                if (channel != null && !TextUtils.isEmpty(channel.channel_ename)) {
                    mChannelChangedListener.onChannelSelected(channel.channel_ename);
                } else {
                    mChannelChangedListener.onChannelSelected(null);
                }
            }
        }
    }

    /**
     * Uptime in milliseconds of the last up or down press that was accepted. It starts at -1, so
     * the first press always passes the interval check.
     */
    private long mLastKeyDownTime = -1;
    /**
     * Minimum gap in milliseconds between accepted up or down presses. It starts at 0 (no
     * throttle), onKey sets it to 72 for moves inside the list and 380 after a category switch, so
     * holding a key pauses longer at each category edge.
     */
    private Integer mKeyRepeatInterval = 0;

    /**
     * Throttles held up and down keys before they reach the list. For example, with the interval
     * at 72, a press at 1000 ms is accepted, one at 1050 ms (gap 50) is swallowed, and one at 1080
     * ms (gap 80) is accepted and becomes the new reference. Keys pass through untouched while the
     * view is hidden.
     */
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        if (!isShown()) {
            return super.dispatchKeyEvent(event);
        }
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                // Drop up/down presses that arrive faster than the current repeat interval
                long currentKeyDownTime = SystemClock.uptimeMillis();
                // With mLastKeyDownTime at -1 the gap equals the current uptime plus one, which is
                // always at least the interval.
                long interval = currentKeyDownTime - mLastKeyDownTime;
                if (interval < mKeyRepeatInterval) {
                    return true;
                } else {
                    mLastKeyDownTime = currentKeyDownTime;
                }
            // An accepted press falls through both default branches to super.dispatchKeyEvent, so
            // the list still moves.
            default:
                break;
            }
        default:
            break;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Handles up and down at the list's ends. At the top row it selects the previous category if
     * one exists; at the bottom row it selects the next category; otherwise it plays a bounce
     * animation on the list, focus frame and indicator. Any other row sets the repeat interval
     * back to 72.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (v == mChannelList) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    updateFocusAnimStatus(true);
                    // Row 0 with a category index above 0 means there is a previous category, so
                    // the key switches category instead of bouncing.
                    if (mChannelList.getSelectedItemPosition() == 0) {
                        if (mCategoryManager.getCurrentCategoryIndex() > 0) {
                            // 380 ms throttles the repeat right after the category switch, so a
                            // held key does not run straight through the next category.
                            synchronized (mKeyRepeatInterval) {
                                mKeyRepeatInterval = 380;
                            }
                            mChannelMenu.setSelectedPreviousCategory();
                            playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
                            return true;
                        }
                        // Bounce animations are loaded on first use and then reused.
                        if (mNoMoreUpAnim == null) {
                            mNoMoreUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.no_more_up);
                        }
                        mChannelList.startAnimation(mNoMoreUpAnim);
                        mFocusView.startAnimation(mNoMoreUpAnim);
                        if (mNextIndicatorImage.isShown()) {
                            mNextIndicatorImage.startAnimation(mNoMoreUpAnim);
                        }

                        return true;
                    } else {
                        mKeyRepeatInterval = 72;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    updateFocusAnimStatus(false);
                    // Only the last row can leave the category. If the list is empty,
                    // getSelectedItemPosition (-1) equals getCount() - 1 (-1), so this branch is
                    // taken too.
                    if (mChannelList.getSelectedItemPosition() == mChannelList.getCount() - 1) {
                        // Moves down when the current index is below size - 2, or equals size - 2
                        // and category "5" has channels. With 6 categories (indices 0 to 5), index
                        // 3 always moves, index 4 moves only when "5" has channels, and index 5
                        // bounces.
                        if (mCategoryManager.getCurrentCategoryIndex() < (mCategoryManager.getCategoryList().size() - 2)
                                || (mCategoryManager.getCurrentCategoryIndex() == (mCategoryManager
                                        .getCategoryList()
                                        .size() - 2) && mChannelManager
                                        .getChannelList("5").size() > 0)) {
                            synchronized (mKeyRepeatInterval) {
                                mKeyRepeatInterval = 380;
                            }
                            mChannelMenu.setSeletctedNextCategory();
                            playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
                            return true;
                        }
                        if (mNoMoreDownAnim == null) {
                            mNoMoreDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.no_more_down);
                        }
                        mChannelList.startAnimation(mNoMoreDownAnim);
                        mFocusView.startAnimation(mNoMoreDownAnim);
                        if (mNextIndicatorImage.isShown()) {
                            mNextIndicatorImage.startAnimation(mNoMoreDownAnim);
                        }
                        return true;
                    } else {
                        mKeyRepeatInterval = 72;
                    }
                    break;
                }
            }
        }
        // Consumes every key the focus frame says it cannot follow yet, which stops the list
        // moving ahead of the frame; otherwise the list handles the key.
        return (mFocusView.canMove() ? false : true);
    }

    /**
     * Loads the category's channels from ChannelManager. The first call creates the adapter and
     * sets it on the list, and later calls hand new data to the same adapter. A null list from the
     * manager leaves the adapter and visibility unchanged, but mCategoryCode is still updated.
     */
    public void refeshChannel(String categoryCode) {
        mCategoryCode = categoryCode;
        ChannelManager cm = mChannelManager;
        List<ChannelModel> list = cm.getChannelList(mCategoryCode);
        if (list != null) {
            // The adapter is created only once, so later category switches reuse it through
            // updateData.
            if (mChannelAdapter == null) {
                mChannelAdapter = new ChannelListAdapter(getContext(), list, cm.getCurrentChannel(), mCategoryCode);
                mChannelList.setAdapter(mChannelAdapter);
            } else {
                // After new data, mSmoothing stays set for 340 ms; the check stops several quick
                // refreshes from each posting their own reset.
                mChannelAdapter.updateData(cm.getCurrentChannel(), categoryCode, list);
                if (!mSmoothing) {
                    mSmoothing = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSmoothing = false;
                        }
                    }, 340);
                }
            }
            // Shows the list and hides the guide text unless the category is "5" and has no
            // channels, in which case show's category-change branch has already set up the guide.
            if (!categoryCode.equals("5")
                    || mChannelManager.getChannelList("5").size() > 0) {
                mChannelList.setVisibility(View.VISIBLE);
                mDefinedGuide.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Selects the row of the currently playing channel after MOVE_DURATION. ChannelManager returns
     * a 1-based index, which is clamped to at least 1 and then shifted down by one. For example, 0
     * or -3 becomes row 0, and 5 becomes row 4. When no adapter exists, the focus frame is hidden
     * instead.
     */
    private void setSelectedCurrentChannel() {
        if (mChannelAdapter != null) {
            int index = mChannelManager.getCurrentChannelIndex(mCategoryCode);
            if (index < 1) {
                index = 1;
            }
            final int position = index;
            mSmoothing = true;
            // If the target row is already selected, setSelection would not report a new
            // selection, so onItemSelected is called directly to re-anchor the focus frame and
            // queue the hover report.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mSmoothing = false;
                    int selectedPosition = mChannelList.getSelectedItemPosition();
                    if ("2".equals(mCategoryCode)) {
                        if (selectedPosition == position - 1) {
                            View tmpView = mChannelList.getSelectedView();
                            onItemSelected(mChannelList, tmpView, position - 1, 0);
                        } else if (position == 1 && selectedPosition == 0) {
                            View tmpView = mChannelList.getSelectedView();
                            onItemSelected(mChannelList, tmpView, position - 1, 0);
                        } else {
                            mChannelList.setSelection(position - 1);
                        }
                    } else {
                        if (selectedPosition == position - 1) {
                            View tmpView = mChannelList.getSelectedView();
                            onItemSelected(mChannelList, tmpView, position - 1, 0);
                        } else {
                            mChannelList.setSelection(position - 1);
                        }
                    }
                }
            }, MOVE_DURATION);
            // This runs before the posted runnable, so the hover report uses the selection as it
            // stands now, which may be -1 and is then skipped by the handler.
            int selectId = mChannelList.getSelectedItemPosition();
            sendChannelHoverMessage(selectId);
        } else {
            mFocusView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the focus frame, then after MOVE_DURATION selects the last row, calling onItemSelected
     * directly when that row was already selected so the frame reappears. The row count is read
     * inside the runnable, so data changes in the meantime are taken into account.
     */
    public void setSelectLastChannel() {
        if (mChannelAdapter != null && mChannelAdapter.getCount() > 0) {
            resetFocus();
            mSmoothing = true;
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mSmoothing = false;
                    final int position = mChannelAdapter.getCount() - 1;
                    int selectedPosition = mChannelList.getSelectedItemPosition();
                    mChannelList.setSelection(position);
                    if (selectedPosition == position) {
                        View tmpView = mChannelList.getSelectedView();
                        onItemSelected(mChannelList, tmpView, position, 0);
                    }
                }
            }, MOVE_DURATION);
        }
    }

    /**
     * Same as setSelectLastChannel but for row 0; it does nothing when there is no adapter or it
     * is empty.
     */
    public void setSelectFirstChannel() {
        if (mChannelAdapter != null && mChannelAdapter.getCount() > 0) {
            resetFocus();
            mSmoothing = true;
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mSmoothing = false;
                    int selectedPosition = mChannelList.getSelectedItemPosition();
                    mChannelList.setSelection(0);
                    if (selectedPosition == 0) {
                        View tmpView = mChannelList.getSelectedView();
                        onItemSelected(mChannelList, tmpView, 0, 0);
                    }
                }
            }, MOVE_DURATION);
        }
    }

    /**
     * Tells the adapter whether the list holds focus so rows can draw themselves for either state.
     * The adapter must exist before the list can gain or lose focus.
     */
    private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mChannelAdapter.setListHasFocus(true);
            } else {
                mChannelAdapter.setListHasFocus(false);
                // Losing focus cancels any queued hover report and clears the hover, so no stale
                // channel is shown after focus leaves the list.
                mHandler.removeMessages(MSG_UPDATE_CHANNEL_HOVER);
                if (mChannelChangedListener != null) {
                    mChannelChangedListener.onChannelHovered(null);
                }
            }
        }
    };

    private void resetFocus() {
        mFocusView.setVisibility(View.GONE);
    }

    /**
     * Re-anchors selection after a menu change. With false, it jumps to the current channel. With
     * true, it keeps the selected row at its pixel offset, so the list does not scroll back to the
     * top. An empty list just hides the focus frame.
     */
    public void setSelectionWithoutJumpToTop(boolean selectionFromTop) {
        if (mChannelList.getCount() == 0) {
            mFocusView.setVisibility(View.GONE);
            mSmoothing = false;
            return;
        }
        if (!selectionFromTop) {
            mSmoothing = false;
            setSelectedCurrentChannel();
        } else {
            // The selected row's child index is its position minus the first visible position. For
            // example, with first visible 10 and selected 13, child 3 is used; if its top is 180
            // px, setSelectionFromTop(13, 180) keeps it in place.
            int firstPosition = mChannelList.getFirstVisiblePosition();
            int selectPosition = mChannelList.getSelectedItemPosition();
            // A negative result means no row is selected (-1) or the selected row is above the
            // visible rows, so there is no child to measure and nothing is moved.
            int selectedIndex = selectPosition - firstPosition;
            if (selectedIndex <= -1) {
                mSmoothing = false;
            } else {
                View selectedView = mChannelList.getChildAt(selectedIndex);
                int selectedTop = selectedView.getTop();
                mChannelList.setSelectionFromTop(selectedIndex + firstPosition, selectedTop);
                sendChannelHoverMessage(selectPosition);

                mSmoothing = true;
                // The focus frame is moved after 200 ms, when the list has laid out the
                // re-anchored selection.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mSmoothing = false;
                        mFocusView.showChannelListFocus();
                        View tmpView = mChannelList.getSelectedView();
                        if (null != tmpView) {
                            if (mFocusView.isShown()) {
                                mFocusView.setAnthorView(tmpView);
                            } else {
                                mFocusView.setAnthorView(tmpView);
                                mFocusView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Measures the selected row against its height: one row height above its top when moving up,
     * and one row height below its on-screen top against mScreenHeight when moving down. It
     * returns at once when no row is selected.
     */
    private void updateFocusAnimStatus(boolean isUpDrag) {
        View view = mChannelList.getSelectedView();
        if (view == null)
            return;
        int height = view.getHeight();
        if (isUpDrag) {
            int top = view.getTop() - height;
        } else {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            int bottom = rect.top + height;
            if ((mScreenHeight - bottom) >= height) {
            }
        }
    }

    /**
     * Shows the view for a category code in one of three cases. A category change to the code
     * already shown only re-anchors the focus frame after 200 ms. A show that is not a category
     * change reloads the list, runs the layout animation, takes focus and selects the current
     * channel. A category change to a new code switches data and resets to row 0.
     */
    public void show(final String code, boolean isCategoryChange) {
        // mIsShow is set even when code is null, so hover reports and program refreshes are
        // allowed again while nothing is loaded.
        mIsShow = true;
        if (code == null) {
            return;
        }
        if (isCategoryChange && code.equals(mCategoryCode)) {
            mSmoothing = true;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mSmoothing = false;
                    mFocusView.showChannelListFocus();
                    View tmpView = mChannelList.getSelectedView();
                    if (null != tmpView) {
                        if (mFocusView.isShown()) {
                            mFocusView.setAnthorView(tmpView);
                        } else {
                            mFocusView.setAnthorView(tmpView);
                            mFocusView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, 200);
        } else if (!isCategoryChange) {
            // This path clears the category-change flag, then refreshes and selects before focus
            // moves, so onItemSelected sees the list with focus and places the frame.
            mIsCategoryChangeShow = false;
            mCategoryCode = code;
            refeshChannel(code);
            setVisibility(View.VISIBLE);
            mChannelList.setLayoutAnimation(mController);
            mChannelList.requestFocus();
            setSelectedCurrentChannel();
        } else {
            // An empty category "5" shows the guide text instead of the list and records the code,
            // so a later refreshChannel or show for "5" compares against it.
            if (code.equals("5")
                    && mChannelManager.getChannelList(code).size() == 0) {
                if (!code.equals(mCategoryCode)) {
                    mCategoryCode = code;
                }
                mChannelList.setVisibility(View.INVISIBLE);
                mDefinedGuide.setVisibility(View.VISIBLE);
            } else {
                mDefinedGuide.setVisibility(View.INVISIBLE);
                if (mChannelList.getVisibility() != View.VISIBLE) {
                    mChannelList.setVisibility(View.VISIBLE);
                }
                // Every category switch starts at the top row, before the new data arrives.
                mChannelList.setSelection(0);
                mIsCategoryChangeShow = true;
                if (!code.equals(mCategoryCode)) {
                    mCategoryCode = code;
                    refeshChannel(code);
                } else {
                    // For the same code with an adapter already present, only the current-channel
                    // mark and the rows are refreshed, and the data is not reloaded from
                    // ChannelManager.
                    if (mChannelAdapter == null) {
                        mCategoryCode = code;
                        refeshChannel(code);
                    } else {
                        mChannelAdapter.updateCurrentChannel();
                        mChannelAdapter.notifyDataSetChanged();
                    }
                }
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Clearing mIsShow stops new hover messages, focus-frame moves and program-driven redraws
     * until the next show.
     */
    public void hide() {
        mIsShow = false;
        setVisibility(View.GONE);
    }

    /**
     * Must be called before the list gets focus or keys, since onItemSelected, onKey and the
     * selection helpers use the frame without null checks.
     */
    public void setFocusView(FocusView focusView) {
        mFocusView = focusView;
    }

}
