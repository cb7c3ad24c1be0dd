/*
 * Holds eleven int settings as a plain data object with one getter and setter each. There is no
 * validation, and unset fields keep Java's default of 0.
 */
package com.bridaro.social.music;

public class Model_Settings {

    /**
     * Every field is an int, so switches and durations share one type. What each number means,
     * such as whether 0 means off or what unit fadeInDuration uses, is decided by the code that
     * fills and reads this object, not here.
     */
    private int startupPlay, fadeInDuration, fadeOutDuration, repeatFrequency, audioFocusLoss, audioFocusLossTemp,
            headSetPlugging, advancedSleep, filterTracks, animations, nextPrevious;

    public int getStartupPlay() {
        return startupPlay;
    }

    public void setStartupPlay(int startupPlay) {
        this.startupPlay = startupPlay;
    }

    public int getFadeInDuration() {
        return fadeInDuration;
    }

    /**
     * Stores the value as given; zero or negative durations are accepted unchanged.
     */
    public void setFadeInDuration(int fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    public int getFadeOutDuration() {
        return fadeOutDuration;
    }

    public void setFadeOutDuration(int fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

    public int getRepeatFrequency() {
        return repeatFrequency;
    }

    /**
     * Accepts any int without clamping, so range checks belong to the caller.
     */
    public void setRepeatFrequency(int repeatFrequency) {
        this.repeatFrequency = repeatFrequency;
    }

    public int getAudioFocusLoss() {
        return audioFocusLoss;
    }

    public void setAudioFocusLoss(int audioFocusLoss) {
        this.audioFocusLoss = audioFocusLoss;
    }

    public int getAudioFocusLossTemp() {
        return audioFocusLossTemp;
    }

    public void setAudioFocusLossTemp(int audioFocusLossTemp) {
        this.audioFocusLossTemp = audioFocusLossTemp;
    }

    public int getHeadSetPlugging() {
        return headSetPlugging;
    }

    public void setHeadSetPlugging(int headSetPlugging) {
        this.headSetPlugging = headSetPlugging;
    }

    public int getAdvancedSleep() {
        return advancedSleep;
    }

    public void setAdvancedSleep(int advancedSleep) {
        this.advancedSleep = advancedSleep;
    }

    public int getFilterTracks() {
        return filterTracks;
    }

    public void setFilterTracks(int filterTracks) {
        this.filterTracks = filterTracks;
    }

    public int getAnimations() {
        return animations;
    }

    public void setAnimations(int animations) {
        this.animations = animations;
    }

    public int getNextPrevious() {
        return nextPrevious;
    }

    public void setNextPrevious(int nextPrevious) {
        this.nextPrevious = nextPrevious;
    }
}
