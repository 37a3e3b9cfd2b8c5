/*
 * Stand-in for ExoPlayer r2.x's AdaptiveMediaSourceEventListener (not served): only the type of
 * the listener argument of the DASH, HLS and SmoothStreaming sources (the app passes null).
 */
package com.google.android.exoplayer2.source;

/**
 * Listener of adaptive media source events.
 */
public interface AdaptiveMediaSourceEventListener {
}
