// Stands in for com.rd.PageIndicatorView (PageIndicatorView library, not served here):
// a row of count dots, the selected one drawn in the selected colour.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.type.AnimationType;

public class PageIndicatorView extends View {

    private int count = 3;
    private int selection;
    private int radius;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.parseColor("#33ffffff");
    private AnimationType animationType;
    private boolean interactiveAnimation;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = dp(6);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    public void setRadius(int radiusDp) {
        radius = dp(radiusDp);
        requestLayout();
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    public void setAnimationType(AnimationType animationType) {
        // The type is only stored and never read, so a change of selection is redrawn at once with
        // no animation, unlike the library.
        this.animationType = animationType;
    }

    public void setInteractiveAnimation(boolean interactiveAnimation) {
        // This is only stored as well, so the dots do not follow a page swipe as they do in the
        // library.
        this.interactiveAnimation = interactiveAnimation;
    }

    // dots 2 * radius wide with a gap of radius between them
    private int dotsWidth() {
        return count <= 0 ? 0 : count * 2 * radius + (count - 1) * radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(dotsWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(2 * radius + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = (getWidth() - dotsWidth()) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? selectedColor : unselectedColor);
            canvas.drawCircle(x, y, radius, paint);
            x += 3 * radius;
        }
    }
}
