/*
 * Stand-in for ExoPlayer r2.x's DefaultDashChunkSource (not served): only its Factory, an argument of
 * DashMediaSource; no chunk is ever loaded.
 */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A default DASH chunk source.
 */
public final class DefaultDashChunkSource {

    private DefaultDashChunkSource() {
    }

    /**
     * Factory of DefaultDashChunkSource instances.
     */
    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
