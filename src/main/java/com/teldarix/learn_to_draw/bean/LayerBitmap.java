package com.teldarix.learn_to_draw.bean;

import android.graphics.Bitmap;

/**
 * Plain holder for one layer and the offset it is drawn at. Setters store values as given with no
 * checks, and a new instance is no eraser layer.
 */
public class LayerBitmap {

    private Bitmap bitmap;
    private int left;
    private int top;
    private boolean eraser = false;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public boolean isEraser() {
        return eraser;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }
}
