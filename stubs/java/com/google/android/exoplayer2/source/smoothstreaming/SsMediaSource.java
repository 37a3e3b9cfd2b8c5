/*
 * Stand-in for ExoPlayer r2.x's SsMediaSource (not served): no manifest is loaded; it plays the
 * manifest URI as StandInAdaptiveMediaSource does.
 */
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.StandInAdaptiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A SmoothStreaming media source.
 */
public final class SsMediaSource extends StandInAdaptiveMediaSource {

    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DefaultSsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, manifestDataSourceFactory, eventHandler);
    }
}
