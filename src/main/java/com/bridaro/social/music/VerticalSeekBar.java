/*
 * Turns a SeekBar upright by swapping width and height in measuring and sizing, then rotating the
 * canvas before the base class draws.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base bar lays itself out along its width, so it is handed the height as its length.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swaps the measured size back, so the view occupies a tall box.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // After the -90 degree rotation the bar would draw above the view; shifting it back by the
        // height brings it into view.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar returns false, so the touch passes on to other views.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The top edge maps to max and the bottom to 0. With max 100 and height 400, y=100
                // gives 100 - 25 = 75. A finger dragged past either edge gives a value outside
                // 0..max, which the clamp corrects.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgressAndThumb(Math.max(0, Math.min(getMax(), progress)));
                break;
        }
        // The event is consumed even for actions not handled above, so the bar keeps receiving the
        // rest of the gesture.
        return true;
    }

    // sets the progress and moves the thumb with it (the turned bar does not redraw its thumb by itself)
    public void setProgressAndThumb(int progress) {
        setProgress(progress);
        // Re-running the swapped size logic makes the base bar place its thumb for the new
        // progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
