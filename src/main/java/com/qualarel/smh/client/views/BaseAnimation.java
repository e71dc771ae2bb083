package com.qualarel.smh.client.views;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * Base of the view animations: a subclass puts its animators in getAnimatorSet(), each lasting
 * duration milliseconds.
 */
public abstract class BaseAnimation {

    protected long duration = 300;

    private final AnimatorSet animatorSet = new AnimatorSet();

    protected abstract void setupAnimation(View view);

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }
}
