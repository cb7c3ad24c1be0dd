package com.bridaro.social.music;

/**
 * Uses SpacesItemDecorationList's spacing unchanged with the given space.
 */
public class SpacesItemDecorationSocial extends SpacesItemDecorationList {

    public SpacesItemDecorationSocial(int space) {
        super(space);
    }
}
