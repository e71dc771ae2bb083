/*
 * Animates a view in by shrinking it from twice its size through 1.5 to normal size while fading
 * it in. The fade runs half again as long, so a duration of 400 gives a 600 ms fade that ends
 * after the scaling.
 */
package com.qualarel.smh.client.views;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 由大缩小并淡入显示
 */
public class ZoomInAnimation extends BaseAnimation {

	@Override
	protected void setupAnimation(View view) {

		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "scaleX", 2f, 1.5f, 1f)
						.setDuration(duration),
				ObjectAnimator.ofFloat(view, "scaleY", 2f, 1.5f, 1f)
						.setDuration(duration),
				ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(
						duration * 3 / 2));
	}

}
