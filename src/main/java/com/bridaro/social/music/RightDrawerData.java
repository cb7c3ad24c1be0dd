/*
 * Pairs a drawer entry's title with an int id; there are no setters, so both stay as constructed.
 */
package com.bridaro.social.music;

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
