package org.solovyev.android.checkout;

/**
 * Test access to the billing stand-in's store (package-private on purpose): set the user to paid,
 * or empty the store again.
 */
public final class StoreControl {

    private StoreControl() {
    }

    /**
     * With true, buying a product the user doesn't own succeeds.
     */
    public static void setPaid(boolean paid) {
        StandInStore.setPaid(paid);
    }

    /**
     * No product added, nothing purchased, unpaid.
     */
    public static void reset() {
        StandInStore.reset();
    }
}
