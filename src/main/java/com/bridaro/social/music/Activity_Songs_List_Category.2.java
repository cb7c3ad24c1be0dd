package com.bridaro.social.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class Activity_Songs_List_Category extends AppCompatActivity implements ItemClickListener
{

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_songs_category);

        GlobalBus.getBus().register(this);

        recyclerView = (RecyclerView) findViewById(R.id.recView);
        gridRecyclerView = (RecyclerView) findViewById(R.id.gridRecView);
        bannerTitle = (TextView) findViewById(R.id.bannerTitle);
        selectedTitle = (TextView) findViewById(R.id.selectedTitle);
        categoryBg = (ImageView) findViewById(R.id.songs_list_bg_image);
        songsCount = (TextView) findViewById(R.id.bannerCount);

        optionsLayout = (LinearLayout) findViewById(R.id.optionsSingle);
        currentSongLayout = (RelativeLayout) findViewById(R.id.currentSongLayout);

        albumOptionsLayout = (LinearLayout) findViewById(R.id.optionsAlbum);
        multipleOptionsLayout = (LinearLayout) findViewById(R.id.optionsMultiple);
        singlePlay = (ImageView) findViewById(R.id.optionPlay);
        singlePause = (ImageView) findViewById(R.id.optionPause);
        singleFavorite = (ImageView) findViewById(R.id.optionFavorite);
        singleQueue = (ImageView) findViewById(R.id.optionQueue);
        singleTags = (ImageView) findViewById(R.id.optionTags);
        categoryBackground = (ImageView) findViewById(R.id.categoryBackgroundLayout);
        categoriseAs = (ImageView) findViewById(R.id.categoryViewAs);
        currentSongTitle = (TextView) findViewById(R.id.currentSongTitle);
        selectedCount = (TextView) findViewById(R.id.selectedCount);
        skipNext = (ImageView) findViewById(R.id.currentSongNext);
        skipPrevious = (ImageView) findViewById(R.id.currentSongPrevious);
        toHome = (ImageView) findViewById(R.id.categoryHome);
        sortAs = (ImageView) findViewById(R.id.categorySort);
        addToPlaylist = (ImageView) findViewById(R.id.categoryFilter);

        seekBar = (SeekBar) findViewById(R.id.currentSongProgressBar);

        singleAddTo = (ImageView) findViewById(R.id.optionAddTo);
        singleSettings = (ImageView) findViewById(R.id.optionModify);

        albumAddTo = (ImageView) findViewById(R.id.optionAlbumAddTo);
        albumSettings = (ImageView) findViewById(R.id.optionAlbumMore);

        singleShortcut = (ImageView) findViewById(R.id.optionBookmark);
        albumShortcut = (ImageView) findViewById(R.id.optionAlbumBookmark);

        albumQueue = (ImageView) findViewById(R.id.optionAlbumQueue);
        albumFavorite = (ImageView) findViewById(R.id.optionAlbumFavorite);
        albumPlayAll = (ImageView) findViewById(R.id.optionAlbumPlay);

        itemCountStatus = (RelativeLayout) findViewById(R.id.itemCountStatus);
        multipleQueue = (ImageView) findViewById(R.id.multipleQueue);
        multipleFavorite = (ImageView) findViewById(R.id.multipleFavorite);
        multiplePlay = (ImageView) findViewById(R.id.multiplePlay);
        multipleAddTo = (ImageView) findViewById(R.id.multipleAddTo);
        multipleSettings = (ImageView) findViewById(R.id.multipleSettings);

        albumTags = (ImageView) findViewById(R.id.optionAlbumMerge);

        multipleSelectionView = (FloatingActionButton) findViewById(R.id.multipleSelectionView);
        albumPlay = (FloatingActionButton) findViewById(R.id.albumPlay);

        openFAB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_open);
        closeFAB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.options_close);

        searchText = (EditText) findViewById(R.id.searchText);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        clearSearch = (ImageView) findViewById(R.id.clearSearch);


        mAdapter = new Adapter_RecyclerView_Songs_Category(this, songData);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        SpacesItemDecorationList decoration = new SpacesItemDecorationList(5);
        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(this);


        Intent childIntent = getIntent();
        action = childIntent.getAction();

        switch (action)
        {
            case "ALBUM":
                Bundle albumBundle = childIntent.getExtras();
                String album = albumBundle.getString("ALBUM");
                if (album != null)
                {
                    bannerTitle.setText(album);
                    selectedTitle.setText(album);
                    songModelList = repo.getSongModels(album, "ALBUM");
                    if (songModelList != null)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("Single track");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " tracks in this album");
                        }
                        tempSongsCountText = songsCount.getText().toString();
                        Log.e("tempSongsCountText", tempSongsCountText);
                    }
                }
                break;

            case "ARTIST":

                Bundle artistBundle = childIntent.getExtras();
                String artist = artistBundle.getString("ARTIST");
                if (artist != null)
                {
                    bannerTitle.setText(artist);
                    selectedTitle.setText(artist);
                    songModelList = repo.getSongModels(artist, "ARTIST");
                    if (songModelList != null)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("Single track");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " tracks by this artist");
                        }
                        tempSongsCountText = songsCount.getText().toString();
                        Log.e("tempSongsCountText", tempSongsCountText);
                    }
                }
                break;

            case "COMPOSER":

                Bundle composerBundle = childIntent.getExtras();
                String composer = composerBundle.getString("COMPOSER");
                if (composer != null)
                {
                    bannerTitle.setText(composer);
                    selectedTitle.setText(composer);
                    songModelList = repo.getSongModels(composer, "COMPOSER");
                    if (songModelList != null)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("Single track");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " tracks by this composer");
                        }
                        tempSongsCountText = songsCount.getText().toString();
                        Log.e("tempSongsCountText", tempSongsCountText);
                    }
                }
                break;

            case "GENRE":

                Bundle genreBundle = childIntent.getExtras();
                String genre = genreBundle.getString("GENRE");
                if (genre != null)
                {
                    bannerTitle.setText(genre);
                    selectedTitle.setText(genre);
                    songModelList = repo.getSongModels(genre, "GENRE");
                    if (songModelList != null)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("Single track");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " tracks in this genre");
                        }
                        tempSongsCountText = songsCount.getText().toString();
                        Log.e("tempSongsCountText", tempSongsCountText);
                    }
                }
                break;

            case "YEAR":

                String year = childIntent.getExtras().getString("YEAR");
                if (year != null)
                {
                    bannerTitle.setText(year);
                    selectedTitle.setText(year);
                    songModelList = repo.getSongModels(year, "YEAR");
                    if (songModelList != null)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("Single track");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " tracks in this year");
                        }
                        tempSongsCountText = songsCount.getText().toString();
                        Log.e("tempSongsCountText", tempSongsCountText);
                    }
                }
                break;

            case "FOLDERS":

                Bundle folderBundle = childIntent.getExtras();
                String folder = folderBundle.getString("FOLDERS");
                if (folder != null)
                {
                    bannerTitle.setText(folder);
                    selectedTitle.setText(folder);
                    songModelList = repo.getSongModels(folder, "FOLDERS");
                    if (songModelList != null)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("Single track");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " tracks in this folder");
                        }
                        tempSongsCountText = songsCount.getText().toString();
                        Log.e("tempSongsCountText", tempSongsCountText);
                    }
                }
                break;

            case "MOOD":

                Bundle moodBundle = childIntent.getExtras();
                String mood = moodBundle.getString("MOOD");
                if (mood != null)
                {
                    bannerTitle.setText(mood);
                    selectedTitle.setText(mood);
                    songModelList = repo.getSongModels(mood.toUpperCase(), "MOOD");
                    if (songModelList.size() > 0)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("Single track");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " tracks in this mood");
                        }
                        tempSongsCountText = songsCount.getText().toString();
                        Log.e("tempSongsCountText", tempSongsCountText);
                    } else
                    {
                        showSnackBar(mood.toUpperCase() + " playlist empty");
                    }
                }
                break;

            case "EVENT":

                Bundle eventBundle = childIntent.getExtras();
                String event = eventBundle.getString("EVENT");
                if (event != null)
                {
                    bannerTitle.setText(event);
                    selectedTitle.setText(event);
                    songModelList = repo.getSongModels(event.toUpperCase(), "EVENT");
                    if (songModelList.size() > 0)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("Single track");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " tracks in this event");
                        }
                        tempSongsCountText = songsCount.getText().toString();
                        Log.e("tempSongsCountText", tempSongsCountText);
                    } else
                    {
                        showSnackBar(event.toUpperCase() + " playlist empty");
                    }
                }
                break;


            case "USER":

                addToPlaylist.setVisibility(View.VISIBLE);
                addToPlaylist.setImageResource(R.drawable.ic_add_white_24dp);

                Bundle userBundle = childIntent.getExtras();
                String name = userBundle.getString("NAME");

                thisPlaylistBlob = repo.getSinglePlaylist(name).getPlaylistBlob();
                bannerTitle.setText(name);
                selectedTitle.setText(name);

                songModelList = new ArrayList<>();
                ArrayList<Integer> songIds = getIdFromBlob(thisPlaylistBlob);

                if (songIds != null)
                {
                    for (int i = 0; i < songIds.size(); i++)
                    {
                        songModelList.add(repo.getSingleSongEntity(songIds.get(i)));
                        repo.closeDB();
                    }
                    if (songModelList != null && songModelList.size() > 0)
                    {
                        updateViews();
                        prepareSongData();
                        repo.closeDB();
                        if (songModelList.size() == 1)
                        {
                            songsCount.setText("1 song in playlist");
                        } else
                        {
                            songsCount.setText(songModelList.size() + " songs in playlist");
                        }
                    }
                }
                break;
        }

        addTextListener();

        snackBarView = (ImageView) findViewById(R.id.snackBarView);
        snackBarView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Custom_Toast.showSnackBar(v, getApplicationContext(), snackBarMessage);
            }
        });


        albumTags.setClickable(true);
        albumTags.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareMultipleFile();
            }
        });

        clearSearch.setClickable(true);
        clearSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeKeyboard();
                searchLayout.setVisibility(View.INVISIBLE);
            }
        });


        albumPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                albumPlayAll.performClick();
            }
        });

        multipleSelectionView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final boolean[] checkedItems = new boolean[selectionItems.size()];
                final ArrayList<String> selectedList = new ArrayList<>();
                final ArrayList<Integer> newList = new ArrayList<>();

                for (int i = 0; i < selectionItems.size(); i++)
                {
                    selectedList.add(songModelList.get(selectionItems.get(i)).getSongTitle());
                    checkedItems[i] = true;
                }

                final CharSequence[] charSequenceItems = selectedList.toArray(new CharSequence[selectedList.size()]);

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                builder.setTitle("SELECTED TRACKS");
                builder.setMultiChoiceItems(charSequenceItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener()
                {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked)
                    {
                        if (isChecked)
                        {
                            checkedItems[which] = true;
                        } else
                        {
                            checkedItems[which] = false;
                        }
                    }
                });

                final String positiveText = "DONE";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                for (int i = 0; i < checkedItems.length; i++)
                                {
                                    if (checkedItems[i])
                                    {
                                        newList.add(selectionItems.get(i));
                                    } else
                                    {
                                        toggleSelection(selectionItems.get(i));
                                    }
                                }
                                if (newList.size() == 0)
                                {
                                    closeMultipleSelectionView();
                                } else
                                {
                                    selectionItems = newList;
                                    if (selectionItems.size() > 1)
                                    {
                                        selectedCount.setText("Items selected " + selectionItems.size());
                                    } else
                                    {
                                        selectedCount.setText("Items selected " + selectionItems.size());
                                    }
                                }
                            }
                        });

                final String negativeText = "CLEAR ALL";
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                closeMultipleSelectionView();
                                clearMultipleOptions();
                            }
                        });

                final String neutralText = "SEARCH";
                builder.setNeutralButton(neutralText,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                searchText.setHint("Search and select track");
                                searchLayout.setVisibility(View.VISIBLE);
                                searchText.requestFocus();
                                toggleKeyboard();
                            }
                        });
                builder.show();
            }
        });

        categoryBackground.setClickable(true);
        categoryBackground.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (multipleOptionsLayout.getVisibility() == View.VISIBLE)
                {
                    clearMultipleOptions();
                }

                if (albumOptionsLayout.getVisibility() == View.VISIBLE)
                {
                    selectedTitle.setVisibility(View.INVISIBLE);
                    albumOptionsLayout.animate().translationY(albumOptionsLayout.getHeight());
                    albumOptionsLayout.setVisibility(View.INVISIBLE);
                    currentSongLayout.animate().translationY(0);
                } else
                {
                    selectedTitle.setVisibility(View.VISIBLE);
                    optionsLayout.animate().translationY(optionsLayout.getHeight());
                    currentSongLayout.animate().translationY(currentSongLayout.getHeight());
                    albumOptionsLayout.animate().translationY(albumOptionsLayout.getHeight());
                    albumOptionsLayout.setVisibility(View.VISIBLE);
                    albumOptionsLayout.animate().translationY(0);

                    mAdapter.clearSelection();
                    checkAlbumQueueStatus();
                    checkAlbumFavoriteStatus();
                    checkAlbumShortcutStatus();
                }
            }
        });

        optionsLayout.setClickable(true);
        optionsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                optionsLayout.animate().translationY(optionsLayout.getHeight());
                currentSongLayout.animate().translationY(0);

                mAdapter.clearSelection();
            }
        });

        skipNext.setClickable(true);
        skipNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("NEXT");
                startService(intent);
            }
        });

        skipPrevious.setClickable(true);
        skipPrevious.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("PREVIOUS");
                startService(intent);
            }
        });

        currentSongTitle.setClickable(true);
        currentSongTitle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("PLAY_PAUSE");
                startService(intent);
            }
        });

        singlePlay.setClickable(true);
        singlePlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (alreadyPlaying)
                {
                    Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                    intent.setAction("PLAY_PAUSE");
                    startService(intent);
                } else
                {
                    Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                    intent.putExtra("PLAY_THIS", songModelList.get(newClickedPosition).getSongId());
                    intent.setAction("PLAY_THIS");
                    startService(intent);
                }
                if (newClickedPosition > -1)
                {
                    clearTrackOptions();
                }
            }
        });

        albumPlayAll.setClickable(true);
        albumPlayAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ArrayList<Integer> songIds = new ArrayList<>();
                for (int i = 0; i < songModelList.size(); i++)
                {
                    songIds.add(songModelList.get(i).getSongId());
                }

                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("PLAY_CATEGORY");
                intent.putIntegerArrayListExtra("SONG_IDS", songIds);
                startService(intent);
                clearAlbumOptions();

            }
        });

        multiplePlay.setClickable(true);
        multiplePlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ArrayList<Integer> songIds = new ArrayList<>();
                for (int i = 0; i < selectionItems.size(); i++)
                {
                    songIds.add(songModelList.get(selectionItems.get(i)).getSongId());
                }

                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("PLAY_CATEGORY");
                intent.putIntegerArrayListExtra("SONG_IDS", songIds);
                startService(intent);
                clearMultipleOptions();
                showSnackBar("Playing selected items");
            }
        });

        singlePause.setClickable(true);
        singlePause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                singlePause.setVisibility(View.INVISIBLE);
                singlePlay.setVisibility(View.INVISIBLE);

                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("PLAY_PAUSE");
                startService(intent);
                playing = false;

                if (newClickedPosition > -1)
                {
                    clearTrackOptions();
                }
            }
        });

        singleFavorite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (songModelList.get(newClickedPosition).getFavorite().equals("N"))
                {
                    singleFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);
                    songModelList.get(newClickedPosition).setFavorite("Y");
                    repo.setFavourite(songModelList.get(newClickedPosition).getSongId());
                    repo.closeDB();
                } else
                {
                    singleFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);
                    songModelList.get(newClickedPosition).setFavorite("N");
                    repo.deleteFavourite(songModelList.get(newClickedPosition).getSongId());
                    repo.closeDB();
                }
                clearTrackOptions();
            }
        });

        albumFavorite.setClickable(true);
        albumFavorite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                boolean isFavorite = false;
                HashSet<String> favValue = new HashSet<>();

                for (int i = 0; i < songModelList.size(); i++)
                {
                    favValue.add(songModelList.get(i).getFavorite());
                }

                if (favValue.size() == 1)
                {
                    ArrayList<String> getValue = new ArrayList<>(favValue);
                    if (getValue.get(0).equals("Y"))
                    {
                        isFavorite = true;
                    } else if (getValue.get(0).equals("N"))
                    {
                        isFavorite = false;
                    }
                } else
                {
                    isFavorite = false;
                }

                if (isFavorite)
                {
                    for (int i = 0; i < songModelList.size(); i++)
                    {
                        songModelList.get(i).setFavorite("N");
                        repo.deleteFavourite(songModelList.get(i).getSongId());
                        repo.closeDB();
                    }
                    albumFavorite.setImageResource(R.drawable.ic_favorite_white_24dp);
                } else
                {

                    for (int i = 0; i < songModelList.size(); i++)
                    {
                        songModelList.get(i).setFavorite("Y");
                        repo.setFavourite(songModelList.get(i).getSongId());
                        repo.closeDB();
                    }
                    albumFavorite.setImageResource(R.drawable.ic_favorite_yellow_24dp);
                }
                clearAlbumOptions();
            }
        });

        multipleFavorite.setClickable(true);
        multipleFavorite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                boolean isFavorite = false;
                HashSet<String> favValue = new HashSet<>();

                for (int i = 0; i < selectionItems.size(); i++)
                {
                    favValue.add(songModelList.get(selectionItems.get(i)).getFavorite());
                }

                if (favValue.size() == 1)
                {
                    ArrayList<String> getValue = new ArrayList<>(favValue);
                    if (getValue.get(0).equals("Y"))
                    {
                        isFavorite = true;
                    } else if (getValue.get(0).equals("N"))
                    {
                        isFavorite = false;
                    }
                } else
                {
                    isFavorite = false;
                }

                if (isFavorite)
                {
                    for (int i = 0; i < selectionItems.size(); i++)
                    {
                        songModelList.get(selectionItems.get(i)).setFavorite("N");
                        repo.deleteFavourite(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();
                    }
                    showSnackBar("Existing favorite items removed");

                } else
                {

                    for (int i = 0; i < selectionItems.size(); i++)
                    {
                        songModelList.get(selectionItems.get(i)).setFavorite("Y");
                        repo.setFavourite(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();
                    }
                    showSnackBar("Items added to favorite");
                }
                clearMultipleOptions();
            }
        });

        singleQueue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (songModelList.get(newClickedPosition).getQueued().equals("N"))
                {
                    singleQueue.setImageResource(R.drawable.ic_queue_music_yellow_24dp);
                    songModelList.get(newClickedPosition).setQueued("Y");
                    repo.addToQueue(songModelList.get(newClickedPosition).getSongId());
                    repo.closeDB();
                } else
                {
                    singleQueue.setImageResource(R.drawable.ic_queue_music_white_24dp);
                    songModelList.get(newClickedPosition).setQueued("N");
                    repo.removeFromQueue(songModelList.get(newClickedPosition).getSongId());
                    repo.closeDB();
                }
                clearTrackOptions();

                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });

        albumQueue.setClickable(true);
        albumQueue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean isQueued = false;
                HashSet<String> queueValue = new HashSet<>();

                for (int i = 0; i < songModelList.size(); i++)
                {
                    queueValue.add(songModelList.get(i).getQueued());
                }

                if (queueValue.size() == 1)
                {
                    ArrayList<String> getValue = new ArrayList<>(queueValue);

                    if (getValue.get(0).equals("Y"))
                    {
                        isQueued = true;
                    } else if (getValue.get(0).equals("N"))
                    {
                        isQueued = false;
                    }
                } else
                {
                    isQueued = false;
                }

                if (isQueued)
                {
                    for (int i = 0; i < songModelList.size(); i++)
                    {
                        songModelList.get(i).setQueued("N");
                        repo.removeFromQueue(songModelList.get(i).getSongId());
                        repo.closeDB();
                    }
                    albumQueue.setImageResource(R.drawable.ic_queue_music_white_24dp);
                } else
                {

                    for (int i = 0; i < songModelList.size(); i++)
                    {
                        songModelList.get(i).setQueued("Y");
                        repo.addToQueue(songModelList.get(i).getSongId());
                        repo.closeDB();
                    }
                    albumQueue.setImageResource(R.drawable.ic_queue_music_yellow_24dp);
                }
                clearAlbumOptions();

                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });

        multipleQueue.setClickable(true);
        multipleQueue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean isQueued = false;
                HashSet<String> queueValue = new HashSet<>();

                for (int i = 0; i < selectionItems.size(); i++)
                {
                    queueValue.add(songModelList.get(selectionItems.get(i)).getQueued());
                }

                if (queueValue.size() == 1)
                {
                    ArrayList<String> getValue = new ArrayList<>(queueValue);

                    if (getValue.get(0).equals("Y"))
                    {
                        isQueued = true;
                    } else if (getValue.get(0).equals("N"))
                    {
                        isQueued = false;
                    }
                } else
                {
                    isQueued = false;
                }

                if (isQueued)
                {
                    for (int i = 0; i < selectionItems.size(); i++)
                    {
                        songModelList.get(selectionItems.get(i)).setQueued("N");
                        repo.removeFromQueue(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();
                    }
                    showSnackBar("Existing queue items removed");

                } else
                {
                    for (int i = 0; i < selectionItems.size(); i++)
                    {
                        songModelList.get(selectionItems.get(i)).setQueued("Y");
                        repo.addToQueue(songModelList.get(selectionItems.get(i)).getSongId());
                        repo.closeDB();
                    }
                    showSnackBar("Items added to queue");
                }
                clearMultipleOptions();

                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });

        singleTags.setClickable(true);
        singleTags.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent detailsIntent = new Intent(getApplicationContext(), Activity_Song_Details.class);
                detailsIntent.setAction("EXTERNAL");
                detailsIntent.putExtra("EXTERNAL_ID", songModelList.get(newClickedPosition).getSongId());
                startActivity(detailsIntent);
                overridePendingTransition(R.anim.down, 0);
                clearTrackOptions();
            }
        });

        toHome.setClickable(true);
        toHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent allSongsIntent = new Intent(getApplicationContext(), ActivityMain.class);
                startActivity(allSongsIntent);
                overridePendingTransition(R.anim.activity_open, 0);
            }
        });

        categoriseAs.setClickable(true);
        categoriseAs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                categoriseAs.setImageResource(R.drawable.ic_view_module_yellow_18dp);
                categoriseViews();
            }
        });


        sortAs.setClickable(true);
        sortAs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                sortAs.setImageResource(R.drawable.ic_sort_yellow_18dp);

                final CharSequence[] colors = new CharSequence[]{"Title", "Album", "Year", "Duration", "Preferred", "Played count"};
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                builder.setTitle("SORT LIST BY");
                builder.setSingleChoiceItems(colors, sortCheckedItem, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });

                final String positiveText = "SORT";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ListView lw = ((AlertDialog) dialog).getListView();
                                if (lw.getCheckedItemPosition() > -1)
                                {
                                    sortCheckedItem = lw.getCheckedItemPosition();
                                    switch (sortCheckedItem)
                                    {
                                        case 0:
                                            Collections.sort(songModelList, Model_Metadata.titleComparator);
                                            addNewData();
                                            break;

                                        case 1:
                                            // Empty values get a placeholder so they sort after the others
                                            for (int i = 0; i < songModelList.size(); i++)
                                            {
                                                if (songModelList.get(i).getAlbum().equals(""))
                                                {
                                                    songModelList.get(i).setAlbum("zzzzz");
                                                }
                                            }
                                            Collections.sort(songModelList, Model_Metadata.albumComparator);
                                            addNewData();
                                            break;

                                        case 2:
                                            for (int i = 0; i < songModelList.size(); i++)
                                            {
                                                if (songModelList.get(i).getYear().equals(""))
                                                {
                                                    songModelList.get(i).setYear("zzzzz");
                                                }
                                            }
                                            Collections.sort(songModelList, Model_Metadata.yearComparator);
                                            addNewData();
                                            break;

                                        case 3:
                                            for (int i = 0; i < songModelList.size(); i++)
                                            {
                                                if (songModelList.get(i).getDuration().equals(""))
                                                {
                                                    songModelList.get(i).setDuration("zzzzz");
                                                }
                                            }
                                            Collections.sort(songModelList, Model_Metadata.durationComparator);
                                            addNewData();
                                            break;

                                        case 4:
                                            Collections.sort(songModelList, Model_Metadata.preferredComparator);
                                            addNewData();
                                            break;

                                        case 5:
                                            Collections.sort(songModelList, Model_Metadata.playCountComparator);
                                            addNewData();
                                            break;
                                    }
                                }
                            }
                        });

                final String negativeText = getString(android.R.string.cancel);
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        sortAs.setImageResource(R.drawable.ic_sort_white_18dp);
                    }
                });

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        sortAs.setImageResource(R.drawable.ic_sort_white_18dp);
                    }
                });
            }
        });

        singleAddTo.setClickable(true);
        singleAddTo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                singleAddTo.setImageResource(R.drawable.ic_playlist_add_yellow_24dp);

                final CharSequence[] colors = new CharSequence[]{"User playlist", "Mood playlist", "Theme playlist"};
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                builder.setTitle("ADD SONG TO");
                builder.setItems(colors, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                playlistDialogCreator();
                                break;

                            case 1:
                                moodDialogCreator();
                                break;

                            case 2:
                                themeDialogCreator();
                                break;
                        }
                    }
                });

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        singleAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                        clearTrackOptions();
                    }
                });

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        singleAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                        clearTrackOptions();
                    }
                });
            }
        });

        singleSettings.setClickable(true);
        singleSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (action.equals("USER"))
                {
                    singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_yellow_24dp);
                    final CharSequence[] colors = new CharSequence[]{"Set as ringtone", "Share externally", "Remove from playlist", "Remove all preferences", "Blacklist", "Delete track"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                    builder.setTitle("SETTINGS");
                    builder.setItems(colors, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case 0:
                                    ringtoneDialog();
                                    break;

                                case 1:
                                    shareSingleFile();
                                    break;

                                case 2:
                                    removeFromThisPlaylist();
                                    break;

                                case 3:
                                    removeSinglePreferences();
                                    break;

                                case 4:
                                    moveToBin();
                                    break;

                                case 5:
                                    deleteTrack();
                                    break;
                            }
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearTrackOptions();
                        }
                    });

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearTrackOptions();
                        }
                    });
                } else
                {

                    singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_yellow_24dp);
                    final CharSequence[] colors = new CharSequence[]{"Set as ringtone", "Share externally", "Remove all preferences", "Blacklist", "Delete track"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                    builder.setTitle("SETTINGS");
                    builder.setItems(colors, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case 0:
                                    ringtoneDialog();
                                    break;

                                case 1:
                                    shareSingleFile();
                                    break;

                                case 2:
                                    removeSinglePreferences();
                                    break;

                                case 3:
                                    moveToBin();
                                    break;

                                case 4:
                                    deleteTrack();
                                    break;
                            }
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearTrackOptions();
                        }
                    });

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            singleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearTrackOptions();
                        }
                    });
                }
            }
        });

        singleShortcut.setClickable(true);
        singleShortcut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (repo.isShortcut(songModelList.get(newClickedPosition).getSongTitle()))
                {
                    singleShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                    updateShortcutsGrid(songModelList.get(newClickedPosition).getSongTitle());

                } else
                {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                    builder.setTitle("ADD AS SHORTCUT");
                    builder.setMessage("TRACK : " + songModelList.get(newClickedPosition).getSongTitle());

                    final String positiveText = getString(android.R.string.ok);
                    builder.setPositiveButton(positiveText,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Model_Shortcut shortcut = new Model_Shortcut();
                                    shortcut.setShortcutName(songModelList.get(newClickedPosition).getSongTitle());
                                    shortcut.setShortcutType("SONG");
                                    shortcut.setShortcutCategoryType(null);
                                    shortcut.setShortcutImageValue(songModelList.get(newClickedPosition).getSongId() + "");
                                    Log.e(">>", shortcut.getShortcutName() + "  " + shortcut.getShortcutType());
                                    repo.insertShortcut(shortcut);
                                    repo.closeDB();
                                    showSnackBar("Added as shortcut");

                                    Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                                    intent.setAction("ADD_SHORTCUTS");
                                    startService(intent);
                                    singleShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);
                                    clearTrackOptions();
                                }
                            });

                    final String negativeText = getString(android.R.string.cancel);
                    builder.setNegativeButton(negativeText,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    clearTrackOptions();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        albumShortcut.setClickable(true);
        albumShortcut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (repo.isShortcut(bannerTitle.getText().toString()))
                {
                    albumShortcut.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                    updateShortcutsGrid(bannerTitle.getText().toString());

                } else
                {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                    builder.setTitle("ADD AS SHORTCUT");
                    builder.setMessage(bannerTitle.getText().toString());

                    final String positiveText = getString(android.R.string.ok);
                    builder.setPositiveButton(positiveText,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Model_Shortcut shortcut = new Model_Shortcut();
                                    shortcut.setShortcutName(bannerTitle.getText().toString());
                                    shortcut.setShortcutType("CATEGORY");
                                    shortcut.setShortcutCategoryType(action);
                                    shortcut.setShortcutImageValue(songModelList.get(0).getSongId() + "");
                                    Log.e("<<", shortcut.getShortcutName() + "  " + shortcut.getShortcutType() + "  " + shortcut.getShortcutCategoryType());
                                    repo.insertShortcut(shortcut);
                                    repo.closeDB();
                                    showSnackBar("Added as shortcut");

                                    Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                                    intent.setAction("ADD_SHORTCUTS");
                                    startService(intent);
                                    albumShortcut.setImageResource(R.drawable.ic_bookmark_yellow_24dp);
                                }
                            });

                    final String negativeText = getString(android.R.string.cancel);
                    builder.setNegativeButton(negativeText,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        albumAddTo.setClickable(true);
        albumAddTo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                albumAddTo.setImageResource(R.drawable.ic_playlist_add_yellow_24dp);
                multipleAddTo.setImageResource(R.drawable.ic_playlist_add_yellow_24dp);

                final CharSequence[] colors = new CharSequence[]{"User playlist", "Mood playlist", "Theme playlist"};
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                builder.setTitle("ADD LIST TO");
                builder.setItems(colors, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                playlistAlbumAddDialog();
                                break;

                            case 1:
                                albumMoodDialogCreator();
                                break;

                            case 2:
                                albumThemeDialogCreator();
                                break;
                        }
                    }
                });

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        albumAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                        multipleAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                    }
                });

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        albumAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                        multipleAddTo.setImageResource(R.drawable.ic_playlist_add_white_24dp);
                    }
                });
            }
        });

        multipleAddTo.setClickable(true);
        multipleAddTo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                albumAddTo.performClick();
            }
        });

        multipleSettings.setClickable(true);
        multipleSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (action.equals("USER"))
                {

                    multipleSettings.setImageResource(R.drawable.ic_remove_circle_outline_yellow_24dp);

                    final CharSequence[] colors = new CharSequence[]{"Share externally", "Remove from playlist", "Remove all preferences", "Blacklist", "Delete tracks"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                    builder.setTitle("SETTINGS");
                    builder.setItems(colors, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case 0:
                                    shareMultipleFile();
                                    break;
                                case 1:
                                    removeFromThisPlaylist();
                                    break;

                                case 2:
                                    removeAllPreferences();
                                    break;

                                case 3:
                                    moveAllToBin();
                                    break;

                                case 4:
                                    deleteMultipleTracks();
                                    break;
                            }
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            multipleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearAlbumOptions();
                        }
                    });

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            multipleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearAlbumOptions();
                        }
                    });
                } else
                {
                    multipleSettings.setImageResource(R.drawable.ic_remove_circle_outline_yellow_24dp);

                    final CharSequence[] colors = new CharSequence[]{"Share externally", "Remove all preferences", "Blacklist", "Delete tracks"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                    builder.setTitle("SETTINGS");
                    builder.setItems(colors, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case 0:
                                    shareMultipleFile();
                                    break;

                                case 1:
                                    removeAllPreferences();
                                    break;

                                case 2:
                                    moveAllToBin();
                                    break;

                                case 3:
                                    deleteMultipleTracks();
                                    break;
                            }
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            multipleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearAlbumOptions();
                        }
                    });

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            multipleSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearAlbumOptions();
                        }
                    });
                }
            }
        });

        albumSettings.setClickable(true);
        albumSettings.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                albumSettings.setImageResource(R.drawable.ic_remove_circle_outline_yellow_24dp);

                if (!action.equals("USER"))
                {
                    final CharSequence[] colors = new CharSequence[]{"Remove all preferences", "Blacklist", "Delete all"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                    builder.setTitle("SETTINGS");
                    builder.setItems(colors, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case 0:
                                    removeAllPreferences();
                                    break;

                                case 1:
                                    moveAllToBin();
                                    break;

                                case 2:
                                    deleteMultipleTracks();
                                    break;
                            }
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            albumSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearAlbumOptions();
                        }
                    });

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            albumSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearAlbumOptions();
                        }
                    });
                } else
                {
                    final CharSequence[] colors = new CharSequence[]{"Delete playlist", "Remove all preferences", "Blacklist"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Songs_List_Category.this, R.style.MyDialogTheme);
                    builder.setTitle("SETTINGS");
                    builder.setItems(colors, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case 0:
                                    deletePlaylist();
                                    break;

                                case 1:
                                    removeAllPreferences();
                                    break;

                                case 2:
                                    moveAllToBin();
                                    break;
                            }
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            albumSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearAlbumOptions();
                        }
                    });

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            albumSettings.setImageResource(R.drawable.ic_remove_circle_outline_white_24dp);
                            clearAlbumOptions();
                        }
                    });
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

                if (fromUser)
                {
                    int trackingPosition = seekBar.getProgress();

                    Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                    intent.setAction("UPDATE_SEEK_INFO");
                    intent.putExtra("CURRENT_LEVEL_INFO", trackingPosition);
                    startService(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

                int CurrentLevel = seekBar.getProgress();
                seekBar.setProgress(CurrentLevel);

                Intent intent = new Intent(Activity_Songs_List_Category.this, Services_Media_Controller.class);
                intent.setAction("UPDATE_SEEK");
                intent.putExtra("CURRENT_LEVEL", CurrentLevel);
                startService(intent);
            }
        });

        addToPlaylist.setClickable(true);
        addToPlaylist.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.e(">><<", ">><<");
                clearTrackOptions();
                clearMultipleOptions();
                clearAlbumOptions();

                isAddToPlaylist = true;
                searchText.setHint("Search and Add track to playlist");
                searchLayout.setVisibility(View.VISIBLE);
                searchText.requestFocus();
                toggleKeyboard();
            }
        });

        // This is for restoring from previous exit
        SharedPreferences shared = getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
        int id = shared.getInt("PLAYING_NOW", -1);
        if (id > -1)
        {
            updateCurrentSongDetails(id);
        }

        int maxBarPosition = shared.getInt("MAX_BAR", -1);
        if (maxBarPosition > -1)
        {
            seekBar.setProgress(0);
            seekBar.setMax(0);
            seekBar.setMax(maxBarPosition);
        }

        if (shared.getBoolean("PLAYING", false))
        {
            optionsLayout.animate().translationY(optionsLayout.getHeight());
            currentSongLayout.animate().translationY(0);
            currentSongTitle.setTextColor(vibrantColor);
            singlePlay.setVisibility(View.INVISIBLE);
            singlePause.setVisibility(View.VISIBLE);
            playing = true;
        } else
        {
            optionsLayout.animate().translationY(optionsLayout.getHeight());
            currentSongTitle.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            singlePlay.setVisibility(View.VISIBLE);
            singlePause.setVisibility(View.INVISIBLE);
            playing = false;
        }
    }
    
    private ArrayList<SongData> songData = new ArrayList<>();
    private ArrayList<Integer> selectionItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView gridRecyclerView;
    private Adapter_RecyclerView_Songs_Category mAdapter;

    private TextView bannerTitle;
    private TextView selectedTitle;
    private TextView songsCount;
    private TextView currentSongTitle;
    private TextView selectedCount;
    private ImageView categoryBg;
    private ImageView categoryBackground;
    private ImageView categoriseAs;
    private ImageView sortAs;
    private ImageView toHome;
    private ImageView clearSearch;
    private SeekBar seekBar;

    private ImageView singlePlay;
    private ImageView singlePause;
    private ImageView singleAddTo;
    private ImageView singleSettings;
    private ImageView singleFavorite;
    private ImageView singleQueue;
    private ImageView singleTags;
    private ImageView albumAddTo;
    private ImageView albumSettings;
    private ImageView albumQueue;
    private ImageView albumFavorite;
    private ImageView albumPlayAll;

    private ImageView singleShortcut;
    private ImageView albumShortcut;

    private FloatingActionButton multipleSelectionView;
    private RelativeLayout itemCountStatus;

    private FloatingActionButton albumPlay;
    private LinearLayout optionsLayout;
    private LinearLayout multipleOptionsLayout;
    private LinearLayout albumOptionsLayout;
    private RelativeLayout currentSongLayout;

    private ImageView skipPrevious;
    private ImageView skipNext;

    private ImageView multipleQueue;
    private ImageView multipleFavorite;
    private ImageView multiplePlay;
    private ImageView multipleAddTo;
    private ImageView multipleSettings;

    private ImageView albumTags;

    private ImageView addToPlaylist;
    private ImageView snackBarView;
    private String snackBarMessage = " ";

    private RelativeLayout searchLayout;
    private EditText searchText;

    private Song_Repo_Helper repo = new Song_Repo_Helper(this);
    private String action;
    private int vibrantColor;
    private String thisPlaylistBlob;
    private ArrayList<Model_Metadata> songModelList;
    private boolean isAddToPlaylist = false;

    private String tempSongsCountText;
    private boolean alreadyPlaying = false;
    private boolean playing = false;
    private int newClickedPosition = -1;

    private Animation openFAB;
    private Animation closeFAB;

    private int sortCheckedItem = 0;

    
}
