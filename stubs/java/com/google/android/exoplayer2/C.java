/*
 * Stand-in for ExoPlayer r2.x's C (not served: the only served ExoPlayer, 2.14, has another API).
 * Only the constants the app reads, with the values of the real library.
 */
package com.google.android.exoplayer2;

/**
 * Defines constants used by the player.
 */
public final class C {

    /**
     * Special constant for an unset or unknown time or duration.
     */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** Value returned by {@code Util.inferContentType} for DASH. */
    public static final int TYPE_DASH = 0;
    /** Value returned by {@code Util.inferContentType} for Smooth Streaming. */
    public static final int TYPE_SS = 1;
    /** Value returned by {@code Util.inferContentType} for HLS. */
    public static final int TYPE_HLS = 2;
    /** Value returned by {@code Util.inferContentType} for files other than DASH, HLS or Smooth Streaming. */
    public static final int TYPE_OTHER = 3;

    private C() {
    }
}
