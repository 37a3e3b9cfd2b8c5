/*
 * Stand-in for Checkout 1.2.1's EmptyRequestListener (org.solovyev.android:checkout; not on the
 * build's class path).
 */
package org.solovyev.android.checkout;

/**
 * A RequestListener that does nothing; override what you need.
 *
 * @param <R> the type of the result
 */
public class EmptyRequestListener<R> implements RequestListener<R> {

    @Override
    public void onSuccess(R result) {
    }

    @Override
    public void onError(int response, Exception e) {
    }
}
