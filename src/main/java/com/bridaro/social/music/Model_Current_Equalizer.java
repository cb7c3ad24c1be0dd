/*
 * Carries a snapshot of equalizer and playback state as a set of strings, with one getter and
 * setter per field and no parsing, validation or defaults. Every field starts as null, and callers
 * decide the text format of each value.
 */
package com.bridaro.social.music;

public class Model_Current_Equalizer {

    /**
     * All twelve values are kept as String, including number-like ones such as numberOfBands,
     * bassStrength and the seek levels. Any conversion to numbers or lists happens wherever the
     * object is filled or read, not here.
     */
    private String currentSong, currentProgress, preset, title, enabled, bandLevels, bandSeekLevels, numberOfBands,
            bassStrength, bassSeek, trebleSeek, presetReverb;

    public String getCurrentSong() {
        return currentSong;
    }

    public void setCurrentSong(String currentSong) {
        this.currentSong = currentSong;
    }

    public String getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(String currentProgress) {
        this.currentProgress = currentProgress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreset() {
        return preset;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    /**
     * enabled is text rather than a boolean, so a check on it compares strings, and null means it
     * was never set.
     */
    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getNumberOfBands() {
        return numberOfBands;
    }

    public void setNumberOfBands(String numberOfBands) {
        this.numberOfBands = numberOfBands;
    }

    public String getBandLevels() {
        return bandLevels;
    }

    public void setBandLevels(String bandLevels) {
        this.bandLevels = bandLevels;
    }

    public String getBandSeekLevels() {
        return bandSeekLevels;
    }

    public void setBandSeekLevels(String bandSeekLevels) {
        this.bandSeekLevels = bandSeekLevels;
    }

    public String getBassStrength() {
        return bassStrength;
    }

    public void setBassStrength(String bassStrength) {
        this.bassStrength = bassStrength;
    }

    public String getBassSeek() {
        return bassSeek;
    }

    public void setBassSeek(String bassSeek) {
        this.bassSeek = bassSeek;
    }

    public String getTrebleSeek() {
        return trebleSeek;
    }

    public void setTrebleSeek(String trebleSeek) {
        this.trebleSeek = trebleSeek;
    }

    public String getPresetReverb() {
        return presetReverb;
    }

    public void setPresetReverb(String presetReverb) {
        this.presetReverb = presetReverb;
    }
}
