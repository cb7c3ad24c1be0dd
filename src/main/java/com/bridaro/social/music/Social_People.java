/*
 * Pairs a user id with a status string, both null until their setters run.
 */
package com.bridaro.social.music;

public class Social_People {

    private String userId;
    private String status;

    public Social_People() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
