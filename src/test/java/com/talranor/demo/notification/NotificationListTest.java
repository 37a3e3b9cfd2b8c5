/*
 * Tests the Notifications tab of the home screen under Robolectric with a local backend. Setup
 * signs in and marks notification 503 as opened by user "1", so the third row is drawn as read.
 * Each test opens home from the launcher, selects bottom navigation position 3, and waits until
 * both the adapter and the laid-out rows reach the expected count. The tests compare row texts,
 * row colours taken from the stored course theme, the intents started by taps, the session's badge
 * count, and the backend's opened_by and deleted_by fields. tab() reassigns list each time it
 * runs, so the helpers always read the RecyclerView of the fragment now in the container.
 */
package com.talranor.demo.notification;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.R;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.Theme;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Notifications tab of the home screen (NotificationFragment): the user's notifications with
 * the unread ones marked, where a tap leads, the open tracked on the backend, the badge count,
 * selecting and deleting, and "View settings".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NotificationListTest {

    private BackendServer backend;
    private BackendState state;
    private Session session;
    private MainActivity home;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        // The returned session is kept to read the badge count and the stored course data.
        session = AppTestSupport.signInPastPrompts(backend);
        // The opened_by array is added under the lock, before any screen loads notifications.
        synchronized (state) {
            JsonArray opened = new JsonArray();
            opened.add("1");
            state.find("notifications", "id", "503").add("opened_by", opened);
        }
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void unreadRowsAreMarkedAndATapOpensWhatTheNotificationNames() throws Exception {
        openNotifications(3);
        assertEquals(Arrays.asList("New lesson: How a camera sees light", "Two homes in Springfield are waiting for you",
                "Welcome to Talranor Academy!"), texts(R.id.tv_NotificationDescription));
        String tick = RuntimeEnvironment.getApplication().getString(R.string.icon_ok);
        assertEquals(Arrays.asList(tick, tick, tick), texts(R.id.iv_NotificationDeliveredStatus));
        // Unread rows, here 501 and 502, take the theme's alternative row colour. Read rows, here
        // 503, take the body colour.
        int unread = Color.parseColor(theme().alternative_row_background_color);
        int read = Color.parseColor(theme().body_background_color);
        assertEquals(Arrays.asList(unread, unread, read), backgrounds());

        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            row(i).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Each tap is reduced to one string: the class name after its last dot, redirectTo,
            // chapter_id or else section_id, and notification_id. getString returns the fallback
            // when chapter_id is absent, and missing values print as null, so the course intro
            // gives "CourseIntroActivity null null".
            opened.add(next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + next.getStringExtra("redirectTo") + " "
                    + next.getExtras().getString("chapter_id", next.getStringExtra("section_id")) + " #" + next.getStringExtra("notification_id"));
        }
        // A course, section and chapter open the chapter; a course and section its sections
        // (is_section_hide "1"); screen id 6 the course intro, with the tracking id.
        assertEquals(Arrays.asList("ByjiBase chapterDetail 301 #501", "ByjiBase section 203 #502", "CourseIntroActivity null null #9503"), opened);
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the first tapped row is redrawn in the read colour.
        assertEquals(read, (int) backgrounds().get(0));
    }

    @Test
    public void aRefreshShowsANewOneWhoseTapIsTrackedAndLowersTheBadge() throws Exception {
        openNotifications(3);
        // The badge starts at 2, the number of unread rows among the three.
        waitForBadge("2");
        synchronized (state) {
            // The new entry is a copy of 502 with its own id, text and screen_id, added under the
            // lock.
            JsonObject news = state.find("notifications", "id", "502").deepCopy();
            news.addProperty("id", "504");
            news.addProperty("notification", "Something new today");
            news.addProperty("screen_id", "38");
            state.array("notifications").add(news);
        }
        // What the pull-down of the list calls.
        ((NotificationFragment) home.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        waitForRows(4);
        // Once the list refreshes to four rows, the badge counts the new unread one as well.
        waitForBadge("3");
        // Row 3 is the added notification. The wait ends when the backend has stored opened_by on
        // entry 504.
        row(3).performClick();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (state) {
                    return state.find("notifications", "id", "504").has("opened_by");
                }
            }
        });
        // This tap stays in the home activity, whose title then reads Today.
        assertEquals("Today", ((TextView) home.findViewById(R.id.tv_home_title)).getText().toString());
        tab(3);
        waitForRows(4);
        // Back on the tab, the list loads again, and the badge drops to 2 because 504 is now
        // opened.
        waitForBadge("2");
    }

    @Test
    public void longPressSelectsThenDeleteRemovesTheSelectedThenAllAndSettingsOpen() throws Exception {
        openNotifications(3);
        longPress(1);
        // A long press puts the row into selection, showing its checked frame.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.checked_frame).getVisibility());
        home.findViewById(R.id.iv_delete).performClick();
        // The confirmation message carries the number of selected rows.
        confirm("Delete 1 notifications?");
        waitForRows(2);
        assertEquals(Arrays.asList("New lesson: How a camera sees light", "Welcome to Talranor Academy!"), texts(R.id.tv_NotificationDescription));
        synchronized (state) {
            // deleted_by is a JSON array, so its toString is ["1"]. The check looks for the quoted
            // user id inside it.
            assertTrue(state.find("notifications", "id", "502").get("deleted_by").toString().contains("\"1\""));
            assertFalse(state.find("notifications", "id", "501").has("deleted_by"));
        }

        // Nothing is selected now, so the delete icon offers to remove every remaining row.
        home.findViewById(R.id.iv_delete).performClick();
        confirm("Delete all notifications? Delete this notification?");
        final View empty = home.findViewById(R.id.rlv_no_notify);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("You have no notifications yet.", ((TextView) home.findViewById(R.id.tv_no_notify)).getText().toString());
        // With no rows left, the delete icon is hidden and the empty state with its settings
        // button is shown.
        assertEquals(View.GONE, home.findViewById(R.id.iv_delete).getVisibility());
        synchronized (state) {
            assertTrue(state.find("notifications", "id", "501").has("deleted_by"));
        }
        home.findViewById(R.id.btn_view_settings).performClick();
        assertEquals("appSetting", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("redirectTo"));
    }

    /** From the launcher to the home screen, then its Notifications tab with that many rows. */
    private void openNotifications(int rows) throws Exception {
        home = Robolectric.buildActivity(MainActivity.class, AppTestSupport.startFromLauncher()).setup().get();
        AppTestSupport.idleFor(200);
        tab(3);
        waitForRows(rows);
    }

    private void tab(int position) {
        ((BottomNavigationMenuView) ((BottomNavigationView) home.findViewById(R.id.navigation)).getChildAt(0)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab's fragment is replaced on selection, so list is looked up again after the looper
        // has idled.
        list = (RecyclerView) home.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recyclerView);
    }

    private void waitForRows(final int rows) throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both counts must match, so the rows are bound and laid out before texts(), row()
                // or backgrounds() read children.
                return list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
            }
        });
    }

    private void waitForBadge(final String count) throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getBAdgeCount returns the badge count as a string, compared exactly.
                return count.equals(session.getBAdgeCount());
            }
        });
    }

    private View row(int position) {
        return list.getChildAt(position).findViewById(R.id.root_layout);
    }

    private List<String> texts(int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private Theme.Notification_list theme() {
        // The colours come from the course data JSON stored in the session, parsed with Gson into
        // CourseData.
        return new Gson().fromJson(session.getCourseData(), CourseData.class).course.theme.screens.notification_list;
    }

    private List<Integer> backgrounds() {
        List<Integer> colours = new ArrayList<Integer>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Row backgrounds are plain colours, so the drawable is cast to ColorDrawable to read
            // its colour value.
            colours.add(((ColorDrawable) row(i).getBackground()).getColor());
        }
        return colours;
    }

    /** Holds a finger on the row until the long press fires, then takes it away. */
    private void longPress(int position) {
        View item = list.getChildAt(position);
        float x = item.getX() + item.getWidth() / 2f;
        float y = item.getY() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(String message) {
        // The looper is idled so the dialog shown by the delete tap exists before the latest one
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
