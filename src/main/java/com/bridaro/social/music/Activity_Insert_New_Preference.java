/*
 * Lets the user swap one of their own music preference categories for a new one. The new
 * preference's name and category arrive as the NAME and CATEGORY intent extras. The list shows the
 * category names of the user-added preferences. Tapping a row deletes that preference, stores the
 * new one, and uploads the whole resulting preference list to the signed-in user's
 * musicPreferences node in Firebase before the screen closes.
 */
package com.bridaro.social.music;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class Activity_Insert_New_Preference extends AppCompatActivity {

    Song_Repo_Helper repo = new Song_Repo_Helper(this);
    private ArrayList<Social_Music_Preferences> preferences;
    private String name, category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_insert_new_preference);

        Bundle bundle = getIntent().getExtras();
        name = bundle.getString("NAME");
        category = bundle.getString("CATEGORY");
        ((TextView) findViewById(R.id.insertPreferenceTitle)).setText("Add " + name + " in place of");

        preferences = repo.getUserAddedPreferences();
        repo.closeDB();
        ArrayList<String> names = new ArrayList<>();
        // Names are added in the same order as the preferences, so a row's position indexes the
        // matching preference in the click handler.
        for (Social_Music_Preferences preference : preferences) {
            names.add(preference.getCategoryName());
        }

        ListView list = (ListView) findViewById(R.id.insertPreferenceList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The delete and the add run before the list is read back for the upload, so the
                // uploaded list already holds the swap.
                repo.deleteUserPreference(preferences.get(position).getCategoryName());
                repo.addMusicPreference(new Social_Music_Preferences(category, name, "USER"));
                repo.closeDB();
                FirebaseDatabase.getInstance().getReference("all_users").child(repo.getSocialPublicProfile().getUserId())
                        .child("musicPreferences")
                        .setValue(repo.getMusicPreferences());
                repo.closeDB();
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_open, R.anim.down_reverse);
    }
}
