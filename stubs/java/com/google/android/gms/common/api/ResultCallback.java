/*
 * Stand-in for Google Play services' ResultCallback (play-services-basement; served only in
 * versions that pull AndroidX).
 */
package com.google.android.gms.common.api;

/**
 * An interface for receiving a result from a PendingResult as an asynchronous callback.
 *
 * @param <R> the type of the result
 */
public interface ResultCallback<R> {

    /**
     * Called when the result is ready (on the main looper).
     */
    void onResult(R result);
}
