/*
 * Stand-in for Google Play services' GoogleApiClient (play-services-base 16, pre-AndroidX; served
 * only in versions that pull AndroidX): the builder the app calls. There is no service to connect
 * to, so the client is always usable and never fails to connect.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

/**
 * The main entry point for Google Play services integration.
 */
public class GoogleApiClient {

    GoogleApiClient() {
    }

    /**
     * Provides callbacks for scenarios that result in a failed attempt to connect.
     */
    public interface OnConnectionFailedListener {

        /**
         * Called when there was an error connecting the client to the service.
         */
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Builder to configure a GoogleApiClient.
     */
    public static final class Builder {

        public Builder(Context context) {
        }

        /**
         * Lets the client manage its connection with the activity's lifecycle.
         */
        public Builder enableAutoManage(FragmentActivity fragmentActivity,
                                        OnConnectionFailedListener unresolvedConnectionFailedListener) {
            return this;
        }

        /**
         * Specifies an API requested by the client.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        /**
         * Builds the client.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
