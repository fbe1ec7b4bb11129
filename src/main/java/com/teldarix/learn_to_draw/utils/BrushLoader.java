/*
 * Creates a brush by reflection from a fully qualified class name, calling its Context constructor
 * even if private. Any failure, including a class that is not a BaseBrush, yields null.
 */
package com.teldarix.learn_to_draw.utils;

import android.content.Context;

import com.teldarix.learn_to_draw.brush.BaseBrush;

import java.lang.reflect.Constructor;

public class BrushLoader {

    public static BaseBrush createBrush(Context context, String brushClass) {
        BaseBrush brush = null;
        try {
            @SuppressWarnings("rawtypes")
            Class cls;//反射
            cls = Class.forName(brushClass);//根据类名加载画笔类
            Constructor constructor = cls.getDeclaredConstructor(Context.class);//获取以Context为参数的构造方法
            constructor.setAccessible(true);
            brush = (BaseBrush) constructor.newInstance(context);//根据上下文创建画笔
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brush;
    }

}
