package com.talranor.demo;

/**
 * A screen that reacts when the device goes online or offline. CheckConnectivity calls it on each
 * connectivity change it receives.
 */
public interface NetworkView {

    /**
     * @param isConnected true when a network is connected now
     */
    void onNetworkChanged(boolean isConnected);
}
