/*
 * Declares the list changes to report: a move between two positions that returns a boolean, and a
 * dismissal at one position.
 */
package com.bridaro.social.music;

public interface ItemTouchHelperAdapter
{
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
