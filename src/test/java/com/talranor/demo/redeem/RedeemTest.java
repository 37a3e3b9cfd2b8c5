/*
 * Robolectric tests of the points screen that ByjiBase opens with "redeemHome", run against a
 * local backend that each test starts and stops. setUp signs in and keeps the learner's Account,
 * so a test can change points or redeem requests in BackendState before the screen loads. A test
 * opens the screen either by tapping through the home screen (openFromHome) or with a direct
 * intent (open), then waits for a tab's list to fill. It then taps rows and compares what is
 * shown, and what the backend stored, against expected strings. Every access to the shared state
 * happens inside synchronized(state), and rows() and text() turn views into those strings.
 */
package com.talranor.demo.redeem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talranor.backend.Account;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.section.SectionChapterFragment;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.support.PlainTabShadows;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Redeeming points (RedeemHome in ByjiBase, its offers and history tabs): the offers the points
 * reach, a redeem request, the history, and opening a redeemed course.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlainTabShadows.PlainTabHost.class, PlainTabShadows.PlainTabSpec.class})
public class RedeemTest {

    // Started in setUp and stopped in tearDown, so no test sees another test's changes.
    private BackendServer backend;
    // The backend's data; every read and write in these tests holds its monitor.
    private BackendState state;
    // The seeded learner's record in the backend; tests set and check its points field directly.
    private Account learner;
    // The launcher's start intent for the home screen; only openFromHome uses it.
    private Intent home;
    private ByjiBase base;
    // Set only by open(); openFromHome builds its activity without keeping a controller, so the
    // recreate test must use open().
    private ActivityController<ByjiBase> controller;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        AppTestSupport.signInPastPrompts(backend);
        synchronized (state) {
            // Looked up after signing in, under the state lock, so later tests can change this
            // same object.
            learner = state.findUserByEmail(AppTestSupport.LEARNER);
        }
        // The app's start fills the session (app details, texts) and opens the home screen.
        home = AppTestSupport.startFromLauncher();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void pointsButtonOpensOffersARedeemCostsItsPointsAndShowsInTheHistory() throws Exception {
        openFromHome();
        RecyclerView offers = list("tab1");
        // The seed learner starts with 120 points.
        assertEquals("120", text(base, R.id.lblAvailablePoints));
        // Row strings come from rows(): the T-shirt row carries its info line because it is
        // locked, and the course row is an earlier redemption.
        assertEquals(Arrays.asList("Studio lighting (private): Redeem", "A Talranor Academy T-shirt: Redeem, Earn points to redeem",
                "Photography for beginners: Redeemed"), rows(offers));
        assertEquals("For 100 points, For 500 points", text(AppTestSupport.row(offers, 0), R.id.lblRedeemPoints) + ", "
                + text(AppTestSupport.row(offers, 1), R.id.lblRedeemPoints));
        // The T-shirt costs 500 points: its button does nothing.
        assertFalse(AppTestSupport.row(offers, 1).findViewById(R.id.lnrRedeem).performClick());
        // Redeeming the 100-point offer: 120 - 100 leaves 20, which is the value the label is
        // polled for.
        AppTestSupport.row(offers, 0).findViewById(R.id.lnrRedeem).performClick();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "20".equals(text(base, R.id.lblAvailablePoints));
            }
        });
        // The list is looked up again, and this row now reads as redeemed and pending.
        assertEquals("Studio lighting (private): Redeemed, Approval pending", rows(list("tab1")).get(0));
        synchronized (state) {
            assertEquals(20, learner.points);
            // One redeem request was seeded and the tap adds a second.
            assertEquals(2, state.array("redeem_requests").size());
        }
        ((FragmentTabHost) base.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        // The new request is listed above the seeded one.
        assertEquals(Arrays.asList("Studio lighting (private): Redeemed, Approval pending", "Photography for beginners: Redeemed"),
                rows(list("tab2")));
    }

    @Test
    public void aRedeemedCourseOpensItsSections() throws Exception {
        open(false);
        // Row 2 is the course that was already redeemed; its image opens the course rather than a
        // redeem request.
        AppTestSupport.row(list("tab1"), 2).findViewById(R.id.img_redeem_course).performClick();
        assertEquals("101", waitForSections().getArguments().getString("course_id"));
    }

    @Test
    public void aPendingBeforeQuizOfTheCourseComesFirst() throws Exception {
        synchronized (state) {
            // The course gets a quiz that must be passed first, so the tap starts QuizActivity
            // instead of showing the sections.
            state.course("101").addProperty("before_quiz_id", "401");
        }
        open(false);
        AppTestSupport.row(list("tab1"), 2).findViewById(R.id.img_redeem_course).performClick();
        Intent quiz = AppTestSupport.nextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("401 101 2", quiz.getStringExtra("quiz_id") + " " + quiz.getStringExtra("target_id") + " "
                + quiz.getStringExtra("target_type"));
        // Passed: QuizActivity gives RESULT_OK.
        shadowOf(base).receiveResult(quiz, Activity.RESULT_OK, null);
        assertEquals("101", waitForSections().getArguments().getString("course_id"));
    }

    @Test
    public void aRequestTheServerRefusesShowsWhyAndChangesNothing() throws Exception {
        open(false);
        RecyclerView offers = list("tab1");
        // The points were spent on another device meanwhile.
        synchronized (state) {
            // The list already showed 120 points, so the row still offers Redeem, but the server
            // now holds only 10 and must refuse the request.
            learner.points = 10;
        }
        AppTestSupport.row(offers, 0).findViewById(R.id.lnrRedeem).performClick();
        AlertDialog dialog = AppTestSupport.waitForAlert();
        assertEquals("You don't have enough points for this offer.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main thread by dismissing the dialog before the screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal leaves the points screen open.
        assertFalse(base.isFinishing());
        assertEquals("Studio lighting (private): Redeem", rows(offers).get(0));
        synchronized (state) {
            assertEquals(10, learner.points);
            // Still only the seeded request; the refused one was not stored.
            assertEquals(1, state.array("redeem_requests").size());
        }
    }

    @Test
    public void pushOpensTheHistoryTabAndWithoutPointsOrRedeemsEachSaysSo() throws Exception {
        synchronized (state) {
            learner.points = 0;
            // Removes the only seeded request, so the history tab has nothing to list.
            state.array("redeem_requests").remove(0);
        }
        // With is_history set, the screen starts on the history tab.
        open(true);
        final Fragment history = tab("tab2");
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled because the empty-history text appears only after the history reply has
                // come.
                return history.getView().findViewById(R.id.txt_noRedeemOffers).isShown();
            }
        });
        assertEquals("No history found", text(history.getView(), R.id.txt_noRedeemOffers));
        // With 0 points, the points label shows a hint instead of a number and the label next to
        // it is hidden.
        assertEquals("Watch lessons to gain points.", text(base, R.id.lblAvailablePoints));
        assertEquals(View.GONE, base.findViewById(R.id.lblAvailPoints).getVisibility());
    }

    @Test
    public void theRecreatedScreenShowsThePointsOfItsOffersReply() throws Exception {
        open(false);
        list("tab1");
        // as on a rotation; the offers are fetched again
        controller.recreate();
        // The old instance is destroyed, so the reference must be taken again from the controller.
        base = controller.get();
        // Waits for the new activity's own offers tab to fill.
        list("tab1");
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The recreated screen must show the 120 points from its new offers reply.
                return "120".equals(text(base, R.id.lblAvailablePoints));
            }
        });
    }

    /**
     * Taps the points button of the home screen the app opened; opens the screen it starts.
     */
    private void openFromHome() throws Exception {
        // Builds the home screen from the launcher intent that setUp kept.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.frameLayout).isShown();
            }
        });
        main.findViewById(R.id.frameLayout).performClick();
        // The tap starts ByjiBase; that started intent is used to build it.
        base = Robolectric.buildActivity(ByjiBase.class, AppTestSupport.nextStartedActivity()).setup().get();
    }

    /** Opens the points screen as the points button (or, with is_history, push 34) does. */
    private void open(boolean history) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ByjiBase.class).putExtra("redirectTo", "redeemHome");
        if (history) {
            intent.putExtra("is_history", true);
        }
        // The controller is kept so that a test can recreate the activity.
        controller = Robolectric.buildActivity(ByjiBase.class, intent).setup();
        base = controller.get();
    }

    private Fragment tab(String tag) {
        // Moves the main looper 300 ms ahead so that work posted in that time has run before the
        // fragments are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The tabs are child fragments of the fragment in base_container, found by the tags "tab1"
        // and "tab2".
        Fragment home = base.getSupportFragmentManager().findFragmentById(R.id.base_container);
        return home.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The tab's list once its rows have come. */
    private RecyclerView list(String tag) throws Exception {
        final RecyclerView list = (RecyclerView) tab(tag).getView().findViewById(R.id.recyclerView);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once at least one row is attached; a tab with no rows would never meet this
                // condition.
                return list.getChildCount() > 0;
            }
        });
        return list;
    }

    private SectionChapterFragment waitForSections() throws Exception {
        // A one-element array, because the anonymous Callable cannot assign to a local variable.
        final Fragment[] shown = new Fragment[1];
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shown[0] = base.getSupportFragmentManager().findFragmentById(R.id.base_container);
                return shown[0] instanceof SectionChapterFragment;
            }
        });
        return (SectionChapterFragment) shown[0];
    }

    /**
     * Each row as "name: status", then the line under the name where it tells more: what a
     * locked offer lacks, or that a request waits for approval.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<String>();
        // Walks every adapter item, not just the attached children, using AppTestSupport.row for
        // each position.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = AppTestSupport.row(list, i);
            String status = text(row, R.id.lblRedeemStatus);
            String line = text(row, R.id.lblCourseName) + ": " + status;
            // The info line wins; otherwise a Redeemed row adds its points label if that is
            // visible, and any other row, such as an offer with status Redeem, adds nothing.
            if (row.findViewById(R.id.lblRedeemPointInfo).getVisibility() == View.VISIBLE) {
                line += ", " + text(row, R.id.lblRedeemPointInfo);
            } else if (status.equals("Redeemed") && row.findViewById(R.id.lblRedeemPoints).getVisibility() == View.VISIBLE) {
                line += ", " + text(row, R.id.lblRedeemPoints);
            }
            rows.add(line);
        }
        return rows;
    }

    private static String text(Object parent, int id) {
        // The parent must be an Activity or a View; anything else fails the cast.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
