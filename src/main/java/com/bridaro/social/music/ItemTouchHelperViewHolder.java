/*
 * Declares the two notices a view holder gets: when its item becomes selected and when that state
 * is cleared.
 */
package com.bridaro.social.music;

public interface ItemTouchHelperViewHolder
{
    void onItemSelected();

    void onItemClear();
}
