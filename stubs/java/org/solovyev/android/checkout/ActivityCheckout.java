/*
 * Stand-in for Checkout 1.2.1's ActivityCheckout (org.solovyev.android:checkout; not on the
 * build's class path): the purchase flow of an activity. No purchase activity is ever started
 * (every purchase fails, see Checkout), so onActivityResult has nothing to finish.
 */
package org.solovyev.android.checkout;

import android.content.Intent;

/**
 * The checkout of an activity, made by Checkout.forActivity.
 */
public final class ActivityCheckout extends Checkout {

    private PurchaseFlow purchaseFlow;

    ActivityCheckout() {
    }

    /**
     * Creates the purchase flow whose listener gets the results of purchases.
     */
    public PurchaseFlow createPurchaseFlow(RequestListener<Purchase> listener) {
        purchaseFlow = new PurchaseFlow(listener);
        return purchaseFlow;
    }

    /**
     * Returns the purchase flow made by createPurchaseFlow.
     */
    public PurchaseFlow getPurchaseFlow() {
        if (purchaseFlow == null) {
            throw new IllegalStateException("Purchase flow doesn't exist. Have you called createPurchaseFlow()?");
        }
        return purchaseFlow;
    }

    /**
     * To be called from the activity's onActivityResult; returns true when the result was a
     * purchase's (never, in the stand-in).
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
