package com.bridaro.social.music;

public class Social_IsRequested {

    private String userId;

    public Social_IsRequested() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
