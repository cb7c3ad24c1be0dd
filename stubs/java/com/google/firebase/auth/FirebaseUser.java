// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication), written for this
// project: no real server; the one local user of this install.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
