/*
 * Insets every RecyclerView item by the same amount on all four sides, whatever its position.
 */
package com.bridaro.social.music;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    protected int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The insets of neighbours add up: with space 8, two adjacent items end up 16 apart.
        outRect.set(space, space, space, space);
    }
}
