package com.renmetor.superlauncher.util;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.db.T2LauncherDao;
import com.renmetor.superlauncher.model.AppInfo;
import com.renmetor.superlauncher.widget.AppsCustomizePagedView;
import com.renmetor.superlauncher.widget.FolderPagedView;
import com.renmetor.superlauncher.widget.FolderPagedViewIcon;
import com.renmetor.superlauncher.widget.MoveIndicator;
import com.renmetor.superlauncher.widget.PagedViewIcon;
import com.renmetor.superlauncher.widget.VerticalPagedView;

import java.util.ArrayList;

/**
 * The app grid's edit state, shared by the grid, the folder view and the app menu: which mode the
 * grid is in, moving an icon, making a folder and putting apps in it, and keeping the new order.
 */
public class MoveController {

    public enum Mode {
        MODE_NORMAL, MODE_MOVE, MODE_EDIT, MODE_UNINSTALL, MODE_NEW_FOLDER
    }

    public enum Direct {
        LEFT, RIGHT, UP, DOWN
    }

    private static final int ICONS_PER_ROW = 5;
    private static final int ICONS_PER_PAGE = 15;
    private static final int FOLDER_CAPACITY = 12;

    private static MoveController sInstance;

    private Mode mMode = Mode.MODE_NORMAL;
    private VerticalPagedView mPage;
    private boolean mInFolder;
    private boolean mMenuViewShown;
    private boolean mHasUpdateTask;
    private int mOldPos = -1;
    private int mNowPos = -1;
    private FolderPagedViewIcon mCurEditFolder;

    public static synchronized MoveController getMoveController() {
        if (sInstance == null) {
            sInstance = new MoveController();
        }
        return sInstance;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /** The grid (or folder view) that the modes act on. */
    public void init(VerticalPagedView page) {
        mPage = page;
    }

    public boolean isInFolder() {
        return mInFolder;
    }

    public void setInFolder(boolean inFolder) {
        mInFolder = inFolder;
    }

    public boolean isMenuViewShown() {
        return mMenuViewShown;
    }

    public void setMenuViewShown(boolean shown) {
        mMenuViewShown = shown;
    }

    /** A package change came while editing; it is applied when the grid is back to normal. */
    public void setHasUpdateTask(boolean hasUpdateTask) {
        mHasUpdateTask = hasUpdateTask;
    }

    public void doPendingUpdate() {
        if (mHasUpdateTask && mPage != null) {
            mHasUpdateTask = false;
            T2LauncherDao.getInstance(mPage.getContext()).executePendingUpdate();
        }
    }

    public void setOldPos(int pos) {
        mOldPos = pos;
    }

    public void setNowPos(int pos) {
        mNowPos = pos;
    }

    public FolderPagedViewIcon getCurEditFolder() {
        return mCurEditFolder;
    }

    public void setCurEditFolder(FolderPagedViewIcon folder) {
        mCurEditFolder = folder;
    }

    /**
     * Moves the icon one place in the list (a row is five icons) and shows the grid in the new
     * order, the icon still focused. At the list's ends the key is taken and nothing moves. In
     * the other modes nothing moves and the key is left to move the focus.
     */
    public boolean moveIcon(VerticalPagedView page, MoveIndicator indicator, ViewGroup parent,
                            PagedViewIcon icon, Direct direct) {
        if (mMode != Mode.MODE_MOVE) {
            return false;
        }
        ArrayList<AppInfo> list = page.getAppsList();
        int from = list.indexOf(icon.getTag());
        int step = direct == Direct.LEFT ? -1 : direct == Direct.RIGHT ? 1
                : direct == Direct.UP ? -ICONS_PER_ROW : ICONS_PER_ROW;
        int to = from + step;
        if (from < 0 || to < 0 || to >= list.size()) {
            return true;
        }
        list.add(to, list.remove(from));
        mNowPos = to;
        final PagedViewIcon moved = rebind(page, to);
        if (moved != null && indicator != null) {
            indicator.setupIndicator(moved);
            indicator.updateIndicatorArrow(page, moved);
        }
        return true;
    }

    /** OK ends a move (keeping the order), or puts the focused app into the folder being made. */
    public boolean handleOk(View view) {
        if (mPage == null) {
            return false;
        }
        if (mMode == Mode.MODE_MOVE) {
            saveOrder(mPage);
            if (mPage instanceof AppsCustomizePagedView) {
                ((AppsCustomizePagedView) mPage).setModeToNormal();
            }
            return true;
        }
        if (mMode == Mode.MODE_NEW_FOLDER && mCurEditFolder != null && view instanceof PagedViewIcon
                && !(view instanceof FolderPagedViewIcon)) {
            AppInfo folder = (AppInfo) mCurEditFolder.getTag();
            if (folder.mAppsInFolder.size() >= FOLDER_CAPACITY) {
                QSPToast.makeText(view.getContext(), R.string.folder_is_filled, 0).show();
                return true;
            }
            AppInfo app = (AppInfo) view.getTag();
            ArrayList<AppInfo> list = mPage.getAppsList();
            int pos = list.indexOf(app);
            list.remove(app);
            app.container = folder.id;
            folder.mAppsInFolder.add(app);
            saveOrder(mPage);
            T2LauncherDao.getInstance(view.getContext()).updateAppListToDatabase(folder.mAppsInFolder);
            rebind(mPage, Math.min(pos, list.size() - 1));
            operateAddIconMark(true);
            return true;
        }
        return false;
    }

    /** BACK leaves an edit mode; a move or a new folder keeps what was done. */
    public boolean handleBack(View view) {
        if (mPage == null) {
            return false;
        }
        if (mMode == Mode.MODE_MOVE || mMode == Mode.MODE_NEW_FOLDER) {
            operateAddIconMark(false);
            saveOrder(mPage);
            mMode = Mode.MODE_NORMAL;
        } else if (mMode == Mode.MODE_UNINSTALL) {
            operateUninstallIconMark(false);
        }
        enableLayoutTransition(mPage, false);
        return true;
    }

    public void enableLayoutTransition(VerticalPagedView page, boolean enable) {
        for (int i = 0; i < page.getPageCount(); i++) {
            ViewGroup container = page.getAppsCustomizePage(i);
            if (container != null) {
                container.setLayoutTransition(enable ? new LayoutTransition() : null);
            }
        }
    }

    /** Marks each app that can be uninstalled (not a system app, not the launcher itself). */
    public void operateUninstallIconMark(boolean show) {
        for (PagedViewIcon icon : icons()) {
            boolean removable = !(icon instanceof FolderPagedViewIcon) && icon.mPkgName != null
                    && !AppUtil.isSystemApp(icon.getContext(), icon.mPkgName)
                    && !icon.getContext().getPackageName().equals(icon.mPkgName);
            icon.setEditMark(show && removable ? R.drawable.app_uninstall_mark : 0);
        }
    }

    /** Marks each app that can go into the folder being made. */
    public void operateAddIconMark(boolean show) {
        for (PagedViewIcon icon : icons()) {
            icon.setEditMark(show && !(icon instanceof FolderPagedViewIcon) ? R.drawable.app_add_mark : 0);
        }
    }

    /**
     * Puts a new folder where the icon was, holding that app; the next apps chosen with OK go in
     * with it.
     */
    public void handleCreateNewFolder(VerticalPagedView page, PagedViewIcon icon) {
        ArrayList<AppInfo> list = page.getAppsList();
        AppInfo app = (AppInfo) icon.getTag();
        int pos = list.indexOf(app);
        if (pos < 0) {
            return;
        }
        AppInfo folder = new AppInfo();
        folder.itemType = 2;
        folder.title = newFolderName(page);
        folder.className = "";
        folder.packageName = "";
        folder.mAppsInFolder = new ArrayList<AppInfo>();
        folder.mAppsInFolder.add(app);
        folder.itemIndex = pos;
        list.set(pos, folder);
        T2LauncherDao dao = T2LauncherDao.getInstance(page.getContext());
        dao.insertAppInfoToDatabase(folder);
        app.container = folder.id;
        dao.updateAppListToDatabase(folder.mAppsInFolder);
        PagedViewIcon shown = rebind(page, pos);
        if (shown instanceof FolderPagedViewIcon) {
            mCurEditFolder = (FolderPagedViewIcon) shown;
        }
        page.getAppTipsView().show(Mode.MODE_NEW_FOLDER, false, folder.title);
        operateAddIconMark(true);
    }

    private String newFolderName(VerticalPagedView page) {
        String base = page.getContext().getString(R.string.app_create_folder);
        int n = 1;
        String name = base + n;
        boolean taken = true;
        while (taken) {
            taken = false;
            for (AppInfo info : page.getAppsList()) {
                if (info.itemType == 2 && name.equals(info.title)) {
                    taken = true;
                    name = base + (++n);
                    break;
                }
            }
        }
        return name;
    }

    private void saveOrder(VerticalPagedView page) {
        ArrayList<AppInfo> list = page.getAppsList();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).itemIndex = i;
        }
        T2LauncherDao.getInstance(page.getContext()).updateAppListToDatabase(list);
    }

    /** Lays the grid out again from its list and focuses the icon at this place. */
    private PagedViewIcon rebind(VerticalPagedView page, int pos) {
        if (page instanceof AppsCustomizePagedView) {
            AppsCustomizePagedView grid = (AppsCustomizePagedView) page;
            grid.removeAllViews();
            grid.syncPages();
        } else if (page instanceof FolderPagedView) {
            ((FolderPagedView) page).bindAppChanged();
        }
        enableLayoutTransition(page, mMode != Mode.MODE_NORMAL);
        if (pos < 0) {
            return null;
        }
        ViewGroup container = page.getAppsCustomizePage(pos / ICONS_PER_PAGE);
        View icon = container == null ? null : container.getChildAt(pos % ICONS_PER_PAGE);
        if (icon instanceof PagedViewIcon) {
            page.setCurrentPage(pos / ICONS_PER_PAGE);
            icon.setFocusableInTouchMode(true);
            icon.requestFocus();
            return (PagedViewIcon) icon;
        }
        return null;
    }

    private ArrayList<PagedViewIcon> icons() {
        ArrayList<PagedViewIcon> icons = new ArrayList<PagedViewIcon>();
        if (mPage == null) {
            return icons;
        }
        for (int i = 0; i < mPage.getPageCount(); i++) {
            ViewGroup container = mPage.getAppsCustomizePage(i);
            for (int j = 0; container != null && j < container.getChildCount(); j++) {
                if (container.getChildAt(j) instanceof PagedViewIcon) {
                    icons.add((PagedViewIcon) container.getChildAt(j));
                }
            }
        }
        return icons;
    }
}
