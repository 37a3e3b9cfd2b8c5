/*
 * Stand-in for ExoPlayer r2.x's MappingTrackSelector (not served): only the type the app keeps
 * its track selector as. The stand-in player has no tracks to select.
 */
package com.google.android.exoplayer2.trackselection;

/**
 * Base class for track selectors that map tracks to renderers.
 */
public abstract class MappingTrackSelector {

    protected MappingTrackSelector() {
    }
}
