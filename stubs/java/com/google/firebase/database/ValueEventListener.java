// Stand-in for com.google.firebase.database.ValueEventListener (Firebase Realtime Database),
// written for this project: the data lives in this process (no real server).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
