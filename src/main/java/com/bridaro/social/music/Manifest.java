/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.bridaro.social.music;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.bridaro.social.music.permission.C2D_MESSAGE";
  }
}
