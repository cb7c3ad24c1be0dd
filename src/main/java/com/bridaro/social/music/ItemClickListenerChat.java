/*
 * Declares tap and long press callbacks addressed by position and child position, plus a request
 * to view an image given its URL, an album art file location and a download flag string.
 */
package com.bridaro.social.music;

import android.view.View;

public interface ItemClickListenerChat
{
    void onClick(View view, int position, int childPosition);
    boolean onItemLongClicked(View view, int position, int childPosition);
    void onViewImage(String imageUrl, String albumArtFileLocation, String downloadFlag);
}
