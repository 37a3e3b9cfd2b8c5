package com.talranor.demo.widgets.FlipViews;

import android.graphics.Canvas;

/**
 * Lets the first or last page turn a little past its resting place, harder the further the user
 * drags (at most 70 of the 180 that make a page), and springs back on release.
 */
public class RubberBandOverFlipper implements OverFlipper {

    private static final float MAX_OVER_FLIP_DISTANCE = 70;
    private static final float EXPONENTIAL_DECREASE = 0.85f;

    private float totalOverFlip;
    private float currentOverFlip;

    /**
     * flipDistance lies outside [minFlipDistance, maxFlipDistance]; returns the flip distance to
     * show, a damped distance past the bound.
     */
    @Override
    public float calculate(float flipDistance, float minFlipDistance, float maxFlipDistance) {
        float bound = flipDistance < minFlipDistance ? minFlipDistance : maxFlipDistance;
        float deltaOverFlip = flipDistance - currentOverFlip - bound;
        totalOverFlip += deltaOverFlip;
        float sign = Math.signum(totalOverFlip);
        currentOverFlip = (float) Math.pow(Math.abs(totalOverFlip), EXPONENTIAL_DECREASE) * sign;
        currentOverFlip = Math.max(-MAX_OVER_FLIP_DISTANCE, Math.min(MAX_OVER_FLIP_DISTANCE, currentOverFlip));
        return bound + currentOverFlip;
    }

    @Override
    public boolean draw(Canvas canvas) {
        return false;
    }

    @Override
    public void overFlipEnded() {
        totalOverFlip = 0;
        currentOverFlip = 0;
    }

    @Override
    public float getTotalOverFlip() {
        return totalOverFlip;
    }
}
