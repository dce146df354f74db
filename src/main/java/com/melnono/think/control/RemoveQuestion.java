/*
 * Single-method callback that receives the int group position of the entry to remove.
 */
package com.melnono.think.control;

public interface RemoveQuestion {
    void remove(int groupPosition);
}
