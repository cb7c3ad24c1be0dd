// Stand-in for com.facebook.AccessToken (Facebook Login), written for this project: no real
// server; the token of the one signed-in local user, whose id is FirebaseAuth's user id.
package com.facebook;

import com.google.firebase.auth.FirebaseAuth;

public class AccessToken {

    private final String userId;

    private AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return new AccessToken(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    public String getUserId() {
        return userId;
    }
}
