/*
 * Shows the installed apps as vertical pages of icon grids and handles remote-control keys on
 * them. bindAllApplications loads the app list from the DAO, and syncPages lays each entry out on
 * a grid three rows by ten columns, using mOccupied to track taken cells and starting a new page
 * when the grid fills. Every icon sends its keys back to handleAppsCustomizeKeyEvent, which acts
 * on the current mode of the shared MoveController (normal, move, new folder or uninstall). The
 * entry* methods and setModeToNormal switch between these modes and update the move indicator,
 * tips, title and background to match. onAttachedToWindow must run first because it looks up the
 * sibling views that key handling and mode changes use.
 */
package com.renmetor.superlauncher.widget;

import android.animation.LayoutTransition;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renmetor.filemanager.R;
import com.renmetor.superlauncher.AppsRecommend;
import com.renmetor.superlauncher.T2LauncherActivity;
import com.renmetor.superlauncher.db.T2LauncherDao;
import com.renmetor.superlauncher.model.AppInfo;
import com.renmetor.superlauncher.util.AppUtil;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.MoveController;
import com.renmetor.superlauncher.util.MoveController.Direct;
import com.renmetor.superlauncher.util.MoveController.Mode;
import com.renmetor.superlauncher.util.PreferenceHelper;
import com.renmetor.superlauncher.util.QSPToast;
import com.renmetor.superlauncher.util.SoundEffectUtil;
import com.renmetor.superlauncher.util.StringManager;
import com.renmetor.superlauncher.util.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppsCustomizePagedView extends VerticalPagedView implements View.OnKeyListener {

    /**
     * Replaced as a whole by each bindAllApplications call. syncPages may insert the recommend
     * folder into it, and getAppsList hands out this same list.
     */
    private ArrayList<AppInfo> mAppsList = new ArrayList<AppInfo>();
    private IndicatorView mIndicatorView;
    private OnHoverListener mHoverListener;
    private AppMenuView mAppMenuView;
    public boolean isMoving;
    private FocusView mFocusView;
    private PagedViewIcon mLastFocusItem;
    /**
     * The grid is ten columns by three rows. Key navigation treats each row as five icons, each
     * two columns wide.
     */
    private int mMaxAppCellCountX = 10;
    private int mMaxAppCellCountY = 3;
    /**
     * Indexed [row][column], where 1 marks a taken cell. Its size comes from the two counts at the
     * moment the field is set up.
     */
    private int[][] mOccupied = new int[mMaxAppCellCountY][mMaxAppCellCountX];
    private MoveIndicator mMoveIndicator;
    private AppTipsView mAppTipsView;
    private TitleView mTitleView;
    private FolderPagedView mFolderPagedView;
    private Context mContext;
    /**
     * randomAppBackground walks through these in turn by position on the page; nothing here picks
     * one at random.
     */
    private int[] mBgArray = new int[] {
            R.drawable.app_icon_bg_normailce_color_1,
            R.drawable.app_icon_bg_normailce_color_2,
            R.drawable.app_icon_bg_normailce_color_3,
            R.drawable.app_icon_bg_normailce_color_4,
            R.drawable.app_icon_bg_normailce_color_5,
            R.drawable.app_icon_bg_normailce_color_6,
    };
    private MoveController mMoveController;
    /**
     * Held weakly so the scaled background bitmap can be reclaimed; changeBackground builds it
     * again if it has been cleared.
     */
    private WeakReference<BitmapDrawable> mReference;

    public AppsCustomizePagedView(Context context) {
        this(context, null);
    }

    public AppsCustomizePagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppsCustomizePagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A shared controller that holds the current edit mode and the move positions for this
        // view.
        mMoveController = MoveController.getMoveController();
        mContext = context;
    }
    
    public void bindAllApplications() {
        // Only the list is replaced here; the layout is rebuilt from it in the steps below.
        mAppsList =  T2LauncherDao.getInstance(mContext).getAllApps();
        getRootView().findViewById(R.id.ll_no_collect_app).setVisibility(View.GONE);
        // Old pages must go before syncPages runs, because it adds new pages with addView and
        // never removes any.
        removeAllViews();
        addAllApps();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sibling views are found through the root view, so this works only once the view is
        // attached. Key handling and mode switches use these fields without checking them for
        // null.
        setFocusView(getRootView().findViewById(R.id.focusview));
        mIndicatorView = (IndicatorView) getRootView().findViewById(R.id.totalIndifactorView);
        mAppMenuView = (AppMenuView) getRootView().findViewById(R.id.appPopupMenu);
        mMoveIndicator = (MoveIndicator) getRootView().findViewById(R.id.main_container);
        mTitleView = (TitleView) getRootView().findViewById(R.id.title_view);
        mAppTipsView = (AppTipsView) getRootView().findViewById(R.id.ll_top_mark);
        mFolderPagedView = (FolderPagedView) getRootView().findViewById(R.id.folder_paged_view);
        mIndicatorView.setCount(getPageCount());
        mMoveController.init(this);
        // Keeps the page indicator and the home arrows in step with page changes.
        setPageSwitchListener(mPageSwitchListener);
    }

    public void setFocusView(View view) {
        mFocusView = (FocusView) view;
    }

    /**
     * Walks mAppsList with a cursor at row i, column j. Each entry gets a grid cell, an icon view
     * and a background, and is added to the current page. A new PagedCellLayout is created
     * whenever the cursor comes back to (0,0).
     */
    public synchronized void syncPages() {
        int i = 0;
        int j = 0;
        int index = 0;
        BasedPagedViewIcon item = null;
        PagedCellLayout pageContainer = null;

        // insert the recommend folder at its saved position, except on the store-letv channel
        final SharedPreferences recommendIndexSharefens = getContext().getSharedPreferences(
                "configuration", 0);
        // Defaults to 0, which puts the recommend folder first.
        int recommendIndex = recommendIndexSharefens.getInt(
                "recommend_folder_index", 0);
        AppsRecommend appsRecommend;
        appsRecommend = AppsRecommend.getAppsRecommend(getContext());
        AppInfo recomendAppsFolder = appsRecommend.getRecommendFolder();

        // Skipped on the store-letv channel (the test ignores case) and when the list already
        // contains the folder. The contains check relies on AppInfo equality.
        if (!AppUtil.getUmengChannel(mContext).equalsIgnoreCase("store-letv")
                && !mAppsList.contains(recomendAppsFolder)) {
            int size = mAppsList.size();
            // Clamped so that add() cannot throw. For example, a saved 12 with 8 apps becomes 8,
            // the folder is appended, and 8 is written back.
            if (recommendIndex > size) {
                recommendIndex = size;
                SharedPreferences.Editor edit = recommendIndexSharefens.edit();
                edit.putInt("recommend_folder_index",
                        recommendIndex);
                edit.commit();
            }
            mAppsList.add(recommendIndex, recomendAppsFolder);
        }
        for (AppInfo appInfo : mAppsList) {
            // The cursor sits at the origin only for the first item or after the last page filled.
            // A fresh page gets the hover listener, an empty occupancy grid and index 0.
            if (j == 0 && i == 0) {
                index = 0;
                pageContainer = new PagedCellLayout(mContext);
                pageContainer.setOnHoverListener(mHoverListener);
                addView(pageContainer);
                removeAllOccupied();
            }
            // Entries of type 2 are folders. A folder whose id is -1 gets white title text.
            if (appInfo.itemType == 2) {
                item = new FolderPagedViewIcon(mContext);
                if (-1 == appInfo.id) {
                    ((FolderPagedViewIcon)item).setTextColor(Color.WHITE);
                }
            } else {
                item = new PagedViewIcon(mContext);
            }
            item.setTag(appInfo);

            // skip cells already taken by larger items
            if (mOccupied[i][j] != 0) {
                outloop: for (int m = i; m < mMaxAppCellCountY; m++) {
                    for (int n = (m == i ? j : 0); n < mMaxAppCellCountX; n++) {
                        if (mOccupied[m][n] == 0) {
                            i = m;
                            j = n;
                            break outloop;
                        }
                    }
                }
            }
            if (j + 1 > mMaxAppCellCountX) {
                j = 0;
                i += 1;// next row
                if (i > mMaxAppCellCountY) {
                    i = 0;
                    index = 0;
                    removeAllOccupied();
                    pageContainer = new PagedCellLayout(mContext);
                    pageContainer.setOnHoverListener(mHoverListener);
                    addView(pageContainer);
                }
            }
            // The chosen cell is recorded on the entry and on the icon. Key navigation later reads
            // it back as mCellX and mCellY.
            appInfo.cellX = j;
            appInfo.cellY = i;
            item.setLocation(j, i, appInfo.spanX, appInfo.spanY);
            // Spans are clipped at the grid edge. For example, an item at row 1, column 8 with
            // spanX 4 marks only columns 8 and 9 of row 1.
            int iYOffset = Math.min(appInfo.spanY + i, mMaxAppCellCountY);
            int iXOffset = Math.min(appInfo.spanX + j, mMaxAppCellCountX);
            for (int iy = i; iy < iYOffset; iy++) {
                for (int ix = j; ix < iXOffset; ix++) {
                    mOccupied[iy][ix] = 1;
                }
            }
            // Moves the cursor past the item's span, wrapping to the next row. Example: j 8 plus
            // spanX 2 gives 10, so j becomes 0 and i goes up by one. If i was 2 it becomes 3,
            // wraps to 0, and the next item opens a new page.
            j += appInfo.spanX;
            if (j >= mMaxAppCellCountX) {
                j = 0;
                i += 1;
                if (i >= mMaxAppCellCountY) {
                    i = 0;
                }
            }

            // For a replaced entry, the icon becomes the whole background unless the class is one
            // of the four listed activities. Those get a cycled background with the icon drawn on
            // top. A non-zero iconResId then sets the icon image on top of either choice.
            if (appInfo.mIsReplaced) {
                if (!appInfo.className.equals("com.renmetor.superlauncher.memoryclean.MemoryMainActivity")
                        && !appInfo.className.equals("com.renmetor.superlauncher.weather.WeatherActivity")
                        && !appInfo.className.equals("com.renmetor.superlauncher.calendar.CalendarActivity")
                        && !appInfo.className.equals("com.renmetor.filemanager.FileExplorerTabActivity")) {
                    item.setBg(appInfo.icon);
                } else {
                    item.setBg(randomAppBackground(index));
                    item.setIcon(appInfo.icon);
                }
               if (appInfo.iconResId != 0)
                   item.setIcon(appInfo.iconResId);
            } else if (appInfo.itemType == 2) {
                // Folders get the folder background and thumbnails of the apps inside them.
                item.setBg(R.drawable.folder_icon_bg);
                ((FolderPagedViewIcon) item).setIcons(appInfo.mAppsInFolder);
            } else {
                item.setBg(randomAppBackground(index));
                item.setIcon(appInfo.icon);
            }

            item.setText(appInfo.title, true);

            // The second argument tells the icon whether this paged view is visible right now.
            item.setPkgName(appInfo.packageName, getVisibility() == View.VISIBLE);
            item.setLaunchIntent(appInfo.intent);
            item.setBadge(appInfo);
            // Counts icons in the order they were added to the page and resets on each new page.
            // requestItemFocus, mLastFocusItem and the background cycle all depend on it.
            item.index = index; // position within the page

            // Keys on every icon come back to onKey and so to handleAppsCustomizeKeyEvent.
            item.setOnKeyListener(this);
            pageContainer.addAppItem(item);
            ++index;
        }
        // The home arrows are left alone while a folder is open. The page indicator gets the new
        // page count.
        if (!mMoveController.isInFolder()) {
            updateHomeIndicator();
        }
        if (mIndicatorView != null) {
            mIndicatorView.setCount(getPageCount());
        }
        // Pages just built in uninstall mode must hide their reflections, as
        // entryUninstallIconMode did for the old pages.
        if (mMoveController.getMode() == Mode.MODE_UNINSTALL) {
            hideReflection();
        }
    }

    public void createReflection() {
        for (int i = 0; i < getPageCount(); i++) {
        }
    }

    public void removeAllOccupied() {
        for (int i = 0; i < mMaxAppCellCountY; i++)
            for (int j = 0; j < mMaxAppCellCountX; j++) {
                mOccupied[i][j] = 0;
            }
    }

    private void addAllApps() {
        syncPages();
    }
    
    @Override
    public void onPageBeginMoving() {
        isMoving = true;
        mFocusView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageEndMoving() {
        // isMoving is cleared 20 ms late, so keys that arrive right as the scroll ends are still
        // swallowed.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                isMoving = false;
            }
        }, 20);
        super.onPageEndMoving();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // getAppsCustomizePage returns the inner group that holds the current page's icons, which
        // is where the layout transition runs.
        ViewGroup cellLayout = getAppsCustomizePage(getCurrentPage());
        LayoutTransition transition = cellLayout.getLayoutTransition();
        // Returning true consumes the key, so no focus change or mode action starts while a page
        // scroll, an icon layout transition or the move indicator animation is running.
        if (isMoving || ((null != transition) && transition.isRunning()) || mMoveIndicator.isAnimationRunning()) {
            // swallow keys while pages or icons are animating
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    public void bindAppChanged() {
        LetvLog.d("AppsCustomizePagedView", "bindAppChanged");
        // In move and new-folder modes this method does nothing. setModeToNormal later calls
        // doPendingUpdate on the controller.
        if (mMoveController.getMode() == Mode.MODE_NORMAL || mMoveController.getMode() == Mode.MODE_UNINSTALL) {
            // keep focus on the app that was focused before the rebind
            View focusedView = mFocusView.getAnthorView();
            if (focusedView instanceof BasedPagedViewIcon && mFocusView.isShown()) {
                // Remembers where focus was so it can be restored after the rebuild. In uninstall
                // mode, when the focused icon is the only one on its page, pos becomes 10.
                // requestItemFocus clamps that to the last icon of whichever page remains.
                int pos = ((BasedPagedViewIcon) focusedView).index;
                if (pos == 0 && mMoveController.getMode() == Mode.MODE_UNINSTALL && 
                        getAppsCustomizePage(getCurrentPage()).getChildCount() == 1) pos = 10;
                bindAllApplications();
                // While a folder is open, the folder view rebinds and moves focus itself.
                if (mMoveController.isInFolder()) {
                    mFolderPagedView.bindAppChanged();
                } else {
                    requestItemFocus(getCurrentPage(), pos);
                }
            } else {
                bindAllApplications();
                if (mMoveController.isInFolder()) {
                    mFolderPagedView.bindAppChanged();
                }   
            }
        } 
    }

    public void requestItemFocus(final int page, int index) {
        // Clamps both values. For example, page 3 with two pages gives page 1, and index 10 with 7
        // icons gives index 6.
        final int p = Math.min(page, getPageCount()-1);
        PagedCellLayout cellLayout = (PagedCellLayout) getPageAt(p);
        if (cellLayout != null) {
            int i = Math.min(index, cellLayout.getItemCount()-1);
            final BasedPagedViewIcon item = (BasedPagedViewIcon) cellLayout.getChildInCell(i);
            if (item != null) {
                // Posted so it runs after the rebuilt pages are laid out. Focus is cleared and the
                // page is set before the icon asks for focus.
                post(new Runnable() {
                    public void run() {
                        clearFocus();
                        setCurrentPage(p);
                        // On TV, the icon is made focusable in touch mode so requestFocus can
                        // succeed there.
                        if (StringManager.isTv(mContext))
                            item.setFocusableInTouchMode(true);
                        item.requestFocus();
                    }
                });
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return handleAppsCustomizeKeyEvent(v, keyCode, event);
    }

    /**
     * Handle key events for the app icons: icon moving in move modes,
     * uninstalling in uninstall mode, and focus movement between icons
     * and pages otherwise.
     */
    private boolean handleAppsCustomizeKeyEvent(View rootView, int keyCode, KeyEvent e) {
        // rootView's parent is the group that holds the icons on a page, and its grandparent is
        // the page itself. curChild is the icon's position among its siblings.
        boolean handled = false;
        BasedPagedViewIcon curView = (BasedPagedViewIcon) rootView;
        ViewGroup parent = (ViewGroup) rootView.getParent();
        ViewGroup cellLayout = (ViewGroup) parent.getParent();
        // Five icons per row: 10 / 2. The same rule maps a grid column to an icon slot as mCellX /
        // 2.
        int countX = mMaxAppCellCountX / 2;
        int countY = mMaxAppCellCountY;
        int curChild = parent.indexOfChild(rootView);
        int childCount = parent.getChildCount();
        final int page = indexToPage(indexOfChild(cellLayout));
        int pageCount = getChildCount();
        // Any action other than ACTION_UP counts as a press, so both down and repeated events
        // count.
        final boolean pressed = e.getAction() != KeyEvent.ACTION_UP;

        // move icon mode
        if ((pressed) && (mMoveController.getMode() != Mode.MODE_NORMAL) && (mMoveController.getMode() != Mode.MODE_UNINSTALL)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    handled = mMoveController.moveIcon(this, mMoveIndicator, parent, (PagedViewIcon)curView, Direct.LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    handled = mMoveController.moveIcon(this, mMoveIndicator, parent, (PagedViewIcon)curView, Direct.RIGHT);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    handled = mMoveController.moveIcon(this, mMoveIndicator, parent, (PagedViewIcon)curView, Direct.UP);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    handled = mMoveController.moveIcon(this, mMoveIndicator, parent, (PagedViewIcon)curView, Direct.DOWN);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    handled = mMoveController.handleOk(rootView);
                    break;
                case KeyEvent.KEYCODE_BACK:
                    handled = mMoveController.handleBack(rootView);
                    setModeToNormal();
                    break;
                case KeyEvent.KEYCODE_MENU:
                    handled = true;
                    break;

                default:
                    break;
            }
            if (handled) return true;
        } 
        
        // uninstall mode
        if ((pressed) && mMoveController.getMode() == Mode.MODE_UNINSTALL) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    handled = mMoveController.handleBack(rootView);
                    setModeToNormal();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (curView instanceof FolderPagedViewIcon) {
                        AppInfo appInfo = (AppInfo) curView.getTag();
                        if (-1 == appInfo.id)
                            return true;
                        String toastTip = getResources().getString(2131493715);
                        QSPToast.makeText(getContext(), toastTip, 1).show();
                    } else {
                        if (AppUtil.isSystemApp(mContext, curView.mPkgName) || getContext().getPackageName().equals(curView.mPkgName)) {
                            String toastTip = getResources().getString(2131493714);
                            QSPToast.makeText(getContext(), toastTip, 1).show();
                        } else {
                            AppUtil.uninstallApp(mContext, curView.mPkgName);
                        }
                    }
                    return true;
                default:
                    break;
            }
        }

        switch (keyCode) {
        // move focus to the left page
        case KeyEvent.KEYCODE_DPAD_LEFT:
            if ((pressed) ) {
                // In any mode other than normal, LEFT goes to the previous sibling. From the first
                // icon it snaps to the previous page and focuses that page's last child. On the
                // very first icon it only plays the sound. The key is always consumed.
                if (mMoveController.getMode() != Mode.MODE_NORMAL) {
                    if (curChild > 0) {
                        parent.getChildAt(curChild - 1).requestFocus();
                        SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                    } else if (page > 0 && curChild == 0) {
                        cellLayout = getAppsCustomizePage(page - 1);
                        if (cellLayout != null) {
                            snapToPageY(page - 1);
                            int size = cellLayout.getChildCount() - 1;
                            BasedPagedViewIcon firstChild = (BasedPagedViewIcon) cellLayout.getChildAt(size);
                            if (firstChild != null) {
                                firstChild.requestFocus();
                                SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                            }
                        }
                    } else {
                        SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                    }
                    handled = true;
                    break;
                }
                // In normal mode, the default focus search is used, but only when the app menu is
                // hidden and the scroller has stopped. Otherwise the key is not handled.
                if(!mAppMenuView.isShown()){
                    View nextFocus = FocusFinder.getInstance().findNextFocus(this, rootView, View.FOCUS_LEFT);
                    if (nextFocus != null && mScroller.isFinished()) {
                        nextFocus.requestFocus();
                        SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                        handled = true;
                        break;
                    }
                }
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if ((pressed) ) {
                // When the third-launcher setting is on, in normal mode, RIGHT on the last icon or
                // at the end of a row (curChild 4, 9, 14…) opens the partner launcher. If no
                // activity answers, the normal RIGHT handling below runs.
                if (StringManager.getInstance(mContext).getThirdLauncher() && mMoveController.getMode() == Mode.MODE_NORMAL && 
                        (curChild == childCount-1 || (curChild + 1) % 5 == 0)) {
                    try {
                        Intent i = new Intent();
                        i.setAction("android.intent.action.LAUNCHER.PARTNER");
                        mContext.startActivity(i);
                        T2LauncherActivity.mActivity.overridePendingTransition(R.anim.right_slip_in, R.anim.left_slip_out);
                        handled = true;
                        break;
                    } catch (ActivityNotFoundException exception) {
                        LetvLog.d("AppsCustomizePagedView", "--error-------ActivityNotFoundException------------");
                    }
                }
                // RIGHT goes to the next sibling. From the last icon it snaps to the next page's
                // first icon. On the last icon of the last page it only plays the sound and is
                // consumed.
                if (curChild < childCount - 1) {
                    parent.getChildAt(curChild + 1).requestFocus();
                    SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                    handled = true;
                    break;
                } else if (page < pageCount - 1 && curChild == childCount - 1) {
                    cellLayout = getAppsCustomizePage(page + 1);
                    if (cellLayout != null) {
                        snapToPageY(page + 1);
                        BasedPagedViewIcon firstChild = (BasedPagedViewIcon) cellLayout.getChildAt(0);
                        if (firstChild != null) {
                            firstChild.requestFocus();
                            SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                            handled = true;
                        }
                    }
                    break;
                } else {
                    handled = true;
                    SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                }
            }
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
            if (pressed) {
                // This is the last row the icon covers. For example,
                // cellY 0 with spanY 1 gives 0 (the top row), and cellY 2 with spanY 1 gives 2.
                int iChildrenRow = curView.mCellY + curView.mSpanY - 1;
                // Only the top row moves to the previous page; other rows and page 0 are left
                // unhandled for the default focus search. The target is in the previous page's
                // last row, at size - 5 + mCellX / 2. For example, 15 icons and mCellX 4 give
                // index 12.
                if (iChildrenRow == 0) {
                    if (page > 0) {
                        cellLayout = getAppsCustomizePage(page - 1);
                        int size = cellLayout.getChildCount();
                        snapToPageY(page - 1);
                        int index = size - countX + curView.mCellX / 2;
                        BasedPagedViewIcon child =
                            (BasedPagedViewIcon) cellLayout.getChildAt(index);
                        // The target is rejected when it is missing or when its columns do not
                        // contain the current icon's centre, mCellX + spanX / 2. Focus then goes
                        // to child 0 if mCellX / 2 is 0, and otherwise to child 1.
                        if (child == null || curView.mCellX + (curView.mSpanX / 2.0f) <= child.mCellX
                                || curView.mCellX + (curView.mSpanX / 2.0f) >= child.mCellX
                                        + child.mSpanX) {
                            if (curView.mCellX / 2 == 0) {
                                child = (BasedPagedViewIcon) cellLayout.getChildAt(0);
                            } else {
                                child = (BasedPagedViewIcon) cellLayout.getChildAt(1);
                            }
                        }
                        if (child != null) {
                            child.requestFocus();
                        }
                        handled = true;
                        SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                    }
                }
            }
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (pressed) {
                int iChildrenRow = curView.mCellY + curView.mSpanY - 1;
                // Only the bottom row (row 2) moves to the next page, to slot mCellX / 2 clamped
                // to that page's last icon. For example, mCellX 6 gives 3, and a page of 2 icons
                // turns that into 1.
                if (iChildrenRow == countY - 1) {
                    if (page < pageCount - 1) {
                        cellLayout = getAppsCustomizePage(page + 1);
                        int size = cellLayout.getChildCount();
                        snapToPageY(page + 1);
                        int index = curView.mCellX / 2;
                        index = Math.min(index, size-1);
                        BasedPagedViewIcon child =
                            (BasedPagedViewIcon) cellLayout.getChildAt(index);
                        if (child != null) {
                            child.requestFocus();
                            handled = true;
                            SoundEffectUtil.playSoundEffect(getContext(), SoundEffectUtil.DOCK);
                        }
                    }
                }
            }
            break;
        case KeyEvent.KEYCODE_MENU:
            if ((pressed)) {
                // Saves the icon as mLastFocusItem, which the entry* methods act on once the menu
                // picks a mode. The menu is not shown in uninstall mode.
                if (mMoveController.getMode() != Mode.MODE_UNINSTALL) {
                    curView = (PagedViewIcon) curView;
                    mLastFocusItem = (PagedViewIcon) curView;
                    mAppMenuView.show(this, false);
                    handled = true;
                }
            }
            break;
        }
        return handled;
    }

    @Override
    public ViewGroup getAppsCustomizePage(int pageIndex) {
        ViewGroup parent = (ViewGroup) getPageAt(pageIndex);
        if (parent instanceof PagedCellLayout) {
            parent = (ViewGroup) parent.getChildAt(0);
        }
        return parent;
    }

    public void setOnHover(OnHoverListener listener) {
        // Saved so that pages syncPages builds later get the same listener.
        mHoverListener = listener;
        for (int i = 0; i < getPageCount(); i++) {
            getPageAt(i).setOnHoverListener(listener);
        }
    }

    public void clearOnHover() {
        mHoverListener = null;
        for (int i = 0; i < getPageCount(); i++) {
            getPageAt(i).setOnHoverListener(null);
        }
    }

    public int randomAppBackground(int position) {
        // Cycles through the six backgrounds. For example, position 8 gives 8 % 6 = 2, the third
        // one; smaller positions index directly.
        if (position >= mBgArray.length) {
            position = position % mBgArray.length;
        }
        return mBgArray[position];
    }

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Reports focus as handled without passing it to any child icon; icons get focus through
        // requestItemFocus instead.
        return true;
    }

    @Override
    public void requestLastFocus() {
        // Falls back to the first icon when no item has been saved.
        requestItemFocus(getCurrentPage(), mLastFocusItem == null ? 0 : mLastFocusItem.index);
    }
    
    @Override
    public void entryMoveIconMode() {
        mMoveController.setMode(MoveController.Mode.MODE_MOVE);
        mMoveIndicator.setupIndicator(mLastFocusItem);
        mMoveIndicator.updateIndicatorArrow(this, mLastFocusItem);
        mMoveIndicator.show();
        mFocusView.enableFocusVisible(false);
        mTitleView.hide();
        mAppTipsView.show(mMoveController.getMode(), false, null);
        mMoveController.enableLayoutTransition(this, true);
        // The old position is the index on the page plus 15 times the page number. For example,
        // index 4 on page 2 gives 34.
        mMoveController.setOldPos(mLastFocusItem.index + getCurrentPage()*15);
        changeBackground();
        hideReflection();
    }
    
    @Override
    public void entryUninstallIconMode() {
        LetvLog.d("AppsCustomizePagedView", "entryUninstallIconMode");
        mMoveController.setMode(MoveController.Mode.MODE_UNINSTALL);
        mFocusView.enableFocusVisible(true);
        mTitleView.hide();
        mAppTipsView.show(mMoveController.getMode(), false, null);
        mMoveController.operateUninstallIconMark(true);
        changeBackground();
        hideReflection();
        requestFocus();
    }
    
    /**
     * The mode is set to normal before doPendingUpdate, so any rebind it starts passes the mode
     * test in bindAppChanged. Both move positions are reset to -1.
     */
    public void setModeToNormal() {
        mMoveController.setMode(MoveController.Mode.MODE_NORMAL);
        mMoveIndicator.hide();
        mAppTipsView.hide();
        mTitleView.setVisibility(View.VISIBLE);
        mMoveController.setOldPos(-1);
        mMoveController.setNowPos(-1);
        mMoveController.setCurEditFolder(null);
        changeBackground();
        createReflection();
        mMoveController.doPendingUpdate();
    }

    @Override
    public void entryNewFolderMode() {
        mMoveController.setMode(MoveController.Mode.MODE_NEW_FOLDER);
        mMoveController.enableLayoutTransition(this, true);
        mTitleView.hide();
        mMoveController.handleCreateNewFolder(this, mLastFocusItem);
        changeBackground();
        hideReflection();
    }

    @Override
    public void entryAddIconToFolderMode() {
        final FolderPagedViewIcon curEditFolder = mMoveController.getCurEditFolder();
        mMoveController.setMode(MoveController.Mode.MODE_NEW_FOLDER);
        mMoveController.enableLayoutTransition(this, true);
        mTitleView.hide();
        curEditFolder.setBg(R.drawable.launcher_folder_selecting);
        mMoveController.operateAddIconMark(true);
        post(new Runnable() {
            public void run() {
                requestItemFocus(getCurrentPage(), curEditFolder.index == 0 ? 1 : 0);
            }
        });
        changeBackground();
        hideReflection();
    }
    
    public void hideReflection() {
        // Assumes every page is a PagedCellLayout, as syncPages builds them.
        for (int i = 0; i < getPageCount(); i++) {
            ((PagedCellLayout) getPageAt(i)).hideReflection();
        }
    }
    
    @Override
    public void updateIndicatorView() {
        // Shows the indicator if it is hidden and sets its count from the number of child pages.
        if (!mIndicatorView.isShown()) {
            mIndicatorView.setVisibility(View.VISIBLE);
        }
        mIndicatorView.setCount(getChildCount());
        updateHomeIndicator();
    }
    
    @Override
    public ArrayList<AppInfo> getAppsList() {
        return mAppsList;
    }

    @Override
    public AppTipsView getAppTipsView() {
        return mAppTipsView;
    }
    
    @Override
    public FocusView getFocusView() {
        return mFocusView;
    }
    
    @Override
    public MoveIndicator getMoveIndicator() {
        return mMoveIndicator;
    }
    
    @Override
    public int getMaxAppCellCountX() {
        return mMaxAppCellCountX;
    }
    
    @Override
    public int getMaxAppCellCountY() {
        return mMaxAppCellCountY;
    }
    
    public void setLastFocusItem(PagedViewIcon item) {
        mLastFocusItem = item;
    }
    
    public PagedViewIcon getLastFocusItem() {
        return mLastFocusItem;
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE && mMoveController != null) {
            mMoveController.init(this);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateIndicatorView();
                }
            }, 300);
        }
        super.setVisibility(visibility);
    };
    
    /**
     * Both arrows are shown first and then hidden at the ends. Up is hidden on page 0, and down on
     * the last page or when there are no pages, so a single page hides both.
     */
    public void updateHomeIndicator() {
        HomeIndicatorLayout homeIndicator = (HomeIndicatorLayout) getRootView().findViewById(R.id.indicator_layout);
        if (homeIndicator != null) {
            homeIndicator.updateHomeIndicator();
        }
        HomeIndicatorItem all_apps_home_indicator = (HomeIndicatorItem) getRootView().findViewById(R.id.all_apps_home_indicator);
        if (all_apps_home_indicator != null) {
            all_apps_home_indicator.showUpImage();
            all_apps_home_indicator.showDownImage();
            if (getCurrentPage() == 0) {
                all_apps_home_indicator.hideUpImage();
            }
            if (getCurrentPage() == getPageCount() - 1 || getChildCount() == 0) {
                all_apps_home_indicator.hideDownImage();
            }
        }
    }

    /**
     * Selects the new page on the indicator. In edit modes it turns the layout transition on again
     * for this view after each page switch.
     */
    private PageSwitchListener mPageSwitchListener = new PageSwitchListener() {
        @Override
        public void onPageSwitch(View newPage, int newPageIndex) {
            if (mIndicatorView != null) {
                mIndicatorView.setSelect(newPageIndex);
            }
            if (isShown()) {
                updateHomeIndicator();
            }
            if (mMoveController.getMode() != Mode.MODE_NORMAL) {
                mMoveController.enableLayoutTransition(AppsCustomizePagedView.this, true);
            }
        }
    };
    
    private void changeBackground() {
        // Edit modes use the edit background. In normal mode, setting value 1 shows a scaled
        // thumbnail that is cached weakly; any other value gives a transparent background.
        if (mMoveController.getMode() != Mode.MODE_NORMAL) {
            setBackgroundResource(R.drawable.vertical_paged_view_editmode_bg);
        } else {
            if (PreferenceHelper.getVideoBackgroundStatus(mContext) == 1) {
                if (mReference == null || mReference.get() == null) {
                    mReference = new WeakReference<BitmapDrawable>(Utilities.narrowBitmap(getContext(), R.drawable.default_thumb_960));
                }
                setBackgroundDrawable(mReference.get());
            } else {
                setBackgroundResource(android.R.color.transparent);
            }
        }
    }
    
}
