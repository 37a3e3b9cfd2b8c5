/*
 * Drives the chapter screen of the app under Robolectric against a local backend started for each
 * test, and covers the screen's links, the rate prompt, its system hooks and the mobile-data
 * download alert. setUp starts the backend, sets the player's duration through a system property,
 * signs in and sets the chapter help flag; tearDown clears the property and stops the server. Each
 * test opens a lesson through AppTestSupport, then checks the fragment in base_container, the
 * intents started, the dialogs or the player. Seed data is changed under the state's lock before
 * the lesson opens, so the screen loads the changed chapter.
 */
package com.talranor.demo.chapterdetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrimex.inappbrowser.BrowserEvrimex;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.session.Session;
import com.talranor.demo.setting.SettingFragment;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chapter screen's links (action buttons and description links open the in-app browser), the
 * rate-app prompt after the third counted view, its system hooks (screen off pauses, landscape
 * shows the player full screen, back forces portrait; audio plays on) and the mobile-data download
 * alert, each reached as a signed-in user reaches a lesson from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterLinksAndHooksTest {

    /**
     * Backend seed data for this test only; every read or write of it here holds its lock.
     */
    private BackendServer backend;
    private BackendState state;
    /**
     * Kept so a test can preset or read stored counters, such as the count of viewed videos.
     */
    private Session session;
    /**
     * Set by each test when it opens a lesson; screen() reads the current fragment through it.
     */
    private ActivityController<ByjiBase> controller;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        // 600000 ms is ten minutes, so no video ends while a test is still checking it.
        System.setProperty("stub.exoplayer.durationMs", "600000");
        session = AppTestSupport.signInPastPrompts(backend);
        // Set before any lesson opens, so every test starts with the same chapter help flag.
        session.setChapterHelp(true);
    }

    @After
    public void tearDown() {
        // Cleared so the duration cannot reach later test classes that run in the same JVM.
        System.clearProperty("stub.exoplayer.durationMs");
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void anActionButtonAndADescriptionLinkOpenTheInAppBrowser() throws Exception {
        synchronized (state) {
            // Added before the lesson opens, so the description WebView loads HTML that holds the
            // link.
            state.chapter("301").addProperty("html_description", "<p>See <a href=\"https://example.com/guide/light\">the guide</a></p>");
        }
        controller = AppTestSupport.openLesson(1, 0, 0);
        AppTestSupport.chapterMedia(controller.get());
        ViewGroup buttons = (ViewGroup) screen().getView().findViewById(R.id.llv_chapterbtns);
        // The first button's label comes from the seed chapter; its click must carry the backend's
        // handbook URL and the icon colour #3F51B5.
        assertEquals("Read the handbook", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        assertBrowser(backend.getBaseUrl() + "/media/handbook.pdf", "#3F51B5", AppTestSupport.nextStartedActivity());

        // A tapped link of the description is handed to the page's client, which opens that page.
        WebView description = (WebView) screen().getView().findViewById(R.id.wv_chapterdetail_description);
        // Checks that the link reached the loaded HTML before a tap on it is simulated.
        assertTrue(shadowOf(description).getLastLoadData().data.contains("https://example.com/guide/light"));
        assertTrue(shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description,
                tap(Uri.parse("https://example.com/guide/light"))));
        // This link gives no icon colour, so the expected string holds the text null where the
        // button's intent held a colour.
        assertBrowser("https://example.com/guide/light", null, AppTestSupport.nextStartedActivity());
    }

    @Test
    public void theThirdCountedViewShowsTheRatePromptWhoseOkOpensTheStorePage() throws Exception {
        // Two audio/YouTube/Vimeo lessons were opened before; the podcast is the third.
        session.putVideoViewCount(2);
        // Row 1 of the first section is the podcast; opening it raises the stored count from 2 to
        // 3.
        controller = AppTestSupport.openLesson(1, 0, 1);
        AppTestSupport.chapterMedia(controller.get());
        assertEquals(3, session.getVideoViewCount());
        // The prompt is not shown at once; six seconds of main-looper time let its delayed display
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Enjoying Talranor?", ((TextView) prompt.findViewById(R.id.txt_enjo_app)).getText().toString());
        prompt.findViewById(R.id.btn_ok).performClick();
        Intent store = AppTestSupport.nextStartedActivity();
        // Action and data are joined into one string, so a failure shows both.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.talranor.demo", store.getAction() + " " + store.getData());
        // The OK click must also dismiss the prompt.
        assertFalse(prompt.isShowing());
    }

    @Test
    public void screenOffPausesLandscapeShowsThePlayerFullScreenAndBackForcesPortrait() throws Exception {
        // Row 0 is the video lesson; after the screen-off broadcast its player is no longer set to
        // play.
        SimpleExoPlayer player = playThenScreenOff(0);
        assertFalse(player.getPlayWhenReady());

        RuntimeEnvironment.setQualifiers("+land");
        // The qualifier change alone does not reach the activity; configurationChange hands it a
        // copy of the configuration, which is now landscape.
        Configuration land = new Configuration(controller.get().getResources().getConfiguration());
        controller.configurationChange(land);
        View view = screen().getView();
        assertEquals(View.GONE, controller.get().getBaseToolbar().getVisibility());
        // A weight of 100 lets the video frame fill the layout while hideLayout is gone.
        assertEquals(100f, ((LinearLayout.LayoutParams) view.findViewById(R.id.videoFrame).getLayoutParams()).weight, 0f);
        assertEquals(View.GONE, view.findViewById(R.id.hideLayout).getVisibility());

        // Before back the activity follows the sensor; back must lock portrait and leave the
        // chapter screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, controller.get().getRequestedOrientation());
        controller.get().onBackPressed();
        AppTestSupport.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
        assertFalse(screen() instanceof ChapterDetailFragment);
    }

    @Test
    public void anAudioLessonKeepsPlayingWhenTheScreenGoesOff() throws Exception {
        // Row 1 is the audio lesson; unlike the video, its player stays set to play after the
        // screen goes off.
        SimpleExoPlayer player = playThenScreenOff(1);
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void onMobileDataADownloadAsksFirstAndOkOpensTheSettings() throws Exception {
        // Robolectric's network is mobile data.
        controller = AppTestSupport.openLesson(1, 0, 0);
        AppTestSupport.chapterMedia(controller.get());
        // Selects the toolbar's download item as a menu tap would.
        shadowOf(controller.get()).clickMenuItem(R.id.action_download);
        AppTestSupport.idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("You are on a cellular network. Download anyway?", shadowOf(alert).getMessage().toString());
        // On mobile data the positive button leads to SettingFragment instead of starting the
        // download.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // The fragment's string form is the failure message, so a failure names the screen that
        // was shown instead.
        assertTrue(String.valueOf(screen()), screen() instanceof SettingFragment);
    }

    /** The intent opens the in-app browser on that URL, headed by it, with that icon colour. */
    private static void assertBrowser(String url, String icon, Intent intent) {
        // The header extra must equal the URL, so the URL appears twice; joining all four values
        // lets a single failure show every one of them.
        assertEquals(BrowserEvrimex.class.getName() + " " + url + " " + url + " " + icon,
                intent.getComponent().getClassName() + " " + intent.getStringExtra("url_to_load") + " "
                        + intent.getStringExtra("header") + " " + intent.getStringExtra("icon"));
    }

    /** A user's tap on a link of a loaded page, as the WebView hands it to its client. */
    private static WebResourceRequest tap(final Uri url) {
        // Marks the request as a user gesture on the main frame with no redirect, as a real tap on
        // a link is.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return url;
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** Opens the lesson at that row of the first course's first section, plays it and turns the screen off. */
    private SimpleExoPlayer playThenScreenOff(int lesson) throws Exception {
        controller = AppTestSupport.openLesson(1, 0, lesson);
        SimpleExoPlayer player = AppTestSupport.play(controller.get());
        // Screen-off is sent to the whole application, as the system sends it; idleFor(200) lets
        // its receivers run before the caller checks the player.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppTestSupport.idleFor(200);
        return player;
    }

    private Fragment screen() {
        // Looked up on each call because navigation replaces the fragment held in base_container.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.base_container);
    }
}
