/*
 * Holds one song's path, int id, playlist type id, title, duration and timestamp string, filled
 * either through the three-argument constructor or through individual setters.
 */
package com.bridaro.social.music;

public class Model_Song {

    String songTitle, timestamp;
    /**
     * duration is kept as a String, so any formatting or parsing of the time is left to callers.
     */
    String duration;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Model_Song() {

    }

    String song_path;

    int song_id;

    String playlist_type_id;

    /**
     * Sets path, id and playlist type only; title and duration stay null until their setters run.
     */
    public Model_Song(String song_path, int song_id, String playlist_type_id) {
        this.song_path = song_path;
        this.song_id = song_id;
        this.playlist_type_id = playlist_type_id;
    }

    public void setSong_id(int song_id) {
        this.song_id = song_id;
    }

    public void setPlaylist_type_id(String playlist_type_id) {
        this.playlist_type_id = playlist_type_id;
    }

    public void setSong_path(String song_path) {
        this.song_path = song_path;
    }

    public int getSong_id() {
        return song_id;
    }

    public String getPlaylist_type_id() {
        return playlist_type_id;
    }

    public String getSong_path() {
        return song_path;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }
}
