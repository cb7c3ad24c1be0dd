/*
 * Mutable pair of an int icon value and a name string, read and written through getters and
 * setters; unset fields read as 0 and null.
 */
package com.bridaro.social.music;

public class FolderGridData {
    private int folderGridIcon;
    private String folderGridName;

    public int getFolderGridIcon() {
        return folderGridIcon;
    }

    public void setFolderGridIcon(int folderGridIcon) {
        this.folderGridIcon = folderGridIcon;
    }

    public String getFolderGridName() {
        return folderGridName;
    }

    public void setFolderGridName(String folderGridName) {
        this.folderGridName = folderGridName;
    }
}
