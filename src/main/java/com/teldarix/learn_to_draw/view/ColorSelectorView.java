/*
 * Builds one equal-width swatch per entry of the palette array and tags each with its colour. A
 * tap scales the chosen swatch to full size, shrinks the rest, then tells the listener;
 * setSelectedColor does the same marking without notifying, for setting the colour from code.
 */
package com.teldarix.learn_to_draw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.teldarix.learn_to_draw.R;

/**
 * A row of the palette's colours; a tap selects one and reports it.
 */
public class ColorSelectorView extends LinearLayout implements View.OnClickListener {

    private OnColorChangeListener listener;
    private int[] colors;

    public interface OnColorChangeListener {
        void onColorChanged(int color);
    }

    public ColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colors = getResources().getIntArray(R.array.palette);
        for (int i = 0; i < colors.length; i++) {
            View swatch = new View(context);
            swatch.setBackgroundColor(colors[i]);
            // The boxed colour in the tag is what setSelectedColor matches on and onClick reads
            // back.
            swatch.setTag(colors[i]);
            swatch.setOnClickListener(this);
            addView(swatch, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the swatch of this colour, shrinking the others.
     */
    public void setSelectedColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            View swatch = getChildAt(i);
            // Integer.equals with the autoboxed colour compares values; a colour not in the
            // palette leaves every swatch at 0.7.
            float scale = swatch.getTag().equals(color) ? 1f : 0.7f;
            swatch.setScaleX(scale);
            swatch.setScaleY(scale);
        }
    }

    @Override
    public void onClick(View swatch) {
        int color = (Integer) swatch.getTag();
        setSelectedColor(color);
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }
}
