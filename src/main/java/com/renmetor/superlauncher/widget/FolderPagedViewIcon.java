/*
 * Draws a folder on the app grid as up to four mini app icons in place of the single icon, and
 * opens the folder when clicked. setIcons fills the mini icons from the folder's app list; onClick
 * hands the icon's AppInfo tag and the icon itself to the folder view, which uses the icon to
 * return focus and show a new name.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.model.AppInfo;
import com.renmetor.superlauncher.util.MoveController;

import java.util.ArrayList;

/**
 * A folder on the grid: the icons of its first four apps and its name. OK opens the folder.
 */
public class FolderPagedViewIcon extends PagedViewIcon {

    private static final int SHOWN_ICONS = 4;

    public FolderPagedViewIcon(Context context) {
        super(context);
    }

    public void setTextColor(int color) {
        mTitleView.setTextColor(color);
    }

    public void setIcons(ArrayList<AppInfo> apps) {
        LinearLayout holder = (LinearLayout) findViewById(R.id.icon_folder_apps);
        // Clears the old mini icons first, so rebinding a changed folder does not add more; a null
        // list leaves it empty.
        holder.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.folder_mini_icon_size);
        for (int i = 0; apps != null && i < apps.size() && i < SHOWN_ICONS; i++) {
            ImageView mini = new ImageView(getContext());
            mini.setImageBitmap(apps.get(i).icon);
            holder.addView(mini, new LinearLayout.LayoutParams(size, size));
        }
        holder.setVisibility(View.VISIBLE);
        mIconView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while moving, uninstalling or another mode is active.
        if (MoveController.getMoveController().getMode() != MoveController.Mode.MODE_NORMAL) {
            return;
        }
        View folder = getRootView().findViewById(R.id.folder_paged_view);
        // Opens only when the folder view is found and the tag holds the folder's AppInfo.
        if (folder instanceof FolderPagedView && getTag() instanceof AppInfo) {
            ((FolderPagedView) folder).show((AppInfo) getTag(), this);
        }
    }
}
