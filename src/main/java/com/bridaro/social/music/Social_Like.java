/*
 * Records one like as the liking user's id and its time stamp, both kept as text and null until
 * set.
 */
package com.bridaro.social.music;

public class Social_Like {

    private String userId;
    private String timeStamp;

    public Social_Like() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
