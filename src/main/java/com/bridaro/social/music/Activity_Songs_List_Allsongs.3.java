package com.bridaro.social.music;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collections;

public class Activity_Songs_List_Allsongs extends AppCompatActivity implements ItemClickListener {

    private Adapter_RecyclerView_Songs_All mAdapter;
    private LinearLayout optionsLayout, multipleOptionsLayout, albumOptionsLayout;
    private RelativeLayout currentSongLayout, itemCountStatus;
    private FloatingActionButton multipleSelectionView, albumPlay;
    private ImageView categoryBackground, singlePlay, singlePause, singleFavorite, singleQueue, singleShortcut;
    private ImageView albumFavorite, albumQueue, albumShortcut, categoryBg;
    private TextView songsCount, currentSongTitle, selectedCount, bannerTitle, selectedTitle;
    private SeekBar seekBar;

    private ArrayList<SongData> songData = new ArrayList<>();
    private ArrayList<Model_Metadata> songModelList;
    private ArrayList<Integer> selectionItems = new ArrayList<>();
    private Song_Repo_Helper repo = new Song_Repo_Helper(this);
    private MetaData metaData = new MetaData(this);
    private Bitmap posterImage, bitmapImage;
    private Animation openFAB, closeFAB;
    private ArrayList<Model_Metadata> sortedSongModelList = new ArrayList<>();

    private boolean alreadyPlaying = false, playing = false, longClicked = false;
    private int newClickedPosition = -1, vibrantColor, playingSongId = -1;


    private boolean isFabOpen = false;



    private void checkListSize() {
        if (songModelList.size() == 0)
            onBackPressed();
        else if (songModelList.size() == 1)
            songsCount.setText("Single track");
        else
            songsCount.setText(songModelList.size() + " tracks in this list");
    }

    private void closeMultipleSelectionView() {
        selectionItems = new ArrayList<>();
        if (isFabOpen) {
            isFabOpen = false;
            multipleSelectionView.startAnimation(closeFAB);
            multipleSelectionView.setEnabled(false);
        }

        longClicked = false;
        mAdapter.clearSelection();
        selectedCount.setText("");
        clearMultipleOptions();
    }

    private void addNewData() {
        mAdapter.clearData();
        setAdapterData();
        mAdapter.addData(songData);
    }

    private void checkAlbumQueueStatus() {
        boolean isAllQueued = false;
        for (int i = 0; i < songModelList.size(); i++) {
            if (songModelList.get(i).getQueued().equals("Y")) {
                isAllQueued = true;
            } else {
                isAllQueued = false;
                break;
            }
        }

        if (isAllQueued)
            albumQueue.setImageResource(R.drawable.ic_queue_music_yellow_24dp);
        else
            albumQueue.setImageResource(R.drawable.ic_queue_music_white_24dp);
    }

    private void checkAlbumFavoriteStatus() {
        boolean isAllFavorite = false;
        for (int i = 0; i < songModelList.size(); i++) {
            if (songModelList.get(i).getFavorite().equals("Y")) {
                isAllFavorite = true;
            } else {
                isAllFavorite = false;
                break;
            }
        }

        if (isAllFavorite)
            albumFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);
        else
            albumFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);
    }

    private void checkAlbumShortcutStatus() {
        if (repo.isShortcut(bannerTitle.getText().toString()))
            albumShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);

        else
            albumShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
    }

    private void checkTrackShortcutStatus() {
        if (repo.isShortcut(songModelList.get(newClickedPosition).getSongTitle()))
            singleShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);

        else
            singleShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
    }

    private void updateShortcutsGrid(String value) {
        Intent intent = new Intent(this, Services_Media_Controller.class);
        intent.putExtra("SHORTCUT_NAME", value);
        intent.setAction("DELETE_SHORTCUTS");
        startService(intent);
    }




    private void clearAlbumOptions() {
        if (albumOptionsLayout.getVisibility() == View.VISIBLE) {
            selectedTitle.setVisibility(View.INVISIBLE);
            albumOptionsLayout.animate().translationY(albumOptionsLayout.getHeight());
            albumOptionsLayout.setVisibility(View.INVISIBLE);
            currentSongLayout.animate().translationY(0);
        }
    }

    private void clearMultipleOptions() {
        if (isFabOpen) {
            isFabOpen = false;
            multipleSelectionView.startAnimation(closeFAB);
            multipleSelectionView.setEnabled(false);
        }

        mAdapter.clearSelection();
        selectionItems = new ArrayList<>();
        longClicked = false;
        itemCountStatus.setVisibility(View.INVISIBLE);
        multipleOptionsLayout.animate().translationY(multipleOptionsLayout.getHeight());
        multipleOptionsLayout.setVisibility(View.INVISIBLE);
        currentSongLayout.animate().translationY(0);
    }

    private void clearTrackOptions() {
        optionsLayout.animate().translationY(optionsLayout.getHeight());
        currentSongLayout.animate().translationY(0);
        mAdapter.clearSelection();
    }

    // Show the given song as the current one and tint the screen with its colour
    private void updateCurrentSongDetails(int currentPlayPosition) {
        playingSongId = currentPlayPosition;
        Model_Metadata result = repo.getSingleSongEntity(currentPlayPosition);
        repo.closeDB();
        currentSongTitle.setText(result.getSongTitle());
        Log.e(">>>>>>><<<<<<<<", result.getSongTitle());
        bitmapImage = metaData.getCategoryImage(result.getSongPath());
        if (bitmapImage == null) {
            bitmapImage = posterImage;
            categoryBg.setImageBitmap(bitmapImage);
            vibrantColor = getMatColor();
            categoryBg.setBackgroundColor(vibrantColor);
            albumPlay.setBackgroundTintList(ColorStateList.valueOf(vibrantColor));
            seekBar.getProgressDrawable().setColorFilter(vibrantColor, PorterDuff.Mode.SRC_IN);
            categoryBackground.setBackgroundColor(vibrantColor);
            categoryBackground.setAlpha(0.7f);
        } else {
            categoryBg.setImageBitmap(bitmapImage);
            vibrantColor = result.getVibrantColor();
            albumPlay.setBackgroundTintList(ColorStateList.valueOf(vibrantColor));
            seekBar.getProgressDrawable().setColorFilter(vibrantColor, PorterDuff.Mode.SRC_IN);
            categoryBackground.setBackgroundColor(vibrantColor);
            categoryBackground.setAlpha(0.7f);
        }
    }

    private int getMatColor() {
        int returnColor = Color.BLACK;
        int arrayId = getApplicationContext().getResources().getIdentifier("mdcolor", "array", getApplicationContext().getPackageName());
        if (arrayId != 0) {
            TypedArray colors = getApplicationContext().getResources().obtainTypedArray(arrayId);
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.BLACK);
            colors.recycle();
        }
        return returnColor;
    }

    private void getTempSongDetails() {
        checkTrackShortcutStatus();
        if (songModelList.get(newClickedPosition).getFavorite().equals("N"))
            singleFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);
        else
            singleFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);
        if (songModelList.get(newClickedPosition).getQueued().equals("N"))
            singleQueue.setImageResource(R.drawable.ic_queue_music_white_24dp);
        else
            singleQueue.setImageResource(R.drawable.ic_queue_music_yellow_24dp);
    }

    @Override
    public void onClick(View view, int position) {
        clearAlbumOptions();

        if (longClicked) {
            isFabOpen = true;
            multipleSelectionView.startAnimation(openFAB);
            if (!mAdapter.isSelected(position)) {
                selectionItems.add(position);
                toggleSelection(position);
                selectedCount.setText("Items selected " + selectionItems.size());
            } else {
                selectionItems.remove(selectionItems.indexOf(position));
                toggleSelection(position);
                selectedCount.setText("Items selected " + selectionItems.size());
                if (selectionItems.size() == 0) {
                    mAdapter.clearSelection();
                    clearMultipleOptions();
                }
            }
        } else {
            if (mAdapter.isSelected(position)) {
                toggleSelection(position);
                clearTrackOptions();
            } else {
                if (mAdapter.getSongId() == playingSongId) {
                    singlePlay.setImageResource(R.drawable.ic_play_circle_outline_yellow_36dp);
                    singlePause.setImageResource(R.drawable.ic_pause_circle_outline_yellow_36dp);
                    mAdapter.clearSelection();
                    toggleSelection(position);
                    if (playing) {
                        singlePlay.setVisibility(View.INVISIBLE);
                        singlePause.setVisibility(View.VISIBLE);
                    } else {
                        singlePlay.setVisibility(View.VISIBLE);
                        singlePause.setVisibility(View.INVISIBLE);
                    }
                    newClickedPosition = position;
                    currentSongLayout.animate().translationY(currentSongLayout.getHeight());
                    optionsLayout.animate().translationY(optionsLayout.getHeight());
                    optionsLayout.setVisibility(View.VISIBLE);
                    optionsLayout.animate().translationY(0);
                    alreadyPlaying = true;
                    getTempSongDetails();
                } else {
                    singlePlay.setImageResource(R.drawable.ic_play_circle_outline_white_36dp);
                    singlePause.setImageResource(R.drawable.ic_pause_circle_outline_white_36dp);
                    mAdapter.clearSelection();
                    toggleSelection(position);
                    newClickedPosition = position;
                    singlePlay.setVisibility(View.VISIBLE);
                    singlePause.setVisibility(View.INVISIBLE);
                    currentSongLayout.animate().translationY(currentSongLayout.getHeight());
                    optionsLayout.animate().translationY(optionsLayout.getHeight());
                    optionsLayout.setVisibility(View.VISIBLE);
                    optionsLayout.animate().translationY(0);
                    alreadyPlaying = false;
                    getTempSongDetails();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClicked(int position) {
        if (!longClicked) {
            isFabOpen = true;
            multipleSelectionView.setEnabled(true);
            multipleSelectionView.startAnimation(openFAB);
            clearAlbumOptions();
            clearTrackOptions();
            selectionItems.add(position);
            toggleSelection(position);
            currentSongLayout.animate().translationY(currentSongLayout.getHeight());
            multipleOptionsLayout.animate().translationY(multipleOptionsLayout.getHeight());
            multipleOptionsLayout.setVisibility(View.VISIBLE);
            multipleOptionsLayout.animate().translationY(0);
            itemCountStatus.setVisibility(View.VISIBLE);
            selectedCount.setText("Items selected " + selectionItems.size());
            longClicked = true;
        }
        return true;
    }

    private void toggleSelection(int position) {
        if (position > -1) {
            mAdapter.toggleSelection(position);
            mAdapter.getSelectedItemCount();
        } else {
            mAdapter.clearSelection();
        }
    }

    private void prepareTop20SongData() {
        Collections.sort(songModelList, Model_Metadata.preferredComparator);
        if (songModelList.size() > 20)
            songModelList = new ArrayList<>(songModelList.subList(0, 20));
        setAdapterData();
        mAdapter.notifyDataSetChanged();
        mAdapter.setVibrantColor(vibrantColor);
    }



    private void setAdapterData() {
        for (int i = 0; i < songModelList.size(); i++) {
            songData.add(new SongData(
                    songModelList.get(i).getSongTitle(),
                    songModelList.get(i).getSongSubTitle(),
                    songModelList.get(i).getSongId(),
                    i + 1, songModelList.get(i).getDuration()
            ));
        }
    }

    private void prepareRecentlyListenedData() {
        Collections.sort(songModelList, Model_Metadata.dateComparator);
        sortedSongModelList = songModelList;
        if (songModelList.size() > 20)
            songModelList = new ArrayList<>(songModelList.subList(0, 20));
        setAdapterData();
        mAdapter.notifyDataSetChanged();
        mAdapter.setVibrantColor(vibrantColor);
    }

    private void prepareRecentMostSongData() {
        Collections.sort(songModelList, Model_Metadata.songIdComparator);
        sortedSongModelList = songModelList;
        if (songModelList.size() > 20)
            songModelList = new ArrayList<>(songModelList.subList(0, 20));
        setAdapterData();
        mAdapter.notifyDataSetChanged();
        mAdapter.setVibrantColor(vibrantColor);
    }

    private void prepareSongData() {
        Collections.sort(songModelList, Model_Metadata.titleComparator);
        setAdapterData();
        mAdapter.notifyDataSetChanged();
        mAdapter.setVibrantColor(vibrantColor);
    }


    private int checkMood() {
        int mood = -1;
        switch ("" + songModelList.get(newClickedPosition).getMood()) {
            case "HAPPY":
                mood = 0;
                break;

            case "SAD":
                mood = 1;
                break;

            case "FUNNY":
                mood = 2;
                break;

            case "ROMANTIC":
                mood = 3;
                break;

            case "ENTHUSIASTIC":
                mood = 4;
                break;

            case "CALM":
                mood = 5;
                break;
        }
        return mood;
    }

    private int checkTheme() {
        int theme = -1;
        switch ("" + songModelList.get(newClickedPosition).getEvent()) {
            case "OFFICE":
                theme = 0;
                break;

            case "GYM":
                theme = 1;
                break;

            case "DRIVE":
                theme = 2;
                break;

            case "DEVOTION":
                theme = 3;
                break;

            case "PARTY":
                theme = 4;
                break;

            case "RESTAURANT":
                theme = 5;
                break;
        }
        return theme;
    }




}
