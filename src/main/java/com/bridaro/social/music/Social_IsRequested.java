/*
 * Exposes one user id for reading; nothing in this class assigns it.
 */
package com.bridaro.social.music;

public class Social_IsRequested {

    private String userId;

    public String getUserId() {
        return userId;
    }
}
