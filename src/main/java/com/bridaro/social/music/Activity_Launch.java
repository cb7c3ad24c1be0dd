package com.bridaro.social.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

public class Activity_Launch extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Song_Repo_Helper repo = new Song_Repo_Helper(getApplicationContext());
        if (!repo.isProfileTableExists()) {
            // first run: the local profile of the signed-in user, and the library that the player
            // (bound by ActivityMain) reads when it is created
            repo.createSocialPublicProfile();
            String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            repo.updateLocalUserID(userId);
            FirebaseDatabase.getInstance().getReference("all_users").child(userId).child("userId").setValue(userId);
            repo.updateLocalAvailability("ONLINE");
            repo.performStartUpProcess();
        }

        // hand on the action and SONG_ID (widgets) it was started with; an open home screen comes back
        startActivity(new Intent(getIntent()).setClass(this, ActivityMain.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
