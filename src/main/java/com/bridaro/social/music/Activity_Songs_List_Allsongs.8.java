package com.bridaro.social.music;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Activity_Songs_List_Allsongs extends AppCompatActivity implements ItemClickListener {

    private ArrayList<Integer> selectionItems = new ArrayList<>();
    private ArrayList<Model_Metadata> sortedSongModelList = new ArrayList<>();
    private Adapter_RecyclerView_Songs_All mAdapter;
    private Song_Repo_Helper repo = new Song_Repo_Helper(this);
    private String snackBarMessage = " ";
    private ImageView snackBarView;
    private TextView songsCount;
    private TextView currentSongTitle;
    private ImageView singlePlay, singlePause, toHome;
    private SeekBar seekBar;
    private boolean playing = false;
    private int vibrantColor;
    private EditText searchText;
    private ArrayList<Model_Metadata> songModelList;
    private RelativeLayout searchLayout;
    private RecyclerView searchListView;
    private Adapter_RecyclerView_SearchSongs searchAdapter;

    private TextView bannerTitle;

    private String tempSongsCountText;

    private boolean longClicked = false;
    private int newClickedPosition = -1;
    private TextView selectedCount;

    private void refineMonthRecent(){
        try {

            long curTS;

            long dbTS;

            long diff;

            long daysin = 30;
            ArrayList<Model_Metadata> temp = new ArrayList<>();
            //Current timestamp
            Date c = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            String curTStemp = dateFormat.format(c);

            for(int i=0; i<sortedSongModelList.size();i++){
                curTS = dateFormat.parse(curTStemp).getTime(); //Current time

                String dbTStemp = sortedSongModelList.get(i).getDateAdded(); //DB time
                dbTS = dateFormat.parse(dbTStemp).getTime();

                // Milliseconds to whole days
                diff = (curTS - dbTS) / (24 * 60 * 60 * 1000);

                if(diff < daysin){
                    temp.add(sortedSongModelList.get(i));
                }

            }

            if( temp.size() > 0){
                songModelList = temp;
                addNewData();
                showSnackBar("Showing tracks added last month");
                if(songModelList.size() == 1){
                    songsCount.setText("Single track");
                    tempSongsCountText = songsCount.getText().toString();
                } else{
                    songsCount.setText(songModelList.size()  + " tracks added last month");
                    tempSongsCountText = songsCount.getText().toString();
                }

            } else {
                getMostRecentTracks();
            }
        } catch (ParseException e){

        }
    }

    private void getMostRecentTracks(){

        if(sortedSongModelList.size() > 20){
            songModelList = new ArrayList<>(sortedSongModelList.subList(0,20));
            addNewData();
            showSnackBar("Showing most recent tracks");
            if(songModelList.size() == 1){
                songsCount.setText("Single track");
                tempSongsCountText = songsCount.getText().toString();
            } else{
                songsCount.setText(songModelList.size()  + " most recent tracks");
                tempSongsCountText = songsCount.getText().toString();
            }
        } else {
            songModelList = sortedSongModelList;
            addNewData();
            showSnackBar("Showing most recent tracks");
            if(songModelList.size() == 1){
                songsCount.setText("Single track");
                tempSongsCountText = songsCount.getText().toString();
            } else{
                songsCount.setText(songModelList.size()  + " most recent tracks");
                tempSongsCountText = songsCount.getText().toString();
            }

        }

    }

    public void addTextListener(){

        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                final String text = arg0.toString().toLowerCase();
                ArrayList<RightDrawerData> filteredList = new ArrayList<>();
                String temp = "";

                for(int i=0; i<songModelList.size();i++){

                    temp = songModelList.get(i).getSongTitle().toLowerCase();

                    if(temp.contains(text)){
                        filteredList.add(new RightDrawerData(songModelList.get(i).getSongTitle(), songModelList.get(i).getSongId()));
                    }


                }


                searchListView.setLayoutManager(new LinearLayoutManager(Activity_Songs_List_Allsongs.this));
                searchAdapter = new Adapter_RecyclerView_SearchSongs(filteredList, getApplicationContext() );
                searchListView.setAdapter(searchAdapter);

                ItemClickListenerSearchSongs clickListenerSearch = new ItemClickListenerSearchSongs() {
                    @Override
                    public void onClickItemSearch(View view, int position) {

                        int toggle = getIndexById(position);
                        if(!mAdapter.isSelected(toggle)){
                            toggleSelection(toggle);
                            selectionItems.add(toggle);
                            selectedCount.setText("Items selected " + selectionItems.size());
                            searchLayout.setVisibility(View.INVISIBLE);
                            showSnackBar(songModelList.get(toggle).getSongTitle() + " selected");
                        } else {
                            showSnackBar("Item already selected");
                        }
                        closeKeyboard();


                    }

                    @Override
                    public boolean onLongClickItemSearch(int position) {
                        return false;
                    }
                };

                searchAdapter.setClickListener(clickListenerSearch);
                searchAdapter.notifyDataSetChanged();
            }

        });
    }

    private void toggleKeyboard(){

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm.isActive()){
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
        } else {
            imm.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    private void closeKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(),0);
    }

    public int getIndexById(int id) {
        int pos = -1;

        for (Model_Metadata itemModel : songModelList) {
            if (itemModel.getSongId() ==  id) {
                pos = songModelList.indexOf(itemModel);
                break;
            }
        }

        return pos;

    }

    @Override
    public void onBackPressed(){


        if(searchLayout.getVisibility() == View.VISIBLE){
            closeKeyboard();
            searchLayout.setVisibility(View.INVISIBLE);
        } else {
            finish();
            overridePendingTransition(R.anim.activity_left, R.anim.activity_right);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        GlobalBus.getBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.CurrentBarPositionMessage msg){

        if(msg.getValue() > -1){
            seekBar.setProgress(msg.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.MaxBarPositionMessage msg){
        if(msg.getValue() > -1){
            seekBar.setProgress(0);
            seekBar.setMax(msg.getValue());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ContinuePlayMessage msg){
        if(msg.isValue()){
            singlePlay.setVisibility(View.INVISIBLE);
            singlePause.setVisibility(View.VISIBLE);
            currentSongTitle.setTextColor(vibrantColor);
            playing = true;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NotificationPauseMessage msg){
        if(msg.isValue()){
            singlePlay.setVisibility(View.VISIBLE);
            singlePause.setVisibility(View.INVISIBLE);
            currentSongTitle.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            playing = false;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.FileIndexMessage msg){
        if(msg.getValue() > -1){
            updateCurrentSongDetails(msg.getValue());
        }

    }

    private void updateFeature(){
        AlertDialog.Builder  mBuilder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this, R.style.MyDialogTheme);
        mBuilder.setTitle("UPDATE");
        mBuilder.setMessage("This feature is hidden in test version!");
        mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        mBuilder.show();
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ClearSelectionMessage msg){
        if(msg.isValue()){
            clearTrackOptions();
        }
    }

    private void deleteTrack(){
        AlertDialog.Builder  mBuilder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this, R.style.MyDialogTheme);
        mBuilder.setTitle("DELETE TRACK");
        mBuilder.setMessage("Delete this track from device");

        mBuilder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String removeTitle = songModelList.get(newClickedPosition).getSongTitle();
                String bannerRemoveTitle = bannerTitle.getText().toString();
                removeFromUserPlaylists();

                repo.deleteFromBin(songModelList.get(newClickedPosition).getSongId());
                repo.closeDB();

                File file = new File(songModelList.get(newClickedPosition).getSongPath());
                if (file.exists()) {
                    if (file.delete()) {
                        EventBus.getDefault().post(new Events.RefreshSongsMessage(true));

                        showSnackBar("Track deleted");
                        songModelList.remove(newClickedPosition);

                        addNewData();
                        clearTrackOptions();

                        String bannerText = songsCount.getText().toString();
                        String firstWord = bannerText.substring(0, bannerText.indexOf(" "));
                        bannerText = bannerText.replace(firstWord, songModelList.size() + "");
                        songsCount.setText(bannerText);

                        if(repo.isShortcut(removeTitle)){
                            updateShortcutsGrid(removeTitle);
                        }

                        if(songModelList.size() == 0){


                            if(repo.isShortcut(bannerRemoveTitle)){
                                updateShortcutsGrid(bannerRemoveTitle);
                            }

                           toHome.performClick();

                        }

                    } else {
                        showSnackBar("Unable to delete track");
                    }

                }

            }

        });

        mBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        mBuilder.show();
    }

    private void deleteMultipleTracks(){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(Activity_Songs_List_Allsongs.this, R.style.MyDialogTheme);
        mBuilder.setTitle("DELETE MULTIPLE");
        mBuilder.setMessage("Delete this track from device");

        mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(longClicked){

                    if(selectionItems.size() == 1){
                        String removeSongTitle = songModelList.get(selectionItems.get(0)).getSongTitle();
                        if(repo.isShortcut(removeSongTitle)){
                            updateShortcutsGrid(removeSongTitle);
                        }
                    }

                    removeFromUserPlaylistsMultiple();
                    for (int j = 0; j < selectionItems.size(); j++) {
                        String removeTitle = songModelList.get(selectionItems.get(j)).getSongTitle();
                        repo.deleteFromBin(songModelList.get(selectionItems.get(j)).getSongId());
                        repo.closeDB();

                        File file = new File(songModelList.get(selectionItems.get(j)).getSongPath());
                        if (file.exists()) {
                            if (file.delete()) {

                                if(repo.isShortcut(removeTitle)){
                                    updateShortcutsGrid(removeTitle);
                                }

                            }

                        }
                    }

                    showSnackBar("Tracks deleted");

                    //To remove the elements from highest index-- order matters!!!
                    Collections.sort(selectionItems, Collections.reverseOrder());
                    int position = 0;
                    for(Integer index : selectionItems){
                        position = index;
                        songModelList.remove(position);
                    }


                    String bannerRemoveTitle = bannerTitle.getText().toString();
                    if(songModelList.size() == 0){

                        if(repo.isShortcut(bannerRemoveTitle)){
                            updateShortcutsGrid(bannerRemoveTitle);
                        }

                        toHome.performClick();

                    }

                    addNewData();

                    String bannerText = songsCount.getText().toString();
                    String firstWord = bannerText.substring(0, bannerText.indexOf(" "));
                    bannerText = bannerText.replace(firstWord, songModelList.size() + "");
                    songsCount.setText(bannerText);

                    clearMultipleOptions();

                    EventBus.getDefault().post(new Events.RefreshSongsMessage(true));

                }
            }


        });

        mBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        mBuilder.show();
    }


    private void showSnackBar(String message){
        snackBarMessage = message;
        snackBarView.performClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.SnackBarMessage msg){
        showSnackBar(msg.getValue());
    }
}
