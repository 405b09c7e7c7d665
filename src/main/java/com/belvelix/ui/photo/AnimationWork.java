package com.belvelix.ui.photo;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

/**
 * Transitions of the slideshow: each call moves the animator on to its other child.
 */
public class AnimationWork {

	/**
	 * In the order of R.array.ILMessageCodeUILayoutAnimationItems (FragmentSlideShow.ANIM_TYPES).
	 */
	public enum Type {
		FLIP_LEFT, FLIP_RIGHT, SCROLL_UP, SCROLL_DOWN
	}

	/**
	 * Gives the animator the in and out animations of the type, lasting durationMs each, and shows
	 * the next child. The listener is on the in animation, so it ends once per transition.
	 */
	public static void setAnimation(ViewAnimator animator, AnimationWork.Type type, long durationMs,
			Animation.AnimationListener listener) {
		// Start of the incoming child and end of the outgoing one, in parent widths or heights.
		float from = (type == Type.FLIP_LEFT || type == Type.SCROLL_UP) ? 1f : -1f;
		boolean horizontal = (type == Type.FLIP_LEFT || type == Type.FLIP_RIGHT);
		Animation in = translate(horizontal, from, 0f, durationMs);
		Animation out = translate(horizontal, 0f, -from, durationMs);
		in.setAnimationListener(listener);
		animator.setInAnimation(in);
		animator.setOutAnimation(out);
		animator.showNext();
	}

	private static Animation translate(boolean horizontal, float from, float to, long durationMs) {
		int p = Animation.RELATIVE_TO_PARENT;
		Animation anim = horizontal ? new TranslateAnimation(p, from, p, to, p, 0f, p, 0f)
				: new TranslateAnimation(p, 0f, p, 0f, p, from, p, to);
		anim.setDuration(durationMs);
		return anim;
	}
}
