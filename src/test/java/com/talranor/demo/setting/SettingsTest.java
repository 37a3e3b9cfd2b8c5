/*
 * Exercises the settings fragment that ByjiBase hosts under the tag "appSetting", with a signed-in
 * learner on a local backend, together with the screens its rows open. Saves are detected by
 * counting "POST app_user_settings" in the backend's request log: a helper takes the count, then
 * taps a switch or chooses a spinner hour, and waitForReply idles until the count grows plus 300
 * ms so the app can handle the answer. openSettings counts the settings load the same way before
 * it creates the screen. Real spinner selection is turned on in setUp and cleared in tearDown, and
 * backend records are only read under the state lock.
 */
package com.talranor.demo.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talranor.backend.Account;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.backend.Call;
import com.talranor.backend.Endpoint;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.notifypermission.NotificationPermission;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.termsprivacy.TermsPrivacyActivity;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen (SettingFragment in ByjiBase, as the account menu's Settings row opens it)
 * with the backend stand-in: the saved settings and each change, the push switch, the rows, sign
 * out, the language, about, licences, privacy and terms.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Matches the request log's "METHOD path" entries, so count(SAVE) is the number of settings
     * saves so far.
     */
    private static final String SAVE = "POST app_user_settings";

    private BackendServer backend;
    private BackendState state;
    private Session session;
    private Account account;

    @Before
    public void setUp() throws Exception {
        // A chosen hour reaches the spinner's listener after layout, with the row, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        session = AppTestSupport.signInPastPrompts(backend);
        session.setPhoneSettings(true);
        synchronized (state) {
            account = state.findUserByEmail(AppTestSupport.LEARNER);
        }
        // The app's start-up fills the session (app details, texts) and opens home.
        assertEquals(MainActivity.class.getName(), AppTestSupport.startFromLauncher().getComponent().getClassName());
    }

    @After
    public void tearDown() {
        // Cleared so the real-selection mode does not carry over to other tests run in the same
        // JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void settingsShowWhatIsSavedAndEachChangeIsSaved() throws Exception {
        View view = openSettings();
        // The saved values as they load: the push switch at RIGHT, Wi-Fi only at LEFT, hours from
        // 08:00 to 21:00.
        assertEquals(StickySwitch.Direction.RIGHT, direction(view, R.id.switch_allowNotification));
        assertEquals(StickySwitch.Direction.LEFT, direction(view, R.id.toggle_switch_onlywifi));
        assertEquals("08:00 21:00", hours(view));

        // Each change is checked to reach the backend before the next one, so the saves come one
        // at a time.
        chooseAndWaitForSave(view, R.id.sp_endTime, "22:00");
        chooseAndWaitForSave(view, R.id.sp_startTime, "09:00");
        tapAndWaitForSave(view, R.id.switch_allowNotification);
        // Turning push off hides the row with the notification hours.
        assertEquals(View.GONE, view.findViewById(R.id.rl_getNotificationsBetween).getVisibility());
        tapAndWaitForSave(view, R.id.toggle_switch_onlywifi);
        tapAndWaitForSave(view, R.id.toggle_switch_audio);
        synchronized (state) {
            // Wi-Fi only and audio leave push off.
            assertEquals(Arrays.asList("0", "09:00:00", "22:00:00", "1", "0"), Arrays.asList(account.is_push_notification_allow,
                    account.start_time, account.end_time, account.videos_wifi, account.audio_enabled));
        }
        // The session's own copies after the saves, checked apart from the backend's values above.
        assertFalse(session.getVideosWifi());
        assertFalse(session.getAudioSetting());
        // A newly opened settings screen shows audio at LEFT, so it reloads the saved state rather
        // than the defaults.
        assertEquals(StickySwitch.Direction.LEFT, direction(openSettings(), R.id.toggle_switch_audio));
    }

    @Test
    public void aStartHourNotBeforeTheEndIsRefused() throws Exception {
        View view = openSettings();
        // 21:00 equals the saved end hour, which counts as not before it, so the choice is
        // refused.
        choose(view, R.id.sp_startTime, "21:00");
        AppTestSupport.idleFor(300);
        assertEquals("The start time must be before the end time.", text(view.getRootView(), R.id.snackbar_text));
        // The spinner goes back to 08:00 and no save request is sent.
        assertEquals("08:00 21:00", hours(view));
        synchronized (state) {
            assertFalse(state.requestLog.contains(SAVE));
        }
    }

    @Test
    public void aRefusedSaveLeavesTheWifiValueThatTheSwitchShowsForTheNextSave() throws Exception {
        View view = openSettings();
        // This first save succeeds before the refusing route is put in place.
        tapAndWaitForSave(view, R.id.toggle_switch_onlywifi);
        // From here on the server refuses every save.
        backend.route("app_user_settings", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return Call.invalid("Settings cannot be saved now.");
            }
        });
        // Two refused audio saves in a row; the checks that follow concern only the Wi-Fi switch
        // and the session's Wi-Fi value.
        tapAndWaitForSave(view, R.id.toggle_switch_audio);
        tapAndWaitForSave(view, R.id.toggle_switch_audio);
        assertEquals(StickySwitch.Direction.RIGHT, direction(view, R.id.toggle_switch_onlywifi));
        assertFalse(session.getVideosWifi());
    }

    @Test
    public void pushOnNeedsThePermissionScreenAndTheSystemSettingFirst() throws Exception {
        synchronized (state) {
            // Push starts off on the backend, so the switch opens at LEFT and a tap asks to turn
            // it on.
            account.is_push_notification_allow = "0";
        }
        // With the permission screen not yet seen, the tap opens NotificationPermission with
        // is_settings true and leaves the switch off.
        session.setPushNotificationScreen(false);
        View view = openSettings();
        view.findViewById(R.id.switch_allowNotification).performClick();
        Intent permission = AppTestSupport.nextStartedActivity();
        assertEquals(NotificationPermission.class.getName(), permission.getComponent().getClassName());
        assertTrue(permission.getBooleanExtra("is_settings", false));
        assertEquals(StickySwitch.Direction.LEFT, direction(view, R.id.switch_allowNotification));

        // The permission screen has been seen, but the phone's settings block the app's notifications.
        session.setPushNotificationScreen(true);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow NotificationManager reports the app's notifications as blocked, which brings
        // up the alert.
        shadowOf(notifications).setNotificationsEnabled(false);
        view.findViewById(R.id.switch_allowNotification).performClick();
        AppTestSupport.idleFor(100);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Please enable notification"));
        // The alert's positive button opens the phone's settings page for the app, and the switch
        // still stays off.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, AppTestSupport.nextStartedActivity().getAction());
        assertEquals(StickySwitch.Direction.LEFT, direction(view, R.id.switch_allowNotification));

        // With notifications allowed and the screen seen, the tap is saved, the hours row shows,
        // and the backend flag becomes "1".
        shadowOf(notifications).setNotificationsEnabled(true);
        tapAndWaitForSave(view, R.id.switch_allowNotification);
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_getNotificationsBetween).getVisibility());
        synchronized (state) {
            assertEquals("1", account.is_push_notification_allow);
        }
    }

    @Test
    public void rowsOpenTheirScreensAndSignOutEndsTheSession() throws Exception {
        View view = openSettings();
        // tapRow gives the opened class's short name and its clickedPosition; the About-us and
        // GDPR rows open the same class at 0 and 1.
        assertEquals("Language 0", tapRow(view, R.id.rl_language));
        assertEquals("DownloadAll 2", tapRow(view, R.id.deleteall));
        assertEquals("AboutUs 0", tapRow(view, R.id.rlv_aboutUs));
        assertEquals("AboutUs 1", tapRow(view, R.id.rlv_gdpr));

        // The token is kept so the backend can be checked to have dropped that sign-in.
        String token = session.getUserAccessToken();
        view.findViewById(R.id.rlv_sign_out).performClick();
        // Sign out asks first; btn_ok in the dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(InitActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
        assertFalse(session.getIsUserLogin());
        synchronized (state) {
            assertFalse(state.signIns.containsKey(token));
        }
    }

    @Test
    public void aLanguageChoiceLoadsItsTextsAndRestartsHome() throws Exception {
        Activity language = Robolectric.buildActivity(Language.class, rowIntent(openSettings(), R.id.rl_language)).setup().get();
        ListView list = (ListView) language.findViewById(R.id.lang_listview);
        // The language list shows English first and German second, so position 1 is Deutsch.
        assertEquals("English (en)", text(list.getChildAt(0), R.id.tv_lang_name));
        assertEquals("Deutsch (de)", text(list.getChildAt(1), R.id.tv_lang_name));
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change the app language? Deutsch ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The confirmed choice restarts home with reload true, closes the language screen and
        // stores "de" in the session.
        Intent home = AppTestSupport.nextStartedActivity();
        assertTrue(home.getBooleanExtra("reload", false));
        assertTrue(language.isFinishing());
        assertEquals("de", session.getLocale());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        AppTestSupport.idleFor(200);
        // The new home's third navigation item shows the German text loaded for the chosen
        // language.
        assertEquals("Kurse", ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu().getItem(2).getTitle().toString());
    }

    @Test
    public void aboutLicencesPrivacyAndTermsShowTheirContent() throws Exception {
        View view = openSettings();
        Activity about = Robolectric.buildActivity(AboutUs.class, rowIntent(view, R.id.rlv_aboutUs)).setup().get();
        assertEquals("About us", title(about));
        // The About-us form hides the privacy row, and the GDPR form further down hides the
        // licences row.
        assertEquals(View.GONE, about.findViewById(R.id.rlv_privacy).getVisibility());
        about.findViewById(R.id.rlv_licenses).performClick();
        final Activity licences = Robolectric.buildActivity(LicenseDetails.class, AppTestSupport.nextStartedActivity()).setup().get();
        // The licence page is loaded into the WebView later, so the test idles until a URL is set.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf((WebView) licences.findViewById(R.id.webView_licence)).getLastLoadedUrl() != null;
            }
        });
        // The URL is built from the backend's base address.
        assertEquals(backend.getBaseUrl() + "/media/licenses.html", shadowOf((WebView) licences.findViewById(R.id.webView_licence)).getLastLoadedUrl());

        Activity gdpr = Robolectric.buildActivity(AboutUs.class, rowIntent(view, R.id.rlv_gdpr)).setup().get();
        assertEquals("GDPR", title(gdpr));
        assertEquals(View.GONE, gdpr.findViewById(R.id.rlv_licenses).getVisibility());
        gdpr.findViewById(R.id.rlv_account_managment).performClick();
        assertEquals(AccountManagement.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
        gdpr.findViewById(R.id.rlv_privacy).performClick();
        // termsPage joins the toolbar title and the HTML the WebView was given.
        assertEquals("Privacy Policy <h2>Privacy Policy</h2><p>We keep your account details and progress only to run the app.</p>",
                termsPage(AppTestSupport.nextStartedActivity()));
        // The sign-in screen's link to the terms.
        assertEquals("Terms and Conditions <h2>Terms and Conditions</h2><p>Use the lessons for your own learning; share them only "
                + "through the app.</p>", termsPage(new Intent(gdpr, TermsPrivacyActivity.class).putExtra("isTermsAndCondition", true)));
    }

    /**
     * Opens the settings as the account menu's Settings row does and waits for the saved values.
     */
    private View openSettings() throws Exception {
        // Counting earlier loads first means only this screen's own load ends the wait.
        int loads = count("GET get_app_user_settings");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ByjiBase.class).putExtra("redirectTo", "appSetting");
        ByjiBase base = Robolectric.buildActivity(ByjiBase.class, intent).setup().get();
        // The settings load 250 ms after the screen shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitForReply("GET get_app_user_settings", loads);
        drawFrames();
        // The fragment is found by the tag that the redirectTo extra selected.
        return base.getSupportFragmentManager().findFragmentByTag("appSetting").getView();
    }

    /**
     * Picks an hour in a spinner, as a tap in its list does.
     */
    private static void choose(View view, int spinnerId, String hour) {
        Spinner spinner = (Spinner) view.findViewById(spinnerId);
        // A matching hour is selected at its index; an hour not in the list leaves the spinner as
        // it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (hour.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // Layout must run for the selection to reach the spinner's listener, which then starts the
        // save.
        drawFrames();
    }

    private void chooseAndWaitForSave(View view, int spinnerId, String hour) throws Exception {
        // Taking the count before the change means an earlier save cannot satisfy the wait.
        int saves = count(SAVE);
        choose(view, spinnerId, hour);
        waitForReply(SAVE, saves);
    }

    private void tapAndWaitForSave(View view, int switchId) throws Exception {
        int saves = count(SAVE);
        view.findViewById(switchId).performClick();
        waitForReply(SAVE, saves);
    }

    /**
     * Waits until the backend has answered that request more than {@code before} times and the
     * app has handled the reply.
     */
    private void waitForReply(final String request, final int before) throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(request) > before;
            }
        });
        // The count grows when the backend answers; the extra 300 ms lets the app process the
        // reply before the test reads the screen or session.
        AppTestSupport.idleFor(300);
    }

    private int count(String request) {
        synchronized (state) {
            // Counts exact entries only, so "GET get_app_user_settings" and SAVE are tallied
            // apart.
            return Collections.frequency(state.requestLog, request);
        }
    }

    private static void drawFrames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String tapRow(View view, int rowId) {
        Intent intent = rowIntent(view, rowId);
        // The regex strips everything up to the last dot, so ".setting.Language" with position 0
        // gives "Language 0"; a missing extra shows as -1.
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getIntExtra("clickedPosition", -1);
    }

    private static Intent rowIntent(View view, int rowId) {
        view.findViewById(rowId).performClick();
        // getNextStartedActivity removes the intent from the queue, so each row tap is read once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * @return the title and the text the terms and privacy screen shows for that intent
     */
    private static String termsPage(Intent intent) {
        Activity page = Robolectric.buildActivity(TermsPrivacyActivity.class, intent).setup().get();
        return title(page) + " " + shadowOf((WebView) page.findViewById(R.id.tv_termsandprivacy)).getLastLoadData().data;
    }

    /**
     * @return the text of the centred title of the screen's toolbar
     */
    private static String title(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The first TextView child is the centred title; a toolbar without one gives null.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                return ((TextView) toolbar.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    private static StickySwitch.Direction direction(View view, int id) {
        return ((StickySwitch) view.findViewById(id)).getDirection();
    }

    private static String hours(View view) {
        // Gives "start end", for example "08:00 21:00" with the saved hours.
        return ((Spinner) view.findViewById(R.id.sp_startTime)).getSelectedItem() + " "
                + ((Spinner) view.findViewById(R.id.sp_endTime)).getSelectedItem();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
