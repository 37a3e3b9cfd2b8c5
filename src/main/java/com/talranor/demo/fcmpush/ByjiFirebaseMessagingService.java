/*
 * Turns each FCM message into a system notification, or only refreshes the badge count when the
 * message has no title and body. onMessageReceived takes title and body from the data payload
 * first, then from the notification payload, copies every data entry into a Bundle, and may
 * download an image before building anything. createNotification picks the tap target through
 * RedirectionHandler or InitActivity depending on whether the session holds an access token, posts
 * the notification, flags the session and requests the badge count. The bitmap field carries the
 * downloaded image into createNotification, and the context field must be set before
 * callBadgeCount runs.
 */
package com.talranor.demo.fcmpush;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.redirect.RedirectionHandler;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.ByjiLog;
import com.talranor.demo.utils.GetBatchCountTask;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ByjiFirebaseMessagingService extends FirebaseMessagingService {

    public static final String ACTION_1 = "action_1";

    /**
     * Rebuilt for every message in onMessageReceived, so createNotification always sees a handler
     * bound to this service.
     */
    private RedirectionHandler redirectionHandler;
    /**
     * Read by callBadgeCount; both paths that reach it assign this service here first.
     */
    private Context context;
    /**
     * Image from the last successful download; createNotification reads it only when its bigImage
     * argument is true.
     */
    private Bitmap bitmap;

    @Override
    public void onMessageReceived(RemoteMessage message) {

        redirectionHandler = new RedirectionHandler(this);

        Map<String, String> data = message.getData();

        ByjiLog byjiLog = new ByjiLog(this);

        if (message != null && data != null) {
            byjiLog.Info("RemoteMessage", "" + message.getData());
            Log.e("TAG", "Message data payload: " + message.getData());

            Log.e("TAG", "Message data payload: " + data);

        }

        boolean bigImageNotification;

        // The download runs inline before any notification is built; getBitmapfromUrl returns null
        // on any failure, which falls back to the big-text style.
        if (data.containsKey("image")) {
            bitmap = getBitmapfromUrl(data.get("image"));

            if (bitmap != null) {
                bigImageNotification = true;
            } else {
                bigImageNotification = false;
            }
        } else {
            bigImageNotification = false;
        }

        // Title and body in the data map win over the notification payload, so a message carrying
        // both is shown with the data values.
        if (data.containsKey("title") && data.containsKey("body")) {

            final String NOTIFICATION_MESSAGE = data.get("body");
            final String NOTIFICATION_TITLE = data.get("title");

            String notificationId = "";


            // Stays empty when the payload has no tracking id; the empty value is still handed on
            // to the redirect or InitActivity intent.
            if(data.containsKey("notify_tracking_id")) {
                notificationId = data.get("notify_tracking_id");
            }

            Bundle bundle = new Bundle();
            // Every data entry becomes a string extra, so the redirect handler and the tap intent
            // see the whole payload; notification_message is added afterwards and replaces a data
            // key of the same name.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            bundle.putString("notification_message", NOTIFICATION_MESSAGE);


            createNotification(this, NOTIFICATION_TITLE, NOTIFICATION_MESSAGE, bundle, notificationId, bigImageNotification);
        } else

        if (message.getNotification() != null && message.getNotification().getBody() != null && message.getNotification().getTitle() != null) {

            // Fallback to the notification payload; the tracking id and the extras still come from
            // the data map.
            final String NOTIFICATION_MESSAGE = message.getNotification().getBody();
            final String NOTIFICATION_TITLE = message.getNotification().getTitle();

            String notificationId = "";

            if(data.containsKey("notify_tracking_id")) {
                notificationId = data.get("notify_tracking_id");
            }

            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            bundle.putString("notification_message", NOTIFICATION_MESSAGE);
            createNotification(this, NOTIFICATION_TITLE, NOTIFICATION_MESSAGE, bundle, notificationId, bigImageNotification);
        }

        else {

            // Neither payload has a title and body, so nothing is posted and only the badge count
            // is refreshed.
            if(data != null){
                context = this;
                callBadgeCount();
            }
        }

    }

    /**
     * Builds the tap intent, then the notification, then marks the session and refreshes the badge
     * count, in that order. A logged-in user (non-empty access token) is routed by
     * RedirectionHandler, using a non-empty screen_id with the tracking id, or the whole bundle
     * otherwise; without a token the tap opens InitActivity with the tracking id under
     * "notification_id".
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void createNotification(Context context, String notificationTitle,
                                    String notificationMessage, Bundle notificationBundle, String notificationId, boolean bigImage) {

        this.context = context;


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Session session = new Session(context);
        Intent resultIntent;
        if (!session.getAppAuthAccessToken().isEmpty()) {
            Intent redirectionIntent = new Intent(context, ByjiBase.class);
            if (notificationBundle.containsKey("screen_id")) {
                String screenId = notificationBundle.getString("screen_id");
                if (screenId != null && !screenId.isEmpty()) {
                    resultIntent = redirectionHandler.redirect(screenId, notificationId);
                } else {
                    resultIntent = redirectionHandler.redirect(notificationBundle);
                }
            } else {
                resultIntent = redirectionHandler.redirect(notificationBundle);
            }
        } else {

            Intent redirectionIntent = new Intent(context, InitActivity.class);

            resultIntent = new Intent(context, InitActivity.class);
            resultIntent.putExtra("notification_id", notificationId);
        }

        // All payload extras are also copied onto the chosen intent, replacing any extra of the
        // same name that the redirect set.
        if (notificationBundle != null)
            resultIntent.putExtras(notificationBundle);

        // PendingIntent matching compares the action, so a new action per call keeps a later
        // notification from overwriting the extras of an earlier one that shares request code 1
        // below.
        resultIntent.setAction(Long.toString(System.currentTimeMillis()));

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 1, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("TAPRIGHT", name, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(mChannel);
            notificationBuilder.setChannelId("TAPRIGHT");
        }

        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setContentTitle(notificationTitle);
        notificationBuilder.setContentText(notificationMessage);
        notificationBuilder.setSmallIcon(getIcon());
        notificationBuilder.setContentIntent(resultPendingIntent);
        // This later call wins, so the notification is dismissed when tapped.
        notificationBuilder.setAutoCancel(true);

        Random random = new Random(System.currentTimeMillis());
        // nextInt(2) + 1 is 1 or 2, so ids fall in 10000 to 29999; for example draws 1 and 345
        // give 2 * 10000 + 345 = 20345.
        int notificationID = (random.nextInt(2) + 1) * 10000 + random.nextInt(10000);

        boolean appRunning = isAppRunning();
        // High priority and default sound, vibration and lights apply only when the app seems to
        // be running and the payload's "inapp" equals "1", ignoring case.
        if (appRunning && notificationBundle.containsKey("inapp") && notificationBundle.getString("inapp").equalsIgnoreCase("1")) {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        }


        if (bigImage) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setBigContentTitle(notificationTitle).setSummaryText(notificationMessage));
        } else {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage).setBigContentTitle(notificationTitle));
        }

        notificationBuilder.build();
        Notification notification = notificationBuilder.build();

        // Assigning flags replaces those the builder set; FLAG_INSISTENT makes the sound repeat
        // until the notification is cancelled or its window is opened.
        notification.flags = Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_INSISTENT;

        notificationManager.notify(notificationID, notification);

        // Marks in the session that a notification was posted, before the badge count is
        // requested.
        Session fcmSession = new Session(context);
        fcmSession.setNotificationRefresh(true);

        callBadgeCount();
    }

    private int getIcon() {
        // API 21 and above get the dedicated notification drawable, older releases the launcher
        // mipmap.
        int ANDROID_5 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1 : 0;

        return ANDROID_5 != 0 ? R.drawable.ic_notification : R.mipmap.ic_launcher;
    }

    private void callBadgeCount()
    {
            new GetBatchCountTask(context).getBatchCount();

    }

    /**
     * Counts the entries returned by getRunningTasks(10), so at most 10; only a count of exactly
     * one yields false, and every other count, zero included, yields true. For example three
     * listed tasks give true.
     */
    private boolean isAppRunning() {
        ActivityManager m = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        int count = 0;
        List<ActivityManager.RunningTaskInfo> activities = m.getRunningTasks(10);
        for (Iterator<ActivityManager.RunningTaskInfo> iter = activities.iterator(); iter.hasNext(); ++count) {
            iter.next();
        }
        if (count == 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the decoded image, or null when the URL is malformed, the connection fails or the
     * stream cannot be decoded; the stream is closed and the connection dropped in finally blocks
     * before the result leaves.
     */
    Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    return bitmap;
                } finally {
                    try {
                        input.close();
                    } catch (Exception ignored) {
                    }
                }
            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }
}
