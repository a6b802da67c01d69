package com.letv.tvos.appstore.ranklistsdk.widget;

/**
 * Callbacks for the two dialog buttons, left and right.
 */
public interface DialogView$OnClickInterface {
        void onLeftClickListenEvent();
        void onRightClickListenEvent();
    }
