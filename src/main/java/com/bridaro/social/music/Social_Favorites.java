/*
 * Describes one favourite song as shared socially: its name, album, song id and owner id, an
 * uploaded flag, lists of user ids for requests and listens, and a list of likes. Lists are stored
 * and returned by reference, so changes made by a caller show up in this object.
 */
package com.bridaro.social.music;

import java.util.ArrayList;

public class Social_Favorites {

    private String favoriteName;
    private String favoriteAlbum;
    private String songId;
    private String userId;
    /**
     * Public as well as reachable through its getter and setter, so code can change it either way.
     */
    public String isUploaded;
    /**
     * Public like isUploaded; holds user ids as strings.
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
    public Social_Favorites() {
    }

    /**
     * Sets only the name and album; the ids, the flag and all three lists stay null.
     */
    public Social_Favorites(String favoriteName, String favoriteAlbum) {
        this.favoriteName = favoriteName;
        this.favoriteAlbum = favoriteAlbum;
    }

    public String getFavoriteName() {
        return favoriteName;
    }

    public void setFavoriteName(String favoriteName) {
        this.favoriteName = favoriteName;
    }

    public String getFavoriteAlbum() {
        return favoriteAlbum;
    }

    public void setFavoriteAlbum(String favoriteAlbum) {
        this.favoriteAlbum = favoriteAlbum;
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
