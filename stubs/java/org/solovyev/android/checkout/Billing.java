/*
 * Stand-in for Checkout 1.2.1's Billing (org.solovyev.android:checkout; not on the build's class
 * path): the constructor and configuration the app uses. No billing service is bound; see
 * Checkout for what the stand-in answers.
 */
package org.solovyev.android.checkout;

import android.content.Context;

/**
 * The billing of the app.
 */
public final class Billing {

    /**
     * The configuration of the billing.
     */
    public interface Configuration {

        /**
         * The app's public key of the Play Store (used by the real library to check signatures).
         */
        String getPublicKey();
    }

    /**
     * The default configuration; subclasses give the public key.
     */
    public abstract static class DefaultConfiguration implements Configuration {
    }

    public Billing(Context context, Configuration configuration) {
    }
}
