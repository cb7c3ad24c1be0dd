package com.bridaro.social.music;

/**
 * Passes space to SpacesItemDecoration and adds nothing of its own.
 */
public class SpacesItemDecorationPlaylistActivity extends SpacesItemDecoration {

    public SpacesItemDecorationPlaylistActivity(int space) {
        super(space);
    }
}
