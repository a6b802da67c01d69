/*
 * Shows the apps of one folder over the app grid and routes remote keys among them. show binds the
 * folder's icons, points the shared MoveController at this view and focuses the first app; hide
 * reverses this and gives the controller and focus back to the grid. Arrow keys work out a target
 * index across pages and focus it through a posted requestItem. MENU records the focused icon in
 * mLastFocusItem, which requestLastFocus and entryMoveIconMode read later. In move mode the arrows
 * go to MoveController instead, and the new order is saved when the mode ends.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.db.T2LauncherDao;
import com.renmetor.superlauncher.model.AppInfo;
import com.renmetor.superlauncher.util.MoveController;

import java.util.ArrayList;

/**
 * An open folder over the app grid: its apps in pages of fifteen, its name above them. The arrows
 * move among its apps, OK starts one, MENU offers the app menu, BACK closes the folder.
 */
public class FolderPagedView extends VerticalPagedView implements View.OnKeyListener {

    /**
     * Five columns by three rows; each icon spans two cells, which gives the 10 x 3 cell grid
     * reported at the end of the class.
     */
    private static final int ICONS_PER_PAGE = 15;

    private AppInfo mFolder;
    private FolderPagedViewIcon mFolderIcon;
    /**
     * Set when MENU is pressed on an icon, so the menu's later action knows which icon it applies
     * to.
     */
    private PagedViewIcon mLastFocusItem;

    public FolderPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stays out of sight until show opens a folder.
        setVisibility(View.GONE);
    }

    private AppsCustomizePagedView grid() {
        return (AppsCustomizePagedView) getRootView().findViewById(R.id.all_app_paged_view);
    }

    /** Opens the folder shown by this icon. */
    public void show(AppInfo folder, FolderPagedViewIcon icon) {
        mFolder = folder;
        mFolderIcon = icon;
        // The controller is switched to this view before binding, so its key and move handling act
        // on the folder rather than the grid.
        MoveController.getMoveController().setInFolder(true);
        MoveController.getMoveController().init(this);
        setVisibility(View.VISIBLE);
        bindAppChanged();
        AppTipsView tips = getAppTipsView();
        if (tips != null) {
            tips.show(MoveController.Mode.MODE_NORMAL, true, folder.title);
            tips.setFolderName(folder.title, R.drawable.folder_name_bg);
        }
        // First app of the folder; requestItem posts, so the icons just bound exist by the time
        // focus is asked for.
        requestItem(0);
    }

    /** Closes the folder and gives the grid back its focus, if asked. */
    public void hide(boolean requestFocus) {
        setVisibility(View.GONE);
        // Clears the icons so a later show binds afresh.
        removeAllViews();
        MoveController.getMoveController().setInFolder(false);
        AppsCustomizePagedView grid = grid();
        if (grid != null) {
            MoveController.getMoveController().init(grid);
            if (getAppTipsView() != null) {
                getAppTipsView().hide();
            }
            if (requestFocus && mFolderIcon != null) {
                // Returns focus to the folder's own icon on the grid's current page, found by its
                // page-local index.
                grid.requestItemFocus(grid.getCurrentPage(), mFolderIcon.index);
            }
        }
    }

    /** Shows the folder's apps again, as they are now. */
    public void bindAppChanged() {
        // Rebuilds every page from the list, so calling it twice does not duplicate icons.
        removeAllViews();
        if (mFolder == null || mFolder.mAppsInFolder == null) {
            return;
        }
        PagedCellLayout page = null;
        int index = 0;
        for (AppInfo app : mFolder.mAppsInFolder) {
            // A new page starts every fifteen apps, e.g. app 15 begins the second page.
            if (index % ICONS_PER_PAGE == 0) {
                page = new PagedCellLayout(getContext());
                addView(page);
            }
            int inPage = index % ICONS_PER_PAGE;
            PagedViewIcon icon = new PagedViewIcon(getContext());
            icon.setTag(app);
            // Column is twice the position in the row and the row is position / 5, with a 2x1
            // span: app 17 has inPage 2, cell (4, 0) on page 1.
            icon.setLocation((inPage % 5) * 2, inPage / 5, 2, 1);
            icon.setBg(R.drawable.app_icon_bg_normailce_color_1);
            icon.setIcon(app.icon);
            icon.setText(app.title, false);
            icon.setPkgName(app.packageName, true);
            icon.setLaunchIntent(app.intent);
            icon.setBadge(app);
            // index is within the page, not the folder; callers add page * 15 to get the folder
            // index.
            icon.index = inPage;
            icon.setOnKeyListener(this);
            page.addAppItem(icon);
            index++;
        }
    }

    /** Renames the folder and keeps the name. */
    public void handleFolderNameChange(String name) {
        if (mFolder == null) {
            return;
        }
        mFolder.title = name;
        // Saves the new title so it survives a restart, then updates the folder's icon on the
        // grid.
        T2LauncherDao.getInstance(getContext()).updateAppInfoToDatabase(mFolder);
        if (mFolderIcon != null) {
            mFolderIcon.setText(name, false);
        }
    }

    private void requestItem(final int index) {
        post(new Runnable() {
            public void run() {
                // Page is index / 15; an index past the page's last icon takes the last one, e.g.
                // 20 on a page of three icons takes its third.
                ViewGroup container = getAppsCustomizePage(index / ICONS_PER_PAGE);
                if (container != null && container.getChildCount() > 0) {
                    View icon = container.getChildAt(Math.min(index % ICONS_PER_PAGE, container.getChildCount() - 1));
                    setCurrentPage(index / ICONS_PER_PAGE);
                    icon.setFocusableInTouchMode(true);
                    icon.requestFocus();
                }
            }
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key-up events are left to the default handling; every action below happens on key-down.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        MoveController controller = MoveController.getMoveController();
        if (controller.getMode() == MoveController.Mode.MODE_MOVE) {
            MoveController.Direct direct = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? MoveController.Direct.LEFT
                    : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? MoveController.Direct.RIGHT
                    : keyCode == KeyEvent.KEYCODE_DPAD_UP ? MoveController.Direct.UP
                    : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? MoveController.Direct.DOWN : null;
            if (direct != null) {
                return controller.moveIcon(this, getMoveIndicator(), (ViewGroup) v.getParent(), (PagedViewIcon) v, direct);
            }
            // OK or BACK ends move mode and writes the folder's new app order to the database.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BACK) {
                controller.handleBack(v);
                T2LauncherDao.getInstance(getContext()).updateAppListToDatabase(mFolder.mAppsInFolder);
                controller.setMode(MoveController.Mode.MODE_NORMAL);
                getMoveIndicator().hide();
                return true;
            }
            // Other keys are consumed so nothing else acts while an icon is moving.
            return true;
        }
        // LEFT and RIGHT step one app, UP and DOWN one row of five; other keys give 0 and fall
        // through.
        int step = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1
                : keyCode == KeyEvent.KEYCODE_DPAD_UP ? -5 : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 5 : 0;
        if (step != 0) {
            // The arrows stay among the folder's apps: one app, or one row of five, at a time, on
            // to the page of fifteen before or after; DOWN onto a shorter row takes its last app.
            int index = getCurrentPage() * ICONS_PER_PAGE + ((PagedViewIcon) v).index;
            int count = getAppsList().size();
            // With 13 apps, DOWN from 7 (row 1) finds a row below and goes to min(12, 12) = 12;
            // from 11 (row 2) there is no lower row, the target is 16, and nothing moves.
            int target = step == 5 && index / 5 < (count - 1) / 5 ? Math.min(index + 5, count - 1) : index + step;
            if (target >= 0 && target < count) {
                requestItem(target);
            }
            // The arrow is consumed even when the target is out of range, so focus never leaves
            // the folder.
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mLastFocusItem = (PagedViewIcon) v;
            AppMenuView menu = (AppMenuView) getRootView().findViewById(R.id.appPopupMenu);
            // The menu is shown with this folder as its host, so its actions call back into the
            // mode methods below.
            menu.show(this, true);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hide(true);
            return true;
        }
        return false;
    }

    @Override
    public ViewGroup getAppsCustomizePage(int pageIndex) {
        View page = getPageAt(pageIndex);
        // A PagedCellLayout keeps its icons in its first child; any other page holds them itself.
        return page instanceof PagedCellLayout ? (ViewGroup) ((PagedCellLayout) page).getChildAt(0) : (ViewGroup) page;
    }

    @Override
    public void requestLastFocus() {
        // Current page plus the remembered icon's page index, or the first app when MENU was never
        // pressed.
        requestItem(mLastFocusItem == null ? 0 : getCurrentPage() * ICONS_PER_PAGE + mLastFocusItem.index);
    }

    @Override
    public void entryMoveIconMode() {
        // Move mode needs the icon chosen by MENU; without one it does nothing.
        if (mLastFocusItem == null) {
            return;
        }
        MoveController.getMoveController().setMode(MoveController.Mode.MODE_MOVE);
        getMoveIndicator().setupIndicator(mLastFocusItem);
        getMoveIndicator().updateIndicatorArrow(this, mLastFocusItem);
        getMoveIndicator().show();
    }

    @Override
    public void entryUninstallIconMode() {
        // The grid is found before hiding, and hide is told not to move focus, since the grid's
        // uninstall mode takes over.
        AppsCustomizePagedView grid = grid();
        hide(false);
        if (grid != null) {
            grid.entryUninstallIconMode();
        }
    }

    @Override
    public void entryNewFolderMode() {
    }

    /** Closes the folder so that apps of the grid can be chosen to go into it. */
    @Override
    public void entryAddIconToFolderMode() {
        AppsCustomizePagedView grid = grid();
        // The folder is recorded as the edit target before closing, so the grid's add mode knows
        // where chosen apps go.
        MoveController.getMoveController().setCurEditFolder(mFolderIcon);
        hide(false);
        if (grid != null) {
            grid.entryAddIconToFolderMode();
        }
    }

    @Override
    public void updateIndicatorView() {
    }

    @Override
    public ArrayList<AppInfo> getAppsList() {
        // A new empty list when no folder is open, so callers can read its size without a null
        // check.
        return mFolder == null ? new ArrayList<AppInfo>() : mFolder.mAppsInFolder;
    }

    @Override
    public AppTipsView getAppTipsView() {
        return (AppTipsView) getRootView().findViewById(R.id.ll_top_mark);
    }

    @Override
    public FocusView getFocusView() {
        return (FocusView) getRootView().findViewById(R.id.focusview);
    }

    @Override
    public MoveIndicator getMoveIndicator() {
        return (MoveIndicator) getRootView().findViewById(R.id.main_container);
    }

    @Override
    public int getMaxAppCellCountX() {
        return 10;
    }

    @Override
    public int getMaxAppCellCountY() {
        return 3;
    }
}
