package com.bridaro.social.music;

/**
 * Passes space to SpacesItemDecoration and adds nothing of its own.
 */
public class SpacesItemDecorationShortcuts extends SpacesItemDecoration {

    public SpacesItemDecorationShortcuts(int space) {
        super(space);
    }
}
