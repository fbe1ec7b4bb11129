/*
 * Watches touches passing to its first child and takes the gesture over once a move goes downward
 * while that child cannot scroll up. Its own handler then sets its top padding to half the
 * distance pulled and, on release, animates the padding back to zero over 200 ms. An up that ends
 * within the touch slop of where the press began calls openPaintingList.
 */
package com.teldarix.learn_to_draw.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a list. Pulled down while the list is at its top, it follows the finger through its top
 * padding and springs back on release. A touch it took over that ends as a tap reports the item
 * pressed last to the listener.
 */
public class RVScrollLayout extends FrameLayout {

    private ScrollActionListener listener;
    private float downY;
    private int touchSlop;

    public interface ScrollActionListener {
        void openPaintingList();
    }

    public RVScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(ScrollActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Kept from every press, taken over or not; it is the base of pulled in
                // onTouchEvent.
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                View list = getChildAt(0);
                // Any downward move counts, with no slop; canScrollVertically(-1) false means the
                // list is at its top.
                return event.getY() > downY && !list.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pulled = event.getY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Follows at half speed and clamps at zero: pulled 120 px gives 60 px padding,
                // moving back above the start gives 0.
                setPadding(0, (int) Math.max(0, pulled / 2), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL only springs back; only an UP near the start reports.
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(pulled) < touchSlop && listener != null) {
                    listener.openPaintingList();
                }
                ValueAnimator animator = ValueAnimator.ofInt(getPaddingTop(), 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setPadding(0, (int) animation.getAnimatedValue(), 0, 0);
                    }
                });
                animator.setDuration(200);
                animator.start();
                break;
        }
        // True keeps the rest of the gesture coming here, also when a press lands where no child
        // takes it.
        return true;
    }
}
