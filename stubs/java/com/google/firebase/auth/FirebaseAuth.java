// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication), written for this
// project: no real server; the one local user of this install is always signed in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    // the signed-in user's id, the same one Facebook's AccessToken answers; a test may set it
    public static String userId = "local-user";

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return new FirebaseUser(userId);
    }
}
