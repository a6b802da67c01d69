/*
 * Builds and caches the page-turn animations for a ViewFlipper and the title-bar flip. Each
 * animation set is created on the first call for its direction, from that flipper's size at that
 * moment, and reused on every later call. All flippers therefore share the same static objects.
 * bindAnimation only installs the animations and leaves the flip to the caller, while
 * bindTitleBarAnim installs them, flips at once, and can schedule a flip back.
 */
package com.renmetor.superlauncher.util;

import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.ViewFlipper;

import com.renmetor.superlauncher.b.Rotate3dAnimation;
import com.renmetor.superlauncher.b.TitleBarAnimation;

/**
 * 类描述：动画效果工具类
 */
public class AnimationFactory {

	/**
	 * Static caches, built lazily and never reset.
	 */
	private static AnimationSet outAnimationSetRight;
	private static AnimationSet inAnimationSetRight;
	private static AnimationSet outAnimationSetLeft;
	private static AnimationSet inAnimationSetLeft;

	private static TitleBarAnimation titleBarInAnimation;
	private static TitleBarAnimation titleBarOutAnimation;

	/**
	 * 生成动画
	 * 
	 * @param flipper
	 * @param direction
	 *            #KeyEvent.KEYCODE_DPAD_LEFT = 21;
	 *            #KeyEvent.KEYCODE_DPAD_RIGHT = 22;
	 * @param listener
	 */
	public static void bindAnimation(final ViewFlipper flipper, int direction, AnimationListener listener) {
		/**
		 * 向左移动
		 */
		if (direction == KeyEvent.KEYCODE_DPAD_LEFT) {
			// 进入动画
			if (inAnimationSetLeft == null) {
				// The flipper's width and height are captured once here, so this must run after
				// layout; a flipper measured as 0 at this point keeps 0 in the cached animation.
				// The incoming view turns 335 to 360 degrees while fading from 0.2 to full
				// opacity.
				Rotate3dAnimation rotate3dAnimationIn = new Rotate3dAnimation(335.0F, 360.0F, flipper.getWidth(),
						flipper.getHeight() / 2, 0.0F, true);
				final AlphaAnimation alphaAnimationIn = new AlphaAnimation(0.2F, 1.0F);
				// AnimationSet(true) shares the set's interpolator with its children, and the 1000
				// ms duration set on the set also applies to both children.
				inAnimationSetLeft = new AnimationSet(true);
				inAnimationSetLeft.setDuration(1000);
				// With fillAfter false, views return to their normal state once the animation
				// ends.
				inAnimationSetLeft.setFillAfter(false);

				// 将多种动画效果，加入到同一个AnimationSet里
				inAnimationSetLeft.addAnimation(rotate3dAnimationIn);
				inAnimationSetLeft.addAnimation(alphaAnimationIn);
			}
			flipper.setInAnimation(inAnimationSetLeft);
			// 退出动画
			if (outAnimationSetLeft == null) {
				// The outgoing view on a left move turns 0 to 45 degrees and fades from 0.8 to 0.
				Rotate3dAnimation rotate3dAnimationOut = new Rotate3dAnimation(0.0F, 45.0F, 0.0F, flipper.getHeight() / 2, 0.0F, true);
				final AlphaAnimation alphaAnimationOut = new AlphaAnimation(0.8F, 0.0F);

				outAnimationSetLeft = new AnimationSet(true);
				outAnimationSetLeft.setDuration(1000);
				outAnimationSetLeft.setFillAfter(false);

				// 将多种动画效果，加入到同一个AnimationSet里
				outAnimationSetLeft.addAnimation(rotate3dAnimationOut);
				outAnimationSetLeft.addAnimation(alphaAnimationOut);
			}
			flipper.setOutAnimation(outAnimationSetLeft);

			// The listener goes on the out set, so callers hear when the old page finishes
			// leaving. The set is shared, so this replaces any listener from an earlier call.
			outAnimationSetLeft.setAnimationListener(listener);
		}
		/**
		 * 向右移动
		 */
		else if (direction == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// 进入动画
			if (inAnimationSetRight == null) {
				// A right move mirrors the left: the incoming view uses the 45-to-0 turn, and the
				// outgoing view uses the 360-to-335 turn with the width argument.
				Rotate3dAnimation rotate3dAnimationIn = new Rotate3dAnimation(45.0F, 0.0F, 0.0F, flipper.getHeight() / 2, 0.0F, true);
				final AlphaAnimation alphaAnimationIn = new AlphaAnimation(0.2F, 1.0F);
				inAnimationSetRight = new AnimationSet(true);
				inAnimationSetRight.setDuration(1000);
				inAnimationSetRight.setFillAfter(false);
				// 将多种动画效果，加入到同一个AnimationSet里
				inAnimationSetRight.addAnimation(rotate3dAnimationIn);
				inAnimationSetRight.addAnimation(alphaAnimationIn);
			}
			flipper.setInAnimation(inAnimationSetRight);
			// 退出动画
			if (outAnimationSetRight == null) {
				Rotate3dAnimation rotate3dAnimationOut = new Rotate3dAnimation(360.0F, 335.0F, flipper.getWidth(),
						flipper.getHeight() / 2, 0.0F, true);
				final AlphaAnimation alphaAnimationOut = new AlphaAnimation(0.8F, 0.0F);
				outAnimationSetRight = new AnimationSet(true);
				outAnimationSetRight.setDuration(1000);
				outAnimationSetRight.setFillAfter(false);

				// 将多种动画效果，加入到同一个AnimationSet里
				outAnimationSetRight.addAnimation(rotate3dAnimationOut);
				outAnimationSetRight.addAnimation(alphaAnimationOut);
			}

			// Any direction code other than the two D-pad codes leaves the flipper's animations
			// unchanged.
			outAnimationSetRight.setAnimationListener(listener);
			flipper.setOutAnimation(outAnimationSetRight);
		}
	}

	/**
	 * 标题栏翻转动画，restore 为 true 时 4 秒后再翻转回来
	 */
	public static void bindTitleBarAnim(final ViewFlipper flipper, final boolean restore, final AnimationListener listener) {
		
		if (titleBarOutAnimation == null) {
			// The out animation runs 0 to 90 degrees and the in animation -90 to 0, so the old bar
			// turns away and the new one turns in. Both keep the half width and height of the
			// first flipper seen.
			titleBarOutAnimation = new TitleBarAnimation(0.0F, 90.0F, flipper.getWidth() / 2, flipper.getHeight() / 2, 0.0F, true);
			titleBarOutAnimation.setDuration(1000);
			titleBarOutAnimation.setFillAfter(false);
		}

		if (titleBarInAnimation == null) {
			titleBarInAnimation = new TitleBarAnimation(-90.0F, 0.0F, flipper.getWidth() / 2, flipper.getHeight() / 2, 0.0F, true);
			titleBarInAnimation.setDuration(1000);
			titleBarInAnimation.setFillAfter(false);
		}
		// Clears the listener left by an earlier non-restore call, so a restore flip does not
		// report through it.
		titleBarInAnimation.setAnimationListener(null);

		flipper.setOutAnimation(titleBarOutAnimation);
		flipper.setInAnimation(titleBarInAnimation);

		if (restore) {
			// With restore, the listener only gets a start callback, called directly before the
			// flip, so it must not be null. Without restore, the listener is attached to the in
			// animation and gets its normal callbacks.
			listener.onAnimationStart(titleBarInAnimation);
		} else {
			titleBarInAnimation.setAnimationListener(listener);
		}

		flipper.showNext();

		// Posted on every call, but only a restore call acts on it. After 4000 ms it flips again
		// with restore false, showing the next child and giving the listener the in animation's
		// callbacks; that second call's own post then does nothing.
		flipper.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (restore) {
					bindTitleBarAnim(flipper, false, listener);
				}
			}
		}, 4000);

	}
}
