/*
 * A named role with a boolean selected flag. The flag is client-side state held next to the name
 * and changed only through setSelected; it starts as false.
 */
package com.garrovia.love.model;

public class RoleData extends BaseData {
    private String name;
    // Set by the role picker.
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
