/*
 * Declares callbacks by position for a row tap, a profile picture tap, a chat tap and a long
 * press.
 */
package com.bridaro.social.music;

public interface ItemClickPeopleConnected
{
    void onClick(int position);
    void onProfilePictureClicked(int position);
    void onChatClicked(int position);
    boolean onItemLongClicked(int position);
}
