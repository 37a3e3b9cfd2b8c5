/*
 * Stand-in for Google Play services' ConnectionResult (play-services-base; served only in versions
 * that pull AndroidX): the result codes the app and GoogleApiAvailability use, real values.
 */
package com.google.android.gms.common;

/**
 * Contains all possible error codes for when a client fails to connect to Google Play services.
 */
public final class ConnectionResult {

    /** The connection was successful. */
    public static final int SUCCESS = 0;
    /** Google Play services is missing on this device. */
    public static final int SERVICE_MISSING = 1;
    /** The installed version of Google Play services is out of date. */
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    /** The installed version of Google Play services has been disabled on this device. */
    public static final int SERVICE_DISABLED = 3;
    /** The version of the Google Play services installed on this device is not authentic. */
    public static final int SERVICE_INVALID = 9;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + errorCode + "}";
    }
}
