package com.talranor.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talranor.demo.utils.InternetUtils;

/**
 * Receives ConnectivityManager.CONNECTIVITY_ACTION (registered at runtime by the screen) and tells
 * the NetworkView whether the device is connected. The first broadcast, including the sticky one
 * delivered on registration, is always passed on; later ones only when the state has changed.
 */
public class CheckConnectivity extends BroadcastReceiver {

    private final Context context;
    private final NetworkView networkView;
    private Boolean lastConnected;

    public CheckConnectivity(Context context, NetworkView networkView) {
        this.context = context;
        this.networkView = networkView;
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        boolean connected = InternetUtils.isConnected(receiverContext != null ? receiverContext : context);
        if (lastConnected != null && lastConnected == connected) {
            return;
        }
        lastConnected = connected;
        if (networkView != null) {
            networkView.onNetworkChanged(connected);
        }
    }
}
