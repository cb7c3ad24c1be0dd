/*
 * Holds one composer record in plain mutable fields: an int id, a name, a song path and a
 * timesttamp string, each read and written through its own getter or setter with no checks on the
 * values.
 */
package com.bridaro.social.music;

public class Model_Composer {

    String timesttamp;

    int composer_id;

    String composer_name;

    String song_path;

    public Model_Composer() {

    }

    /**
     * Sets id, name and path only; timesttamp stays null until setTimesttamp runs, and the
     * no-argument constructor leaves every string null and the id at 0.
     */
    public Model_Composer(int composer_id, String composer_name, String song_path) {
        this.composer_id = composer_id;
        this.composer_name = composer_name;
        this.song_path = song_path;
    }

    public String getTimesttamp() {
        return timesttamp;
    }

    public void setTimesttamp(String timesttamp) {
        this.timesttamp = timesttamp;
    }

    public void setSong_path(String song_path) {
        this.song_path = song_path;
    }

    public void setComposer_id(int composer_id) {
        this.composer_id = composer_id;
    }

    public void setComposer_name(String composer_name) {
        this.composer_name = composer_name;
    }

    public int getComposer_id() {
        return composer_id;
    }

    public String getComposer_name() {
        return composer_name;
    }

    public String getSong_path() {
        return song_path;
    }

}
