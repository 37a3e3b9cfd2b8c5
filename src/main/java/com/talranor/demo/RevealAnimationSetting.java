package com.talranor.demo;

/**
 * Where a circular reveal starts (centerX, centerY) and the size of the view it uncovers.
 */
public class RevealAnimationSetting {

    private final int centerX;
    private final int centerY;
    private final int width;
    private final int height;

    public RevealAnimationSetting(int centerX, int centerY, int width, int height) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
