/*
 * Tests of the lesson player that open a lesson through AppTestSupport as a signed-in user and
 * check its source, seeking, resuming, cover art, watermark, speed dialog and error retry. setUp
 * starts a new backend and signs in past the first-start prompts. A test may edit the backend
 * state under its lock, and it must do so before openLesson, since the lesson's replies are read
 * once the screen opens. openLesson stores the controller that exo() and the AppTestSupport waits
 * read, so exo() works only after openLesson. Waits advance the main looper's clock and fail with
 * an AssertionError after 300 rounds.
 */
package com.talranor.demo.widgets;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.gson.JsonArray;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.chapterdetail.VideoImageFragment;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player (EvrimexExoPlayerFragment) as a chapter screen hosts it, reached as a signed-in user
 * reaches a lesson (launcher, home, course, section, lesson): the source chosen by the media's
 * extension, seeking, resuming after the screen comes back, the audio cover art, the watermark,
 * the speed dialog and the error snackbar with retry. Playing, pausing, the end of a video and
 * Previous/Next are in ChapterMediaTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Started fresh in each setUp on an ephemeral port; its base url builds the media and cover
     * urls the tests add.
     */
    private BackendServer backend;
    /**
     * Edited only inside synchronized (state), the same lock AppTestSupport.signIn takes before it
     * reads users.
     */
    private BackendState state;
    /**
     * Null until openLesson runs; exo() and the waits use it to find the chapter screen's
     * fragments.
     */
    private ActivityController<ByjiBase> controller;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        // Ten minutes, so a video keeps playing while the test looks at it.
        System.setProperty("stub.exoplayer.durationMs", "600000");
        AppTestSupport.signInPastPrompts(backend);
    }

    @After
    public void tearDown() {
        // Cleared before stopBackend, so the next test sets its own value rather than inheriting
        // this one.
        System.clearProperty("stub.exoplayer.durationMs");
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void anHlsLessonPlaysItsPlaylistWithTheDecoderPreferenceItsCodeSets() throws Exception {
        synchronized (state) {
            // The duration_ms=42000 in this url is what player.getDuration() is then expected to
            // report, and the same string is expected back in the fragment's uri_video argument.
            state.chapter("301").addProperty("video", backend.getBaseUrl() + "/media/lesson.m3u8?duration_ms=42000");
        }
        openLesson(0);
        SimpleExoPlayer player = AppTestSupport.play(controller.get());
        assertEquals(42000, player.getDuration());
        // The source the fragment chose from the extension (the stand-in player keeps it privately).
        Field source = SimpleExoPlayer.class.getDeclaredField("mediaSource");
        source.setAccessible(true);
        assertTrue(source.get(player) instanceof HlsMediaSource);
        EvrimexExoPlayerFragment exo = exo();
        assertEquals(backend.getBaseUrl() + "/media/lesson.m3u8?duration_ms=42000", exo.getArguments().getString("uri_video"));
        // VideoImageFragment builds its UriVideo with preferExtensionDecoders true and no DRM scheme.
        assertTrue(exo.getArguments().getBoolean("prefer_extension_decoders"));
        assertFalse(exo.getArguments().containsKey("drm_scheme_uuid"));
    }

    @Test
    public void draggingTheSeekBarMovesPlaybackAndTheTimeShown() throws Exception {
        openLesson(0);
        SimpleExoPlayer player = AppTestSupport.play(controller.get());
        // The player view is tapped before its controller's seek bar or settings button is used,
        // here and in the speed test.
        exo().getPlayerView().performClick();
        SeekBar seekBar = exo().getPlayerView().getController().getSeekBar();
        // The listener is driven directly as a drag would: start tracking, set progress, stop
        // tracking.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // With the duration set in setUp to 600000 ms, half of the seek bar's range is 300000 ms,
        // which shows as 05:00; the asserted window up to 301000 allows for playback between the
        // seek and the check.
        seekBar.setProgress(seekBar.getMax() / 2);
        drag.onStopTrackingTouch(seekBar);
        AppTestSupport.idle();
        assertTrue("position " + player.getCurrentPosition(), player.getCurrentPosition() >= 300000
                && player.getCurrentPosition() < 301000);
        assertEquals("05:00", exo().getPlayerView().getController().getPositionLabel().getText().toString());
    }

    @Test
    public void aScreenThatComesBackResumesWhereItWas() throws Exception {
        openLesson(0);
        AppTestSupport.play(controller.get());
        // Five seconds of looper time, so the position saved before the screen leaves is past the
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        long position = exo().getPlayer().getCurrentPosition();
        // Pausing and stopping, then starting and resuming, mimics the screen going away and
        // coming back; the player must resume at or after the saved position and less than 2000 ms
        // past it.
        controller.pause().stop();
        controller.start().resume();
        SimpleExoPlayer player = AppTestSupport.playing(controller.get());
        assertTrue("position " + player.getCurrentPosition() + " of " + position,
                player.getCurrentPosition() >= position && player.getCurrentPosition() < position + 2000);
    }

    @Test
    public void anAudioLessonShowsTheChaptersCover() throws Exception {
        synchronized (state) {
            state.chapter("302").addProperty("cover", backend.getBaseUrl() + "/media/cover.png");
        }
        openLesson(1);
        AppTestSupport.play(controller.get());
        final ImageView artwork = exo().getPlayerView().getArtworkView();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A drawable that is not a BitmapDrawable counts as no cover; the 320 by 180 size
                // is what the test takes as the cover served from the backend.
                Bitmap shown = bitmap(artwork.getDrawable());
                return artwork.isShown() && shown != null && shown.getWidth() == 320 && shown.getHeight() == 180;
            }
        });
    }

    @Test
    public void theWatermarkShowsTheStoredLogoWhenTheAppDetailsAskForIt() throws Exception {
        synchronized (state) {
            // general_settings of app_details carries the flag as the string "1", not a boolean.
            state.object("app_details").getAsJsonObject("general_settings").addProperty("show_water_mark_logo", "1");
        }
        // The splash screen stored the logo earlier; this stored copy is wide, the served one square.
        File folder = new File(FileUtils.getRootFolderPath(RuntimeEnvironment.getApplication()));
        folder.mkdirs();
        Files.copy(new File("stubs/backend/media/cover.png").toPath(), new File(folder, "logo.png").toPath());
        openLesson(0);
        AppTestSupport.play(controller.get());
        final ImageView watermark = exo().water_mark;
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable shown = watermark.getDrawable();
                // Width greater than height holds only for the wide stored copy, so this proves
                // the watermark came from the stored file.
                return watermark.isShown() && shown != null && shown.getIntrinsicWidth() > shown.getIntrinsicHeight();
            }
        });
    }

    @Test
    public void theSpeedChosenFromTheAppDetailsListPlaysAndIsKeptInTheSession() throws Exception {
        synchronized (state) {
            // Three speeds; the dialog lists each with "x" appended, in the order given here.
            JsonArray speeds = new JsonArray();
            speeds.add("1");
            speeds.add("1.25");
            speeds.add("3");
            state.object("app_details").add("media_speed_list", speeds);
        }
        openLesson(0);
        SimpleExoPlayer player = AppTestSupport.play(controller.get());
        exo().getPlayerView().performClick();
        exo().getPlayerView().getController().get_settings().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.speed_layout).performClick();
        Dialog speeds = ShadowDialog.getLatestDialog();
        ListView list = (ListView) speeds.findViewById(R.id.listView_report);
        assertEquals("[1x, 1.25x, 3x]", texts(list).toString());
        // Position 2 of the list is "3", which the session is then expected to hold as that
        // string.
        list.performItemClick(list.getChildAt(2), 2, 2);
        AppTestSupport.idle();
        assertEquals("3", new Session(RuntimeEnvironment.getApplication()).getSpeed());
        long before = player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(player.getPlayWhenReady());
        // At 3x, two seconds of looper time should move playback 6000 ms, within 100 ms either
        // way.
        assertEquals(6000, player.getCurrentPosition() - before, 100);
    }

    @Test
    public void aPlaybackErrorShowsTheSnackbarAndItsRetryPlays() throws Exception {
        // A lesson downloaded earlier, whose file is gone by the time the player opens it.
        new Session(RuntimeEnvironment.getApplication()).setChapterHelp(true);
        File folder = new File(FileUtils.getRootFolderPath(RuntimeEnvironment.getApplication()));
        folder.mkdirs();
        File file = new File(folder, "lesson.mp4");
        // The copy puts lesson.mp4 in the app's root folder before the lesson opens.
        Files.copy(new File("stubs/backend/media/lesson.mp4").toPath(), file.toPath());
        openLesson(0);
        AppTestSupport.chapterMedia(controller.get()).getView().findViewById(R.id.ic_play).performClick();
        // The file is deleted after play is tapped, so the player opens a missing file and errors.
        file.delete();
        final View[] snackbar = new View[1];
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView text = (TextView) controller.get().getWindow().getDecorView().findViewById(R.id.snackbar_text);
                // The snackbar's root view sits two levels above its text view; the test clicks
                // that root to retry.
                snackbar[0] = text == null ? null : (View) text.getParent().getParent();
                return text != null && text.isShown()
                        && controller.get().getString(R.string.unable_to_play).equals(text.getText().toString());
            }
        });
        // After the error the player fragment holds no player.
        assertNull(exo().getPlayer());

        // The file is put back before the retry, so the retried playback can reach the ready,
        // playing state.
        Files.copy(new File("stubs/backend/media/lesson.mp4").toPath(), file.toPath());
        snackbar[0].performClick();
        AppTestSupport.playing(controller.get());
    }

    /**
     * Returns the bitmap only for a BitmapDrawable and null for any other drawable, including
     * null.
     */
    private static Bitmap bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * Each row is built with a null convertView through the adapter, so items beyond the visible
     * rows are read too.
     */
    private static ArrayList<String> texts(ListView list) {
        ArrayList<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.tv_speed)).getText().toString());
        }
        return texts;
    }

    /** The player fragment that the chapter's media part holds. */
    private EvrimexExoPlayerFragment exo() throws Exception {
        // chapterMedia waits for the chapter's media part first; the cast fails if the container
        // holds another fragment, and the result is null if it holds none.
        return (EvrimexExoPlayerFragment) AppTestSupport.chapterMedia(controller.get()).getChildFragmentManager()
                .findFragmentById(R.id.exoplayerContainer);
    }

    /**
     * Starts the app from the launcher, taps the first course, its first section and the lesson
     * at that row, as a user reaches a chapter.
     */
    private void openLesson(int lesson) throws Exception {
        // Course row 1 (row 0 is the sticky post) and its section row 0; the lesson row picks the
        // chapter.
        controller = AppTestSupport.openLesson(1, 0, lesson);
        // Runs the main looper's work that is due after the taps on the section and lesson rows.
        AppTestSupport.idle();
    }
}
