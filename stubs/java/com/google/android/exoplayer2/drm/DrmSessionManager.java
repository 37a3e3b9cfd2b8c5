/*
 * Stand-in for ExoPlayer r2.x's DrmSessionManager (not served): only the type, which the app names
 * for the player's DRM manager. The stand-in plays no protected media.
 */
package com.google.android.exoplayer2.drm;

/**
 * Manages a DRM session.
 *
 * @param <T> the type of media crypto
 */
public interface DrmSessionManager<T> {
}
