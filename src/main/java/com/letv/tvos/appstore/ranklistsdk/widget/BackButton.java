/*
 * A focusable, clickable row that inflates the title-bar layout into itself and lets callers set
 * the title text.
 */
package com.letv.tvos.appstore.ranklistsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.tvos.appstore.ranklistsdk.R;

/**
 * The title bar's back button with the screen's title beside it.
 */
public class BackButton extends LinearLayout {

    private final TextView mTitle;

    public BackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        mTitle = (TextView) findViewById(R.id.backbutton_title);
        // Focusable so a D-pad can select it as well as click it.
        setFocusable(true);
        setClickable(true);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }
}
