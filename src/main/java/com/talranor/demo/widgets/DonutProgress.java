/*
 * Draws a ring that asks for 100dp each way. Setters only store a value and call invalidate, while
 * onDraw works out all geometry from the current size, padding and stroke width, so size or
 * padding changes need no extra call. progress is stored as given and clamped to 0..max only when
 * drawn, and max is kept above zero for the divisions in onDraw.
 */
package com.talranor.demo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring progress indicator: the finished part of the ring is drawn from the top clockwise in the
 * finished colour, the rest in a light grey, and the centre shows the text set with setText or,
 * without one, the progress as a percentage of max ("40%").
 */
public class DonutProgress extends View {

    private static final int DEFAULT_FINISHED_COLOR = Color.rgb(66, 145, 241);
    private static final int DEFAULT_UNFINISHED_COLOR = Color.rgb(204, 204, 204);
    private static final int DEFAULT_SIZE_DP = 100;

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    /**
     * In pixels (6dp); onDraw also subtracts it from the diameter so the stroke, centred on the
     * ring, stays within the padding.
     */
    private final float strokeWidth;

    private int progress;
    private int max = 100;
    private String text;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = dp(6);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(strokeWidth);
        finishedPaint.setColor(DEFAULT_FINISHED_COLOR);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(strokeWidth);
        unfinishedPaint.setColor(DEFAULT_UNFINISHED_COLOR);
        textPaint.setColor(DEFAULT_FINISHED_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Sets the progress; the ring shows it between 0 and max.
     */
    public void setProgress(int progress) {
        // Stored unclamped, so getProgress returns values such as 150 or -5 as given; onDraw
        // clamps them.
        this.progress = progress;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Zero and negative values are ignored, so the divisions by max in onDraw never divide by
        // zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * The text in the centre; null shows the percentage.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    /**
     * Colour of the finished part of the ring and of the text.
     */
    public void setFinishedStrokeColor(int color) {
        finishedPaint.setColor(color);
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dp(DEFAULT_SIZE_DP);
        // resolveSize keeps an exact size from the parent as it is, and caps the 100dp at an
        // at-most limit.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 300 x 300 px view with no padding at density 3 has an 18 px stroke and a
        // diameter of 282, centred in the view.
        float diameter = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - strokeWidth;
        if (diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        ringBounds.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);
        int shown = Math.max(0, Math.min(progress, max));
        // Example: progress 40 of 100 gives a sweep of 144 degrees; the grey arc starts where the
        // finished one ends (54 degrees, with 0 at 3 o'clock) and covers the other 216, and the
        // finished arc starts at 12 o'clock (-90).
        float sweep = 360f * shown / max;
        canvas.drawArc(ringBounds, -90 + sweep, 360 - sweep, false, unfinishedPaint);
        canvas.drawArc(ringBounds, -90, sweep, false, finishedPaint);

        // The long product keeps shown * 100 from overflowing int for a large max; the division
        // truncates, so 2 of 3 shows 66%.
        String label = text != null ? text : (int) (shown * 100L / max) + "%";
        textPaint.setTextSize(diameter / 4);
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down far
        // enough to centre the text's height on cy.
        canvas.drawText(label, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
