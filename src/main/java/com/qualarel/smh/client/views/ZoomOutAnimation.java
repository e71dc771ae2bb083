/*
 * Animates a view out by shrinking both axes from full size to one tenth while fading it to
 * invisible. The fade lasts 1.5 times the scaling, so with 200 ms it ends at 300 ms, after the
 * shrink.
 */
package com.qualarel.smh.client.views;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 逐渐消失
 */
public class ZoomOutAnimation extends BaseAnimation {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.1f).setDuration(duration),
				ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.1f).setDuration(duration),
				ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(
						duration * 3 / 2));
	}

}
