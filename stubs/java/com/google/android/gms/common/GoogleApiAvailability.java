/*
 * Stand-in for Google Play services' GoogleApiAvailability (play-services-base; served only in
 * versions that pull AndroidX). Google Play services counts as available (ConnectionResult.SUCCESS)
 * unless the system property stub.playservices.status gives another ConnectionResult code, e.g.
 * -Dstub.playservices.status=1 (SERVICE_MISSING). Codes 1, 2, 3 and 9 are user-resolvable, as in
 * the real library; the error dialog is a plain AlertDialog.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Helper for verifying that the Google Play services APK is available and up to date.
 */
public class GoogleApiAvailability {

    /** The system property that sets the availability result. */
    public static final String STATUS_PROPERTY = "stub.playservices.status";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    /**
     * Returns the singleton instance.
     */
    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Returns {@link ConnectionResult#SUCCESS}, or the code of the system property
     * stub.playservices.status.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return Integer.getInteger(STATUS_PROPERTY, ConnectionResult.SUCCESS);
    }

    /**
     * Whether the user can fix the error (install, update or enable Google Play services).
     */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    /**
     * Returns a dialog that tells the user about the error.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services is not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
