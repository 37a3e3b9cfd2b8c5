/*
 * Stand-in for ExoPlayer r2.x's DefaultTrackSelector (not served): the constructor the app calls.
 */
package com.google.android.exoplayer2.trackselection;

/**
 * The default track selector. Selects nothing in the stand-in.
 */
public final class DefaultTrackSelector extends MappingTrackSelector {

    public DefaultTrackSelector(AdaptiveVideoTrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}
