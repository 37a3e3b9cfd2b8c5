/*
 * Stand-in for ExoPlayer r2.x's DefaultLoadControl (not served): the stand-in player loads nothing,
 * so this only has to exist for ExoPlayerFactory.newSimpleInstance.
 */
package com.google.android.exoplayer2;

/**
 * The default load control. Holds no state in the stand-in.
 */
public final class DefaultLoadControl {

    public DefaultLoadControl() {
    }
}
