package com.bridaro.social.music;

// One row of the right drawer and the search lists: a title and the song id whose art it shows
public class RightDrawerData {

    private String title;
    private int id;

    public RightDrawerData(String title, int id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }
}
