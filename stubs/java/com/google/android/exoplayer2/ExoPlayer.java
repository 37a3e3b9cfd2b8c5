/*
 * Stand-in for ExoPlayer r2.x's ExoPlayer interface (not served): the playback states and the
 * EventListener the app implements. SimpleExoPlayer (the stand-in player) implements it.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * A media player. The stand-in keeps the state of one; see {@link SimpleExoPlayer}.
 */
public interface ExoPlayer {

    /**
     * Listener of changes in player state. Every call comes on the main looper.
     */
    interface EventListener {

        /**
         * Called when the player starts or stops loading the source.
         */
        void onLoadingChanged(boolean isLoading);

        /**
         * Called when the value of playWhenReady or the playback state changes.
         */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /**
         * Called when the timeline and/or manifest has been refreshed.
         */
        void onTimelineChanged(Timeline timeline, Object manifest);

        /**
         * Called when the available or selected tracks change. The stand-in decodes nothing, so it
         * never reports tracks.
         */
        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        /**
         * Called when an error occurs. The playback state moves to {@link #STATE_IDLE}.
         */
        void onPlayerError(ExoPlaybackException error);

        /**
         * Called when the position jumps: after a seek, or when playback moves on to the next
         * window of the timeline.
         */
        void onPositionDiscontinuity();
    }

    /** The player has no media to play (not prepared, stopped or failed). */
    int STATE_IDLE = 1;
    /** The player is not able to play from the current position yet. */
    int STATE_BUFFERING = 2;
    /** The player can play at once from the current position. */
    int STATE_READY = 3;
    /** The player has finished playing the media. */
    int STATE_ENDED = 4;
}
