/*
 * Pairs a song id with an int color value; both start at 0 and change only through the setters.
 */
package com.bridaro.social.music;

public class Model_ImageValues {

    private int songId, vibrantColor;

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public int getVibrantColor() {
        return vibrantColor;
    }

    public void setVibrantColor(int vibrantColor) {
        this.vibrantColor = vibrantColor;
    }
}
