/*
 * Stand-in for Checkout 1.2.1's Purchase (org.solovyev.android:checkout; not on the build's class
 * path): the fields the app reads. Only a test in this package can make one (see StandInStore).
 */
package org.solovyev.android.checkout;

/**
 * A purchase of a product.
 */
public final class Purchase {

    /**
     * The state of a purchase.
     */
    public enum State {
        PURCHASED, CANCELLED, REFUNDED, EXPIRED
    }

    /** The code of the purchased product. */
    public final String sku;
    /** The purchase token. */
    public final String token;
    /** The state of the purchase. */
    public final State state;

    Purchase(String sku, String token, State state) {
        this.sku = sku;
        this.token = token;
        this.state = state;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", state=" + state + "}";
    }
}
