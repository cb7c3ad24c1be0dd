package com.bridaro.social.music;

/**
 * Passes space to SpacesItemDecoration and adds nothing of its own.
 */
public class SpacesItemDecorationGridActivity extends SpacesItemDecoration {

    public SpacesItemDecorationGridActivity(int space) {
        super(space);
    }
}
