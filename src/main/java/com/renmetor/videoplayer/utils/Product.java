/*
 * Reads per-build feature switches from boolean resources so player code can change behaviour by
 * device or build configuration. Each method is a stateless lookup through the given Context, so
 * the value follows whatever resource qualifiers apply to that Context.
 */
package com.renmetor.videoplayer.utils;

import android.content.Context;

import com.renmetor.videoplayer.R;

public class Product {
	public static boolean isSupportShadowLayer(Context context) {
		// Resources.getBoolean throws Resources.NotFoundException when the flag is not defined, so
		// every key read here must exist in the app's bool resources.
		return context.getResources().getBoolean(R.bool.support_shadow_layer);
	}

	public static boolean isSupportVolumeControl(Context context) {
		return context.getResources().getBoolean(R.bool.support_volume_control);
	}

	public static boolean isSupportSetDisplayMode(Context context) {
		return context.getResources().getBoolean(R.bool.support_set_display_mode);
	}

	public static boolean isSupportMediaPlayerPrepared(Context context) {
		return context.getResources().getBoolean(R.bool.support_mediaplayer_prepared);
	}

	public static boolean isSupportPauseWhileSpeedPlay(Context context) {
		return context.getResources().getBoolean(R.bool.support_pause_while_speed_play);
	}

	public static boolean isSupportAACGetDurationAtOnce(Context context) {
		// The resource key ends in at_one, unlike the method name; renaming either side must keep
		// them paired.
		return context.getResources().getBoolean(R.bool.support_aac_get_duration_at_one);
	}

	public static boolean isSupportChangeAudioWhilePlaying(Context context) {
		return context.getResources().getBoolean(R.bool.support_change_audio);
	}

	public static boolean isSupportGraphicsSubtitle(Context context) {
		return context.getResources().getBoolean(R.bool.support_graphics_subtitle);
	}
}
