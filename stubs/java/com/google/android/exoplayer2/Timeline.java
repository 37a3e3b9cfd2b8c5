/*
 * Stand-in for ExoPlayer r2.x's Timeline (not served): the windows of the prepared media, each
 * with a duration, seekable and never dynamic (the stand-in plays no live streams).
 */
package com.google.android.exoplayer2;

/**
 * A representation of the structure of the media: a sequence of windows.
 */
public abstract class Timeline {

    /**
     * Returns the number of windows in the timeline.
     */
    public abstract int getWindowCount();

    /**
     * Fills {@code window} with the data of the window at {@code windowIndex} and returns it.
     */
    public abstract Window getWindow(int windowIndex, Window window);

    /**
     * Holds information about a window of the timeline.
     */
    public static final class Window {

        /** Whether it is possible to seek within this window. */
        public boolean isSeekable;

        /** Whether this window may change when the timeline is updated (live media). */
        public boolean isDynamic;

        /** The duration of this window in microseconds, or {@link C#TIME_UNSET} if unknown. */
        public long durationUs;

        public Window() {
        }

        /**
         * Sets the fields and returns this window.
         */
        public Window set(long durationUs, boolean isSeekable, boolean isDynamic) {
            this.durationUs = durationUs;
            this.isSeekable = isSeekable;
            this.isDynamic = isDynamic;
            return this;
        }

        /**
         * Returns the duration of the window in milliseconds, or {@link C#TIME_UNSET} if unknown.
         */
        public long getDurationMs() {
            return durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
        }
    }
}
