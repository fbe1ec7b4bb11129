/*
 * Serializable record of a painting as an ordered list of actions, plus a name that defaults to
 * the current time in milliseconds. Callers append actions, read them by index, and cut off the
 * tail by keeping only the positions up to a given one.
 */
package com.teldarix.learn_to_draw.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyPainting implements Serializable {

    private static final long serialVersionUID = -3996366403835134558L;

    private List<BaseAction> actions = new ArrayList<BaseAction>();
    private String name = String.valueOf(System.currentTimeMillis());
    private int width, height;



    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns null instead of throwing for any index outside 0..size()-1.
     */
    public BaseAction getAction(int i) {
        if (i >= 0 && i < actions.size())
            return actions.get(i);

        return null;
    }

    public void addAction(BaseAction action) {
        if(action!=null){
            actions.add(action);
        }
    }

    /**
     * Keeps indices 0..pos. Walking down from the end means each removal leaves the indices still
     * to visit in place. With 5 actions and pos 2, indices 4 and 3 are removed, and a pos of -1
     * empties the list.
     */
    public void removeActionAfterPos(int pos) {

        int length = actions.size();

        for (int i = length - 1; i > pos; i--) {

            actions.remove(i);
        }

    }

    public int size() {

        return actions.size();

    }

    /**
     * Also gives the painting a fresh time-based name.
     */
    public void clear() {
        actions.clear();
        name = String.valueOf(System.currentTimeMillis());
    }
}
