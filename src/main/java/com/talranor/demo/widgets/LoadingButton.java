package com.talranor.demo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;

/**
 * Button that shows the progress of the request it starts. startLoading replaces the text by a
 * turning arc, loadingSuccessful by a tick that stays until reset, and loadingFailed by a cross
 * that shows for a moment before the text comes back; reset shows the text again. The marks are
 * drawn in the text colour. Unless the layout gives it a shape, the background is a rounded
 * GradientDrawable, so its colour can be set through getBackground() or setBackgroundColor.
 */
public class LoadingButton extends GmButton {

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAILED = 3;
    private static final long FAILED_SHOW_MS = 1200;
    private static final long TURN_MS = 900;

    private int state = STATE_IDLE;
    private Paint markPaint;
    private final RectF arcBounds = new RectF();
    private final Path markPath = new Path();

    private final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public LoadingButton(Context context) {
        super(context);
        init();
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setStrokeJoin(Paint.Join.ROUND);
        markPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        if (getBackground() instanceof GradientDrawable) {
            getBackground().mutate();
        } else {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
            shape.setColor(Color.DKGRAY);
            setBackground(shape);
        }
    }

    /**
     * Shows the turning arc in place of the text.
     */
    public void startLoading() {
        setState(STATE_LOADING);
    }

    /**
     * Shows a tick in place of the text until reset is called.
     */
    public void loadingSuccessful() {
        setState(STATE_SUCCESS);
    }

    /**
     * Shows a cross for a moment, then the text again. Without a running load it only shows the
     * text.
     */
    public void loadingFailed() {
        if (state != STATE_LOADING) {
            reset();
            return;
        }
        setState(STATE_FAILED);
        postDelayed(resetRunnable, FAILED_SHOW_MS);
    }

    /**
     * Shows the text again.
     */
    public void reset() {
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        removeCallbacks(resetRunnable);
        state = newState;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_IDLE) {
            super.onDraw(canvas);
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        float cx = getScrollX() + (left + right) / 2f;
        float cy = getScrollY() + (top + bottom) / 2f;
        float r = Math.max(1f, Math.min(right - left, bottom - top) * 0.35f);
        markPaint.setColor(getCurrentTextColor());
        if (state == STATE_LOADING) {
            float angle = (SystemClock.uptimeMillis() % TURN_MS) * 360f / TURN_MS;
            arcBounds.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(arcBounds, angle, 270f, false, markPaint);
            postInvalidateOnAnimation();
        } else if (state == STATE_SUCCESS) {
            markPath.reset();
            markPath.moveTo(cx - r * 0.8f, cy);
            markPath.lineTo(cx - r * 0.2f, cy + r * 0.6f);
            markPath.lineTo(cx + r * 0.8f, cy - r * 0.6f);
            canvas.drawPath(markPath, markPaint);
        } else {
            float d = r * 0.6f;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, markPaint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, markPaint);
        }
    }
}
