/*
 * Holds one genre record: an int id, a name, a song path and a timestamp string, each exposed by a
 * plain getter and setter with no checks.
 */
package com.bridaro.social.music;

public class Model_Genre {

    String timestamp;

    int genre_id;

    String genre_name;

    String song_path;

    public Model_Genre() {

    }

    /**
     * Fills id, name and path; timestamp is left null until setTimestamp runs, and the no-argument
     * constructor leaves all strings null and the id at 0.
     */
    public Model_Genre(int genre_id, String genre_name, String song_path) {
        this.genre_id = genre_id;
        this.genre_name = genre_name;
        this.song_path = song_path;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setGenre_id(int genre_id) {
        this.genre_id = genre_id;
    }

    public void setGenre_name(String genre_name) {
        this.genre_name = genre_name;
    }

    public void setSong_path(String song_path) {
        this.song_path = song_path;
    }

    public int getGenre_id() {
        return genre_id;
    }

    public String getGenre_name() {
        return genre_name;
    }

    public String getSong_path() {
        return song_path;
    }

}
