// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database),
// written for this project: the in-process database never cancels a listener, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
