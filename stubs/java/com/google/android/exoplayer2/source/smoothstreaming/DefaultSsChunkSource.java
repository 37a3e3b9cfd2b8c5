/*
 * Stand-in for ExoPlayer r2.x's DefaultSsChunkSource (not served): only its Factory, an argument of
 * SsMediaSource; no chunk is ever loaded.
 */
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A default SmoothStreaming chunk source.
 */
public final class DefaultSsChunkSource {

    private DefaultSsChunkSource() {
    }

    /**
     * Factory of DefaultSsChunkSource instances.
     */
    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
