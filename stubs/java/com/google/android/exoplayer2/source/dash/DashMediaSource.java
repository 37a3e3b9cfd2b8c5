/*
 * Stand-in for ExoPlayer r2.x's DashMediaSource (not served): no manifest is loaded. It plays like an
 * ExtractorMediaSource of the manifest URI (one seekable window; duration from the URI's query
 * parameter "duration_ms", else the system property stub.exoplayer.durationMs, else 10000 ms).
 */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * A DASH media source.
 */
public final class DashMediaSource implements MediaSource {

    private final MediaSource delegate;

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        delegate = new ExtractorMediaSource(manifestUri, manifestDataSourceFactory, new DefaultExtractorsFactory(),
                eventHandler, null);
    }

    @Override
    public void prepareSource(ExoPlayer player, boolean isTopLevelSource, Listener listener) {
        delegate.prepareSource(player, isTopLevelSource, listener);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        delegate.maybeThrowSourceInfoRefreshError();
    }

    @Override
    public void releaseSource() {
        delegate.releaseSource();
    }
}
