package com.teldarix.learn_to_draw.bean;

/**
 * An app advertised by the ad SDK's self ads: its package, cover image and weight.
 */
public class IconAd {

    private String pkg;
    private String img;
    private int weight;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * An ad without a package or an image can't be shown.
     */
    public boolean parseError() {
        return pkg == null || img == null;
    }
}
