/*
 * load turns the line art into a per-pixel mask of line pixels. fill floods the 4-connected region
 * around a point up to the lines. It returns the region as a LayerBitmap placed at the region's
 * top-left. fill needs load first, and release ends the mask's use.
 */
package com.teldarix.learn_to_draw.helpers;

import android.graphics.Bitmap;

import com.teldarix.learn_to_draw.bean.LayerBitmap;

/**
 * The bucket's flood fill. The closed areas come from the line art alone: a pixel at least half
 * opaque there is a line.
 */
public class StepRecorder {

    private boolean[] line;
    private int width, height;

    public void load(Bitmap lineArt) {
        width = lineArt.getWidth();
        height = lineArt.getHeight();
        int[] pixels = new int[width * height];
        lineArt.getPixels(pixels, 0, width, 0, 0, width, height);
        line = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // The alpha byte is the top 8 bits, and 0x80 is 128, so 0x80FFFFFF counts as line and
            // 0x7F000000 does not.
            line[i] = (pixels[i] >>> 24) >= 0x80;
        }
    }

    /**
     * The area around (x, y) painted in color, cropped to its bounds (index = left, order = top);
     * null on a line or outside the bitmap.
     */
    public LayerBitmap fill(int x, int y, int color) {
        if (x < 0 || y < 0 || x >= width || y >= height || line[y * width + x]) {
            return null;
        }
        // Each pixel is marked when it is pushed, not when it is popped. So it enters the stack at
        // most once, and a stack the size of the pixel count can't overflow.
        boolean[] filled = new boolean[line.length];
        int[] stack = new int[line.length];
        int top = 0;
        stack[top++] = y * width + x;
        filled[y * width + x] = true;
        int left = x, right = x, upper = y, lower = y;
        int[] next = new int[4];
        while (top > 0) {
            int i = stack[--top];
            // Turns the index back into coordinates: with a width of 100, index 250 is px 50, py
            // 2.
            int px = i % width, py = i / width;
            left = Math.min(left, px);
            right = Math.max(right, px);
            upper = Math.min(upper, py);
            lower = Math.max(lower, py);
            // A value of -1 marks a neighbour past the bitmap's edge, so the flood never wraps
            // from the end of one row to the start of the next.
            next[0] = px > 0 ? i - 1 : -1;
            next[1] = px < width - 1 ? i + 1 : -1;
            next[2] = py > 0 ? i - width : -1;
            next[3] = py < height - 1 ? i + width : -1;
            for (int n : next) {
                if (n >= 0 && !filled[n] && !line[n]) {
                    filled[n] = true;
                    stack[top++] = n;
                }
            }
        }
        // The crop spans the region's bounding box. Pixels inside the box that the flood didn't
        // reach stay 0, which is fully transparent.
        int w = right - left + 1, h = lower - upper + 1;
        int[] area = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                if (filled[(upper + row) * width + left + col]) {
                    area[row * w + col] = color;
                }
            }
        }
        LayerBitmap layer = new LayerBitmap();
        layer.setBitmap(Bitmap.createBitmap(area, w, h, Bitmap.Config.ARGB_8888));
        // The left and top values place the crop back at its spot on the full canvas.
        layer.setLeft(left);
        layer.setTop(upper);
        return layer;
    }

    public void release() {
        line = null;
    }
}
