/*
 * Part of the ExoPlayer r2.x stand-in (not served; no such class in ExoPlayer): the common body of
 * the DASH, HLS and SmoothStreaming stand-ins. No manifest or playlist is loaded: the source plays
 * like an ExtractorMediaSource of its URI (one seekable window; duration from the URI's query
 * parameter "duration_ms", else the system property stub.exoplayer.durationMs, else 10000 ms).
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * An adaptive media source played as the plain media file at its URI.
 */
public abstract class StandInAdaptiveMediaSource implements MediaSource {

    private final MediaSource delegate;

    protected StandInAdaptiveMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler) {
        delegate = new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), eventHandler, null);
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
