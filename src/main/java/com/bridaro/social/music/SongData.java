/*
 * Carries a song's display data for lists, and each constructor fills only the fields its screen
 * needs. Fields a constructor skips stay null, or 0 for the id and position, and the getters
 * return them as they are.
 */
package com.bridaro.social.music;

public class SongData {

    private String songTitle, songSubTitle, duration, playCount;
    private int songId, position;

    /**
     * The only constructor that sets both the subtitle and the position.
     */
    public SongData(String songTitle, String songSubTitle, int songId, int position, String duration) {
        this.songTitle = songTitle;
        this.songSubTitle = songSubTitle;
        this.songId = songId;
        this.position = position;
        this.duration = duration;
    }

    /**
     * The path argument is not stored, so this builds the same object as the three-argument
     * constructor.
     */
    public SongData(String songTitle, String songSubTitle, int songId, String songPath) {
        this.songTitle = songTitle;
        this.songSubTitle = songSubTitle;
        this.songId = songId;
    }

    /**
     * Position stays 0, and duration and play count stay null.
     */
    public SongData(String songTitle, String songSubTitle, int songId) {
        this.songTitle = songTitle;
        this.songSubTitle = songSubTitle;
        this.songId = songId;
    }

    /**
     * The subtitle stays null. Note the argument order here: position comes before songId.
     */
    public SongData(String songTitle, int position, int songId, String duration) {
        this.songTitle = songTitle;
        this.position = position;
        this.songId = songId;
        this.duration = duration;
    }

    /**
     * Delegates the first four values, then adds the play count, which is kept as text.
     */
    public SongData(String songTitle, int position, int songId, String duration, String playCount) {
        this(songTitle, position, songId, duration);
        this.playCount = playCount;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public String getSongSubTitle() {
        return songSubTitle;
    }

    public int getSongId() {
        return songId;
    }

    public int getPosition() {
        return position;
    }

    public String getDuration() {
        return duration;
    }

    public String getPlayCount() {
        return playCount;
    }
}
