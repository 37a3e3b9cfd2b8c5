/*
 * IntentService that, for each intent it handles, fetches an instance-ID token for the sender id
 * with the GCM scope, logs it, stores it in the Session through setGcmToken, then calls
 * sendRegistrationToServer. A failure while getting or storing the token is caught and logged at
 * debug level, so the previously stored token stays in place. subscribeTopics subscribes a token
 * to each entry of TOPICS under the "/topics/" prefix.
 */
package com.talranor.demo.gcmpush;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talranor.demo.session.Session;
import com.talranor.demo.session.SessionConstants;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService implements SessionConstants {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    /**
     * IntentService uses this name for its worker thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String senderId = "YOUR_GCM_SENDER_ID";
            // getToken blocks on network I/O; onHandleIntent runs on the IntentService worker
            // thread, not the main thread.
            String token = instanceID.getToken(senderId,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token: " + token);

            Session session = new Session(getApplicationContext());
            session.setGcmToken(token);

            sendRegistrationToServer(token);

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    /**
     * Each topic is prefixed, so "global" becomes "/topics/global"; an IOException from one
     * subscribe stops the loop and reaches the caller.
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    private void sendRegistrationToServer(String token) {
    }
}
