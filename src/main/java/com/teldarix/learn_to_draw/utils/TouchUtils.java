package com.teldarix.learn_to_draw.utils;

import android.view.MotionEvent;
import android.view.View;

public class TouchUtils {

    /**
     * Whether the event, in the view's own coordinates, lies inside the view.
     */
    public static boolean isInView(View view, MotionEvent event) {
        return event.getX() >= 0 && event.getY() >= 0
                && event.getX() < view.getWidth() && event.getY() < view.getHeight();
    }
}
