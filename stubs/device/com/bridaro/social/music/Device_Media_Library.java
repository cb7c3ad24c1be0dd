// Stands in for the phone's media library under Robolectric: the MediaStore provider (authority "media")
// serving a folder of real audio files, read with jaudiotagger, and the MediaMetadataRetriever and
// MediaPlayer that see those files (and the app's own res/raw sound clips). Registered by the start and the tests with install(...).
package com.bridaro.social.music;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Device_Media_Library extends ContentProvider {

    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOG.setLevel(Level.OFF);
    }

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUMS_ID = 4;
    private static final int IMAGES = 5;
    private static final int IMAGES_ID = 6;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the audio, albums and images tables are answered here; any other media URI, such as
        // artists, genres, playlists, video or files, makes table() throw
        // IllegalArgumentException, whereas the platform MediaStore serves those tables too.
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albums/#", ALBUMS_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media/#", IMAGES_ID);
    }

    private final File musicFolder;
    private SQLiteDatabase db;

    private Device_Media_Library(File musicFolder) {
        this.musicFolder = musicFolder;
    }

    public static void install(Context context, File musicFolder) {
        Device_Media_Library library = new Device_Media_Library(musicFolder);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        library.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, library);
        installSoundClips(context);
    }

    // the app's own sound clips (res/raw WAVs), which it plays through a descriptor into its package:
    // the player sees each by the file and offset it is read from, with the clip's own length
    private static void installSoundClips(Context context) {
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                try {
                    int number = ReflectionHelpers.getField(fd, "fd");
                    return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number)) + "@" + offset;
                } catch (IOException e) {
                    return fd + "@" + offset;
                }
            }
        });
        for (Field raw : R.raw.class.getFields()) {
            try {
                AssetFileDescriptor clip = context.getResources().openRawResourceFd(raw.getInt(null));
                DataSource source = DataSource.toDataSource(clip.getFileDescriptor(), clip.getStartOffset(), clip.getLength());
                byte[] header = new byte[44];
                try (FileInputStream in = clip.createInputStream()) {
                    new DataInputStream(in).readFully(header);
                }
                // a PCM WAV: bytes per second at 28, little-endian
                long byteRate = ByteBuffer.wrap(header, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) ((clip.getLength() - 44) * 1000 / byteRate), 0));
            } catch (IllegalAccessException | IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // The audio table lacks columns that the platform's audio rows carry, such as track,
        // artist_id and title_key, so a projection or selection that names them fails here instead
        // of returning them.
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, title TEXT, artist TEXT, album TEXT, album_id INTEGER,"
                + " composer TEXT, genre TEXT, year INTEGER, duration INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, is_music INTEGER, is_ringtone INTEGER, is_notification INTEGER,"
                + " is_alarm INTEGER)");
        // Album rows hold only an id, name, artist and art path. The platform's albums table also
        // gives numsongs, first_year and last_year, so queries for those columns fail against this
        // stub.
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, artist TEXT,"
                + " album_art TEXT)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, description TEXT, mime_type TEXT, date_added INTEGER, datetaken INTEGER)");
        ArrayList<File> files = new ArrayList<>();
        listFiles(musicFolder, files);
        // scanned in the order of their names, which is the order of the rows' ids
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byName = a.getName().compareTo(b.getName());
                return byName != 0 ? byName : a.getPath().compareTo(b.getPath());
            }
        });
        for (File file : files) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            if (scan(values)) {
                db.insert("audio", null, values);
            }
        }
        return true;
    }

    private static void listFiles(File folder, ArrayList<File> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, files);
            } else {
                files.add(child);
            }
        }
    }

    // what the media scanner finds in an audio file: its tags and length, then made known to the
    // MediaMetadataRetriever and MediaPlayer shadows; false for a file that is no audio
    private boolean scan(ContentValues values) {
        File file = new File(values.getAsString(MediaStore.Audio.Media.DATA));
        AudioFile audioFile;
        try {
            audioFile = AudioFileIO.read(file);
        } catch (Exception e) {
            return false;
        }
        Tag tag = audioFile.getTag();
        String path = file.getAbsolutePath();
        String title = tagValue(tag, FieldKey.TITLE);
        String artist = tagValue(tag, FieldKey.ARTIST);
        String album = tagValue(tag, FieldKey.ALBUM);
        String genre = tagValue(tag, FieldKey.GENRE);
        String composer = tagValue(tag, FieldKey.COMPOSER);
        String year = tagValue(tag, FieldKey.YEAR);
        int duration = (int) Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000);
        Artwork artwork = tag == null ? null : tag.getFirstArtwork();

        putIfAbsent(values, MediaStore.Audio.Media.TITLE, title != null ? title : baseName(file.getName()));
        putIfAbsent(values, MediaStore.Audio.Media.ARTIST, artist);
        putIfAbsent(values, MediaStore.Audio.Media.ALBUM, album);
        putIfAbsent(values, MediaStore.Audio.Media.COMPOSER, composer);
        putIfAbsent(values, MediaStore.Audio.Media.GENRE, genre);
        if (year != null && year.matches("\\d{4}.*") && !values.containsKey(MediaStore.Audio.Media.YEAR)) {
            values.put(MediaStore.Audio.Media.YEAR, Integer.parseInt(year.substring(0, 4)));
        }
        if (!values.containsKey(MediaStore.Audio.Media.DURATION)) {
            values.put(MediaStore.Audio.Media.DURATION, duration);
        }
        putIfAbsent(values, MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        putIfAbsent(values, MediaStore.Audio.Media.MIME_TYPE, mimeType(file.getName()));
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
        if (!values.containsKey(MediaStore.Audio.Media.DATE_ADDED)) {
            values.put(MediaStore.Audio.Media.DATE_ADDED, file.lastModified() / 1000);
        }
        values.put(MediaStore.Audio.Media.ALBUM_ID,
                albumId(values.getAsString(MediaStore.Audio.Media.ALBUM), artist,
                        artwork == null ? null : artwork.getBinaryData()));

        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_GENRE, genre);
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_COMPOSER, composer);
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return true;
    }

    private static String tagValue(Tag tag, FieldKey key) {
        if (tag == null) {
            return null;
        }
        String value = tag.getFirst(key);
        return value == null || value.trim().isEmpty() ? null : value;
    }

    private static void putIfAbsent(ContentValues values, String column, String value) {
        if (value != null && !values.containsKey(column)) {
            values.put(column, value);
        }
    }

    private static void addMetadata(String path, int key, String value) {
        if (value != null) {
            ShadowMediaMetadataRetriever.addMetadata(path, key, value);
        }
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String mimeType(String name) {
        String mime = URLConnection.guessContentTypeFromName(name);
        return mime != null ? mime : "audio/" + name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    // one row per album name; its cover, when a file carries one, kept as a file like the phone's album thumbs
    private long albumId(String album, String artist, byte[] cover) {
        String key = album == null ? "" : album;
        Cursor cursor = db.rawQuery("SELECT _id, album_art FROM albums WHERE IFNULL(album, '') = ?", new String[]{key});
        long id = -1;
        String art = null;
        if (cursor.moveToFirst()) {
            id = cursor.getLong(0);
            art = cursor.getString(1);
        }
        cursor.close();
        if (id == -1) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Albums.ALBUM, album);
            values.put(MediaStore.Audio.Albums.ARTIST, artist);
            id = db.insert("albums", null, values);
        }
        if (art == null && cover != null) {
            File thumbs = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/com.android.providers.media/albumthumbs");
            thumbs.mkdirs();
            File thumb = new File(thumbs, String.valueOf(id));
            try {
                FileOutputStream out = new FileOutputStream(thumb);
                out.write(cover);
                out.close();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Albums.ALBUM_ART, thumb.getAbsolutePath());
                db.update("albums", values, "_id = " + id, null);
            } catch (IOException e) {
                thumb.delete();
            }
        }
        return id;
    }

    private static String table(int match) {
        switch (match) {
            case AUDIO:
            case AUDIO_ID:
                return "audio";
            case ALBUMS:
            case ALBUMS_ID:
                return "albums";
            case IMAGES:
            case IMAGES_ID:
                return "images";
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
    }

    // the selection, narrowed to the row whose id ends the uri
    private static String where(Uri uri, int match, String selection) {
        if (match != AUDIO_ID && match != ALBUMS_ID && match != IMAGES_ID) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        Cursor cursor = db.query(table(match), projection, where(uri, match, selection), selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        String table = table(match);
        ContentValues row = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, now);
        }
        if (match == AUDIO) {
            String data = row.getAsString(MediaStore.Audio.Media.DATA);
            if (data == null || !scan(row)) {
                putIfAbsent(row, MediaStore.Audio.Media.ALBUM_ID, String.valueOf(albumId(null, null, null)));
            }
        }
        long id = db.insert(table, null, row);
        if (match == IMAGES && row.getAsString(MediaStore.Images.Media.DATA) == null) {
            // a picture given no path is stored in the phone's Pictures folder
            String title = row.getAsString(MediaStore.Images.Media.TITLE);
            String mime = row.getAsString(MediaStore.Images.Media.MIME_TYPE);
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            pictures.mkdirs();
            File file = new File(pictures, (title != null ? title : "IMG") + "_" + id
                    + ("image/png".equals(mime) ? ".png" : ".jpg"));
            ContentValues path = new ContentValues();
            path.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            path.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            db.update(table, path, "_id = " + id, null);
        }
        Uri rowUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count = db.delete(table(match), where(uri, match, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count = db.update(table(match), values, where(uri, match, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, unlike the platform MediaStore, which answers with the MIME
        // type of the row or directory the URI names.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        String column = match == ALBUMS_ID ? MediaStore.Audio.Albums.ALBUM_ART : MediaStore.MediaColumns.DATA;
        Cursor cursor = db.query(table(match), new String[]{column}, where(uri, match, null), null, null, null, null);
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    // a WAV file of silence, 8 kHz, 8-bit mono, tagged (ID3 chunk) with the given values; null leaves a tag out
    public static File writeSong(File folder, String fileName, String title, String artist, String album,
                                 String genre, String composer, String year, int seconds) throws Exception {
        folder.mkdirs();
        File file = new File(folder, fileName);
        int rate = 8000;
        int size = rate * seconds;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + size));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(size));
        byte[] silence = new byte[size];
        Arrays.fill(silence, (byte) 128);
        out.write(silence);
        out.close();

        AudioFile audioFile = AudioFileIO.read(file);
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        setTag(tag, FieldKey.TITLE, title);
        setTag(tag, FieldKey.ARTIST, artist);
        setTag(tag, FieldKey.ALBUM, album);
        setTag(tag, FieldKey.GENRE, genre);
        setTag(tag, FieldKey.COMPOSER, composer);
        setTag(tag, FieldKey.YEAR, year);
        audioFile.commit();
        return file;
    }

    private static void setTag(Tag tag, FieldKey key, String value) throws Exception {
        if (value != null) {
            tag.setField(key, value);
        }
    }
}
