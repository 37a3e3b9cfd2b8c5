/*
 * Stand-in for ExoPlayer r2.x's SinglePeriodTimeline (not served): a timeline of one window.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

/**
 * A {@link Timeline} with a single window, never dynamic.
 */
public final class SinglePeriodTimeline extends Timeline {

    private final long durationUs;
    private final boolean isSeekable;

    public SinglePeriodTimeline(long durationUs, boolean isSeekable) {
        this.durationUs = durationUs;
        this.isSeekable = isSeekable;
    }

    @Override
    public int getWindowCount() {
        return 1;
    }

    @Override
    public Window getWindow(int windowIndex, Window window) {
        if (windowIndex != 0) {
            throw new IndexOutOfBoundsException("windowIndex " + windowIndex);
        }
        return window.set(durationUs, isSeekable, false);
    }
}
