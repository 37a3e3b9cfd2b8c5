/*
 * Callbacks for player playback-state changes, errors, and play or pause events.
 */
package evrimex.exoplayer;

/**
 * Listens for Player state change
 */
public interface PlayerStateListner {
    void onStateBuffering();

    void onStateEnded();

    void onStateIdle();

    void onStateReady();


    void onVideoError();

    void onVideoPlay();

    void onVideoPause();



}
