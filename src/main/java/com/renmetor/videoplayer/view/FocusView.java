/*
 * Draws a highlight frame around the focused view: setAnchorView jumps the frame to an anchor and
 * moveFocus slides it there over 250 ms. The frame is the anchor's size plus padding on each side,
 * and the padding set and highlight image are picked from the Type stored in the anchor's tag,
 * with SETTING used when the tag is missing or of another class. All padding values come from
 * dimension resources, read once in init. Both public calls post their work to the message queue,
 * so the anchor's size and window position are read on a later pass. moveFocus drives the public
 * setLeftMargin, setTopMargin, setWidth and setHeight setters by reflection, and those setters
 * change the layout params cached by setAnchorView_l, so they do nothing until setAnchorView has
 * run once.
 */
package com.renmetor.videoplayer.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renmetor.videoplayer.R;
import com.renmetor.videoplayer.utils.VideoLogger;

public class FocusView extends RelativeLayout implements AnimatorListener {

	/**
	 * Anchor categories read from an anchor view's tag; each selects its own padding set in
	 * updatePaddingConfig.
	 */
	public enum Type {
		SETTING, SUBTITLE, PLAYLIST, PLAYLIST_DELETE, BUTTON_GROUP
	};

	private ImageView mForegroundIv;
	/**
	 * Padding currently in effect, copied from one of the per-type sets below by
	 * updatePaddingConfig; used both to grow the frame and to convert its bounds back to anchor
	 * coordinates.
	 */
	private int mPaddingTop;
	private int mPaddingRight;
	private int mPaddingBottom;
	private int mPaddingLeft;
	private int mSettingPaddingTop;
	private int mSettingPaddingBottom;
	private int mSettingPaddingLeft;
	private int mSettingPaddingRight;
	private int mSubtitlePaddingTop;
	private int mSubtitlePaddingBottom;
	private int mSubtitlePaddingLeft;
	private int mSubtitlePaddingRight;
	private int mPlaylistPaddingTop;
	private int mPlaylistPaddingBottom;
	private int mPlaylistPaddingLeft;
	private int mPlaylistPaddingRight;
	private int mPlaylistDeletePaddingTop;
	private int mPlaylistDeletePaddingBottom;
	private int mPlaylistDeletePaddingLeft;
	private int mPlaylistDeletePaddingRight;
	private int mGroupButtonPaddingTop;
	private int mGroupButtonPaddingBottom;
	private int mGroupButtonPaddingLeft;
	private int mGroupButtonPaddingRight;

	private ObjectAnimator mObjectAnimator;
	/**
	 * Params object taken from getLayoutParams at the start of setAnchorView_l, before the new
	 * params are installed; null until then, and each animated setter does nothing while it is
	 * null.
	 */
	private MarginLayoutParams mLayoutParams;

	public FocusView(Context context) {
		super(context);
		init(context);
	}

	public FocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FocusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Inflates focus_view into this layout itself so the foreground image can be found among
		// its children.
		LayoutInflater.from(context).inflate(R.layout.focus_view, this);
		mForegroundIv = (ImageView) this.findViewById(R.id.foreground_iv);
		mForegroundIv.setBackgroundResource(R.drawable.focus_highlight);
		// getDimension returns pixels as a float; the cast drops the fraction, so each padding is
		// a whole pixel count rounded toward zero.
		mSettingPaddingTop = (int) getResources().getDimension(
				R.dimen.focus_setting_padding_top);
		mSettingPaddingBottom = (int) getResources().getDimension(
				R.dimen.focus_setting_padding_bottom);
		mSettingPaddingLeft = (int) getResources().getDimension(
				R.dimen.focus_setting_padding_left);
		mSettingPaddingRight = (int) getResources().getDimension(
				R.dimen.focus_setting_padding_right);

		mSubtitlePaddingTop = (int) getResources().getDimension(
				R.dimen.focus_subtitle_padding_top);
		mSubtitlePaddingBottom = (int) getResources().getDimension(
				R.dimen.focus_subtitle_padding_bottom);
		mSubtitlePaddingLeft = (int) getResources().getDimension(
				R.dimen.focus_subtitle_padding_left);
		mSubtitlePaddingRight = (int) getResources().getDimension(
				R.dimen.focus_subtitle_padding_right);

		mPlaylistPaddingTop = (int) getResources().getDimension(
				R.dimen.focus_playlist_padding_top);
		mPlaylistPaddingBottom = (int) getResources().getDimension(
				R.dimen.focus_playlist_padding_bottom);
		mPlaylistPaddingLeft = (int) getResources().getDimension(
				R.dimen.focus_playlist_padding_left);
		mPlaylistPaddingRight = (int) getResources().getDimension(
				R.dimen.focus_playlist_padding_right);

		mPlaylistDeletePaddingTop = (int) getResources().getDimension(
				R.dimen.focus_playlist_delete_padding_top);
		mPlaylistDeletePaddingBottom = (int) getResources().getDimension(
				R.dimen.focus_playlist_delete_padding_bottom);
		mPlaylistDeletePaddingLeft = (int) getResources().getDimension(
				R.dimen.focus_playlist_delete_padding_left);
		mPlaylistDeletePaddingRight = (int) getResources().getDimension(
				R.dimen.focus_playlist_delete_padding_right);

		mGroupButtonPaddingTop = (int) getResources().getDimension(
				R.dimen.focus_group_button_padding_top);
		mGroupButtonPaddingBottom = (int) getResources().getDimension(
				R.dimen.focus_group_button_padding_bottom);
		mGroupButtonPaddingLeft = (int) getResources().getDimension(
				R.dimen.focus_group_button_padding_left);
		mGroupButtonPaddingRight = (int) getResources().getDimension(
				R.dimen.focus_group_button_padding_right);
	}

	/**
	 * A null anchor, an untagged anchor or a tag that is not a Type all fall to the SETTING
	 * padding. BUTTON_GROUP is the only type that uses the icon highlight image.
	 */
	private void updatePaddingConfig(View anchorView) {
		Type anchorType = Type.SETTING;
		if (null != anchorView && null != anchorView.getTag()
				&& anchorView.getTag() instanceof Type) {
			anchorType = (Type) anchorView.getTag();
		}
		if (anchorType == Type.SUBTITLE) {
			mForegroundIv
					.setBackgroundResource(R.drawable.focus_highlight);
			mPaddingTop = mSubtitlePaddingTop;
			mPaddingBottom = mSubtitlePaddingBottom;
			mPaddingLeft = mSubtitlePaddingLeft;
			mPaddingRight = mSubtitlePaddingRight;
		} else if (anchorType == Type.PLAYLIST) {
			mForegroundIv
					.setBackgroundResource(R.drawable.focus_highlight);
			mPaddingTop = mPlaylistPaddingTop;
			mPaddingBottom = mPlaylistPaddingBottom;
			mPaddingLeft = mPlaylistPaddingLeft;
			mPaddingRight = mPlaylistPaddingRight;
		} else if (anchorType == Type.PLAYLIST_DELETE) {
			mForegroundIv
					.setBackgroundResource(R.drawable.focus_highlight);
			mPaddingTop = mPlaylistDeletePaddingTop;
			mPaddingBottom = mPlaylistDeletePaddingBottom;
			mPaddingLeft = mPlaylistDeletePaddingLeft;
			mPaddingRight = mPlaylistDeletePaddingRight;
		} else if (anchorType == Type.BUTTON_GROUP) {
			mForegroundIv
					.setBackgroundResource(R.drawable.focus_highlight_icon);
			mPaddingTop = mGroupButtonPaddingTop;
			mPaddingBottom = mGroupButtonPaddingBottom;
			mPaddingLeft = mGroupButtonPaddingLeft;
			mPaddingRight = mGroupButtonPaddingRight;
		} else {
			mForegroundIv
					.setBackgroundResource(R.drawable.focus_highlight);
			mPaddingTop = mSettingPaddingTop;
			mPaddingBottom = mSettingPaddingBottom;
			mPaddingLeft = mSettingPaddingLeft;
			mPaddingRight = mSettingPaddingRight;
		}
	}

	/**
	 * Null anchors are ignored. Posting with no delay defers the work to a later pass of the UI
	 * message loop, so an anchor that was just laid out reports its final width, height and
	 * position.
	 */
	public void setAnchorView(final View anchorView) {
		if (anchorView != null) {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					setAnchorView_l(anchorView);
				}
			}, 0);
		}
	}

	public void hideFocus() {
		VideoLogger.d(getClass(), "hideFocus");
		setVisibility(View.INVISIBLE);
	}

	/**
	 * True only when the view and its ancestors are shown and this view is VISIBLE, so it returns
	 * false after hideFocus.
	 */
	@Override
	public boolean isShown() {
		return super.isShown() && getVisibility() == View.VISIBLE;
	}

	private void setAnchorView_l(View anchorView) {
		// Ends any running slide first; ending jumps it to its final values, so its setters cannot
		// overwrite the params set below.
		if (mObjectAnimator != null) mObjectAnimator.end();
		updatePaddingConfig(anchorView);
		// The cast requires the parent to give this view MarginLayoutParams; otherwise it throws
		// ClassCastException.
		mLayoutParams = (MarginLayoutParams) getLayoutParams();
		int width = anchorView.getWidth();
		int height = anchorView.getHeight();
		int[] location = new int[2];
		anchorView.getLocationInWindow(location);
		VideoLogger.d(getClass(), "width:" + width + " height:" + height
				+ " top:" + mPaddingTop + " bottom:" + mPaddingBottom + " x:"
				+ location[0] + " y:" + location[1]);
		// Frame grows by the padding and shifts up-left by it. Example: anchor at window (100,
		// 50), 200x80, padding left/right 12 and top/bottom 10 gives a 224x100 frame with margins
		// (88, 40).
		LayoutParams layoutParams = new LayoutParams(width + mPaddingLeft
				+ mPaddingRight, height + mPaddingTop + mPaddingBottom);

		// Margins come from window coordinates, so the frame lines up with the anchor when its
		// parent starts at the window's origin.
		layoutParams.leftMargin = (int) location[0] - mPaddingLeft;
		layoutParams.topMargin = (int) location[1] - mPaddingTop;
		setLayoutParams(layoutParams);
		setVisibility(View.VISIBLE);
	}

	/**
	 * Same deferral as setAnchorView; null anchors are ignored.
	 */
	public void moveFocus(final View anchorView) {
		if (anchorView != null) {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					moveFocus_l(anchorView);
				}
			}, 0);
		}
	}

	private void moveFocus_l(View anchorView) {
		if (mObjectAnimator != null) mObjectAnimator.end();
		// Padding is switched to the new anchor's type before the start values are read, so the
		// getters below subtract the new padding from the frame's current bounds.
		updatePaddingConfig(anchorView);
		int width = anchorView.getWidth();
		int height = anchorView.getHeight();
		int[] location = new int[2];
		anchorView.getLocationInWindow(location);

		// Start and end values are both in anchor coordinates, without padding; the setters add
		// the padding back at each frame.
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("leftMargin",
				getLeftMargin(), location[0]);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("topMargin",
				getTopMargin(), location[1]);
		PropertyValuesHolder pvhW = PropertyValuesHolder.ofFloat("width",
				getOcularWidth(), width);
		PropertyValuesHolder pvhH = PropertyValuesHolder.ofFloat("height",
				getOcularHeight(), height);

		VideoLogger.d(
				getClass(),
				"old:\n x:" + getLeftMargin() + " y:" + getTopMargin() + " w:"
						+ getOcularWidth() + " h:" + getOcularHeight()
						+ "\nnew:\n x:" + location[0] + " y:" + location[1]
						+ " w:" + width + " h:" + height);

		// The property names map to setWidth, setHeight, setLeftMargin and setTopMargin, found by
		// reflection, so renaming those setters stops the animation.
		mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhW,
				pvhH, pvhX, pvhY);
		mObjectAnimator.setInterpolator(new DecelerateInterpolator());
		mObjectAnimator.setDuration(250);
		mObjectAnimator.addListener(this);
		mObjectAnimator.start();
		// Makes a frame hidden by hideFocus visible again while it slides.
		setVisibility(View.VISIBLE);
	}

	/**
	 * The listener callbacks take no action; the listener is only registered.
	 */
	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	/**
	 * Inverse of setLeftMargin: frame x plus left padding gives the anchor's left edge. Example:
	 * frame at x 88 with padding 12 gives 100.
	 */
	private int getLeftMargin() {
		return (int) getX() + mPaddingLeft;
	}

	private int getTopMargin() {
		return (int) getY() + mPaddingTop;
	}

	/**
	 * Frame width minus both paddings, the anchor width the frame currently surrounds; 224 with 12
	 * on each side gives 200.
	 */
	private int getOcularWidth() {
		return getWidth() - mPaddingLeft - mPaddingRight;
	}

	private int getOcularHeight() {
		return getHeight() - mPaddingTop - mPaddingBottom;
	}

	/**
	 * Called by the animator with a value in anchor coordinates; it subtracts the padding before
	 * storing the margin and re-applies the cached params so the parent lays the frame out again.
	 */
	public void setLeftMargin(float left) {
		if (mLayoutParams != null) {
			mLayoutParams.leftMargin = (int) left - mPaddingLeft;
			super.setLayoutParams(mLayoutParams);
		}
	}

	public void setTopMargin(float top) {
		if (mLayoutParams != null) {
			mLayoutParams.topMargin = (int) top - mPaddingTop;
			super.setLayoutParams(mLayoutParams);
		}
	}

	/**
	 * Adds both paddings back so the frame stays larger than the anchor width being animated.
	 */
	public void setWidth(float width) {
		if (mLayoutParams != null) {
			mLayoutParams.width = (int) width + mPaddingLeft + mPaddingRight;
			super.setLayoutParams(mLayoutParams);
		}
	}

	public void setHeight(float height) {
		if (mLayoutParams != null) {
			mLayoutParams.height = (int) height + mPaddingTop + mPaddingBottom;
			super.setLayoutParams(mLayoutParams);
		}
	}
}
