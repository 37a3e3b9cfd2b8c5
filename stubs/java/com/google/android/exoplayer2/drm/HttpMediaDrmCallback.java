/*
 * Stand-in for ExoPlayer r2.x's HttpMediaDrmCallback (not served): holds the licence URL; no
 * licence is ever requested, since the stand-in supports no DRM scheme.
 */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;

/**
 * A DRM callback that makes requests over HTTP.
 */
public final class HttpMediaDrmCallback {

    private final String defaultUrl;

    public HttpMediaDrmCallback(String defaultUrl, HttpDataSource.Factory dataSourceFactory,
                                Map<String, String> keyRequestProperties) {
        this.defaultUrl = defaultUrl;
    }

    @Override
    public String toString() {
        return "HttpMediaDrmCallback(" + defaultUrl + ")";
    }
}
