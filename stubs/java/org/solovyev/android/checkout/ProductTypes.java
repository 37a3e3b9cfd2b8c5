/*
 * Stand-in for Checkout 1.2.1's ProductTypes (org.solovyev.android:checkout; not on the build's
 * class path): the product types, real values.
 */
package org.solovyev.android.checkout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Types of products of the Play Store.
 */
public final class ProductTypes {

    /** One-time products. */
    public static final String IN_APP = "inapp";
    /** Subscriptions. */
    public static final String SUBSCRIPTION = "subs";

    static final List<String> ALL = Collections.unmodifiableList(Arrays.asList(IN_APP, SUBSCRIPTION));

    private ProductTypes() {
    }
}
