/*
 * Stand-in for Firebase's FirebaseMessagingService (firebase-messaging; served only in AndroidX
 * versions): a Service that, started with an FCM intent (action
 * com.google.android.c2dm.intent.RECEIVE, the message in the extras), calls
 * onMessageReceived(new RemoteMessage(extras)) on the main thread. A test delivers a push so, e.g.
 * with Robolectric's buildService(MyService.class, intent).create().startCommand(0, 1).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base class for receiving messages from Firebase Cloud Messaging.
 */
public class FirebaseMessagingService extends Service {

    /** The action of an FCM message intent. */
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * Called when a message is received.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
