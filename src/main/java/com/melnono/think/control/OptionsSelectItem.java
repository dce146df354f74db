package com.melnono.think.control;

/**
 * Callback for an option row selection; isSelect is the option's new selected state.
 */
public interface OptionsSelectItem {
    void selectItem(int groupPosition, int childPosition, boolean isSelect);
}
