/*
 * Sends the device's GMT offset to the server and, when the reply is valid, saves the caller's
 * time_zone string in the Session under "time_zone". setTimeZome must run first, because it sets
 * the context, logger and session fields that onSuccessResponse uses. The value sent comes from
 * Utils.getGMTTime, while the time_zone argument is only stored locally after success. An
 * unparseable reply is logged, saved as the Session response and passed to onErrorResponse, which
 * does nothing.
 */
package com.talranor.demo.buisness;

import android.content.Context;

import com.talranor.demo.R;
import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.ByjiLog;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneUpdate implements RequestListener {
    private static final String TAG = "TimeZoneUpdate";
    /**
     * Request tag; neither callback compares it.
     */
    private final String TAG_UPDATE_TIMEZONE = "fetchChapterDetails";
    protected ByjiLog byjiLog;
    private Context context;
    private String time_zone;
    private Session session;

    public void setTimeZome(Context context, String time_zone) {
        try {
            this.context = context;
            this.time_zone = time_zone;
            // Created early so the catch block below can log through it.
            byjiLog = new ByjiLog(context);
            session = new Session(context);
            JSONObject details = new JSONObject();
            details.put("time_zone", Utils.getGMTTime());
            details.put("source", "android");
            details.put("device_key", UserData.getDeviceKey(context));

            JSONObject request = new JSONObject();
            request.put("device", details);

            // The time_zone argument is not part of the body; it is kept only for storing after a
            // valid reply.
            WebService.getInstance(this.context).doRequestwithPOST(this.context, TAG_UPDATE_TIMEZONE, "https://api.courseapp.example/v2.0/" + "app/appuser/update_time_zone", request, Utils.getHeaderUser(this.context), this, false);
        } catch (Exception e) {
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Checking has() first means a missing "valid" key just skips storing instead of
            // throwing.
            if (jsonObject.has("valid") && jsonObject.getBoolean("valid")) {
                session.putStringValues("time_zone", time_zone);
            }
        } catch (JSONException e) {
            byjiLog.Error(TAG, e.getMessage());
            // Raw reply plus the parse error goes into the Session response slot that
            // MaintainceCall reports.
            session.setResponse(response + e.getMessage());
            // onErrorResponse is empty, so this call has no further effect.
            onErrorResponse(tag, 200, context.getString(R.string.unable_to_call_api));
        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String response) {

    }
}
