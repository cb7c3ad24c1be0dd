/*
 * Spaces the rows of a vertical list so that gaps stay even.
 */
package com.bridaro.social.music;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecorationList extends SpacesItemDecoration {

    public SpacesItemDecorationList(int space) {
        super(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the first row gets top space, and every row gets bottom space, so gaps are not
        // doubled. With space 8, row 0 has 8 above and 8 below, and each later row has 0 above and
        // 8 below.
        outRect.set(0, parent.getChildAdapterPosition(view) == 0 ? space : 0, 0, space);
    }
}
