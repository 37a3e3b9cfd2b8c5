/*
 * Stand-in for ExoPlayer r2.x's FrameworkMediaCrypto (not served): only the type, the type argument
 * of the app's DrmSessionManager.
 */
package com.google.android.exoplayer2.drm;

/**
 * Media crypto of the framework's MediaCrypto. Never instantiated by the stand-in.
 */
public final class FrameworkMediaCrypto {

    private FrameworkMediaCrypto() {
    }
}
