/*
 * Menu switcher that pulls a shared focus highlight onto itself when it gains focus; the highlight
 * is the FocusView with id menu_focus, looked up from the root view, and the switcher loads its
 * layout through the inherited init.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.renmetor.filemanager.R;
import com.renmetor.superlauncher.widget.FocusView;
import com.renmetor.superlauncher.widget.QSPSwitcher;

public class MenuSwitcher extends QSPSwitcher {

    public MenuSwitcher(Context context) {
        this(context, null);
    }

    public MenuSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, R.layout.menuswitcher_view);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The highlight is looked up again on each focus change, so it must exist in the same
        // window; losing focus does nothing to it.
        final FocusView focusView = (FocusView) getRootView().findViewById(R.id.menu_focus);
        if (gainFocus) {
            if (focusView.isShown()) {
                focusView.moveFocus(this);
            } else {
                // When the highlight is hidden, wait 500 ms and show it only if this switcher is
                // still on screen, so a menu closed meanwhile gets no highlight.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isShown()) {
                            focusView.showSettingMenuFocus();
                            focusView.setAnthorView(MenuSwitcher.this);
                        }
                    }
                }, 500);
            }
        }
    }
}
