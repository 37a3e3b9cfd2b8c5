/*
 * Drives the app's push handling the way the system would. Each test builds a push intent and
 * either starts the FCM service through Robolectric or broadcasts the legacy receive action. It
 * then reads the posted notification from the shadow NotificationManager, fires its content
 * intent, and checks which activity starts and with which extras. setUp starts a backend and signs
 * a session in before each test, and tearDown stops it. Checks of server-side effects poll the
 * shared BackendState under its lock until the open or the token shows up. Token tests start the
 * instance-ID or registration service and read the token back from Session or from the learner's
 * user record.
 */
package com.talranor.demo.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonElement;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.SplashScreen;
import com.talranor.demo.fcmpush.ByjiFirebaseMessagingService;
import com.talranor.demo.fcmpush.FirebaseInstanceIDService;
import com.talranor.demo.gcmpush.RegistrationIntentService;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.notifypermission.NotificationPermission;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages (FCM and the legacy GCM receiver) as the system delivers them: the notification
 * that is posted, where its tap leads, the open tracked on the backend, and the push token that
 * is stored and sent to push_notification_settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PushTest {

    /**
     * Started in setUp and stopped in tearDown for every test, so no test sees another's backend
     * process.
     */
    private BackendServer backend;
    /**
     * Data held by the backend; every poll that reads it synchronizes on it, since the app's
     * requests can touch it while the test thread reads.
     */
    private BackendState state;
    /**
     * Session of the signed-in learner; tests set flags and tokens on it before acting and read
     * the token and badge count from it afterwards.
     */
    private Session session;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before signInPastPrompts, which is handed it to sign in
        // against; reordering these lines would sign in with nothing to answer.
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        app = RuntimeEnvironment.getApplication();
        session = AppTestSupport.signInPastPrompts(backend);
    }

    @After
    public void tearDown() {
        // @After runs even when the test failed, so the backend is stopped either way.
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void fcmDataPushPostsAPictureNotificationWhoseTapOpensTheSectionsTracked() throws Exception {
        // The app is started from the launcher before the push arrives; the signed-out test below
        // skips this step.
        AppTestSupport.startFromLauncher();
        // A data message as FCM delivers it: an ACTION_RECEIVE intent whose extras are the payload
        // keys, handed to the service through startCommand.
        Intent push = new Intent(FirebaseMessagingService.ACTION_RECEIVE);
        push.putExtra("from", "1234");
        push.putExtra("title", "Springfield");
        push.putExtra("body", "Two homes are waiting for you");
        push.putExtra("image", backend.getBaseUrl() + "/media/cover.png");
        push.putExtra("course_id", "102");
        push.putExtra("section_id", "203");
        // With is_section_hide set to 1 the tap is expected to redirect to "section", as the
        // assertion after the tap checks.
        push.putExtra("is_section_hide", "1");
        push.putExtra("notify_tracking_id", "9502");
        // The notification is read right after this call with no idling, so the test expects it to
        // be posted by the time startCommand returns.
        Robolectric.buildService(ByjiFirebaseMessagingService.class, push).create().startCommand(0, 1);

        // onlyNotification fails unless exactly one notification was posted.
        Notification posted = onlyNotification();
        assertEquals("TAPRIGHT", posted.getChannelId());
        // The TAPRIGHT channel must also be registered on the manager, not just named on the
        // notification.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("TAPRIGHT"));
        assertEquals("Springfield", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Two homes are waiting for you", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // EXTRA_PICTURE is set by a big-picture style, so its presence shows the image at the
        // backend's media URL was loaded; only presence is checked.
        assertNotNull(posted.extras.get(Notification.EXTRA_PICTURE));
        assertTrue(session.getNotificationRefresh());
        // The badge count is polled rather than asserted at once, since it may be stored after the
        // service returns.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3".equals(session.getBAdgeCount());
            }
        });

        // tap sends the content intent and returns the activity intent it starts.
        Intent opened = tap(posted);
        assertEquals(ByjiBase.class.getName(), opened.getComponent().getClassName());
        // The four extras are joined so one assertion shows them all: redirectTo "section", course
        // 102, section 203, and notification_id 9502 carried over from notify_tracking_id.
        assertEquals("section 102/203 #9502", opened.getStringExtra("redirectTo") + " " + opened.getStringExtra("course_id")
                + "/" + opened.getStringExtra("section_id") + " #" + opened.getStringExtra("notification_id"));
        // The open is expected to be reported once ByjiBase is created with the tapped intent; the
        // test then waits for record 502 to list it.
        Robolectric.buildActivity(ByjiBase.class, opened).setup();
        waitUntilOpened("502");
    }

    @Test
    public void fcmPushTappedWhenSignedOutOpensSignIn() throws Exception {
        // An empty access token makes the session read as signed out, so the tap is expected to
        // lead to InitActivity instead of ByjiBase.
        session.setAppAuthAccessToken("");
        Intent push = new Intent(FirebaseMessagingService.ACTION_RECEIVE);
        push.putExtra("title", "Profile");
        push.putExtra("body", "Complete your profile");
        push.putExtra("screen_id", "19");
        push.putExtra("notify_tracking_id", "9503");
        // No launcher start precedes this push, unlike the signed-in tests.
        Robolectric.buildService(ByjiFirebaseMessagingService.class, push).create().startCommand(0, 1);

        Intent opened = tap(onlyNotification());
        assertEquals(InitActivity.class.getName(), opened.getComponent().getClassName());
        // The notification id still travels with the tap even when it leads to the sign-in screen.
        assertEquals("9503", opened.getStringExtra("notification_id"));
    }

    @Test
    public void gcmPushOnItsChannelOpensTheScreenItNamesTracked() throws Exception {
        AppTestSupport.startFromLauncher();
        // Legacy GCM delivery: a broadcast of the c2dm receive action limited to this app's
        // package, with the text under "message" rather than "body".
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        push.putExtra("title", "Profile");
        push.putExtra("message", "Complete your profile");
        push.putExtra("screen_id", "19");
        push.putExtra("notify_tracking_id", "9503");
        app.sendBroadcast(push);
        // Robolectric delivers the broadcast when the main looper runs, so the test idles for 100
        // ms before looking for the notification.
        AppTestSupport.idleFor(100);

        Notification posted = onlyNotification();
        assertEquals("TAPRIGHT", posted.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("TAPRIGHT"));
        Intent opened = tap(posted);
        assertEquals(ByjiBase.class.getName(), opened.getComponent().getClassName());
        // screen_id 19 maps to redirectTo "myProfile", and tracking id 9503 comes back as
        // notification_id.
        assertEquals("myProfile #9503", opened.getStringExtra("redirectTo") + " #" + opened.getStringExtra("notification_id"));
        Robolectric.buildActivity(ByjiBase.class, opened).setup();
        waitUntilOpened("503");
    }

    @Test
    public void gcmDeletedMessagesNoticePostsNoNotification() throws Exception {
        AppTestSupport.startFromLauncher();
        Intent notice = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // A deleted_messages notice carries nothing to show, so no notification may be posted for
        // it.
        notice.putExtra("message_type", "deleted_messages");
        notice.putExtra("total_deleted", "3");
        app.sendBroadcast(notice);
        AppTestSupport.idleFor(100);

        assertEquals(0, notifications().getAllNotifications().size());
    }

    @Test
    public void gcmRegistrationStoresItsToken() throws Exception {
        // The token is polled for rather than checked at once, since the service may store it
        // after startCommand returns.
        Robolectric.buildService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class))
                .create().startCommand(0, 1);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "stub-gcm-token".equals(session.getGcmToken());
            }
        });
    }

    @Test
    public void refreshedFcmTokenIsStoredAndTurningNotificationsOnSendsIt() throws Exception {
        // Unlike the GCM case, the refreshed FCM token is expected in the session as soon as
        // startCommand returns.
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT))
                .create().startCommand(0, 1);
        assertEquals("stub-fcm-token", session.getGcmToken());

        // With the not-now flag cleared, the launcher start is expected to route to the
        // NotificationPermission screen.
        session.setisClickedNotNow(false);
        Intent next = AppTestSupport.startFromLauncher();
        assertEquals(NotificationPermission.class.getName(), next.getComponent().getClassName());
        NotificationPermission screen = Robolectric.buildActivity(NotificationPermission.class, next).setup().get();
        // Turning notifications on moves to MainActivity and is expected to send the stored token,
        // which then appears as the learner's device_gcm_token.
        screen.findViewById(R.id.btnTurnOn).performClick();
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (state) {
                    return "stub-fcm-token".equals(state.findUserByEmail(AppTestSupport.LEARNER).device_gcm_token);
                }
            }
        });
    }

    @Test
    public void tokenRefreshedAfterNotificationsWereTurnedOnIsSentOnTheNextStart() throws Exception {
        // These two flags mark notifications as already turned on, and the old token is set so the
        // refresh has something to replace.
        session.setPushNotificationScreen(true);
        session.setPhoneSettings(true);
        session.setGcmToken("old-token");
        // The property makes the refreshed token read as "fresh-token"; system properties live for
        // the whole JVM, so it is cleared in finally even if the test fails.
        System.setProperty("stub.firebase.token", "fresh-token");
        try {
            Robolectric.buildService(FirebaseInstanceIDService.class, new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT))
                    .create().startCommand(0, 1);
            // Only the next launcher start is expected to send the new token; no permission screen
            // is tapped here.
            AppTestSupport.startFromLauncher();
            AppTestSupport.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    synchronized (state) {
                        return "fresh-token".equals(state.findUserByEmail(AppTestSupport.LEARNER).device_gcm_token);
                    }
                }
            });
        } finally {
            System.clearProperty("stub.firebase.token");
        }
    }

    @Test
    public void notificationTappedWhileClosedOpensSplashWhichRoutesToTheSameScreen() throws Exception {
        session.setPushNotificationScreen(true);
        // Mimics the launch a tap produces while the app is closed: the launcher activity receives
        // the payload keys and google.sent_time as extras instead of the service getting the
        // message.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashScreen.class);
        launch.putExtra("google.sent_time", "1714725000000");
        launch.putExtra("course_id", "102");
        launch.putExtra("section_id", "203");
        launch.putExtra("is_section_hide", "1");
        launch.putExtra("notify_tracking_id", "9502");
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        // Routing is expected only after a connectivity broadcast, so it is sent before the next
        // started activity is read.
        AppTestSupport.connectivityBroadcast();
        Intent opened = AppTestSupport.nextStartedActivity();
        assertEquals(ByjiBase.class.getName(), opened.getComponent().getClassName());
        assertEquals("section 102/203 #9502", opened.getStringExtra("redirectTo") + " " + opened.getStringExtra("course_id")
                + "/" + opened.getStringExtra("section_id") + " #" + opened.getStringExtra("notification_id"));
    }

    /**
     * Shadow of the app's NotificationManager, which records each notification posted during the
     * test.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification onlyNotification() {
        List<Notification> all = notifications().getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** What the system does on a tap: sends the content intent and starts what it names. */
    private Intent tap(Notification posted) throws Exception {
        // Sending the PendingIntent starts its activity as a tap would; idling 50 ms lets that
        // start be recorded.
        posted.contentIntent.send();
        AppTestSupport.idleFor(50);
        // getNextStartedActivity removes the intent it returns, so each tap reads only its own
        // start.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        return opened;
    }

    /**
     * Polls record id in the backend's notifications until its serialized opened_by contains the
     * quoted string "1"; a missing field keeps the poll going.
     */
    private void waitUntilOpened(final String id) throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (state) {
                    JsonElement opened = state.find("notifications", "id", id).get("opened_by");
                    return opened != null && opened.toString().contains("\"1\"");
                }
            }
        });
    }
}
