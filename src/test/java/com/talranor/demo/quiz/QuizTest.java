/*
 * Opens QuizActivity with the extras its callers pass and steps through it by clicking options and
 * the prev and next controls. Each step reads the question index, the option status icons and the
 * result views. setUp signs in and starts the app from the launcher, so each quiz opens after
 * start-up. Outcomes are checked both in the activity's result code and intent and in the
 * quiz_results entries the backend stored, read under the state lock. open and next poll until the
 * first question, the wanted question number or the result panel is shown, since loading finishes
 * after setup returns.
 */
package com.talranor.demo.quiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.R;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quiz and survey screen (QuizActivity) as its callers open it, after the app's start-up:
 * answering, prev/next, the result, skip, and what the caller gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    private BackendServer backend;
    private BackendState state;
    /**
     * Set by open or by a direct build; every view helper below reads the most recently opened
     * quiz.
     */
    private Activity quiz;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        // Sign-in comes before the launcher start, so start-up runs as the signed-in learner.
        AppTestSupport.signIn(backend);
        AppTestSupport.startFromLauncher();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void passedBeforeQuizOfAChapterShowsTheResultAndLetsTheCallerGoOn() throws Exception {
        // as ChapterDetailFragment.callQuizActivityBefore opens it
        open("401", "310", "4", "101", false);
        assertEquals("Quiz", ((Toolbar) quiz.findViewById(R.id.toolbar)).getTitle());
        // Index and total are separate views that together read "1 of 3".
        assertEquals("1 of 3", text(R.id.tvCurrentIndex) + text(R.id.tvOfTotalCount));
        option(0).performClick();
        // A single tap marks the chosen option with the filled right icon at once.
        assertEquals(quiz.getString(R.string.icon_right_filled), status(0));
        next("2");
        // Question 2 shows the multi-select hint; options 0 and 1 are both chosen.
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.tv_multiSelectHint).getVisibility());
        option(0).performClick();
        option(1).performClick();
        // Going back must keep question 1's choice, and coming forward again must keep both
        // choices on question 2.
        quiz.findViewById(R.id.tvPrev).performClick();
        assertEquals("Which setting controls how long the shutter stays open?", text(R.id.tvTakeQuizQuestion));
        assertEquals(quiz.getString(R.string.icon_right_filled), status(0));
        next("2");
        assertEquals(quiz.getString(R.string.icon_right_filled), status(1));
        next("3");
        TextInputLayout answer = (TextInputLayout) quiz.findViewById(R.id.til_singleline);
        assertEquals("Type your answer", answer.getHint().toString());
        assertEquals(Color.parseColor("#212121"), answer.getDefaultHintTextColor().getDefaultColor());
        answer.getEditText().setText("Birds");
        // next(null) waits for the result panel rather than a question number.
        next(null);
        assertEquals("Excellent", text(R.id.tv_remarks));
        assertEquals("Excellent! You know your camera.", text(R.id.tv_message));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.iv_tropy).getVisibility());
        synchronized (state) {
            // Expected entry: status "completed", before_after "B" for a quiz opened with
            // isAfterQuiz false, and result "pass"; the typed answer is stored as user_input under
            // key 4013.
            JsonObject result = result("310");
            assertEquals("completed B pass", result.get("status").getAsString() + " " + result.get("before_after").getAsString()
                    + " " + result.getAsJsonObject("result").get("quiz_result_status").getAsString());
            assertEquals("Birds", result.getAsJsonObject("answers").getAsJsonArray("4013").get(0)
                    .getAsJsonObject().get("user_input").getAsString());
        }
        quiz.findViewById(R.id.tv_done).performClick();
        // Done after a pass returns RESULT_OK with target_id 310, so the caller can go on.
        assertEquals(Activity.RESULT_OK, shadowOf(quiz).getResultCode());
        assertEquals("310", shadowOf(quiz).getResultIntent().getStringExtra("target_id"));

        // Opening the same quiz again shows the stored result straight away, which is why open
        // also accepts a visible llv_results.
        open("401", "310", "4", "101", false);
        assertEquals("Excellent", text(R.id.tv_remarks));
    }

    @Test
    public void failedAfterQuizToldAndNotPassedOn() throws Exception {
        // as ChapterDetailFragment.callQuizActivity opens a chapter's after-quiz
        open("401", "305", "4", "101", true);
        // Next with nothing chosen is refused with a snackbar; idling 200 ms lets it appear.
        quiz.findViewById(R.id.tvNext).performClick();
        AppTestSupport.idleFor(200);
        assertEquals("Please answer all questions.", text(R.id.snackbar_text));
        // In this after-quiz a wrong pick (option 1) gets the wrong icon while the right answer
        // (option 0) is marked as right too.
        option(1).performClick();
        assertEquals(quiz.getString(R.string.icon_wrong_filled), status(1));
        assertEquals(quiz.getString(R.string.icon_right_filled), status(0));
        next("2");
        option(2).performClick();
        next("3");
        ((TextInputLayout) quiz.findViewById(R.id.til_singleline)).getEditText().setText("Birds");
        // The first tap on the last question shows the fail toast; the test waits for any toast
        // and then taps next again to reach the result.
        quiz.findViewById(R.id.tvNext).performClick();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("You did not pass the quiz. Please try again.", ShadowToast.getTextOfLatestToast());
        next(null);
        assertEquals("Good try", text(R.id.tv_remarks));
        synchronized (state) {
            // Expected entry: status "new", before_after "A" for an after-quiz, result "fail".
            JsonObject result = result("305");
            assertEquals("new A fail", result.get("status").getAsString() + " " + result.get("before_after").getAsString()
                    + " " + result.getAsJsonObject("result").get("quiz_result_status").getAsString());
        }
        quiz.findViewById(R.id.tv_done).performClick();
        assertTrue(quiz.isFinishing());
        // Finishing without RESULT_OK tells the caller not to go on.
        assertNotEquals(Activity.RESULT_OK, shadowOf(quiz).getResultCode());
    }

    @Test
    public void skipWhereAllowedLetsTheCallerGoOnWithoutAResult() throws Exception {
        // as RedeemOffers opens a course's before-quiz
        open("401", "101", "2", null, false);
        // The skip control is shown for this course quiz.
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.tv_skip).getVisibility());
        quiz.findViewById(R.id.tv_skip).performClick();
        assertTrue(quiz.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(quiz).getResultCode());
        // Skipping returns RESULT_OK with quiz_id 401, yet no quiz_results entry is stored for
        // target 101.
        assertEquals("401", shadowOf(quiz).getResultIntent().getStringExtra("quiz_id"));
        synchronized (state) {
            assertNull(result("101"));
        }
    }

    @Test
    public void surveyHasNoRightOrWrongNoSkipAndHidesTheResult() throws Exception {
        open("402", "102", "2", null, false);
        assertEquals("Survey", ((Toolbar) quiz.findViewById(R.id.toolbar)).getTitle());
        // INVISIBLE rather than GONE, so the hidden skip control still takes its space.
        assertEquals(View.INVISIBLE, quiz.findViewById(R.id.tv_skip).getVisibility());
        option(1).performClick();
        // A survey marks the chosen option with the right icon and leaves the others unselected;
        // no wrong icon is shown.
        assertEquals(quiz.getString(R.string.icon_right_filled), status(1));
        assertEquals(quiz.getString(R.string.icon_unselected), status(0));
        next("2");
        ((TextView) quiz.findViewById(R.id.et_InputOption)).setText("More portraits");
        next(null);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.tv_thanks_dontshowresults).getVisibility());
        assertEquals("Thank you for taking the survey.", text(R.id.tv_thanks_dontshowresults));
        // The remarks view is GONE for a survey, while the thank-you text replaces the result.
        assertEquals(View.GONE, quiz.findViewById(R.id.tv_remarks).getVisibility());
        quiz.findViewById(R.id.tv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(quiz).getResultCode());
        synchronized (state) {
            assertEquals("completed", result("102").get("status").getAsString());
        }
    }

    @Test
    public void aSessionEndedOnTheServerLogsOutToTheSignInScreen() throws Exception {
        synchronized (state) {
            // The token is signed out on the backend only, so the local session still holds it
            // when the quiz opens.
            state.signOut(new Session(RuntimeEnvironment.getApplication()).getUserAccessToken());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class);
        intent.putExtra("quiz_id", "401");
        intent.putExtra("target_id", "310");
        intent.putExtra("target_type", "4");
        quiz = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        // The quiz's first request is expected to fail and show this alert.
        AlertDialog dialog = AppTestSupport.waitForAlert();
        assertEquals("Your session has ended. Please sign in again.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = AppTestSupport.nextStartedActivity();
        assertEquals(InitActivity.class.getName(), next.getComponent().getClassName());
        // Confirming clears the local access token and calls unset_app_user_access, which shows up
        // in the backend's request log.
        assertEquals("", new Session(RuntimeEnvironment.getApplication()).getUserAccessToken());
        synchronized (state) {
            assertTrue(state.requestLog.contains("GET unset_app_user_access"));
        }
    }

    /**
     * Opens the quiz with its callers' extras and waits for its first question or its result.
     */
    private void open(String quizId, String targetId, String targetType, String courseId, boolean after) throws Exception {
        // Without a course_id neither course_id nor isAfterQuiz is put, as the skip and survey
        // tests open it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class);
        intent.putExtra("quiz_id", quizId);
        intent.putExtra("target_id", targetId);
        intent.putExtra("target_type", targetType);
        if (courseId != null) {
            intent.putExtra("course_id", courseId);
            intent.putExtra("isAfterQuiz", after);
        }
        quiz = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either a question text or a visible result panel ends the wait, so quizzes
                // already taken are covered too.
                return text(R.id.tvTakeQuizQuestion).length() > 0
                        || quiz.findViewById(R.id.llv_results).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Taps next and waits for that question number, or (null) for the result.
     */
    private void next(final String index) throws Exception {
        quiz.findViewById(R.id.tvNext).performClick();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null index must equal the shown question number exactly, such as "2".
                return index == null ? quiz.findViewById(R.id.llv_results).getVisibility() == View.VISIBLE
                        : index.equals(text(R.id.tvCurrentIndex));
            }
        });
    }

    private View option(int i) {
        // Options are read by position among llv_Options' children, so index 0 is the first option
        // shown.
        return ((ViewGroup) quiz.findViewById(R.id.llv_Options)).getChildAt(i);
    }

    private String status(int i) {
        return ((TextView) option(i).findViewById(R.id.iv_Status)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) quiz.findViewById(id)).getText().toString();
    }

    /**
     * @return the learner's stored entry of quiz_results for that target, or null
     */
    private JsonObject result(String targetId) {
        // Linear scan that returns the first entry with that target_id, or null when none matches,
        // as the skip test expects; callers hold the state lock.
        for (JsonElement e : state.array("quiz_results")) {
            if (targetId.equals(e.getAsJsonObject().get("target_id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
