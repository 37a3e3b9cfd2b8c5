/*
 * Contract for the effect shown when a flip goes past an end page, keeping the accumulated
 * over-flip amount.
 */
package com.talranor.demo.widgets.FlipViews;

import android.graphics.Canvas;

public interface OverFlipper {

    public boolean draw(Canvas canvas);

    public float calculate(float delta, float maxHeight, float totalOverFlip);

    public void overFlipEnded();

    public float getTotalOverFlip();

}
