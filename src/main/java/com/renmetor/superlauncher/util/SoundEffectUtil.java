/*
 * Loads four UI sounds from the system media directory into one static SoundPool when the class
 * first initializes, and keeps the returned sample IDs in the public static fields.
 */
package com.renmetor.superlauncher.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/***
 * 声音特效工具类
 *
 */
public class SoundEffectUtil {

    /*
     *launcher切换的声音特效
     * */
    public static int HOME_SWITCH = 0;
    /*
     *焦点切换到边界后的声音特效
     * */
    public static int FOCUS_END = 0;
    /*
     *应用点击的声音特效
     * */
    public static int DOCK = 0;
    /*
     *静音的声音特效
     * */
    public static int MUTE = 0;

    /**
     * Up to 30 streams at once on the system stream; each ID stays 0 until the static block
     * assigns it.
     */
    private static SoundPool mSoundPool = new SoundPool(30, AudioManager.STREAM_SYSTEM, 0);

    static {
        HOME_SWITCH = mSoundPool.load("system/media/audio/ui/home_switch.ogg", 1);
        FOCUS_END = mSoundPool.load("system/media/audio/ui/focus_end.ogg", 1);
        DOCK = mSoundPool.load("system/media/audio/ui/Effect_Tick.ogg", 1);
        MUTE = mSoundPool.load("system/media/audio/ui/mute.ogg", 1);
    }

    // Playback is currently disabled; the sounds are only loaded.
    public static void playSoundEffect(Context context, int soundID) {
    }
}
