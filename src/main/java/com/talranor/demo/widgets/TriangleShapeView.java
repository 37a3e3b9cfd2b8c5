/*
 * Fills a triangle inside the padded area, with its apex at the top centre and its base along the
 * bottom edge. The paint starts white, and setTriangleColor recolours it and requests a redraw;
 * the path is rebuilt on every draw, so it follows size and padding changes.
 */
package com.talranor.demo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small triangle pointing up, filling the view: the arrow of a popup drawn above its list.
 */
public class TriangleShapeView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TriangleShapeView(Context context) {
        super(context);
        init();
    }

    public TriangleShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TriangleShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Fill colour of the triangle.
     */
    public void setTriangleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        // The path is a reused field, so it must be cleared or the triangles from earlier draws
        // would pile up in it.
        path.reset();
        // For example, 40×20 with no padding gives an apex at (20, 0) and a base from (40, 20) to
        // (0, 20).
        path.moveTo((left + right) / 2f, top);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.close();
        canvas.drawPath(path, paint);
    }
}
