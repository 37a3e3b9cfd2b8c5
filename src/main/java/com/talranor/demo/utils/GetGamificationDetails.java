/*
 * Fetches the user's gamification settings from the backend and caches them in the session. After
 * construction with a Context, getGamificationData sends a GET only when online and passes this
 * object as the listener. onSuccessResponse maps the gamification object to GamificationData with
 * Gson and stores both the re-serialized JSON and the points value. Errors are only logged.
 */
package com.talranor.demo.utils;

import android.content.Context;
import android.util.Log;

import com.talranor.demo.models.GamificationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGamificationDetails implements RequestListener {

    private final String TAG = "getGamificationData";

    private Context context;

    public GetGamificationDetails(Context context) {
        this.context = context;
    }

    public void getGamificationData() {
        if (InternetUtils.isConnected(context)) {
            WebService.getInstance(context).doRequestwithGET(context, TAG, "https://api.backend.example/v2.0/app/appuser/gamification/get" + UserData.extraParamsForGet(context), Utils.getHeaderUser(context), this, false);
        }
    }

    @Override
    public void onSuccessResponse(String requestTag, int responseCode, String responseMsg) {
        try {

            JSONObject jsonRootObject = new JSONObject(responseMsg);
            // A reply without a gamification object leaves the session untouched.
            if (jsonRootObject.has("gamification")) {
                Gson gson = new Gson();
                JSONObject gamification = jsonRootObject.getJSONObject("gamification");
                GamificationData gamificationData = gson.fromJson(gamification.toString(), GamificationData.class);
                Log.d(TAG, gamificationData.data.gamification_enabled);
                Session session = new Session(context);
                // Storing gson.toJson of the mapped object keeps only the fields that
                // GamificationData declares, not the raw reply.
                session.setGamificationData(gson.toJson(gamificationData));
                session.setGamificationPoints(gamificationData.data.gamification_points);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(String requestTag, int responseCode, String errorMessage) {
        Log.d(TAG, "onErrorResponse: " + errorMessage);
    }
}
