/*
 * Callback taking the RecyclerView row whose drag should begin.
 */
package com.bridaro.social.music;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
