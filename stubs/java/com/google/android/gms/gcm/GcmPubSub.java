/*
 * Stand-in for Google Play services' GcmPubSub (play-services-gcm, not served): topic
 * subscriptions are checked as the real ones ("/topics/..." and a token) and otherwise do nothing,
 * since there is no GCM server.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * GCM publish/subscribe to topics.
 */
public class GcmPubSub {

    private static final GcmPubSub INSTANCE = new GcmPubSub();

    GcmPubSub() {
    }

    /**
     * Returns the instance.
     */
    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Subscribes the app to a topic ("/topics/name").
     */
    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IllegalArgumentException("Invalid appInstanceToken: " + registrationToken);
        }
        if (topic == null || !topic.startsWith("/topics/")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
    }
}
