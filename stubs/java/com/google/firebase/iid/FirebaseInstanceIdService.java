/*
 * Stand-in for Firebase's FirebaseInstanceIdService (removed from firebase-iid before the oldest
 * served version): a Service whose onTokenRefresh() runs when it is started with the action
 * com.google.firebase.INSTANCE_ID_EVENT (a test can start it so, e.g. with Robolectric's
 * buildService(...).startCommand(0, 1)).
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base class of the service that handles Instance ID token refreshes.
 */
public class FirebaseInstanceIdService extends Service {

    /** The action that tells the service the token was refreshed. */
    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    /**
     * Called when the token is refreshed; read it with FirebaseInstanceId.getInstance().getToken().
     */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
