/*
 * Records one profile picture as its URL plus the time stamp of its last change, both as text. It
 * can be built empty, with both fields null, or with both at once. Nothing ties the time stamp to
 * the URL, so updating one field leaves the other unchanged.
 */
package com.bridaro.social.music;

public class Social_Profile_Picture {

    private String changedTimeStamp;
    private String pictureURL;

    public Social_Profile_Picture() {
    }

    public Social_Profile_Picture(String changedTimeStamp, String pictureURL) {
        this.changedTimeStamp = changedTimeStamp;
        this.pictureURL = pictureURL;
    }

    public String getChangedTimeStamp() {
        return changedTimeStamp;
    }

    public void setChangedTimeStamp(String changedTimeStamp) {
        this.changedTimeStamp = changedTimeStamp;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }
}
