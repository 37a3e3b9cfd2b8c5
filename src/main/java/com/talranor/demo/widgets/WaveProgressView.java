package com.talranor.demo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Shape that fills up from the bottom with a wave: setCurrent(progress, text) raises the water to
 * progress out of setMaxProgress. The shape is the view's background (the water covers only its
 * painted pixels); without a background it is a five-pointed star drawn in light grey. setWave
 * gives the wave's height and half length in pixels.
 */
public class WaveProgressView extends View {

    private static final int EMPTY_COLOR = 0xFFDDDDDD;

    private int current;
    private int maxProgress = 100;
    private boolean bothDirections;
    private float waveHeight = 12f;
    private float waveWidth = 12f;
    private String text = "";

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path starPath = new Path();

    public WaveProgressView(Context context) {
        super(context);
        init();
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        shapePaint.setColor(EMPTY_COLOR);
        wavePaint.setColor(0xFF3F51B5);
        wavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * Colour of the water, "#rrggbb".
     */
    public void setWaveColor(String color) {
        wavePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /**
     * Whether setCurrent may also lower the water; by default it only rises.
     */
    public void allowProgressInBothDirections(boolean allow) {
        bothDirections = allow;
    }

    public void setMaxProgress(int max) {
        maxProgress = Math.max(1, max);
        invalidate();
    }

    /**
     * Height of the wave and length of half a wave, in pixels.
     */
    public void setWave(int height, int width) {
        waveHeight = Math.max(0, height);
        waveWidth = Math.max(2, width);
        invalidate();
    }

    /**
     * Sets the progress (clamped to 0..max) and a text shown in the middle ("" for none).
     */
    public void setCurrent(int progress, String text) {
        int value = Math.max(0, Math.min(maxProgress, progress));
        if (value >= current || bothDirections) {
            current = value;
        }
        this.text = text == null ? "" : text;
        invalidate();
    }

    public int getCurrent() {
        return current;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        int layer = canvas.saveLayer(0, 0, w, h, null);
        Drawable background = getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            buildStar(w, h);
            canvas.drawPath(starPath, shapePaint);
        }
        if (current > 0) {
            buildWave(w, h);
            canvas.drawPath(wavePath, wavePaint);
        }
        canvas.restoreToCount(layer);
        if (text.length() > 0) {
            float y = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, w / 2f, y, textPaint);
        }
    }

    private void buildWave(int w, int h) {
        wavePath.reset();
        if (current >= maxProgress) {
            wavePath.addRect(0, 0, w, h, Path.Direction.CW);
            return;
        }
        float level = h * (1f - current / (float) maxProgress);
        float amplitude = Math.min(waveHeight / 2f, h / 8f);
        // The wave moves sideways as the water rises.
        float shift = (current * waveWidth / 4f) % (2 * waveWidth);
        float x = -shift;
        wavePath.moveTo(x, h);
        wavePath.lineTo(x, level);
        boolean up = true;
        while (x < w) {
            float peak = up ? level - 2 * amplitude : level + 2 * amplitude;
            wavePath.quadTo(x + waveWidth / 2f, peak, x + waveWidth, level);
            x += waveWidth;
            up = !up;
        }
        wavePath.lineTo(x, h);
        wavePath.close();
    }

    private void buildStar(int w, int h) {
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        float outer = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f;
        float inner = outer * 0.45f;
        starPath.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float px = cx + (float) (r * Math.cos(angle));
            float py = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(px, py);
            } else {
                starPath.lineTo(px, py);
            }
        }
        starPath.close();
    }
}
