/*
 * Robolectric tests of SearchActivity, opened from the home header by a signed-in user, against a
 * backend started per test. openSearch goes through MainActivity and builds the activity that the
 * tap starts. type() simulates a touch on the field, typing and the keyboard's search key, and
 * results() then waits for rows and reads their titles. One RecyclerView shows either results or
 * recent searches, so the helpers tell the two apart by adapter type and card view. Recent
 * searches are checked both on screen and as the JSON string that Session keeps, and started()
 * turns the intent a tapped result starts into one comparable string.
 */
package com.talranor.demo.search;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.R;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.search.adapter.SearchAdapter;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen a signed-in user opens from the home header: popular tags, typed search,
 * recent searches, paging and opening a result.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private BackendServer backend;
    private BackendState state;
    /**
     * Returned by the sign-in and kept so that tests can read the recent searches it stores.
     */
    private Session session;
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        session = AppTestSupport.signInPastPrompts(backend);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void popularTagFindsItsLessonsAndEachOpensByItsType() throws Exception {
        openSearch();
        ViewGroup tags = (ViewGroup) search.findViewById(R.id.fl_search_tags);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            shown.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("photography", "beginners", "composition", "homes"), shown);
        // Child 3 is the "homes" tag.
        tags.getChildAt(3).performClick();
        assertEquals(Arrays.asList("12 Maple Street, Springfield", "48 Oak Avenue, Springfield", "How to read a listing (page)"),
                results(3));
        row(0).performClick();
        // started() gives the activity's simple name, its redirect, the ids and how many chapters
        // were passed, which is all 3 results here.
        assertEquals("ByjiBase propertychapterDetail 102/203/311 of 3", started(AppTestSupport.nextStartedActivity()));
        row(2).performClick();
        assertEquals("ByjiBase pagechapterDetail 102/203/313 of 3", started(AppTestSupport.nextStartedActivity()));
        // "beginners" is a tag of one lesson only; another one names the word in its description
        tags.getChildAt(1).performClick();
        assertEquals(Collections.singletonList("How a camera sees light"), results(1));
        row(0).performClick();
        assertEquals("ByjiBase chapterDetail 101/201/301 of 1", started(AppTestSupport.nextStartedActivity()));
    }

    @Test
    public void typedSearchesAreKeptAsRecentSearchesToSearchAgainOrDelete() throws Exception {
        openSearch();
        type("light");
        assertEquals(Arrays.asList("How a camera sees light", "Soft light with one lamp"), results(2));
        type("shutter");
        assertEquals(Arrays.asList("How a camera sees light", "Shutter speed explained (YouTube)"), results(2));
        // Recent searches are stored newest first as a JSON array of strings.
        assertEquals("[\"shutter\",\"light\"]", session.getSerchResults());

        // Touching the field swaps the results for the recent searches in the same list.
        touchField();
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_lablecontainer_recentsearch).getVisibility());
        assertEquals(Arrays.asList("shutter", "light"), recentSearches());
        // Row 1 is "light", the older search; tapping its text runs that search again.
        row(1).findViewById(R.id.txt_search_item).performClick();
        assertEquals(Arrays.asList("How a camera sees light", "Soft light with one lamp"), results(2));

        touchField();
        // Deletes "shutter", the newest search, from the screen and from the session.
        row(0).findViewById(R.id.icon_serach_delete).performClick();
        AppTestSupport.idle();
        assertEquals(Collections.singletonList("light"), recentSearches());
        assertEquals("[\"light\"]", session.getSerchResults());
    }

    @Test
    public void searchWithoutResultsSaysSo() throws Exception {
        openSearch();
        type("zebra");
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.findViewById(R.id.rlv_no_search).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("No results", text(R.id.tv_no_search));
        assertEquals("Try another search term.", text(R.id.txt_noSearch));
        // The results list is hidden while the no-results view is visible.
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        addTripodTips();
        openSearch();
        type("tripod");
        // The returned titles are not needed; the call only waits until results are shown.
        results(5);
        // The first page holds 20 of the 25 matches.
        assertEquals(20, list().getAdapter().getItemCount());
        // Position 19 is the last row of the first page; reaching it loads the remaining 5.
        scrollToTheSecondPage();
        // Position 24 is the last of the 25 rows, the copy titled "Tripod tip 25".
        list().scrollToPosition(24);
        AppTestSupport.idle();
        assertEquals("Tripod tip 25", ((TextView) list().getLayoutManager().findViewByPosition(24)
                .findViewById(R.id.txt_chapter_title)).getText().toString());
    }

    @Test
    public void aNewSearchAfterLoadingMoreShowsItsFirstResults() throws Exception {
        addTripodTips();
        openSearch();
        type("tripod");
        results(5);
        scrollToTheSecondPage();
        type("shutter");
        // After paging, the new search must replace the 25 rows with its own two instead of adding
        // to them.
        assertEquals(Arrays.asList("How a camera sees light", "Shutter speed explained (YouTube)"), results(2));
    }

    @Test
    public void searchingTheSameTermAgainKeepsItsRecentSearch() throws Exception {
        openSearch();
        type("light");
        results(2);
        ((EditText) search.findViewById(R.id.et_search_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        results(2);
        // Searching the same term again leaves a single entry.
        assertEquals("[\"light\"]", session.getSerchResults());
        touchField();
        assertEquals(Collections.singletonList("light"), recentSearches());
    }

    @Test
    public void pendingBeforeQuizComesBeforeTheResult() throws Exception {
        synchronized (state) {
            // Chapter 314 gets a quiz that must be passed first.
            state.chapter("314").addProperty("before_quiz_id", "401");
        }
        openSearch();
        type("lamp");
        results(1);
        row(0).performClick();
        Intent quiz = AppTestSupport.nextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        // The quiz is for 401 and targets chapter 314 with target_type "4".
        assertEquals("401 314 4", quiz.getStringExtra("quiz_id") + " " + quiz.getStringExtra("target_id") + " "
                + quiz.getStringExtra("target_type"));
        // The result is sent back to the search screen, which then starts the chapter.
        shadowOf(search).receiveResult(quiz, Activity.RESULT_OK, null);
        assertEquals("ByjiBase chapterDetail 103/204/314 of 1", started(AppTestSupport.nextStartedActivity()));
    }

    /** Adds 25 chapters titled "Tripod tip 1" to "Tripod tip 25": two pages of results. */
    private void addTripodTips() {
        synchronized (state) {
            for (int i = 0; i < 25; i++) {
                // A deep copy, so each added chapter is its own object and changing one leaves 314
                // untouched.
                JsonObject chapter = state.chapter("314").deepCopy();
                // Gives each copy its own id, 900 to 924.
                chapter.addProperty("chapter_video_id", String.valueOf(900 + i));
                chapter.addProperty("title", "Tripod tip " + (i + 1));
                state.array("chapters").add(chapter);
            }
        }
    }

    /** Scrolls to the end of the first page and waits for the second page's rows. */
    private void scrollToTheSecondPage() throws Exception {
        list().scrollToPosition(19);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 25 = the 20 rows of the first page plus the 5 that remain.
                return list().getAdapter().getItemCount() == 25;
            }
        });
    }

    /** Starts the app as a signed-in user and taps the search in the home header. */
    private void openSearch() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class, AppTestSupport.startFromLauncher()).setup().get();
        home.findViewById(R.id.iv_search).performClick();
        search = Robolectric.buildActivity(SearchActivity.class, AppTestSupport.nextStartedActivity()).setup().get();
    }

    /** Touches the search field, types the text and presses the keyboard's search key. */
    private void type(String text) {
        touchField();
        EditText field = (EditText) search.findViewById(R.id.et_search_search);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void touchField() {
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN at (10, 10) within the field, with no meta keys.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        View field = search.findViewById(R.id.et_search_search);
        field.dispatchTouchEvent(down);
        // Robolectric's activity reports only a focus set on its shadow; on a device it is the
        // field the touch focused
        shadowOf(search).setCurrentFocus(field.findFocus());
        AppTestSupport.idle();
    }

    /** Waits for that many result rows and returns their titles. */
    private List<String> results(final int count) throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Adapter rows from a SearchAdapter do not count as results. At least count
                // children are awaited, capped at three, so results(5) passes once three rows are
                // attached.
                return list().isShown() && list().getAdapter() != null
                        && !(list().getAdapter() instanceof SearchAdapter)
                        && list().getChildCount() >= Math.min(count, 3);
            }
        });
        List<String> titles = new ArrayList<String>();
        // Reads only the attached children, so the list can be shorter than the adapter's item
        // count.
        for (int i = 0; i < list().getChildCount(); i++) {
            titles.add(((TextView) row(i).findViewById(R.id.txt_chapter_title)).getText().toString());
        }
        return titles;
    }

    private List<String> recentSearches() {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list().getChildCount(); i++) {
            texts.add(((TextView) row(i).findViewById(R.id.txt_search_item)).getText().toString());
        }
        return texts;
    }

    private RecyclerView list() {
        return (RecyclerView) search.findViewById(R.id.recyclerView);
    }

    /** A result's card, or a recent search's row. */
    private View row(int i) {
        View row = list().getChildAt(i);
        View card = row.findViewById(R.id.base_cardView);
        // Result rows contain a card whose click opens the result; recent-search rows have no card
        // and are used as they are.
        return card != null ? card : row;
    }

    private String text(int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    private static String started(Intent intent) {
        // The regex drops everything up to the last dot, so ".search.SearchActivity" gives
        // "SearchActivity". It fails if the intent has no "chapters" extra.
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("redirectTo") + " "
                + intent.getStringExtra("course_id") + "/" + intent.getStringExtra("section_id") + "/"
                + intent.getStringExtra("chapter_id") + " of " + intent.getParcelableArrayListExtra("chapters").size();
    }
}
