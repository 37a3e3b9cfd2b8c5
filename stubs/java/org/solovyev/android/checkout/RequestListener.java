/*
 * Stand-in for Checkout 1.2.1's RequestListener (org.solovyev.android:checkout; not on the build's
 * class path).
 */
package org.solovyev.android.checkout;

/**
 * Listener of a billing request; called on the main looper.
 *
 * @param <R> the type of the result
 */
public interface RequestListener<R> {

    void onSuccess(R result);

    void onError(int response, Exception e);
}
