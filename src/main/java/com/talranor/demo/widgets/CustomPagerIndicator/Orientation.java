package com.talranor.demo.widgets.CustomPagerIndicator;

/**
 * Whether PageIndicatorView lays its dots out in a row or in a column.
 */
public enum Orientation {
    HORIZONTAL,
    VERTICAL
}
