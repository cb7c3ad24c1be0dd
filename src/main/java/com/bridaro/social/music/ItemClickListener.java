/*
 * Declares callbacks for a tap on a view at a list position and a long press returning a boolean.
 */
package com.bridaro.social.music;

import android.view.View;

public interface ItemClickListener
{
    void onClick(View view, int position);
    boolean onItemLongClicked(int position);
}
