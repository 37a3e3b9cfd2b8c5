/*
 * Stand-in for ExoPlayer r2.x's ExtractorMediaSource (not served): nothing is downloaded or
 * parsed. Its one seekable window lasts:
 * - the value of the URI's query parameter "duration_ms" (milliseconds), when there is one, e.g.
 *   http://127.0.0.1:8089/media/intro.mp4?duration_ms=42000;
 * - else the system property stub.exoplayer.durationMs (milliseconds, read at prepare time);
 * - else DEFAULT_DURATION_MS (10000 ms).
 * (Reading the real duration, e.g. with MediaMetadataRetriever, does not work under Robolectric.)
 * A file URI (or a bare path) whose file does not exist fails with FileNotFoundException, which
 * the stand-in player reports through onPlayerError.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provides one period loaded from a URI (any plain media file).
 */
public final class ExtractorMediaSource implements MediaSource {

    /** The URI query parameter that gives the media's duration in milliseconds. */
    public static final String DURATION_QUERY_PARAMETER = "duration_ms";
    /** The system property that gives the duration when the URI has none, in milliseconds. */
    public static final String DURATION_PROPERTY = "stub.exoplayer.durationMs";
    /** The duration used when neither the URI nor the system property gives one. */
    public static final long DEFAULT_DURATION_MS = 10000;

    /**
     * Listener of ExtractorMediaSource events.
     */
    public interface EventListener {
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this.uri = uri;
    }

    @Override
    public void prepareSource(ExoPlayer player, boolean isTopLevelSource, Listener listener) {
        if (missingLocalFile() == null) {
            listener.onSourceInfoRefreshed(new SinglePeriodTimeline(durationMs() * 1000, true), null);
        }
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        File missing = missingLocalFile();
        if (missing != null) {
            throw new FileNotFoundException(missing.getPath() + " (No such file or directory)");
        }
    }

    @Override
    public void releaseSource() {
    }

    private File missingLocalFile() {
        String scheme = uri.getScheme();
        if ((scheme == null || "file".equals(scheme)) && uri.getPath() != null) {
            File file = new File(uri.getPath());
            return file.exists() ? null : file;
        }
        return null;
    }

    private long durationMs() {
        if (uri.isHierarchical()) {
            String value = uri.getQueryParameter(DURATION_QUERY_PARAMETER);
            if (value != null) {
                try {
                    return Math.max(0, Long.parseLong(value.trim()));
                } catch (NumberFormatException e) {
                    // Not a number: the default applies.
                }
            }
        }
        return Math.max(0, Long.getLong(DURATION_PROPERTY, DEFAULT_DURATION_MS));
    }
}
