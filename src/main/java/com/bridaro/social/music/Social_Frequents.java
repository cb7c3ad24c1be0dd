/*
 * Describes one frequently played track as shared socially: its track and album names, a play
 * count, song id and owner id, an uploaded flag, lists of user ids for requests and listens, and
 * its likes. The lists go in and out by reference, so no copy protects this object from a caller's
 * changes.
 */
package com.bridaro.social.music;

import java.util.ArrayList;

public class Social_Frequents {

    private String frequentTrackName;
    private String frequentAlbumName;
    /**
     * The count is text, so ordering records by it directly would compare characters: "10" would
     * come before "9".
     */
    private String frequentCount;
    private String songId;
    private String userId;
    /**
     * Public as well as reachable through its getter and setter, so code can change it either way.
     */
    public String isUploaded;
    /**
     * Public like isUploaded; it shares the list given to the setter.
     */
    public ArrayList<String> isRequested;
    private ArrayList<String> isListened;
    /**
     * Each Social_Like pairs a user id with a time stamp.
     */
    private ArrayList<Social_Like> likes;

    /**
     * Leaves every field null.
     */
    public Social_Frequents() {
    }

    /**
     * Fills the four track fields; userId, isUploaded and all three lists stay null until set.
     */
    public Social_Frequents(String frequentTrackName, String frequentAlbumName, String frequentCount, String songId) {
        this.frequentTrackName = frequentTrackName;
        this.frequentAlbumName = frequentAlbumName;
        this.frequentCount = frequentCount;
        this.songId = songId;
    }

    public String getFrequentTrackName() {
        return frequentTrackName;
    }

    public void setFrequentTrackName(String frequentTrackName) {
        this.frequentTrackName = frequentTrackName;
    }

    public String getFrequentAlbumName() {
        return frequentAlbumName;
    }

    public void setFrequentAlbumName(String frequentAlbumName) {
        this.frequentAlbumName = frequentAlbumName;
    }

    public String getFrequentCount() {
        return frequentCount;
    }

    public void setFrequentCount(String frequentCount) {
        this.frequentCount = frequentCount;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(String isUploaded) {
        this.isUploaded = isUploaded;
    }

    public ArrayList<String> getIsRequested() {
        return isRequested;
    }

    public void setIsRequested(ArrayList<String> isRequested) {
        this.isRequested = isRequested;
    }

    public ArrayList<String> getIsListened() {
        return isListened;
    }

    public void setIsListened(ArrayList<String> isListened) {
        this.isListened = isListened;
    }

    public ArrayList<Social_Like> getLikes() {
        return likes;
    }

    public void setLikes(ArrayList<Social_Like> likes) {
        this.likes = likes;
    }
}
