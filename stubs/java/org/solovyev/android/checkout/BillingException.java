/*
 * Stand-in for Checkout 1.2.1's BillingException (org.solovyev.android:checkout; not on the
 * build's class path): the exception given to RequestListener.onError.
 */
package org.solovyev.android.checkout;

/**
 * Exception of a billing request with a response code.
 */
public final class BillingException extends Exception {

    private final int response;

    BillingException(int response) {
        super("Billing request failed with response code " + response);
        this.response = response;
    }

    /**
     * The response code, one of {@link ResponseCodes}.
     */
    public int getResponse() {
        return response;
    }
}
