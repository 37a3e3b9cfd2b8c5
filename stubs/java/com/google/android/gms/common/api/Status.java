/*
 * Stand-in for Google Play services' Status (play-services-basement; served only in versions that
 * pull AndroidX): a status code, as in the real library (0 = success, 12501 = sign-in cancelled).
 */
package com.google.android.gms.common.api;

/**
 * Represents the results of work.
 */
public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
