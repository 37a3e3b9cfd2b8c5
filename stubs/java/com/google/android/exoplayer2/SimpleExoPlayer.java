/*
 * Stand-in for ExoPlayer r2.x's SimpleExoPlayer (not served; the served 2.14 has another API):
 * a renderer that decodes nothing. It keeps the player's state and tells its listeners, so the
 * app's play, pause, seek, error and end-of-media paths run:
 * - prepare(): STATE_BUFFERING, then the source's timeline and STATE_READY, each posted on the main
 *   looper (under Robolectric they arrive when the test idles the main looper);
 * - the position advances with SystemClock.uptimeMillis() (times the playback speed) while
 *   playWhenReady is true and the state is STATE_READY; seekTo() moves it;
 * - a Handler on the main looper notices when the position reaches the window's duration: the
 *   next window of a concatenated source follows (onPositionDiscontinuity), after the last one
 *   the state becomes STATE_ENDED;
 * - stop() gives STATE_IDLE, release() drops the listeners and stops everything;
 * - a local media file that does not exist gives onPlayerError (ExoPlaybackException.TYPE_SOURCE)
 *   and STATE_IDLE.
 * Durations come from the media URI: see ExtractorMediaSource (query parameter "duration_ms",
 * else the system property stub.exoplayer.durationMs, default 10000 ms).
 */
package com.google.android.exoplayer2;

import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * An {@link ExoPlayer} for video and audio. Create it with {@link ExoPlayerFactory}.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Timeline.Window window = new Timeline.Window();

    private MediaSource mediaSource;
    private Timeline timeline;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean loading;
    private boolean released;
    private int windowIndex;
    /** The position in the current window when {@link #clockAnchorMs} was taken. */
    private long positionMs;
    private long clockAnchorMs = SystemClock.uptimeMillis();
    private float speed = 1f;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            checkEndOfWindow();
        }
    };

    SimpleExoPlayer() {
    }

    /**
     * Registers a listener to receive events from the player.
     */
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Unregisters a listener.
     */
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Prepares the player to play the source. The state becomes {@link #STATE_BUFFERING}, then
     * {@link #STATE_READY}; both changes are posted on the main looper.
     *
     * @param resetPosition whether playback starts at the beginning of the first window; when false
     *                      a seek made before this call is kept
     * @param resetState    whether the timeline of an earlier source is dropped
     */
    public void prepare(final MediaSource source, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        freezePosition();
        if (mediaSource != null && mediaSource != source) {
            mediaSource.releaseSource();
        }
        mediaSource = source;
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        if (resetState) {
            timeline = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released || mediaSource != source) {
                    return;
                }
                setLoading(true);
                setState(STATE_BUFFERING);
                source.prepareSource(SimpleExoPlayer.this, true, new MediaSource.Listener() {
                    @Override
                    public void onSourceInfoRefreshed(Timeline newTimeline, Object manifest) {
                        timeline = newTimeline;
                        for (EventListener listener : listeners) {
                            listener.onTimelineChanged(newTimeline, manifest);
                        }
                    }
                });
                try {
                    source.maybeThrowSourceInfoRefreshError();
                } catch (IOException e) {
                    fail(ExoPlaybackException.createForSource(e));
                    return;
                }
                clampToTimeline();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released || mediaSource != source) {
                            return;
                        }
                        setLoading(false);
                        setState(STATE_READY);
                    }
                });
            }
        });
    }

    /**
     * Sets whether playback proceeds when the state is {@link #STATE_READY}. Listeners are told
     * at once (onPlayerStateChanged), as the real player does.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        freezePosition();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        scheduleEndCheck();
    }

    /**
     * Whether playback proceeds when the state is {@link #STATE_READY}.
     */
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Returns the current playback state, one of the {@code STATE_*} constants.
     */
    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Sets the playback speed from {@code params.getSpeed()}; the position then advances that
     * many times faster than the clock.
     */
    public void setPlaybackParams(PlaybackParams params) {
        freezePosition();
        try {
            float newSpeed = params.getSpeed();
            if (newSpeed > 0) {
                speed = newSpeed;
            }
        } catch (IllegalStateException e) {
            // No speed set in params: the speed stays as it was.
        }
        scheduleEndCheck();
    }

    /**
     * Seeks to a position in the current window.
     */
    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    /**
     * Seeks to the default position (its start) of a window.
     */
    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, 0);
    }

    /**
     * Seeks to a position in a window. Before the timeline is known the seek is kept and applied
     * when the source is prepared (with resetPosition false).
     */
    public void seekTo(int windowIndex, long positionMs) {
        if (timeline != null && (windowIndex < 0 || windowIndex >= timeline.getWindowCount())) {
            throw new IndexOutOfBoundsException("windowIndex " + windowIndex + " of " + timeline.getWindowCount());
        }
        this.windowIndex = windowIndex;
        this.positionMs = Math.max(0, positionMs);
        this.clockAnchorMs = SystemClock.uptimeMillis();
        clampToTimeline();
        if (playbackState == STATE_IDLE) {
            return;
        }
        long durationMs = getDuration();
        if (playbackState == STATE_ENDED && (durationMs == C.TIME_UNSET || this.positionMs < durationMs)) {
            setState(STATE_READY);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPositionDiscontinuity();
                }
            }
        });
        scheduleEndCheck();
    }

    /**
     * Stops playback: the state becomes {@link #STATE_IDLE} (posted) and the source is released.
     * The player can be prepared again.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        freezePosition();
        if (mediaSource != null) {
            mediaSource.releaseSource();
            mediaSource = null;
        }
        loading = false;
        if (playbackState != STATE_IDLE) {
            playbackState = STATE_IDLE;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyStateChanged();
                }
            });
        }
    }

    /**
     * Releases the player: no more events, and it can't be used again.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        freezePosition();
        if (mediaSource != null) {
            mediaSource.releaseSource();
            mediaSource = null;
        }
        listeners.clear();
        released = true;
        loading = false;
        playbackState = STATE_IDLE;
    }

    /**
     * Returns the timeline of the prepared source, or null before it is known.
     */
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    /**
     * Returns the index of the window being played.
     */
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    /**
     * Returns the duration of the current window in milliseconds, or {@link C#TIME_UNSET}.
     */
    public long getDuration() {
        if (timeline == null || windowIndex >= timeline.getWindowCount()) {
            return C.TIME_UNSET;
        }
        return timeline.getWindow(windowIndex, window).getDurationMs();
    }

    /**
     * Returns the playback position in the current window, in milliseconds.
     */
    public long getCurrentPosition() {
        long position = positionMs;
        if (isAdvancing()) {
            position += (long) ((SystemClock.uptimeMillis() - clockAnchorMs) * speed);
        }
        long durationMs = getDuration();
        if (durationMs != C.TIME_UNSET && position > durationMs) {
            position = durationMs;
        }
        return position;
    }

    private boolean isAdvancing() {
        return !released && playWhenReady && playbackState == STATE_READY;
    }

    private void freezePosition() {
        positionMs = getCurrentPosition();
        clockAnchorMs = SystemClock.uptimeMillis();
    }

    private void clampToTimeline() {
        if (timeline == null || timeline.getWindowCount() == 0) {
            return;
        }
        if (windowIndex >= timeline.getWindowCount()) {
            windowIndex = timeline.getWindowCount() - 1;
        }
        long durationMs = getDuration();
        if (durationMs != C.TIME_UNSET && positionMs > durationMs) {
            positionMs = durationMs;
        }
    }

    private void setState(int state) {
        freezePosition();
        playbackState = state;
        notifyStateChanged();
        scheduleEndCheck();
    }

    private void notifyStateChanged() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void setLoading(boolean isLoading) {
        if (loading != isLoading) {
            loading = isLoading;
            for (EventListener listener : listeners) {
                listener.onLoadingChanged(isLoading);
            }
        }
    }

    private void fail(ExoPlaybackException error) {
        handler.removeCallbacksAndMessages(null);
        freezePosition();
        loading = false;
        playbackState = STATE_IDLE;
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        if (!released) {
            notifyStateChanged();
        }
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        long durationMs = getDuration();
        if (!isAdvancing() || durationMs == C.TIME_UNSET) {
            return;
        }
        long remainingMs = Math.max(0, durationMs - getCurrentPosition());
        handler.postDelayed(endCheck, (long) Math.ceil(remainingMs / speed));
    }

    private void checkEndOfWindow() {
        long durationMs = getDuration();
        if (!isAdvancing() || durationMs == C.TIME_UNSET) {
            return;
        }
        if (getCurrentPosition() < durationMs) {
            scheduleEndCheck();
            return;
        }
        if (windowIndex + 1 < timeline.getWindowCount()) {
            windowIndex++;
            positionMs = 0;
            clockAnchorMs = SystemClock.uptimeMillis();
            for (EventListener listener : listeners) {
                listener.onPositionDiscontinuity();
            }
            scheduleEndCheck();
        } else {
            setState(STATE_ENDED);
        }
    }
}
