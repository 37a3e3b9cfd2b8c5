/*
 * Stand-in for Google Play services' InstanceID (play-services-iid, not served): the GCM token is
 * the system property stub.gcm.token, else "stub-gcm-token"; an empty property means no token
 * could be had (IOException, as when the real service is unreachable).
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * Instance ID: a stable identifier of the app instance and its tokens.
 */
public class InstanceID {

    /** The system property that gives the token. */
    public static final String TOKEN_PROPERTY = "stub.gcm.token";

    private static final InstanceID INSTANCE = new InstanceID();

    InstanceID() {
    }

    /**
     * Returns the instance.
     */
    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Returns a token for the sender and scope.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String token = System.getProperty(TOKEN_PROPERTY, "stub-gcm-token");
        if (token.isEmpty()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return token;
    }
}
