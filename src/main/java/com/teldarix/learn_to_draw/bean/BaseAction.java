/*
 * Holds one stroke as a serializable record. The point list starts empty and is filled through the
 * live list that getPoints returns. Brush name, colour and radius are set one by one.
 */
package com.teldarix.learn_to_draw.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One stroke: its brush, colour, radius and points.
 */
public class BaseAction implements Serializable {

    private List<Point> points = new ArrayList<Point>();
    private String brushName;
    private int color;
    private int radius;

    public List<Point> getPoints() {
        return points;
    }

    public void setBrushName(String brushName) {
        this.brushName = brushName;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The radius is stored as an int and only widened to float here, so a fractional radius can't
     * be kept.
     */
    public float getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
