package evrimex.exoplayer;

import com.google.android.exoplayer2.SimpleExoPlayer;

import evrimex.exoplayer.widget.EvrimexExoPlayerView;

/**
 * Interface to Define how the ExoPlayerView is setup
 */
public interface VideoExoPlayerView {

    /**
     * Setup the ExoPlayer and all its components on the View
     */
    void setupExoPlayer();

    /**
     * Initializes the ExoPlayer View
     */
    void setupExoPlayerView();



    /**
     * Releases ExoPlayer
     */
    void releasePlayer();

    /**
     * Returns the EvrimexExoPlayerView from the Fragment or Activity
     */
    EvrimexExoPlayerView getPlayerView();

    /**
     * Return the Length of the Content or time
     */
    long getContentLength();

    /**
     * Returns the current position
     */
    long getCurrentPosition();

    /**
     * Returns the underlying player; implementations may return null, as VideoExoPlayerFragment
     * does, so check before use.
     */
    SimpleExoPlayer getPlayer();
}
