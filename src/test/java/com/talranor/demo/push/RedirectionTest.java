/*
 * Checks where taps on pushed and listed notifications lead. Each push case builds an FCM message
 * carrying only a screen id and fires the first posted notification's content intent. It then
 * clears the manager and builds the started activity to see which fragment it shows. The
 * saved-filter case writes a filter and a notification straight into BackendState, opens home's
 * notification tab, clicks that row, and checks the chapter list it opens. The config swaps in the
 * PlainTabShadows classes for the tab host and tab spec.
 */
package com.talranor.demo.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.chapter.ChapterFragment;
import com.talranor.demo.course.CourseFragment;
import com.talranor.demo.fcmpush.ByjiFirebaseMessagingService;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.invitefriends.InviteFriends;
import com.talranor.demo.notification.NotificationFragment;
import com.talranor.demo.redeem.RedeemHome;
import com.talranor.demo.session.Session;
import com.talranor.demo.setting.SettingFragment;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.support.PlainTabShadows;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Where a notification's tap leads for the screen ids 7, 21, 27, 33 and 34 (a push message as
 * the system delivers it), and a notification of a saved property filter: the chapter list kept
 * to that filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = {PlainTabShadows.PlainTabHost.class, PlainTabShadows.PlainTabSpec.class})
public class RedirectionTest {

    // Backend, its data and the signed-in session, replaced for every test by setUp and stopped by
    // tearDown.
    private BackendServer backend;
    private BackendState state;
    private Session session;

    @Before
    public void setUp() throws Exception {
        // The backend must be up before signInPastPrompts signs in against it.
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        session = AppTestSupport.signInPastPrompts(backend);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void pushesForSettingsInvitesAndPointsHistoryOpenThoseScreens() throws Exception {
        AppTestSupport.startFromLauncher();
        // Each row holds a screen id, the expected redirectTo and the fragment class expected in
        // base_container; tracking ids become 9521, 9527 and 9534.
        Object[][] screens = {{"21", "appSetting", SettingFragment.class}, {"27", "inviteFriends", InviteFriends.class},
                {"34", "redeemHome", RedeemHome.class}};
        // Declared outside the loop so the tab check after it can use the activity built for the
        // last row, screen 34.
        ByjiBase base = null;
        for (Object[] screen : screens) {
            // tapPush cancels all notifications after each tap, so every pass reads its own
            // notification at index 0.
            Intent opened = tapPush((String) screen[0]);
            assertEquals(ByjiBase.class.getName(), opened.getComponent().getClassName());
            assertEquals(screen[1] + " #95" + screen[0], opened.getStringExtra("redirectTo") + " #" + opened.getStringExtra("notification_id"));
            base = Robolectric.buildActivity(ByjiBase.class, opened).setup().get();
            // Idling the main looper for 300 ms lets queued work, such as fragment transactions,
            // run before base_container is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Fragment shown = base.getSupportFragmentManager().findFragmentById(R.id.base_container);
            assertEquals(screen[2], shown.getClass());
        }
        // Screen 34 (the last) opens the points screen on its history tab.
        assertEquals(1, ((FragmentTabHost) base.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void pushesForCoursesAndNotificationsOpenHomeOnThatTab() throws Exception {
        AppTestSupport.startFromLauncher();
        // Screen 7 must start MainActivity with redirectTo "course" and show CourseFragment;
        // screen 33 must start it with "notification" and show NotificationFragment.
        assertEquals(CourseFragment.class, homeTab(tapPush("7"), "course"));
        assertEquals(NotificationFragment.class, homeTab(tapPush("33"), "notification"));
    }

    @Test
    public void aSavedFilterNotificationOpensTheChapterListKeptToThatFilter() throws Exception {
        // Additions are made while holding the state lock, as every other access in these tests
        // is.
        synchronized (state) {
            JsonObject saved = new JsonObject();
            // Filter "1-77" belongs to the learner; of its fields, beds 3 is what the chapter list
            // is expected to keep, per the titles assertion below.
            for (String[] field : new String[][]{{"user_id", state.findUserByEmail(AppTestSupport.LEARNER).id}, {"id", "1-77"},
                    {"beds", "3"}, {"baths", "0"}, {"ptype", ""}, {"pstatus", ""}, {"pmin", "0"}, {"pmax", ""}, {"sort", "pricing"},
                    {"order", "desc"}, {"is_global", "1"}}) {
                saved.addProperty(field[0], field[1]);
            }
            state.array("property_search_filters").add(saved);
            // deepCopy makes 504 a separate object that keeps 502's other fields, so changing it
            // leaves 502 as stored.
            JsonObject news = state.find("notifications", "id", "502").deepCopy();
            news.addProperty("id", "504");
            news.addProperty("notification", "Homes with 3 beds for you");
            // is_section_hide 0 together with property_search_filter "Y" is expected to redirect
            // to the chapter list rather than a section.
            news.addProperty("is_section_hide", "0");
            news.addProperty("property_search_filter", "Y");
            news.addProperty("property_filter_id", "1-77");
            state.array("notifications").add(news);
        }
        // startFromLauncher returns the intent it leads to, which is used to build home.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, AppTestSupport.startFromLauncher()).setup().get();
        AppTestSupport.idleFor(200);
        ((BottomNavigationMenuView) ((BottomNavigationView) home.findViewById(R.id.navigation)).getChildAt(0)).getChildAt(3).performClick();
        AppTestSupport.idle();
        final RecyclerView notifications = (RecyclerView) home.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.recyclerView);
        // Waits until four rows are laid out, the added notification among them, before searching
        // them.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications.getChildCount() == 4;
            }
        });
        // The matching row is found by its description text, so the loop does not depend on where
        // it sits in the list.
        for (int i = 0; i < 4; i++) {
            View row = notifications.getChildAt(i);
            if ("Homes with 3 beds for you".equals(text(row.findViewById(R.id.tv_NotificationDescription)))) {
                row.findViewById(R.id.root_layout).performClick();
            }
        }
        Intent opened = AppTestSupport.nextStartedActivity();
        // redirectTo "chapter" and filter id "1-77" must both travel in the intent.
        assertEquals("chapter 1-77", opened.getStringExtra("redirectTo") + " " + opened.getStringExtra("property_filter_id"));
        ByjiBase base = Robolectric.buildActivity(ByjiBase.class, opened).setup().get();
        assertEquals(ChapterFragment.class, base.getSupportFragmentManager().findFragmentById(R.id.base_container).getClass());
        // Of the two homes only the one with 3 beds.
        assertEquals(Arrays.asList("12 Maple Street, Springfield"), titles(base));
        // The chapter screen's title shows the notification's text.
        assertEquals("Homes with 3 beds for you", text(base.findViewById(R.id.course_title)));
    }

    /** Delivers an FCM message for that screen id (tracking id 95 + id), taps its notification and returns what it starts. */
    private Intent tapPush(String screenId) throws Exception {
        // Only screen_id and the tracking id drive routing; title and body are fixed text.
        Intent push = new Intent(FirebaseMessagingService.ACTION_RECEIVE);
        push.putExtra("title", "Talranor");
        push.putExtra("body", "Something for you");
        push.putExtra("screen_id", screenId);
        push.putExtra("notify_tracking_id", "95" + screenId);
        Robolectric.buildService(ByjiFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification at index 0 is sent, and cancelAll then clears the manager so the next
        // call again finds only its own one.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        manager.cancelAll();
        return AppTestSupport.nextStartedActivity();
    }

    /** Opens home with that intent (checked to carry that redirectTo) and returns the class of the tab it shows. */
    private Class<?> homeTab(Intent opened, String redirectTo) throws Exception {
        // Class name and redirectTo are compared as one string so a mismatch in either shows both.
        assertEquals(MainActivity.class.getName() + " " + redirectTo, opened.getComponent().getClassName() + " " + opened.getStringExtra("redirectTo"));
        final MainActivity home = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        AppTestSupport.idleFor(200);
        Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The tab must be attached and visible, not just added to the manager.
        assertTrue(tab != null && tab.isVisible());
        return tab.getClass();
    }

    /** The titles of the list's rows, once the list (loading half a second after it opens) shows some. */
    private static List<String> titles(final ByjiBase base) throws Exception {
        // Cleared and refilled on every poll, so it ends holding the rows seen by the last,
        // successful check.
        final List<String> shown = new ArrayList<String>();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shown.clear();
                View view = base.getSupportFragmentManager().findFragmentById(R.id.base_container).getView();
                // Early polls may find no view or list yet; then nothing is added, the list stays
                // empty and polling goes on.
                RecyclerView list = view == null ? null : (RecyclerView) view.findViewById(R.id.recyclerView);
                for (int row = 0; list != null && row < list.getChildCount(); row++) {
                    shown.add(text(list.getChildAt(row).findViewById(R.id.txt_chapter_title)));
                }
                return !shown.isEmpty();
            }
        });
        return shown;
    }

    private static String text(View view) {
        // Throws ClassCastException when the view is not a TextView, and NullPointerException when
        // the id was not found.
        return ((TextView) view).getText().toString();
    }
}
