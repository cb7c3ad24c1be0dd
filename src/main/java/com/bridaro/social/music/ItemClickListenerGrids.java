/*
 * Declares a single long press callback for a grid item, given its position and name.
 */
package com.bridaro.social.music;

public interface ItemClickListenerGrids
{
    boolean onItemLongClickedGrids(int position, String name);
}
