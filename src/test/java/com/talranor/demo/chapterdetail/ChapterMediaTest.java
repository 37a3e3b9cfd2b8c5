/*
 * Drives a chapter's media playback, downloads and navigation under Robolectric against a local
 * backend started for each test, with a learner signed in past the first prompts. Each test
 * reaches a lesson through openLesson or openFromHistory, then works on the player, the toolbar
 * menu or the child fragments of the fragment in base_container. Backend seed data is changed
 * under the state's lock before the lesson opens. Watch reports are read back from the state's
 * history array by watchReport, which idles the main looper until the entry appears. Started
 * services are recorded but not run by Robolectric, so download tests build and run
 * DownloadService themselves.
 */
package com.talranor.demo.chapterdetail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.utils.DownloadService;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A chapter's player (ChapterDetailFragment with VideoImageFragment and EvrimexExoPlayerFragment),
 * opened as a signed-in user opens it from a section's lesson list: a video plays and its watch
 * progress is reported when the user leaves; a Vimeo chapter plays the stream its config names;
 * a PDF chapter is downloaded (DownloadService) and opened in a viewer through the FileProvider;
 * the player's Previous/Next open the neighbouring lessons; a download shows its percentage in the
 * toolbar; a lesson opened from History has its copy in that list updated after watching.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterMediaTest {

    /**
     * Started in setUp and stopped in tearDown, so each test sees fresh seed data.
     */
    private BackendServer backend;
    /**
     * Seed data and the request log; every read or write of it here holds its lock.
     */
    private BackendState state;
    /**
     * Replaced each time a lesson is opened; screen() and heading() read through it.
     */
    private ActivityController<ByjiBase> controller;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        // Ten minutes, so a video keeps playing while the test looks at it.
        System.setProperty("stub.exoplayer.durationMs", "600000");
        // Signs in past the first prompts before any test opens the launcher.
        AppTestSupport.signInPastPrompts(backend);
    }

    @After
    public void tearDown() {
        // Cleared so a test's own duration, such as the 10 s one below, cannot reach later
        // classes.
        System.clearProperty("stub.exoplayer.durationMs");
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void aVideoPlaysAndLeavingReportsHowMuchWasWatched() throws Exception {
        openLesson(0);
        SimpleExoPlayer player = AppTestSupport.play(controller.get());
        // Five seconds of looper time; the check of at least 4000 ms leaves room for the time
        // playback takes to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        long position = player.getCurrentPosition();
        assertTrue("position " + position, position >= 4000);

        // Pausing the activity is what sends the watch report, so the position read just before it
        // must be the reported watched time.
        controller.pause();
        JsonObject report = watchReport("301");
        assertEquals("1 600000", report.get("user_id").getAsString() + " "
                + report.get("total_video_duration").getAsString());
        // The watched time must equal the position read before the pause, to the millisecond.
        assertEquals(position, Long.parseLong(report.get("watched_video_duration").getAsString()));
    }

    @Test
    public void atTheEndTheEndMessageShowsThenTheCountdownOpensTheNextLesson() throws Exception {
        // Overrides the ten minutes from setUp before the lesson opens, so this video lasts 10 s.
        System.setProperty("stub.exoplayer.durationMs", "10000");
        synchronized (state) {
            // Turns on playing the next video automatically and gives chapter 301 an end message,
            // both before the chapter loads.
            state.object("app_details").getAsJsonObject("general_settings").addProperty("auto_play_next_video", "1");
            state.chapter("301").addProperty("end_message", "Well done! More at https://example.com/light");
        }
        openLesson(0);
        AppTestSupport.play(controller.get());
        // Eleven seconds passes the 10 s end, so the end message shows while the heading still
        // names the first lesson.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        TextView message = (TextView) AppTestSupport.chapterMedia(controller.get()).getView().findViewById(R.id.tv_vidLink);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Well done! More at https://example.com/light", message.getText().toString());
        assertEquals("How a camera sees light", heading());

        // The countdown then needs up to 16 s more before it opens the next row, the podcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Podcast: choosing your first camera".equals(heading());
            }
        });
        JsonObject report = watchReport("301");
        // A video played to its end reports the whole 10000 ms as watched.
        assertEquals("10000 10000", report.get("total_video_duration").getAsString() + " "
                + report.get("watched_video_duration").getAsString());
    }

    @Test
    public void aVimeoLessonPlaysTheStreamItsConfigNames() throws Exception {
        // Row 3 is the Vimeo lesson; its config is fetched before playback, which the request log
        // must show.
        openLesson(3);
        SimpleExoPlayer player = AppTestSupport.play(controller.get());
        synchronized (state) {
            assertTrue(state.requestLog.toString(), state.requestLog.contains("GET /video"));
        }
        assertEquals(ExoPlayer.STATE_READY, player.getPlaybackState());
        // The config's stream runs as long as the lesson (00:01:00), not the stand-in's default.
        assertEquals(60000, player.getDuration());
    }

    @Test
    public void aReturningUserDownloadsThePdfLessonAndItOpensInAViewerWhenDone() throws Exception {
        synchronized (state) {
            state.object("app_details").getAsJsonObject("app_settings").addProperty("auto_open_for_pdf", "1");
        }
        // Sets the chapter help flag before the lesson opens, as for a learner who has been here
        // before.
        new Session(RuntimeEnvironment.getApplication()).setChapterHelp(true);
        // Registers a viewer for PDFs, so the ACTION_VIEW intent sent after the download has an
        // activity to open.
        AppTestSupport.installViewer(new IntentFilter(Intent.ACTION_VIEW), "application/pdf");
        // On Wi-Fi (on mobile data the app asks first).
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as the active network, so the download starts without the mobile-data
        // question.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        openLesson(4);
        AppTestSupport.chapterMedia(controller.get());
        // Clears the services already recorded, so startedService finds the one this download tap
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shadowOf(controller.get()).clickMenuItem(R.id.action_download);
        Intent download = AppTestSupport.startedService(DownloadService.class);
        assertEquals(backend.getBaseUrl() + "/media/handbook.pdf", download.getStringExtra("url"));
        // Runs the recorded intent in a DownloadService built by Robolectric, which fetches the
        // file from the backend.
        Robolectric.buildIntentService(DownloadService.class, download).create().startCommand(0, 1);

        Intent view = AppTestSupport.nextStartedActivity();
        // The viewer gets a content URI from the app's FileProvider authority, not a file path.
        assertEquals(Intent.ACTION_VIEW + " application/pdf content com.talranor.demo.fileprovider", view.getAction()
                + " " + view.getType() + " " + view.getData().getScheme() + " " + view.getData().getAuthority());
        File file = new File(FileUtils.getRootFolderPath(controller.get()), "handbook.pdf");
        // The file must exist and be non-empty under the app's root folder, named after the last
        // segment of the URL.
        assertTrue(file.isFile() && file.length() > 0);
        // Opening it counts as a view.
        assertEquals("1 1", watchReport("305").get("total_video_duration").getAsString() + " "
                + watchReport("305").get("watched_video_duration").getAsString());
    }

    @Test
    public void thePlayersNextAndPreviousOpenTheNeighbouringLessonsWhichPlay() throws Exception {
        // Row 0 is the video lesson; Next must lead to the podcast in row 1, and Previous back to
        // the video.
        openLesson(0);
        AppTestSupport.play(controller.get());
        playerButton("Next").performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Podcast: choosing your first camera".equals(heading());
            }
        });
        // The audio lesson plays in place, from where the learner left it (the seed's 30 s), and
        // Previous goes back to the video, which plays too.
        SimpleExoPlayer audio = AppTestSupport.play(controller.get());
        // The seed leaves the podcast at 30 s; the upper bound of 40 s shows playback resumed
        // there and did not start at 0.
        assertTrue("position " + audio.getCurrentPosition(), audio.getCurrentPosition() >= 30000
                && audio.getCurrentPosition() < 40000);
        playerButton("Previous").performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "How a camera sees light".equals(heading());
            }
        });
        assertEquals(ExoPlayer.STATE_READY, AppTestSupport.play(controller.get()).getPlaybackState());
    }

    @Test
    public void downloadingAVideoLessonShowsItsPercentageInTheToolbar() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi, as in the PDF test, so no question comes before the download.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        openLesson(0);
        AppTestSupport.chapterMedia(controller.get());
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shadowOf(controller.get()).clickMenuItem(R.id.action_download);
        Intent download = AppTestSupport.startedService(DownloadService.class);
        // Row 0's download must fetch the video file, not the handbook PDF.
        assertEquals(backend.getBaseUrl() + "/media/lesson.mp4", download.getStringExtra("url"));

        // The toolbar's download button turns into the progress view; each text it shows is kept.
        MenuItem item = ((ByjiBase) controller.get()).getBaseToolbar().getMenu().findItem(R.id.action_download);
        TextView percentage = (TextView) item.getActionView().findViewById(R.id.tv_percentage);
        final List<String> shown = new ArrayList<String>();
        // Every change to the percentage text is recorded, so the whole sequence can be compared
        // at the end.
        percentage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        // Runs the download here, as Robolectric only records the service start.
        Robolectric.buildIntentService(DownloadService.class, download).create().startCommand(0, 1);
        // Waits for the file on disk, then idles once more so the progress update posted last
        // reaches the view.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(FileUtils.getRootFolderPath(controller.get()), "lesson.mp4").isFile();
            }
        });
        AppTestSupport.idle();
        // 2200 bytes read 1024 at a time; once done the download button goes away.
        assertEquals("[46%, 93%, 100%]", shown.toString());
        assertFalse(item.isVisible());
    }

    @Test
    public void aLessonOpenedFromHistoryHasItsHistoryCopyUpdatedAfterWatching() throws Exception {
        // The learner watched the first minute of the video lesson (of ten) earlier.
        JsonObject watch = new JsonObject();
        watch.addProperty("user_id", "1");
        watch.addProperty("chapter_video_id", "301");
        watch.addProperty("total_video_duration", "600000");
        // 60000 of 600000 ms is the 10 % the history list shows when the lesson opens.
        watch.addProperty("watched_video_duration", "60000");
        synchronized (state) {
            state.array("history").add(watch);
        }
        openFromHistory(0);
        SimpleExoPlayer player = AppTestSupport.play(controller.get());
        // The player must resume at the stored 60 s instead of starting from 0.
        assertTrue("position " + player.getCurrentPosition(), player.getCurrentPosition() >= 60000);
        // Seventy more seconds brings the position to about 130000 ms, and pausing sends the
        // report and updates the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        controller.pause();

        // The list's copy of the lesson (10 % watched when opened) now holds the new share: about
        // 130 s of 600 s.
        ChapterData copy = null;
        // Keeps the last entry in the shared history list with chapter id 301; if there is none,
        // copy stays null and the parse below throws, failing the test.
        for (ChapterData chapter : Utils.arrayHistoryList) {
            copy = "301".equals(chapter.chapter_video_id) ? chapter : copy;
        }
        int share = Integer.parseInt(copy.watched_percentage);
        // 130000/600000 is 21.7 %, so the range 21 to 25 allows for the time playback takes to
        // start and for rounding.
        assertTrue("share " + share, share >= 21 && share <= 25);
        // Watching must also clear is_new and set is_watched on the list's copy.
        assertEquals("0 true", copy.is_new + " " + copy.is_watched);
    }

    /** The player's button with that description (Previous, Next), shown by a tap on the video. */
    private View playerButton(String description) throws Exception {
        // A tap on the video brings up its controls; idle lets them show before the search.
        AppTestSupport.chapterMedia(controller.get()).getVideoView().performClick();
        AppTestSupport.idle();
        ArrayList<View> found = new ArrayList<View>();
        // Looks the button up by content description, not by id; exactly one visible match is
        // required.
        AppTestSupport.chapterMedia(controller.get()).getVideoView()
                .findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        assertEquals(View.VISIBLE, found.get(0).getVisibility());
        return found.get(0);
    }

    /** The user's watch report of that chapter, once the backend holds one. */
    private JsonObject watchReport(final String chapterId) throws Exception {
        // A one-element array, so the anonymous Callable can hand the found report back.
        final JsonObject[] report = new JsonObject[1];
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (state) {
                    // If several history entries share the chapter id, the last one wins, as the
                    // list is scanned in full.
                    for (JsonElement e : state.array("history")) {
                        JsonObject o = e.getAsJsonObject();
                        if (chapterId.equals(o.get("chapter_video_id").getAsString())) {
                            report[0] = o;
                        }
                    }
                }
                // idleUntil keeps idling the main looper until this holds, so a report sent after
                // a pause or at the end is picked up.
                return report[0] != null;
            }
        });
        return report[0];
    }

    @Test
    public void aYouTubeLessonPlaysInTheYouTubePlayer() throws Exception {
        openLesson(2);
        // A YouTube lesson only starts when ic_play is tapped; the player is a WebView, not
        // ExoPlayer.
        AppTestSupport.chapterMedia(controller.get()).getView().findViewById(R.id.ic_play).performClick();
        final WebView[] youtube = new WebView[1];
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                youtube[0] = (WebView) screen().getView().findViewById(R.id.customYoutubeView);
                // The view must be shown and must have loaded HTML, since the page is loaded after
                // the tap.
                return youtube[0].isShown() && shadowOf(youtube[0]).getLastLoadDataWithBaseURL() != null;
            }
        });
        // The loaded page must contain the token the test checks for.
        assertTrue(shadowOf(youtube[0]).getLastLoadDataWithBaseURL().data.contains("M7lc1UVf-VE"));
    }

    @Test
    public void aDownloadedVideoWaitsForPlayWhenAutoplayIsOff() throws Exception {
        // The seed course has autoplay_for_chapter "0"; the learner has been here before and
        // downloaded the lesson's video.
        new Session(RuntimeEnvironment.getApplication()).setChapterHelp(true);
        // Copies the backend's video into the root folder before the lesson opens, so the lesson
        // finds it already downloaded.
        File folder = new File(FileUtils.getRootFolderPath(RuntimeEnvironment.getApplication()));
        folder.mkdirs();
        Files.copy(new File("stubs/backend/media/lesson.mp4").toPath(), new File(folder, "lesson.mp4").toPath());
        openLesson(0);
        VideoImageFragment media = AppTestSupport.chapterMedia(controller.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The video view may not exist yet; if it does, its player must not be set to play, and
        // the play icon must stay visible.
        assertTrue(media.getVideoView() == null || !media.getVideoView().getPlayer().getPlayWhenReady());
        assertEquals(View.VISIBLE, media.getView().findViewById(R.id.ic_play).getVisibility());
    }

    @Test
    public void anImageSliderLessonShowsItsSlidesOneOfThree() throws Exception {
        // Section 1, row 3 is the image slider lesson with three slides.
        openLesson(1, 3);
        View view = shownSlider().getView();
        assertEquals("1 of 3", ((TextView) view.findViewById(R.id.txtCount)).getText().toString());
        ((ViewPager) view.findViewById(R.id.pager)).setCurrentItem(2);
        AppTestSupport.idle();
        assertEquals("3 of 3", ((TextView) view.findViewById(R.id.txtCount)).getText().toString());
    }

    @Test
    public void anImageSliderLessonComesBackWhenTheScreenIsRecreated() throws Exception {
        openLesson(1, 3);
        shownSlider();
        // as on a rotation
        controller.recreate();
        View view = shownSlider().getView();
        // After recreation the counter must again read 1 of 3.
        assertEquals("1 of 3", ((TextView) view.findViewById(R.id.txtCount)).getText().toString());
    }

    /** The chapter screen's image slider, once it shows. */
    private FullScreenSliderFarment shownSlider() throws Exception {
        final FullScreenSliderFarment[] slider = new FullScreenSliderFarment[1];
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment screen = screen();
                // Only counts a slider that belongs to a ChapterDetailFragment with a view and has
                // a view of its own; fragments still being built are skipped until a later poll.
                if (screen instanceof ChapterDetailFragment && screen.getView() != null) {
                    for (Fragment child : screen.getChildFragmentManager().getFragments()) {
                        if (child instanceof FullScreenSliderFarment && child.getView() != null) {
                            slider[0] = (FullScreenSliderFarment) child;
                        }
                    }
                }
                return slider[0] != null;
            }
        });
        return slider[0];
    }

    @Test
    public void anImageAndAGifLessonShowTheirPicture() throws Exception {
        openLesson(1, 0);
        // Section 1, row 0 is the still image and row 2 the animated GIF; both load into
        // videoThumbnail.
        assertPictureShown("The rule of thirds (image)");
        openLesson(1, 2);
        assertPictureShown("Leading lines (animation)");
    }

    @Test
    public void tappingAnImageLessonShowsItsPictureFullScreen() throws Exception {
        openLesson(1, 0);
        assertPictureShown("The rule of thirds (image)");
        // On an image lesson, ic_play opens the picture full screen in a dialog instead of
        // starting playback.
        AppTestSupport.chapterMedia(controller.get()).getView().findViewById(R.id.ic_play).performClick();
        AppTestSupport.idle();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the zoom view holds slide_1.png as served (320 x 180)
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageView zoom = (ImageView) dialog.findViewById(R.id.iv_fullSreenZoomView);
                Drawable d = zoom.getDrawable();
                return zoom.isShown() && d != null && d.getIntrinsicWidth() == 320 && d.getIntrinsicHeight() == 180;
            }
        });
    }

    /** The lesson's picture is shown, loaded in place of the placeholder. */
    private void assertPictureShown(final String title) throws Exception {
        final VideoImageFragment media = AppTestSupport.chapterMedia(controller.get());
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.widget.ImageView picture = (android.widget.ImageView) media.getView().findViewById(R.id.videoThumbnail);
                android.graphics.drawable.Drawable d = picture.getDrawable();
                // Needs the matching heading as well, so a picture left over from the previous
                // lesson does not pass; a drawable not made from the placeholder resource is taken
                // as the loaded picture.
                return title.equals(heading()) && picture.isShown() && d != null
                        && shadowOf(d).getCreatedFromResId() != R.drawable.property_place_holder;
            }
        });
    }

    /**
     * Starts the app from the launcher, taps the first course, its first section and the lesson
     * at that row, as a user reaches a chapter.
     */
    private void openLesson(int lesson) throws Exception {
        // Section 0, the first section.
        openLesson(0, lesson);
    }

    /** As {@link #openLesson(int)}, in the section at that row. */
    private void openLesson(int section, int lesson) throws Exception {
        controller = AppTestSupport.openLesson(1, section, lesson);
        // Idles once so work posted when the lesson opens runs before the test goes on.
        AppTestSupport.idle();
    }

    /**
     * Starts the app from the launcher, opens the account tab's "My history" and taps the lesson
     * at that row.
     */
    private void openFromHistory(int lesson) throws Exception {
        controller = AppTestSupport.openHistoryFromHome();
        // Taps the card of that history row; the click goes to base_cardView, not to the row
        // itself.
        AppTestSupport.row(controller.get(), 2, lesson).findViewById(R.id.base_cardView).performClick();
        AppTestSupport.idle();
    }

    /** The chapter title the screen shows. */
    private String heading() {
        // Every step may find nothing while screens change; returning an empty string lets the
        // waitFor predicates poll without throwing.
        View view = screen() == null ? null : screen().getView();
        View heading = view == null ? null : view.findViewById(R.id.txt_heading);
        return heading == null ? "" : ((TextView) heading).getText().toString();
    }

    private Fragment screen() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.base_container);
    }
}
