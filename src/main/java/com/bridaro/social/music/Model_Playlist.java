/*
 * Pairs a playlist's name with its contents, which are held as one opaque string that this class
 * neither parses nor checks.
 */
package com.bridaro.social.music;

public class Model_Playlist {

    private String playlistName, playlistBlob;

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getPlaylistBlob() {
        return playlistBlob;
    }

    public void setPlaylistBlob(String playlistBlob) {
        this.playlistBlob = playlistBlob;
    }
}
