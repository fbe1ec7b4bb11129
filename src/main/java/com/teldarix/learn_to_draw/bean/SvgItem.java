package com.teldarix.learn_to_draw.bean;

/**
 * One painting of a group: its name, the asset path of its SVG and whether it is free.
 */
public class SvgItem {

    private String name;
    private String res;
    private boolean free;

    public String getName() {
        return name;
    }

    public String getRes() {
        return res;
    }

    public boolean isFree() {
        return free;
    }
}
