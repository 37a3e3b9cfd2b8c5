/*
 * Stand-in for Google Play services' GcmReceiver (play-services-gcm, not served): the base class of
 * the app's receiver. The real one hands the message to the app's GcmListenerService; the app has
 * none, so onReceive does nothing more.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM messages (action com.google.android.c2dm.intent.RECEIVE).
 */
public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
