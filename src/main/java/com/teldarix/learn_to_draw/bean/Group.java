/*
 * Carries one group's names in several forms, its logo, colour and sku, and its list of SvgItem
 * paintings. The class has only getters, so nothing in it sets the fields.
 */
package com.teldarix.learn_to_draw.bean;

import java.util.List;

/**
 * A group of paintings as res/raw/resourse.json holds it.
 */
public class Group {

    private String name;
    private String name_upper;
    private String name_HK;
    private String name_CN;
    private String logo;
    private int color;
    private String sku;
    private List<SvgItem> svgs;

    public String getName() {
        return name;
    }

    public String getName_upper() {
        return name_upper;
    }

    public String getName_HK() {
        return name_HK;
    }

    public String getName_CN() {
        return name_CN;
    }

    public String getLogo() {
        return logo;
    }

    public int getColor() {
        return color;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes the group.
     */
    public List<SvgItem> getSvgs() {
        return svgs;
    }
}
