package com.bridaro.social.music;

// One song of the songs grid
public class SongsGridData {

    private int songId;

    public SongsGridData(int songId) {
        this.songId = songId;
    }

    public int getSongId() {
        return songId;
    }
}
