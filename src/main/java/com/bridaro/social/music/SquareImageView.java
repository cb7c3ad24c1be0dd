/*
 * An ImageView that keeps the width it measures and sets its height to that width, so it always
 * lays out square.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The normal pass runs first so that the width obeys the parent's spec; the height it
        // measured is then replaced.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
