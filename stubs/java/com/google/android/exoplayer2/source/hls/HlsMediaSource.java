/*
 * Stand-in for ExoPlayer r2.x's HlsMediaSource (not served): no playlist is loaded; it plays the
 * playlist URI as StandInAdaptiveMediaSource does.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.StandInAdaptiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * An HLS media source.
 */
public final class HlsMediaSource extends StandInAdaptiveMediaSource {

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                          AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, dataSourceFactory, eventHandler);
    }
}
