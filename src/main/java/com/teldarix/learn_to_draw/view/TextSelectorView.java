/*
 * Text view in a font loaded from assets that gives touch feedback through its text color. The
 * text turns light gray on touch down and white again when the finger lifts or the gesture is
 * cancelled. It also turns white when a move leaves the view, as judged by TouchUtils.isInView.
 */
package com.teldarix.learn_to_draw.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.teldarix.learn_to_draw.utils.TouchUtils;

public class TextSelectorView extends TextView {

    public TextSelectorView(Context context) {
        this(context, null);
    }

    public TextSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "GillSans_SemiBold.ttf"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setTextColor(0xFFCCCCCC);
                break;
            case MotionEvent.ACTION_UP:
                setTextColor(0xFFFFFFFF);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!TouchUtils.isInView(this, event)) {
                    setTextColor(0xFFFFFFFF);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setTextColor(0xFFFFFFFF);
                break;
        }
        // The color change never consumes the event; the superclass still handles clicks and
        // pressed state.
        return super.onTouchEvent(event);
    }
}
