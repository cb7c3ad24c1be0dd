/*
 * Plain holder for an artist entry with an id, name and song path, plus a timestamp that only its
 * setter fills; the empty constructor leaves every field at zero or null.
 */
package com.bridaro.social.music;

public class Model_Artist {

    int artist_id;
    String artist_name;
    String song_path;
    String timestamp;

    public Model_Artist() {
    }

    /**
     * Leaves timestamp null, so callers that need it must call setTimestamp afterwards.
     */
    public Model_Artist(int artist_id, String artist_name, String song_path) {
        this.artist_id = artist_id;
        this.artist_name = artist_name;
        this.song_path = song_path;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setArtist_id(int artist_id) {
        this.artist_id = artist_id;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public void setSong_path(String song_path) {
        this.song_path = song_path;
    }

    public int getArtist_id() {
        return artist_id;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public String getSong_path() {
        return song_path;
    }
}
