/*
 * Holds a user's listening state: whether they are listening, a start and end time, and the last
 * music hour. Only the last music hour has a setter, so the other three stay as the constructor
 * set them. The empty constructor leaves listening false and the times null.
 */
package com.bridaro.social.music;

public class Social_Music_Hours {

    private boolean listening;
    private String startTime;
    private String endTime;
    private String lastMusicHour;

    public Social_Music_Hours() {
    }

    public Social_Music_Hours(boolean listening, String startTime, String endTime, String lastMusicHour) {
        this.listening = listening;
        this.startTime = startTime;
        this.endTime = endTime;
        this.lastMusicHour = lastMusicHour;
    }

    public boolean isListening() {
        return listening;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLastMusicHour() {
        return lastMusicHour;
    }

    public void setLastMusicHour(String lastMusicHour) {
        this.lastMusicHour = lastMusicHour;
    }
}
