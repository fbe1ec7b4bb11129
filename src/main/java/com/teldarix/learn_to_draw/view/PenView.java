/*
 * Each pen button reads its pen kind and colour from layout attributes and draws a bar of that
 * colour over its lower quarter, under its text. A tap only asks the listener; becoming selected
 * is separate, through select(), which marks this view and clears every sibling in its parent, so
 * the listener decides whether and when a pen becomes current.
 */
package com.teldarix.learn_to_draw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldarix.learn_to_draw.R;
import com.teldarix.learn_to_draw.widget.PenEnum;

/**
 * A pen of the tool bar: its name on a bar of its colour. A tap asks the listener to take it;
 * the selected pen of a row stands out.
 */
public class PenView extends TextView implements View.OnClickListener {

    private PenEnum penEnum;
    private int color;
    private PenRequestListener requestListener;
    private Paint paint = new Paint();

    public interface PenRequestListener {
        boolean onPenSelected(PenEnum penEnum, PenView penView);
    }

    public PenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PenView);
        // The attribute is an index into PenEnum.values(), 0 by default, the first constant; an
        // index past the end throws.
        penEnum = PenEnum.values()[a.getInt(R.styleable.PenView_pen, 0)];
        // Opaque black when the layout gives no colour.
        color = a.getColor(R.styleable.PenView_penColor, 0xFF000000);
        a.recycle();
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (requestListener != null) {
            requestListener.onPenSelected(penEnum, this);
        }
    }

    /**
     * Selects this pen and deselects the others of its row.
     */
    public void select() {
        ViewGroup row = (ViewGroup) getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Every child, this one included, is cleared first, so afterwards exactly this one is
            // selected in the row.
            row.getChildAt(i).setSelected(false);
        }
        setSelected(true);
    }

    public String getPenName() {
        return penEnum.getClsName();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setRequestListener(PenRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        // The bar covers the bottom quarter, for a 40 px tall view from 30 to 40 px; super draws
        // the text afterwards, so the text lies on top.
        canvas.drawRect(0, getHeight() * 3 / 4f, getWidth(), getHeight(), paint);
        super.onDraw(canvas);
    }
}
