/*
 * Checks three lists of the signed-in user's own items against a test backend: course progress and
 * favourites as tabs of the home activity, and watch history in the base activity. Each test first
 * seeds the backend state under its lock with courses, history, favourites or quiz ids. It then
 * opens a screen through openTab or openHistory, which set the shared fields screen and list
 * (openTab also sets controller), and uses tap and texts on that list. Taps that start another
 * activity are read back from the recorded intent by started. When a quiz comes first, its result
 * is delivered by hand. The paging tests scroll to the end and wait on adapter counts, because
 * rows arrive a page at a time.
 */
package com.talranor.demo.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.pagechapterdetail.PageChapterDetailFragment;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's own lists: My progress (the tab of a training app), My history (from the account
 * menu, in ByjiBase) and My favorites (a tab): what each lists, where a tap leads, and deleting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HistoryFavoritesProgressTest {

    private BackendServer backend;
    private BackendState state;
    /**
     * Set only by openTab, so tests can pause, stop and resume the home activity.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The activity on show: the home from openTab, or the base activity from openHistory and the
     * history tests.
     */
    private FragmentActivity screen;
    /**
     * The open list's recycler. tap, texts and waitForRows all read it.
     */
    private RecyclerView list;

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
    public void progressShowsEachCoursesShareWatchedAndATapOpensItAfterItsPendingQuiz() throws Exception {
        synchronized (state) {
            // A pending before-quiz on course 101, so tapping that course opens the quiz first.
            state.course("101").addProperty("before_quiz_id", "401");
        }
        // Tab 1 of a training app is the progress list, here with three courses.
        openTab(1, "training", 3);
        assertEquals(Arrays.asList("Photography for beginners", "Homes in Springfield", "Studio lighting (private)"), texts(R.id.txt_course_name));
        assertEquals(Arrays.asList("10 Chapters", "3 Chapters", "1 Chapter"), texts(R.id.txt_course_noofChapters));
        // The first course is 10% watched and the other two not at all.
        assertEquals(Arrays.asList("10%", "0%", "0%"), texts(R.id.txt_course_percentage));
        tap(1, R.id.root_layout);
        // Course 102 has no quiz, so its tap starts the base activity redirected to a chapter.
        assertEquals("ByjiBase chapter 102/203", started());
        tap(0, R.id.root_layout);
        Intent quiz = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName() + " 401 101 2", quiz.getComponent().getClassName() + " "
                + quiz.getStringExtra("quiz_id") + " " + quiz.getStringExtra("target_id") + " " + quiz.getStringExtra("target_type"));
        // Delivering RESULT_OK for the quiz lets course 101 open, at its section.
        shadowOf(screen).receiveResult(quiz, Activity.RESULT_OK, null);
        assertEquals("ByjiBase section 101", started());
    }

    @Test
    public void lockedCourseSendsTheAccessRequestAndThenShowsItPending() throws Exception {
        openTab(1, "training", 3);
        // The third course is private, so its tap shows the access-request dialog.
        tap(2, R.id.root_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Request access", text(dialog.findViewById(R.id.tv_title)));
        assertEquals("This course is private. Ask for access to see its lessons.", text(dialog.findViewById(R.id.tv_desp)));
        dialog.findViewById(R.id.btn_send_request).performClick();
        // The snackbar is searched from the window's root, not from the list.
        final View root = screen.getWindow().getDecorView();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return root.findViewById(R.id.snackbar_text) != null;
            }
        });
        assertEquals("Your request was sent. You will hear from us once it is reviewed.", text(root.findViewById(R.id.snackbar_text)));
        synchronized (state) {
            // One request stored, for course 103, with is_wish_list 0.
            assertEquals("[{\"user_id\":\"1\",\"course_id\":\"103\",\"is_wish_list\":\"0\"}]", state.array("access_requests").toString());
        }
        // The course stays in the list after the request.
        assertEquals(3, list.getAdapter().getItemCount());
        tap(2, R.id.root_layout);
        // A second tap now shows the pending dialog.
        assertEquals("Your request is being reviewed.", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)));
    }

    @Test
    public void progressBackFromACourseAfterTheNextPageListsEachCourseOnce() throws Exception {
        openProgressOnItsSecondPage();
        // Progress fetches made so far, so the fetch triggered by the return can be spotted.
        final int fetched = requests();
        // Leaving the home activity and coming back makes it fetch the progress list again.
        controller.pause().stop().restart().resume();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests() > fetched;
            }
        });
        // One more second lets any late page arrive before the count.
        AppTestSupport.idleFor(1000);
        // 21 rows means each course is listed once, with no page added twice.
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void progressPullDownAfterTheNextPageListsFromTheFirstCourse() throws Exception {
        openProgressOnItsSecondPage();
        // What the pull-down of the list calls.
        ((SwipeRefreshLayout.OnRefreshListener) screen.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        // At least the first page (the list, still at its end, may ask for the next page again).
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() >= 20 && list.getChildCount() >= 3;
            }
        });
        // The first row is the first course again.
        assertEquals("Photography for beginners", text(AppTestSupport.row(list, 0).findViewById(R.id.txt_course_name)));
    }

    @Test
    public void historyLeftAtOnceAndReturnedToListsTheLessons() throws Exception {
        watched("310");
        ActivityController<ByjiBase> history = AppTestSupport.openHistoryFromHome();
        // Left and back before the list's first fetch, a quarter of a second after opening.
        history.pause().stop().restart().resume();
        screen = history.get();
        // 300 ms passes the quarter-second delay of the first fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        list = (RecyclerView) screen.getSupportFragmentManager().findFragmentById(R.id.base_container).getView().findViewById(R.id.recyclerView);
        waitForRows(2);
        // Latest first: the lesson just watched, then the earlier one.
        assertEquals(Arrays.asList("Composition cheat sheet (page)", "Podcast: choosing your first camera"), texts(R.id.txt_chapter_title));
    }

    @Test
    public void historyListsTheLatestFirstAndATapOpensTheLesson() throws Exception {
        watched("310");
        openHistory(2);
        assertEquals(Arrays.asList("Composition cheat sheet (page)", "Podcast: choosing your first camera"), texts(R.id.txt_chapter_title));
        // A page lesson opens in the same activity, as its detail fragment.
        tap(0, R.id.base_cardView);
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.base_container);
        assertEquals(PageChapterDetailFragment.class, shown.getClass());
        assertEquals("310", shown.getArguments().getString("chapter_id"));
    }

    @Test
    public void historyDeletesOneLessonThenAllAfterAsking() throws Exception {
        watched("310");
        openHistory(2);
        // The row's action icon asks before deleting that lesson.
        tap(0, R.id.ic_action);
        confirm("Delete history");
        waitForRows(1);
        assertEquals(Arrays.asList("Podcast: choosing your first camera"), texts(R.id.txt_chapter_title));
        ((View) screen.findViewById(R.id.tv_reset).getParent()).performClick();
        // The question comes from a tap on the reset label's parent, and confirming deletes every
        // row.
        confirm("Delete all history?");
        // The empty view shows once the last row is gone.
        final View empty = screen.findViewById(R.id.rlv_no_fav);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("No history yet", text(screen.findViewById(R.id.tv_no_fav)));
        synchronized (state) {
            // The backend's history is empty too.
            assertEquals(0, state.array("history").size());
        }
    }

    @Test
    public void historyDeleteThatCannotReachTheServerKeepsEveryRow() throws Exception {
        watched("310");
        openHistory(2);
        tap(0, R.id.ic_action);
        // With the backend stopped, the confirmed delete cannot reach it.
        backend.stop();
        confirm("Delete history");
        // 1.5 s of idling lets the failed request finish before the rows are read.
        AppTestSupport.idleFor(1500);
        assertEquals(Arrays.asList("Composition cheat sheet (page)", "Podcast: choosing your first camera"), texts(R.id.txt_chapter_title));
    }

    @Test
    public void favoritesTabRemovesOneAndATapOpensTheLesson() throws Exception {
        favorite("301", "901");
        favorite("310", "902");
        openTab(1, "course", 2);
        // The later favourite (902, lesson 310) is listed first.
        assertEquals(Arrays.asList("Composition cheat sheet (page)", "How a camera sees light"), texts(R.id.txt_chapter_title));
        // Removes row 1, lesson 301's favourite 901, so only 902 is left.
        tap(1, R.id.ic_action);
        waitForRows(1);
        synchronized (state) {
            assertEquals(1, state.array("favorites").size());
            assertEquals("902", state.array("favorites").get(0).getAsJsonObject().get("favorite_id").getAsString());
        }
        tap(0, R.id.base_cardView);
        // The page lesson starts a new base activity carrying course, section and chapter ids.
        assertEquals("ByjiBase pagechapterDetail 101/202/310", started());
    }

    @Test
    public void favoritesPageInTheNextRowsAndAfterALessonReloadEverySeenRow() throws Exception {
        // 24 favourites of one lesson plus one of another make 25, more than the first page of 20.
        for (int i = 0; i < 24; i++) {
            favorite("301", String.valueOf(900 + i));
        }
        favorite("310", "930");
        openTab(1, "course", 20);
        // Scrolling to the end loads the next page.
        list.scrollBy(0, 100000);
        waitForRows(25);
        assertEquals("How a camera sees light", text(AppTestSupport.row(list, 24).findViewById(R.id.txt_chapter_title)));

        // After the removal, 24 favourites are left on the backend.
        Intent lesson = unfavouriteTheFirstRowsLesson(24);
        // Coming back from the lesson reloads every row seen so far: 24, with the other lesson
        // last.
        shadowOf(screen).receiveResult(lesson, Activity.RESULT_CANCELED, null);
        waitForRows(24);
        assertEquals("How a camera sees light", text(AppTestSupport.row(list, 23).findViewById(R.id.txt_chapter_title)));
    }

    @Test
    public void favoritesNextPageAfterTheReloadOfEverySeenRowAddsOnlyTheRowsAfterThem() throws Exception {
        // 65 favourites: the first page holds 20 and one scroll brings 40.
        for (int i = 0; i < 64; i++) {
            favorite("301", String.valueOf(900 + i));
        }
        favorite("310", "990");
        openTab(1, "course", 20);
        list.scrollBy(0, 100000);
        waitForRows(40);

        // 64 left on the backend after the removal.
        Intent lesson = unfavouriteTheFirstRowsLesson(64);
        shadowOf(screen).receiveResult(lesson, Activity.RESULT_CANCELED, null);
        // The reload leaves 60 rows. The next scroll must add only the 4 remaining ones, for 64
        // with none repeated.
        waitForRows(60);
        list.scrollBy(0, 100000);
        waitForRows(64);
        assertEquals("How a camera sees light", text(AppTestSupport.row(list, 63).findViewById(R.id.txt_chapter_title)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void favoritesAndHistoryRowsShowTheirActionIcon() throws Exception {
        // Native graphics, so drawing the window yields real pixels to check.
        favorite("301", "901");
        openTab(1, "course", 1);
        assertActionIconShows();
        openHistory(1);
        assertActionIconShows();
    }

    @Test
    public void historyLessonWithAPendingBeforeQuizOpensTheQuizFirst() throws Exception {
        synchronized (state) {
            // A pending before-quiz on lesson 310, so opening it from history starts the quiz
            // first.
            state.chapter("310").addProperty("before_quiz_id", "401");
        }
        watched("310");
        openHistory(2);
        tap(0, R.id.base_cardView);
        Intent quiz = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName() + " 401 310 4", quiz.getComponent().getClassName() + " "
                + quiz.getStringExtra("quiz_id") + " " + quiz.getStringExtra("target_id") + " " + quiz.getStringExtra("target_type"));
        // Passing the quiz opens the lesson's page detail in the same activity.
        shadowOf(screen).receiveResult(quiz, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.base_container);
        assertEquals(PageChapterDetailFragment.class, shown.getClass());
        assertEquals("310", shown.getArguments().getString("chapter_id"));
    }

    /** Adds 18 courses (21 in all) and opens the progress tab, scrolled on until its second page is in. */
    private void openProgressOnItsSecondPage() throws Exception {
        synchronized (state) {
            for (int i = 0; i < 18; i++) {
                // Copies of course 102, given ids 120 to 137.
                JsonObject course = state.course("102").deepCopy();
                course.addProperty("course_id", String.valueOf(120 + i));
                state.array("courses").add(course);
            }
        }
        // With rows 0 openTab does not wait, and the first page of 20 is awaited just below.
        openTab(1, "training", 0);
        waitForRows(20);
        list.scrollBy(0, 100000);
        // The 21st course in place of the load-more row that stands there until the page comes.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Row 20 must share row 0's view type, that is, be a course row.
                return list.getAdapter().getItemCount() == 21
                        && list.getAdapter().getItemViewType(20) == list.getAdapter().getItemViewType(0);
            }
        });
    }

    /**
     * Opens the first row's lesson, takes it out of the favourites there and waits until the
     * backend holds that many favourites; returns the lesson's intent.
     */
    private Intent unfavouriteTheFirstRowsLesson(final int favoritesLeft) throws Exception {
        AppTestSupport.row(list, 0).findViewById(R.id.base_cardView).performClick();
        Intent lesson = AppTestSupport.nextStartedActivity();
        // The lesson runs in its own base activity, built by hand from the started intent.
        final ByjiBase base = Robolectric.buildActivity(ByjiBase.class, lesson).setup().get();
        // Waits on other threads' work as well until the page detail is shown and its favourite
        // icon is enabled.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment page = base.getSupportFragmentManager().findFragmentById(R.id.base_container);
                return page instanceof PageChapterDetailFragment && page.getView() != null
                        && page.getView().findViewById(R.id.ic_favourite).isEnabled();
            }
        });
        base.findViewById(R.id.ic_favourite).performClick();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (state) {
                    return state.array("favorites").size() == favoritesLeft;
                }
            }
        });
        // Returned so the caller can deliver the lesson's result to the list's activity.
        return lesson;
    }

    /** From the launcher to the home screen of an app of that type, then the tab with its rows. */
    private void openTab(int tab, String appType, int rows) throws Exception {
        synchronized (state) {
            // Set before the home starts, since the app type decides what tab 1 shows.
            state.object("app_details").getAsJsonObject("appdetails").addProperty("app_type", appType);
        }
        // setup takes the home activity from create to visible.
        controller = Robolectric.buildActivity(MainActivity.class, AppTestSupport.startFromLauncher()).setup();
        screen = controller.get();
        // 200 ms of running before the tab is tapped.
        AppTestSupport.idleFor(200);
        ((BottomNavigationMenuView) ((BottomNavigationView) screen.findViewById(R.id.navigation)).getChildAt(0)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = (RecyclerView) screen.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recyclerView);
        // With rows 0 the caller does its own waiting.
        if (rows > 0) {
            waitForRows(rows);
        }
    }

    /** The account tab's "My history" row, then the screen it starts. */
    private void openHistory(int rows) throws Exception {
        screen = AppTestSupport.openHistoryFromHome().get();
        // The list is first fetched a quarter of a second after the screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        list = (RecyclerView) screen.getSupportFragmentManager().findFragmentById(R.id.base_container).getView().findViewById(R.id.recyclerView);
        waitForRows(rows);
    }

    /** A picture of the screen: the first row's action icon shows its colour on the header-coloured ground. */
    private void assertActionIconShows() {
        View root = screen.getWindow().getDecorView();
        // ARGB_8888, so each pixel compares exactly with a colour int.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        TextView icon = (TextView) list.getChildAt(0).findViewById(R.id.ic_action);
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        int ground = 0;
        int drawn = 0;
        // The middle of the round ground, where the icon is.
        for (int x = at[0] + icon.getWidth() / 4; x < at[0] + icon.getWidth() * 3 / 4; x++) {
            // Only the middle half on each axis is sampled. For a 40-pixel icon that is 10 to 29
            // both ways, 400 pixels.
            for (int y = at[1] + icon.getHeight() / 4; y < at[1] + icon.getHeight() * 3 / 4; y++) {
                // Counts opaque ground-coloured pixels, and separately pixels in the icon's text
                // colour.
                ground += picture.getPixel(x, y) == 0xFF3F51B5 ? 1 : 0;
                drawn += picture.getPixel(x, y) == icon.getCurrentTextColor() ? 1 : 0;
            }
        }
        // More than 100 ground pixels and more than 10 icon pixels: the glyph is drawn on top of
        // its ground.
        assertTrue("ground " + ground + ", icon " + drawn, ground > 100 && drawn > 10);
    }

    private void waitForRows(final int rows) throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, and at least min(rows, 3) rows must be laid out. A
                // list of 1 needs one child, and a list of 25 needs three.
                return list.getAdapter().getItemCount() == rows && list.getChildCount() >= Math.min(rows, 3);
            }
        });
    }

    private int requests() {
        synchronized (state) {
            int count = 0;
            for (String request : state.requestLog) {
                // Counts only the progress-list fetches in the backend's request log.
                count += request.equals("GET course_wise_my_progress_list") ? 1 : 0;
            }
            return count;
        }
    }

    private void tap(int row, int id) {
        // Rows are the list's laid-out children, so row means a position among those on screen.
        list.getChildAt(row).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> texts(int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i).findViewById(id)));
        }
        return texts;
    }

    /** The user watched the lesson after the seed's history. */
    private void watched(String chapterId) {
        JsonObject watch = new JsonObject();
        watch.addProperty("user_id", "1");
        watch.addProperty("chapter_video_id", chapterId);
        // Partly watched: 12000 of 30000.
        watch.addProperty("total_video_duration", "30000");
        watch.addProperty("watched_video_duration", "12000");
        synchronized (state) {
            state.array("history").add(watch);
        }
    }

    private void favorite(String chapterId, String favoriteId) {
        JsonObject favorite = new JsonObject();
        favorite.addProperty("user_id", "1");
        favorite.addProperty("chapter_video_id", chapterId);
        favorite.addProperty("favorite_id", favoriteId);
        synchronized (state) {
            state.array("favorites").add(favorite);
        }
    }

    private static void confirm(String message) {
        // Runs posted work so the alert exists, checks its message, then taps its positive button.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Course id, then section and chapter ids, each only if sent, joined with slashes.
        String ids = intent.getStringExtra("course_id") + (intent.hasExtra("section_id") ? "/" + intent.getStringExtra("section_id") : "")
                + (intent.hasExtra("chapter_id") ? "/" + intent.getStringExtra("chapter_id") : "");
        // The class name without its package, then redirectTo, then the ids, for example ByjiBase
        // pagechapterDetail 101/202/310.
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("redirectTo") + " " + ids;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
