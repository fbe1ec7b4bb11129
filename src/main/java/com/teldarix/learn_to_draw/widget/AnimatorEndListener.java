/*
 * Empty start, cancel and repeat callbacks, so a subclass writes only onAnimationEnd, which stays
 * abstract.
 */
package com.teldarix.learn_to_draw.widget;

import android.animation.Animator;

/**
 * An animator listener for the end alone.
 */
public abstract class AnimatorEndListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
