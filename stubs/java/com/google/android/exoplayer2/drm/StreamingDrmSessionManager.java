/*
 * Stand-in for ExoPlayer r2.x's StreamingDrmSessionManager (not served): the constructor the app
 * calls. It can't be reached with a media DRM, because FrameworkMediaDrm.newInstance always throws.
 */
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

/**
 * A DRM session manager for streamed media.
 *
 * @param <T> the type of media crypto
 */
public final class StreamingDrmSessionManager<T> implements DrmSessionManager<T> {

    /**
     * Listener of DRM session events.
     */
    public interface EventListener {
    }

    public StreamingDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback,
                                      HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
                                      EventListener eventListener) {
    }
}
