/*
 * Declares a click carrying a tag string and a long press carrying an integer id, both with view
 * and position.
 */
package com.bridaro.social.music;

import android.view.View;

public interface ItemClickListenerTags
{
    void onClick(View view, int position, String tag);
    boolean onItemLongClicked(View view, int position, int id);
}
