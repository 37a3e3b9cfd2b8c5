/*
 * Drives the downloads screen (DownloadAll) and the account management screen under Robolectric,
 * against a backend that AppTestSupport starts and signs the learner into before each test. setUp
 * copies the learner's stored e-mail flag into the Session, launches the app to home, and then
 * empties the started-service queue, so a later getNextStartedService returns only what a test
 * itself triggered. Screens are opened along the app's own routes: a redirect for screen 22, or
 * the About-us screen with clickedPosition 1 leading to AccountManagement. waitFor then polls the
 * main looper until the rows, dialogs or backend records settle. BackendState is only read while
 * holding its lock, here and in the reported and subscribedAndLabel helpers.
 */
package com.talranor.demo.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.talranor.backend.Account;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.R;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.redirect.RedirectionHandler;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.utils.DownloadService;
import com.talranor.demo.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloading all videos (the push screen 22 route) and deleting downloaded ones (Settings'
 * row), and the account management screen (Settings → GDPR): the e-mail opt-out and the deletion
 * of the account, with the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsAccountTest {

    private BackendServer backend;
    private BackendState state;
    private Session session;
    /**
     * The learner's record as the backend holds it; subscribedAndLabel reads its
     * is_email_subscribed again after the app's requests, so the reference taken in setUp is what
     * later checks look at.
     */
    private Account account;
    /**
     * Root download folder reported by FileUtils; the tests create or expect lesson.mp4 and
     * lesson.mp3 directly inside it.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        session = AppTestSupport.signInPastPrompts(backend);
        session.setPhoneSettings(true);
        synchronized (state) {
            account = state.findUserByEmail(AppTestSupport.LEARNER);
        }
        // As the sign-in screens store it from the user's is_email_subscribed.
        session.setEmailUnSubcride(account.is_email_subscribed);
        folder = new File(FileUtils.getRootFolderPath(RuntimeEnvironment.getApplication()));
        // Launching from the launcher and landing on MainActivity confirms the sign-in done above
        // took effect before any screen is opened.
        assertEquals(MainActivity.class.getName(), AppTestSupport.startFromLauncher().getComponent().getClassName());
        // The start-up's own downloads (not run here) are not what these tests look at.
        Intent startUpDownload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // getNextStartedService removes the head of the queue, so looping until null leaves the
        // queue empty for the tests' own checks.
        while (startUpDownload != null) {
            startUpDownload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
    }

    @After
    public void tearDown() {
        // Stopping the backend after each test keeps one test's accounts, sign-ins and reports
        // from reaching the next.
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void downloadAllFetchesEachVideoWithProgressAndReportsIt() throws Exception {
        // On Wi-Fi the download goes ahead with no cellular prompt, unlike the mobile-data test
        // below.
        network(ConnectivityManager.TYPE_WIFI);
        final Activity screen = openDownloads();
        // The redirect lists two videos in this order; the later rowTexts checks depend on row 0
        // and row 1 matching these.
        assertEquals(Arrays.asList("How a camera sees light", "Podcast: choosing your first camera"), rowTexts(screen, R.id.tv_downloadsName));
        screen.findViewById(R.id.tv_selectAll).performClick();
        screen.findViewById(R.id.tv_performAction).performClick();
        // Tapping the action after selecting all must have queued exactly this DownloadService
        // intent.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // Robolectric only records the start, so the test builds the service on that intent and
        // runs one start command itself.
        Robolectric.buildIntentService(DownloadService.class, download).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows report "Downloaded" only once the service has finished both files and the
                // list has redrawn.
                return rowTexts(screen, R.id.tv_downloadStatus).equals(Arrays.asList("Downloaded", "Downloaded"));
            }
        });
        assertTrue(new File(folder, "lesson.mp4").isFile() && new File(folder, "lesson.mp3").isFile());
        List<Integer> progress = new ArrayList<Integer>();
        // Progress is read from the broadcasts the service sent; -1 marks a broadcast without the
        // percentage extra.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.example.videoappdownload_service.PERCENTAGE".equals(sent.getAction())) {
                progress.add(sent.getIntExtra("com.example.videoappDOWNLOAD_PERCENTAGE", -1));
            }
        }
        // More than two values with 100 among them shows progress was reported along the way, not
        // just at the end; the list is the failure message.
        assertTrue(progress.toString(), progress.size() > 2 && progress.contains(100));
        // The download reports reach the backend separately from the row update, so the test waits
        // for both reports before comparing them.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reported().size() == 2;
            }
        });
        // reported() sorts the ids, so this holds whatever order the two reports arrived in.
        assertEquals(Arrays.asList("301", "302"), reported());
    }

    @Test
    public void onMobileDataADownloadWaitsUntilTheSettingsAllowIt() throws Exception {
        // Mobile data with the videos-on-Wi-Fi setting false makes the action open the "Cellular
        // data" alert instead of starting a download.
        network(ConnectivityManager.TYPE_MOBILE);
        session.setVideosWifi(false);
        Activity screen = openDownloads();
        screen.findViewById(R.id.tv_selectAll).performClick();
        screen.findViewById(R.id.tv_performAction).performClick();
        // idleFor lets the alert be built and shown before it is fetched.
        AppTestSupport.idleFor(100);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cellular data", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Confirming the alert closes the screen, and null here means no download service was
        // queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // With the setting true, the same steps start the service at once and show no alert.
        session.setVideosWifi(true);
        screen = openDownloads();
        screen.findViewById(R.id.tv_selectAll).performClick();
        screen.findViewById(R.id.tv_performAction).performClick();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void selectAllAfterDeselectingARowSelectsEveryRowAgain() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        final Activity screen = openDownloads();
        TextView selectAll = (TextView) screen.findViewById(R.id.tv_selectAll);
        selectAll.performClick();
        ListView list = (ListView) screen.findViewById(R.id.lv_Downloads);
        // Deselecting one row turns the label back to "Select all", which the next tap must then
        // treat as selecting both rows again.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Select all", selectAll.getText().toString());
        selectAll.performClick();
        assertEquals("Deselect all", selectAll.getText().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both rows' selection icons must become visible, not only the one left selected.
                return rowVisibilities(screen, R.id.selected_fontIcon).equals(Arrays.asList(View.VISIBLE, View.VISIBLE));
            }
        });
    }

    @Test
    public void deleteRemovesTheDownloadedVideos() throws Exception {
        // An empty lesson.mp4 is enough for the screen to list the first video as downloaded.
        new FileOutputStream(new File(folder, "lesson.mp4")).close();
        // clickedPosition 2 is the extra the Settings delete row sends (SettingsTest expects
        // "DownloadAll 2"), opening the screen on downloaded videos only.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadAll.class).putExtra("clickedPosition", 2);
        final Activity screen = Robolectric.buildActivity(DownloadAll.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only one row appears, since only the .mp4 file exists.
                return ((ListView) screen.findViewById(R.id.lv_Downloads)).getChildCount() == 1;
            }
        });
        assertEquals(Arrays.asList("How a camera sees light"), rowTexts(screen, R.id.tv_downloadsName));
        ListView list = (ListView) screen.findViewById(R.id.lv_Downloads);
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen.findViewById(R.id.tv_performAction).performClick();
        AppTestSupport.idleFor(100);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this video?", shadowOf(confirm).getMessage().toString());
        // Confirming removes the file and, with no downloads left, swaps the list for the "no
        // videos" text.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(folder, "lesson.mp4").exists());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_noVideos).getVisibility());
    }

    @Test
    public void emailOptOutAndBackAreSaved() throws Exception {
        final Activity screen = openAccountManagement();
        // The learner starts subscribed, so the row offers to unsubscribe.
        assertEquals("Unsubscribe from emails", text(screen, R.id.tv_email));
        screen.findViewById(R.id.rlv_email).performClick();
        Dialog optOut = ShadowDialog.getLatestDialog();
        // The opt-out dialog needs its switch turned before send, and the wait checks both the
        // backend's flag ("0") and the new label.
        optOut.findViewById(R.id.toggle_switch_email).performClick();
        optOut.findViewById(R.id.btn_send_request).performClick();
        waitFor(subscribedAndLabel(screen, "0", "Subscribe to emails"));
        // A second tap on the row subscribes again with no dialog step; the wait shows the flag
        // back at "1" and the label restored.
        screen.findViewById(R.id.rlv_email).performClick();
        waitFor(subscribedAndLabel(screen, "1", "Unsubscribe from emails"));
    }

    @Test
    public void deletingTheAccountRemovesItAndSignsOut() throws Exception {
        Dialog confirm = askToDelete(openAccountManagement());
        ((EditText) confirm.findViewById(R.id.edt_Password)).setText(AppTestSupport.PASSWORD);
        confirm.findViewById(R.id.btn_send_request).performClick();
        AlertDialog done = AppTestSupport.waitForAlert();
        assertEquals("Your account has been deleted.", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the deletion is confirmed the app goes to InitActivity and marks the session
        // signed out.
        assertEquals(InitActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
        assertFalse(session.getIsUserLogin());
        synchronized (state) {
            assertNull(state.findUserByEmail(AppTestSupport.LEARNER));
            // With the account deleted the backend keeps no sign-in at all, including the one from
            // setUp.
            assertTrue(state.signIns.isEmpty());
        }
    }

    @Test
    public void aShortOrWrongPasswordKeepsTheAccount() throws Exception {
        Dialog confirm = askToDelete(openAccountManagement());
        EditText password = (EditText) confirm.findViewById(R.id.edt_Password);
        // Five characters fail the 8-character check locally: the error shows on the
        // TextInputLayout and no alert is awaited.
        password.setText("short");
        confirm.findViewById(R.id.btn_send_request).performClick();
        assertEquals("The password must have at least 8 characters.",
                ((TextInputLayout) confirm.findViewById(R.id.edt_LayoutEmail)).getError().toString());
        // Ten characters pass the length check, so the request is sent and the backend's refusal
        // comes back as an alert.
        password.setText("Wrongpass1");
        confirm.findViewById(R.id.btn_send_request).performClick();
        assertEquals("The password is not correct.", shadowOf(AppTestSupport.waitForAlert()).getMessage().toString());
        assertTrue(session.getIsUserLogin());
        synchronized (state) {
            assertNotNull(state.findUserByEmail(AppTestSupport.LEARNER));
            // One sign-in remains, the session made in setUp, and the user stays signed in.
            assertEquals(1, state.signIns.size());
        }
    }

    /**
     * Opens the download screen as a push for screen 22 does and waits for its list.
     */
    private Activity openDownloads() throws Exception {
        // RedirectionHandler builds the intent that a push for screen 22 would open, with no extra
        // data.
        Intent intent = new RedirectionHandler(RuntimeEnvironment.getApplication()).redirect("22", null);
        final Activity screen = Robolectric.buildActivity(DownloadAll.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is ready once both rows are laid out as children.
                return ((ListView) screen.findViewById(R.id.lv_Downloads)).getChildCount() == 2;
            }
        });
        return screen;
    }

    /**
     * Opens the account management as Settings → GDPR → Account management does.
     */
    private Activity openAccountManagement() throws Exception {
        // clickedPosition 1 opens the About-us screen in its GDPR form, the one that shows the
        // account management row.
        Intent gdpr = new Intent(RuntimeEnvironment.getApplication(), AboutUs.class).putExtra("clickedPosition", 1);
        Activity about = Robolectric.buildActivity(AboutUs.class, gdpr).setup().get();
        about.findViewById(R.id.rlv_account_managment).performClick();
        // The intent the row tap started is used to build AccountManagement, since Robolectric
        // only records started activities.
        return Robolectric.buildActivity(AccountManagement.class, AppTestSupport.nextStartedActivity()).setup().get();
    }

    /**
     * Taps "Delete my account" and waits for the confirmation that asks for the password.
     */
    private Dialog askToDelete(Activity screen) throws Exception {
        screen.findViewById(R.id.rlv_delete_my_account).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The latest dialog may still be an earlier one, so only a dialog holding the
                // password field counts.
                return dialog != null && dialog.findViewById(R.id.edt_Password) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private List<String> reported() {
        List<String> ids = new ArrayList<String>();
        synchronized (state) {
            // Each entry in video_download_history carries the chapter_video_id the app reported
            // for one finished download.
            for (JsonElement report : state.array("video_download_history")) {
                ids.add(report.getAsJsonObject().get("chapter_video_id").getAsString());
            }
        }
        // Sorting makes the comparison independent of the order the reports arrived in.
        java.util.Collections.sort(ids);
        return ids;
    }

    private static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected, available network of the given type, subtype 0, as the one the app
        // sees as active.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * @return whether the backend holds that e-mail subscription and the screen shows that label
     */
    private Callable<Boolean> subscribedAndLabel(final Activity screen, final String subscribed, final String label) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The lock covers the account read, since the flag changes as the backend handles
                // the app's requests.
                synchronized (state) {
                    return subscribed.equals(account.is_email_subscribed) && label.equals(text(screen, R.id.tv_email));
                }
            }
        };
    }

    private static List<String> rowTexts(Activity screen, int id) {
        ListView list = (ListView) screen.findViewById(R.id.lv_Downloads);
        List<String> texts = new ArrayList<String>();
        // Only laid-out children are read, which for these short lists is every row.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<Integer> rowVisibilities(Activity screen, int id) {
        ListView list = (ListView) screen.findViewById(R.id.lv_Downloads);
        List<Integer> visibilities = new ArrayList<Integer>();
        for (int i = 0; i < list.getChildCount(); i++) {
            visibilities.add(list.getChildAt(i).findViewById(id).getVisibility());
        }
        return visibilities;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper, display frames included, until the condition holds (about ten
     * seconds at most).
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 20 ms looper time plus 30 ms real sleep, about ten seconds; the
        // real sleep gives background work time to finish between rounds.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        // One last check after the loop, so a condition still false after 200 rounds fails the
        // test with this message.
        assertTrue("condition not reached", condition.call());
    }
}
