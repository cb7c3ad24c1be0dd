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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Activity_Songs_List_Category extends AppCompatActivity implements ItemClickListener{
    private ImageView categoryBg, singleFavorite, singleQueue, singleShortcut, albumFavorite, albumShortcut, albumQueue, singlePlay, singlePause, categoryBackground;
    private Adapter_RecyclerView_Songs_Category mAdapter;
    private TextView songsCount, bannerTitle, currentSongTitle, selectedTitle, selectedCount;
    private Bitmap bitmapImage;
    private ArrayList<Model_Metadata> songModelList;
    private ArrayList<SongData> songData = new ArrayList<>();
    private ArrayList<Integer> selectionItems = new ArrayList<>();
    private Song_Repo_Helper repo = new Song_Repo_Helper(this);
    private MetaData metaData = new MetaData(this);
    private int vibrantColor;
    private boolean alreadyPlaying = false, playing = false,longClicked = false;
    private int newClickedPosition = -1,playingSongId=-1;
    private RelativeLayout currentSongLayout,itemCountStatus;
    private LinearLayout optionsLayout, albumOptionsLayout, multipleOptionsLayout;
    private SeekBar seekBar;
    private String thisPlaylistBlob;
    private Animation openFAB, closeFAB;
    private boolean isFabOpen = false;
    private FloatingActionButton multipleSelectionView;
    private FloatingActionButton albumPlay;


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
        for (int i = 0; i < songModelList.size(); i++) {
            songData.add(new SongData(songModelList.get(i).getSongTitle(), (i + 1), songModelList.get(i).getSongId(), songModelList.get(i).getDuration()));
        }
        mAdapter.addData(songData);
    }


    private void addNewPlaylistData() {
        mAdapter.clearData();
        songModelList = new ArrayList<>();
        ArrayList<Integer> songIds = getIdFromBlob(thisPlaylistBlob);
        if (songIds != null) {
            for (int i = 0; i < songIds.size(); i++) {
                songModelList.add(repo.getSingleSongEntity(songIds.get(i)));
                repo.closeDB();
            }
            if (songModelList != null && songModelList.size() > 0) {
                updateViews();
                prepareSongData();
                repo.closeDB();

                if (songModelList.size() == 1) {
                    songsCount.setText("1 song in playlist");
                } else {
                    songsCount.setText(songModelList.size() + " songs in playlist");
                }
            }
        }
        mAdapter.addData(songData);
    }

    private void checkAlbumQueueStatus() {
        boolean isAllQueued = false;
        for (int i = 0; i < songModelList.size(); i++) {
            if (!songModelList.get(i).getQueued().equals("Y")) {
                isAllQueued = false;
                break;
            } else {
                isAllQueued = true;
            }
        }
        if (isAllQueued) {
            albumQueue.setImageResource(R.drawable.ic_queue_music_yellow_24dp);
        } else {
            albumQueue.setImageResource(R.drawable.ic_queue_music_white_24dp);
        }
    }

    private void checkAlbumFavoriteStatus() {
        boolean isAllFavorite = false;
        for (int i = 0; i < songModelList.size(); i++) {
            if (!songModelList.get(i).getFavorite().equals("Y")) {
                isAllFavorite = false;
                break;
            } else {
                isAllFavorite = true;
            }
        }
        if (isAllFavorite) {
            albumFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);
        } else {
            albumFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);
        }
    }


    private void checkAlbumShortcutStatus() {
        if (repo.isShortcut(bannerTitle.getText().toString())) {
            albumShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);
        } else {
            albumShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
        }
    }

    private void checkTrackShortcutStatus() {
        if (repo.isShortcut(songModelList.get(newClickedPosition).getSongTitle())) {
            singleShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);
        } else {
            singleShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
        }
    }

    private void updateShortcutsGrid(String value) {
        Intent shorcutsIntent = new Intent(this, Services_Media_Controller.class);
        shorcutsIntent.putExtra("SHORTCUT_NAME", value);
        shorcutsIntent.setAction("DELETE_SHORTCUTS");
        startService(shorcutsIntent);
    }


    // Song ids in the blob are enclosed between '|' characters
    private ArrayList<Integer> getIdFromBlob(String blob) {
        ArrayList<Integer> songIds = new ArrayList<>();
        Log.e("blob>>>>>>>>>>>", blob);
        Pattern p = Pattern.compile("\\|(.*?)\\|");
        Matcher m = p.matcher(blob);
        while (m.find()) {
            Log.e("extracting values", m.group(1));
            songIds.add(Integer.parseInt(m.group(1)));
        }
        return songIds;
    }

    private void updateViews() {
        if (songModelList.size() > 0 && songModelList != null) {
            vibrantColor = songModelList.get(0).getVibrantColor();
            bitmapImage = metaData.getCategoryImage(songModelList.get(0).getSongPath());
            if (bitmapImage == null) {
                bitmapImage = metaData.getPosterImage();
                categoryBg.setImageBitmap(bitmapImage);
                vibrantColor = getMatColor();
                categoryBg.setBackgroundColor(vibrantColor);
                albumPlay.setBackgroundTintList(ColorStateList.valueOf(vibrantColor));
                seekBar.getProgressDrawable().setColorFilter(vibrantColor, android.graphics.PorterDuff.Mode.SRC_IN);
                categoryBackground.setBackgroundColor(vibrantColor);
                categoryBackground.setAlpha(0.7f);
            } else {
                categoryBg.setImageBitmap(bitmapImage);
                albumPlay.setBackgroundTintList(ColorStateList.valueOf(vibrantColor));
                seekBar.getProgressDrawable().setColorFilter(vibrantColor, android.graphics.PorterDuff.Mode.SRC_IN);
                categoryBackground.setBackgroundColor(vibrantColor);
                categoryBackground.setAlpha(0.7f);
            }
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

    private void clearAlbumOptions() {
        if (albumOptionsLayout.getVisibility() == View.VISIBLE) {
            albumOptionsLayout.animate().translationY(albumOptionsLayout.getHeight());
            albumOptionsLayout.setVisibility(View.INVISIBLE);
            currentSongLayout.animate().translationY(0);
            selectedTitle.setVisibility(View.INVISIBLE);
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

    private void updateCurrentSongDetails(int songId) {
        playingSongId = songId;
        Model_Metadata songEntity = repo.getSingleSongEntity(songId);
        repo.closeDB();
        currentSongTitle.setText(songEntity.getSongTitle());
    }


    private void getTempSongDetails() {
        checkTrackShortcutStatus();
        if (songModelList.get(newClickedPosition).getFavorite().equals("N")) {
            singleFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);
        } else {
            singleFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);
        }
        if (songModelList.get(newClickedPosition).getQueued().equals("N")) {
            singleQueue.setImageResource(R.drawable.ic_queue_music_white_24dp);
        } else {
            singleQueue.setImageResource(R.drawable.ic_queue_music_yellow_24dp);
        }
    }


    @Override
    public void onClick(final View v, final int position) {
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

    private void prepareSongData() {
        Collections.sort(songModelList, Model_Metadata.titleComparator);
        for (int i = 0; i < songModelList.size(); i++) {
            songData.add(new SongData(songModelList.get(i).getSongTitle(), (i + 1), songModelList.get(i).getSongId(), songModelList.get(i).getDuration()));
        }
        mAdapter.notifyDataSetChanged();
        mAdapter.setVibrantColor(vibrantColor);
    }

    private int checkMood() {
        int Result = -1;
        switch ("" + songModelList.get(newClickedPosition).getMood()) {
            case "HAPPY":
                Result = 0;
                break;
            case "SAD":
                Result = 1;
                break;
            case "FUNNY":
                Result = 2;
                break;
            case "ROMANTIC":
                Result = 3;
                break;
            case "ENTHUSIASTIC":
                Result = 4;
                break;
            case "CALM":
                Result = 5;
                break;
        }
        return Result;
    }

    private int checkTheme() {
        int Result = -1;
        switch ("" + songModelList.get(newClickedPosition).getEvent()) {
            case "OFFICE":
                Result = 0;
                break;
            case "GYM":
                Result = 1;
                break;
            case "DRIVE":
                Result = 2;
                break;
            case "DEVOTION":
                Result = 3;
                break;
            case "PARTY":
                Result = 4;
                break;
            case "RESTAURANT":
                Result = 5;
                break;
        }
        return Result;
    }

}
