/*
 * Each time the view is attached to a window, its text grows from half size and fades in from
 * transparent over 800 ms. When the animation ends, it calls sendEmptyMessage(0) on the handler
 * given to setHandler.
 */
package com.teldarix.baselibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the app's name growing in, then sends one empty message to its handler.
 */
public class SplashView extends TextView {

    /**
     * Must be set before the entrance animation ends, because the end callback calls it directly.
     */
    private Handler handler;
    private Activity activity;

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The start state is set before animate(), so the animation runs from half scale and
        // invisible rather than from the view's current values.
        setScaleX(0.5f);
        setScaleY(0.5f);
        setAlpha(0f);
        animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(800).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                handler.sendEmptyMessage(0);
            }
        });
    }
}
