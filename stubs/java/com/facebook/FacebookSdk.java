/*
 * Stand-in for the Facebook SDK 4.x's FacebookSdk (facebook-core; not on the build's class path):
 * keeps the application context. As in the real SDK, getApplicationContext() before
 * sdkInitialize() throws.
 */
package com.facebook;

import android.content.Context;

/**
 * Settings of the Facebook SDK.
 */
public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    /**
     * Initializes the SDK.
     */
    public static synchronized void sdkInitialize(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    /**
     * Returns the application context given to sdkInitialize().
     */
    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return applicationContext;
    }
}
