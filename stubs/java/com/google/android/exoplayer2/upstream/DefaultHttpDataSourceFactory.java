/*
 * Stand-in for ExoPlayer r2.x's DefaultHttpDataSourceFactory (not served): the two constructors
 * the app calls. The stand-in makes no HTTP request.
 */
package com.google.android.exoplayer2.upstream;

/**
 * A factory of default HTTP data sources.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        this(userAgent, listener, 8000, 8000, false);
    }

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener,
                                        int connectTimeoutMillis, int readTimeoutMillis,
                                        boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
    }

    @Override
    public String toString() {
        return "DefaultHttpDataSourceFactory(" + userAgent + ")";
    }
}
