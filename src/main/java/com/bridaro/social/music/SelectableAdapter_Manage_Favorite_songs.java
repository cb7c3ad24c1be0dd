/*
 * Adds nothing to SelectableAdapter_Songs; subclasses get its position-based selection unchanged.
 */
package com.bridaro.social.music;

import android.support.v7.widget.RecyclerView;

public abstract class SelectableAdapter_Manage_Favorite_songs<VH extends RecyclerView.ViewHolder> extends SelectableAdapter_Songs<VH> {
}
