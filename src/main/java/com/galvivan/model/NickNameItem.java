/*
 * Keeps a name fixed at construction and a selection flag that setSelected can change later; an
 * item cannot be renamed once built.
 */
package com.galvivan.model;

/**
 * A suggested device nickname and whether it is chosen.
 */
public class NickNameItem {

    private boolean selected;
    private String name;

    public NickNameItem(boolean selected, String name) {
        this.selected = selected;
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }
}
