/*
 * Declares tap and long press callbacks by group and child position, plus a separate click
 * callback for listened items at the same coordinates.
 */
package com.bridaro.social.music;

import android.view.View;

public interface ItemClickListenerMyTracks
{
    void onClick(View view, int groupPosition, int childPosition);
    boolean onItemLongClicked(View view, int groupPosition, int childPosition);
    void onListenedItemClick(View view, int groupPosition, int childPosition);
}
