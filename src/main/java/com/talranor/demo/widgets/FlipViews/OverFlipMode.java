package com.talranor.demo.widgets.FlipViews;

/**
 * Chooses which OverFlipper OverFlipperFactory builds for a FlipView.
 */
public enum OverFlipMode {

    /**
     * FlipView will draw a glow effect when the user tries to over flip
     */
    GLOW,

    /**
     * FlipView will move "rubber band" style when the user tries to over flip
     */
    RUBBER_BAND

}
