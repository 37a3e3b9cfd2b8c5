/*
 * Drives the chapter screen's menu and its point awards under Robolectric against a local backend
 * started for each test, with the learner signed in. openChapter opens lesson 301 from the
 * launcher and waits until the menu button shows; menu() taps it and returns the sheet. The quiz
 * and report tests follow taps from that sheet into a started intent or a dialog whose submission
 * reaches the backend's abuse_reports. The point tests change the seed's first gamification event
 * and the chapter's video length first, then play in one-second steps with play(). The learner's
 * total is then read from Session.
 */
package com.talranor.demo.chapterdetail;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A chapter's menu (ChapterDetailFragment's iv_quizMenu) as a signed-in user reaches it from a
 * section's lesson list: the chapter's quiz and the report of abuse with a reason.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterQuizReportTest {

    private BackendServer backend;
    private BackendState state;
    /**
     * The activity from openChapter; screen(), the Session and the snackbar lookup all read
     * through it.
     */
    private ByjiBase base;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        AppTestSupport.signInPastPrompts(backend);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void theChaptersMenuOpensItsQuiz() throws Exception {
        synchronized (state) {
            // Gives chapter 301 a quiz id before it opens, so the menu's quiz row shows.
            state.chapter("301").addProperty("after_quiz_id", "401");
        }
        openChapter();
        Dialog menu = menu();
        assertEquals("Quiz", text(menu.findViewById(R.id.tv_quiz)));
        menu.findViewById(R.id.quiz_layout).performClick();
        Intent quiz = AppTestSupport.nextStartedActivity();
        // One joined string checks the activity class and all five extras together; the quiz id
        // and chapter id are the ones set above.
        assertEquals(QuizActivity.class.getName() + " 401 301 4 true 101", quiz.getComponent().getClassName() + " "
                + quiz.getStringExtra("quiz_id") + " " + quiz.getStringExtra("target_id") + " "
                + quiz.getStringExtra("target_type") + " " + quiz.getBooleanExtra("isAfterQuiz", false) + " "
                + quiz.getStringExtra("course_id"));
        // Choosing the quiz must also dismiss the menu.
        assertTrue(!menu.isShowing());
    }

    @Test
    public void theChaptersMenuReportsAbuseWithTheChosenReason() throws Exception {
        openChapter();
        Dialog menu = menu();
        // This test sets no quiz id, so the quiz row must be hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.quiz_layout).getVisibility());
        // share_layout is the row that opens the report dialog.
        menu.findViewById(R.id.share_layout).performClick();
        AppTestSupport.idle();
        Dialog report = ShadowDialog.getLatestDialog();
        ListView reasons = (ListView) report.findViewById(R.id.listView_report);
        // Each row is built by the adapter with no view to reuse, so its text reflects the
        // adapter's state at that moment.
        assertEquals("Spam Offensive content Wrong information", text(reasons.getAdapter().getView(0, null, reasons), R.id.tv_reason)
                + " " + text(reasons.getAdapter().getView(1, null, reasons), R.id.tv_reason)
                + " " + text(reasons.getAdapter().getView(2, null, reasons), R.id.tv_reason));
        reasons.performItemClick(null, 0, 0);
        // The second tap replaces the first, so only row 1 shows the filled icon and row 0 the
        // empty one.
        reasons.performItemClick(null, 1, 1);
        assertEquals(base.getString(R.string.icon_right_filled), text(reasons.getAdapter().getView(1, null, reasons), R.id.ivSelect));
        assertEquals(base.getString(R.string.icon_unselected), text(reasons.getAdapter().getView(0, null, reasons), R.id.ivSelect));
        report.findViewById(R.id.btn_report).performClick();
        // The report goes to the backend, and the snackbar appears only after it answers, so the
        // test idles until the view exists.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View shown = base.getWindow().getDecorView().findViewById(R.id.snackbar_text);
                return shown != null;
            }
        });
        assertEquals("Thank you. We will look into your report.",
                text(base.getWindow().getDecorView().findViewById(R.id.snackbar_text)));
        assertTrue(!report.isShowing());
        synchronized (state) {
            JsonArray reports = state.array("abuse_reports");
            assertEquals(1, reports.size());
            JsonObject sent = reports.get(0).getAsJsonObject();
            // Row 1 was the last choice; the report must carry reason id 2, chapter 301 and source
            // android.
            assertEquals("2 301 android", sent.get("abuse_report_id").getAsString() + " "
                    + sent.get("chapter_id").getAsString() + " " + sent.get("source").getAsString());
            // The user id must be the signed-in learner's id as the backend knows it.
            assertEquals(state.findUserByEmail(AppTestSupport.LEARNER).id, sent.get("user_id").getAsString());
        }
    }

    @Test
    public void watchingEarnsThePointsOfEachVideoWatchedValueItShows() throws Exception {
        synchronized (state) {
            // The seed's VIDEOWATCHED event (its first), with two values.
            JsonArray values = new JsonArray();
            values.add(pointsPer(3, 2));
            values.add(pointsPer(10, 1));
            // The first event's values become 3 points per 2 minutes and 10 points per 1 minute.
            state.object("gamification").getAsJsonArray("events").get(0).getAsJsonObject().add("event_value", values);
            // A 150 s video, so the 130 s of play below ends before the video does.
            state.chapter("301").addProperty("video", "{base}/media/lesson.mp4?duration_ms=150000");
        }
        openChapter();
        Session session = new Session(base);
        int before = session.getGamificationPoint();
        // Playback of this lesson starts with a tap on ic_play.
        screen().getView().findViewById(R.id.ic_play).performClick();
        // After 90 s only the one-minute mark is passed, so 10 points are added and shown.
        play(90);
        assertEquals("+10", text(screen().getView(), R.id.pointsInfo1));
        assertEquals(before + 10, session.getGamificationPoint());
        play(40);
        // At 130 s the two-minute mark adds 3 more; the expected total of 13 means the 10-point
        // value is not added again.
        assertEquals(before + 13, session.getGamificationPoint());
    }

    @Test
    public void resumingLateInAVideoEarnsOnlyTheMinutesWatchedAfterTheResumePoint() throws Exception {
        synchronized (state) {
            // Points every 5 minutes, and a one-time bonus at minute 10 (a second VIDEOWATCHED
            // event, of type 3).
            JsonArray values = new JsonArray();
            // Every 5 minutes earns 3 points; the copy of the event, with type 3, holds a single
            // 10-point value at minute 10.
            values.add(pointsPer(3, 5));
            JsonArray events = state.object("gamification").getAsJsonArray("events");
            events.get(0).getAsJsonObject().add("event_value", values);
            JsonObject bonus = events.get(0).getAsJsonObject().deepCopy();
            bonus.addProperty("event_type", 3);
            JsonArray bonusValues = new JsonArray();
            bonusValues.add(pointsPer(10, 10));
            bonus.add("event_value", bonusValues);
            events.add(bonus);
            state.chapter("301").addProperty("video", "{base}/media/lesson.mp4?duration_ms=3600000");
            // The learner left this hour-long video at 29:40 earlier.
            JsonObject watch = new JsonObject();
            watch.addProperty("user_id", state.findUserByEmail(AppTestSupport.LEARNER).id);
            watch.addProperty("chapter_video_id", "301");
            watch.addProperty("total_video_duration", "3600000");
            // 1780000 ms is 29:40, the point this learner left the hour-long video.
            watch.addProperty("watched_video_duration", "1780000");
            state.array("history").add(watch);
        }
        openChapter();
        Session session = new Session(base);
        int before = session.getGamificationPoint();
        screen().getView().findViewById(R.id.ic_play).performClick();
        // Past 30:00: minute 30 earns once; minutes 5 to 25 and the bonus at 10 were before the
        // resume point.
        play(30);
        // Playback resumes at 1780000 ms, and 30 s more reaches 1810000 ms, past the 1800000 ms
        // mark, so a single 3 is added.
        assertEquals("+3", text(screen().getView(), R.id.pointsInfo1));
        assertEquals(before + 3, session.getGamificationPoint());
    }

    /** Taps the chapter's menu and returns the sheet it shows. */
    private Dialog menu() {
        View button = screen().getView().findViewById(R.id.iv_quizMenu);
        // The menu button must be visible before it is tapped.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AppTestSupport.idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        return menu;
    }

    /**
     * Starts the app from the launcher, taps the first course, its first section and its first
     * lesson (301), and waits until the chapter's details are shown.
     */
    private void openChapter() throws Exception {
        // Waits until the fragment in base_container is a ChapterDetailFragment whose menu button
        // is visible, then checks that the heading belongs to chapter 301.
        base = AppTestSupport.openLesson(1, 0, 0).get();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment shown = screen();
                View view = shown instanceof ChapterDetailFragment ? shown.getView() : null;
                return view != null && view.findViewById(R.id.iv_quizMenu).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("How a camera sees light", text(screen().getView(), R.id.txt_heading));
    }

    /** Lets the video play on for that many seconds. */
    private static void play(int seconds) {
        // Advances the main looper's clock one second per step for that many steps, rather than in
        // one jump.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Builds one event value: the points awarded and the minutes between awards.
     */
    private static JsonObject pointsPer(int points, int minutes) {
        JsonObject value = new JsonObject();
        value.addProperty("points", points);
        value.addProperty("minutes", minutes);
        return value;
    }

    private Fragment screen() {
        // Looked up on each call because navigation replaces the fragment held in base_container.
        return base.getSupportFragmentManager().findFragmentById(R.id.base_container);
    }

    private static String text(View view, int id) {
        return text(view.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
