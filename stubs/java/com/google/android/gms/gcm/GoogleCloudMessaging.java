/*
 * Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm, not served): the
 * scope constant the app passes to InstanceID.getToken, real value.
 */
package com.google.android.gms.gcm;

/**
 * Google Cloud Messaging.
 */
public class GoogleCloudMessaging {

    /** The scope of GCM tokens. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    GoogleCloudMessaging() {
    }
}
