package com.teldarix.learn_to_draw.widget;

import com.teldarix.learn_to_draw.brush.ChuSeXian;
import com.teldarix.learn_to_draw.brush.Crayon;
import com.teldarix.learn_to_draw.brush.Eraser;

/**
 * The pens of the tool bars and the brush class each one draws with. The bucket fills and has
 * none.
 */
public enum PenEnum {
    ChuSeXian(ChuSeXian.class.getName()),
    Crayon(Crayon.class.getName()),
    Eraser(Eraser.class.getName()),
    Bucket(null);

    private String clsName;

    PenEnum(String clsName) {
        this.clsName = clsName;
    }

    public String getClsName() {
        return clsName;
    }
}
