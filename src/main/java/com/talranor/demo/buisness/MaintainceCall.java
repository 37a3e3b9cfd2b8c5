/*
 * Reports the last recorded API exchange to a maintenance service and acts on its answer.
 * maintainceApi reads the stored request URL, request body and response from the Session, adds a
 * UTC timestamp and device details, adds name and email when an access token exists, and POSTs the
 * result. parseResponse either opens MaintenanceScreen and finishes the activity or shows a
 * one-button alert. Confirming that alert clears the three stored exchange values and goes back.
 * The activity passed in must still be alive when the reply arrives, because every callback uses
 * it.
 */
package com.talranor.demo.buisness;

import android.app.Activity;
import android.content.Intent;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.maintenance.MaintenanceScreen;
import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.dialog.DataListDialogView;
import com.talranor.demo.webservice.WebService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maintaince Call
 * Maintaince Call Service Handling
 */

public class MaintainceCall extends AppCompatParent {


    /**
     * Set in maintainceApi; the callbacks use it to build dialogs, read resources, start
     * MaintenanceScreen, finish and go back.
     */
    private Activity context;


    public void maintainceApi(Activity activity, String title) {

        try {

            this.context = activity;

            Session session = new Session(context);
            // Locale.ENGLISH keeps the digits in ASCII, and the UTC zone makes the timestamp
            // independent of the device's time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = simpleDateFormat.format(new Date());
            // A non-empty token counts as a signed-in user: it decides both whether user_data is
            // added and which headers are sent.
            String authorizationToken = session.getStringValues("App_Authorization_AccessToken");

            JSONObject request = new JSONObject();
            JSONObject maintenance = new JSONObject();
            maintenance.put("env", context.getResources().getString(R.string.environment));
            maintenance.put("request_time", date);
            maintenance.put("source", "android");
            maintenance.put("endpoint", session.getRequestURL());
            maintenance.put("request", session.getRequest());

            // A non-empty title goes before the stored response, separated by a newline.
            if (title != null && !title.isEmpty()) {
                maintenance.put("response", title + "\n" + session.getResponse());
            } else {
                maintenance.put("response", session.getResponse());
            }

            // The device details are sent under the "error" key.
            maintenance.put("error", UserData.deviceDetails(activity));
            if (authorizationToken != null && !authorizationToken.isEmpty()) {
                JSONObject user_data = new JSONObject();
                user_data.put("email", session.getEmail());
                user_data.put("fullname", session.getFirstName() + " " + session.getLastName());
                user_data.put("appname", context.getResources().getString(R.string.app_name));
                maintenance.put("user_data", user_data);
            }
            request.put("maintenance", maintenance);
            if (authorizationToken != null && !authorizationToken.isEmpty()) {
                WebService.getInstance(activity).doRequestwithPOST(activity, "maintainance", "https://maintenance.courseapp.example/get_message",
                        request, Utils.getHeaderCourseAuthToken(), this, true);
            } else {
                WebService.getInstance(activity).doRequestwithPOST(activity, "maintainance", "https://maintenance.courseapp.example/get_message",
                        request, Utils.getHeaderUser(context), this, true);
            }

        } catch (Exception e) {

            // Any exception thrown while the body is built, such as a JSONException or a missing
            // resource, is only printed, and no request is sent.
            e.printStackTrace();
        }

    }


    @Override
    public void onSuccessResponse(String tag, int responseCode, String response) {
        parseResponse(response);
    }


    @Override
    public void onErrorResponse(String tag, int responseCode, String response) {

        // On error the server's response text itself is shown as the alert message, with this
        // object handling the button, so confirming also clears the stored exchange.
        dataListDialogView = new DataListDialogView(context);
        dataListDialogView.setSingleBtnAlert(-1, context, this, response, context.getResources().getString(R.string.ok));

    }


    private void parseResponse(String response) {
        try {
            dataListDialogView = new DataListDialogView(context);
            JSONObject jsonObject = new JSONObject(response);
            // When "valid" is false the user sees the generic unable_to_call_api text instead of
            // any server message.
            if (jsonObject.getBoolean("valid")) {
                // A missing "result" object throws JSONException, which is printed below, and no
                // dialog or screen appears.
                if (jsonObject.getJSONObject("result").has("is_maintenance")) {
                    if (jsonObject.getJSONObject("result").getString("is_maintenance").equals("1")) {
                        Intent inFeedback = new Intent(context, MaintenanceScreen.class);
                        // "title" and "app_message" are optional; a missing key leaves out that
                        // extra and does not cause an error.
                        if (jsonObject.getJSONObject("result").has("title"))
                            inFeedback.putExtra("title", jsonObject.getJSONObject("result").getString("title"));
                        if (jsonObject.getJSONObject("result").has("app_message"))
                            inFeedback.putExtra("app_message", jsonObject.getJSONObject("result").getString("app_message"));
                        context.startActivity(inFeedback);
                        // Finishing the activity removes it from the back stack, so pressing back
                        // on MaintenanceScreen does not return here.
                        context.finish();
                    } else {
                        // Any is_maintenance value other than "1" shows the result's app_message;
                        // if that key is missing, getString throws and no alert is shown.
                        dataListDialogView.setSingleBtnAlert(-1, context, this, jsonObject.getJSONObject("result").getString("app_message"), context.getResources().getString(R.string.ok));
                    }

                } else {
                    dataListDialogView.setSingleBtnAlert(-1, context, this, jsonObject.getJSONObject("result").getString("app_message"), context.getResources().getString(R.string.ok));
                }


            } else {
                dataListDialogView.setSingleBtnAlert(-1, context, this, context.getResources().getString(R.string.unable_to_call_api), context.getResources().getString(R.string.ok));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void alertPositiveBtn(int requestCode, int whichButton, String alertMessage) {
        super.alertPositiveBtn(requestCode, whichButton, alertMessage);
        Session session = new Session(context);
        // Clearing the stored request, response and URL stops a later report from sending this
        // same exchange again.
        session.setResponse("");
        session.setRequest("");
        session.setRequestURL("");
        context.onBackPressed();
    }
}
