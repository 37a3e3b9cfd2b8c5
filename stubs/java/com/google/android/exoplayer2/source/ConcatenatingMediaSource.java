/*
 * Stand-in for ExoPlayer r2.x's ConcatenatingMediaSource (not served): plays its sources one after
 * another; the timeline has one window per source.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

/**
 * Concatenates multiple {@link MediaSource}s.
 */
public final class ConcatenatingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public void prepareSource(ExoPlayer player, boolean isTopLevelSource, final Listener listener) {
        final Timeline[] timelines = new Timeline[mediaSources.length];
        for (int i = 0; i < mediaSources.length; i++) {
            final int index = i;
            mediaSources[i].prepareSource(player, false, new Listener() {
                @Override
                public void onSourceInfoRefreshed(Timeline timeline, Object manifest) {
                    timelines[index] = timeline;
                }
            });
        }
        // Checked once, right after preparing the children: a child reporting its timeline later
        // leaves this one unreported, unlike ExoPlayer, which reports when the last child's
        // timeline arrives.
        for (Timeline timeline : timelines) {
            if (timeline == null) {
                return;
            }
        }
        // The manifest is null here, where ExoPlayer passes the children's manifests.
        listener.onSourceInfoRefreshed(new ConcatenatedTimeline(timelines), null);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        for (MediaSource mediaSource : mediaSources) {
            mediaSource.maybeThrowSourceInfoRefreshError();
        }
    }

    @Override
    public void releaseSource() {
        for (MediaSource mediaSource : mediaSources) {
            mediaSource.releaseSource();
        }
    }

    private static final class ConcatenatedTimeline extends Timeline {

        private final Timeline[] timelines;

        ConcatenatedTimeline(Timeline[] timelines) {
            this.timelines = timelines;
        }

        @Override
        public int getWindowCount() {
            int count = 0;
            for (Timeline timeline : timelines) {
                count += timeline.getWindowCount();
            }
            return count;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            int index = windowIndex;
            for (Timeline timeline : timelines) {
                if (index < timeline.getWindowCount()) {
                    return timeline.getWindow(index, window);
                }
                index -= timeline.getWindowCount();
            }
            throw new IndexOutOfBoundsException("windowIndex " + windowIndex);
        }
    }
}
