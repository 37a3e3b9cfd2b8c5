/*
 * Robolectric tests of the course intro screen, both as CourseIntroActivity and as
 * CourseIntroFragment inside ByjiBase, run against a local BackendServer. setUp turns the intro
 * on, gives it a long description, makes the test player report a 600000 ms duration, resets the
 * static totalDuration and signs in. Tests open the intro through the launcher and notification
 * question, through openFromHome, or through ByjiBase. They drive the player with pause() and read
 * the watch reports the server stores under intro_content_watched_history through report(), which
 * polls until the requested report exists. startedService drains the services the app asked to
 * start; download tests then run IntroVideoDownloadService themselves.
 */
package com.talranor.demo.courseintro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.imageslider.SliderFragment;
import com.talranor.demo.notifypermission.NotificationPermission;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.IntroVideoDownloadService;
import com.talranor.demo.widgets.EvrimexExoPlayerFragment;
import com.evrimex.inappbrowser.BrowserEvrimex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course intro (CourseIntroActivity, and CourseIntroFragment in ByjiBase): the intro video
 * with its download and watch reports, the slider, see more / see less, the author popup and
 * "go to courses".
 */
@RunWith(RobolectricTestRunner.class)
public class CourseIntroTest {

    /**
     * Long enough to be cut to a See more link. "partners" appears only near the end, so its
     * absence shows that the text was cut.
     */
    private static final String DESCRIPTION = "Short lessons on photography and more: videos, talks,"
            + " pictures and quizzes. Learn at your own pace, online or offline. Each course has"
            + " sections of short chapters; watch them in order, take the quiz at the end and"
            + " collect points that you can redeem for offers from our partners.";

    private BackendServer backend;
    private BackendState state;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        // Ten minutes, so the intro keeps playing while the test looks at it.
        System.setProperty("stub.exoplayer.durationMs", "600000");
        synchronized (state) {
            // With skip_intro at "0", the intro is shown instead of being skipped.
            state.object("app_details").getAsJsonObject("general_settings").addProperty("skip_intro", "0");
            intro().addProperty("description", DESCRIPTION);
        }
        // The app's statics outlive a test here; on a device each start is a new process.
        CourseIntroActivity.totalDuration = 0;
        // Plain sign-in, so the launcher still goes through the notification question that the
        // first test expects.
        AppTestSupport.signIn(backend);
    }

    @After
    public void tearDown() {
        // Cleared so the duration does not carry over into other tests in the same JVM.
        System.clearProperty("stub.exoplayer.durationMs");
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void introAfterNotificationQuestionPlaysReportsPauseAndGoesToCourses() throws Exception {
        Intent permission = AppTestSupport.startFromLauncher();
        assertEquals(NotificationPermission.class.getName(), permission.getComponent().getClassName());
        Activity question = Robolectric.buildActivity(NotificationPermission.class, permission).setup().get();
        question.findViewById(R.id.lblNotNow).performClick();
        // "Not now" leads on to the intro, opened from the intent it started.
        Activity intro = open(AppTestSupport.nextStartedActivity());

        assertEquals("Talranor Academy", text(intro, R.id.tv_IntroVideoTitle));
        assertEquals("by Alex Author", text(intro, R.id.tv_IntroVideoAuthor));
        // Reached from the launcher, the intro has no back button. From home it does, as the
        // download test uses.
        assertEquals(View.GONE, intro.findViewById(R.id.ic_back).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.exoplayerContainer).getVisibility());

        long watched = pause(intro);
        JsonObject report = report(0);
        // The first report holds the full 600000 ms total and exactly the position where pause
        // stopped.
        assertEquals("600000", report.get("total_duration").getAsString());
        assertEquals(String.valueOf(watched), report.get("watched_duration").getAsString());
        // After a pause the play icon comes back.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.ivIntroPlay).getVisibility());

        intro.findViewById(R.id.ll_goto).performClick();
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
        // "Go to courses" starts MainActivity and finishes the intro.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void downloadShowsProgressAndTheNextVisitPlaysTheFileOnlyWhenAsked() throws Exception {
        AppTestSupport.startFromLauncher();
        Activity intro = openFromHome();
        // Robolectric only records started services, so the test takes the download intent and
        // runs the service itself.
        Intent download = startedService(IntroVideoDownloadService.class);
        // startCommand hands the intent to the IntentService, which downloads into the root
        // folder.
        Robolectric.buildIntentService(IntroVideoDownloadService.class, download).create().startCommand(0, 1);
        final File file = new File(FileUtils.getRootFolderPath(intro), "lesson.mp4");
        final TextView progress = (TextView) intro.findViewById(R.id.progressText);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done when the file exists and the progress text has been hidden.
                return file.isFile() && progress.getVisibility() == View.GONE;
            }
        });
        // The last progress text stays as a whole percentage such as "100%".
        assertTrue(progress.getText().toString().matches("\\d+%"));

        intro.findViewById(R.id.ic_back).performClick();
        assertTrue(intro.isFinishing());
        intro = openFromHome();
        // On the next visit the player stays hidden until play is tapped.
        assertEquals(View.GONE, intro.findViewById(R.id.exoplayerContainer).getVisibility());
        intro.findViewById(R.id.ivIntroPlay).performClick();
        // One second lets the player be created and start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, intro.findViewById(R.id.exoplayerContainer).getVisibility());
        assertTrue(player(intro).getPlayWhenReady());
        // Downloading is not started again on this visit.
        assertNull(startedService(IntroVideoDownloadService.class));
    }

    @Test
    public void downloadRefusedAtFirstIsTriedAgainUntilTheServerAnswers() throws Exception {
        // Takes a free port and closes it, so connections to the intro URL are refused until the
        // server below binds that port.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        synchronized (state) {
            intro().addProperty("intro_video", "http://127.0.0.1:" + port + "/late.mp4");
        }
        AppTestSupport.startFromLauncher();
        Activity intro = openFromHome();
        final Intent download = startedService(IntroVideoDownloadService.class);
        // Created but not started, so onHandleIntent can run by reflection on a thread of the
        // test's choosing.
        final IntroVideoDownloadService service = Robolectric.buildIntentService(IntroVideoDownloadService.class, download).create().get();
        final Throwable[] failure = new Throwable[1];
        // A small stack, so retries that call themselves run out of it well before the server starts.
        Thread handling = new Thread(null, new Runnable() {
            @Override
            public void run() {
                try {
                    ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, download));
                } catch (Throwable e) {
                    // Any error, a StackOverflowError included, is kept for the assertion after
                    // the join.
                    failure[0] = e;
                }
            }
        }, "intro", 256 * 1024);
        // A daemon thread does not keep the JVM alive if the retries never end.
        handling.setDaemon(true);
        handling.start();
        // About two seconds of refused connections before the server comes up.
        Thread.sleep(2000);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A four-byte body; the file length checked at the end must match it.
                exchange.sendResponseHeaders(200, 4);
                exchange.getResponseBody().write(new byte[] {1, 2, 3, 4});
                exchange.close();
            }
        });
        server.start();
        try {
            // Waits at most 15 seconds. The finally block stops the server even if the join is
            // interrupted.
            handling.join(15000);
        } finally {
            server.stop(0);
        }
        assertNull(failure[0]);
        // The file is named after the URL's last path segment.
        assertEquals(4, new File(FileUtils.getRootFolderPath(intro), "late.mp4").length());
    }

    @Test
    public void playAgainResumesWherePausedAndTheEndReportsAllWatched() throws Exception {
        AppTestSupport.startFromLauncher();
        Activity intro = openFromHome();
        long watched = pause(intro);
        // Consumes the pause report, so the end of playback is the second report.
        report(0);

        intro.findViewById(R.id.ivIntroPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Play resumes from the paused position instead of starting over.
        assertTrue(player(intro).getCurrentPosition() >= watched);
        // Ten minutes of looper time covers the whole 600000 ms, so playback reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        JsonObject report = report(1);
        // The end report counts the full duration as watched, not just the time since the resume.
        assertEquals("600000", report.get("watched_duration").getAsString());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.ivIntroPlay).getVisibility());
    }

    @Test
    public void slideTapOpensItsLinkInTheBrowser() throws Exception {
        AppTestSupport.startFromLauncher();
        FragmentActivity intro = (FragmentActivity) openFromHome();
        View slide = null;
        for (Fragment page : intro.getSupportFragmentManager().getFragments()) {
            // The slider page whose "position" argument is "1" is the one expected to link to
            // slide_2.png.
            if (page instanceof SliderFragment && "1".equals(page.getArguments().getString("position"))) {
                slide = page.getView().findViewById(R.id.iv_image_view);
            }
        }
        slide.performClick();
        Intent browser = AppTestSupport.nextStartedActivity();
        assertEquals(BrowserEvrimex.class.getName(), browser.getComponent().getClassName());
        assertEquals(backend.getBaseUrl() + "/media/slide_2.png", browser.getStringExtra("url_to_load"));
        // Opening the link also leaves the intro paused.
        assertFalse(player(intro).getPlayWhenReady());
    }

    @Test
    public void longDescriptionTogglesSeeMoreAndSeeLess() throws Exception {
        AppTestSupport.startFromLauncher();
        Activity intro = openFromHome();
        TextView description = (TextView) intro.findViewById(R.id.txt_introDescription);
        assertTrue(description.getText().toString().endsWith(" ...See more"));
        assertFalse(description.getText().toString().contains("partners"));
        // The first ClickableSpan is the See more link. Clicking it shows the full text with See
        // less, and clicking again cuts it back.
        link(description).onClick(description);
        assertEquals(DESCRIPTION + " See less", description.getText().toString());
        link(description).onClick(description);
        assertTrue(description.getText().toString().endsWith(" ...See more"));
    }

    @Test
    public void authorPictureShowsTheAuthorAndPausesTheIntro() throws Exception {
        AppTestSupport.startFromLauncher();
        Activity intro = openFromHome();
        intro.findViewById(R.id.iv_user).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Alex Author", ((TextView) popup.findViewById(R.id.tv_author_name)).getText().toString());
        assertEquals("Learn at your own pace", ((TextView) popup.findViewById(R.id.tv_tag_line)).getText().toString());
        assertEquals("Alex has taught photography for ten years.",
                ((TextView) popup.findViewById(R.id.tv_author_info)).getText().toString());
        // Showing the author popup pauses the intro.
        assertFalse(player(intro).getPlayWhenReady());
    }

    @Test
    public void imageIntroShowsNoPlayerAndDownloadsNothing() throws Exception {
        synchronized (state) {
            // An image as the intro: no play icon, no player fragment, and no download is started.
            intro().addProperty("intro_video", "{base}/media/photo.jpg");
        }
        AppTestSupport.startFromLauncher();
        Activity intro = openFromHome();
        assertEquals(View.GONE, intro.findViewById(R.id.ivIntroPlay).getVisibility());
        assertNull(player(intro));
        assertNull(startedService(IntroVideoDownloadService.class));
    }

    @Test
    public void byjiBaseHostsTheIntroFragmentWhichReportsPause() throws Exception {
        Fragment fragment = introShownInByjiBase();
        // In ByjiBase the player fragment belongs to the intro fragment's child manager, not the
        // activity's.
        long watched = pause((EvrimexExoPlayerFragment) fragment.getChildFragmentManager()
                .findFragmentById(R.id.exoplayerContainer));
        assertEquals(String.valueOf(watched), report(0).get("watched_duration").getAsString());
    }

    @Test
    public void introFragmentWithoutADescriptionStillShows() throws Exception {
        synchronized (state) {
            // Without a description the fragment must still build; introShownInByjiBase checks
            // that its title shows.
            intro().remove("description");
        }
        introShownInByjiBase();
    }

    /** Starts the app, then ByjiBase redirected to the intro; checks that it shows the intro's title. */
    private static Fragment introShownInByjiBase() throws Exception {
        AppTestSupport.startFromLauncher();
        // The redirectTo extra makes ByjiBase put CourseIntroFragment in base_container.
        FragmentActivity base = Robolectric.buildActivity(ByjiBase.class,
                new Intent(RuntimeEnvironment.getApplication(), ByjiBase.class).putExtra("redirectTo", "CourseIntroActivity"))
                .setup().get();
        // Half a second lets the fragment transaction run and the view fill in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Fragment fragment = base.getSupportFragmentManager().findFragmentById(R.id.base_container);
        assertTrue(fragment instanceof CourseIntroFragment);
        assertEquals("Talranor Academy", ((TextView) fragment.getView().findViewById(R.id.tv_IntroVideoTitle)).getText().toString());
        return fragment;
    }

    private JsonObject intro() {
        // app_details, then course, then course_intro, in the server's state.
        return state.object("app_details").getAsJsonObject("course").getAsJsonObject("course_intro");
    }

    /**
     * Opens the intro as the author picture of the home screen does.
     */
    private static Activity openFromHome() throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), CourseIntroActivity.class));
    }

    private static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(CourseIntroActivity.class, intent).setup().get();
        // 300 ms gives the activity time to load the intro data and attach the player.
        AppTestSupport.idleFor(300);
        return activity;
    }

    /**
     * Taps the playing video to show its controls, then taps pause.
     *
     * @return the position where it paused
     */
    private static long pause(Activity intro) {
        return pause((EvrimexExoPlayerFragment) ((FragmentActivity) intro)
                .getSupportFragmentManager().findFragmentById(R.id.exoplayerContainer));
    }

    private static long pause(EvrimexExoPlayerFragment fragment) {
        // Three seconds of playback make the position above zero before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The first tap shows the controls, so the play/pause button can be clicked.
        fragment.getPlayerView().performClick();
        // Read before the pause, so this is the position the report is expected to carry.
        long position = fragment.getPlayer().getCurrentPosition();
        fragment.getPlayerView().getPlayPauseButton().performClick();
        assertTrue(position > 0);
        return position;
    }

    private static SimpleExoPlayer player(Activity activity) {
        EvrimexExoPlayerFragment fragment = (EvrimexExoPlayerFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.exoplayerContainer);
        // Null when the container holds no player fragment, as with an image intro.
        return fragment == null ? null : fragment.getPlayer();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ClickableSpan link(TextView view) {
        Spanned text = (Spanned) view.getText();
        // The first clickable span is the See more or See less link.
        return text.getSpans(0, text.length(), ClickableSpan.class)[0];
    }

    private JsonObject report(final int index) throws Exception {
        final JsonObject[] report = new JsonObject[1];
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (state) {
                    JsonArray reports = state.array("intro_content_watched_history");
                    // Reads under the state lock, because the server adds reports from its own
                    // thread. Index 1 waits for a second report.
                    report[0] = reports.size() > index ? reports.get(index).getAsJsonObject() : null;
                }
                return report[0] != null;
            }
        });
        return report[0];
    }

    private static Intent startedService(Class<?> service) {
        Intent intent;
        // getNextStartedService consumes the queue: intents before the match are dropped, and the
        // match itself will not be returned again.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }
}
