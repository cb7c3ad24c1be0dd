/*
 * Declares a click callback with a view and position, and a long press by position.
 */
package com.bridaro.social.music;

import android.view.View;

public interface ItemClickListenerSearchSongs
{
    void onClickItemSearch(View view, int position);
    boolean onLongClickItemSearch(int position);
}
