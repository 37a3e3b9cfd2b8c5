/*
 * Stand-in for ExoPlayer r2.x's DashMediaSource (not served): no manifest is loaded; it plays the
 * manifest URI as StandInAdaptiveMediaSource does.
 */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.StandInAdaptiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A DASH media source.
 */
public final class DashMediaSource extends StandInAdaptiveMediaSource {

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, manifestDataSourceFactory, eventHandler);
    }
}
