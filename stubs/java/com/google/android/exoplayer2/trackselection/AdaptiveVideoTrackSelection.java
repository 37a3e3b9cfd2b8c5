/*
 * Stand-in for ExoPlayer r2.x's AdaptiveVideoTrackSelection (not served; later versions renamed
 * it): only its Factory, an argument of DefaultTrackSelector.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * A bandwidth based adaptive video track selection.
 */
public final class AdaptiveVideoTrackSelection {

    private AdaptiveVideoTrackSelection() {
    }

    /**
     * Factory of AdaptiveVideoTrackSelection instances.
     */
    public static final class Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
