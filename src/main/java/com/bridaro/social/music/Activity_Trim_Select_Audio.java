/*
 * Lets the user pick a song from the local library to become the profile's audio note. All songs
 * are loaded once into songModelList and shown in a RecyclerView, and typing in the search box
 * rebuilds the adapter over a copy filtered by title. Tapping a row stores the song in trimModel,
 * and checkTrackLength then picks the path. A clip of 30 seconds or less gets a confirmation
 * dialog that marks the song and opens the profile screen, and a longer one gets a dialog that
 * launches the trim activity for the same song. The dialogs and trimAudio all read trimModel, so a
 * row must be tapped before either dialog is shown.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class Activity_Trim_Select_Audio extends AppCompatActivity {

    /**
     * Song chosen by the most recent row tap, read later by the dialog buttons and by trimAudio;
     * until the first tap it holds a freshly constructed Model_Metadata.
     */
    Model_Metadata trimModel = new Model_Metadata();
    /**
     * Full, unfiltered list loaded in onCreate; the search filter always reads from this list
     * rather than from the last filtered one, so deleting characters widens the results again.
     */
    ArrayList<Model_Metadata> songModelList;
    private Song_Repo_Helper repo;

    private RecyclerView searchListView;
    private EditText searchText;
    private RelativeLayout searchLayout;
    private Adapter_RecyclerView_SearchAudioClip searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_trim_select_audio);

        repo = new Song_Repo_Helper(getApplicationContext());
        searchListView = (RecyclerView) findViewById(R.id.searchListView);
        searchText = (EditText) findViewById(R.id.searchText);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);

        // Loads every song up front and then closes the database; the list stays in memory, so
        // filtering needs no further queries.
        songModelList = repo.getSongModels(null,"ALL_SONGS");
        repo.closeDB();

        searchListView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new Adapter_RecyclerView_SearchAudioClip(songModelList, getBaseContext());

        RecyclerView.LayoutManager manageFavoriteTracksLayoutManager =
                new LinearLayoutManager(getApplicationContext());
        searchListView.setLayoutManager(manageFavoriteTracksLayoutManager);
        searchListView.setItemAnimator(new DefaultItemAnimator());
        searchListView.setAdapter(searchAdapter);
        searchListView.setHasFixedSize(true);
        searchListView.setNestedScrollingEnabled(false);

        // Positions given to this listener index songModelList, matching the adapter that was
        // built over that same list.
        ItemClickListenerSearchSongs clickListenerSearch = new ItemClickListenerSearchSongs() {
            @Override
            public void onClickItemSearch(View v, int pos) {
                closeKeyboard();
                trimModel = songModelList.get(pos);
                boolean isTrackValid = checkTrackLength(trimModel);
                if (isTrackValid) {
                    createConfirmUploadAudioDialog();
                }else {
                    createTrimAudioDialog();
                }
            }
            @Override
            public boolean onLongClickItemSearch(int pos) {
                return false;
            }
        };
        searchAdapter.setClickListener(clickListenerSearch);
        searchAdapter.notifyDataSetChanged();
        searchTextListener();
    }
    /**
     * Adds a watcher that filters again on every keystroke; it is called once from onCreate, and
     * each further call would add another watcher.
     */
    public void searchTextListener() {
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                if (songModelList!=null) {

                    // Matching is a case-insensitive substring test, so the query "ove" matches
                    // the title "Love Song"; an empty query matches every title and restores the
                    // full list.
                    final String text = s.toString().toLowerCase();
                    final ArrayList<Model_Metadata> filteredList = new ArrayList<>();

                    for (int i = 0; i < songModelList.size(); i++) {
                        final String song_name = songModelList.get(i).getSongTitle().toLowerCase();
                        if (song_name.contains(text)) {
                            filteredList.add(songModelList.get(i));
                        }
                    }
                    searchListView.setLayoutManager(new LinearLayoutManager(Activity_Trim_Select_Audio.this));
                    // A new adapter and listener are built for each change so that tap positions
                    // index filteredList; looking up a position in songModelList instead would
                    // select the wrong song once the list is narrowed.
                    searchAdapter = new Adapter_RecyclerView_SearchAudioClip(filteredList, getApplicationContext());
                    searchListView.setAdapter(searchAdapter);
                    ItemClickListenerSearchSongs clickListenerSearch = new ItemClickListenerSearchSongs() {
                        @Override
                        public void onClickItemSearch(View v, int pos) {
                            trimModel = filteredList.get(pos);
                            boolean isTrackValid = checkTrackLength(trimModel);
                            if (isTrackValid) {
                                createConfirmUploadAudioDialog();
                            }else {
                                createTrimAudioDialog();
                            }
                        }
                        @Override
                        public boolean onLongClickItemSearch(int pos) {
                            return false;
                        }
                    };
                    searchAdapter.setClickListener(clickListenerSearch);
                    searchAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }
    /**
     * Removes the colons and compares the remaining digits as one number: "00:30" becomes 30 and
     * passes, "00:31" becomes 31 and fails, and "01:05" becomes 105 and fails. For an mm:ss
     * duration, any minute value of 1 or more gives at least 100, so only clips of 30 seconds or
     * less pass. A duration with characters other than digits and colons makes parseInt throw
     * NumberFormatException.
     */
    public boolean checkTrackLength(Model_Metadata model) {
        String shouldbeLess = "0030"; // max 30 seconds length of audio clip
        int check  = Integer.parseInt(shouldbeLess);
        String modelDuration = model.getDuration().replace(":", "");
        int modelInt  = Integer.parseInt(modelDuration);
        Log.e(">>" + check ,model.getSongTitle());
        Log.e(">>" + check ,">>" + modelInt);
        if (modelInt <= check) {
            return true;
        }
        return false;
    }

    /**
     * YES marks trimModel's song as the audio note and then opens the profile tabs with
     * should_upload set to true. NO only dismisses the dialog and keeps the current selection.
     */
    private void createConfirmUploadAudioDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogTheme);
        builder.setTitle("AUDIO NOTE");
        builder.setMessage("Set this as your profile's audio note?");
        String positiveText = "YES";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        repo.markAsAudioNote(trimModel.getSongId());
                        repo.closeDB();
                        Log.e("MARKING","" + trimModel.getSongId());
                        Log.e("MARKING","" + trimModel.getSongId());
                        Log.e("MARKING","" + trimModel.getSongId());
                        Intent returnIntent = new Intent(Activity_Trim_Select_Audio.this,
                                Activity_Social_Profile_Tabs.class);
                        returnIntent.putExtra("should_upload", true);
                        startActivity(returnIntent);
                        overridePendingTransition(R.anim.activity_left, R.anim.activity_right);

                    }
                });
        String negativeText = "NO";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Shown for clips over the limit; TRIM AUDIO passes the current trimModel to trimAudio, and
     * CANCEL leaves the selection unchanged so another song can be chosen.
     */
    private void createTrimAudioDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogTheme);
        builder.setTitle("TRIM AUDIO");
        builder.setMessage("Maximum audio note size is 30 seconds." +
                "Trim the selected audio or choose audio of shorter duration");
        String positiveText = "TRIM AUDIO";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            trimAudio();
                    }
                });
        String negativeText = "CANCEL";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Starts Activity_Trim_Audio by its explicit class name with an EDIT action, using the song
     * path parsed as the data URI and the song id as an extra; request code 1 tags this launch in
     * any result that comes back.
     */
    private void trimAudio() {
        Intent intent = new Intent("android.intent.action.EDIT",Uri.parse(trimModel.getSongPath()));
        intent.putExtra("was_get_content_intent", false);
        intent.putExtra("song_id", trimModel.getSongId());
        intent.setClassName("com.bridaro.social.music","com.bridaro.social.music.Activity_Trim_Audio");
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);

    }

    /**
     * Finishes the screen and replaces the default transition with a custom close animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_open, R.anim.down_reverse);
    }
}
