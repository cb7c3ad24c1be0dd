/*
 * Shows and edits the stored metadata of one song. onCreate takes the song id from the
 * "PLAYING_NOW" shared preference or from an "EXTERNAL_ID" extra, depending on the intent action,
 * and loads the song into the model field through Song_Repo_Helper. It then fills the text fields,
 * the favourite and queue icons and the two spinners from that model. The click listeners work
 * against the same model and id. Favourite and queue flip a "Y"/"N" flag in both the model and the
 * database, save builds a fresh Model_Metadata from the inputs and writes it, reset copies the
 * model back into the fields, and each go-to button opens a category list for the value shown.
 * getMatColor supplies a random tint when the song has no image of its own.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

public class Activity_Song_Details extends AppCompatActivity
{
    //Activity variables
    private ImageView albumArtBg;
    /**
     * Editable copies of the song's text metadata; save reads them back into a new Model_Metadata
     * and reset overwrites them from model, so each field maps one-to-one to a model getter and
     * setter.
     */
    private EditText inputTitle, inputAlbum, inputArtist, inputComposer, inputGenre, inputYear;
    private ImageView albumArt, favorite, queue, save, reset, goToAlbum, goToArtist, goToComposer, goToGenre, goToYear, goToMood, goToTheme;
    /**
     * Song id used by the favourite and queue database calls; it is set only in the onCreate
     * switch, so it keeps its default of 0 when the intent action matches neither case, and is -1
     * when the SHARED preference is absent.
     */
    private int id;
    private MaterialBetterSpinner moodSpinner, themeSpinner;
    /**
     * Starts as an empty Model_Metadata so the field is never null before the repository lookup
     * replaces it; save never writes back into it, so it keeps holding the values loaded in
     * onCreate.
     */
    private Model_Metadata model = new Model_Metadata();
    /**
     * Mood choices for moodSpinner; save upper-cases the chosen text and onCreate lower-cases the
     * stored value, so "Happy" is stored as "HAPPY" and later shown as "happy".
     */
    String[] SPINNERLIST = {"Happy", "Sad", "Funny", "Romantic", "Enthusiastic", "Calm"};
    /**
     * Theme choices for themeSpinner; these are stored and looked up under the "EVENT" category
     * rather than a theme category.
     */
    String[] THEMELIST = {"Office", "Gym", "Drive", "Devotion", "Party", "Restaurant"};
    /**
     * Gives the single-song read, the flag writes and the category checks; each write in the
     * listeners is followed by closeDB.
     */
    private Song_Repo_Helper repo;
    /**
     * Supplies both the per-song image and the poster image used as a fallback.
     */
    private MetaData metaData;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Initialization of activity
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, otherwise those lookups
        // return null.
        setContentView(R.layout.layout_songs_edit);

        // Instantiate database connectivity
        repo = new Song_Repo_Helper(this);
        // Both helpers take this activity as their context, so they are built here rather than at
        // field initialisation, before a context exists.
        metaData = new MetaData(this);

        // Keep the soft keyboard hidden when the activity opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Setup activity
        inputTitle = (EditText) findViewById(R.id.input_title);
        inputAlbum = (EditText) findViewById(R.id.input_album);
        inputArtist = (EditText) findViewById(R.id.input_artist);
        inputComposer = (EditText) findViewById(R.id.input_composer);
        inputGenre = (EditText) findViewById(R.id.input_genre);
        inputYear = (EditText) findViewById(R.id.input_year);
        // All of the following need to reset as per settings
        albumArtBg = (ImageView) findViewById(R.id.songs_list_bg_image);
        albumArt = (ImageView) findViewById(R.id.categoryBackgroundLayout);
        favorite = (ImageView) findViewById(R.id.optionFavorite);
        queue = (ImageView) findViewById(R.id.optionQueue);
        save = (ImageView) findViewById(R.id.optionSave);
        reset = (ImageView) findViewById(R.id.optionReset);
        goToAlbum = (ImageView) findViewById(R.id.toAlbum);
        goToArtist = (ImageView) findViewById(R.id.toArtist);
        goToComposer = (ImageView) findViewById(R.id.toComposer);
        goToGenre = (ImageView) findViewById(R.id.toGenre);
        goToYear = (ImageView) findViewById(R.id.toYear);
        goToMood = (ImageView) findViewById(R.id.toMood);
        goToTheme = (ImageView) findViewById(R.id.toTheme);

        // Get Intent
        Intent childIntent = getIntent();
        // The intent action picks where the song id comes from; for any other action model stays
        // the empty default and id stays 0.
        switch (childIntent.getAction())
        {
            case "SHARED":  // The song currently playing is requested
            {
                // Reads the id of the song currently playing from the private "APP_PREFS" file,
                // defaulting to -1 when no song has been stored.
                SharedPreferences appPrefs = getBaseContext().getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
                id = appPrefs.getInt("PLAYING_NOW", -1);
                model = repo.getSingleSongEntity(id);
            }
            break;

            case "EXTERNAL":
            {
                // A song is requested by choosing it externaly for play
                id = childIntent.getExtras().getInt("EXTERNAL_ID");
                model = repo.getSingleSongEntity(id);
            }
            break;
        }

        // If no image bound to song then use the poster image
        Bitmap bitmapImage = metaData.getCategoryImage(model.getSongPath());
        // A null image means nothing is bound to the song path, so the poster is shown over a
        // randomly picked colour instead of the song's stored vibrant colour.
        if(bitmapImage == null)
        {
            bitmapImage = metaData.getPosterImage();
            // The same random colour tints both the background image and the art view so the two
            // stay matched.
            int vibrantColor = getMatColor();
            albumArtBg.setImageBitmap(bitmapImage);
            albumArtBg.setBackgroundColor(vibrantColor);
            // Change view and card colors
            albumArt.setBackgroundColor(vibrantColor);
            albumArt.setAlpha(0.7f);
        }
        else
        {
            // Category art
            albumArtBg.setImageBitmap(metaData.getCategoryImage(model.getSongPath()));
            // With real art present the tint comes from the colour stored with the song, not from
            // getMatColor.
            albumArt.setBackgroundColor(model.getVibrantColor());
            albumArt.setAlpha(0.7f);
        }

        // Setup texts
        if(model.getSongTitle().equals("")) inputTitle.setText(null, TextView.BufferType.EDITABLE);
        else inputTitle.setText(model.getSongTitle(), TextView.BufferType.EDITABLE);
        //-----------
        if(model.getAlbum().equals("")) inputAlbum.setText(null, TextView.BufferType.EDITABLE);
        else inputAlbum.setText(model.getAlbum(), TextView.BufferType.EDITABLE);
        //-----------
        if(model.getArtist().equals("")) inputArtist.setText(null, TextView.BufferType.EDITABLE);
        else inputArtist.setText(model.getArtist(), TextView.BufferType.EDITABLE);
        //-----------
        if(model.getComposer().equals("")) inputComposer.setText(null, TextView.BufferType.EDITABLE);
        else inputComposer.setText(model.getComposer(), TextView.BufferType.EDITABLE);
        //-----------
        if(model.getGenre().equals("")) inputGenre.setText(null, TextView.BufferType.EDITABLE);
        else inputGenre.setText(model.getGenre(), TextView.BufferType.EDITABLE);
        //-----------
        if(model.getYear().equals("")) inputYear.setText(null, TextView.BufferType.EDITABLE);
        else inputYear.setText(model.getYear(), TextView.BufferType.EDITABLE);
        //------------

        if(model.getFavorite().equals("N")) { favorite.setImageResource(R.drawable.ic_favorite_white_18dp); }
        else favorite.setImageResource(R.drawable.ic_favorite_yellow_18dp);
        // "N" marks the song as not queued and gives the white icon; any other value gives the
        // yellow one, the same rule the favourite icon above follows.
        if(model.getQueued().equals("N")) { queue.setImageResource(R.drawable.ic_queue_music_white_18dp); }
        else queue.setImageResource(R.drawable.ic_queue_music_yellow_18dp);

        // Adapter
        ArrayAdapter<String> moodAdapter = new ArrayAdapter<String> (this,
                android.R.layout.simple_dropdown_item_1line, SPINNERLIST);
        // Mood
        moodSpinner = (MaterialBetterSpinner) findViewById(R.id.mood_spinner);
        // Both spinners get identical styling; only the adapter list and the model field they read
        // differ.
        moodSpinner.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
        moodSpinner.setHintTextColor(ColorStateList.valueOf(Color.parseColor("#898989")));
        moodSpinner.setUnderlineColor(Color.parseColor("#F2F2F2"));
        moodSpinner.setFloatingLabelTextColor(Color.parseColor("#898989"));
        moodSpinner.setHighlightColor(Color.parseColor("#ffffff"));
        moodSpinner.setTextSize(15);
        moodSpinner.setBottom(10);
        // "N" is the stored marker for no mood, so the spinner is left empty then; otherwise the
        // stored upper-case value is shown lower-cased, e.g. "CALM" becomes "calm".
        if(!model.getMood().equals("N")) moodSpinner.setText(model.getMood().toLowerCase());
        moodSpinner.setAdapter(moodAdapter);

        // Adapter
        ArrayAdapter<String> themeAdapter = new ArrayAdapter<String> (this,
                android.R.layout.simple_dropdown_item_1line, THEMELIST);
        // Theme
        themeSpinner = (MaterialBetterSpinner) findViewById(R.id.theme_spinner);
        themeSpinner.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
        themeSpinner.setHintTextColor(ColorStateList.valueOf(Color.parseColor("#898989")));
        themeSpinner.setUnderlineColor(Color.parseColor("#F2F2F2"));
        themeSpinner.setFloatingLabelTextColor(Color.parseColor("#898989"));
        themeSpinner.setHighlightColor(Color.parseColor("#ffffff"));
        themeSpinner.setTextSize(15);
        themeSpinner.setBottom(10);
        // Same rule as the mood spinner, applied to the event value that backs the theme.
        if(!model.getEvent().equals("N")) themeSpinner.setText(model.getEvent().toLowerCase());
        themeSpinner.setAdapter(themeAdapter);

        // Setup listeners
        //--------------
        favorite.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The model flag is updated together with the icon and the database so the next
                // click sees the new state and flips it back; "N" becomes "Y" and any other value
                // becomes "N".
                if(model.getFavorite().equals("N"))
                {
                    favorite.setImageResource(R.drawable.ic_favorite_yellow_18dp);
                    model.setFavorite("Y");
                    repo.setFavourite(id);
                    repo.closeDB();
                }
                else
                {
                    favorite.setImageResource(R.drawable.ic_favorite_white_18dp);
                    model.setFavorite("N");
                    repo.deleteFavourite(id);
                    repo.closeDB();
                }
            }
        });
        //--------------
        queue.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same toggle as favourite, applied to the queue flag and the
                // addToQueue/removeFromQueue calls.
                if(model.getQueued().equals("N"))
                {
                    queue.setImageResource(R.drawable.ic_queue_music_yellow_18dp);
                    model.setQueued("Y");
                    repo.addToQueue(id);
                    repo.closeDB();
                }
                else
                {
                    queue.setImageResource(R.drawable.ic_queue_music_white_18dp);
                    model.setQueued("N");
                    repo.removeFromQueue(id);
                    repo.closeDB();
                }
                // Tell Media Player that a queue is modified
                Intent intent = new Intent(Activity_Song_Details.this, Services_Media_Controller.class);
                // The service is started with "QUEUE_MODIFIED" after either branch, so it is told
                // about both additions and removals.
                intent.setAction("QUEUE_MODIFIED");
                startService(intent);
            }
        });
        //--------------
        save.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //Save metadata to DB
                Model_Metadata newModel = new Model_Metadata();
                // Only the song id is taken from the loaded model; every other value set below
                // comes from the on-screen inputs.
                newModel.setSongId(model.getSongId());

                // Fields
                if(inputTitle.getText() == null) newModel.setSongTitle("");
                else newModel.setSongTitle(inputTitle.getText().toString());

                // A null buffer is stored as an empty string; a non-null but empty buffer gives ""
                // through toString as well.
                if(inputAlbum.getText() == null) newModel.setAlbum("");
                else newModel.setAlbum(inputAlbum.getText().toString());

                if(inputArtist.getText() == null) newModel.setArtist("");
                else newModel.setArtist(inputArtist.getText().toString());

                if(inputComposer.getText() == null) newModel.setComposer("");
                else newModel.setComposer(inputComposer.getText().toString());

                if(inputGenre.getText() == null) newModel.setGenre("");
                else newModel.setGenre(inputGenre.getText().toString());

                if(inputYear.getText() == null) newModel.setYear("");
                else newModel.setYear(inputYear.getText().toString());

                // Spinners
                if(moodSpinner.getText() == null) newModel.setMood("N");
                else newModel.setMood(moodSpinner.getText().toString().toUpperCase());

                // A null spinner text is stored as "N", the marker onCreate treats as no value;
                // non-null text is upper-cased, e.g. "gym" is saved as "GYM", while empty text is
                // saved as "".
                if(themeSpinner.getText() == null) newModel.setEvent("N");
                else newModel.setEvent(themeSpinner.getText().toString().toUpperCase());

                Log.e(">>>>>>>>", model.getSongId() + "");
                Log.e(">>>>>>>>", inputTitle.getText().toString());
                Log.e(">>>>>>>>", inputAlbum.getText().toString());
                Log.e(">>>>>>>>", inputArtist.getText().toString());
                Log.e(">>>>>>>>", inputComposer.getText().toString());
                Log.e(">>>>>>>>", inputGenre.getText().toString());
                Log.e(">>>>>>>>", inputYear.getText().toString());
                Log.e(">>>>>>>>", moodSpinner.getText().toString());
                Log.e(">>>>>>>>", themeSpinner.getText().toString());

                // Update
                repo.updateMetadata(newModel);
                // The connection is closed right after the write, matching the toggle listeners.
                repo.closeDB();
                // The confirmation appears only after updateMetadata has returned.
                Custom_Toast.showSnackBar(v, Activity_Song_Details.this.getBaseContext(), "MetaData updated");
            }
        });
        //--------------
        reset.setOnClickListener(new View.OnClickListener()
        {
            // Restores the six text fields from model; since save never updates model, this brings
            // back the values loaded in onCreate even after a save, and the spinners are left as
            // they are.
            public void onClick(View v)
            {
                // Fields
                inputTitle.setText(model.getSongTitle(), TextView.BufferType.EDITABLE);

                inputAlbum.setText(model.getAlbum(), TextView.BufferType.EDITABLE);

                inputArtist.setText(model.getArtist(), TextView.BufferType.EDITABLE);

                inputComposer.setText(model.getComposer(), TextView.BufferType.EDITABLE);

                inputGenre.setText(model.getGenre(), TextView.BufferType.EDITABLE);

                inputYear.setText(model.getYear(), TextView.BufferType.EDITABLE);
            }
        });
        //--------------
        goToAlbum.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Uses the text currently in the field, not the model value; the empty check
                // short-circuits so the repository is not queried for blank input, and only a
                // passing checkCategorySize opens the list.
                if(!inputAlbum.getText().toString().equals("") && repo.checkCategorySize(inputAlbum.getText().toString(), "ALBUM"))
                {
                    Intent allSongsIntent = new Intent(Activity_Song_Details.this.getBaseContext(), Activity_Songs_List_Category.class);
                    // The extra key and the intent action both carry the category name, and the
                    // receiving list is given the field text as typed.
                    allSongsIntent.putExtra("ALBUM", inputAlbum.getText().toString());
                    allSongsIntent.setAction("ALBUM");
                    Activity_Song_Details.this.startActivity(allSongsIntent);
                    // Custom enter and exit animations replace the default activity transition.
                    Activity_Song_Details.this.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                }
                else Custom_Toast.showSnackBar(v, Activity_Song_Details.this.getBaseContext(), "Invalid album");
            }
        });
        //--------------
        goToArtist.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same flow as the album button, with "ARTIST" as the category, extra key and
                // action.
                if(!inputArtist.getText().toString().equals("") && repo.checkCategorySize(inputArtist.getText().toString(), "ARTIST"))
                {
                    Intent allSongsIntent = new Intent(Activity_Song_Details.this.getBaseContext(), Activity_Songs_List_Category.class);
                    allSongsIntent.putExtra("ARTIST", inputArtist.getText().toString());
                    allSongsIntent.setAction("ARTIST");
                    Activity_Song_Details.this.startActivity(allSongsIntent);
                    Activity_Song_Details.this.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                }
                else Custom_Toast.showSnackBar(v, Activity_Song_Details.this.getBaseContext(), "Invalid artist");
            }
        });
        //--------------
        goToComposer.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same flow as the album button, with "COMPOSER" as the category, extra key and
                // action.
                if(!inputComposer.getText().toString().equals("") && repo.checkCategorySize(inputComposer.getText().toString(), "COMPOSER"))
                {
                    Intent allSongsIntent = new Intent(Activity_Song_Details.this.getBaseContext(), Activity_Songs_List_Category.class);
                    allSongsIntent.putExtra("COMPOSER", inputComposer.getText().toString());
                    allSongsIntent.setAction("COMPOSER");
                    Activity_Song_Details.this.startActivity(allSongsIntent);
                    Activity_Song_Details.this.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                }
                else Custom_Toast.showSnackBar(v, Activity_Song_Details.this.getBaseContext(), "Invalid composer");
            }
        });
        //--------------
        goToGenre.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same flow as the album button, with "GENRE" as the category, extra key and
                // action.
                if(!inputGenre.getText().toString().equals("") && repo.checkCategorySize(inputGenre.getText().toString(), "GENRE"))
                {
                    Intent allSongsIntent = new Intent(Activity_Song_Details.this.getBaseContext(), Activity_Songs_List_Category.class);
                    allSongsIntent.putExtra("GENRE", inputGenre.getText().toString());
                    allSongsIntent.setAction("GENRE");
                    Activity_Song_Details.this.startActivity(allSongsIntent);
                    Activity_Song_Details.this.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                }
                else Custom_Toast.showSnackBar(v, Activity_Song_Details.this.getBaseContext(), "Invalid genre");
            }
        });
        //--------------
        goToYear.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Same flow as the album button; the year is passed as text, e.g. "1999", and not
                // parsed as a number.
                if(!inputYear.getText().toString().equals("") && repo.checkCategorySize(inputYear.getText().toString(), "YEAR"))
                {
                    Intent allSongsIntent = new Intent(Activity_Song_Details.this.getBaseContext(), Activity_Songs_List_Category.class);
                    allSongsIntent.putExtra("YEAR", inputYear.getText().toString());
                    allSongsIntent.setAction("YEAR");
                    Activity_Song_Details.this.startActivity(allSongsIntent);
                    Activity_Song_Details.this.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                }
                else Custom_Toast.showSnackBar(v, Activity_Song_Details.this.getBaseContext(), "Invalid year");
            }
        });
        //--------------
        goToMood.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The check upper-cases the spinner text to match the stored form, e.g. "sad" is
                // checked as "SAD", but the extra below passes the text as shown.
                if(!moodSpinner.getText().toString().equals("") && repo.checkCategorySize(moodSpinner.getText().toString().toUpperCase(), "MOOD"))
                {
                    Intent allSongsIntent = new Intent(Activity_Song_Details.this.getBaseContext(), Activity_Songs_List_Category.class);
                    allSongsIntent.putExtra("MOOD", moodSpinner.getText().toString());
                    allSongsIntent.setAction("MOOD");
                    Activity_Song_Details.this.startActivity(allSongsIntent);
                    Activity_Song_Details.this.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                }
                else Custom_Toast.showSnackBar(v, Activity_Song_Details.this.getBaseContext(), "Invalid mood");
            }
        });
        //--------------
        goToTheme.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The theme is checked and passed under the "EVENT" category, matching how save
                // stores it.
                if(!themeSpinner.getText().toString().equals("") && repo.checkCategorySize(themeSpinner.getText().toString().toUpperCase(), "EVENT"))
                {
                    Intent allSongsIntent = new Intent(Activity_Song_Details.this.getBaseContext(), Activity_Songs_List_Category.class);
                    allSongsIntent.putExtra("EVENT", themeSpinner.getText().toString());
                    allSongsIntent.setAction("EVENT");
                    Activity_Song_Details.this.startActivity(allSongsIntent);
                    Activity_Song_Details.this.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                }
                else Custom_Toast.showSnackBar(v, Activity_Song_Details.this.getBaseContext(), "Invalid theme");
            }
        });

    }

    /**
     * Looks up the "mdcolor" array by name at run time and returns black when the identifier is 0
     * (no such array); otherwise it picks an index in [0, length), e.g. 0 to 9 for ten entries,
     * also falling back to black when that entry has no colour, and recycles the TypedArray after
     * reading.
     */
    private int getMatColor()
    {
        int returnColor = Color.BLACK;
        int arrayId = getBaseContext().getResources().getIdentifier("mdcolor", "array", getBaseContext().getPackageName());
        if (arrayId != 0)
        {
            TypedArray colors = getBaseContext().getResources().obtainTypedArray(arrayId);
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.BLACK);
            colors.recycle();
        }
        return returnColor;
    }

    @Override
    public void onBackPressed()
    {
        // finish is called before overridePendingTransition so the custom close animation applies
        // to this activity leaving.
        finish();
        Activity_Song_Details.this.overridePendingTransition(R.anim.activity_open, R.anim.down_reverse);
    }
}
