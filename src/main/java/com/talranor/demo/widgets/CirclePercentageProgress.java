package com.talranor.demo.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Pie that shows a percentage: a full circle in the back colour (setBColor) with a slice in the
 * front colour (setColor) from twelve o'clock clockwise. The level set with setLevel is the
 * percentage, 0 to 100.
 */
public class CirclePercentageProgress extends Drawable {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CirclePercentageProgress() {
        backPaint.setColor(Color.LTGRAY);
        slicePaint.setColor(Color.DKGRAY);
    }

    /**
     * Colour of the slice.
     */
    public void setColor(int color) {
        slicePaint.setColor(color);
        invalidateSelf();
    }

    /**
     * Colour of the circle behind the slice.
     */
    public void setBColor(int color) {
        backPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        float left = bounds.centerX() - size / 2f;
        float top = bounds.centerY() - size / 2f;
        oval.set(left, top, left + size, top + size);
        canvas.drawOval(oval, backPaint);
        int percent = Math.max(0, Math.min(100, getLevel()));
        if (percent > 0) {
            canvas.drawArc(oval, -90f, percent * 3.6f, true, slicePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        backPaint.setAlpha(alpha);
        slicePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backPaint.setColorFilter(colorFilter);
        slicePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
