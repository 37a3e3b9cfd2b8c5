/*
 * Stand-in for ExoPlayer r2.x's MediaSource interface (not served): a source gives the player a
 * Timeline when prepared; nothing is loaded or decoded.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

/**
 * A source of media.
 */
public interface MediaSource {

    /**
     * Listener of source information.
     */
    interface Listener {

        /**
         * Called when the timeline and manifest are known or have changed.
         */
        void onSourceInfoRefreshed(Timeline timeline, Object manifest);
    }

    /**
     * Starts preparation of the source; the listener gets the timeline.
     */
    void prepareSource(ExoPlayer player, boolean isTopLevelSource, Listener listener);

    /**
     * Throws the error that keeps the source from giving a timeline, if any.
     */
    void maybeThrowSourceInfoRefreshError() throws IOException;

    /**
     * Releases the source.
     */
    void releaseSource();
}
