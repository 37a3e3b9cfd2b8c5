/*
 * Sends a record of how much of a chapter video the user watched. Both entry points store the
 * activity and pass the video id and durations to callVideoAPI, which builds a JSON body holding a
 * video_history object and a device key and sends it as a PUT through WebService, with this object
 * as the listener. On success it starts a gamification data fetch; errors are ignored. The
 * activity field is shared between the request and its callback, so each call replaces the
 * activity that a pending response will use.
 */
package com.talranor.demo.chapterdetail;

import android.app.Activity;
import android.util.Log;

import com.talranor.demo.models.UserData;
import com.talranor.demo.utils.GetGamificationDetails;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetails implements RequestListener{

    /**
     * Set by each entry point before the request is built, and read again in onSuccessResponse.
     */
    private Activity activity;

    /**
     * Passed with the PUT request; neither callback checks it.
     */
    private final String TAG_PUT_VIDEO_WATCHED_HISTORY = "videoWatchedHistory";

    public void addVideoWatched(Activity activity, String chapter_video_id, String total_duration, String watched_duration) {
        this.activity = activity;
        callVideoAPI(chapter_video_id, total_duration, watched_duration,false);
    }

    /**
     * Package-private variant that can tag the entry as coming from the notes screen; isNotes is
     * unboxed while the body is built, so it must be non-null.
     */
    void addVideoWatchedNotes(Activity activity, String chapter_video_id, String total_duration, String watched_duration, Boolean isNotes) {
        this.activity = activity;
        callVideoAPI(chapter_video_id, total_duration, watched_duration,isNotes);
    }

    /**
     * The durations go to the server exactly as the strings given, without parsing or range
     * checks.
     */
    private void callVideoAPI(String chapter_video_id, String total_duration, String watched_duration, Boolean isNotes) {

        UserData userData = new UserData();
        JSONObject jsonObject = new JSONObject();
        JSONObject headerObject = new JSONObject();
        try {
            jsonObject.put("chapter_video_id", chapter_video_id);
            jsonObject.put("date", Utils.checkDate());
            jsonObject.put("time_zone", Utils.getGMTTime());
            jsonObject.put("source", "android");
            jsonObject.put("total_video_duration", total_duration);
            jsonObject.put("watched_video_duration", watched_duration);
            // The screen key is added only for notes; otherwise the body has no screen field at
            // all.
            if(isNotes){
                jsonObject.put("screen", "notes");
            }
            // The video fields are nested under video_history, and the device key sits beside it
            // at the top level.
            headerObject.put("video_history", jsonObject);
            headerObject.put("device", userData.deviceKey(activity));

            Log.e("Video Details", "addVideoWatched: watched Duration = "+watched_duration+ " , total Duration = "+total_duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without an activity, no request is sent and no callback follows.
        if(activity != null) {
            WebService.getInstance(activity).doRequestwithPUT(activity,
                    TAG_PUT_VIDEO_WATCHED_HISTORY,
                    "https://api.learnapp.example/v2.0/app/appuser/videos_watched_history",
                    headerObject, Utils.getHeaderUser(activity), this, false);
        }
    }

    @Override
    public void onSuccessResponse(String tag, int requestCode, String response) {
        // Each successful save triggers a gamification refresh, using the activity stored by the
        // latest call.
        GetGamificationDetails gamificationDetails = new GetGamificationDetails(activity);
        gamificationDetails.getGamificationData();
    }

    /**
     * Failures are dropped: nothing is retried, logged or shown.
     */
    @Override
    public void onErrorResponse(String tag, int requestCode, String response) {

    }
}
