/*
 * Shows its own notification for incoming GCM broadcasts, then passes the intent on to
 * GcmReceiver. onReceive reads title, message and tracking id from the extras; payloads with a
 * section, course, chapter or screen id go to createNotificationChapter, which routes the tap
 * through RedirectionHandler when the session holds an access token or to InitActivity otherwise,
 * while other payloads with a title or message open SplashScreen. The tracking id travels from
 * onReceive to createNotificationChapter in the str_id field, and both builders share setChannel
 * and getIcon.
 */
package com.talranor.demo.gcmpush;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.talranor.demo.R;
import com.talranor.demo.SplashScreen;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.redirect.RedirectionHandler;
import com.talranor.demo.session.Session;
import com.google.android.gms.gcm.GcmReceiver;

import java.util.Random;

/**
 * Posts its own notification for every GCM message broadcast before handing the intent to GcmReceiver.
 */
public class GcmBroadcastReceiver extends GcmReceiver {

    private final static String TAG = "GcmBroadcastReceiver";

    /**
     * Created at the start of each onReceive, before either builder can need it.
     */
    private RedirectionHandler redirectionHandler;

    /**
     * Overwritten only when the extras carry notify_tracking_id, so otherwise it keeps the value
     * this instance already held, initially empty.
     */
    String str_id="";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        redirectionHandler = new RedirectionHandler(context);
        String message = extras.getString("message");
        String title = extras.getString("title");

        if(extras.containsKey("notify_tracking_id")) {
             str_id =  extras.getString("notify_tracking_id");
        }

        // A section, course or chapter id, or a screen_id, selects the redirecting notification.
        // Anything else with a title or message gets a plain notification that opens SplashScreen.
        if (extras.containsKey("section_id") || extras.containsKey("course_id") || extras.containsKey("chapter_id"))
        {
            createNotificationChapter(context, title, message, extras);
        }
        else
        {
            if (extras.containsKey("screen_id"))
            {
                createNotificationChapter(context, title, message, extras);
            }
            else if (title != null || message != null)
            {
                createNotification(context, title, message);
            }
        }
        // Runs after either branch, including when no notification was posted.
        super.onReceive(context, intent);
    }

/*
 * To receive a message push notification and show it in notification bar
 */

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void createNotification(Context context, String msg, String message) {

        // The msg argument serves as both ticker and title, and message as body and expanded text;
        // the tap always opens SplashScreen without extras.
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(context, SplashScreen.class);

        // Fixed request code 1 and an identical intent mean every plain notification shares one
        // PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                context);

        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setTicker(msg);
        notificationBuilder.setContentTitle(msg);
        notificationBuilder.setContentText(message);
        notificationBuilder.setSmallIcon(getIcon());
        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        setChannel(context, mNotificationManager, notificationBuilder);

        notificationBuilder.build();
        Notification notification = notificationBuilder.getNotification();

        // Replaces the builder's flags; FLAG_INSISTENT repeats the sound until the notification is
        // cancelled or its window opened.
        notification.flags = Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_INSISTENT;

        Random random = new Random(System.currentTimeMillis());
        // Ids fall in 10000 to 29999; draws 0 and 42 give 1 * 10000 + 42 = 10042.
        int notificationID = (random.nextInt(2) + 1) * 10000 + random.nextInt(10000);

        mNotificationManager.notify(notificationID, notification);

    }

    /**
     * Chooses the tap intent like the FCM service: with an access token, a non-empty screen_id
     * plus str_id or else the whole bundle goes to RedirectionHandler; without one, InitActivity
     * gets str_id as "notification_id". Unlike the FCM path, the payload extras are not copied
     * onto the chosen intent.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void createNotificationChapter(Context context, String title, String message, Bundle bundle) {

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Session session = new Session(context);
        Intent resultIntent;
        if (!session.getAppAuthAccessToken().isEmpty())
        {
            if(bundle.containsKey("screen_id"))
            {
                String screenId = bundle.getString("screen_id");
                if(screenId != null && !screenId.isEmpty()) {
                    resultIntent = redirectionHandler.redirect(bundle.getString("screen_id"), str_id);
                } else {
                    resultIntent = redirectionHandler.redirect(bundle);
                }
            } else {
                resultIntent = redirectionHandler.redirect(bundle);
            }
        }
        else
        {
            resultIntent = new Intent(context, InitActivity.class);
            resultIntent.putExtra("notification_id", str_id);
        }

        Random random = new Random(System.currentTimeMillis());
        int notificationID = (random.nextInt(2) + 1) * 10000 + random.nextInt(10000);

        // The random number is used as the request code, so each notification usually gets its own
        // PendingIntent and keeps its own target.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                context);

        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setTicker("this is push notification");
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setSmallIcon(getIcon());
        notificationBuilder.setContentIntent(resultPendingIntent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        setChannel(context, mNotificationManager, notificationBuilder);

        notificationBuilder.build();
        Notification notification = notificationBuilder.getNotification();

        notification.flags = Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_INSISTENT;

        // Two fresh draws here, so the posted id generally differs from the request code used
        // above.
        mNotificationManager.notify((random.nextInt(2) + 1) * 10000 + random.nextInt(10000), notification);

    }

    /**
     * Android 8+ shows a notification only on a channel: the FCM service's "TAPRIGHT" one.
     */
    private void setChannel(Context context, NotificationManager manager, NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("TAPRIGHT", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("TAPRIGHT");
        }
    }

    private int getIcon() {
        boolean ANDROID_5 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        // Older releases fall back to the drawable ic_launcher, not the mipmap the FCM service
        // uses.
        return ANDROID_5 ? R.drawable.ic_notification : R.drawable.ic_launcher;
    }

}
