/*
 * Drives the start-up sign-in screen through Facebook and Google sign-in, and the push prompt that
 * follows a first sign-in, against a local backend started fresh for each test. The provider's
 * answer is set through system properties by account(). signInWith taps a provider button and
 * hands back that provider's result. The dialog helpers fill and confirm the pop-ups, and
 * assertNextScreen waits for the next started screen. Results are checked in the Session and in
 * the backend's state, which is always read or changed while holding its lock.
 */
package com.talranor.demo.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.talranor.backend.Account;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.R;
import com.talranor.demo.courseintro.CourseIntroActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook and Google sign-in on the sign-in screen that start-up opens (stand-in services, then
 * social_login), and the push prompt that follows a first sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    /**
     * Every key account() may set; system properties are shared by the whole JVM, so tearDown
     * clears all of them to keep one test's provider account out of the next.
     */
    private static final String[] PROPERTIES = {"stub.facebook.email", "stub.facebook.name", "stub.facebook.id",
            "stub.google.email", "stub.google.name", "stub.google.id"};

    private BackendServer backend;
    private BackendState state;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before any screen is opened, since start-up and sign-in talk
        // to it.
        backend = AppTestSupport.startBackend();
        state = backend.getState();
    }

    @After
    public void tearDown() {
        // Clearing a property that was never set is harmless, so every key is cleared whatever the
        // test set.
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void knownGoogleAccountSignsIn() throws Exception {
        account("google", "social@example.com", "Sam Social", "google-1003");
        InitActivity init = openSignIn();

        // A known Google id needs no extra dialog, so sign-in goes straight on to the push prompt.
        signInWith(init, R.id.googleLayout);

        assertNextScreen(NotificationPermission.class);
        Session session = new Session(init);
        assertTrue(session.getIsUserLogin());
        synchronized (state) {
            // The session's app and user tokens together must resolve on the backend to a recorded
            // sign-in, tying the stored session to the expected account id.
            assertEquals("3", state.findSignIn(session.getAppAuthAccessToken(), session.getUserAccessToken()).account.id);
        }
    }

    @Test
    public void newFacebookAccountIsAskedForAReferralCodeUntilItIsValid() throws Exception {
        account("facebook", "fay@example.com", "Fay Face", "fb-2001");
        InitActivity init = openSignIn();

        signInWith(init, R.id.facebookLayout);
        // With the default app details a new account is asked for a referral code; the Google test
        // below sets reward to "0" and gets no such dialog.
        AppTestSupport.waitForAlert();
        assertEquals("Enter a referral code", dialogMessage());
        // A code the backend rejects keeps a dialog open with a new message; "LENA10" is accepted
        // and stored as the account's referred_by.
        submitInDialog("NOPE");
        assertEquals("Please enter a valid referral code", dialogMessage());
        submitInDialog("LENA10");

        assertNextScreen(NotificationPermission.class);
        synchronized (state) {
            Account account = state.findUserBySocialId("facebook", "fb-2001");
            assertEquals("fay@example.com", account.email);
            assertEquals("LENA10", account.referred_by);
        }
    }

    @Test
    public void newGoogleAccountIsRegisteredStraightAwayWithoutRewards() throws Exception {
        synchronized (state) {
            // With reward at "0" a new account gets no referral prompt and is registered at once.
            state.object("app_details").getAsJsonObject("general_settings").addProperty("reward", "0");
        }
        account("google", "gil@example.com", "Gil Goo", "google-2002");
        InitActivity init = openSignIn();

        signInWith(init, R.id.googleLayout);

        assertNextScreen(NotificationPermission.class);
        synchronized (state) {
            assertEquals("gil@example.com", state.findUserBySocialId("google", "google-2002").email);
        }
    }

    @Test
    public void facebookAccountWithoutEmailIsAskedForOneAndMaySkipTheReferralCode() throws Exception {
        // A null e-mail makes account() set no e-mail property, so the provider answers without
        // one and the app must ask for it.
        account("facebook", null, "Nia Nomail", "fb-2003");
        InitActivity init = openSignIn();

        signInWith(init, R.id.facebookLayout);
        AppTestSupport.waitForAlert();
        assertEquals("We could not get your e-mail address. Please enter it.", dialogMessage());
        submitInDialog("nia@example.com");

        assertEquals("Enter a referral code", dialogMessage());
        // The negative button skips the referral code, yet the account is still registered with
        // the typed address.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertNextScreen(NotificationPermission.class);
        synchronized (state) {
            assertEquals("nia@example.com", state.findUserBySocialId("facebook", "fb-2003").email);
        }
    }

    @Test
    public void emailAccountAddressIsSentToSignInWithEmail() throws Exception {
        // The Google address equals the learner's e-mail account from the support code; confirming
        // the dialog should move to the "login" fragment with that address filled in.
        account("google", AppTestSupport.LEARNER, "Lena Learner", "google-2004");
        InitActivity init = openSignIn();

        signInWith(init, R.id.googleLayout);
        AppTestSupport.waitForAlert();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the fragment switch time to run before its field is read.
        AppTestSupport.idleFor(100);

        EditText email = (EditText) init.getSupportFragmentManager().findFragmentByTag("login").getView()
                .findViewById(R.id.edt_Email);
        assertEquals(AppTestSupport.LEARNER, email.getText().toString());
    }

    @Test
    public void cancelledSignInStaysOnTheSignInScreen() throws Exception {
        // account() is not called, so no provider properties are set, and both providers are
        // expected to return no account.
        InitActivity init = openSignIn();

        signInWith(init, R.id.facebookLayout);
        signInWith(init, R.id.googleLayout);
        // Waits long enough that a late screen start or backend request would show up in the
        // checks below.
        AppTestSupport.idleFor(500);

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(init.isFinishing());
        assertTrue(init.getSupportFragmentManager().findFragmentByTag("socialLogin").isVisible());
        assertFalse(new Session(init).getIsUserLogin());
        synchronized (state) {
            // No social_login POST means the cancelled attempts never reached the backend.
            assertFalse(state.requestLog.contains("POST social_login"));
        }
    }

    @Test
    public void turningPushOnSendsTheTokenAndOpensHome() throws Exception {
        NotificationPermission prompt = openPushPrompt();

        prompt.findViewById(R.id.btnTurnOn).performClick();

        assertNextScreen(MainActivity.class);
        synchronized (state) {
            // Turning push on must register the stub device token on the learner's backend account
            // before home opens.
            assertEquals("stub-fcm-token", state.findUserByEmail(AppTestSupport.LEARNER).device_gcm_token);
        }
    }

    @Test
    public void turningPushOnWhileTheSystemBlocksItOffersTheSettings() throws Exception {
        NotificationPermission prompt = openPushPrompt();
        // Makes the system report notifications as blocked for this app.
        shadowOf((NotificationManager) prompt.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);

        prompt.findViewById(R.id.btnTurnOn).performClick();
        AppTestSupport.idleFor(100);
        assertEquals("Notifications are turned off in the phone settings.", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, waitForStartedActivity().getAction());
        synchronized (state) {
            // Nothing was registered, because the token is not sent while notifications are
            // blocked.
            assertTrue(state.devices.isEmpty());
        }
    }

    @Test
    public void notNowSendsNothingAndOpensTheCourseIntroWhenNotSkipped() throws Exception {
        synchronized (state) {
            // With skip_intro at "0", "Not now" leads to the course intro instead of home.
            state.object("app_details").getAsJsonObject("general_settings").addProperty("skip_intro", "0");
        }
        NotificationPermission prompt = openPushPrompt();

        prompt.findViewById(R.id.lblNotNow).performClick();

        assertNextScreen(CourseIntroActivity.class);
        synchronized (state) {
            assertFalse(state.requestLog.contains("POST push_notification_settings"));
        }
    }

    private static void account(String provider, String email, String name, String id) {
        if (email != null) {
            System.setProperty("stub." + provider + ".email", email);
        }
        System.setProperty("stub." + provider + ".name", name);
        System.setProperty("stub." + provider + ".id", id);
    }

    private static InitActivity openSignIn() throws Exception {
        // Built from the launcher intent, then idled for 100 ms so start-up can show the social
        // sign-in fragment.
        InitActivity init = Robolectric.buildActivity(InitActivity.class, AppTestSupport.startFromLauncher()).setup().get();
        AppTestSupport.idleFor(100);
        return init;
    }

    /** A signed-in user who hasn't answered the push prompt yet is sent to it by start-up. */
    private NotificationPermission openPushPrompt() throws Exception {
        AppTestSupport.signIn(backend);
        Intent next = AppTestSupport.startFromLauncher();
        // Start-up must route a signed-in user who hasn't answered to the prompt; only then is the
        // prompt built from that same intent.
        assertEquals(NotificationPermission.class.getName(), next.getComponent().getClassName());
        NotificationPermission prompt = Robolectric.buildActivity(NotificationPermission.class, next).setup().get();
        AppTestSupport.idleFor(100);
        return prompt;
    }

    /** Taps the provider's button and hands back the provider's answer as Android does. */
    private static void signInWith(InitActivity init, int button) throws Exception {
        init.findViewById(button).performClick();
        // Taking the provider's request off the queue leaves only later starts for
        // assertNextScreen; receiveResult then delivers RESULT_OK with an empty intent for that
        // request.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(init).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    private static void assertNextScreen(Class<?> screen) throws Exception {
        // Waits until some screen has been started, then checks its class name.
        assertEquals(screen.getName(), waitForStartedActivity().getComponent().getClassName());
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void submitInDialog(String text) throws Exception {
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_WidgetEdittext)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles until a different dialog replaces this one or a screen start is queued; it only
        // peeks, so assertNextScreen can still take that intent.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != dialog
                        || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
    }

    private static Intent waitForStartedActivity() throws Exception {
        // A one-element array lets the anonymous Callable hand back the intent it found, since it
        // can only capture effectively final variables.
        final Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Taking, not peeking, empties the queue; polling stops at the first intent found.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}
