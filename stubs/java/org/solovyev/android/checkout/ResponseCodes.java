/*
 * Stand-in for Checkout 1.2.1's ResponseCodes (org.solovyev.android:checkout; not on the build's
 * class path): the billing response codes the stand-in answers with, real values.
 */
package org.solovyev.android.checkout;

/**
 * Response codes of the billing service.
 */
public final class ResponseCodes {

    /** Billing is not available (the stand-in's answer to every purchase). */
    public static final int BILLING_UNAVAILABLE = 3;
    /** The item is already owned. */
    public static final int ITEM_ALREADY_OWNED = 7;
    /** The item is not owned. */
    public static final int ITEM_NOT_OWNED = 8;

    private ResponseCodes() {
    }
}
