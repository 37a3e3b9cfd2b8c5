/*
 * Saves each refreshed Firebase instance-ID token in the Session through setGcmToken and logs it;
 * onTokenRefresh fetches the current token and hands it to registerToken.
 */
package com.talranor.demo.fcmpush;

import android.util.Log;

import com.talranor.demo.session.Session;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseToken";

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        registerToken(refreshedToken);
    }

    private void registerToken(String token) {

        Session session = new Session(getApplicationContext());
        session.setGcmToken(token);
        Log.e(TAG, "registerToken: " +token);
    }

}
