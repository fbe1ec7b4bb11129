package com.teldarix.learn_to_draw.bean;

import java.io.Serializable;

/**
 * One touch point of a stroke and the time it was taken.
 */
public class Point implements Serializable {

    private float x, y;
    private long time;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(float x, float y, long time) {
        this(x, y);
        this.time = time;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Pixels per millisecond from the previous point; 0 without one.
     */
    public float velocityFrom(Point previous) {
        if (previous == null) {
            return 0;
        }
        float dx = x - previous.x, dy = y - previous.y;
        return (float) Math.sqrt(dx * dx + dy * dy) / (time - previous.time);
    }
}
