/*
 * Stand-in for Checkout 1.2.1's BillingRequests (org.solovyev.android:checkout; not on the build's
 * class path): the two requests the app makes. See Checkout for the answers.
 */
package org.solovyev.android.checkout;

/**
 * The requests to the billing service.
 */
public interface BillingRequests {

    /**
     * Starts the purchase of a product; the result goes to the purchase flow's listener.
     */
    int purchase(String product, String sku, String payload, PurchaseFlow purchaseFlow);

    /**
     * Consumes a purchase of a one-time product.
     */
    int consume(String token, RequestListener<Object> listener);
}
