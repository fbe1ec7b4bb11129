package com.teldarix.baselibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A list image that can show a small SVG bitmap beside its picture.
 */
public abstract class BaseItemImageView extends ImageView {

    public BaseItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null hides the SVG bitmap.
     */
    public abstract void setSvgImageBitmap(Bitmap bitmap);
}
