// Stand-in for the list-adapter library, written from the app's calls.
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<T> {
    /**
     * Starts as an empty list here, while the library's sub-item list starts null, so its
     * getSubItems gives null until a sub-item is added.
     */
    private final List<T> subItems = new ArrayList<>();
    private boolean expanded;

    public abstract int getLevel();

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<T> getSubItems() {
        return subItems;
    }

    public void addSubItem(T subItem) {
        subItems.add(subItem);
    }
}
