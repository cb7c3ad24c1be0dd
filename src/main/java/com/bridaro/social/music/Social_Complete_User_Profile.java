/*
 * Gathers one user's full social profile as a single object. It holds the id, name, status,
 * availability and a shared-preferences string. It also nests a Social_Music_Hours record, two
 * Social_Profile_Picture records and a list of Social_Music_Preferences. Each setter stores the
 * given object and each getter returns that same object, so a caller that changes a returned
 * nested record or list changes this profile too.
 */
package com.bridaro.social.music;

import java.util.ArrayList;

public class Social_Complete_User_Profile {

    private String userId;
    private String userName;
    private String status;
    private String availability;
    /**
     * A single string, unlike musicPreferences, which holds one record per preference.
     */
    private String commonPreferences;
    private Social_Music_Hours musicHours;
    /**
     * The full and compressed pictures are two separate records, each with its own URL and change
     * time; setting one leaves the other as it was.
     */
    private Social_Profile_Picture userProfilePicture;
    private Social_Profile_Picture compressedProfilePicture;
    /**
     * Stored by reference, not copied; null until set.
     */
    private ArrayList<Social_Music_Preferences> musicPreferences;

    /**
     * Leaves every field null, including the nested records and the list, so callers must check
     * before reading through them.
     */
    public Social_Complete_User_Profile() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public String getCommonPreferences() {
        return commonPreferences;
    }

    public void setCommonPreferences(String commonPreferences) {
        this.commonPreferences = commonPreferences;
    }

    public Social_Music_Hours getMusicHours() {
        return musicHours;
    }

    public void setMusicHours(Social_Music_Hours musicHours) {
        this.musicHours = musicHours;
    }

    public Social_Profile_Picture getUserProfilePicture() {
        return userProfilePicture;
    }

    public void setUserProfilePicture(Social_Profile_Picture userProfilePicture) {
        this.userProfilePicture = userProfilePicture;
    }

    public Social_Profile_Picture getCompressedProfilePicture() {
        return compressedProfilePicture;
    }

    public void setCompressedProfilePicture(Social_Profile_Picture compressedProfilePicture) {
        this.compressedProfilePicture = compressedProfilePicture;
    }

    public ArrayList<Social_Music_Preferences> getMusicPreferences() {
        return musicPreferences;
    }

    public void setMusicPreferences(ArrayList<Social_Music_Preferences> musicPreferences) {
        this.musicPreferences = musicPreferences;
    }
}
