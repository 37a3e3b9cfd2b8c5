/*
 * Stand-in for ExoPlayer r2.x's HttpDataSource (not served): only the type and its Factory.
 */
package com.google.android.exoplayer2.upstream;

/**
 * An HTTP data source.
 */
public interface HttpDataSource extends DataSource {

    /**
     * A factory of HttpDataSource instances.
     */
    interface Factory extends DataSource.Factory {
    }
}
