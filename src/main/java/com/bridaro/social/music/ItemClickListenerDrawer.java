/*
 * Declares tap and long press callbacks addressed by group position and child position.
 */
package com.bridaro.social.music;

import android.view.View;

public interface ItemClickListenerDrawer
{
    void onClick(View view, int groupPosition, int childPosition);
    boolean onItemLongClicked(View view, int groupPosition, int childPosition);
}
