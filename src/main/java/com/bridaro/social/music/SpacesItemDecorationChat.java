package com.bridaro.social.music;

/**
 * Uses SpacesItemDecorationList's spacing unchanged with the given space.
 */
public class SpacesItemDecorationChat extends SpacesItemDecorationList {

    public SpacesItemDecorationChat(int space) {
        super(space);
    }
}
