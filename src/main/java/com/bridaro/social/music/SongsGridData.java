/*
 * Holds one song id for a grid cell, fixed at construction.
 */
package com.bridaro.social.music;

public class SongsGridData {

    private int songId;

    public SongsGridData(int songId) {
        this.songId = songId;
    }

    public int getSongId() {
        return songId;
    }
}
