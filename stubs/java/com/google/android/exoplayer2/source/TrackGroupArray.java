/*
 * Stand-in for ExoPlayer r2.x's TrackGroupArray (not served): only the type, named by
 * ExoPlayer.EventListener.onTracksChanged, which the stand-in player never calls.
 */
package com.google.android.exoplayer2.source;

/**
 * An array of track groups.
 */
public final class TrackGroupArray {

    private TrackGroupArray() {
    }
}
