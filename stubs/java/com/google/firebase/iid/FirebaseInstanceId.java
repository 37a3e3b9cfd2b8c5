/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid; served only in AndroidX versions): the
 * FCM token is the system property stub.firebase.token, else "stub-fcm-token"; an empty property
 * means no token yet (getToken() returns null, as the real one does before registration).
 */
package com.google.firebase.iid;

/**
 * Firebase Instance ID.
 */
public class FirebaseInstanceId {

    /** The system property that gives the token. */
    public static final String TOKEN_PROPERTY = "stub.firebase.token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    FirebaseInstanceId() {
    }

    /**
     * Returns the instance of the default Firebase app.
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the FCM token, or null when there is none yet.
     */
    public String getToken() {
        String token = System.getProperty(TOKEN_PROPERTY, "stub-fcm-token");
        return token.isEmpty() ? null : token;
    }
}
