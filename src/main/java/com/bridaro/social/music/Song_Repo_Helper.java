package com.bridaro.social.music;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Every public method opens the database through getReadableDatabase or getWritableDatabase on
 * each call; none of them keep a database handle between calls.
 */
public class Song_Repo_Helper extends SQLiteOpenHelper {

    /**
     * Used for content resolver queries, drawable decoding and the private artwork directory; set
     * once by the constructor and never replaced.
     */
    Context context;
    /**
     * Shared retriever: setDataSource must be called on it before prepareTitleData,
     * prepareSubTitleData or prepareDuration, because they read the last file set. checkValidSongs
     * and insertNewMetadata swap in a fresh instance after use.
     */
    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "songsManager";

    // Songs table name
    private static final String TABLE_SONG = "song";
    /**
     * The album, artist, composer and genre table names are only dropped in onUpgrade; their data
     * lives as columns of the metadata table.
     */
    private static final String TABLE_ALBUM = "album";
    private static final String TABLE_ARTIST = "artist";
    private static final String TABLE_COMPOSER = "composer";
    private static final String TABLE_GENRE = "genre";
    private static final String TABLE_SHORTCUT = "shortcut";
    private static final String TABLE_PLAYLIST_TYPE = "playlist_type";
    private static final String TABLE_METADATA = "metadata";
    private static final String TABLE_CUSTOM_EQUALIZER = "custom_equalizer";
    private static final String TABLE_EQUALIZER = "equalizer";
    private static final String TABLE_PLAYER_SETTINGS = "player_settings";
    /**
     * The constant keeps this spelling across the class, while the table it names is social_tags.
     */
    private static final String TABLE_SOCICAL_TAGS = "social_tags";
    private static final String TABLE_CHAT = "chat";
    private static final String TABLE_UPDATES = "updates";
    private static final String TABLE_SOCIAL_PUBLIC_PROFILE = "social_public_profile";
    //Equalizer table columns
    private static final String EQ_TITLE = "eq_title";
    private static final String EQ_ENABLED = "eq_enabled";
    private static final String EQ_NUM_OF_BANDS = "eq_num_of_bands";
    private static final String EQ_BAND_LEVELS = "eq_band_levels";
    private static final String EQ_BAND_SEEK_LEVELS = "eq_band_seek_levels";
    private static final String EQ_BASS_STRENGTH = "eq_bass_strength";
    private static final String EQ_BASS_SEEK = "eq_bass_seek";
    private static final String EQ_TREBLE_SEEK = "eq_treble_seek";
    private static final String EQ_PRESET = "eq_preset";
    private static final String EQ_PRESET_REVERB = "eq_preset_reverb";
    private static final String EQ_SONG = "eq_song";
    private static final String EQ_SONG_PROGRESS = "eq_song_progress";

    //Player setttings table column
    private static final String SETTINGS_FADE_IN = "settings_fade_in";
    private static final String SETTINGS_FADE_OUT = "settings_fade_out";
    private static final String SETTINGS_REPEAT_FREQUENCY = "settings_repeat_frequency";
    private static final String SETTINGS_AUDIO_FOCUS_LOSS = "settings_audio_loss";
    private static final String SETTINGS_AUDIO_FOCUS_LOSS_TEMP = "settings_audio_loss_temp";
    private static final String SETTINGS_HEADSET_PLUGGING = "settings_headset_plugging";
    private static final String SETTINGS_ADVANCED_SLEEP = "settings_advanced_sleep";
    private static final String SETTINGS_FILTER = "settings_filter";
    private static final String SETTINGS_ANIMATIONS = "settings_animations";
    private static final String SETTINGS_PLAY_STARTUP = "settings_play_startup";
    private static final String SETTINGS_NEXT_PREVIOUS = "settings_next_previous";
    private static final String SETTINGS_PLAYER = "settings_player";


    //Customised equalizer columns
    private static final String CUSTOM_TITLE = "custom_title";
    private static final String CUSTOM_BAND_LEVELS = "custom_band_levels";
    private static final String CUSTOM_BAND_SEEK_LEVELS = "custom_band_seek_levels";
    private static final String CUSTOM_BASS_SEEK_LEVELS = "custom_bass_seek_levels";
    private static final String CUSTOM_TREBLE_SEEK_LEVELS = "custom_treble_seek_levels";
    // Songs Table Columns names
    private static final String SONG_ID = "song_id";
    private static final String SONG_PATH = "song_path";
    private static final String SONG_TITLE = "song_title";
    private static final String SONG_SUBTITLE = "song_subtitle";
    private static final String ALBUM_NAME = "album_name";
    private static final String ARTIST_NAME = "artist_name";
    private static final String GENRE_NAME = "genre_name";
    private static final String COMPOSER_NAME = "composer_name";
    private static final String YEAR = "year";
    private static final String FAVORITE = "favorite";
    private static final String MOOD = "mood";
    private static final String QUEUE = "queue";
    private static final String EVENT = "event";
    /**
     * Stored in a column named chunk. markAsAudioNote writes TRUE, removeAudioNotes writes FALSE,
     * removeChunk writes the text null, and getChunkModels selects values that contain a hyphen.
     */
    private static final String AUDIO_NOTE = "chunk";
    private static final String DURATION = "duration";
    private static final String VIBRANT_COLOR = "vibrant";
    /**
     * Row state as text: FALSE for the library, TRUE for the bin, DELETED after deleteFromBin.
     * Library queries bind FALSE as an argument rather than inlining it.
     */
    private static final String RECYCLED = "recycled";
    /**
     * Declared TEXT; queries cast it to INTEGER for filtering and ordering, and
     * incrementPlayCountAndUpdateTime parses it with Integer.parseInt.
     */
    private static final String PLAY_COUNT = "count";
    /**
     * Filled once at insert time from getDateTime.
     */
    private static final String DATE_INSERTED = "timestamp";
    /**
     * NULL on insert and set on each play by incrementPlayCountAndUpdateTime, which is what
     * getRecentlyListenedModels relies on to find played songs.
     */
    private static final String DATE_LISTENED = "date_listened";
    /**
     * Holds the last segment of the parent directory as computed by getFolderName.
     */
    private static final String FOLDER = "folder";
    /**
     * The file-name part of the path; performStartUpProcess compares new scans against these names
     * to skip files already stored.
     */
    private static final String SONG_NAMES = "song_names";
    /**
     * TRUE or FALSE text; deleteFavourite checks for TRUE to decide whether the remote favourite
     * must also be removed.
     */
    private static final String FAVORITE_SOCIAL = "favorite_social";
    /**
     * Result of checkMusicFile; addAllSongsToQueue only queues rows holding TRUE here.
     */
    private static final String MUSIC_FILE = "music_file";


    //Playlist type table columns
    private static final String PLAYLIST_TYPE_ID = "playlist_type_id";
    private static final String PLAYLIST_TYPE = "playlist_type";
    /**
     * Text listing song ids, each wrapped in pipe characters, as parsed by getIdFromBlob; for
     * example |3||7| gives ids 3 and 7.
     */
    private static final String PLAYLIST_BLOB = "playlist_blob";

    //Social profile table
    private static final String SOCIAL_PROFILE_USER = "social_user";
    private static final String SOCIAL_PROFILE_USER_ID = "social_profile_id";
    private static final String SOCIAL_PROFILE_USER_NAME = "social_profile_name";
    private static final String SOCIAL_PROFILE_USER_PICTURE = "social_profile_picture";
    private static final String SOCIAL_PROFILE_USER_AUDIO = "social_profile_audio";
    private static final String SOCIAL_PROFILE_USER_STATUS = "social_profile_status";
    private static final String SOCIAL_PROFILE_USER_AVAILABILITY = "social_availability";

    //Social tags table columns
    private static final String SOCIAL_TAGS_CATEGORY = "social_tags_category";
    private static final String SOCIAL_TAGS_NAME = "social_tags_name";
    private static final String SOCIAL_TAGS_DESCRIPTION = "social_tags_description";

    //Chat table
    private static final String CHAT_KEY = "chat_key";

    //Update table
    private static final String UPDATE_KEY = "update_key";


    //Shortcut table columns
    private static final String SHORTCUT_NAME = "shortcut_name";
    private static final String SHORTCUT_TYPE = "shortcut_type";
    private static final String SHORTCUT_CATEGORY_TYPE = "shortcut_category";
    /**
     * INTEGER column that insertShortcut fills through bindString; built-in categories get
     * 99999999 and other shortcuts the caller's image value.
     */
    private static final String SHORTCUT_IMAGE_ID = "shortcut_id";

    /**
     * One row per saved preset keyed by title; no uniqueness constraint, so getCustomEqualizer
     * returns the first row that matches a title.
     */
    private static final String CREATE_TABLE_CUSTOM_EQUALIZER = "CREATE TABLE " + TABLE_CUSTOM_EQUALIZER + "("
            + CUSTOM_TITLE + " TEXT,"
            + CUSTOM_BAND_LEVELS + " TEXT,"
            + CUSTOM_BAND_SEEK_LEVELS + " TEXT,"
            + CUSTOM_BASS_SEEK_LEVELS + " TEXT,"
            + CUSTOM_TREBLE_SEEK_LEVELS + " TEXT)";
    /**
     * Holds the row titled CURRENT_EQUALIZER that createEqualizerTable inserts; every updateEq
     * method matches rows on eq_title.
     */
    private static final String CREATE_TABLE_EQUALIZER = "CREATE TABLE " + TABLE_EQUALIZER + "("
            + EQ_TITLE + " TEXT,"
            + EQ_ENABLED + " TEXT,"
            + EQ_NUM_OF_BANDS + " TEXT,"
            + EQ_BAND_LEVELS + " TEXT,"
            + EQ_BAND_SEEK_LEVELS + " TEXT,"
            + EQ_BASS_STRENGTH + " TEXT,"
            + EQ_BASS_SEEK + " TEXT,"
            + EQ_TREBLE_SEEK + " TEXT,"
            + EQ_PRESET + " TEXT,"
            + EQ_PRESET_REVERB + " TEXT,"
            + EQ_SONG + " TEX,"
            + "T"
            + EQ_SONG_PROGRESS + " TEXT)";
    /**
     * A single row keyed by settings_player = PLAYER_SETTINGS; every update method for settings
     * targets that key.
     */
    private static final String CREATE_TABLE_PLAYER_SETTINGS = "CREATE TABLE " + TABLE_PLAYER_SETTINGS + "("
            + SETTINGS_PLAYER + " TEXT,"
            + SETTINGS_FADE_IN + " INTEGER,"
            + SETTINGS_FADE_OUT + " INTEGER,"
            + SETTINGS_REPEAT_FREQUENCY + " INTEGER,"
            + SETTINGS_AUDIO_FOCUS_LOSS + " INTEGER,"
            + SETTINGS_AUDIO_FOCUS_LOSS_TEMP + " INTEGER,"
            + SETTINGS_HEADSET_PLUGGING + " INTEGER,"
            + SETTINGS_ADVANCED_SLEEP + " INTEGER,"
            + SETTINGS_FILTER + " INTEGER,"
            + SETTINGS_ANIMATIONS + " INTEGER,"
            + SETTINGS_PLAY_STARTUP + " INTEGER,"
            + SETTINGS_NEXT_PREVIOUS + " INTEGER)";
    /**
     * song_id is the INTEGER PRIMARY KEY but is always supplied by the insert methods from list
     * positions, so a repeated id makes executeInsert throw a constraint exception for that row.
     */
    private static final String CREATE_TABLE_METADATA = "CREATE TABLE " + TABLE_METADATA + "("
            + SONG_ID + " INTEGER PRIMARY KEY,"
            + SONG_PATH + " TEXT,"
            + SONG_TITLE + " TEXT,"
            + SONG_SUBTITLE + " TEXT,"
            + ALBUM_NAME + " TEXT,"
            + ARTIST_NAME + " TEXT,"
            + GENRE_NAME + " TEXT,"
            + COMPOSER_NAME + " TEXT,"
            + YEAR + " TEXT,"
            + FAVORITE + " TEXT,"
            + MOOD + " TEXT,"
            + QUEUE + " TEXT, "
            + EVENT + " TEXT, "
            + AUDIO_NOTE + " TEXT, "
            + DURATION + " TEXT, "
            + VIBRANT_COLOR + " INTEGER, "
            + RECYCLED + " TEXT, "
            + PLAY_COUNT + " TEXT, "
            + DATE_INSERTED + " TEXT, "
            + FOLDER + " TEXT,"
            + SONG_NAMES + " TEXT,"
            + DATE_LISTENED + " TEXT,"
            + FAVORITE_SOCIAL + " TEXT,"
            + MUSIC_FILE + " TEXT)";

    /**
     * Pairs a playlist name with its pipe-delimited id text; names stay unique only through the
     * check in insertNewPlaylist.
     */
    private static final String CREATE_TABLE_PLAYLIST_TYPE = "CREATE TABLE " + TABLE_PLAYLIST_TYPE + "("
            + PLAYLIST_TYPE + " TEXT,"
            + PLAYLIST_BLOB + " TEXT)";

    /**
     * Each shortcut row carries a name, a type, an optional category and an image id;
     * getShortcutSongIds turns these back into song ids.
     */
    private static final String CREATE_TABLE_SHORTCUT = "CREATE TABLE " + TABLE_SHORTCUT + "("
            + SHORTCUT_NAME + " TEXT,"
            + SHORTCUT_TYPE + " TEXT,"
            + SHORTCUT_CATEGORY_TYPE + " TEXT, "
            + SHORTCUT_IMAGE_ID + " INTEGER)";

    /**
     * Holds one row whose social_user is LOCAL_USER; the updateLocal methods each change a single
     * column of that row.
     */
    private static final String CREATE_TABLE_SOCIAL_PUBLIC_PROFILE = "CREATE TABLE " + TABLE_SOCIAL_PUBLIC_PROFILE + "("
            + SOCIAL_PROFILE_USER + " TEXT,"
            + SOCIAL_PROFILE_USER_ID + " TEXT,"
            + SOCIAL_PROFILE_USER_NAME + " TEXT,"
            + SOCIAL_PROFILE_USER_PICTURE + " TEXT,"
            + SOCIAL_PROFILE_USER_AUDIO + " TEXT,"
            + SOCIAL_PROFILE_USER_STATUS + " TEXT,"
            + SOCIAL_PROFILE_USER_AVAILABILITY + " TEXT)";

    /**
     * social_tags_description stores the origin marker USER or AUTO that the filtered getters and
     * deleteAutoPreferences select on.
     */
    private static final String CREATE_TABLE_SOCIAL_TAGS = "CREATE TABLE " + TABLE_SOCICAL_TAGS + "("
            + SOCIAL_TAGS_CATEGORY + " TEXT,"
            + SOCIAL_TAGS_NAME + " TEXT,"
            + SOCIAL_TAGS_DESCRIPTION + " TEXT)";

    /**
     * Single-column list of chat keys with no key constraint, so the same key can be stored more
     * than once.
     */
    private static final String CREATE_TABLE_CHAT = "CREATE TABLE " + TABLE_CHAT + "("
            + CHAT_KEY + " TEXT)";

    /**
     * Same shape as the chat table, used for update keys.
     */
    private static final String CREATE_TABLE_UPDATE = "CREATE TABLE " + TABLE_UPDATES + "("
            + UPDATE_KEY + " TEXT)";
    /**
     * Tag shared by the query logging calls.
     */
    private static final String LOG = "DatabaseHelper";

    /**
     * SQLiteOpenHelper opens or creates the file lazily on the first getReadableDatabase or
     * getWritableDatabase call, not here.
     */
    public Song_Repo_Helper(Context context) {
        // With version 1, onUpgrade runs only after this constant is raised in a later build of
        // the app.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Runs once when the database file is first created; it builds no tables, so metadata and the
     * other tables come from performStartUpProcess and the create helpers.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Dropping a table that does not exist is a no-op because of IF EXISTS, so the new file
        // stays empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SONG);
    }

    /**
     * Drops the song, album, artist, composer, genre and playlist tables and reruns onCreate;
     * metadata, settings, equalizer, shortcut and social tables are left as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        Log.w(Song_Repo_Helper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SONG);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ALBUM);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTIST);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPOSER);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_GENRE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST_TYPE);
        // onCreate only drops again, so after an upgrade playlists stay gone until
        // createPlaylistTable is called.
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns the current time as year-month-day hours:minutes:seconds in 24-hour form; the fixed,
     * zero-padded width makes string order match time order.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }


    /**
     * Library songs ordered by title with only id, path, title and duration filled; filterTracks
     * uses the durations from this list.
     */
    public ArrayList<Model_Song> getSongDetails() {
        ArrayList<Model_Song> modelSongs = new ArrayList<Model_Song>();
        String selectQuery = "SELECT * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ?" +
                " ORDER BY " + SONG_TITLE + " ASC";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        // Binding FALSE to the recycled placeholder excludes binned and deleted rows.
        Cursor c = db.rawQuery(selectQuery, new String[]{"FALSE"});
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Model_Song modelSong = new Model_Song();
                modelSong.setSong_id(c.getInt(c.getColumnIndex(SONG_ID)));
                modelSong.setSong_path(c.getString(c.getColumnIndex(SONG_PATH)));
                modelSong.setSongTitle(c.getString(c.getColumnIndex(SONG_TITLE)));
                modelSong.setDuration(c.getString(c.getColumnIndex(DURATION)));
                modelSongs.add(modelSong);
            } while (c.moveToNext());
            // The cursor is closed only inside the branch that found rows.
            c.close();
        }
        return modelSongs;
    }

    // Marks the file's own media entry as a ringtone, or adds one from these values; answers the entry's uri
    public Uri markAsRingtone(Uri uri, String path, ContentValues content) {
        Uri entry = null;
        // Asks MediaStore for the _ID of the row whose DATA column equals the given file path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Builds the item uri by appending the found id to the base uri passed in.
                entry = ContentUris.withAppendedId(uri, cursor.getLong(0));
                ContentValues flags = new ContentValues();
                // Only IS_RINGTONE is written to an existing row; the caller's content values are
                // used only by the insert fallback below.
                flags.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                context.getContentResolver().update(entry, flags, null, null);
            }
            cursor.close();
        }
        // Reached when the cursor is null or no row matched; ContentResolver.insert may itself
        // return null, which is then returned.
        if (entry == null) {
            entry = context.getContentResolver().insert(uri, content);
        }
        return entry;
    }

    /**
     * getReadableDatabase opens the database if it is closed, so this call may open it only to
     * close it again.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Looks the table name up in sqlite_master; DISTINCT gives at most one row, so any count above
     * zero means the table exists. performStartUpProcess uses the answer to choose between a
     * rescan and a first run.
     */
    public boolean isMetaTableExists() {
        Cursor cursor = this.getReadableDatabase().rawQuery(
                "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_METADATA + "'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Same sqlite_master check for the public profile table.
     */
    public boolean isProfileTableExists() {
        Cursor cursor = this.getReadableDatabase().rawQuery(
                "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_SOCIAL_PUBLIC_PROFILE + "'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Same sqlite_master check for the chat table; getStoredChatKeys uses it to create the table
     * on demand.
     */
    public boolean isChatTableExists() {
        Cursor cursor = this.getReadableDatabase().rawQuery(
                "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_CHAT + "'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Same sqlite_master check for the updates table, used by getStoredUpdateKeys.
     */
    public boolean isUpdateTableExists() {
        Cursor cursor = this.getReadableDatabase().rawQuery(
                "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_UPDATES + "'", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Collects distinct album names from library rows; the HashSet removes repeats and gives no
     * order.
     */
    public HashSet<String> getAlbums() {
        HashSet<String> albumHashSet = new HashSet<String>();
        // The != '' test skips the empty string that the insert methods bind for a missing tag;
        // NULL values also fail the comparison in SQL.
        String selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ?" + " AND " +
                ALBUM_NAME + " !=''";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"FALSE"});
        if (c.moveToFirst()) {
            do {
                if (c.getString(c.getColumnIndex(ALBUM_NAME)) != null) {
                    albumHashSet.add(c.getString(c.getColumnIndex(ALBUM_NAME)));
                }
            } while (c.moveToNext());
            c.close();
        }
        return albumHashSet;
    }

    /**
     * Distinct artist names from library rows, built the same way as getAlbums.
     */
    public HashSet<String> getArtists() {
        HashSet<String> artistsHashSet = new HashSet<String>();
        String selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ?" + " AND " +
                ARTIST_NAME + " !=''";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"FALSE"});
        if (c.moveToFirst()) {
            do {
                if (c.getString(c.getColumnIndex(ARTIST_NAME)) != null) {
                    artistsHashSet.add(c.getString(c.getColumnIndex(ARTIST_NAME)));
                }
            } while (c.moveToNext());
            c.close();
        }
        return artistsHashSet;
    }

    /**
     * Distinct composer names from library rows, filtered like getAlbums.
     */
    public HashSet<String> getComposers() {
        HashSet<String> composersHashSet = new HashSet<String>();
        String selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ?" + " AND " +
                COMPOSER_NAME + " !=''";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"FALSE"});
        if (c.moveToFirst()) {
            do {
                if (c.getString(c.getColumnIndex(COMPOSER_NAME)) != null) {
                    composersHashSet.add(c.getString(c.getColumnIndex(COMPOSER_NAME)));
                }

            } while (c.moveToNext());
            c.close();
        }
        return composersHashSet;
    }

    /**
     * Distinct genre names from library rows, filtered like getAlbums.
     */
    public HashSet<String> getGenre() {
        HashSet<String> genreHashSet = new HashSet<String>();
        String selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ?" + " AND " +
                GENRE_NAME + " !=''";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"FALSE"});
        if (c.moveToFirst()) {
            do {
                if (c.getString(c.getColumnIndex(GENRE_NAME)) != null) {
                    genreHashSet.add(c.getString(c.getColumnIndex(GENRE_NAME)));
                }
            } while (c.moveToNext());
            c.close();
        }
        return genreHashSet;
    }

    /**
     * Distinct year strings from library rows; years are compared as text, so a value such as 2001
     * and one with extra characters stay separate entries.
     */
    public HashSet<String> getYears() {
        HashSet<String> yearsHashSet = new HashSet<String>();
        String selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ?" + " AND " +
                YEAR + " !=" + "''";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"FALSE"});
        if (c.moveToFirst()) {
            do {
                if (c.getString(c.getColumnIndex(YEAR)) != null) {
                    yearsHashSet.add(c.getString(c.getColumnIndex(YEAR)));
                }
            } while (c.moveToNext());
            c.close();
        }
        return yearsHashSet;
    }


    /**
     * For each name takes the id and colour of the first matching row, binned rows included; names
     * with no row add nothing, so the result can be shorter than the input and its indices need
     * not line up with the names.
     */
    public ArrayList<Model_ImageValues> getAlbumImageValues(ArrayList<String> albumNames) {
        ArrayList<Model_ImageValues> listModels = new ArrayList<>();
        for (int i = 0; i < albumNames.size(); i++) {
            Model_ImageValues model = new Model_ImageValues();
            String selectQuery = "SELECT " + SONG_ID + " , " + VIBRANT_COLOR + " FROM " + TABLE_METADATA + " WHERE "
                    + ALBUM_NAME + " = ?";
            Log.e(LOG, selectQuery);
            SQLiteDatabase db = this
                    .getReadableDatabase();
            // One query per name, each reading only the first row it returns.
            Cursor c = db.rawQuery(selectQuery, new String[]{albumNames.get(i)});
            if (c.moveToFirst()) {
                model.setSongId(c.getInt(c.getColumnIndex(SONG_ID)));
                model.setVibrantColor(c.getInt(c.getColumnIndex(VIBRANT_COLOR)));
                listModels.add(model);
            }
            c.close();
        }
        return listModels;
    }

    /**
     * Same as getAlbumImageValues keyed on artist; here the model is created only when a row
     * matches.
     */
    public ArrayList<Model_ImageValues> getArtistImageValues(ArrayList<String> artistNames) {
        ArrayList<Model_ImageValues> listModels = new ArrayList<>();
        for (int i = 0; i < artistNames.size(); i++) {
            String selectQuery = "SELECT " + SONG_ID + " , " + VIBRANT_COLOR + " FROM " + TABLE_METADATA + " WHERE "
                    + ARTIST_NAME + " = ?";
            Log.e(LOG, selectQuery);
            SQLiteDatabase db = this
                    .getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, new String[]{artistNames.get(i)});
            if (c.moveToFirst()) {
                Model_ImageValues model = new Model_ImageValues();
                model.setSongId(c.getInt(c.getColumnIndex(SONG_ID)));
                model.setVibrantColor(c.getInt(c.getColumnIndex(VIBRANT_COLOR)));
                listModels.add(model);
            }
            c.close();
        }
        return listModels;
    }

    /**
     * Composer version of getAlbumImageValues.
     */
    public ArrayList<Model_ImageValues> getComposerImageValues(ArrayList<String> composerNames) {
        ArrayList<Model_ImageValues> listModels = new ArrayList<>();
        for (int i = 0; i < composerNames.size(); i++) {
            Model_ImageValues model = new Model_ImageValues();
            String selectQuery = "SELECT " + SONG_ID + " , " + VIBRANT_COLOR + " FROM " + TABLE_METADATA + " WHERE "
                    + COMPOSER_NAME + " = ?";
            Log.e(LOG, selectQuery);
            SQLiteDatabase db = this
                    .getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, new String[]{composerNames.get(i)});
            if (c.moveToFirst()) {
                model.setSongId(c.getInt(c.getColumnIndex(SONG_ID)));
                model.setVibrantColor(c.getInt(c.getColumnIndex(VIBRANT_COLOR)));
                listModels.add(model);
            }
            c.close();
        }
        return listModels;
    }

    /**
     * Genre version of getAlbumImageValues.
     */
    public ArrayList<Model_ImageValues> getGenreImageValues(ArrayList<String> genreNames) {
        ArrayList<Model_ImageValues> listModels = new ArrayList<>();
        for (int i = 0; i < genreNames.size(); i++) {
            Model_ImageValues model = new Model_ImageValues();
            String selectQuery = "SELECT " + SONG_ID + " , " + VIBRANT_COLOR + " FROM " + TABLE_METADATA + " WHERE "
                    + GENRE_NAME + " = ?";
            Log.e(LOG, selectQuery);
            SQLiteDatabase db = this
                    .getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, new String[]{genreNames.get(i)});
            if (c.moveToFirst()) {
                model.setSongId(c.getInt(c.getColumnIndex(SONG_ID)));
                model.setVibrantColor(c.getInt(c.getColumnIndex(VIBRANT_COLOR)));
                listModels.add(model);
            }
            c.close();
        }
        return listModels;
    }

    /**
     * Year version of getAlbumImageValues; years are matched as text.
     */
    public ArrayList<Model_ImageValues> getYearImageValues(ArrayList<String> yearNames) {
        ArrayList<Model_ImageValues> listModels = new ArrayList<>();
        for (int i = 0; i < yearNames.size(); i++) {
            Model_ImageValues model = new Model_ImageValues();
            String selectQuery = "SELECT " + SONG_ID + " , " + VIBRANT_COLOR + " FROM " + TABLE_METADATA + " WHERE "
                    + YEAR + " = ?";
            Log.e(LOG, selectQuery);
            SQLiteDatabase db = this
                    .getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, new String[]{yearNames.get(i)});
            if (c.moveToFirst()) {
                model.setSongId(c.getInt(c.getColumnIndex(SONG_ID)));
                model.setVibrantColor(c.getInt(c.getColumnIndex(VIBRANT_COLOR)));
                listModels.add(model);
            }
            c.close();
        }
        return listModels;
    }

    /**
     * Returns library song ids for one category, ordered by title. value must be null for
     * ALL_SONGS, FAVORITE and QUEUE, whose queries have one placeholder, and non-null for the
     * other types, whose queries have two; SQLite rejects a mismatched argument count.
     */
    public ArrayList<Integer> getCategorySongIds(String value, String type) {
        ArrayList<Integer> songIds = new ArrayList<Integer>();
        String selectQuery = "";
        // type picks the WHERE clause; for the value-based types the first placeholder is the
        // column value and the second the recycled state.
        switch (type) {
            case "ALL_SONGS":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ?" + " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "FOLDERS":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + FOLDER + " = ?" + " AND " + RECYCLED + " = ?"
                        + " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "ALBUM":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + ALBUM_NAME + " = ?" + " AND " + RECYCLED + " = ?"
                        + " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "ARTIST":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + ARTIST_NAME + " = ?" + " AND " + RECYCLED + " = ?"
                        + " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "COMPOSER":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + COMPOSER_NAME + " = ?" + " AND " + RECYCLED + " = ?"
                        + " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "GENRE":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + GENRE_NAME + " = ?" + " AND " + RECYCLED + " = ?"
                        + " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "YEAR":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + YEAR + " = ?" + " AND " + RECYCLED + " = ?"
                        + " ORDER BY " + SONG_TITLE + " ASC";
                break;
            // FAVORITE and QUEUE inline the Y flag, leaving only the recycled placeholder to bind.
            case "FAVORITE":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + FAVORITE + " = 'Y'" + " AND " + RECYCLED + " = ?" +
                        " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "MOOD":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + MOOD + " = ?" + " AND " + RECYCLED + " = ?"
                        + " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "QUEUE":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + QUEUE + " = 'Y'" + " AND " + RECYCLED + " = ?" +
                        " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "EVENT":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + EVENT + " = ?" + " AND " + RECYCLED + " = ?"
                        + " ORDER BY " + SONG_TITLE + " ASC";
                break;

        }
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c;
        // value decides whether one or two arguments are bound, which has to agree with the
        // placeholder count chosen above.
        if (value != null) {
            c = db.rawQuery(selectQuery, new String[]{value, "FALSE"});
        } else {
            c = db.rawQuery(selectQuery, new String[]{"FALSE"});
        }

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                songIds.add(c.getInt(c.getColumnIndex(SONG_ID)));
            } while (c.moveToNext());
            c.close();
        }
        return songIds;
    }

    /**
     * Same type and value rules as getCategorySongIds, but each row becomes a full Model_Metadata,
     * including social favourite state.
     */
    public ArrayList<Model_Metadata> getSongModels(String value, String type) {
        ArrayList<Model_Metadata> songsModelList = new ArrayList<Model_Metadata>();
        String selectQuery = "";
        switch (type) {
            case "ALL_SONGS":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ?" + " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "FOLDERS":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + FOLDER + " = ?" + " AND " + RECYCLED + " = ?"
                        + " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "ALBUM":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + ALBUM_NAME + " = ?" + " AND " + RECYCLED + " = ?"
                        + " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "ARTIST":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + ARTIST_NAME + " = ?" + " AND " + RECYCLED + " = ?"
                        + " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "COMPOSER":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + COMPOSER_NAME + " = ?" + " AND " + RECYCLED + " = ?"
                        + " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "GENRE":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + GENRE_NAME + " = ?" + " AND " + RECYCLED + " = ?"
                        + " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "YEAR":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + YEAR + " = ?" + " AND " + RECYCLED + " = ?"
                        + " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "FAVORITE":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + FAVORITE + " = 'Y'" + " AND " + RECYCLED + " = ?" +
                        " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "MOOD":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + MOOD + " = ?" + " AND " + RECYCLED + " = ?"
                        + " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "QUEUE":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + QUEUE + " = 'Y'" + " AND " + RECYCLED + " = ?" +
                        " ORDER BY " + SONG_TITLE + " ASC";
                break;
            case "EVENT":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + EVENT + " = ?" + " AND " + RECYCLED + " = ?"
                        + " ORDER BY " + SONG_TITLE + " ASC";
                break;

        }
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c;
        if (value != null) {
            c = db.rawQuery(selectQuery, new String[]{value, "FALSE"});
        } else {
            c = db.rawQuery(selectQuery, new String[]{"FALSE"});
        }

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Model_Metadata model = new Model_Metadata();
                model.setSongId(c.getInt(c.getColumnIndex(SONG_ID)));
                model.setSongPath(c.getString(c.getColumnIndex(SONG_PATH)));
                model.setSongTitle(c.getString(c.getColumnIndex(SONG_TITLE)));
                model.setSongSubTitle(c.getString(c.getColumnIndex(SONG_SUBTITLE)));
                model.setAlbum(c.getString(c.getColumnIndex(ALBUM_NAME)));
                model.setArtist(c.getString(c.getColumnIndex(ARTIST_NAME)));
                model.setComposer(c.getString(c.getColumnIndex(COMPOSER_NAME)));
                model.setGenre(c.getString(c.getColumnIndex(GENRE_NAME)));
                model.setYear(c.getString(c.getColumnIndex(YEAR)));
                model.setDuration(c.getString(c.getColumnIndex(DURATION)));
                model.setVibrantColor(c.getInt(c.getColumnIndex(VIBRANT_COLOR)));
                model.setFavorite(c.getString(c.getColumnIndex(FAVORITE)));
                model.setQueued(c.getString(c.getColumnIndex(QUEUE)));
                model.setMood(c.getString(c.getColumnIndex(MOOD)));
                model.setEvent(c.getString(c.getColumnIndex(EVENT)));
                // Play count is stored as text and parsed here; a non-numeric value would throw
                // NumberFormatException, while the insert methods always store 0.
                model.setPlayCount(Integer.parseInt(c.getString(c.getColumnIndex(PLAY_COUNT))));
                model.setDateAdded(c.getString(c.getColumnIndex(DATE_INSERTED)));
                model.setDateListened(c.getString(c.getColumnIndex(DATE_LISTENED)));
                model.setFavoriteSocial(c.getString(c.getColumnIndex(FAVORITE_SOCIAL)));
                // Adding song model to list
                songsModelList.add(model);
                // Logs each title as it is read, so large libraries produce one log line per song.
                Log.e("SONG_TITLE", c.getString(c.getColumnIndex(SONG_TITLE)));
            } while (c.moveToNext());
            c.close();
        }
        return songsModelList;
    }

    /**
     * Library songs that have been played at least once, ordered by title;
     * prepareRecentlyListenedData re-sorts them by date.
     */
    public ArrayList<Model_Metadata> getRecentlyListenedModels() {
        ArrayList<Model_Metadata> songsModelList = new ArrayList<Model_Metadata>();
        String selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ?" +
                " AND " + DATE_LISTENED + " != '" + null + "'" + " ORDER BY " + SONG_TITLE + " ASC";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"FALSE"});

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Model_Metadata model = new Model_Metadata();
                model.setSongId(c.getInt(c.getColumnIndex(SONG_ID)));
                model.setSongPath(c.getString(c.getColumnIndex(SONG_PATH)));
                model.setSongTitle(c.getString(c.getColumnIndex(SONG_TITLE)));
                model.setSongSubTitle(c.getString(c.getColumnIndex(SONG_SUBTITLE)));
                model.setAlbum(c.getString(c.getColumnIndex(ALBUM_NAME)));
                model.setArtist(c.getString(c.getColumnIndex(ARTIST_NAME)));
                model.setComposer(c.getString(c.getColumnIndex(COMPOSER_NAME)));
                model.setGenre(c.getString(c.getColumnIndex(GENRE_NAME)));
                model.setYear(c.getString(c.getColumnIndex(YEAR)));
                model.setDuration(c.getString(c.getColumnIndex(DURATION)));
                model.setVibrantColor(c.getInt(c.getColumnIndex(VIBRANT_COLOR)));
                model.setFavorite(c.getString(c.getColumnIndex(FAVORITE)));
                model.setQueued(c.getString(c.getColumnIndex(QUEUE)));
                model.setMood(c.getString(c.getColumnIndex(MOOD)));
                model.setEvent(c.getString(c.getColumnIndex(EVENT)));
                model.setPlayCount(Integer.parseInt(c.getString(c.getColumnIndex(PLAY_COUNT))));
                model.setDateAdded(c.getString(c.getColumnIndex(DATE_INSERTED)));
                model.setDateListened(c.getString(c.getColumnIndex(DATE_LISTENED)));
                // Adding song model to list
                songsModelList.add(model);
                Log.e("SONG_TITLE", c.getString(c.getColumnIndex(SONG_TITLE)));
            } while (c.moveToNext());
            c.close();
        }
        return songsModelList;
    }

    /**
     * Library songs whose favorite_social is anything other than FALSE, which after
     * setAsSocialFavorite means TRUE; NULL values are also excluded by the comparison.
     */
    public ArrayList<Model_Metadata> getSocialFavoriteModels() {
        ArrayList<Model_Metadata> songsModelList = new ArrayList<Model_Metadata>();
        String selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ?" +
                " AND " + FAVORITE_SOCIAL + " != 'FALSE' ORDER BY " + SONG_TITLE + " ASC";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"FALSE"});

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Model_Metadata model = new Model_Metadata();
                model.setSongId(c.getInt(c.getColumnIndex(SONG_ID)));
                model.setSongPath(c.getString(c.getColumnIndex(SONG_PATH)));
                model.setSongTitle(c.getString(c.getColumnIndex(SONG_TITLE)));
                model.setSongSubTitle(c.getString(c.getColumnIndex(SONG_SUBTITLE)));
                model.setAlbum(c.getString(c.getColumnIndex(ALBUM_NAME)));
                model.setArtist(c.getString(c.getColumnIndex(ARTIST_NAME)));
                model.setComposer(c.getString(c.getColumnIndex(COMPOSER_NAME)));
                model.setGenre(c.getString(c.getColumnIndex(GENRE_NAME)));
                model.setYear(c.getString(c.getColumnIndex(YEAR)));
                model.setDuration(c.getString(c.getColumnIndex(DURATION)));
                model.setVibrantColor(c.getInt(c.getColumnIndex(VIBRANT_COLOR)));
                model.setFavorite(c.getString(c.getColumnIndex(FAVORITE)));
                model.setQueued(c.getString(c.getColumnIndex(QUEUE)));
                model.setMood(c.getString(c.getColumnIndex(MOOD)));
                model.setEvent(c.getString(c.getColumnIndex(EVENT)));
                model.setPlayCount(Integer.parseInt(c.getString(c.getColumnIndex(PLAY_COUNT))));
                model.setDateAdded(c.getString(c.getColumnIndex(DATE_INSERTED)));
                model.setDateListened(c.getString(c.getColumnIndex(DATE_LISTENED)));
                model.setFavoriteSocial(c.getString(c.getColumnIndex(FAVORITE_SOCIAL)));
                // Adding song model to list
                songsModelList.add(model);
                Log.e("SONG_TITLE", c.getString(c.getColumnIndex(SONG_TITLE)));
            } while (c.moveToNext());
            c.close();
        }
        return songsModelList;
    }


    /**
     * One model per distinct folder, carrying the folder name plus the id and colour of the first
     * row met for it, used as a folder tile.
     */
    public ArrayList<Model_Metadata> getFolderGrids() {
        HashSet<String> folderHashSet = new HashSet<String>();
        ArrayList<Model_Metadata> folderModels = new ArrayList<Model_Metadata>();
        // There is no ORDER BY, so which song represents each folder follows SQLite's scan order.
        String selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ?" +
                " ";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"FALSE"});
        if (c.moveToFirst()) {
            do {
                // HashSet.add returns false for a folder already seen, so only the first row per
                // folder creates a model.
                boolean isAdded = folderHashSet.add(c.getString(c.getColumnIndex(FOLDER)));
                if (isAdded) {
                    Model_Metadata model = new Model_Metadata();
                    model.setFolderName(c.getString(c.getColumnIndex(FOLDER)));
                    model.setSongId(c.getInt(c.getColumnIndex(SONG_ID)));
                    model.setVibrantColor(c.getInt(c.getColumnIndex(VIBRANT_COLOR)));
                    folderModels.add(model);
                }


            } while (c.moveToNext());
            c.close();
        }
        return folderModels;
    }


    /**
     * Returns true when the metadata table already existed and only new files were appended, false
     * when it ran the first-time build that creates every table.
     */
    public boolean performStartUpProcess() {
        boolean startupType;
        if (isMetaTableExists()) {
            // File names are read from all rows, binned and deleted ones included, so files
            // already in the bin are not added again.
            ArrayList<String> existingSongs = getMultipleSongNamesList();
            //Do this only if metadata table already exists
            HashSet<String> nonDuplicateSongs = new HashSet<>(existingSongs);

            ArrayList<String> songs = new ArrayList<String>();
            ArrayList<String> albumIds = new ArrayList<String>();
            ArrayList<String> songNames = new ArrayList<String>();
            Uri externalContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            // Reads every audio row from external MediaStore with only album id and data path; no
            // selection or sort order is given.
            Cursor mCursor = context.getContentResolver().query(
                    externalContentUri,
                    new String[]{
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.AudioColumns.DATA},
                    null,
                    null,
                    null);
            while (mCursor.moveToNext()) {
                String songPath = mCursor.getString(mCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                // File name after the last slash, trimmed; for /music/a/Song.mp3 this gives
                // Song.mp3.
                String songName = songPath.substring(songPath.lastIndexOf("/") + 1).trim();

                // Two files with the same name in different folders count as one; only the first
                // met is kept.
                boolean isAdded = nonDuplicateSongs.add(songName);
                if (isAdded) {
                    songNames.add(songName);
                    songs.add(songPath);
                    // A null album id is stored as the marker blank; in this branch the list only
                    // has to be non-empty for the insert step to run.
                    if (mCursor.getString(mCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)) != null) {
                        albumIds.add(mCursor.getString(mCursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                    } else {
                        albumIds.add("blank");
                    }
                }


            }
            mCursor.close();
            // Skips the insert and artwork work when the scan found nothing new.
            if (songs.size() > 0 && albumIds.size() > 0) {
                songs = checkValidSongs(songs);
                // New ids start at the count of stored rows; with 120 rows and 3 new files the ids
                // become 120, 121 and 122.
                insertNewMetadata(songs, existingSongs.size(), songNames);
                // Artwork is saved under the same offset ids so image files and rows line up.
                saveNewOriginalImageToFolder(songs, existingSongs.size());
            }
            startupType = true;
        } else {
            //Do this only if metadata table does not exist
            HashSet<String> nonDuplicateSongs = new HashSet<>();
            ArrayList<String> songs = new ArrayList<String>();
            ArrayList<String> albumId = new ArrayList<String>();
            ArrayList<String> songNames = new ArrayList<String>();
            startupType = false;
            Uri externalContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor mCursor = context.getContentResolver().query(
                    externalContentUri,
                    new String[]{
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.AudioColumns.DATA},
                    null,
                    null,
                    null);
            while (mCursor.moveToNext()) {
                String songPath = mCursor.getString(mCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                String songName = songPath.substring(songPath.lastIndexOf("/") + 1).trim();
                boolean isAdded = nonDuplicateSongs.add(songName);
                if (isAdded) {
                    songs.add(songPath);
                    songNames.add(songName);
                    if (mCursor.getString(mCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)) != null) {
                        albumId.add(mCursor.getString(mCursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                    } else {
                        albumId.add("blank");
                    }
                }


            }
            mCursor.close();
            // Sorts paths by their trimmed file name, the same key songNames is sorted by below,
            // so both lists end in matching order and ids follow alphabetical file-name order.
            Collections.sort(songs, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return a.substring(a.lastIndexOf("/") + 1).trim()
                            .compareTo(b.substring(b.lastIndexOf("/") + 1).trim());
                }
            });
            // Names were deduplicated above, so the natural sort here has no ties that could order
            // the two lists differently.
            Collections.sort(songNames);
            // Progress text is posted on the default EventBus for whoever displays startup status.
            EventBus.getDefault().post(new Events.StartupMessage("Organising metadata"));
            songs = checkValidSongs(songs);
            // insertMetadata drops and recreates the metadata table before inserting.
            insertMetadata(songs, songNames);
            // Each create helper drops and recreates its table, so a first run resets tags,
            // shortcuts, playlists, equalizer, presets and settings to defaults.
            createMusicPreferences();
            EventBus.getDefault().post(new Events.StartupMessage("Enjoy listening with bridaro!"));
            createShortcutTable();
            createPlaylistTable();
            createEqualizerTable();
            createCustomEqualizerTable();
            createSettingsTableAndSetDefaultValues();
        }
        return startupType;
    }

    /**
     * Saves the poster drawable as image 999999 and then extracts embedded art for every stored
     * path, including binned ones.
     */
    public void asyncSaveImages() {
        Bitmap sampleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.poster);
        // The fixed index 999999 is simply the file name under which the poster bitmap is written.
        saveToInternalStorage(999999, sampleBitmap);
        //original image retrieval
        saveOriginalImageToFolder(getMultipleSongPathsList());
    }

    //keep only the paths the metadata retriever can open
    private ArrayList<String> checkValidSongs(ArrayList<String> values) {
        // Returns a new list in input order holding only the paths that setDataSource accepted.
        ArrayList<String> newValues = new ArrayList<String>();
        for (String path : values) {
            try {
                // setDataSource throws a RuntimeException subclass when the file cannot be opened,
                // which drops the path from the result.
                metaRetriever.setDataSource(path);
                newValues.add(path);
            } catch (RuntimeException ex) {
                Log.e("REMOVED+++++", path);
            }
        }
        // A fresh retriever replaces the one left pointing at the last file tried, before the
        // insert loops reuse the field.
        metaRetriever = null;
        metaRetriever = new MediaMetadataRetriever();
        return newValues;
    }

    /**
     * Drops and recreates social_tags, removing all stored music preferences.
     */
    public void createMusicPreferences() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SOCICAL_TAGS);
        db.execSQL(CREATE_TABLE_SOCIAL_TAGS);
    }

    /**
     * Drops and recreates the chat table, removing any stored keys.
     */
    public void createChatKeysTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT);
        db.execSQL(CREATE_TABLE_CHAT);
    }


    /**
     * Creates the chat table first if it is missing, so the read below does not fail on a fresh
     * database.
     */
    public ArrayList<String> getStoredChatKeys() {
        if (!isChatTableExists()) {
            createChatKeysTable();
        }
        ArrayList<String> list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_CHAT;
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                list.add(c.getString(c.getColumnIndex(CHAT_KEY)));
            } while (c.moveToNext());
        }
        return list;
    }

    /**
     * Inserts one key inside its own transaction; bindString throws on a null key, and repeated
     * keys are stored again.
     */
    public void addChatKey(String key) {
        String sql = "INSERT INTO " + TABLE_CHAT + "(" + CHAT_KEY + ")"
                + " values(?)";
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement s = db.compileStatement(sql);
        s.bindString(1, key);
        s.executeInsert();
        s.clearBindings();

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Drops and recreates the updates table, removing any stored keys.
     */
    public void createUpdateKeysTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPDATES);
        db.execSQL(CREATE_TABLE_UPDATE);
    }

    /**
     * Creates the updates table on demand, then returns every stored key in table order.
     */
    public ArrayList<String> getStoredUpdateKeys() {
        if (!isUpdateTableExists()) {
            createUpdateKeysTable();
        }
        ArrayList<String> list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_UPDATES;
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                list.add(c.getString(c.getColumnIndex(UPDATE_KEY)));
            } while (c.moveToNext());
        }
        return list;
    }

    /**
     * Inserts one update key in its own transaction; the rules match addChatKey.
     */
    public void addUpdateKey(String key) {
        String sql = "INSERT INTO " + TABLE_UPDATES + "(" + UPDATE_KEY + ")"
                + " values(?)";
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement s = db.compileStatement(sql);
        s.bindString(1, key);
        s.executeInsert();
        s.clearBindings();

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // Add music preference to database
    public void addMusicPreference(Social_Music_Preferences model) {
        // The model's type goes into the description column, which is where USER and AUTO are
        // matched later.
        String sql = "INSERT INTO " + TABLE_SOCICAL_TAGS + "(" + SOCIAL_TAGS_CATEGORY + ","
                + SOCIAL_TAGS_NAME + "," + SOCIAL_TAGS_DESCRIPTION + ")"
                + " values(?,?,?)";
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement s = db.compileStatement(sql);
        // bindString throws IllegalArgumentException on null, so category, name and type must all
        // be set on the model.
        s.bindString(1, model.getCategory());
        s.bindString(2, model.getCategoryName());
        s.bindString(3, model.getType());

        s.executeInsert();
        s.clearBindings();

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Reads every tag row back into a model, mapping the description column to the model's type.
     */
    public ArrayList<Social_Music_Preferences> getMusicPreferences() {
        ArrayList<Social_Music_Preferences> models = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_SOCICAL_TAGS;
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Social_Music_Preferences model = new Social_Music_Preferences();
                model.setCategory(c.getString(c.getColumnIndex(SOCIAL_TAGS_CATEGORY)));
                model.setCategoryName(c.getString(c.getColumnIndex(SOCIAL_TAGS_NAME)));
                model.setType(c.getString(c.getColumnIndex(SOCIAL_TAGS_DESCRIPTION)));
                models.add(model);
            } while (c.moveToNext());
            c.close();
        }
        return models;
    }

    /**
     * Returns only the names of all tags, in table order, whatever their origin.
     */
    public ArrayList<String> getMusicPreferencesWithOnlyNames() {
        ArrayList<String> models = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_SOCICAL_TAGS;
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                models.add(c.getString(c.getColumnIndex(SOCIAL_TAGS_NAME)));
            } while (c.moveToNext());
            c.close();
        }
        return models;
    }

    /**
     * Tags whose description is USER.
     */
    public ArrayList<Social_Music_Preferences> getUserAddedPreferences() {
        ArrayList<Social_Music_Preferences> models = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_SOCICAL_TAGS + " WHERE " + SOCIAL_TAGS_DESCRIPTION + " = ?";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"USER"});
        if (c.moveToFirst()) {
            do {
                Social_Music_Preferences model = new Social_Music_Preferences();
                model.setCategory(c.getString(c.getColumnIndex(SOCIAL_TAGS_CATEGORY)));
                model.setCategoryName(c.getString(c.getColumnIndex(SOCIAL_TAGS_NAME)));
                model.setType(c.getString(c.getColumnIndex(SOCIAL_TAGS_DESCRIPTION)));
                models.add(model);
            } while (c.moveToNext());
            c.close();
        }
        return models;
    }

    /**
     * Tags whose description is AUTO; deleteAutoPreferences removes exactly this set.
     */
    public ArrayList<Social_Music_Preferences> getAutoGeneratedPreferences() {
        ArrayList<Social_Music_Preferences> models = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_SOCICAL_TAGS + " WHERE " + SOCIAL_TAGS_DESCRIPTION + " = ?";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"AUTO"});
        if (c.moveToFirst()) {
            do {
                Social_Music_Preferences model = new Social_Music_Preferences();
                model.setCategory(c.getString(c.getColumnIndex(SOCIAL_TAGS_CATEGORY)));
                model.setCategoryName(c.getString(c.getColumnIndex(SOCIAL_TAGS_NAME)));
                model.setType(c.getString(c.getColumnIndex(SOCIAL_TAGS_DESCRIPTION)));
                models.add(model);
            } while (c.moveToNext());
            c.close();
        }
        return models;
    }

    /**
     * Resets the profile table and seeds the LOCAL_USER row the update methods look for.
     */
    public void createSocialPublicProfile() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SOCIAL_PUBLIC_PROFILE);
        db.execSQL(CREATE_TABLE_SOCIAL_PUBLIC_PROFILE);
        insertDefaultPublicProfile();
    }

    /**
     * Writes the LOCAL_USER key with every other column NULL; calling it twice leaves two
     * LOCAL_USER rows, and each update then changes both.
     */
    public void insertDefaultPublicProfile() {
        String sql = "INSERT INTO " + TABLE_SOCIAL_PUBLIC_PROFILE + "(" +
                SOCIAL_PROFILE_USER + ","
                + SOCIAL_PROFILE_USER_ID + ","
                + SOCIAL_PROFILE_USER_NAME + ","
                + SOCIAL_PROFILE_USER_PICTURE + ","
                + SOCIAL_PROFILE_USER_AUDIO + ","
                + SOCIAL_PROFILE_USER_STATUS + ","
                + SOCIAL_PROFILE_USER_AVAILABILITY + ")"
                + " values(?,?,?,?,?,?,?)";
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement s = db.compileStatement(sql);
        s.bindString(1, "LOCAL_USER");
        s.bindNull(2);
        s.bindNull(3);
        s.bindNull(4);
        s.bindNull(5);
        s.bindNull(6);
        s.bindNull(7);
        s.executeInsert();
        s.clearBindings();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the number of rows changed, which is 0 when no LOCAL_USER row exists.
     */
    public int updateLocalUserID(String userId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SOCIAL_PROFILE_USER_ID, userId);

        // updating row
        return db.update(TABLE_SOCIAL_PUBLIC_PROFILE, values, SOCIAL_PROFILE_USER + " = ?",
                new String[]{"LOCAL_USER"});
    }

    /**
     * Sets the profile name on the LOCAL_USER row; returns the rows changed.
     */
    public int updateLocalUserName(String userName) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SOCIAL_PROFILE_USER_NAME, userName);

        // updating row
        return db.update(TABLE_SOCIAL_PUBLIC_PROFILE, values, SOCIAL_PROFILE_USER + " = ?",
                new String[]{"LOCAL_USER"});
    }

    /**
     * Sets the picture value on the LOCAL_USER row; returns the rows changed.
     */
    public int updateLocalPicture(String picture) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SOCIAL_PROFILE_USER_PICTURE, picture);

        // updating row
        return db.update(TABLE_SOCIAL_PUBLIC_PROFILE, values, SOCIAL_PROFILE_USER + " = ?",
                new String[]{"LOCAL_USER"});
    }

    /**
     * Sets the audio value on the LOCAL_USER row; returns the rows changed.
     */
    public int updateLocalAudio(String audio) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SOCIAL_PROFILE_USER_AUDIO, audio);

        // updating row
        return db.update(TABLE_SOCIAL_PUBLIC_PROFILE, values, SOCIAL_PROFILE_USER + " = ?",
                new String[]{"LOCAL_USER"});
    }

    /**
     * Sets the status text on the LOCAL_USER row; returns the rows changed.
     */
    public int updateLocalStatus(String status) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SOCIAL_PROFILE_USER_STATUS, status);

        // updating row
        return db.update(TABLE_SOCIAL_PUBLIC_PROFILE, values, SOCIAL_PROFILE_USER + " = ?",
                new String[]{"LOCAL_USER"});
    }

    /**
     * Sets the availability text on the LOCAL_USER row; returns the rows changed.
     */
    public int updateLocalAvailability(String availability) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SOCIAL_PROFILE_USER_AVAILABILITY, availability);

        // updating row
        return db.update(TABLE_SOCIAL_PUBLIC_PROFILE, values, SOCIAL_PROFILE_USER + " = ?",
                new String[]{"LOCAL_USER"});
    }

    /**
     * Reads the profile table into one model; with several rows each overwrites the last, and an
     * empty table returns the model unfilled.
     */
    public Model_Local_User getSocialPublicProfile() {
        Model_Local_User model = new Model_Local_User();
        String selectQuery = "SELECT * FROM " + TABLE_SOCIAL_PUBLIC_PROFILE;
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                // removeFavoriteInFirebase and deleteMediaFromFireBase build remote paths from the
                // user id read here.
                model.setUserId(c.getString(c.getColumnIndex(SOCIAL_PROFILE_USER_ID)));
                model.setUserName(c.getString(c.getColumnIndex(SOCIAL_PROFILE_USER_NAME)));
                model.setUserPicture(c.getString(c.getColumnIndex(SOCIAL_PROFILE_USER_PICTURE)));
                model.setUserAudio(c.getString(c.getColumnIndex(SOCIAL_PROFILE_USER_AUDIO)));
                model.setUserStatus(c.getString(c.getColumnIndex(SOCIAL_PROFILE_USER_STATUS)));
                model.setAvailability(c.getString(c.getColumnIndex(SOCIAL_PROFILE_USER_AVAILABILITY)));
            } while (c.moveToNext());
            c.close();
        }
        return model;
    }

    /**
     * Resets the settings table and inserts the single default row.
     */
    public void createSettingsTableAndSetDefaultValues() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYER_SETTINGS);
        db.execSQL(CREATE_TABLE_PLAYER_SETTINGS);
        insertDefaultSettings();
    }

    // Add Settings to database
    public void insertDefaultSettings() {
        // The 12 values are bound as text into INTEGER columns; SQLite's integer affinity stores
        // numeric text such as 500 as an integer.
        String sql = "INSERT INTO " + TABLE_PLAYER_SETTINGS + "(" +
                SETTINGS_PLAYER + ","
                + SETTINGS_FADE_IN + ","
                + SETTINGS_FADE_OUT + ","
                + SETTINGS_REPEAT_FREQUENCY + ","
                + SETTINGS_AUDIO_FOCUS_LOSS + ","
                + SETTINGS_AUDIO_FOCUS_LOSS_TEMP + ","
                + SETTINGS_HEADSET_PLUGGING + ","
                + SETTINGS_ADVANCED_SLEEP + ","
                + SETTINGS_FILTER + ","
                + SETTINGS_ANIMATIONS + ","
                + SETTINGS_PLAY_STARTUP + ","
                + SETTINGS_NEXT_PREVIOUS + ")"
                + " values(?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement s = db.compileStatement(sql);
        s.bindString(1, "PLAYER_SETTINGS");
        // Defaults: fade in and out 500, repeat frequency 4, advanced sleep 20, filter 1,
        // next/previous 1, and 0 for the audio focus, headset, animations and startup settings.
        s.bindString(2, "500");
        s.bindString(3, "500");
        s.bindString(4, "4");
        s.bindString(5, "0");
        s.bindString(6, "0");
        s.bindString(7, "0");
        s.bindString(8, "20");
        s.bindString(9, "1");
        s.bindString(10, "0");
        s.bindString(11, "0");
        s.bindString(12, "1");
        s.executeInsert();
        s.clearBindings();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Loads the settings row into a model; if the query throws, the five default tables are
     * rebuilt and queried again.
     */
    public Model_Settings getPlayerSettings() {
        Model_Settings model = new Model_Settings();
        String selectQuery = "SELECT * FROM " + TABLE_PLAYER_SETTINGS;
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c;
        try {
            c = db.rawQuery(selectQuery, null);
        } catch (SQLiteException ex) {
            // This recovery also wipes shortcuts, playlists, the current equalizer and saved
            // presets, since every helper drops its table first.
            createShortcutTable();
            createPlaylistTable();
            createEqualizerTable();
            createCustomEqualizerTable();
            createSettingsTableAndSetDefaultValues();
            c = db.rawQuery(selectQuery, null);
        }
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                // getInt reads the stored integer values; with more than one row the last row read
                // wins.
                model.setFadeInDuration(c.getInt(c.getColumnIndex(SETTINGS_FADE_IN)));
                model.setFadeOutDuration(c.getInt(c.getColumnIndex(SETTINGS_FADE_OUT)));
                model.setRepeatFrequency(c.getInt(c.getColumnIndex(SETTINGS_REPEAT_FREQUENCY)));
                model.setAudioFocusLoss(c.getInt(c.getColumnIndex(SETTINGS_AUDIO_FOCUS_LOSS)));
                model.setAudioFocusLossTemp(c.getInt(c.getColumnIndex(SETTINGS_AUDIO_FOCUS_LOSS_TEMP)));
                model.setHeadSetPlugging(c.getInt(c.getColumnIndex(SETTINGS_HEADSET_PLUGGING)));
                model.setAdvancedSleep(c.getInt(c.getColumnIndex(SETTINGS_ADVANCED_SLEEP)));
                model.setFilterTracks(c.getInt(c.getColumnIndex(SETTINGS_FILTER)));
                model.setAnimations(c.getInt(c.getColumnIndex(SETTINGS_ANIMATIONS)));
                model.setStartupPlay(c.getInt(c.getColumnIndex(SETTINGS_PLAY_STARTUP)));
                model.setNextPrevious(c.getInt(c.getColumnIndex(SETTINGS_NEXT_PREVIOUS)));
            } while (c.moveToNext());
            c.close();
        }
        return model;
    }


    /**
     * Drops and recreates the playlist table, removing every playlist.
     */
    public void createPlaylistTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST_TYPE);
        db.execSQL(CREATE_TABLE_PLAYLIST_TYPE);
    }

    /**
     * Adds a playlist only when its name is not already stored, and posts a snackbar message on
     * EventBus in both outcomes.
     */
    public void insertNewPlaylist(Model_Playlist playlist) {
        ArrayList<String> existingNames = getPlaylistNames();
        if (!existingNames.contains(playlist.getPlaylistName())) {
            String sql = "INSERT INTO " + TABLE_PLAYLIST_TYPE + "(" + PLAYLIST_TYPE + ","
                    + PLAYLIST_BLOB + ")"
                    + " values(?,?)";
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement(sql);
            // A null name leaves parameter 1 unbound, which SQLite stores as NULL.
            if (playlist.getPlaylistName() != null) {
                statement.bindString(1, playlist.getPlaylistName());
            }
            // A null blob is stored as an empty string, which getIdFromBlob turns into an empty id
            // list.
            if (playlist.getPlaylistBlob() == null) {
                statement.bindString(2, "");
            } else {
                statement.bindString(2, playlist.getPlaylistBlob());
            }

            statement.executeInsert();
            statement.clearBindings();

            db.setTransactionSuccessful();
            db.endTransaction();
            EventBus.getDefault().post(new Events.SnackBarMessage("Add tracks to the newly created " + playlist.getPlaylistName()));
        } else {
            EventBus.getDefault().post(new Events.SnackBarMessage("Playlist title already exists"));
        }
    }

    /**
     * Replaces the id text of the playlist with this name; String.valueOf turns a null name into
     * the text null, which then matches no row.
     */
    public int updatePlaylistBlob(Model_Playlist model) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PLAYLIST_BLOB, model.getPlaylistBlob());

        // updating row
        return db.update(TABLE_PLAYLIST_TYPE, values, PLAYLIST_TYPE + " = ?",
                new String[]{String.valueOf(model.getPlaylistName())});
    }


    /**
     * Every playlist with its name and id text, in table order.
     */
    public ArrayList<Model_Playlist> getPlaylists() {
        ArrayList<Model_Playlist> modelList = new ArrayList<Model_Playlist>();
        String selectQuery = "SELECT * FROM " + TABLE_PLAYLIST_TYPE;
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Model_Playlist model = new Model_Playlist();
                model.setPlaylistName(c.getString(c.getColumnIndex(PLAYLIST_TYPE)));
                model.setPlaylistBlob(c.getString(c.getColumnIndex(PLAYLIST_BLOB)));
                modelList.add(model);
            } while (c.moveToNext());
            c.close();
        }
        return modelList;
    }

    /**
     * insertNewPlaylist calls this to test a name before inserting.
     */
    public ArrayList<String> getPlaylistNames() {
        ArrayList<String> modelList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_PLAYLIST_TYPE;
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {

                modelList.add(c.getString(c.getColumnIndex(PLAYLIST_TYPE)));

            } while (c.moveToNext());
            c.close();
        }
        return modelList;
    }


    /**
     * Never returns null; an unknown name gives a model with no fields set.
     */
    public Model_Playlist getSinglePlaylist(String playlistName) {
        Model_Playlist model = new Model_Playlist();
        String selectQuery = "SELECT * FROM " + TABLE_PLAYLIST_TYPE + " WHERE " + PLAYLIST_TYPE + " = ?";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{playlistName});
        if (c.moveToFirst()) {
            model.setPlaylistName(c.getString(c.getColumnIndex(PLAYLIST_TYPE)));
            model.setPlaylistBlob(c.getString(c.getColumnIndex(PLAYLIST_BLOB)));
            c.close();
        }
        return model;
    }

    /**
     * Drops and recreates the preset table, removing every saved preset.
     */
    public void createCustomEqualizerTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOM_EQUALIZER);
        db.execSQL(CREATE_TABLE_CUSTOM_EQUALIZER);
    }

    /**
     * Inserts a preset without checking for an existing title; bindString throws if any of the
     * five model values is null.
     */
    public void insertCustomEqualiser(Model_Current_Equalizer equalizer) {
        String sql = "INSERT INTO " + TABLE_CUSTOM_EQUALIZER + "(" + CUSTOM_TITLE + ","
                + CUSTOM_BAND_LEVELS + "," + CUSTOM_BAND_SEEK_LEVELS + ","
                + CUSTOM_BASS_SEEK_LEVELS + "," + CUSTOM_TREBLE_SEEK_LEVELS + ")"
                + " values(?,?,?,?,?)";
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, equalizer.getTitle());
        statement.bindString(2, equalizer.getBandLevels());
        statement.bindString(3, equalizer.getBandSeekLevels());
        statement.bindString(4, equalizer.getBassSeek());
        statement.bindString(5, equalizer.getTrebleSeek());

        statement.executeInsert();
        statement.clearBindings();

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Preset titles in table order, repeats included.
     */
    public ArrayList<String> getCustomEffectNames() {
        ArrayList<String> modelList = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM " + TABLE_CUSTOM_EQUALIZER;
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                modelList.add(c.getString(c.getColumnIndex(CUSTOM_TITLE)));
            } while (c.moveToNext());
            c.close();
        }
        return modelList;
    }

    /**
     * Recreates the equalizer table and inserts its default CURRENT_EQUALIZER row.
     */
    public void createEqualizerTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EQUALIZER);
        db.execSQL(CREATE_TABLE_EQUALIZER);
        insertEqualizer(new Model_Current_Equalizer());
    }

    // Add default equalizer row to database
    public void insertEqualizer(Model_Current_Equalizer equalizer) {
        // eq_song_progress is not in this column list, so it stays NULL on the default row.
        String sql = "INSERT INTO " + TABLE_EQUALIZER + "(" +
                EQ_TITLE + ","
                + EQ_ENABLED + ","
                + EQ_NUM_OF_BANDS + ","
                + EQ_BAND_LEVELS + ","
                + EQ_BAND_SEEK_LEVELS + ","
                + EQ_BASS_STRENGTH + ","
                + EQ_BASS_SEEK + ","
                + EQ_TREBLE_SEEK + ","
                + EQ_PRESET + ","
                + EQ_PRESET_REVERB + ","
                + EQ_SONG + ")"
                + " values(?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(sql);
        // The fixed title CURRENT_EQUALIZER is the key that callers pass to the updateEq methods.
        statement.bindString(1, "CURRENT_EQUALIZER");
        // Defaults are disabled (N), reverb preset None, and the text 0 for every other column.
        statement.bindString(2, "N");
        statement.bindString(3, "0");
        statement.bindString(4, "0");
        statement.bindString(5, "0");
        statement.bindString(6, "0");
        statement.bindString(7, "0");
        statement.bindString(8, "0");
        statement.bindString(9, "0");
        statement.bindString(10, "None");
        statement.bindString(11, "0");
        statement.executeInsert();
        statement.clearBindings();
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Each updateEq method sets one column on rows matching the title and returns the count; with
     * the default table and title CURRENT_EQUALIZER that count is 1.
     */
    public int updateEqEnabled(String title, String value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(EQ_ENABLED, value);

        // updating row
        return db.update(TABLE_EQUALIZER, values, EQ_TITLE + " = ?",
                new String[]{String.valueOf(title)});
    }

    /**
     * Number of bands stored as text, like every equalizer value.
     */
    public int updateEqNumberOfBands(String title, String value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(EQ_NUM_OF_BANDS, value);

        // updating row
        return db.update(TABLE_EQUALIZER, values, EQ_TITLE + " = ?",
                new String[]{String.valueOf(title)});
    }


    /**
     * Band levels are one text value; how the levels are packed into it is up to the caller.
     */
    public int updateEqBandLevel(String title, String value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(EQ_BAND_LEVELS, value);

        // updating row
        return db.update(TABLE_EQUALIZER, values, EQ_TITLE + " = ?",
                new String[]{String.valueOf(title)});
    }

    /**
     * Band seek positions, stored as a single text value.
     */
    public int updateEqBandSeekLevel(String title, String value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(EQ_BAND_SEEK_LEVELS, value);

        // updating row
        return db.update(TABLE_EQUALIZER, values, EQ_TITLE + " = ?",
                new String[]{String.valueOf(title)});
    }


    /**
     * Bass strength on the row matching the title.
     */
    public int updateEqBassStrength(String title, String value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(EQ_BASS_STRENGTH, value);

        // updating row
        return db.update(TABLE_EQUALIZER, values, EQ_TITLE + " = ?",
                new String[]{String.valueOf(title)});
    }

    /**
     * Bass seek position on the row matching the title.
     */
    public int updateEqBassSeek(String title, String value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(EQ_BASS_SEEK, value);

        // updating row
        return db.update(TABLE_EQUALIZER, values, EQ_TITLE + " = ?",
                new String[]{String.valueOf(title)});
    }


    /**
     * Treble seek position on the row matching the title.
     */
    public int updateEqTrebleSeek(String title, String value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(EQ_TREBLE_SEEK, value);

        // updating row
        return db.update(TABLE_EQUALIZER, values, EQ_TITLE + " = ?",
                new String[]{String.valueOf(title)});
    }

    /**
     * Preset value on the row matching the title.
     */
    public int updateEqPreset(String title, String value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(EQ_PRESET, value);

        // updating row
        return db.update(TABLE_EQUALIZER, values, EQ_TITLE + " = ?",
                new String[]{String.valueOf(title)});
    }

    /**
     * Reverb preset value on the row matching the title.
     */
    public int updateEqPresetReverb(String title, String value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(EQ_PRESET_REVERB, value);

        // updating row
        return db.update(TABLE_EQUALIZER, values, EQ_TITLE + " = ?",
                new String[]{String.valueOf(title)});
    }

    /**
     * Copies the four level values of the first preset with this title; the title itself is not
     * copied, and a missing title returns an unfilled model.
     */
    public Model_Current_Equalizer getCustomEqualizer(String value) {
        Model_Current_Equalizer model = new Model_Current_Equalizer();
        String selectQuery = "SELECT  * FROM " + TABLE_CUSTOM_EQUALIZER + " WHERE " + CUSTOM_TITLE + " = ?";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{value});
        if (c.moveToFirst()) {
            model.setBandLevels(c.getString(c.getColumnIndex(CUSTOM_BAND_LEVELS)));
            model.setBandSeekLevels(c.getString(c.getColumnIndex(CUSTOM_BAND_SEEK_LEVELS)));
            model.setBassSeek(c.getString(c.getColumnIndex(CUSTOM_BASS_SEEK_LEVELS)));
            model.setTrebleSeek(c.getString(c.getColumnIndex(CUSTOM_TREBLE_SEEK_LEVELS)));
            c.close();
        }
        return model;
    }

    /**
     * Reads the first equalizer row, rebuilding all default tables first when the query throws.
     */
    public Model_Current_Equalizer getCurrentEqualizer() {
        Model_Current_Equalizer model = new Model_Current_Equalizer();
        String selectQuery = "SELECT  * FROM " + TABLE_EQUALIZER;
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c;
        try {
            c = db.rawQuery(selectQuery, null);
        } catch (SQLiteException ex) {
            // The rebuild resets settings, shortcuts, playlists and presets as well as the
            // equalizer.
            createShortcutTable();
            createPlaylistTable();
            createEqualizerTable();
            createCustomEqualizerTable();
            createSettingsTableAndSetDefaultValues();
            c = db.rawQuery(selectQuery, null);
        }
        if (c.moveToFirst()) {
            model.setEnabled(c.getString(c.getColumnIndex(EQ_ENABLED)));
            model.setNumberOfBands(c.getString(c.getColumnIndex(EQ_NUM_OF_BANDS)));
            model.setBandLevels(c.getString(c.getColumnIndex(EQ_BAND_LEVELS)));
            model.setBandSeekLevels(c.getString(c.getColumnIndex(EQ_BAND_SEEK_LEVELS)));
            model.setBassStrength(c.getString(c.getColumnIndex(EQ_BASS_STRENGTH)));
            model.setBassSeek(c.getString(c.getColumnIndex(EQ_BASS_SEEK)));
            model.setTrebleSeek(c.getString(c.getColumnIndex(EQ_TREBLE_SEEK)));
            model.setPreset(c.getString(c.getColumnIndex(EQ_PRESET)));
            model.setPresetReverb(c.getString(c.getColumnIndex(EQ_PRESET_REVERB)));
            c.close();
        }
        return model;
    }

    /**
     * Drops and recreates the shortcut table, removing every shortcut.
     */
    public void createShortcutTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHORTCUT);
        db.execSQL(CREATE_TABLE_SHORTCUT);
    }

    /**
     * Stores a shortcut; name and type go through bindString, so both must be non-null.
     */
    public void insertShortcut(Model_Shortcut shortcut) {
        String sql = "INSERT INTO " + TABLE_SHORTCUT + "(" + SHORTCUT_NAME + ","
                + SHORTCUT_TYPE + "," + SHORTCUT_CATEGORY_TYPE + "," + SHORTCUT_IMAGE_ID + ")"
                + " values(?,?,?,?)";
        String category = shortcut.getShortcutCategoryType();
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, shortcut.getShortcutName());
        statement.bindString(2, shortcut.getShortcutType());

        // A null category is stored as SQL NULL, which getShortcutSongIds treats as a single-song
        // shortcut.
        if (shortcut.getShortcutCategoryType() != null) {
            statement.bindString(3, category);
        } else {
            statement.bindNull(3);
        }

        if (category != null) {
            // These category values name built-in lists, which all share the fixed image id
            // 99999999 instead of the caller's value.
            if (category.equals("Top 20")
                    || category.equals("USER")
                    || category.equals("Recently listened")
                    || category.equals("FAVORITE")
                    || category.equals("QUEUE")
                    || category.equals("ALL_SONGS")
                    || category.equals("Recently added")
                    || category.equals("FREQUENTS")
                    || category.equals("MOOD")
                    || category.equals("EVENT")) {
                statement.bindString(4, "99999999");
            } else {
                statement.bindString(4, shortcut.getShortcutImageValue());
            }
        } else {
            // Without a category the caller's image value is used as given.
            statement.bindString(4, shortcut.getShortcutImageValue());
        }

        statement.executeInsert();
        statement.clearBindings();

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * All shortcuts in table order, rebuilding the default tables first when the query throws.
     */
    public ArrayList<Model_Shortcut> getShortcuts() {
        ArrayList<Model_Shortcut> modelList = new ArrayList<Model_Shortcut>();
        String selectQuery = "SELECT  * FROM " + TABLE_SHORTCUT;
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c;
        try {
            c = db.rawQuery(selectQuery, null);
        } catch (SQLiteException ex) {
            createShortcutTable();
            createPlaylistTable();
            createEqualizerTable();
            createCustomEqualizerTable();
            createSettingsTableAndSetDefaultValues();
            c = db.rawQuery(selectQuery, null);
        }

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Model_Shortcut model = new Model_Shortcut();
                model.setShortcutName(c.getString(c.getColumnIndex(SHORTCUT_NAME)));
                model.setShortcutType(c.getString(c.getColumnIndex(SHORTCUT_TYPE)));
                model.setShortcutCategoryType(c.getString(c.getColumnIndex(SHORTCUT_CATEGORY_TYPE)));
                // The image id column is read back as a string, so 99999999 returns as that text.
                model.setShortcutImageValue(c.getString(c.getColumnIndex(SHORTCUT_IMAGE_ID)));
                modelList.add(model);
            } while (c.moveToNext());
            c.close();
        }
        return modelList;
    }

    /**
     * True when any shortcut has this exact name; duplicates are not distinguished.
     */
    public boolean isShortcut(String value) {
        String selectQuery = "SELECT  * FROM " + TABLE_SHORTCUT + " WHERE " + SHORTCUT_NAME + " = ?";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{value});
        boolean isShortcut;

        if (c.moveToFirst()) {
            isShortcut = true;
        } else {
            isShortcut = false;
        }
        c.close();
        return isShortcut;
    }

    /**
     * Removes every shortcut with this name.
     */
    public void deleteShortcut(String keyValue) {
        SQLiteDatabase db = this.getReadableDatabase();
        String whereClause = SHORTCUT_NAME + "=?";
        String[] whereArgs = new String[]{String.valueOf(keyValue)};
        db.delete(TABLE_SHORTCUT, whereClause, whereArgs);
    }


    /**
     * Rebuilds the metadata table from scratch in one transaction; each row's id is its index in
     * filePaths, and songNames must be parallel to filePaths.
     */
    public void insertMetadata(ArrayList<String> filePaths, ArrayList<String> songNames) {
        String sql = "INSERT INTO " + TABLE_METADATA + "(" + SONG_ID + ","
                + SONG_PATH + "," + SONG_TITLE + ","
                + SONG_SUBTITLE + ","
                + ALBUM_NAME + "," + ARTIST_NAME + ","
                + GENRE_NAME + "," + COMPOSER_NAME + ","
                + YEAR + "," + FAVORITE + ","
                + MOOD + "," + QUEUE + ","
                + EVENT + ","
                + AUDIO_NOTE + "," + DURATION + ","
                + VIBRANT_COLOR + "," + RECYCLED + ","
                + PLAY_COUNT + "," + DATE_INSERTED + ","
                + FOLDER + "," + SONG_NAMES + "," + DATE_LISTENED + ","
                + FAVORITE_SOCIAL + "," + MUSIC_FILE + ")"
                + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteDatabase db = this.getWritableDatabase();
        // Dropping the table discards all stored favourites, queue, bin state, play counts and
        // colours before the new rows go in.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_METADATA);
        db.execSQL(CREATE_TABLE_METADATA);
        db.beginTransaction();
        for (int i = 0; i < filePaths.size(); i++) {
            Log.e("FILEPATH", filePaths.get(i));
            // Points the shared retriever at this file; prepareTitleData, prepareSubTitleData,
            // prepareDuration and the tag reads below all depend on it.
            metaRetriever.setDataSource(filePaths.get(i));
            SQLiteStatement statement = db.compileStatement(sql);
            // Id equals the loop index, so the first path gets 0.
            statement.bindLong(1, i);
            String filepath = filePaths.get(i);
            if (filepath != null) {
                statement.bindString(2, filepath);
            } else {
                statement.bindNull(2);
            }
            // prepareTitleData falls back to the capitalised file name when the title tag is
            // missing.
            String title = prepareTitleData(filePaths.get(i));
            if (title != null) {
                title = title.trim();
                statement.bindString(3, title);
            } else {
                // title is kept as an empty string so checkMusicFile can run its text tests on it.
                title = "";
                statement.bindString(3, "");
            }
            String subTitle = prepareSubTitleData(filePaths.get(i));
            if (subTitle != null) {
                subTitle = subTitle.trim();
                statement.bindString(4, subTitle);
            } else {
                statement.bindString(4, "");
            }
            // Missing tags are stored as empty strings, which is why the category getters filter
            // with != ''.
            String album = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            if (album != null) {
                album = album.trim();
                statement.bindString(5, album);
            } else {
                statement.bindString(5, "");
            }
            String artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (artist != null) {
                artist = artist.trim();
                statement.bindString(6, artist);
            } else {
                statement.bindString(6, "");
            }
            String genre = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            if (genre != null) {
                genre = genre.trim();
                statement.bindString(7, genre);
            } else {
                statement.bindString(7, "");
            }
            String composer = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
            if (composer != null) {
                composer = composer.trim();
                statement.bindString(8, composer);
            } else {
                statement.bindString(8, "");
            }
            String year = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            if (year != null) {
                year = year.trim();
                statement.bindString(9, year);
            } else {
                statement.bindString(9, "");
            }
            // favorite, mood, queue and event all start as N.
            statement.bindString(10, "N");
            statement.bindString(11, "N");
            statement.bindString(12, "N");
            statement.bindString(13, "N");

            // The chunk column starts as SQL NULL, matched neither by = 'TRUE' nor by LIKE '%-%'.
            statement.bindNull(14);
            // prepareDuration returns 99:59 when the duration tag cannot be parsed.
            String duration = prepareDuration();
            if (duration != null) {
                statement.bindString(15, duration);
            } else {
                statement.bindString(15, "--:--");
            }
            // The colour stored until an artwork palette supplies a real one, written as the
            // decimal text of the parsed int.
            statement.bindString(16, "" + Color.parseColor("#7e7e7e"));
            statement.bindString(17, "FALSE");
            statement.bindString(18, "0");
            // Date added is the insert time of the whole batch to the second.
            statement.bindString(19, getDateTime());
            // getFolderName gives the name of the file's parent folder.
            statement.bindString(20, getFolderName(filepath));
            statement.bindString(21, songNames.get(i));
            // date_listened starts NULL so the song is absent from recently listened until first
            // played.
            statement.bindNull(22);
            // favorite_social starts as FALSE.
            statement.bindString(23, "FALSE");
            // checkMusicFile receives the trimmed title, the path and the formatted duration.
            statement.bindString(24, checkMusicFile(title, filepath, duration));

            statement.executeInsert();
            statement.clearBindings();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Appends rows for new files without touching existing ones; ids run from previousSize, and
     * each row is wrapped in try so one failing file does not stop the batch.
     */
    public void insertNewMetadata(ArrayList<String> filePaths, int previousSize, ArrayList<String> songNames) {
        String sql = "INSERT INTO " + TABLE_METADATA + "(" + SONG_ID + ","
                + SONG_PATH + "," + SONG_TITLE + ","
                + SONG_SUBTITLE + ","
                + ALBUM_NAME + "," + ARTIST_NAME + ","
                + GENRE_NAME + "," + COMPOSER_NAME + ","
                + YEAR + "," + FAVORITE + ","
                + MOOD + "," + QUEUE + ","
                + EVENT + ","
                + AUDIO_NOTE + "," + DURATION + ","
                + VIBRANT_COLOR + "," + RECYCLED + ","
                + PLAY_COUNT + "," + DATE_INSERTED + ","
                + FOLDER + "," + SONG_NAMES + "," + DATE_LISTENED + ","
                + FAVORITE_SOCIAL + "," + MUSIC_FILE + ")"
                + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < filePaths.size(); i++) {
            // The id comes from the loop index even when an earlier file failed, so a skipped file
            // leaves a gap, and saveNewOriginalImageToFolder uses the same previousSize plus i.
            int newIndex = previousSize + i;
            try {
                Log.e("NEW_FILEPATH", filePaths.get(i));
                metaRetriever.setDataSource(filePaths.get(i));
                SQLiteStatement statement = db.compileStatement(sql);
                // An id already present in the table makes executeInsert throw, which the catch
                // below turns into a skipped row.
                statement.bindLong(1, newIndex);
                String filepath = filePaths.get(i);
                if (filepath != null) {
                    statement.bindString(2, filepath);
                } else {
                    statement.bindNull(2);
                }
                String title = prepareTitleData(filePaths.get(i));
                if (title != null) {
                    title = title.trim();
                    statement.bindString(3, title);
                } else {
                    title = "";
                    statement.bindString(3, "");
                }
                String subTitle = prepareSubTitleData(filePaths.get(i));
                if (subTitle != null) {
                    subTitle = subTitle.trim();
                    statement.bindString(4, subTitle);
                } else {
                    statement.bindString(4, "");
                }
                String album = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                if (album != null) {
                    album = album.trim();
                    statement.bindString(5, album);
                } else {
                    statement.bindString(5, "");
                }
                String artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if (artist != null) {
                    artist = artist.trim();
                    statement.bindString(6, artist);
                } else {
                    statement.bindString(6, "");
                }
                String genre = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                if (genre != null) {
                    genre = genre.trim();
                    statement.bindString(7, genre);
                } else {
                    statement.bindString(7, "");
                }
                String composer = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
                if (composer != null) {
                    composer = composer.trim();
                    statement.bindString(8, composer);
                } else {
                    statement.bindString(8, "");
                }
                String year = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                if (year != null) {
                    year = year.trim();
                    statement.bindString(9, year);
                } else {
                    statement.bindString(9, "");
                }
                statement.bindString(10, "N");
                statement.bindString(11, "N");
                statement.bindString(12, "N");
                statement.bindString(13, "N");
                statement.bindNull(14);
                String duration = prepareDuration();
                if (duration != null) {
                    statement.bindString(15, duration);
                } else {
                    statement.bindString(15, "--:--");
                }
                statement.bindString(16, "" + Color.parseColor("#7e7e7e"));
                statement.bindString(17, "FALSE");
                statement.bindString(18, "0");
                statement.bindString(19, getDateTime());
                statement.bindString(20, getFolderName(filepath));
                statement.bindString(21, songNames.get(i));
                statement.bindNull(22);
                statement.bindString(23, "FALSE");
                statement.bindString(24, checkMusicFile(title, filepath, duration));

                statement.executeInsert();
                statement.clearBindings();
                // A fresh retriever for each row releases the previous file before the next
                // setDataSource.
                metaRetriever = null;
                metaRetriever = new MediaMetadataRetriever();
            } catch (RuntimeException ex) {
            }
        }

        // The transaction is committed once, after every file has been tried.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the last segment of the parent directory, e.g. /storage/Music/Rock/a.mp3 gives Rock;
     * a path with no parent gives Others, and a file directly under / gives an empty name.
     */
    private String getFolderName(String filepath) {
        String folder = "Others";
        File f = new File(filepath);
        String path = f.getParent();
        if (path != null) {
            // For a parent of /, lastIndexOf is 0, so substring(1, 1) returns an empty string.
            folder = path.substring(path.lastIndexOf("/") + 1, path.length());
        }
        return folder;
    }

    /**
     * Uses the title tag if present, otherwise the file name with its extension, and capitalises
     * the first character; Song.mp3 becomes Song.mp3 and track one becomes Track one.
     */
    public String prepareTitleData(String filePath) {
        String songTitle;
        // Reads from the shared retriever, so the caller must already have set this file as its
        // data source.
        String name = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        if (name != null) {
            songTitle = trimFileName(name);
        } else {
            songTitle = trimFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
        }

        return songTitle;
    }

    /**
     * Trims and upper-cases the first character; an empty or blank string makes substring throw,
     * and the caught exception leaves the result as Unknown audio.
     */
    private String trimFileName(String name) {
        String result = "Unknown audio";
        try {
            String trimmed = name.trim();
            result = trimmed.substring(0, 1).toUpperCase() + trimmed.substring(1);
        } catch (StringIndexOutOfBoundsException e) {
        }
        return result;
    }

    /**
     * Joins album, artist, composer and genre tags with two spaces and trims the result; album A,
     * artist B and genre C with no composer give A  B  C.
     */
    public String prepareSubTitleData(String filePath) {
        String songSubTitle = "";
        String album = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        if (album != null) {
            // Each present tag is followed by two spaces except genre, and the trim below removes
            // any trailing spaces.
            songSubTitle = songSubTitle + album + "  ";
            Log.v("album", album);
        }
        String artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        if (artist != null) {
            songSubTitle = songSubTitle + artist + "  ";
            Log.v("Artist", artist);
        }
        String composer = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
        if (composer != null) {
            songSubTitle = songSubTitle + composer + "  ";
            Log.v("composer", composer);
        }
        String genre = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
        if (genre != null) {
            songSubTitle = songSubTitle + genre;
            Log.v("genre", genre);
        }
        // Any non-empty path takes this branch, so the subtitle is always the joined tags.
        if (!filePath.isEmpty()) {
            songSubTitle = songSubTitle.trim();
        } else {
            // With an empty path this branch works on that empty path, so the result is an empty
            // string.
            songSubTitle = filePath;
            songSubTitle = subTrimFileName(songSubTitle);
            if (songSubTitle.contains(".")) {
                songSubTitle = songSubTitle.substring(0, songSubTitle.lastIndexOf("."));
            }
            songSubTitle = songSubTitle.substring(0, songSubTitle.length());
        }
        return songSubTitle;
    }

    /**
     * Removes one leading hyphen and then surrounding spaces; - Intro becomes Intro.
     */
    private String subTrimFileName(String subTrimmedName) {
        if (subTrimmedName.startsWith("-")) {
            subTrimmedName = subTrimmedName.substring(1);
        }
        subTrimmedName = subTrimmedName.trim();
        return subTrimmedName;
    }

    /**
     * Formats the duration tag of the retriever's current file as MM:SS, dropping whole hours; a
     * missing or non-numeric tag makes parseInt throw and leaves 99:59.
     */
    private String prepareDuration() {
        String duration = "99:59";
        try {
            String durationString = metaRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int durationInMillis = Integer.parseInt(durationString);

            // Minutes within the hour: 215000 ms gives 215000 % 3600000 = 215000, then / 60000 =
            // 3.
            int durationMint = (durationInMillis % (1000 * 60 * 60)) / (1000 * 60);
            // Seconds within the minute: 215000 % 60000 = 35000, then / 1000 = 35, so the result
            // is 03:35; 3725000 ms (1h 2m 5s) gives 02:05.
            int durationSec = ((durationInMillis % (1000 * 60 * 60)) % (1000 * 60) / 1000);

            // String.format uses the default locale, so digits follow the device locale.
            String minutes = String.format("%02d", durationMint);
            String seconds = String.format("%02d", durationSec);
            duration = minutes + ":" + seconds;
        } catch (NumberFormatException e) {

        }
        return duration;
    }


    // Getting single song data
    public Model_Metadata getSingleSongEntity(int songId) {
        // Fills a model for the row with this id, binned or not; an unknown id returns the model
        // unfilled.
        Model_Metadata songEntity = new Model_Metadata();
        String selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE "
                + SONG_ID + " " + "=" + " " + songId;
        Log.e(LOG, selectQuery);
        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            songEntity.setSongId(c.getInt(c.getColumnIndex(SONG_ID)));
            songEntity.setSongPath(c.getString(c.getColumnIndex(SONG_PATH)));
            songEntity.setSongTitle(c.getString(c.getColumnIndex(SONG_TITLE)));
            songEntity.setSongSubTitle(c.getString(c.getColumnIndex(SONG_SUBTITLE)));
            songEntity.setAlbum(c.getString(c.getColumnIndex(ALBUM_NAME)));
            songEntity.setArtist(c.getString(c.getColumnIndex(ARTIST_NAME)));
            songEntity.setComposer(c.getString(c.getColumnIndex(COMPOSER_NAME)));
            songEntity.setGenre(c.getString(c.getColumnIndex(GENRE_NAME)));
            songEntity.setYear(c.getString(c.getColumnIndex(YEAR)));
            songEntity.setFavorite(c.getString(c.getColumnIndex(FAVORITE)));
            songEntity.setQueued(c.getString(c.getColumnIndex(QUEUE)));
            songEntity.setMood(c.getString(c.getColumnIndex(MOOD)));
            songEntity.setEvent(c.getString(c.getColumnIndex(EVENT)));
            songEntity.setVibrantColor(c.getInt(c.getColumnIndex(VIBRANT_COLOR)));
            songEntity.setDuration(c.getString(c.getColumnIndex(DURATION)));
            // This overload sets social favourite state, which deleteFavourite reads to decide on
            // remote removal.
            songEntity.setFavoriteSocial(c.getString(c.getColumnIndex(FAVORITE_SOCIAL)));
        }
        c.close();
        return songEntity;
    }

    // Getting single song data
    public Model_Metadata getSingleSongEntity(String path) {
        // Looks the song up by exact path; unlike the id overload it leaves social favourite state
        // unset.
        Model_Metadata songEntity = new Model_Metadata();
        String selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " +
                SONG_PATH + " = ? ";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{path});

        if (c.moveToFirst()) {
            songEntity.setSongId(c.getInt(c.getColumnIndex(SONG_ID)));
            songEntity.setSongPath(c.getString(c.getColumnIndex(SONG_PATH)));
            songEntity.setSongTitle(c.getString(c.getColumnIndex(SONG_TITLE)));
            songEntity.setSongSubTitle(c.getString(c.getColumnIndex(SONG_SUBTITLE)));
            songEntity.setAlbum(c.getString(c.getColumnIndex(ALBUM_NAME)));
            songEntity.setArtist(c.getString(c.getColumnIndex(ARTIST_NAME)));
            songEntity.setComposer(c.getString(c.getColumnIndex(COMPOSER_NAME)));
            songEntity.setGenre(c.getString(c.getColumnIndex(GENRE_NAME)));
            songEntity.setYear(c.getString(c.getColumnIndex(YEAR)));
            songEntity.setFavorite(c.getString(c.getColumnIndex(FAVORITE)));
            songEntity.setQueued(c.getString(c.getColumnIndex(QUEUE)));
            songEntity.setMood(c.getString(c.getColumnIndex(MOOD)));
            songEntity.setEvent(c.getString(c.getColumnIndex(EVENT)));
            songEntity.setVibrantColor(c.getInt(c.getColumnIndex(VIBRANT_COLOR)));
            songEntity.setDuration(c.getString(c.getColumnIndex(DURATION)));
        }
        c.close();
        return songEntity;
    }

    // Getting the song marked as audio note
    public Model_Metadata getAudioNoteEntity() {
        // Returns null when no row is flagged, else a model of the first row whose chunk is TRUE.
        Model_Metadata songEntity = null;
        String selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE "
                + AUDIO_NOTE + " = 'TRUE' ";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            songEntity = new Model_Metadata();
            songEntity.setSongId(c.getInt(c.getColumnIndex(SONG_ID)));
            // The id is logged three times in a row, all identical.
            Log.e("Audio from db", "" + songEntity.getSongId());
            Log.e("Audio from db", "" + songEntity.getSongId());
            Log.e("Audio from db", "" + songEntity.getSongId());
            songEntity.setSongPath(c.getString(c.getColumnIndex(SONG_PATH)));
            songEntity.setSongTitle(c.getString(c.getColumnIndex(SONG_TITLE)));
            songEntity.setSongSubTitle(c.getString(c.getColumnIndex(SONG_SUBTITLE)));
            songEntity.setAlbum(c.getString(c.getColumnIndex(ALBUM_NAME)));
            songEntity.setArtist(c.getString(c.getColumnIndex(ARTIST_NAME)));
            songEntity.setComposer(c.getString(c.getColumnIndex(COMPOSER_NAME)));
            songEntity.setGenre(c.getString(c.getColumnIndex(GENRE_NAME)));
            songEntity.setYear(c.getString(c.getColumnIndex(YEAR)));
            songEntity.setFavorite(c.getString(c.getColumnIndex(FAVORITE)));
            songEntity.setQueued(c.getString(c.getColumnIndex(QUEUE)));
            songEntity.setMood(c.getString(c.getColumnIndex(MOOD)));
            songEntity.setEvent(c.getString(c.getColumnIndex(EVENT)));
            songEntity.setVibrantColor(c.getInt(c.getColumnIndex(VIBRANT_COLOR)));
            songEntity.setDuration(c.getString(c.getColumnIndex(DURATION)));
            c.close();
        } else {
            c.close();
        }

        return songEntity;
    }

    //get all songs id
    public ArrayList<Integer> getMultipleSongIdList() {
        // Ids of library songs ordered by title.
        ArrayList<Integer> songIdList = new ArrayList<Integer>();
        String selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ?" + " ORDER BY " + SONG_TITLE + " ASC";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"FALSE"});
        // The cursor is left open on both paths through this method.
        if (c.moveToFirst()) {
            do {
                // Adding song id to list
                songIdList.add(c.getInt(c.getColumnIndex(SONG_ID)));
            } while (c.moveToNext());
        }
        return songIdList;
    }

    //get queued songs id
    public ArrayList<Integer> getQueuedSongIdList() {
        // Ids of queued library songs ordered by title.
        ArrayList<Integer> songIdList = new ArrayList<Integer>();
        String selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ? " +
                " AND " + QUEUE + " = 'Y' ORDER BY " + SONG_TITLE + " ASC";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"FALSE"});
        if (c.moveToFirst()) {
            do {
                // Adding song id to list
                songIdList.add(c.getInt(c.getColumnIndex(SONG_ID)));
            } while (c.moveToNext());
        }
        return songIdList;
    }


    //get all songs path
    public ArrayList<String> getMultipleSongPathList() {
        // Paths of library songs ordered by title.
        ArrayList<String> songPathList = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ? " +
                " ORDER BY " + SONG_TITLE + " ASC";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"FALSE"});
        if (c.moveToFirst()) {
            do {
                // Adding song path to list
                songPathList.add(c.getString(c.getColumnIndex(SONG_PATH)));
            } while (c.moveToNext());
        }
        return songPathList;
    }

    //get all songs path
    public ArrayList<String> getMultipleSongPathsList() {
        // Paths of every row including binned and deleted, with no ORDER BY; asyncSaveImages uses
        // each path's position in this list as its image index.
        ArrayList<String> songPathList = new ArrayList<String>();
        String selectQuery = "SELECT " + SONG_PATH + " FROM " + TABLE_METADATA;
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                // Adding song path to list
                songPathList.add(c.getString(c.getColumnIndex(SONG_PATH)));
            } while (c.moveToNext());
        }
        return songPathList;
    }

    //get all song file names
    public ArrayList<String> getMultipleSongNamesList() {
        // File names of every row, used by performStartUpProcess to skip known files.
        ArrayList<String> songNameList = new ArrayList<String>();
        String selectQuery = "SELECT " + SONG_NAMES + " FROM " + TABLE_METADATA;
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                // Adding song file name to list
                songNameList.add(c.getString(c.getColumnIndex(SONG_NAMES)));
            } while (c.moveToNext());
        }
        return songNameList;
    }

    //music player
    public int setFavourite(int songId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FAVORITE, "Y");

        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }

    //music player
    public int deleteFavourite(int songId) {
        // getSingleSongEntity is the overload that loads favorite_social, so this check reads the
        // stored TRUE or FALSE.
        if (getSingleSongEntity(songId).getFavoriteSocial().equals("TRUE")) {
            socialFavoriteRemoval(songId);
            // The entity is reloaded after the local social flag was cleared; only its song id is
            // used remotely.
            removeFavoriteInFirebase(getSingleSongEntity(songId));
        }
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Both flags are reset even when the song was not a social favourite.
        values.put(FAVORITE, "N");
        values.put(FAVORITE_SOCIAL, "FALSE");
        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }

    /**
     * Clears only favorite_social; returns the rows changed.
     */
    private int socialFavoriteRemoval(int songId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FAVORITE_SOCIAL, "FALSE");
        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }

    /**
     * Removes all_users/<userId>/favoritesList/<songId> in Firebase Realtime Database, then the
     * matching uploaded audio file in Firebase Storage.
     */
    private void removeFavoriteInFirebase(Model_Metadata model) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference root = database.getReference("all_users").child(getSocialPublicProfile().getUserId());
        DatabaseReference favorites = root.child("favoritesList");
        // removeValue is asynchronous; this method does not wait for it or check its result.
        favorites.child("" + model.getSongId()).removeValue();
        deleteMediaFromFireBase("" + model.getSongId());
    }

    /**
     * Deletes audioTracks/<userId>/favorites/<id>.mp3 in Firebase Storage; the delete runs
     * asynchronously and a failure is only printed.
     */
    private void deleteMediaFromFireBase(String id) {
        try {
            StorageReference photoRef = FirebaseStorage.getInstance().getReference()
                    .child("audioTracks/" + getSocialPublicProfile().getUserId() + "/favorites/"
                            + id + ".mp3");
            photoRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // File deleted successfully
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    exception.printStackTrace();
                }
            });
        } catch (IllegalArgumentException exp) {
            exp.printStackTrace();
        }


    }

    // check whether the song is a favourite
    public boolean isFavorite(int songId) {
        boolean isFavorite = false;
        String selectQuery = "SELECT " + FAVORITE + " FROM " + TABLE_METADATA + " WHERE "
                + SONG_ID + " " + "=" + " " + songId;

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            String fav = c.getString(c.getColumnIndex(FAVORITE));
            Log.e("fav", "" + fav);
            if (fav.equals("N")) {
                isFavorite = false;
                Log.e("set", "false");
            } else {
                isFavorite = true;
                Log.e("set", "true");
            }
            c.close();
        }
        return isFavorite;
    }

    //music player
    public int setMood(int songId, String mood) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MOOD, mood);
        Log.e("         ", "" + mood);
        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }

    //music player
    public int setEvent(int songId, String event) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(EVENT, event);
        Log.e("         ", "" + event);
        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }

    //music player
    public int addToQueue(int songId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(QUEUE, "Y");

        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }

    //music player
    public int removeFromQueue(int songId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(QUEUE, "N");
        Log.e(">>>>", "" + songId);
        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }


    //music player
    public boolean isQueued(int songId) {
        boolean isQueued = false;
        String selectQuery = "SELECT " + QUEUE + " FROM " + TABLE_METADATA + " WHERE "
                + SONG_ID + " " + "=" + " " + songId;
        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);
        if (c != null && c.moveToFirst()) {
            if (c.getString(c.getColumnIndex(QUEUE)).equals("N")) {
                isQueued = false;
            } else {
                isQueued = true;
            }
        }
        return isQueued;
    }

    //music player
    public int markAsAudioNote(int id) {
        removeAudioNotes();
        // This check and the logging run after the reset above.
        if (getAudioNoteEntity() == null) {
            Log.e("ENTITY", "NULL");
            Log.e("ENTITY", "NULL");
            Log.e("ENTITY", "NULL");
            Log.e("ENTITY", "NULL");
        } else {
            Log.e("ENTITY", getAudioNoteEntity().getSongId() + "     NULL");
            Log.e("ENTITY", getAudioNoteEntity().getSongId() + "     NULL");
            Log.e("ENTITY", getAudioNoteEntity().getSongId() + "     NULL");
            Log.e("ENTITY", getAudioNoteEntity().getSongId() + "     NULL");
        }
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(AUDIO_NOTE, "TRUE");
        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Flags every row whose title equals the argument, so several rows can hold TRUE when titles
     * repeat.
     */
    public int markAsAudioNote(String fileName) {
        removeAudioNotes();
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(AUDIO_NOTE, "TRUE");
        return db.update(TABLE_METADATA, values, SONG_TITLE + " = ?",
                new String[]{String.valueOf(fileName)});
    }

    /**
     * Sets chunk to FALSE on every row, which also overwrites any hyphenated chunk values that
     * getChunkModels reads.
     */
    public int removeAudioNotes() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(AUDIO_NOTE, "FALSE");

        // updating all rows
        return db.update(TABLE_METADATA, values, null, null);
    }

    //get all chunk models
    public ArrayList<Model_Metadata> getChunkModels() {
        // Rows whose chunk text contains a hyphen; TRUE, FALSE, the text null and SQL NULL never
        // match, and the recycled state is not checked.
        ArrayList<Model_Metadata> chunkModels = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_METADATA + " WHERE "
                + AUDIO_NOTE + " LIKE '%-%'";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Model_Metadata model = new Model_Metadata();
                model.setSongId(c.getInt(c.getColumnIndex(SONG_ID)));
                model.setAlbum(c.getString(c.getColumnIndex(ALBUM_NAME)));
                model.setYear(c.getString(c.getColumnIndex(YEAR)));
                model.setSongPath(c.getString(c.getColumnIndex(SONG_PATH)));
                model.setSongTitle(c.getString(c.getColumnIndex(SONG_TITLE)));
                model.setSongSubTitle(c.getString(c.getColumnIndex(SONG_SUBTITLE)));
                model.setChunkValue(c.getString(c.getColumnIndex(AUDIO_NOTE)));
                model.setVibrantColor(c.getInt(c.getColumnIndex(VIBRANT_COLOR)));
                chunkModels.add(model);
            } while (c.moveToNext());
        }
        return chunkModels;
    }

    //get all blacklist models
    public ArrayList<Model_Metadata> getBlacklistModels() {
        // Binned songs only; rows marked DELETED are excluded.
        ArrayList<Model_Metadata> blacklistModels = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_METADATA + " WHERE "
                + RECYCLED + " = ?";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"TRUE"});
        if (c.moveToFirst()) {
            do {
                Model_Metadata model = new Model_Metadata();
                model.setSongId(c.getInt(c.getColumnIndex(SONG_ID)));
                model.setAlbum(c.getString(c.getColumnIndex(ALBUM_NAME)));
                model.setYear(c.getString(c.getColumnIndex(YEAR)));
                model.setSongPath(c.getString(c.getColumnIndex(SONG_PATH)));
                model.setSongTitle(c.getString(c.getColumnIndex(SONG_TITLE)));
                model.setSongSubTitle(c.getString(c.getColumnIndex(SONG_SUBTITLE)));
                model.setChunkValue(c.getString(c.getColumnIndex(AUDIO_NOTE)));
                model.setVibrantColor(c.getInt(c.getColumnIndex(VIBRANT_COLOR)));
                blacklistModels.add(model);
            } while (c.moveToNext());
        }

        return blacklistModels;
    }

    //get frequently played models
    public ArrayList<Model_Metadata> getFrequentModels() {
        // Library songs played at least once, most played first; equal counts come back in no set
        // order.
        ArrayList<Model_Metadata> frequentModels = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_METADATA + " WHERE "
                + RECYCLED + " = ? AND cast(" + PLAY_COUNT + " as INTEGER)" +
                " > 0" + " ORDER BY CAST(" + PLAY_COUNT + " AS INTEGER) DESC";

        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"FALSE"});
        if (c.moveToFirst()) {
            do {
                Model_Metadata model = new Model_Metadata();
                model.setSongId(c.getInt(c.getColumnIndex(SONG_ID)));
                model.setAlbum(c.getString(c.getColumnIndex(ALBUM_NAME)));
                model.setArtist(c.getString(c.getColumnIndex(ARTIST_NAME)));
                model.setComposer(c.getString(c.getColumnIndex(COMPOSER_NAME)));
                model.setGenre(c.getString(c.getColumnIndex(GENRE_NAME)));
                model.setYear(c.getString(c.getColumnIndex(YEAR)));
                model.setSongPath(c.getString(c.getColumnIndex(SONG_PATH)));
                model.setSongTitle(c.getString(c.getColumnIndex(SONG_TITLE)));
                model.setSongSubTitle(c.getString(c.getColumnIndex(SONG_SUBTITLE)));
                model.setChunkValue(c.getString(c.getColumnIndex(AUDIO_NOTE)));
                model.setVibrantColor(c.getInt(c.getColumnIndex(VIBRANT_COLOR)));
                // getInt on the text count relies on SQLite converting numeric text.
                model.setPlayCount(c.getInt(c.getColumnIndex(PLAY_COUNT)));
                model.setDuration(c.getString(c.getColumnIndex(DURATION)));
                frequentModels.add(model);
            } while (c.moveToNext());
        }

        return frequentModels;
    }

    //remove AudioNote from db
    public int removeChunk(int songId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(AUDIO_NOTE, "null");

        // updating row
        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }

    /**
     * Writes the bitmap as <index>.jpg at JPEG quality 100 in a private app directory, replacing
     * any file of that name; returns the directory path even when writing failed.
     */
    private String saveToInternalStorage(int index, Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(context);
        // private app directory holding the album arts
        File directory = cw.getDir("bridaroAlbumArts", Context.MODE_PRIVATE);
        File mypath = new File(directory, index + ".jpg");
        Log.e("path", "" + mypath);
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to
            // the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            // Any failure while opening or compressing is printed and the method carries on to
            // close the stream.
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();

    }


    //prepare and save original image
    public void saveNewOriginalImageToFolder(ArrayList<String> songPaths, int previousSize) {
        for (int i = 0; i < songPaths.size(); i++) {
            final int index = previousSize + i;
            // A local retriever is used here, so the shared field keeps its own state.
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            Log.e(">>getUnscaledImage<<", songPaths.get(i));
            metaRetriever.setDataSource(songPaths.get(i));
            byte[] imageBytes = metaRetriever.getEmbeddedPicture();
            if (imageBytes != null) {
                Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                if (decodedImage != null) {
                    saveToInternalStorage(index, decodedImage);
                    // Palette generation is asynchronous; updateVibrantColor runs later from the
                    // callback, possibly after this loop has finished.
                    Palette.from(decodedImage).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            int vibrantColor = palette.getVibrantColor(0);
                            // 0 is the default passed to getVibrantColor, so a 0 result means no
                            // vibrant swatch was found and the muted colour, which may also be 0,
                            // is used instead.
                            if (vibrantColor != 0x000000) {
                                updateVibrantColor(index, palette.getVibrantColor(0));
                            } else {
                                updateVibrantColor(index, palette.getMutedColor(0));
                            }
                        }
                    });
                }
            }

        }
    }

    //prepare and save original image
    public void saveOriginalImageToFolder(ArrayList<String> songPaths) {
        for (int i = 0; i < songPaths.size(); i++) {
            final int index = i;
            try {
                EventBus.getDefault().post(new Events.ImageStoringMessage(index));
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                Log.e(">>getUnscaledImage<<", songPaths.get(i));
                metaRetriever.setDataSource(songPaths.get(i));
                byte[] imageBytes = metaRetriever.getEmbeddedPicture();
                if (imageBytes != null) {
                    Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    if (decodedImage != null) {
                        saveToInternalStorage(i, decodedImage);
                        Palette.from(decodedImage).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                int vibrantColor = palette.getVibrantColor(0);
                                if (vibrantColor != 0x000000) {
                                    updateVibrantColor(index, palette.getVibrantColor(0));
                                } else {
                                    updateVibrantColor(index, palette.getMutedColor(0));
                                }
                            }
                        });
                    }
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
        EventBus.getDefault().post(new Events.ImageStoringMessage(-10));
    }

    //prepare and save artwork image
    public void saveImageToFolder(ArrayList<String> albumIds) {
        Bitmap sampleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.poster);
        for (int i = 0; i < albumIds.size(); i++) {
            final int index = i;
            if (!albumIds.get(i).equals("blank")) {
                Cursor cursor = context.getContentResolver().query(
                        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART}, "_id=?",
                        new String[]{String.valueOf(albumIds.get(i))}, null);
                // The cursor is closed only for album ids that are not blank, after this block.
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    Log.e("imgPath", "" + path);
                    if (path != null) {
                        Bitmap compressedBitmap = BitmapFactory.decodeFile(path);
                        if (compressedBitmap != null) {
                            saveToInternalStorage(i, compressedBitmap);
                            Palette.from(compressedBitmap).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    int vibrantColor = palette.getVibrantColor(0);
                                    if (vibrantColor != 0x000000) {
                                        updateVibrantColor(index, palette.getVibrantColor(0));
                                    } else {
                                        updateVibrantColor(index, palette.getMutedColor(0));
                                    }
                                }
                            });
                        } else {
                            // An art path that does not decode takes the vibrant colour of the
                            // poster image.
                            Palette.from(sampleBitmap).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    updateVibrantColor(index, palette.getVibrantColor(0));
                                }
                            });
                        }
                    } else {
                        Palette.from(sampleBitmap).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                // With no art path, a fixed colour parsed from a hex string is
                                // stored without using the palette.
                                updateVibrantColor(index, Color.parseColor("#262626"));
                            }
                        });
                    }
                }

                cursor.close();
            }
        }
    }


    /**
     * Offset version of saveImageToFolder for appended songs; here a missing art path also takes
     * the poster palette's vibrant colour.
     */
    public void saveNewImageToFolder(ArrayList<String> albumIds, int previousSize) {
        Bitmap sampleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.poster);
        for (int i = 0; i < albumIds.size(); i++) {
            final int index = previousSize + i;
            if (!albumIds.get(i).equals("blank")) {
                Cursor cursor = context.getContentResolver().query(
                        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART}, "_id=?",
                        new String[]{String.valueOf(albumIds.get(i))}, null);
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    Log.e("imgPath", "" + path);
                    if (path != null) {
                        Bitmap compressedBitmap = BitmapFactory.decodeFile(path);
                        if (compressedBitmap != null) {
                            saveToInternalStorage(index, compressedBitmap);
                            Palette.from(compressedBitmap).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    int vibrantColor = palette.getVibrantColor(0);
                                    if (vibrantColor != 0x000000) {
                                        updateVibrantColor(index, palette.getVibrantColor(0));
                                    } else {
                                        updateVibrantColor(index, palette.getMutedColor(0));
                                    }
                                }
                            });
                        } else {
                            Palette.from(sampleBitmap).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    updateVibrantColor(index, palette.getVibrantColor(0));
                                }
                            });
                        }
                    } else {
                        Palette.from(sampleBitmap).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                updateVibrantColor(index, palette.getVibrantColor(0));
                            }
                        });
                    }
                }

                cursor.close();
            }
        }
    }

    /**
     * Writes the user-editable fields; subtitle, path, folder and the flags stay as they were, so
     * the subtitle keeps the old tags after edits.
     */
    public int updateMetadata(Model_Metadata model) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SONG_TITLE, model.getSongTitle());
        values.put(ALBUM_NAME, model.getAlbum());
        values.put(ARTIST_NAME, model.getArtist());
        values.put(COMPOSER_NAME, model.getComposer());
        values.put(GENRE_NAME, model.getGenre());
        values.put(YEAR, model.getYear());
        values.put(MOOD, model.getMood());
        values.put(EVENT, model.getEvent());

        // updating row
        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(model.getSongId())});
    }

    /**
     * Stores a colour int for one song; the artwork palette callbacks are the callers in this
     * class.
     */
    public int updateVibrantColor(int songId, int color) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(VIBRANT_COLOR, color);
        // updating row
        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }

    /**
     * Resolves a shortcut to song ids. Top 20, USER and Recently listened go to helpers; a null
     * category with type SONG matches by title; the others build a query on the library rows.
     */
    public ArrayList<Integer> getShortcutSongIds(String name, String type, String category) {
        ArrayList<Integer> songIdList = new ArrayList<Integer>();
        String selectQuery = "";
        if (category != null && category.equals("Top 20")) {
            songIdList = prepareTop20SongData();
        } else if (category != null && category.equals("USER")) {
            songIdList = prepareUserPlaylistData(name);
        } else if (category != null && category.equals("Recently listened")) {
            songIdList = prepareRecentlyListenedData();
        } else {
            if (category == null) {
                // For any other type with a null category selectQuery stays empty.
                if (type.equals("SONG")) {
                    selectQuery = "SELECT " + SONG_ID + " FROM " + TABLE_METADATA + " WHERE "
                            + SONG_TITLE + " = ? AND " + RECYCLED + " = ? ";
                }
            } else {
                if (category.equals("FAVORITE") || category.equals("QUEUE") || category.equals("ALL_SONGS")
                        || category.equals("FREQUENTS") || category.equals("Recently added")) {
                    switch (category) {
                        case "FAVORITE":
                            selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + FAVORITE + " = 'Y'"
                                    + " AND " + RECYCLED + " = ?" + " ORDER BY " + SONG_TITLE + " ASC";
                            break;
                        case "QUEUE":
                            selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + QUEUE + " = 'Y'"
                                    + " AND " + RECYCLED + " = ?" + " ORDER BY " + SONG_TITLE + " ASC";
                            break;
                        case "ALL_SONGS":
                            selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ?"
                                    + " ORDER BY " + SONG_TITLE + " ASC";
                            break;
                        case "FREQUENTS":
                            selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE "
                                    + RECYCLED + " = ? AND cast(" + PLAY_COUNT + " as INTEGER)" +
                                    " > 0" + " ORDER BY CAST(" + PLAY_COUNT + " AS INTEGER) DESC";
                            break;
                        case "Recently added":
                            selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ?"
                                    + " ORDER BY " + SONG_ID + " DESC";
                            break;
                    }

                } else if (category.equals("MOOD") || category.equals("EVENT")) {
                    // Mood and event names are upper-cased before matching, so stored values must
                    // be upper-case to be found.
                    name = name.toUpperCase();
                    switch (category) {
                        case "MOOD":
                            selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + MOOD + " = ?"
                                    + " AND " + RECYCLED + " = ?" + " ORDER BY " + SONG_TITLE + " ASC";
                            break;
                        case "EVENT":
                            selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + EVENT + " = ?"
                                    + " AND " + RECYCLED + " = ?" + " ORDER BY " + SONG_TITLE + " ASC";
                            break;
                    }
                } else {
                    switch (category) {
                        case "ALBUM":
                            // category is replaced by the column name so it can go straight into
                            // the WHERE clause; FOLDERS maps to the folder column.
                            category = ALBUM_NAME;
                            break;
                        case "ARTIST":
                            category = ARTIST_NAME;
                            break;
                        case "COMPOSER":
                            category = COMPOSER_NAME;
                            break;
                        case "GENRE":
                            category = GENRE_NAME;
                            break;
                        case "YEAR":
                            category = YEAR;
                            break;
                        case "FOLDERS":
                            category = FOLDER;
                            break;
                    }
                    selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + category + " = ?" +
                            " AND " + RECYCLED + " = ?" + " ORDER BY " + SONG_TITLE + " ASC";
                }
            }

            Log.e(LOG, selectQuery);
            SQLiteDatabase db = this
                    .getReadableDatabase();
            Cursor c;
            // The flag lists here have a single placeholder; mapped column names never equal these
            // literals, so the other queries bind name and FALSE.
            if (category != null && (category.equals("FAVORITE") || category.equals("QUEUE")
                    || category.equals("ALL_SONGS")
                    || category.equals("FREQUENTS") || category.equals("Recently added"))) {
                c = db.rawQuery(selectQuery, new String[]{"FALSE"});
            } else {
                c = db.rawQuery(selectQuery, new String[]{name, "FALSE"});
            }
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    // Each id is both added and logged as it is read.
                    songIdList.add(c.getInt(c.getColumnIndex(SONG_ID)));
                    Log.e("FETCHED_SONG_ID", "" + c.getInt(c.getColumnIndex(SONG_ID)));
                } while (c.moveToNext());
                c.close();
            }
        }

        return songIdList;
    }

    //pull out recently listened tracks
    private ArrayList<Integer> prepareRecentlyListenedData() {
        // Played library songs sorted with Model_Metadata.dateComparator, then cut to the first 20
        // ids.
        ArrayList<Model_Metadata> songModelList = getRecentlyListenedModels();
        ArrayList<Integer> songIdList = new ArrayList<Integer>();
        Collections.sort(songModelList, Model_Metadata.dateComparator);
        if (songModelList.size() > 20) {
            //sublist
            songModelList = new ArrayList<>(songModelList.subList(0, 20));
        }
        for (int i = 0; i < songModelList.size(); i++) {
            songIdList.add(songModelList.get(i).getSongId());
        }
        return songIdList;
    }

    //pull out top 20 tracks
    private ArrayList<Integer> prepareTop20SongData() {
        // All library songs sorted with Model_Metadata.preferredComparator, then cut to the first
        // 20 ids.
        ArrayList<Model_Metadata> songModelList = getSongModels(null, "ALL_SONGS");
        ArrayList<Integer> songIdList = new ArrayList<Integer>();
        Collections.sort(songModelList, Model_Metadata.preferredComparator);
        if (songModelList.size() > 20) {
            //sublist
            songModelList = new ArrayList<>(songModelList.subList(0, 20));
        }
        for (int i = 0; i < songModelList.size(); i++) {
            songIdList.add(songModelList.get(i).getSongId());
        }
        return songIdList;
    }

    //pull out user added tracks
    private ArrayList<Integer> prepareUserPlaylistData(String playlistName) {
        // Ids in the order they appear in the named playlist's id text.
        ArrayList<Integer> songIdList = new ArrayList<Integer>();
        Model_Playlist model = getSinglePlaylist(playlistName);
        if (model != null) {
            songIdList = getIdFromBlob(model.getPlaylistBlob());
        }
        return songIdList;
    }

    /**
     * Clears queue and favourite, including any remote social favourite, then moves the song to
     * the bin with recycled TRUE.
     */
    public int addToBin(int songId) {
        removeFromQueue(songId);
        deleteFavourite(songId);
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(RECYCLED, "TRUE");

        // updating row
        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }

    /**
     * Returns a song to the library with recycled FALSE; it comes back neither queued nor
     * favourite.
     */
    public int restoreFromBin(int songId) {
        removeFromQueue(songId);
        deleteFavourite(songId);
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(RECYCLED, "FALSE");

        // updating row
        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }

    /**
     * Marks a song DELETED, which neither library (FALSE) nor bin (TRUE) queries select.
     */
    public int deleteFromBin(int songId) {
        removeFromQueue(songId);
        deleteFavourite(songId);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(RECYCLED, "DELETED");

        // updating row
        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }

    //increment play count
    public int incrementPlayCountAndUpdateTime(int songId) {
        // Stays 0 when the song is missing, in which case the update below changes no rows.
        String countString = "0";
        String selectQuery = "SELECT " + PLAY_COUNT + " FROM " + TABLE_METADATA + " WHERE "
                + SONG_ID + " " + "=" + " " + songId;
        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            // The stored text count is parsed and incremented, so 4 becomes 5.
            int countInteger = Integer.parseInt(c.getString(c.getColumnIndex(PLAY_COUNT)));
            ++countInteger;
            countString = "" + countInteger;
        }
        c.close();

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PLAY_COUNT, countString);
        // Each play also stamps date_listened, which moves the song into recently listened.
        values.put(DATE_LISTENED, getDateTime());
        Log.e("TRACK TIME", getDateTime());
        Log.e("PLAY_COUNT", countString);
        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }

    // extract the song ids enclosed in pipe characters
    private ArrayList<Integer> getIdFromBlob(String blob) {
        ArrayList<Integer> songIds = new ArrayList<Integer>();
        Log.e("blob>>>>>>>>>>>", blob);
        // The lazy group matches the shortest text between a pipe pair; |3||7| gives 3 then 7,
        // while |3|7| gives only 3 because the pipe closing 3 is consumed.
        Pattern p = Pattern.compile("\\|(.*?)\\|");
        Matcher m = p.matcher(blob);
        while (m.find()) {
            Log.e("extracting values", m.group(1));
            // Text between pipes that is not an integer makes parseInt throw
            // NumberFormatException.
            songIds.add(Integer.parseInt(m.group(1)));
        }
        return songIds;
    }


    /**
     * Removes every playlist row with this name.
     */
    public void deletePlaylist(String playlistName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PLAYLIST_TYPE, PLAYLIST_TYPE + " = ?",
                new String[]{String.valueOf(playlistName)});
    }

    /**
     * True when the category query finds any row; value follows the same null or non-null rule as
     * getCategorySongIds.
     */
    public boolean checkCategorySize(String value, String type) {
        boolean hasResults;

        String selectQuery = "";
        switch (type) {
            case "ALL_SONGS":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ? ";
                break;
            case "FOLDERS":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + FOLDER + " = ?" + " AND " + RECYCLED + " = ? ";
                break;
            case "ALBUM":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + ALBUM_NAME + " = ?" + " AND " + RECYCLED + " = ? ";
                break;
            case "ARTIST":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + ARTIST_NAME + " = ?" + " AND " + RECYCLED + " = ? ";
                break;
            case "COMPOSER":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + COMPOSER_NAME + " = ?" + " AND " + RECYCLED + " = ? ";
                break;
            case "GENRE":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + GENRE_NAME + " = ?" + " AND " + RECYCLED + " = ? ";
                break;
            case "YEAR":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + YEAR + " = ?" + " AND " + RECYCLED + " = ? ";
                break;
            case "FAVORITE":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + FAVORITE + " = 'Y'" + " AND " + RECYCLED + " = ? ";
                break;
            case "MOOD":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + MOOD + " = ?" + " AND " + RECYCLED + " = ? ";
                break;
            case "QUEUE":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + QUEUE + " = 'Y'" + " AND " + RECYCLED + " = ? ";
                break;
            case "EVENT":
                selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + EVENT + " = ?" + " AND " + RECYCLED + " = ? ";
                break;
        }
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c;
        if (value != null) {
            c = db.rawQuery(selectQuery, new String[]{value, "FALSE"});
        } else {
            c = db.rawQuery(selectQuery, new String[]{"FALSE"});
        }
        if (c.getCount() > 0) {
            hasResults = true;
        } else {
            hasResults = false;
        }
        c.close();
        return hasResults;
    }

    /**
     * Count of library songs, binned and deleted rows excluded.
     */
    public int getAllSongsSize() {
        String selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE " + RECYCLED + " = ? ";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this
                .getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"FALSE"});
        int value = c.getCount();
        c.close();
        return value;
    }

    /**
     * Same selection as getFrequentModels, used only to test whether any row exists.
     */
    public boolean checkFrequentList() {
        boolean hasFrequentResults;
        String selectQuery = "SELECT  * FROM " + TABLE_METADATA + " WHERE "
                + RECYCLED + " = ? AND cast(" + PLAY_COUNT + " as INTEGER)" +
                " > 0" + " ORDER BY CAST(" + PLAY_COUNT + " AS INTEGER) DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{"FALSE"});
        if (c.getCount() > 0) {
            hasFrequentResults = true;
        } else {
            hasFrequentResults = false;
        }
        return hasFrequentResults;
    }

    /**
     * True when any row's chunk value contains a hyphen.
     */
    public boolean checkChunkList() {
        boolean hasChunkResults;
        String selectQuery = "SELECT * FROM " + TABLE_METADATA + " WHERE " + AUDIO_NOTE +
                " LIKE '%-%'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.getCount() > 0) {
            hasChunkResults = true;
        } else {
            hasChunkResults = false;
        }
        return hasChunkResults;
    }

    /**
     * Resets play counts to 0 on every row; date_listened is kept, so recently listened still
     * shows played songs.
     */
    public int removeAllPlayedHistory() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Setting all playCountValues to 0
        values.put(PLAY_COUNT, "0");
        // updating all rows
        return db.update(TABLE_METADATA, values, null, null);
    }

    /**
     * Restores only rows with recycled TRUE, resetting queue, favourite and play count on them;
     * rows marked DELETED stay out.
     */
    public int removeAllBlacklisted() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Setting all blacklisted values to false
        values.put(RECYCLED, "FALSE");
        values.put(QUEUE, "N");
        values.put(FAVORITE, "N");
        values.put(PLAY_COUNT, "0");
        // updating row
        return db.update(TABLE_METADATA, values, RECYCLED + " = 'TRUE'", null);
    }

    /**
     * Queues every library row flagged as a music file; audio-note style files stay unqueued.
     */
    public void addAllSongsToQueue() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(QUEUE, "Y");
        // updating row
        db.update(TABLE_METADATA, values, RECYCLED + " = 'FALSE' AND " + MUSIC_FILE +
                " = 'TRUE' ", null);
    }

    /**
     * Returns FALSE when the title contains AUD-, when the path contains one of the listed audio
     * extensions anywhere, or when the duration is 30 seconds or less; otherwise TRUE.
     */
    public String checkMusicFile(String fileName, String filePath, String duration) {
        String isMusicFile = "TRUE";
        if (fileName.contains("AUD-")) {
            isMusicFile = "FALSE";
        } else {
            // contains tests the whole path, so a folder name holding one of these strings also
            // marks the file as not music.
            if (filePath.contains(".3gp") || filePath.contains(".3gpp") || filePath.contains(".aac")
                    || filePath.contains(".amr") || filePath.contains(".m4a")
                    || filePath.contains(".mid") || filePath.contains(".midi")) {
                isMusicFile = "FALSE";
            } else {
                if (checkDuration(duration)) {
                    isMusicFile = "TRUE";
                } else {
                    isMusicFile = "FALSE";
                }
            }
        }
        return isMusicFile;
    }

    /**
     * Removes the colon and compares the MMSS digits as one integer with 30: 03:35 gives 335 and
     * passes, 00:25 gives 25 and fails, 00:30 fails, and any value of a minute or more is at least
     * 100.
     */
    private boolean checkDuration(String duration) {
        boolean isMusic = false;
        String filterValue = "0030";
        int filterInt = Integer.parseInt(filterValue);
        // duration must be digits and a colon; the 99:59 fallback gives 9959 and passes.
        int modelInt = Integer.parseInt(duration
                .replace(":", ""));
        if (modelInt > filterInt) {
            isMusic = true;
        }
        return isMusic;
    }

    /**
     * Sets queue to N on every row, binned ones included.
     */
    public int removeAllSongsFromQueue() {
        Log.e("REMOVING ALL", "FROM THE QUEUE");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(QUEUE, "N");
        // updating all rows
        return db.update(TABLE_METADATA, values, null, null);
    }

    /**
     * Each update method sets one settings column on the PLAYER_SETTINGS row and returns the rows
     * changed.
     */
    public int updateFadeInDuration(int value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SETTINGS_FADE_IN, value);

        // updating row
        return db.update(TABLE_PLAYER_SETTINGS, values, SETTINGS_PLAYER + " = ?",
                new String[]{"PLAYER_SETTINGS"});
    }

    /**
     * Fade-out value on the PLAYER_SETTINGS row.
     */
    public int updateFadeOutDuration(int value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SETTINGS_FADE_OUT, value);

        // updating row
        return db.update(TABLE_PLAYER_SETTINGS, values, SETTINGS_PLAYER + " = ?",
                new String[]{"PLAYER_SETTINGS"});
    }

    /**
     * Repeat frequency on the PLAYER_SETTINGS row.
     */
    public int updateRepeatFrequency(int value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SETTINGS_REPEAT_FREQUENCY, value);

        // updating row
        return db.update(TABLE_PLAYER_SETTINGS, values, SETTINGS_PLAYER + " = ?",
                new String[]{"PLAYER_SETTINGS"});
    }

    /**
     * Writes the settings_audio_loss column.
     */
    public int updatePermanentAudioLossSetting(int value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SETTINGS_AUDIO_FOCUS_LOSS, value);

        // updating row
        return db.update(TABLE_PLAYER_SETTINGS, values, SETTINGS_PLAYER + " = ?",
                new String[]{"PLAYER_SETTINGS"});
    }

    /**
     * Writes the settings_audio_loss_temp column.
     */
    public int updateTempAudioLossSetting(int value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SETTINGS_AUDIO_FOCUS_LOSS_TEMP, value);

        // updating row
        return db.update(TABLE_PLAYER_SETTINGS, values, SETTINGS_PLAYER + " = ?",
                new String[]{"PLAYER_SETTINGS"});
    }

    /**
     * Headset plugging value on the PLAYER_SETTINGS row.
     */
    public int updateHeadSetPluggingSetting(int value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SETTINGS_HEADSET_PLUGGING, value);

        // updating row
        return db.update(TABLE_PLAYER_SETTINGS, values, SETTINGS_PLAYER + " = ?",
                new String[]{"PLAYER_SETTINGS"});
    }

    /**
     * Advanced sleep value on the PLAYER_SETTINGS row.
     */
    public int updateAdvancedSleepSetting(int value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SETTINGS_ADVANCED_SLEEP, value);

        // updating row
        return db.update(TABLE_PLAYER_SETTINGS, values, SETTINGS_PLAYER + " = ?",
                new String[]{"PLAYER_SETTINGS"});
    }

    /**
     * Bins library songs whose MMSS duration number is at most the value written after 00; value
     * 30 gives 30, so 00:30 is binned and 00:31 kept.
     */
    public void filterTracks(int value) {
        // For value 45, 00:40 gives 40 and is binned while 01:10 gives 110 and stays; a value of
        // 60 or more bins everything under a minute.
        String filterValue = "00" + value;
        int filterInt = Integer.parseInt(filterValue);
        ArrayList<Model_Song> models = getSongDetails();
        for (Model_Song model : models) {
            String modelValue = model.getDuration();
            // Each stored duration must be digits and a colon for parseInt to succeed.
            int modelInt = Integer.parseInt(modelValue
                    .replace(":", ""));
            if (modelInt <= filterInt) {
                Log.e(">>" + filterInt, ">>" + modelInt);
                removeFromQueue(model.getSong_id());
                deleteFavourite(model.getSong_id());
                // addToBin clears queue and favourite again before setting recycled TRUE.
                addToBin(model.getSong_id());
            }
        }
    }

    /**
     * Animations value on the PLAYER_SETTINGS row.
     */
    public int updateAnimationsSetting(int value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SETTINGS_ANIMATIONS, value);

        // updating row
        return db.update(TABLE_PLAYER_SETTINGS, values, SETTINGS_PLAYER + " = ?",
                new String[]{"PLAYER_SETTINGS"});
    }

    /**
     * Startup play value on the PLAYER_SETTINGS row.
     */
    public int updateStartupPlaySetting(int value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SETTINGS_PLAY_STARTUP, value);

        // updating row
        return db.update(TABLE_PLAYER_SETTINGS, values, SETTINGS_PLAYER + " = ?",
                new String[]{"PLAYER_SETTINGS"});
    }

    /**
     * Next/previous value on the PLAYER_SETTINGS row.
     */
    public int updateNextPreviousSetting(int value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SETTINGS_NEXT_PREVIOUS, value);

        // updating row
        return db.update(TABLE_PLAYER_SETTINGS, values, SETTINGS_PLAYER + " = ?",
                new String[]{"PLAYER_SETTINGS"});
    }

    /**
     * Writes the settings_filter column, the same value getPlayerSettings loads as the filter
     * setting.
     */
    public int updateLockScreenPreferenceSetting(int value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SETTINGS_FILTER, value);

        // updating row
        return db.update(TABLE_PLAYER_SETTINGS, values, SETTINGS_PLAYER + " = ?",
                new String[]{"PLAYER_SETTINGS"});
    }

    /**
     * Sets the local social flag only; no remote call is made here.
     */
    public int setAsSocialFavorite(int songId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FAVORITE_SOCIAL, "TRUE");

        // updating row
        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }

    /**
     * Clears the local social flag only, unlike deleteFavourite, which also removes the remote
     * entry.
     */
    public int removeAsSocialFavorite(int songId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FAVORITE_SOCIAL, "FALSE");

        // updating row
        return db.update(TABLE_METADATA, values, SONG_ID + " = ?",
                new String[]{String.valueOf(songId)});
    }

    /**
     * Removes tags marked AUTO; an SQLiteException, such as when the table does not exist, is
     * printed and ignored.
     */
    public void deleteAutoPreferences() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String whereClause = SOCIAL_TAGS_DESCRIPTION + " = ?";
            String[] whereArgs = new String[]{"AUTO"};
            db.delete(TABLE_SOCICAL_TAGS, whereClause, whereArgs);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Removes every tag with this name, whatever its USER or AUTO origin.
     */
    public void deleteUserPreference(String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = SOCIAL_TAGS_NAME + " = ?";
        String[] whereArgs = new String[]{String.valueOf(value)};
        db.delete(TABLE_SOCICAL_TAGS, whereClause, whereArgs);
    }

    /**
     * Empties the chat table but keeps it, so getStoredChatKeys then returns an empty list.
     */
    public void deleteAllChatKeys() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CHAT, null, null);
    }

    /**
     * Empties the updates table while keeping its definition.
     */
    public void deleteAllUpdateKeys() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_UPDATES, null, null);
    }
}
