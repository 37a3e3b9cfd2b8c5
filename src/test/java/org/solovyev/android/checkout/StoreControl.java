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
     * The user owns that subscription already (bought earlier, for example on another device).
     */
    public static void ownSubscription(String sku) {
        StandInStore.addPurchase(ProductTypes.SUBSCRIPTION, new Purchase(sku, "stand-in-token-" + sku, Purchase.State.PURCHASED));
    }

    /**
     * @return whether the user owns that product (a consumed one is no longer owned)
     */
    public static boolean owns(String sku) {
        return StandInStore.owns(sku);
    }

    /**
     * No product added, nothing purchased, unpaid.
     */
    public static void reset() {
        StandInStore.reset();
    }
}
