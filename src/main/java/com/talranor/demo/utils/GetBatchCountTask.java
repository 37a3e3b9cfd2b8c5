/*
 * Fetches the notification badge count from the backend, stores it in the session and shows it on
 * the launcher icon through ShortcutBadger. A caller constructs the task with a Context and calls
 * getBatchCount, which passes this object as the request listener. onSuccessResponse does the
 * parsing and the updates, and failed requests are ignored.
 */
package com.talranor.demo.utils;

import android.content.Context;
import android.util.Log;

import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBatchCountTask implements RequestListener {
    private final String TAG_GET_BATCH_COUNT = "getBatchCount";

    private Context context;

    public GetBatchCountTask(Context context) {
        this.context = context;
    }

    public void getBatchCount() {
        // An offline call sends nothing and leaves the stored count unchanged.
        if (InternetUtils.isConnected(context)) {
            WebService.getInstance(context).doRequestwithGET(context, TAG_GET_BATCH_COUNT, "https://api.backend.example/v2.0/app/appuser/notification/get_badge_count" + UserData.extraParamsForGet(context), Utils.getHeaderUser(context), this, false);
        }
    }

    @Override
    public void onSuccessResponse(String requestTag, int responseCode, String responseMsg) {
        Log.e("BATCH COUNT RES", "responseMsg " + responseMsg);

        try {
            JSONObject jsonRootObject = new JSONObject(responseMsg);
            // Reads valid, then notification.badge[0].total; a reply with valid false, a missing
            // key or an empty badge array changes nothing.
            if (jsonRootObject.has("valid") && jsonRootObject.getBoolean("valid") && jsonRootObject.has("notification")) {

                JSONObject subObject = jsonRootObject.getJSONObject("notification");
                if (subObject.has("badge")) {

                    JSONArray jsonArray = subObject.getJSONArray("badge");
                    if (jsonArray != null && jsonArray.length() > 0) {

                        JSONObject cObj = jsonArray.getJSONObject(0);
                        if (cObj.has("total")) {
                            String batchCount = cObj.getString("total");
                            // The count is saved before it is parsed, so a non-numeric total is
                            // still stored and then throws NumberFormatException, which the
                            // JSONException handler below does not catch.
                            new Session(context).setBadgeCount(batchCount);
                            Log.e("BADGE CNT", "CNT " + batchCount);
                            // A count of zero clears the launcher badge instead of showing 0.
                            if (Integer.parseInt(batchCount) != 0) {
                                ShortcutBadger.applyCount(context, Integer.parseInt(batchCount));
                            } else {
                                ShortcutBadger.removeCount(context);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(String requestTag, int responseCode, String errorMessage) {

    }
}
