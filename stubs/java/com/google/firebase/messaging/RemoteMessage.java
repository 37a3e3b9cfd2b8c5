/*
 * Stand-in for Firebase's RemoteMessage (firebase-messaging; served only in AndroidX versions): a
 * message read from the extras of an FCM intent, as the real one: getData() holds the extras that
 * are not FCM's own ("google.*", "gcm.*", "from", "collapse_key"); getNotification() exists when
 * the extras have "gcm.notification.title" or "gcm.notification.body" (or "gcm.n.*").
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A remote FCM message.
 */
public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    /**
     * Returns the data payload.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return Collections.unmodifiableMap(data);
    }

    /**
     * Returns the notification payload, or null when the message has none.
     */
    public Notification getNotification() {
        String title = value("title");
        String body = value("body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    private String value(String key) {
        String value = bundle.getString("gcm.notification." + key);
        return value != null ? value : bundle.getString("gcm.n." + key);
    }

    /**
     * The notification payload of a message.
     */
    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
