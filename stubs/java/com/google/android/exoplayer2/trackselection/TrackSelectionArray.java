/*
 * Stand-in for ExoPlayer r2.x's TrackSelectionArray (not served): only the type, named by
 * ExoPlayer.EventListener.onTracksChanged, which the stand-in player never calls.
 */
package com.google.android.exoplayer2.trackselection;

/**
 * An array of track selections.
 */
public final class TrackSelectionArray {

    private TrackSelectionArray() {
    }
}
