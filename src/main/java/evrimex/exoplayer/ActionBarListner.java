package evrimex.exoplayer;

/**
 * Listner to have the Activity hide and show the ActionBar
 */
public interface ActionBarListner {


    /**
     * Hide the ActionBar
     */
    void hideMenu();

    /**
     * Show the ActionBar
     */
    void showMenu();
}
