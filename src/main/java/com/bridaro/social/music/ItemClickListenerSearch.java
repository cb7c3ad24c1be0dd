/*
 * Declares a click callback carrying a view and a text string, and a long press by position.
 */
package com.bridaro.social.music;

import android.view.View;

public interface ItemClickListenerSearch
{
    void onClickItemSearch(View view, String text);
    boolean onLongClickItemSearch(int position);
}
