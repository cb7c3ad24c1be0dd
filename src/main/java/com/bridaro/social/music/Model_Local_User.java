/*
 * Holds one local user's id, name, picture, audio, status and availability as plain strings, each
 * read and replaced through its own getter and setter. Nothing is checked or derived here, so
 * every field stays null until its setter is called, and a setter accepts null or empty text as
 * given.
 */
package com.bridaro.social.music;

public class Model_Local_User {

    private String userId, userName, userPicture, userAudio, userStatus, availability;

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

    public String getUserPicture() {
        return userPicture;
    }

    public void setUserPicture(String userPicture) {
        this.userPicture = userPicture;
    }

    public String getUserAudio() {
        return userAudio;
    }

    public void setUserAudio(String userAudio) {
        this.userAudio = userAudio;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }
}
