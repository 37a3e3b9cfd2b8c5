/*
 * Posts a tracking record for a notification id to the server. A null or empty id returns without
 * sending anything. The body nests the device key, source, id, current date-time and GMT offset
 * under "notification". Success and error replies are both ignored, so tracking never affects the
 * caller.
 */
package com.talranor.demo.buisness;

import android.content.Context;
import android.util.Log;

import com.talranor.demo.models.UserData;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;

import org.json.JSONObject;

/**
 * NotificationDetails Service Call
 * NotificationDetails Service Handling
 */
public class NotificationDetails implements RequestListener {

    /**
     * Request tag; the empty callbacks never compare it.
     */
    private static final String TAG_API_NOTIFCATION = "apiNotification";

    public void notificationTracking(Context context, String notificationId) {
        try {

            // A null or empty id skips the request entirely.
            if (notificationId != null && !notificationId.isEmpty()) {


                JSONObject details = new JSONObject();
                details.put("device_key", UserData.getDeviceKey(context));
                details.put("source", "android");
                details.put("id", notificationId);
                //Date timezone
                details.put("date_time", Utils.checkDate());
                // The zone comes from Utils.getGMTTime, sent next to the date_time from
                // Utils.checkDate.
                details.put("time_zone", Utils.getGMTTime());

                JSONObject notification = new JSONObject();
                notification.put("notification", details);

                String url = "https://api.courseapp.example/v2.0/" + "app/appuser/notification_tracking";
                // Logs the id and the date_time that were sent, at error level.
                Log.e("Notification Service", "notificationTracking: id =" + notificationId+"  Json Date==  " +details.getString("date_time"));
                WebService.getInstance(context).doRequestwithPOST(context, TAG_API_NOTIFCATION, url, notification, Utils.getHeaderUser(context), this, false);

            }

        } catch (Exception e) {
            // Any exception is only printed; if it happens before the POST, no request is sent.
            e.printStackTrace();
        }


    }


    @Override
    public void onSuccessResponse(String tag, int responseCode, String response) {

    }


    @Override
    public void onErrorResponse(String tag, int responseCode, String response) {

    }
}
