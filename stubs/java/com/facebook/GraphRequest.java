/*
 * Stand-in for the Facebook SDK 4.x's GraphRequest (facebook-core; not on the build's class path):
 * the Graph "me" request, answered from the stand-in account (system properties stub.facebook.*,
 * see com.facebook.internal.StandInAccount) and posted on the main looper. Of the asked "fields"
 * it answers id, name, first_name, last_name, email (when set) and picture (a silhouette); without
 * "fields", id and name. Without an access token or an account the answer is null with an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.StandInAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the Facebook Graph API.
 */
public class GraphRequest {

    /**
     * Callback of a request that returns a JSONObject.
     */
    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /**
     * Creates a request for the user of the access token ("me").
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /**
     * Runs the request; the callback is posted on the main looper.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (accessToken == null || !StandInAccount.isConfigured()) {
                    callback.onCompleted(null, new GraphResponse(null,
                            "An active access token must be used to query information about the current user."));
                    return;
                }
                try {
                    JSONObject me = me();
                    callback.onCompleted(me, new GraphResponse(me, null));
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(null, e.getMessage()));
                }
            }
        });
    }

    private JSONObject me() throws JSONException {
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        for (String field : fields.split(",")) {
            String name = field.trim();
            if (name.equals("id")) {
                me.put("id", accessToken.getUserId());
            } else if (name.equals("name")) {
                me.put("name", StandInAccount.name());
            } else if (name.equals("first_name")) {
                me.put("first_name", StandInAccount.firstName());
            } else if (name.equals("last_name")) {
                me.put("last_name", StandInAccount.lastName());
            } else if (name.equals("email") && !StandInAccount.email().isEmpty()) {
                me.put("email", StandInAccount.email());
            } else if (name.equals("picture")) {
                JSONObject data = new JSONObject();
                data.put("url", "");
                data.put("is_silhouette", true);
                me.put("picture", new JSONObject().put("data", data));
            }
        }
        return me;
    }
}
