/*
 * Draws an amber circle whose place follows an animator value from 0 to 1. start() replaces any
 * running animator with a two-second one that repeats forever and reverses each time. Each update
 * stores the value in progress and invalidates the view. onDraw turns progress into a hop from the
 * left edge to the right and back. stop() cancels and drops the animator.
 */
package com.teldarix.baselibrary;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The home screen's looping animation: a ball bouncing across the view, between start() and
 * stop().
 */
public class HomeAnimatorView extends View {

    private Activity activity;
    private ValueAnimator animator;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public HomeAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFC107);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        // Cancelling any earlier animator first means repeated start() calls never leave two
        // animators writing progress.
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is a quarter of the height, so the circle is half the view's height tall, and
        // x runs from radius to width minus radius as progress goes from 0 to 1.
        float radius = getHeight() / 4f;
        float x = radius + (getWidth() - 2 * radius) * progress;
        // The term 4·p·(1−p) peaks at 1 when p is 0.5. For a height of 100 and a radius of 25, y
        // is 75 at either end and 75 − 50 = 25 at mid-span.
        float y = getHeight() - radius - (getHeight() - 2 * radius) * 4 * progress * (1 - progress);
        canvas.drawCircle(x, y, radius, paint);
    }
}
