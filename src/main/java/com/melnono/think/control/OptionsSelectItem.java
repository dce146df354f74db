package com.melnono.think.control;

/**
 * Callback for a child row selection; isLastChild tells whether that child ends its group.
 */
public interface OptionsSelectItem {
    void selectItem(int groupPosition, int childPosition, boolean isLastChild);
}
