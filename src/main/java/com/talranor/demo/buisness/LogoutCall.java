/*
 * Sends the logout request to the server with a GET. On any successful reply it passes the stored
 * context, cast to Activity, to Utils.userLogout. Error replies are ignored, so a failed request
 * does not run the local logout.
 */
package com.talranor.demo.buisness;

import android.app.Activity;
import android.content.Context;

import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;

/**
 * LogoutCall webservice handling
 */

public class LogoutCall extends AppCompatParent implements RequestListener {

    private static final String TAG_LOGOUT = "Logout";
    /**
     * Set in logoutCall for use in the callback; it must be an Activity, or the cast in
     * onSuccessResponse throws ClassCastException.
     */
    private Context context;

    public void logoutCall(Context mContext) {
        this.context = mContext;
        Session session = new Session(mContext);
        String url;
        // The GCM token is appended only when "appear_first" is set and the push-notification
        // screen flag is also true; every other combination sends the URL without the token.
        if (session.getBooleanValues("appear_first")) {
            if (!session.getPushNotificationScreen()) {
                url = "https://api.courseapp.example/v2.0/" + "app/appuser/unset_app_user_access" + UserData.extraParamsForGet(mContext);
            } else {
                url = "https://api.courseapp.example/v2.0/" + "app/appuser/unset_app_user_access" + UserData.extraParamsForGet(mContext) + "&device_gcm_token=" + session.getGcmToken();
            }
        } else {
            url = "https://api.courseapp.example/v2.0/" + "app/appuser/unset_app_user_access" + UserData.extraParamsForGet(mContext);
        }
        WebService.getInstance(mContext).doRequestwithGET(mContext, TAG_LOGOUT, url, Utils.getHeaderUser(mContext), this, true);
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String response) {
        // The reply body and code are not inspected; any success reply logs the user out.
        Utils.userLogout((Activity) context);
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String response) {

    }
}
