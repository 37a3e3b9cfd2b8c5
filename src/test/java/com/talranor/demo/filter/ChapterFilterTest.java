/*
 * Drives the property filter screen opened from a course's property list, against a test backend,
 * and checks the list, its title and the backend's saved filters after each button. setUp signs
 * in, opens the course from home and waits for its three rows, so every test starts from the
 * unfiltered list. The filter activity is built by hand from the intent the list starts
 * (openFilter), and its result is handed back by hand (returnToTheList). Each Find or Go therefore
 * sits between these two calls, in that order. Saved filters are the backend state's
 * property_search_filters array, touched only while holding the state's lock.
 */
package com.talranor.demo.filter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The property filter (ChapterFilter) of a property course's list (ChapterFragment), as a
 * signed-in user opens it from the Courses tab: Find saves the filter and the list shows the
 * matching properties of every section, Go searches by zip code only, Reset forgets the filter.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterFilterTest {

    private BackendServer backend;
    private BackendState state;
    /**
     * The signed-in session. Tests rewrite its course data, or sign its token out on the backend.
     */
    private Session session;
    private ByjiBase base;
    /**
     * The intent the list started for the filter, kept so the result can be delivered back against
     * that same request.
     */
    private Intent request;
    /**
     * The filter activity built from request. It is replaced on each openFilter.
     */
    private ChapterFilter filter;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        session = AppTestSupport.signInPastPrompts(backend);
        // The homes course holds only its properties: the tap opens their list.
        base = AppTestSupport.openCourseFromHome(2).get();
        // Two properties and one page row, in this order, before any filter is applied.
        waitForTitles("12 Maple Street, Springfield", "48 Oak Avenue, Springfield", "How to read a listing (page)");
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void findSavesTheFilterAndTheListShowsTheMatchingPropertiesOneOfWhichOpens() throws Exception {
        // The toolbar shows the course type and the title view shows the course name, with no
        // filter text yet.
        assertEquals("properties Homes in Springfield", base.getBaseToolbar().getTitle() + " " + title());
        openFilter();
        spinner(R.id.sp_beds).setSelection(2);
        spinner(R.id.sp_property).setSelection(3);
        spinner(R.id.sp_property_status).setSelection(2);
        filter.findViewById(R.id.btn_find).performClick();
        returnToTheList();
        synchronized (state) {
            JsonObject saved = state.array("property_search_filters").get(0).getAsJsonObject();
            // Worked example: beds at position 2 saves as 2, and baths left alone saves as 0. Type
            // position 3 saves as townhouse, and status position 2 as pending. Sort and order stay
            // at pricing desc, and is_global is 1.
            assertEquals("2 0 townhouse pending pricing desc 1", saved.get("beds").getAsString() + " " + saved.get("baths").getAsString()
                    + " " + saved.get("ptype").getAsString() + " " + saved.get("pstatus").getAsString() + " "
                    + saved.get("sort").getAsString() + " " + saved.get("order").getAsString() + " " + saved.get("is_global").getAsString());
        }
        // Only the second property matches. The page row is gone as well.
        waitForTitles("48 Oak Avenue, Springfield");
        // The title spells out the shown labels rather than the saved values, so townhouse appears
        // as Town house.
        assertEquals("All properties \nFilter by: 2 Beds, Town house, Pending", title());
        // Tapping the row's card swaps the container to the property detail, tagged
        // propertychapterDetail and given chapter id 312.
        list().getChildAt(0).findViewById(R.id.base_cardView).performClick();
        // The fragment change is posted, so the looper runs it before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = base.getSupportFragmentManager().findFragmentById(R.id.base_container);
        assertEquals("propertychapterDetail 312", detail.getTag() + " " + detail.getArguments().getString("chapter_id"));
    }

    @Test
    public void goSearchesAllPropertiesByZipCodeOnlyAndNeedsOne() throws Exception {
        openFilter();
        // Go with an empty zip field shows a snackbar and leaves the screen open.
        filter.findViewById(R.id.btn_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter the details.", text(filter.getWindow().getDecorView().findViewById(R.id.snackbar_text)));
        ((TextView) filter.findViewById(R.id.et_ZipOrCity)).setText("62701");
        filter.findViewById(R.id.btn_go).performClick();
        returnToTheList();
        waitForTitles("12 Maple Street, Springfield", "48 Oak Avenue, Springfield");
        // Both properties match the zip code, and the page row is dropped.
        assertEquals("All properties \nFilter by: 62701 (ZIP code or address)", title());
        synchronized (state) {
            // Go searches without saving anything, so the backend's filter list stays empty.
            assertEquals(0, state.array("property_search_filters").size());
        }
    }

    @Test
    public void afterResetFindShowsTheUnfilteredListAgain() throws Exception {
        openFilter();
        // A type is picked and then cleared by Reset.
        spinner(R.id.sp_property).setSelection(2);
        reset();
        // After the reset, Find narrows nothing, so all three rows come back, the page row
        // included.
        filter.findViewById(R.id.btn_find).performClick();
        returnToTheList();
        waitForTitles("12 Maple Street, Springfield", "48 Oak Avenue, Springfield", "How to read a listing (page)");
    }

    @Test
    public void theSavedFilterShowsAndResetClearsItHereAndOnTheBackendOrEndsAnExpiredSession() throws Exception {
        saveAFilter();
        openFilter();
        // Spinner positions the saved filter maps to: beds 3, baths 2, condo at type position 2,
        // sold at status position 3, and size sort at position 1.
        assertEquals(Arrays.asList(3, 2, 2, 3, 1), selections());
        // The caps show as amounts with a plus: pmax 500000 becomes 500,000+ and sqftmax 2000
        // becomes 2,000+.
        assertEquals("500,000+ 2,000+", text(filter.findViewById(R.id.et_priceselected)) + " " + text(filter.findViewById(R.id.et_sqftselected)));

        reset();
        // Reset puts every spinner back on its first entry and empties the price field.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0), selections());
        assertEquals("", text(filter.findViewById(R.id.et_priceselected)));
        // Reset also deletes the saved filter on the backend. This waits, running the looper,
        // until the array is empty.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (state) {
                    return state.array("property_search_filters").size() == 0;
                }
            }
        });

        synchronized (state) {
            // With the token signed out on the backend, the next reset's request meets an ended
            // session.
            state.signOut(session.getUserAccessToken());
        }
        reset();
        // The sign-out alert, not the progress dialog of the request.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                // getMessage gives a CharSequence, and String.valueOf turns it into a String so
                // equals can compare it.
                return shown != null && "Your session has ended. Please sign in again.".equals(String.valueOf(shadowOf(shown).getMessage()));
            }
        });
    }

    @Test
    public void findKeepsTheOrderOfTheSavedSortField() throws Exception {
        saveAFilter();
        openFilter();
        // Runs pending looper work so the spinners hold the saved filter's choices before Find
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        filter.findViewById(R.id.btn_find).performClick();
        returnToTheList();
        synchronized (state) {
            JsonObject found = state.array("property_search_filters").get(0).getAsJsonObject();
            // The saved size-ascending sort comes back as sqft asc, not the pricing desc that a
            // fresh filter sends.
            assertEquals("sqft asc", found.get("sort").getAsString() + " " + found.get("order").getAsString());
        }
    }

    @Test
    public void withoutTheCoursesTypeAndStatusListsTheSavedFilterLoadsAndFindSendsTheLabelsTheSpinnersShow() throws Exception {
        JsonObject course = new JsonParser().parse(session.getCourseData()).getAsJsonObject();
        // Both lists are removed from the stored course data, so the type and status spinners are
        // built without them.
        course.remove("property_types_list");
        course.remove("property_status_list");
        session.setCourseData(course.toString());
        saveAFilter();
        openFilter();
        // Picks position 2 of the type spinner.
        spinner(R.id.sp_property).setSelection(2);
        filter.findViewById(R.id.btn_find).performClick();
        returnToTheList();
        synchronized (state) {
            JsonObject found = state.array("property_search_filters").get(0).getAsJsonObject();
            // The type is sent as the label shown (Condo), the status is empty, and the sort stays
            // sqft. The empty status makes the double space in the joined string.
            assertEquals("Condo  sqft", found.get("ptype").getAsString() + " " + found.get("pstatus").getAsString()
                    + " " + found.get("sort").getAsString());
        }
    }

    /**
     * The learner's saved filter on the backend: 3 beds, 2 baths, a sold condo, price and size
     * caps, sorted by size ascending.
     */
    private void saveAFilter() {
        JsonObject saved = new JsonObject();
        saved.addProperty("user_id", "1");
        for (String[] field : new String[][]{{"beds", "3"}, {"baths", "2"}, {"ptype", "condo"}, {"pstatus", "sold"},
                {"pmax", "500000"}, {"sqftmax", "2000"}, {"sort", "sqft"}, {"order", "asc"}}) {
            saved.addProperty(field[0], field[1]);
        }
        synchronized (state) {
            // Added before openFilter, so the screen finds this filter when it loads.
            state.array("property_search_filters").add(saved);
        }
    }

    /** Taps the filter icon of the list and opens the filter screen it asks for, once it has loaded. */
    private void openFilter() throws Exception {
        // The list fragment's filter icon starts the filter activity. Robolectric records the
        // intent rather than launching it.
        base.getSupportFragmentManager().findFragmentById(R.id.base_container).getView().findViewById(R.id.ic_filter).performClick();
        request = AppTestSupport.nextStartedActivity();
        assertEquals(ChapterFilter.class.getName(), request.getComponent().getClassName());
        // setup takes the activity through create, start and resume to visible.
        filter = Robolectric.buildActivity(ChapterFilter.class, request).setup().get();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The sort spinner's listener is the sign, used here, that the screen has finished
                // loading.
                return spinner(R.id.sp_property_sort).getOnItemSelectedListener() != null;
            }
        });
    }

    /** Waits for the filter screen to close and hands its result to the list. */
    private void returnToTheList() throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Find and Go finish the activity once their work is done, and isFinishing then
                // turns true.
                return filter.isFinishing();
            }
        });
        // Hands the result code and intent to the list's activity, matched to the original
        // request, as the platform would on return.
        shadowOf(base).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    /**
     * Reset is the toolbar item's action view, so it is triggered by a click on that view rather
     * than a menu selection. Idling before lets the menu build, and idling after runs what the
     * click posts.
     */
    private void reset() {
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.widget.Toolbar) filter.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_reset)
                .getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Beds, baths, property type, status and sort, as chosen in their spinners. */
    private List<Integer> selections() {
        List<Integer> chosen = new ArrayList<Integer>();
        for (int id : new int[]{R.id.sp_beds, R.id.sp_baths, R.id.sp_property, R.id.sp_property_status, R.id.sp_property_sort}) {
            chosen.add(spinner(id).getSelectedItemPosition());
        }
        return chosen;
    }

    private Spinner spinner(int id) {
        return (Spinner) filter.findViewById(id);
    }

    private RecyclerView list() {
        return (RecyclerView) base.getSupportFragmentManager().findFragmentById(R.id.base_container).getView().findViewById(R.id.recyclerView);
    }

    private String title() {
        return text(base.findViewById(R.id.course_title));
    }

    /** Runs the main looper, moving the clock (the list loads half a second after it opens), until the rows have these titles. */
    private void waitForTitles(String... titles) throws Exception {
        List<String> wanted = Arrays.asList(titles);
        List<String> shown = null;
        // At most 200 rounds, each of 100 ms of looper time plus a 50 ms real sleep: 20 s of
        // simulated time in all. The sleep gives backend replies on other threads time to arrive.
        for (int i = 0; i < 200 && !wanted.equals(shown); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            // Rebuilt each round from the rows laid out at that moment. After the last round the
            // assert compares whatever was shown.
            shown = new ArrayList<String>();
            RecyclerView list = list();
            for (int row = 0; row < list.getChildCount(); row++) {
                shown.add(text(list.getChildAt(row).findViewById(R.id.txt_chapter_title)));
            }
        }
        assertEquals(wanted, shown);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
