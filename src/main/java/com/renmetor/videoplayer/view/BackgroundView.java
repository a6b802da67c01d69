/*
 * Shows one of four player background looks chosen by the TYPE passed to updateView: hidden, plain
 * black, an audio screen with a disk animation and backdrop images, or an error screen with a
 * message from a string resource. The child image and text views are looked up once in init, right
 * after the layout is inflated, and every later call only changes their visibility and
 * backgrounds. toggleAnimation starts or stops the disk frames and relies on the AUDIO case having
 * set the animation drawable as that view's background. The INIT case hides everything and
 * detaches drawable callbacks through releaseResource.
 */
package com.renmetor.videoplayer.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.videoplayer.R;
import com.renmetor.videoplayer.utils.VideoLogger;

public class BackgroundView extends RelativeLayout {

	private ImageView mPlayerErrorIv;
	private TextView mPlayerErrorInfoTv;
	private ImageView mPlayerRecorderIv;
	private ImageView mBackgroundAnimIv;
	private ImageView mAudioBgIv;
	private ImageView mAudioBgHighlightIv;

	/**
	 * The display modes; updateView handles each of the four and ignores nothing else.
	 */
	public enum TYPE {
		INIT, BLACK, AUDIO, ERROR,
	};

	public BackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	public BackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public BackgroundView(Context context) {
		super(context);
		this.init(context);
	}

	/**
	 * Inflates background_view into this layout itself, so the lookups below search this view's
	 * own children; every constructor calls it, so the fields are set before any updateView call.
	 */
	protected void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.background_view, this);

		mPlayerErrorIv = (ImageView) this.findViewById(R.id.player_error_iv);
		mPlayerErrorInfoTv = (TextView) this.findViewById(R.id.player_error_info_tv);
		mPlayerRecorderIv = (ImageView) this.findViewById(R.id.player_recorder_iv);
		mBackgroundAnimIv = (ImageView) this.findViewById(R.id.player_anim_iv);
		mAudioBgIv = (ImageView) this.findViewById(R.id.player_audio_bg_iv);
		mAudioBgHighlightIv = (ImageView) this.findViewById(R.id.player_audio_bg_highlight_iv);
	}

	/**
	 * 更新背景UI
	 */
	public void updateView(TYPE type, int stringResId) {
		VideoLogger.d(getClass(), "updateView() Type: " + type);
		// stringResId is read only by the ERROR case; the other types ignore it.
		switch (type) {
		// Background resources are left in place here, so a later toggleAnimation still finds the
		// disk drawable even though its callback has been cleared.
		case INIT:
			setVisibility(View.GONE);
			mPlayerErrorIv.setVisibility(View.GONE);
			mPlayerErrorInfoTv.setVisibility(View.GONE);
			mPlayerRecorderIv.setVisibility(View.GONE);
			mBackgroundAnimIv.setVisibility(View.GONE);
			mAudioBgIv.setVisibility(View.GONE);
			mAudioBgHighlightIv.setVisibility(View.GONE);
			// 释放动画资源
			this.releaseResource();
			break;

		case BLACK:
			this.setBackgroundResource(R.color.black);
			setVisibility(View.VISIBLE);
			mPlayerErrorIv.setVisibility(View.GONE);
			mPlayerErrorInfoTv.setVisibility(View.GONE);
			mPlayerRecorderIv.setVisibility(View.GONE);
			mBackgroundAnimIv.setVisibility(View.GONE);
			mAudioBgIv.setVisibility(View.GONE);
			mAudioBgHighlightIv.setVisibility(View.GONE);
			break;

		case AUDIO:
			this.setBackgroundResource(R.drawable.player_common_bg);
			this.setVisibility(View.VISIBLE);
			mPlayerErrorIv.setVisibility(View.GONE);
			mPlayerErrorInfoTv.setVisibility(View.GONE);
			mPlayerRecorderIv.setBackgroundResource(R.drawable.player_record_bg);
			mPlayerRecorderIv.setVisibility(View.VISIBLE);
			mBackgroundAnimIv.setBackgroundResource(R.drawable.animation_disk);
			// Re-attaches the drawable to its view, which INIT may have detached; without a
			// callback the animation frames are not scheduled or redrawn.
			mBackgroundAnimIv.getBackground().setCallback(mBackgroundAnimIv);
			mBackgroundAnimIv.setVisibility(View.VISIBLE);
			mAudioBgIv.setBackgroundResource(R.drawable.player_audio_bg);
			mAudioBgHighlightIv.setBackgroundResource(R.drawable.player_audio_bg_highlight_iv);
			mAudioBgIv.setVisibility(View.VISIBLE);
			mAudioBgHighlightIv.setVisibility(View.VISIBLE);
			break;

		case ERROR:
			this.setBackgroundResource(R.drawable.player_common_bg);
			this.setVisibility(View.VISIBLE);
			// setText(int) resolves a string resource, so the id must be a valid one or Resources
			// throws NotFoundException.
			mPlayerErrorInfoTv.setText(stringResId);
			mPlayerErrorIv.setVisibility(View.VISIBLE);
			mPlayerErrorInfoTv.setVisibility(View.VISIBLE);
			mPlayerRecorderIv.setVisibility(View.GONE);
			mBackgroundAnimIv.setVisibility(View.GONE);
			// The error screen keeps the audio backdrop image but hides its highlight layer.
			mAudioBgIv.setBackgroundResource(R.drawable.player_audio_bg);
			mAudioBgIv.setVisibility(View.VISIBLE);
			mAudioBgHighlightIv.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * The background must be an AnimationDrawable, as the AUDIO case installs; the null check only
	 * covers a view with no background, and any other drawable type fails the cast.
	 */
	public void toggleAnimation(boolean isStart) {
		if (null != mBackgroundAnimIv.getBackground()) {
			if (isStart) {
				((AnimationDrawable) mBackgroundAnimIv.getBackground()).start();
			} else {
				((AnimationDrawable) mBackgroundAnimIv.getBackground()).stop();
			}
		}
	}

	/**
	 * 释放动画资源
	 */
	@SuppressWarnings("deprecation")
	private void releaseResource() {
		// Clears each drawable's callback so the drawables no longer call back into these views
		// while the background is hidden.
		if (null != mBackgroundAnimIv.getBackground()) {
			mBackgroundAnimIv.getBackground().setCallback(null);
		}

		if (null != this.getBackground()) {
			this.getBackground().setCallback(null);
		}

		if (null != mPlayerRecorderIv.getBackground()) {
			mPlayerRecorderIv.getBackground().setCallback(null);
		}

		if (null != mAudioBgIv.getBackground()) {
			mAudioBgIv.getBackground().setCallback(null);
		}

		if (null != mAudioBgHighlightIv.getBackground()) {
			mAudioBgHighlightIv.getBackground().setCallback(null);
		}

	}
}
