/*
 * Single-method callback that passes the int group position of the item to delete.
 */
package com.melnono.think.control;

public interface DeleteHistorySearchItem {
    void deleteItem(int groupPosition);
}
