/*
 * Posts an "update_is_new_status" request for a chapter target id, with the device key and source,
 * all nested under "details". Both callbacks are empty, so the result is never checked.
 */
package com.talranor.demo.buisness;

import android.content.Context;

import com.talranor.demo.models.UserData;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateIsNew implements RequestListener {


    public void updateIsNewStatus(final Context context, String target_id) {

        // Both objects are created outside the try, so the POST goes out even if a put fails,
        // carrying only what was added before the failure.
        JSONObject details = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            details.put("target_id", target_id);
            // The type is always "chapter", whatever target_id refers to.
            details.put("type", "chapter");
            details.put("device_key", UserData.getDeviceKey(context));
            details.put("source", "android");
            request.put("details", details);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService.getInstance(context).doRequestwithPOST(context, "update_is_new_status", "https://api.courseapp.example/v2.0/" + "app/appuser/update_is_new_status", request, Utils.getHeaderUser(context), this, false);

    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String response) {

    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String response) {

    }
}
