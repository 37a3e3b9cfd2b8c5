/*
 * Stand-in for ExoPlayer r2.x's DataSource (not served): only the type and its Factory, which the
 * app passes to the media sources. The stand-in reads no data.
 */
package com.google.android.exoplayer2.upstream;

/**
 * A component from which streams of data can be read.
 */
public interface DataSource {

    /**
     * A factory of DataSource instances.
     */
    interface Factory {
    }
}
