/*
 * Stand-in for ExoPlayer r2.x's ExoPlayerFactory (not served; the served 2.14 has none). Builds the
 * stand-in SimpleExoPlayer; the track selector, load control, DRM manager and renderer mode change
 * nothing, since the stand-in decodes nothing.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/**
 * A factory for player instances.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * Creates a {@link SimpleExoPlayer}. Its events come on the main looper.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector,
                                                    DefaultLoadControl loadControl,
                                                    DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                                    int extensionRendererMode) {
        return new SimpleExoPlayer();
    }
}
