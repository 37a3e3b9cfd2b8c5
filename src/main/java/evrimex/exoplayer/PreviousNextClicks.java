package evrimex.exoplayer;

/**
 * Listens play list click next and previous
 */
public interface PreviousNextClicks {

    /**
     * Called when the Player's Next Button is clicked
     */
    void onNextClicked();

    /**
     * Called when the Player's Previous Button is clicked
     */
    void onPreviousClicked();
}
