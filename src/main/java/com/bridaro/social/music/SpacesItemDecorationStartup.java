package com.bridaro.social.music;

/**
 * Passes space to SpacesItemDecoration and adds nothing of its own.
 */
public class SpacesItemDecorationStartup extends SpacesItemDecoration {

    public SpacesItemDecorationStartup(int space) {
        super(space);
    }
}
