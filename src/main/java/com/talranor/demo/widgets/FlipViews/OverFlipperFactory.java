/*
 * Maps each OverFlipMode to its OverFlipper implementation; only the glow variant is given the
 * FlipView.
 */
package com.talranor.demo.widgets.FlipViews;

public class OverFlipperFactory {

    static OverFlipper create (FlipView flipView, OverFlipMode mode) {

        switch (mode) {

            case GLOW:
                return new GlowOverFlipper(flipView);

            case RUBBER_BAND:
                return new RubberBandOverFlipper();

        }

        return null;

    }

}
