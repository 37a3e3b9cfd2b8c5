/*
 * Stand-in for ExoPlayer r2.x's FrameworkMediaDrm (not served). There is no MediaDrm to use here,
 * so newInstance always throws UnsupportedDrmException (REASON_UNSUPPORTED_SCHEME), which the app
 * catches: DRM media is not played.
 */
package com.google.android.exoplayer2.drm;

import java.util.UUID;

/**
 * A media DRM of the framework.
 */
public final class FrameworkMediaDrm {

    private FrameworkMediaDrm() {
    }

    /**
     * Always throws: the stand-in supports no DRM scheme.
     */
    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
    }
}
