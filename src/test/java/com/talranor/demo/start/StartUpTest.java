/*
 * Checks where SplashScreen sends the app for different backend data, session states and launch
 * intents, against a backend started before each test and stopped after it. A test changes the
 * shared BackendState under its lock, then start() sets up the splash, sends the connectivity
 * broadcast and returns the intent of the activity it starts next. Tests assert on that intent or
 * build the target activity from it and go on there. The splash field keeps the last splash built,
 * for its files and for results delivered to it, and requestCount() reads the backend's request
 * log to see which calls were made.
 */
package com.talranor.demo.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.applinks.AppLinkData;
import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.SplashScreen;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.imageslider.ImageSliderActivity;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.maintenance.MaintenanceScreen;
import com.talranor.demo.notifypermission.NotificationPermission;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.updateapp.UpdateAppActivity;
import com.talranor.demo.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up (SplashScreen): the chain localization, version check, app details and assets, the
 * routing of signed-in users, the maintenance wall and the deep links.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private BackendServer backend;
    private BackendState state;
    /**
     * Set by start() and by the offline test; read for the app's root folder and to deliver the
     * update screen's result.
     */
    private Activity splash;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void signedInUserGoesToNotificationPermissionWithAssetsOnDisk() throws Exception {
        // Signed in without the notification flags, so the start ends at the permission screen.
        AppTestSupport.signIn(backend);
        synchronized (state) {
            // Changing the localization's "turn_on" entry shows that the permission button's label
            // comes from the backend's texts.
            state.object("localization").getAsJsonObject("en").addProperty("turn_on", "Allow alerts");
        }
        Intent next = start(launcher());
        assertEquals(NotificationPermission.class.getName(), next.getComponent().getClassName());
        // The first slide image must already be on disk when the splash hands over, showing assets
        // are downloaded during the start.
        assertTrue(new File(FileUtils.getRootFolderPath(splash), "slide_1.png").isFile());
        Activity permission = Robolectric.buildActivity(NotificationPermission.class, next).setup().get();
        assertEquals("Allow alerts", ((TextView) permission.findViewById(R.id.btnTurnOn)).getText().toString());
    }

    @Test
    public void signedInUserPastNotificationScreenGoesHome() throws Exception {
        Session session = AppTestSupport.signIn(backend);
        // With both flags set, as AppStart's signIn() sets them, the start goes straight to home.
        session.putBooleanValues("appear_first", true);
        session.setisClickedNotNow(true);
        assertEquals(MainActivity.class.getName(), start(launcher()).getComponent().getClassName());
    }

    @Test
    public void appSlidersComeFirstWhenAppDetailsAskForThem() throws Exception {
        AppTestSupport.signIn(backend);
        synchronized (state) {
            // The flag is a string in the app details; "0" makes the sliders come before anything
            // else.
            state.object("app_details").getAsJsonObject("general_settings").addProperty("skip_app_sliders", "0");
        }
        assertEquals(ImageSliderActivity.class.getName(), start(launcher()).getComponent().getClassName());
    }

    @Test
    public void appDetailsWithoutAnAuthorPictureGoOnToSignIn() throws Exception {
        synchronized (state) {
            // Without the author picture the start still goes on to sign-in instead of stopping.
            state.object("app_details").getAsJsonObject("course").getAsJsonObject("course_intro").remove("author_profile_pic");
        }
        assertEquals(InitActivity.class.getName(), start(launcher()).getComponent().getClassName());
    }

    @Test
    public void sessionTheBackendNoLongerKnowsIsSignedOut() throws Exception {
        Session session = AppTestSupport.signIn(backend);
        synchronized (state) {
            // Forgetting all sign-ins makes the stored tokens unknown to the backend; the splash
            // then signs the user out locally as well.
            state.signIns.clear();
        }
        assertEquals(InitActivity.class.getName(), start(launcher()).getComponent().getClassName());
        assertFalse(session.getIsUserLogin());
    }

    @Test
    public void requiredUpdateOpensUpdateScreenAndStops() throws Exception {
        // Latest and minimum both 8: the update is required, the screen has no "Later" text, and
        // after 300 ms of looper time the splash has started nothing else.
        setVersions(8, 8);
        Intent next = start(launcher());
        assertEquals(UpdateAppActivity.class.getName(), next.getComponent().getClassName());
        Activity update = Robolectric.buildActivity(UpdateAppActivity.class, next).setup().get();
        assertTrue(hasText(update.getWindow().getDecorView(), "A new version of Talranor Academy is available."));
        assertFalse(hasText(update.getWindow().getDecorView(), "Later"));
        AppTestSupport.idleFor(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void laterOnAnOptionalUpdateGoesOnWithTheStart() throws Exception {
        // Minimum 1 makes the update optional, so the splash waits for the update screen's result.
        setVersions(8, 1);
        Intent next = start(launcher());
        assertEquals(UpdateAppActivity.class.getName(), next.getComponent().getClassName());
        // RESULT_CANCELED is delivered to the splash as leaving the update screen without
        // updating; the signed-out start then goes on to sign-in.
        shadowOf(splash).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertEquals(InitActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void maintenanceShowsMessageAndRetryRestartsOnceBackendIsUp() throws Exception {
        setMaintenance("1");
        Intent next = start(launcher());
        assertEquals(MaintenanceScreen.class.getName(), next.getComponent().getClassName());
        Activity wall = Robolectric.buildActivity(MaintenanceScreen.class, next).setup().get();
        assertEquals("Scheduled maintenance", ((TextView) wall.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("We are improving the app. Please come back in a few minutes.",
                ((TextView) wall.findViewById(R.id.txt_maintainance)).getText().toString());

        // While maintenance is still on, retry opens the maintenance screen again.
        wall.findViewById(R.id.btn_retry).performClick();
        next = AppTestSupport.nextStartedActivity();
        assertEquals(MaintenanceScreen.class.getName(), next.getComponent().getClassName());

        setMaintenance("0");
        // Built from the intent the first retry started; with maintenance off, retry restarts the
        // app at the splash.
        wall = Robolectric.buildActivity(MaintenanceScreen.class, next).setup().get();
        wall.findViewById(R.id.btn_retry).performClick();
        assertEquals(SplashScreen.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginLinkOpensSignInFilledFromTheLink() throws Exception {
        // The backend resolves the short code to a learner whose email fills the login form; the
        // extra 200 ms let the fragment show and fill.
        Intent next = start(link("page=applogin&short_code=LOGINLENA"));
        FragmentActivity init = Robolectric.buildActivity(InitActivity.class, next).setup().get();
        AppTestSupport.idleFor(200);
        View login = init.getSupportFragmentManager().findFragmentByTag("login").getView();
        assertEquals(AppTestSupport.LEARNER, ((EditText) login.findViewById(R.id.edt_Email)).getText().toString());
    }

    @Test
    public void registerLinkOpensRegistrationFilledFromTheLink() throws Exception {
        Intent next = start(link("page=appregister&short_code=JOINNORA"));
        FragmentActivity init = Robolectric.buildActivity(InitActivity.class, next).setup().get();
        AppTestSupport.idleFor(200);
        View register = init.getSupportFragmentManager().findFragmentByTag("register").getView();
        assertEquals("Nora", ((EditText) register.findViewById(R.id.edt_FirstName)).getText().toString());
        assertEquals("nora@example.com", ((EditText) register.findViewById(R.id.edt_Email)).getText().toString());
        assertEquals("LENA10", ((EditText) register.findViewById(R.id.edt_ReferralCode)).getText().toString());
    }

    @Test
    public void unknownShortCodeShowsTheBackendMessage() throws Exception {
        // Built directly rather than with start(), because an unknown code starts no activity; the
        // backend's message appears in an alert on the splash.
        Robolectric.buildActivity(SplashScreen.class, link("page=applogin&short_code=NOSUCH")).setup();
        AppTestSupport.connectivityBroadcast();
        assertEquals("This link is not valid any more.", shadowOf(AppTestSupport.waitForAlert()).getMessage().toString());
    }

    @Test
    public void otherLinkGoesThroughRedirection() throws Exception {
        AppTestSupport.signIn(backend);
        // A link without a page goes through ByjiBase, which receives the target as "section" and
        // the course id as an extra.
        Intent next = start(link("course_id=101"));
        assertEquals(ByjiBase.class.getName(), next.getComponent().getClassName());
        assertEquals("section", next.getStringExtra("redirectTo"));
        assertEquals("101", next.getStringExtra("course_id"));
    }

    @Test
    public void offlineReturningUserStartsFromTheCachedCopiesOnRetry() throws Exception {
        Session session = AppTestSupport.signIn(backend);
        session.putBooleanValues("appear_first", true);
        session.setisClickedNotNow(true);
        // A first, online start fills the cached copies of localization and app details.
        assertEquals(MainActivity.class.getName(), start(launcher()).getComponent().getClassName());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the next start offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Counted after the online start, so any fetch on the offline start would raise it.
        int requests = requestCount();

        splash = Robolectric.buildActivity(SplashScreen.class, launcher()).setup().get();
        AppTestSupport.connectivityBroadcast();
        AppTestSupport.idle();
        // Offline, the splash shows its retry row; retry then reaches home with no new
        // localization or app details requests, from the cached copies alone.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_retry).getVisibility());
        splash.findViewById(R.id.fl_retry).performClick();
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
        assertEquals(requests, requestCount());
    }

    @Test
    public void linkParametersOfASignedOutUserFillTheRegisterForm() throws Exception {
        // A signed-out user's link parameters go straight into the register form's fields.
        View register = openRegister(link("first_name=Nora&last_name=Newman&email_address=nora@example.com&referred_by=LENA10"));
        assertEquals("Nora", ((EditText) register.findViewById(R.id.edt_FirstName)).getText().toString());
        assertEquals("Newman", ((EditText) register.findViewById(R.id.edt_LastName)).getText().toString());
        assertEquals("nora@example.com", ((EditText) register.findViewById(R.id.edt_Email)).getText().toString());
        assertEquals("LENA10", ((EditText) register.findViewById(R.id.edt_ReferralCode)).getText().toString());
    }

    @Test
    public void deferredFacebookAppLinkGivesTheReferralCodeOfTheRegisterForm() throws Exception {
        // Sets the promotion code read through this property; cleared in finally so later tests in
        // the same JVM do not see it.
        System.setProperty(AppLinkData.PROMOTION_CODE_PROPERTY, "LENA10");
        try {
            View register = openRegister(launcher());
            assertEquals("LENA10", ((EditText) register.findViewById(R.id.edt_ReferralCode)).getText().toString());
        } finally {
            System.clearProperty(AppLinkData.PROMOTION_CODE_PROPERTY);
        }
    }

    @Test
    public void serverErrorIsReportedAndTheReportSaysTheServiceIsUp() throws Exception {
        AppTestSupport.signIn(backend);
        Activity permission = Robolectric.buildActivity(NotificationPermission.class, start(launcher())).setup().get();
        // Maintenance switched on after the screen is up makes the next request fail with a 503.
        setMaintenance("1");
        permission.findViewById(R.id.btnTurnOn).performClick();
        // The 503 is decided when the request is logged; the app sees it only once the looper runs.
        long end = System.currentTimeMillis() + 30000;
        // Waits in real time, up to 30 s, for the POST to be logged; then maintenance is switched
        // off so the report the app sends about the error finds the service up.
        while (requestCount("POST push_notification_settings") == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        setMaintenance("0");
        assertEquals("Something went wrong. Our team has been told about it. Please try again later.",
                shadowOf(AppTestSupport.waitForAlert()).getMessage().toString());
        synchronized (state) {
            // Exactly one report, naming the failed endpoint.
            assertEquals(1, state.maintenanceReports.size());
            assertTrue(state.maintenanceReports.get(0).get("endpoint").getAsString().endsWith("/push_notification_settings"));
        }
    }

    private static Intent launcher() {
        // No component: buildActivity in start() supplies the splash class, as a launcher tap
        // would reach it.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("talranor://open?" + query));
    }

    private Intent start(Intent intent) throws Exception {
        splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        AppTestSupport.connectivityBroadcast();
        return AppTestSupport.nextStartedActivity();
    }

    /** Starts the splash of a signed-out user with that intent and taps "Create new account" on the sign-in screen. */
    private View openRegister(Intent intent) throws Exception {
        FragmentActivity init = Robolectric.buildActivity(InitActivity.class, start(intent)).setup().get();
        AppTestSupport.idle();
        init.getSupportFragmentManager().findFragmentByTag("socialLogin").getView()
                .findViewById(R.id.btn_create_new_account).performClick();
        AppTestSupport.idle();
        return init.getSupportFragmentManager().findFragmentByTag("register").getView();
    }

    /**
     * Sum of the two start-up fetches; log entries have the form "METHOD name" and must match
     * exactly.
     */
    private int requestCount() {
        return requestCount("GET app_localization") + requestCount("GET app_details_new");
    }

    /**
     * Under the state lock because the backend's threads append to the log while the test reads
     * it.
     */
    private int requestCount(String request) {
        synchronized (state) {
            return Collections.frequency(state.requestLog, request);
        }
    }

    /**
     * Both values go into the backend's version object as numbers.
     */
    private void setVersions(int latest, int minimum) {
        synchronized (state) {
            JsonObject version = state.object("version");
            version.addProperty("latest_version_code", latest);
            version.addProperty("minimum_version_code", minimum);
        }
    }

    /**
     * The flag is the string "1" or "0", not a boolean.
     */
    private void setMaintenance(String on) {
        synchronized (state) {
            state.object("maintenance").addProperty("is_maintenance", on);
        }
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given one; hidden views count
     * too, so a false result means no such view exists at all.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
