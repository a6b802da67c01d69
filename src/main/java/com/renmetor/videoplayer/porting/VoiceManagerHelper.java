/*
 * Takes a context and a control listener and offers scene enter and exit calls, but every body is
 * empty, so none of them has any effect.
 */
package com.renmetor.videoplayer.porting;

import android.content.Context;

import com.renmetor.videoplayer.view.PlayerControllerView;

public class VoiceManagerHelper {

    public VoiceManagerHelper(Context context) {
    }

    public void setOnControlListener(PlayerControllerView.OnControlListener l) {
    }

    public void enterScene() {
    }

    public void exitScene() {
    }
}
