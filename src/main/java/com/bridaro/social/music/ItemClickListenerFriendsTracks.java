/*
 * Declares a tap callback by position and a long press that also receives the pressed view.
 */
package com.bridaro.social.music;

import android.view.View;

public interface ItemClickListenerFriendsTracks
{
    void onClick(int position);
    boolean onItemLongClicked(View view, int position);
}
