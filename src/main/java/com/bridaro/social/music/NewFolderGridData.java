/*
 * Mutable holder for one folder tile in a grid, with its name, path, id, category, icon bitmap and
 * colour. There is no constructor, so unset strings and the icon stay null and the id and colour
 * stay 0 until their setters run.
 */
package com.bridaro.social.music;

import android.graphics.Bitmap;

public class NewFolderGridData {
    private String folderCategory;
    /**
     * Stored as a plain int, defaulting to 0 until it is set.
     */
    private int folderVibrantColor;
    private String folderPath;
    private int folderId;
    /**
     * The bitmap is kept in memory for as long as the object lives.
     */
    private Bitmap folderGridIcon;
    private String folderGridName;

    public String getFolderCategory() {
        return folderCategory;
    }

    public void setFolderCategory(String folderCategory) {
        this.folderCategory = folderCategory;
    }

    public int getFolderVibrantColor() {
        return folderVibrantColor;
    }

    public void setFolderVibrantColor(int folderVibrantColor) {
        this.folderVibrantColor = folderVibrantColor;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public Bitmap getFolderGridIcon() {
        return folderGridIcon;
    }

    public void setFolderGridIcon(Bitmap folderGridIcon) {
        this.folderGridIcon = folderGridIcon;
    }

    public String getFolderGridName() {
        return folderGridName;
    }

    public void setFolderGridName(String folderGridName) {
        this.folderGridName = folderGridName;
    }
}
