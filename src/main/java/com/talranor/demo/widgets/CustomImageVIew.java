/*
 * Zooms and pans an image by combining two matrices. baseMatrix fits the whole drawable into the
 * padded view area, centred, and zoomMatrix holds the user's pinch, double-tap and drag changes on
 * top of it. Touch events feed a ScaleGestureDetector and a GestureDetector, whose callbacks
 * change zoomMatrix and then call applyMatrix. applyMatrix shifts the image so it leaves no gap at
 * an edge, then sets base followed by zoom as the image matrix. A new drawable or a new view size
 * resets the zoom to 1.
 */
package com.talranor.demo.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView the user can zoom: pinch to zoom between 1x (the whole image, centred) and 4x,
 * double-tap to switch between 1x and 2.5x, drag to pan a zoomed image. While zoomed, the parent
 * (for example a ViewPager) does not take the drag over.
 */
public class CustomImageVIew extends AppCompatImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    /**
     * Maps drawable pixels into the view at zoom 1; it is set only in resetZoom.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan in view coordinates, applied after baseMatrix.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF bounds = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * The current zoom relative to baseMatrix, kept between MIN_ZOOM and MAX_ZOOM by zoomBy.
     */
    private float zoom = 1f;

    public CustomImageVIew(Context context) {
        super(context);
        init(context);
    }

    public CustomImageVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomImageVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // ImageView uses the matrix from setImageMatrix only with the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At zoom 1 the image already fits the view, so drags are ignored here.
                if (zoom > MIN_ZOOM) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Example: at zoom 1 the factor is 2.5 / 1 = 2.5 around the tap; at zoom 3 it is 1
                // / 3, which returns to the fitted view, and applyMatrix re-centres it.
                float target = zoom > MIN_ZOOM ? MIN_ZOOM : DOUBLE_TAP_ZOOM;
                zoomBy(target / zoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onTouchEvent consumes every event, so a click listener only runs through here; a
                // confirmed single tap is never the first tap of a double tap.
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before the fields here exist.
        if (zoomMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // baseMatrix depends on the view size, so it is rebuilt and the zoom is cleared.
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            boolean inGesture = event.getActionMasked() != MotionEvent.ACTION_UP
                    && event.getActionMasked() != MotionEvent.ACTION_CANCEL;
            // Stops the parent from intercepting while the image is zoomed or being pinched, and
            // releases it at the end of each gesture.
            getParent().requestDisallowInterceptTouchEvent(inGesture && (zoom > MIN_ZOOM || scaleDetector.isInProgress()));
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Fits the whole image in the view, centred, at zoom 1.
     */
    private void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        baseMatrix.reset();
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without a sized drawable and a laid-out view, baseMatrix stays the identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Example: zoom 3.5 with factor 1.5 asks for 5.25, which is clamped to 4, so the applied
        // factor becomes 4 / 3.5 (about 1.14) and zoom stays in step with zoomMatrix.
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * Keeps the image from leaving a gap at an edge (a smaller side stays centred) and shows it.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            // Maps the drawable's rectangle through the current transform to find where it lands
            // in the view.
            bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(bounds);
            float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            zoomMatrix.postTranslate(correction(bounds.left, bounds.right, viewWidth),
                    correction(bounds.top, bounds.bottom, viewHeight));
        }
        // Recomputed because the correction above changed zoomMatrix.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    private static float correction(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            // A side no larger than the view is centred: a size of 200 in a view of 300, starting
            // at 10, moves by 40 to start at 50.
            return (viewSize - size) / 2 - start;
        }
        // A larger side is pulled back so its start is not right of 0 and its end is not left of
        // the view's edge; for example, a start of 20 moves by -20.
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
