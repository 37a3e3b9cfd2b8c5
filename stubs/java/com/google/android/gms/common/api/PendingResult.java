/*
 * Stand-in for Google Play services' PendingResult (play-services-basement; served only in versions
 * that pull AndroidX): a result already known, handed to the callback on the main looper.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Represents a pending result from calling an API method in Google Play services.
 *
 * @param <R> the type of the result
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Posts the result to {@code callback} on the main looper.
     */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
