/*
 * Robolectric tests of the signed-in home screen's course list, run against a local BackendServer
 * whose BackendState the tests edit before the screen opens. setUp starts the server and signs in,
 * and openHome then builds MainActivity from the launcher intent. Tests reach rows through row(),
 * which scrolls and idles the main looper so the row's holder is bound, and they use waitForRows
 * to poll until the top fragment is a CourseFragment with the expected number of items. Activities
 * the app starts are read back through AppTestSupport.nextStartedActivity and turned into short
 * strings by started() so one assertion can check them.
 */
package com.talranor.demo.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.R;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.utils.UnderlineSpannable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Courses tab a signed-in user reaches from the launcher: pages of course_details with
 * load-more and pull-to-refresh, sticky posts, where a tap leads, share, notes, the offline copy
 * and the access request of a locked private course.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

    /**
     * Set fresh in setUp; state is the object the server answers from, so edits to it are made
     * while holding its lock.
     */
    private BackendServer backend;
    private BackendState state;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        // Sign-in happens before any activity is built, so every openHome starts as a signed-in
        // user.
        AppTestSupport.signInPastPrompts(backend);
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so each test gets its own server and data.
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void pagesOfTwentyLoadOnScrollAndPullToRefreshStartsAgain() throws Exception {
        // Held while editing because the server reads the same state from its own threads.
        synchronized (state) {
            // Adds 22 copies of course 101 with ids 1001 to 1022. With the three existing courses
            // that makes 25 courses: position 0 is the sticky post, 1 to 3 are the existing
            // courses, and 4 to 25 are Extra course 1 to 22.
            for (int i = 1; i <= 22; i++) {
                JsonObject course = state.course("101").deepCopy();
                course.addProperty("course_id", String.valueOf(1000 + i));
                course.addProperty("name", "Extra course " + i);
                state.array("courses").add(course);
            }
        }
        openHome();
        // 21 is the sticky row plus a first page of twenty courses.
        assertEquals(21, list().getAdapter().getItemCount());
        // Scrolls far past the end to trigger load-more. The second page brings the count to 1 +
        // 25 = 26, with Extra course 22 last at position 25.
        list().scrollBy(0, 100000);
        waitForRows(26);
        assertEquals("Extra course 22", text(row(25), R.id.txt_course_name));

        synchronized (state) {
            // Renames course 101 on the server, so the refreshed row shows that the list was
            // fetched again.
            state.course("101").addProperty("name", "Photography basics");
        }
        ((SwipeRefreshLayout.OnRefreshListener) courses()).onRefresh();
        // Back to 21 items, so a refresh starts over at the first page instead of keeping the
        // loaded pages.
        waitForRows(21);
        assertEquals("Photography basics", text(row(1), R.id.txt_course_name));
    }

    @Test
    public void aTapOpensTheSectionsOrTheChaptersOfAContentOnlyCourseAfterItsBeforeQuiz() throws Exception {
        synchronized (state) {
            // Gives course 102 a before-quiz, so a tap on it goes to QuizActivity first instead of
            // straight to the chapters.
            state.course("102").addProperty("before_quiz_id", "401");
        }
        openHome();
        row(1).performClick();
        // Course 101 has no before-quiz, so the tap opens ByjiBase on its sections.
        assertEquals("ByjiBase section 101", started(AppTestSupport.nextStartedActivity()));
        row(2).performClick();
        Intent quiz = AppTestSupport.nextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        // Checks the quiz id, the course it guards and the target type in one string.
        assertEquals("401 102 2", quiz.getStringExtra("quiz_id") + " " + quiz.getStringExtra("target_id") + " "
                + quiz.getStringExtra("target_type"));
        // Hands RESULT_OK for the quiz intent back to home as a finished quiz would; only then
        // does home start the chapters.
        shadowOf(home).receiveResult(quiz, Activity.RESULT_OK, null);
        Intent chapters = AppTestSupport.nextStartedActivity();
        assertEquals("ByjiBase chapter 102", started(chapters));
        assertEquals("203", chapters.getStringExtra("section_id"));
        assertTrue(chapters.getBooleanExtra("isCourse", false));
    }

    @Test
    public void stickyPostButtonsAndLinksOpenTheBrowserAndSeeMoreTheWholePost() throws Exception {
        synchronized (state) {
            // HTML with line breaks and a bare URL, long enough to show See more and to carry a
            // link span.
            state.array("sticky_posts").get(0).getAsJsonObject().addProperty("description",
                    "Rules:<br>1. One picture<br>2. Taken this summer<br>3. Your own<br>Read https://example.com/rules");
        }
        openHome();
        View sticky = row(0);
        assertEquals("Summer photo contest", text(sticky, R.id.tv_sticky_title));
        ViewGroup buttons = (ViewGroup) sticky.findViewById(R.id.fl_action_btns);
        assertEquals("Join now", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        // The first action button opens its URL in the in-app browser.
        assertEquals("BrowserEvrimex https://example.com/contest", started(AppTestSupport.nextStartedActivity()));

        TextView description = (TextView) sticky.findViewById(R.id.tv_stickty_desp);
        Spanned text = (Spanned) description.getText();
        // Calls the first UnderlineSpannable's onClick directly, as a tap on the linked text
        // would, because performClick on the TextView would not reach a span.
        text.getSpans(0, text.length(), UnderlineSpannable.class)[0].onClick(description);
        assertEquals("BrowserEvrimex https://example.com/rules", started(AppTestSupport.nextStartedActivity()));

        View seeMore = sticky.findViewById(R.id.tv_showMore);
        assertEquals(View.VISIBLE, seeMore.getVisibility());
        seeMore.performClick();
        // Id 0 makes text() read the dialog header view itself.
        assertEquals("Summer photo contest", text(ShadowDialog.getLatestDialog().findViewById(R.id.tvHeader), 0));
    }

    @Test
    public void shareSendsTheCourseLinkToTheChosenAppAndTheNotesButtonOpensNotes() throws Exception {
        // Registers one app that takes share intents, so it is item 0 in the share dialog's list.
        AppTestSupport.installShareApp("com.example.mail", "com.example.mail.Compose");
        openHome();
        row(1).findViewById(R.id.txt_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        ListView apps = (ListView) share.findViewById(R.id.listViewShareIntents);
        // Clicks list item 0 without a row view; the adapter position is all the handler is given.
        apps.performItemClick(null, 0, 0);
        Intent sent = AppTestSupport.nextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " com.example.mail", sent.getAction() + " " + sent.getPackage());
        // The shared text must hold the server's course link for course 101.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(backend.getBaseUrl() + "/share/course/101"));

        home.findViewById(R.id.fab).performClick();
        Intent notes = AppTestSupport.nextStartedActivity();
        // Notes open as ByjiBase with redirectTo "note" and the "course" fragment.
        assertEquals("ByjiBase note course", started(notes) + " " + notes.getStringExtra("fragment"));
    }

    @Test
    public void offlineTheLastCopyOfTheListIsShown() throws Exception {
        openHome();
        offlineAndBackToCourses();
        // Offline, row 3 still shows course 103 from the stored copy of the list.
        assertEquals("Studio lighting (private)", text(row(3), R.id.txt_course_name));
        assertEquals("No internet connection. Please check your network and try again.",
                text(home.getWindow().getDecorView(), R.id.snackbar_text));
    }

    @Test
    public void accessRequestForALockedCourseLeavesItPendingAlsoInTheOfflineCopy() throws Exception {
        openHome();
        // Row 3 is the locked private course; a tap opens the access request dialog instead of the
        // course.
        row(3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Request access", text(dialog.findViewById(R.id.tv_title), 0));
        assertEquals("Ask your instructor for access to this course.", text(dialog.findViewById(R.id.tv_desp), 0));
        dialog.findViewById(R.id.btn_send_request).performClick();
        // The request goes to the server asynchronously, so the test waits for the snackbar that
        // confirms it.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null;
            }
        });
        assertEquals("Your request was sent. You will hear from us once it is reviewed.",
                text(home.getWindow().getDecorView(), R.id.snackbar_text));
        synchronized (state) {
            JsonObject request = state.array("access_requests").get(0).getAsJsonObject();
            // Compares the whole request body as the server stored it, field order included.
            assertEquals("{\"user_id\":\"1\",\"course_id\":\"103\",\"is_wish_list\":\"0\"}", request.toString());
        }
        row(3).performClick();
        // A second tap shows the request as pending instead of offering to send it again.
        assertEquals("Your request is being reviewed.", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_title), 0));

        // The pending mark must survive into the stored copy that is shown while offline.
        offlineAndBackToCourses();
        row(3).performClick();
        assertEquals("Your request is being reviewed.", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_title), 0));
    }

    /**
     * Starts the app from the launcher as a signed-in user and waits on the home screen for the
     * course list.
     */
    private void openHome() throws Exception {
        // setup() takes the activity through create, start and resume. The wait then makes sure
        // the list has at least one row.
        home = Robolectric.buildActivity(MainActivity.class, AppTestSupport.startFromLauncher()).setup().get();
        waitForRows(1);
    }

    private void offlineAndBackToCourses() throws Exception {
        // A null active network makes the app see no connection.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The navigation's first child is the group that holds the tab items.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.navigation)).getChildAt(0);
        // Switching to another tab and back to the courses tab builds the course fragment again
        // while offline, so it loads the stored copy.
        tabs.getChildAt(4).performClick();
        // Lets the first tab switch finish before switching back.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.getChildAt(2).performClick();
        // Four rows are the sticky post and the three courses of the stored copy.
        waitForRows(4);
    }

    private void waitForRows(final int count) throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After a tab switch, the top fragment can still be another tab's. A count of 1
                // accepts any non-empty list; any other count must match the adapter exactly.
                return courses() instanceof CourseFragment && list().getChildCount() > 0
                        && (count == 1 || list().getAdapter().getItemCount() == count);
            }
        });
    }

    private Fragment courses() {
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        // The last fragment in the manager is taken to be the visible tab.
        return fragments.get(fragments.size() - 1);
    }

    private RecyclerView list() {
        return (RecyclerView) courses().getView().findViewById(R.id.recyclerView);
    }

    /** The row at that adapter position (the sticky post first), scrolled into view. */
    private View row(int position) {
        // Idling after the scroll lets the RecyclerView lay out and bind the row; without it,
        // findViewHolderForAdapterPosition can return null.
        list().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String started(Intent intent) {
        // ByjiBase intents carry redirectTo and browser intents carry url_to_load. For example,
        // ByjiBase with redirectTo "section" and course_id "101" gives "ByjiBase section 101".
        String what = intent.hasExtra("redirectTo") ? intent.getStringExtra("redirectTo") : intent.getStringExtra("url_to_load");
        String course = intent.hasExtra("course_id") ? " " + intent.getStringExtra("course_id") : "";
        // The greedy regex strips everything up to the last dot, leaving the bare class name
        // whether the short name is relative or full.
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + what + course;
    }

    /** The text of the view, or of its child with that id (id 0: the view itself). */
    private static String text(View view, int id) {
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }
}
