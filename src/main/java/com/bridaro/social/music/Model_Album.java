/*
 * Plain holder for an album entry with an id, name and song path, plus a timestamp that only its
 * setter fills; the empty constructor leaves every field at zero or null.
 */
package com.bridaro.social.music;

public class Model_Album {

    int album_id;
    String album_name;
    String song_path;
    String timestamp;

    public Model_Album() {
    }

    /**
     * Leaves timestamp null, so callers that need it must call setTimestamp afterwards.
     */
    public Model_Album(int album_id, String album_name, String song_path) {
        this.album_id = album_id;
        this.album_name = album_name;
        this.song_path = song_path;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public void setSong_path(String song_path) {
        this.song_path = song_path;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public String getSong_path() {
        return song_path;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
