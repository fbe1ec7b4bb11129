package com.teldarix.learn_to_draw;

import com.teldarix.learn_to_draw.bean.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups loaded at start and the language their names are shown in.
 */
public class AppData {
    public static List<Group> groups = new ArrayList<>();
    public static boolean english = true;
    public static boolean traditionalChinese = false;
}
