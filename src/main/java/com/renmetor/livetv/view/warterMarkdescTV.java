package com.renmetor.livetv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The text beside the programme's live or playback mark: how far the programme has run.
 */
public class warterMarkdescTV extends TextView {

    public warterMarkdescTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercent(String percent) {
        setText(percent);
    }

    public void startShow() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
