/*
 * Stand-in for ExoPlayer r2.x's DefaultBandwidthMeter (not served): nothing is transferred, so
 * there is nothing to measure.
 */
package com.google.android.exoplayer2.upstream;

/**
 * Estimates bandwidth by listening to data transfers.
 */
public final class DefaultBandwidthMeter implements TransferListener<Object> {

    public DefaultBandwidthMeter() {
    }
}
