/*
 * Fetches app details from the server with a GET request and, when the reply is marked valid,
 * saves it in the Session twice: once as the raw text and once as a CourseData re-serialized with
 * Gson. getAppDetails keeps the context in a field because onSuccessResponse needs it later to
 * open the Session. Error replies and unparseable JSON change nothing, so any values stored
 * earlier stay in place.
 */
package com.talranor.demo.buisness;

import android.content.Context;

import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get AppDetails from server
 */

public class AppDetailsCall implements RequestListener {

    /**
     * Sent as the request tag and compared in onSuccessResponse, so only replies to this request
     * are handled.
     */
    private final String APPDETAILS = "appDetails";

    private Context context;

    public void getAppDetails(Context context) {
        this.context = context;
        String url = "https://api.courseapp.example/v2.0/" + "app/appuser/app_details_new" + UserData.extraParamsForGet(context) + "&app_version_number=1.0" + "&api_version=1.4" + "&app_version_code=7";
        WebService.getInstance(context).doRequestwithGET(context, APPDETAILS, url, Utils.getHeaderUser(context), this, false);

    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String response) {
        if (tag.equals(APPDETAILS)) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                // getBoolean throws JSONException when "valid" is missing or not a boolean; the
                // catch below swallows it and nothing is stored.
                if (jsonObject.getBoolean("valid")) {
                    Session session = new Session(context);
                    session.setOfflineAppDetails(response);

                    // Gson skips JSON keys that CourseData does not declare, so this round trip
                    // keeps only the mapped fields, with dates written in the getGson pattern.
                    CourseData courseData = getGson().fromJson(response, CourseData.class);
                    response = getGson().toJson(courseData);
                    session.setCourseData(response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String response) {

    }

    // gson object
    public Gson getGson() {
        // A new Gson is built on every call; its date pattern (month/day/two-digit year, 12-hour
        // time with AM/PM) is used both to read and to write Date fields.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        return gsonBuilder.create();
    }


}
