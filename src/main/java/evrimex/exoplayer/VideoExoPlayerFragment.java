/*
 * Support-library Fragment that receives ExoPlayer events, controller visibility changes and view
 * clicks, and implements VideoExoPlayerView's setup, release and accessor methods. Every override
 * here has an empty body or returns null or zero, so the class holds no state. A subclass that
 * overrides these methods decides how setup, release and event handling fit together.
 */
package evrimex.exoplayer;

import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import evrimex.exoplayer.widget.EvrimexExoPlayerView;
import evrimex.exoplayer.widget.EvrimexPlaybackControlView;

/**
 * Extends ExoPlayer Fragment to add helper methods
 */
public class VideoExoPlayerFragment extends Fragment implements com.google.android.exoplayer2.ExoPlayer.EventListener,VideoExoPlayerView, EvrimexPlaybackControlView.VisibilityListener, View.OnClickListener {
    @Override
    public void setupExoPlayer() {

    }

    @Override
    public void setupExoPlayerView() {

    }

    @Override
    public void releasePlayer() {

    }

    @Override
    public EvrimexExoPlayerView getPlayerView() {
        return null;
    }

    @Override
    public long getContentLength() {
        // Both the length and the position report 0 here.
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public SimpleExoPlayer getPlayer() {
        return null;
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * playbackState is one of ExoPlayer's STATE_ constants, and playWhenReady tells whether
     * playback goes ahead once the player is ready; neither is acted on here.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {

    }
}
