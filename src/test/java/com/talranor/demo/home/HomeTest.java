/*
 * Robolectric tests that drive MainActivity against a backend started fresh for each test. Each
 * test edits the backend's state while holding its lock, then calls openHome, and reads the tab
 * titles, the shown fragment with its header, started intents, toasts and view visibility.
 * openHome starts from the launcher and waits until the Courses list has rows, and tab, screen and
 * current switch and read the topmost fragment. Data loads asynchronously, so waits go through
 * AppTestSupport.idleUntil or idleFor rather than fixed assertions.
 */
package com.talranor.demo.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.R;
import com.talranor.demo.course.CourseFragment;
import com.talranor.demo.courseintro.CourseIntroActivity;
import com.talranor.demo.fcmpush.ByjiFirebaseMessagingService;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.search.SearchActivity;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen (MainActivity) a signed-in user reaches from the launcher: the tabs built from
 * the app details, the header, back, the reload after a language change, the Today list, the
 * points button and the notification badge.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Created in setUp and stopped in tearDown, so no test sees another's edits; every write the
     * tests make to state holds its monitor.
     */
    private BackendServer backend;
    private BackendState state;
    private Session session;
    /**
     * Reassigned by each openHome; kept so the reload test can hand a new intent to the same
     * running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity home;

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
    public void tabsFromTheAppDetailsEachOpenTheirScreen() throws Exception {
        openHome();
        // The fifth title comes from the signed-in user, yet the screen it opens is headed My
        // account, as the loop below shows.
        assertEquals(Arrays.asList("Today", "My favorites", "Courses", "Notifications", "Lena"), tabTitles());
        // Courses, at index 2 of the default five tabs, is the screen home lands on.
        assertEquals("CourseFragment Courses", screen());
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            tab(i);
            opened.add(screen());
        }
        assertEquals(Arrays.asList("TodayFragment Today", "FavoritesFragment My favorites", "CourseFragment Courses",
                "NotificationFragment Notifications", "MenuFragment My account"), opened);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutTodayAndOptionalTabThreeTabsAndBackGoesToCourses() throws Exception {
        // With both the today feature and favorites off, the first two tabs vanish, so indices
        // shift: 1 is Notifications and 2 is the account screen.
        appDetails("general_settings", "is_hot_updates_feature_display", "0");
        appDetails("app_settings", "favorites", "0");
        openHome();
        assertEquals(Arrays.asList("Courses", "Notifications", "Lena"), tabTitles());
        tab(1);
        assertEquals("NotificationFragment Notifications", screen());
        tab(2);
        assertEquals("MenuFragment My account", screen());
        // Back from any tab other than Courses returns to Courses instead of finishing.
        home.onBackPressed();
        assertEquals("CourseFragment Courses", screen());
    }

    @Test
    public void backReturnsToCoursesThenASecondBackWithinTwoSecondsLeaves() throws Exception {
        openHome();
        tab(3);
        home.onBackPressed();
        assertEquals("CourseFragment Courses", screen());
        // The first back on Courses only shows the toast; the third press comes with no time
        // passing, so it falls inside the window and finishes the activity.
        home.onBackPressed();
        assertEquals("Please press BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void headerOpensIntroSearchAndRedeem() throws Exception {
        openHome();
        waitForPoints();
        // The learner's seeded points; because they are above zero the count label below is
        // visible, unlike the next test.
        assertEquals(120, session.getGamificationPoint());
        View points = home.findViewById(R.id.frameLayout);
        assertEquals(View.VISIBLE, points.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lblNotifyCount).getVisibility());
        points.performClick();
        assertEquals("ByjiBase redeemHome", started(AppTestSupport.nextStartedActivity()));

        tab(0);
        // The points button is shown only on the Courses tab; on Today the header offers the
        // author picture and search instead.
        assertEquals(View.GONE, points.getVisibility());
        home.findViewById(R.id.iv_author_pic).performClick();
        assertEquals(CourseIntroActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.iv_search).performClick();
        assertEquals(SearchActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pointsButtonNeedsGamificationOnAndShowsPointsOnlyAboveZero() throws Exception {
        // Zero points keeps the button but hides its count label, set as INVISIBLE rather than
        // GONE.
        synchronized (state) {
            state.findUserByEmail(AppTestSupport.LEARNER).points = 0;
        }
        openHome();
        waitForPoints();
        assertEquals(View.VISIBLE, home.findViewById(R.id.frameLayout).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.lblNotifyCount).getVisibility());

        synchronized (state) {
            // Turning gamification off needs a second openHome; the wait below holds until the
            // session has stored the refetched data containing "N".
            state.object("gamification").addProperty("gamification_enabled", "N");
        }
        openHome();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.getGamificationData().contains("\"N\"");
            }
        });
        assertEquals(View.GONE, home.findViewById(R.id.frameLayout).getVisibility());
    }

    @Test
    public void reloadAfterALanguageChangeRetitlesTheTabsAndShowsCourses() throws Exception {
        openHome();
        tab(0);
        synchronized (state) {
            // Replaces the session's localization with the German set before the reload, which
            // retitles every tab except the one taken from the user's name.
            session.setLocalizationData(state.localization("de").toString());
        }
        // A reload intent returns to Courses even though Today was selected just before.
        controller.newIntent(new Intent(home, MainActivity.class).putExtra("reload", true));
        AppTestSupport.idleFor(200);
        assertEquals(Arrays.asList("Heute", "Meine Favoriten", "Kurse", "Mitteilungen", "Lena"), tabTitles());
        assertEquals("CourseFragment Kurse", screen());
    }

    @Test
    public void todayListsLessonsWatchedTodayAndOpensEachByItsType() throws Exception {
        // Three lessons of three types; the rows come out in reverse order of insertion, 311, 310,
        // then 301.
        watchedToday("301");
        watchedToday("310");
        watchedToday("311");
        openHome();
        RecyclerView list = todayList();
        assertEquals(Arrays.asList("12 Maple Street, Springfield", "Composition cheat sheet (page)", "How a camera sees light"),
                rowTitles(list));
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).findViewById(R.id.base_cardView).performClick();
            opened.add(started(AppTestSupport.nextStartedActivity()));
        }
        // Each lesson type opens with its own redirectTo (property, page, plain chapter), followed
        // by its course, section and chapter ids.
        assertEquals(Arrays.asList("ByjiBase propertychapterDetail 102/203/311", "ByjiBase pagechapterDetail 101/202/310",
                "ByjiBase chapterDetail 101/201/301"), opened);
    }

    @Test
    public void pendingBeforeQuizComesFirstThenTheLesson() throws Exception {
        synchronized (state) {
            // A pending before quiz makes the card open QuizActivity first, with the chapter as
            // its target and target_type 4.
            state.chapter("310").addProperty("before_quiz_id", "401");
        }
        watchedToday("310");
        openHome();
        todayList().getChildAt(0).findViewById(R.id.base_cardView).performClick();
        Intent quiz = AppTestSupport.nextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("401 310 4", quiz.getStringExtra("quiz_id") + " " + quiz.getStringExtra("target_id") + " "
                + quiz.getStringExtra("target_type"));
        // Only after RESULT_OK reaches home's activity result does the lesson itself start.
        shadowOf(home).receiveResult(quiz, Activity.RESULT_OK, null);
        assertEquals("ByjiBase pagechapterDetail 101/202/310", started(AppTestSupport.nextStartedActivity()));
    }

    @Test
    public void emptyTodayLeadsToTheCourses() throws Exception {
        openHome();
        tab(0);
        // The view is captured once, before waiting; with no history the empty layout appears.
        final View today = current().getView();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return today.findViewById(R.id.rl_course_nodata).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Nothing new today", text(today, R.id.tv_no_search));
        assertEquals("Lessons you watch today appear here.", text(today, R.id.txt_noSearch));
        assertEquals("View courses", text(today, R.id.btn_course_viewcategory));
        today.findViewById(R.id.btn_course_viewcategory).performClick();
        // The button's switch to Courses is posted, so the looper must run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CourseFragment Courses", screen());
        // The button also checks the Courses item in the bottom bar, not only the shown fragment.
        assertTrue(navigation().getMenu().getItem(2).isChecked());
    }

    @Test
    public void trainingAppHasMyProgressAndPushedUnreadCountMarksNotifications() throws Exception {
        // A training app shows My progress in the second slot even with favorites off, so there
        // are still five tabs.
        appDetails("appdetails", "app_type", "training");
        appDetails("app_settings", "favorites", "0");
        synchronized (state) {
            JsonArray opened = new JsonArray();
            opened.add("1");
            // Marking 503 opened and handing 502 to another user narrows the learner's
            // notifications so the badge count awaited below is 1.
            state.find("notifications", "id", "503").add("opened_by", opened);
            state.find("notifications", "id", "502").addProperty("user_id", "2");
        }
        openHome();
        assertEquals(Arrays.asList("Today", "My progress", "Courses", "Notifications", "Lena"), tabTitles());
        assertNull(home.findViewById(R.id.notifications_badge));

        // An empty push message is enough to start the count refresh.
        Robolectric.setupService(ByjiFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(new Bundle()));
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(session.getBAdgeCount());
            }
        });
        // Child 0 of the bar is its menu view; item 3 is Notifications, and only it carries the
        // badge.
        ViewGroup tabs = (ViewGroup) navigation().getChildAt(0);
        View badge = tabs.getChildAt(3).findViewById(R.id.notifications_badge);
        assertTrue(badge != null && badge.isShown());
        assertNull(tabs.getChildAt(2).findViewById(R.id.notifications_badge));
        tab(1);
        assertEquals("MyProgressFragment My progress", screen());
    }

    /**
     * Starts the app from the launcher as a signed-in user and opens the home screen it goes to,
     * once the course list has come.
     */
    private void openHome() throws Exception {
        // startFromLauncher returns the intent the launcher screen started; for this signed-in
        // user past the prompts it must be MainActivity.
        Intent next = AppTestSupport.startFromLauncher();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        home = controller.get();
        // Tests start only once the Courses fragment is on top with at least one row, so the app
        // details and courses have loaded.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return current() instanceof CourseFragment
                        && ((RecyclerView) current().getView().findViewById(R.id.recyclerView)).getChildCount() > 0;
            }
        });
    }

    /**
     * Switches to Today and waits for rows, which arrive only after the history request answers.
     */
    private RecyclerView todayList() throws Exception {
        tab(0);
        final RecyclerView list = (RecyclerView) current().getView().findViewById(R.id.recyclerView);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        return list;
    }

    /**
     * A non-empty gamification entry in the session means the points request has finished and the
     * header has been updated.
     */
    private void waitForPoints() throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !session.getGamificationData().isEmpty();
            }
        });
    }

    /** Records that the user watched the lesson a minute ago, as videos_watched_history does. */
    private void watchedToday(String chapterId) {
        // The date is local time a minute ago, written with a 12-hour clock and an English AM/PM
        // marker, so it counts as watched today.
        JsonObject watch = new JsonObject();
        watch.addProperty("user_id", "1");
        watch.addProperty("chapter_video_id", chapterId);
        watch.addProperty("date", new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - 60000)));
        watch.addProperty("time_zone", "+00:00");
        watch.addProperty("total_video_duration", "30000");
        watch.addProperty("watched_video_duration", "12000");
        synchronized (state) {
            state.array("history").add(watch);
        }
    }

    /**
     * The named group must already exist in app_details, or getAsJsonObject returns null and the
     * call fails.
     */
    private void appDetails(String group, String name, String value) {
        synchronized (state) {
            state.object("app_details").getAsJsonObject(group).addProperty(name, value);
        }
    }

    private BottomNavigationView navigation() {
        return (BottomNavigationView) home.findViewById(R.id.navigation);
    }

    private List<String> tabTitles() {
        Menu menu = navigation().getMenu();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /**
     * Clicks the item view at that position in the menu view, then runs the looper so the fragment
     * transaction commits.
     */
    private void tab(int position) {
        ((BottomNavigationMenuView) navigation().getChildAt(0)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab shown last (tabs are added over each other) and the header title. */
    private String screen() {
        shadowOf(Looper.getMainLooper()).idle();
        return current().getClass().getSimpleName() + " " + text(home, R.id.tv_home_title);
    }

    /**
     * The last fragment added is the one on top; null when the manager holds none.
     */
    private Fragment current() {
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    private static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.txt_chapter_title));
        }
        return titles;
    }

    /**
     * Strips the package from the class name; an intent with chapter_id gives, for example,
     * "ByjiBase chapterDetail 101/201/301", and one without gives only the class and redirectTo,
     * as in "ByjiBase redeemHome".
     */
    private static String started(Intent intent) {
        String ids = intent.hasExtra("chapter_id") ? " " + intent.getStringExtra("course_id") + "/"
                + intent.getStringExtra("section_id") + "/" + intent.getStringExtra("chapter_id") : "";
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("redirectTo") + ids;
    }

    /**
     * The parent must be an Activity or a View, and the found view a TextView, or a
     * ClassCastException is thrown.
     */
    private static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
