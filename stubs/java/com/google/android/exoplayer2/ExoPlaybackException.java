/*
 * Stand-in for ExoPlayer r2.x's ExoPlaybackException (not served). The stand-in player raises it
 * (TYPE_SOURCE) when a local media file does not exist.
 */
package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * Thrown when a non-recoverable playback failure occurs.
 */
public final class ExoPlaybackException extends Exception {

    /** The error occurred loading data from a media source. */
    public static final int TYPE_SOURCE = 0;

    /**
     * The type of the playback failure.
     */
    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    /**
     * Creates an instance of type {@link #TYPE_SOURCE}.
     */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }
}
