/*
 * Lists saved music chunks, each a stretch of a song stored as "start-end" in milliseconds, and
 * drives their playback through Services_Media_Controller. onCreate reads the chunks from the
 * repo, prepareChunkData parses each value into the start and end lists, and prepareSongData
 * builds the rows and the header art. songModelList, the four time lists and songData are
 * parallel: index i in each refers to the same chunk, and sorting, playing and deleting by row
 * index all rely on that. Buttons and the seek bar send action intents to the service, while
 * events on GlobalBus move the seek bar, recolour the current title, and play or delete a chunk by
 * its row index.
 */
package com.bridaro.social.music;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Activity_Songs_List_Chunks extends AppCompatActivity {
    private ImageView categoryBackground, skipNext, skipPrevious, toHome, sortAs, categoryBg;
    private TextView currentSongTitle, songsCount, bannerTitle;
    private SeekBar seekBar;
    private RecyclerView recyclerView;
    private RelativeLayout currentSongLayout;
    private Bitmap image;
    private Adapter_RecyclerView_Songs_Chunks mAdapter;
    /**
     * Rows shown by the adapter, one per chunk, kept in songModelList order.
     */
    private ArrayList<SongData> songData = new ArrayList<SongData>();
    /**
     * Start and end offsets in milliseconds parsed from each chunk value; the two string lists
     * hold the same offsets formatted as mm:ss.
     */
    private ArrayList<Integer> startTimeIntList = new ArrayList<>();
    private ArrayList<Integer> endTimeIntList = new ArrayList<>();
    private ArrayList<String> startTimeString = new ArrayList<>();
    private ArrayList<String> endTimeString = new ArrayList<>();
    ArrayList<Model_Metadata> songModelList;
    Song_Repo_Helper repo = new Song_Repo_Helper(this);
    MetaData metaData = new MetaData(this);
    /**
     * sortCheckedItem starts at -1, so the first sort dialog opens with nothing checked; after
     * that it keeps the last applied choice. vibrantColor is the header colour chosen in
     * prepareSongData or prepareView.
     */
    private int sortCheckedItem = -1, vibrantColor;
    private boolean alreadySelected = false;
    private boolean playing = false;
    private boolean isClicked = false;
    private int newClickedPosition = 0;
    /**
     * Stays -1 until updateCurrentSongDetails stores the id of the song now playing.
     */
    private int playingSongId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_songs_list_chunks);

        GlobalBus.getBus().register(this);

        categoryBackground = (ImageView) findViewById(R.id.categoryBackground);
        currentSongTitle = (TextView) findViewById(R.id.currentSongTitle);
        recyclerView = (RecyclerView) findViewById(R.id.recView);
        bannerTitle = (TextView) findViewById(R.id.songs_list_title);
        categoryBg = (ImageView) findViewById(R.id.songs_list_bg_image);
        songsCount = (TextView) findViewById(R.id.songs_list_count);
        currentSongLayout = (RelativeLayout) findViewById(R.id.currentSongLayout);
        skipNext = (ImageView) findViewById(R.id.currentSongNext);
        skipPrevious = (ImageView) findViewById(R.id.currentSongPrevious);
        seekBar = (SeekBar) findViewById(R.id.currentSongProgressBar);
        toHome = (ImageView) findViewById(R.id.categoryHome);
        sortAs = (ImageView) findViewById(R.id.categorySort);

        mAdapter = new Adapter_RecyclerView_Songs_Chunks(Activity_Songs_List_Chunks.this, songData);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        bannerTitle.setText("Music chunks");
        // A null list skips the rows, the header art and the count. prepareChunkData must run
        // before prepareSongData, which reads the time strings by index.
        songModelList = repo.getChunkModels();
        if(songModelList!=null)
        {
            prepareChunkData();
            prepareSongData();
            repo.closeDB();

            if (songModelList.size() == 1)
                songsCount.setText("Single track in this list");
            else
                songsCount.setText(songModelList.size() + " tracks in this list");
        }

        skipNext.setClickable(true);
        skipNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Songs_List_Chunks.this, Services_Media_Controller.class);
                // Each control only sends an action string to Services_Media_Controller; this
                // screen changes nothing itself when it is clicked.
                intent.setAction("NEXT");
                startService(intent);
            }
        });

        toHome.setClickable(true);
        toHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent allSongsIntent = new Intent(getBaseContext(), ActivityMain.class);
                startActivity(allSongsIntent);
            }
        });

        currentSongTitle.setClickable(true);
        currentSongTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Songs_List_Chunks.this, Services_Media_Controller.class);
                intent.setAction("PLAY_PAUSE");
                startService(intent);
            }
        });

        skipPrevious.setClickable(true);
        skipPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Songs_List_Chunks.this, Services_Media_Controller.class);
                intent.setAction("PREVIOUS");
                startService(intent);
            }
        });

        sortAs.setClickable(true);
        sortAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortAs.setImageResource(R.drawable.ic_sort_yellow_18dp);
                // The order Title, Album, Year gives the indexes 0, 1 and 2 that the switch below
                // matches.
                CharSequence colors[] = new CharSequence[]{"Title", "Album", "Year"};
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Chunks.this, R.style.MyDialogTheme);
                builder.setTitle("SORT LIST BY");

                // The item listener does nothing; the choice is read from the dialog's list view
                // only when SORT is pressed.
                builder.setSingleChoiceItems(colors, sortCheckedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                String positiveText = "SORT";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ListView lw = ((AlertDialog) dialog).getListView();
                                // A position of -1 means no item is checked, so nothing is sorted
                                // and sortCheckedItem keeps its old value.
                                if (lw.getCheckedItemPosition() > -1) {
                                    sortCheckedItem = lw.getCheckedItemPosition();
                                    switch (sortCheckedItem) {
                                        case 0:
                                            // Sorting reorders only songModelList; addNewData then
                                            // rebuilds the time lists and rows from it so that all
                                            // of them stay aligned by index.
                                            Collections.sort(songModelList, Model_Metadata.titleComparator);
                                            addNewData();
                                            break;
                                        case 1:
                                            Collections.sort(songModelList, Model_Metadata.albumComparator);
                                            addNewData();
                                            break;
                                        case 2:
                                            Collections.sort(songModelList, Model_Metadata.yearComparator);
                                            addNewData();
                                            break;
                                    }
                                }
                            }
                        });
                String negativeText = getString(android.R.string.cancel);
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                // Both cancel and dismiss put the white sort icon back, undoing the yellow icon
                // set when the dialog opened.
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sortAs.setImageResource(R.drawable.ic_sort_white_18dp);
                    }
                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sortAs.setImageResource(R.drawable.ic_sort_white_18dp);
                    }
                });
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Once the user lets go, the final position is sent as CURRENT_LEVEL with the
                // action UPDATE_SEEK.
                int CurrentLevel = seekBar.getProgress();
                seekBar.setProgress(CurrentLevel);
                Intent intent = new Intent(Activity_Songs_List_Chunks.this, Services_Media_Controller.class);
                intent.setAction("UPDATE_SEEK");
                intent.putExtra("CURRENT_LEVEL", CurrentLevel);
                startService(intent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are reported; progress set in code, such as by the
                // CurrentBarPositionMessage handler, sends nothing.
                if (fromUser) {
                    int TrackingPosition = seekBar.getProgress();
                    Intent intent = new Intent(Activity_Songs_List_Chunks.this, Services_Media_Controller.class);
                    intent.setAction("UPDATE_SEEK_INFO");
                    intent.putExtra("CURRENT_LEVEL_INFO", TrackingPosition);
                    startService(intent);
                }
            }
        });

        // Restores the player state saved under APP_PREFS: the playing song id, the seek bar
        // maximum and whether playback is on, each with a default that skips its update.
        SharedPreferences shared = getSharedPreferences("APP_PREFS", 0);
        int id = (shared.getInt("PLAYING_NOW", -1));
        if (id > -1) {
            updateCurrentSongDetails(id);
        }

        int maxBarPosition = (shared.getInt("MAX_BAR", -1));
        if (maxBarPosition > -1) {
            // Progress goes to 0 before the saved maximum is applied, so the bar starts at the
            // left.
            seekBar.setProgress(0);
            seekBar.setMax(0);
            seekBar.setMax(maxBarPosition);
        }
        boolean isPlaying = shared.getBoolean("PLAYING", false);
        if (isPlaying) {
            // vibrantColor here is the value prepareSongData chose, or 0 when no chunks were
            // loaded.
            currentSongTitle.setTextColor(vibrantColor);
            playing = true;
        } else {
            currentSongTitle.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            playing = false;
        }

    }

    /**
     * Splits each chunk value at its first '-' and parses both sides as milliseconds, e.g.
     * "15000-45000" gives 15000 and 45000, shown as "00:15" and "00:45". A value with no '-' makes
     * substring throw, and a side that is not a plain integer makes parseInt throw. Every call
     * appends, so callers clear all four lists before rebuilding.
     */
    private void prepareChunkData() {
        for (Model_Metadata object : songModelList) {
            String value = object.getChunkValue();
            String before = value.substring(0, value.indexOf("-"));
            String after = value.substring(value.indexOf("-") + 1);
            Log.e("value", "" + value);
            Log.e("before", "" + before);
            Log.e("after", "" + after);

            int startInt = Integer.parseInt(before);
            startTimeIntList.add(startInt);
            int endInt = Integer.parseInt(after);
            endTimeIntList.add(endInt);

            String startTime = chunkTime(startInt);
            startTimeString.add(startTime);
            String endTime = chunkTime(endInt);
            endTimeString.add(endTime);

            Log.e("value", "" + value);
            Log.e("startTime", "" + startTime);
            Log.e("endTime", "" + endTime);
        }
    }

    /**
     * Sets the header image and colour for the chunk at newClickedPosition. If that song has its
     * own art, the art is used with its stored vibrant colour; otherwise the poster image is used
     * with a random colour from getMatColor. The overlay behind it stays at 70% opacity.
     */
    private void prepareView() {
        Bitmap bitmapImage = metaData.getCategoryImage(songModelList.get(newClickedPosition).getSongPath());

        if (bitmapImage == null) {
            bitmapImage = metaData.getPosterImage();
            categoryBg.setImageBitmap(bitmapImage);
            vibrantColor = getMatColor();
            categoryBg.setBackgroundColor(vibrantColor);
            categoryBackground.setBackgroundColor(vibrantColor);
            categoryBackground.setAlpha(0.7f);

        } else {
            vibrantColor = songModelList.get(newClickedPosition).getVibrantColor();
            categoryBg.setImageBitmap(bitmapImage);
            categoryBackground.setBackgroundColor(vibrantColor);
            categoryBackground.setAlpha(0.7f);
        }
    }

    /**
     * Reads the first chunk's art for the header, so songModelList must not be empty here. It then
     * adds one row per chunk holding the title, the "mm:ss - mm:ss" range and the song id.
     */
    private void prepareSongData() {
        Bitmap bitmapImage = metaData.getCategoryImage(songModelList.get(0).getSongPath());

        if (bitmapImage == null) {
            bitmapImage = metaData.getPosterImage();
            categoryBg.setImageBitmap(bitmapImage);
            vibrantColor = getMatColor();
            categoryBg.setBackgroundColor(vibrantColor);
            categoryBackground.setBackgroundColor(vibrantColor);
            categoryBackground.setAlpha(0.7f);

        } else {
            vibrantColor = songModelList.get(newClickedPosition).getVibrantColor();
            categoryBg.setImageBitmap(bitmapImage);
            categoryBackground.setBackgroundColor(vibrantColor);
            categoryBackground.setAlpha(0.7f);
        }

        for (int i = 0; i < songModelList.size(); i++) {
            songData.add(new SongData(songModelList.get(i).getSongTitle(),
                    startTimeString.get(i) + " - " + endTimeString.get(i), songModelList.get(i).getSongId()));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Picks a random colour from the "mdcolor" array resource, which is looked up by name.
     * Math.random() is below 1, which keeps the index between 0 and length minus 1. If the
     * resource is missing its id is 0 and black is returned; recycle releases the TypedArray after
     * use.
     */
    private int getMatColor() {
        int returnColor = Color.BLACK;
        int arrayId = getBaseContext().getResources().getIdentifier("mdcolor", "array",
                getBaseContext().getPackageName());

        if (arrayId != 0) {
            TypedArray colors = getBaseContext().getResources().obtainTypedArray(arrayId);
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.BLACK);
            colors.recycle();
        }
        return returnColor;
    }

    /**
     * Turns milliseconds into mm:ss and drops whole hours, e.g. 125000 gives 2 minutes and 5
     * seconds, "02:05", and 3725000 also gives "02:05".
     */
    private String chunkTime(int value) {

        int currentPosition = value;
        int currentMint = (currentPosition % (1000 * 60 * 60)) / (1000 * 60);
        int currentSec = ((currentPosition % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        String minutes = String.format("%02d", currentMint);
        String seconds = String.format("%02d", currentSec);
        String chunkTimeStr = minutes + ":" + seconds;

        return chunkTimeStr;
    }

    /**
     * Looks the song up by id and closes the database right after. The repo must return an entity
     * for the id, because its title is read without a null check.
     */
    private void updateCurrentSongDetails(int index) {
        playingSongId = index;
        Model_Metadata songEntity = repo.getSingleSongEntity(playingSongId);
        repo.closeDB();
        currentSongTitle.setText(songEntity.getSongTitle());
    }

    /**
     * Called after a sort to rebuild every list in the current songModelList order; the rebuilt
     * rows are collected in songData and passed to addData.
     */
    private void addNewData() {
        mAdapter.clearData();
        // rebuild the chunk times so they follow the current order of songModelList
        startTimeIntList.clear();
        endTimeIntList.clear();
        startTimeString.clear();
        endTimeString.clear();
        prepareChunkData();
        for (int i = 0; i < songModelList.size(); i++) {
            songData.add(new SongData(songModelList.get(i).getSongTitle(),
                    startTimeString.get(i) + " - " + endTimeString.get(i), songModelList.get(i).getSongId()));
        }
        mAdapter.addData(songData);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalBus.getBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.CurrentBarPositionMessage currentBarPositionMessage) {
        // Values below 0 are ignored. Any other value moves the bar without calling the service,
        // because fromUser is false for progress set in code.
        if (currentBarPositionMessage.getValue() > -1)
            seekBar.setProgress(currentBarPositionMessage.getValue());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.MaxBarPositionMessage maxBarPositionMessage) {
        // The bar restarts at 0 against the new maximum.
        if (maxBarPositionMessage.getValue() > -1) {
            seekBar.setProgress(0);
            seekBar.setMax(maxBarPositionMessage.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.ContinuePlayMessage continuePlayMessage) {
        if (continuePlayMessage.isValue()) {
            // While playing, the title shows a fixed yellow; a pause from the notification brings
            // back vibrantColor.
            currentSongTitle.setTextColor(ColorStateList.valueOf(Color.parseColor("#fce100")));
            playing = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(Events.NotificationPauseMessage notificationPauseMessage) {
        if (notificationPauseMessage.isValue()) {
            currentSongTitle.setTextColor(vibrantColor);
            playing = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(final Events.FileIndexMessage fileIndexMessage) {

        // Negative indexes are ignored; otherwise the title is set from the song with the reported
        // id.
        if (fileIndexMessage.getValue() > -1) {
            updateCurrentSongDetails(fileIndexMessage.getValue());

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(final Events.ChunkPlayMessage chunkPlayMessage) {
        // The message value is a row index, and the song id and the start and end offsets for the
        // PLAY_CHUNK intent all come from that same index of the parallel lists. The header is
        // updated before the service starts, and the adapter's selection is cleared afterwards.
        if (chunkPlayMessage.getValue() > -1) {
            Intent intent = new Intent(this, Services_Media_Controller.class);
            intent.setAction("PLAY_CHUNK");
            intent.putExtra("ID", songModelList.get(chunkPlayMessage.getValue()).getSongId());
            intent.putExtra("START", startTimeIntList.get(chunkPlayMessage.getValue()));
            intent.putExtra("END", endTimeIntList.get(chunkPlayMessage.getValue()));
            prepareView();
            startService(intent);
            mAdapter.clearSelection();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(final Events.ChunkDeleteMessage chunkDeleteMessage) {
        if (chunkDeleteMessage.getValue() > -1) {
            // The row is removed from songData and the adapter is told which position left and
            // which rows shifted, before the data lists are trimmed.
            songData.remove(chunkDeleteMessage.getValue());
            mAdapter.notifyItemRemoved(chunkDeleteMessage.getValue());
            mAdapter.notifyItemRangeChanged(chunkDeleteMessage.getValue(), songModelList.size());
            // The song id is read from this row before songModelList.remove below; doing those two
            // steps in the other order would pass the next row's id.
            repo.removeChunk(songModelList.get(chunkDeleteMessage.getValue()).getSongId());
            repo.closeDB();
            // the chunks below move up a row: their songs and times follow them
            songModelList.remove(chunkDeleteMessage.getValue());
            startTimeIntList.remove(chunkDeleteMessage.getValue());
            endTimeIntList.remove(chunkDeleteMessage.getValue());
        }
    }

}
