package com.teldarix.learn_to_draw.bean;

import android.graphics.Bitmap;

/**
 * Plain holder for one layer. Setters store values as given with no checks, and a new instance
 * starts unselected.
 */
public class LayerBitmap {

    private Bitmap bitmap;
    private int index;
    private int order;
    private boolean selected = false; // 是否选中状态

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
