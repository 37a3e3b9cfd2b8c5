/*
 * Stand-in for ExoPlayer r2.x's UnsupportedDrmException (not served), with the real reason codes.
 */
package com.google.android.exoplayer2.drm;

/**
 * Thrown when the requested DRM scheme is not supported.
 */
public final class UnsupportedDrmException extends Exception {

    /** The requested DRM scheme is unsupported by the device. */
    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    /** The device advertises support for the requested DRM scheme, but there was an error instantiating it. */
    public static final int REASON_INSTANTIATION_ERROR = 2;

    /**
     * The reason for the exception.
     */
    public final int reason;

    public UnsupportedDrmException(int reason) {
        super("Unsupported DRM scheme (reason " + reason + ")");
        this.reason = reason;
    }
}
