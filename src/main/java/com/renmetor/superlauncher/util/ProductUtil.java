/*
 * Read-only accessors for product switches: each method except the plain static flag looks up a
 * boolean or integer resource through the given context, so the result depends on which resource
 * values are packaged for the device rather than on code. Nothing is cached, so every call does a
 * fresh lookup.
 */
package com.renmetor.superlauncher.util;

import android.content.Context;

import com.renmetor.superlauncher.R;

public class ProductUtil {
	public static boolean checkBuffer(Context context) {
		return context.getResources()
				.getBoolean(R.bool.moka_tiptv_check_buffer);
	}

	public static boolean highlightAngle(Context context) {
		return context.getResources().getBoolean(
				R.bool.moka_tiptv_angle_highlight);
	}

	public static boolean isMstar801(Context context) {
		return context.getResources().getBoolean(R.bool.moka_tiptv_mstar801);
	}

	public static boolean resizeBuffer(Context context) {
		return context.getResources().getBoolean(
				R.bool.moka_tiptv_resize_buffer);
	}

	/**
	 * 如果真实视频大小发生变化,根据真实视频大小设置 视频铺放大小
	 * **/
	public static boolean firstVideoSizeChange(Context context) {
		return context.getResources().getBoolean(
				R.bool.tiptv_firstvideo_size_change);
	}

	/**
	 * 直接播放第一个信道
	 * **/
	public static boolean firstFrame(Context context) {
		return context.getResources().getBoolean(
				R.bool.moka_tiptv_mwdmc_first_frame);
	}

	/**播放器初始化完成以后的全屏缩放
	 * */
	public static boolean resizeVideo(Context context) {
		return context.getResources().getBoolean(
				R.bool.moka_tiptv_resize_video);
	}

	/**是否显示左侧滑出面板
	 * */
	public static boolean showLeftSlip(Context context) {
		return context.getResources().getBoolean(
				R.bool.moka_tiptv_show_left_slip);
	}
	/**终端 ID
	 * */
	public static int terminalID(Context context) {
		// Unlike the boolean switches around it, this reads an integer resource, so a build
		// changes the terminal ID by overriding that one resource value.
		return context.getResources().getInteger(R.integer.terminal_id);
	}
	/**
	 * 选台完毕后是否重新设置默认显示
	 * **/
	public static boolean resetDefaultDisplay(Context context) {
		return context.getResources().getBoolean(
				R.bool.moka_tiptv_reset_default_display);
	}

	/**
	 * 是否需要EnterChannel
	 * **/
	public static boolean enterChannel(Context context) {
		return context.getResources().getBoolean(
				R.bool.moka_tiptv_reenterChannel_after_input);
	}

	/**
	 * 是否隐藏信号图标
	 * **/
	public static boolean hideSignalImage(Context context) {
		return context.getResources()
				.getBoolean(R.bool.hide_signal_broker_icon);
	}

	/**
	 * 是否在底部栏显示 Leso 图标
	 **/
	public static boolean showLesoinDock(Context context) {
		return context.getResources().getBoolean(R.bool.show_lesoin_dock);
	}

	/**
	 * 是否显示画中画
	 * */
	public static boolean showPip(Context context) {
		return context.getResources().getBoolean(R.bool.moka_tiptv_pip_switch);
	}

	/**
	 * Unlike the other members this is a plain mutable static flag, not backed by a resource; it
	 * starts false and keeps whatever value code last assigned for the life of the process.
	 */
	public static boolean showLeso = false;

	/**
	 * 是否以遥控器视图代替频道信息视图
	 * **/
	public static boolean showRemoteControllerViewnotChannelInfoView(
			Context context) {
		return context.getResources().getBoolean(
				R.bool.moka_tiptv_channelinfo_view_remote);
	}
}
