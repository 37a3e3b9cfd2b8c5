/*
 * Stand-in for ExoPlayer r2.x's DefaultDataSourceFactory (not served): the constructor the app
 * calls. The stand-in reads no data.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * A factory of default data sources (file, asset, content and HTTP).
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, TransferListener<? super DataSource> listener,
                                    DataSource.Factory baseDataSourceFactory) {
    }
}
