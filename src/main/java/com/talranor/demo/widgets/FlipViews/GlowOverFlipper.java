package com.talranor.demo.widgets.FlipViews;

import android.graphics.Canvas;
import android.widget.EdgeEffect;

/**
 * Keeps the first or last page still and lights the system's edge glow at the top or bottom of
 * the FlipView instead, brighter the further the user drags.
 */
public class GlowOverFlipper implements OverFlipper {

    private final FlipView flipView;
    private final EdgeEffect topEdgeEffect;
    private final EdgeEffect bottomEdgeEffect;
    private float totalOverFlip;

    public GlowOverFlipper(FlipView flipView) {
        this.flipView = flipView;
        topEdgeEffect = new EdgeEffect(flipView.getContext());
        bottomEdgeEffect = new EdgeEffect(flipView.getContext());
    }

    /**
     * flipDistance lies outside [minFlipDistance, maxFlipDistance]; pulls the glow by the part
     * past the bound and returns the bound, so the page does not move.
     */
    @Override
    public float calculate(float flipDistance, float minFlipDistance, float maxFlipDistance) {
        float bound = flipDistance < minFlipDistance ? minFlipDistance : maxFlipDistance;
        float deltaOverFlip = flipDistance - bound;
        totalOverFlip += deltaOverFlip;
        // A drag over a whole page height (180) is a pull of 1.
        if (deltaOverFlip > 0) {
            bottomEdgeEffect.onPull(deltaOverFlip / FlipView.FLIP_DISTANCE_PER_PAGE);
        } else if (deltaOverFlip < 0) {
            topEdgeEffect.onPull(-deltaOverFlip / FlipView.FLIP_DISTANCE_PER_PAGE);
        }
        flipView.invalidate();
        return bound;
    }

    @Override
    public boolean draw(Canvas canvas) {
        int width = flipView.getWidth();
        int height = flipView.getHeight();
        boolean needsMoreDrawing = false;
        if (!topEdgeEffect.isFinished()) {
            topEdgeEffect.setSize(width, height);
            needsMoreDrawing = topEdgeEffect.draw(canvas);
        }
        if (!bottomEdgeEffect.isFinished()) {
            int restoreCount = canvas.save();
            canvas.translate(-width, height);
            canvas.rotate(180, width, 0);
            bottomEdgeEffect.setSize(width, height);
            needsMoreDrawing |= bottomEdgeEffect.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }
        return needsMoreDrawing;
    }

    @Override
    public void overFlipEnded() {
        topEdgeEffect.onRelease();
        bottomEdgeEffect.onRelease();
        totalOverFlip = 0;
    }

    @Override
    public float getTotalOverFlip() {
        return totalOverFlip;
    }
}
