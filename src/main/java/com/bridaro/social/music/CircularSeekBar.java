/*
 * Draws a circular seek control: a full ring, an arc for the current progress running clockwise
 * from the top, and a round thumb at the arc's end. Touching or dragging sets the progress from
 * the angle of the touch. Changes are reported to an optional listener, with a flag that tells
 * user changes apart from setProgress calls. The ring rectangle is computed in onSizeChanged, and
 * both drawing and touch mapping depend on it.
 */
package com.bridaro.social.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private int max = 100;
    private int progress = 0;
    private boolean tracking = false;
    private OnCircularSeekBarChangeListener listener;

    private final float strokeWidth;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke width is 4 dp converted to pixels; the thumb radius and the ring inset below
        // are both twice this width.
        strokeWidth = 4 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(Color.parseColor("#505050"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#fce100"));
        thumbPaint.setColor(Color.parseColor("#fce100"));
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        // Clamping first means out-of-range input lands on 0 or max. An unchanged value returns
        // early, with no redraw and no listener call, so a drag that stays within one step reports
        // nothing.
        value = Math.max(0, Math.min(max, value));
        if (value == progress) {
            return;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The ring is inset by twice the stroke width, which is the thumb's radius, so the thumb
        // stays inside the view. For a 200 by 200 view with no padding at density 1, a stroke of 4
        // gives a radius of 100 - 8 = 92, centred at (100, 100).
        float radius = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f - strokeWidth * 2;
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With max 100 and progress 25, the sweep is 90 degrees. The arc starts at -90, which is
        // the top, and runs clockwise to the right side, where the thumb is drawn at angle 90 - 90
        // = 0.
        float sweep = 360f * progress / max;
        canvas.drawOval(ring, ringPaint);
        canvas.drawArc(ring, -90, sweep, false, progressPaint);
        double angle = Math.toRadians(sweep - 90);
        float radius = ring.width() / 2;
        canvas.drawCircle(ring.centerX() + radius * (float) Math.cos(angle),
                ring.centerY() + radius * (float) Math.sin(angle), strokeWidth * 2, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - ring.centerX();
        float dy = event.getY() - ring.centerY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                // Stops a scrolling parent from taking over the gesture once a drag starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgress(progressAt(dx, dy), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    setProgress(progressAt(dx, dy), true);
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
        }
        return false;
    }

    // progress for the angle of a point, measured clockwise from the top of the ring
    private int progressAt(float dx, float dy) {
        // atan2(dx, -dy) is zero straight up and grows clockwise, because screen y points down. A
        // touch right of centre gives 90, below gives 180, and left gives -90, which becomes 270.
        // With max 100 these map to 25, 50 and 75; a touch just left of the top rounds up to 100,
        // the same as max.
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        if (degrees < 0) {
            degrees += 360;
        }
        return (int) Math.round(degrees / 360 * max);
    }
}
