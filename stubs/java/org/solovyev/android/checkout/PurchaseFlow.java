/*
 * Stand-in for Checkout 1.2.1's PurchaseFlow (org.solovyev.android:checkout; not on the build's
 * class path): carries the result of a purchase to its listener.
 */
package org.solovyev.android.checkout;

/**
 * The flow of a purchase, made by ActivityCheckout.createPurchaseFlow.
 */
public final class PurchaseFlow {

    final RequestListener<Purchase> listener;

    PurchaseFlow(RequestListener<Purchase> listener) {
        this.listener = listener;
    }
}
