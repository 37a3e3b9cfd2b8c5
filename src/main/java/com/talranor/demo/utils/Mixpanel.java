/*
 * Keeps one shared pair of MixpanelAPI handles, which init creates from two different tokens using
 * the given Context. Callers reach it through getInstance, which returns the eagerly created
 * singleton. Both handles stay null until init runs, so init must come before flush.
 */
package com.talranor.demo.utils;

import android.content.Context;

import com.talranor.demo.webservice.api.WebserviceConstants;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

public class Mixpanel implements WebserviceConstants {
    private static final Mixpanel ourInstance = new Mixpanel();

    public static Mixpanel getInstance() {
        return ourInstance;
    }

    private MixpanelAPI mixpanel = null;

    private Mixpanel() {
    }

    /**
     * Calling init again re-fetches both handles from MixpanelAPI.getInstance.
     */
    public void init(Context context) {
        mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
        client_mixpanel = MixpanelAPI.getInstance(context, "YOUR_CLIENT_MIXPANEL_TOKEN");
    }

    private MixpanelAPI getMixpanelInstance() {
        return mixpanel;
    }

    public void identify(String identify) {
    }

    public void track(Context activity, String event_name, Boolean isAppUserTracking) {
    }

    public void track(String event_name, JSONObject properties) {
    }

    private MixpanelAPI client_mixpanel = null;

    private MixpanelAPI getClientMixpanelInstance() {
        return client_mixpanel;
    }

    public void trackClient(Context activity, String event_name, Boolean isAppUserTracking) {
    }

    public void trackClient(String event_name, JSONObject properties) {
    }

    public void timeEvent(String message) {
    }

    /**
     * Pushes queued events of both handles; before init both are null and this throws
     * NullPointerException.
     */
    public void flush() {
        getMixpanelInstance().flush();
        getClientMixpanelInstance().flush();
    }
}
