/*
 * Single-method callback that hands an implementer an int group position to act on.
 */
package com.melnono.think.control;

public interface DeleteCollectionQuestion {
    void delete(int groupPosition);
}
