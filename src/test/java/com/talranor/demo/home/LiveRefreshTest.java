/*
 * Robolectric tests that open MainActivity against a backend started for each test and check what
 * the app stores in Session or sends back. The socket tests call openHome, then connectSocket,
 * which runs the started SocketServiceProvider until the backend lists a client for the learner.
 * They then emit events through state.sockets and wait for Session flags or stored data to change.
 * The resume tests compare the backend's device record and request log, tallied by count, before
 * and after a pause and resume.
 */
package com.talranor.demo.home;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talranor.backend.Account;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.buisness.UpdateIsNew;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.utils.SocketServiceProvider;
import com.talranor.demo.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live refresh (MainActivity's socket.io client and SocketServiceProvider against the stand-in's
 * socket.io endpoint) and the session upkeep: time zone, push setting, "new" marks, app details.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRefreshTest {

    private BackendServer backend;
    private BackendState state;
    private Session session;
    /**
     * Looked up once under the lock in setUp; tests change its fields directly, always while
     * holding state.
     */
    private Account learner;
    private ActivityController<MainActivity> home;
    /**
     * Set only by connectSocket, so tearDown destroys it only in tests that connected.
     */
    private ServiceController<SocketServiceProvider> socketService;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        session = AppTestSupport.signInPastPrompts(backend);
        synchronized (state) {
            learner = state.findUserByEmail(AppTestSupport.LEARNER);
        }
    }

    @After
    public void tearDown() {
        if (socketService != null) {
            socketService.destroy();
        }
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void profileChangedOnAnotherDeviceMarksTheProfileStale() throws Exception {
        openHome();
        connectSocket();
        synchronized (state) {
            learner.first_name = "Lenora";
            // A profile change from another device sets the session's profile refresh flag.
            state.sockets.profileChanged(learner, "another-device");
        }
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.getProfileRefresh();
            }
        });
    }

    @Test
    public void contentChangeMarksTheListsOfTheOpenCourseOnly() throws Exception {
        openHome();
        connectSocket();
        // Puts the session in course 101, section 201 with both list flags cleared, so any flag
        // that turns on afterwards comes from the events below.
        session.setCourseID("101");
        session.setSectionID("201");
        session.setSectionRefresh(false);
        session.setChapterRefresh(false);
        synchronized (state) {
            // Chapter 311 belongs to course 102 and section 203, so its update must leave both
            // flags off.
            state.sockets.contentChanged(state.chapter("311"), "chapter-update");
            // Sent after the content event as a marker: once the profile flag is seen, the chapter
            // event before it is taken as handled.
            state.sockets.profileChanged(learner, "another-device");
        }
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.getProfileRefresh();
            }
        });
        assertFalse(session.getChapterRefresh());
        assertFalse(session.getSectionRefresh());

        synchronized (state) {
            // A copy of 301 with id 399 is a new chapter in the open course and section, and its
            // count event sets both the chapter and section flags.
            JsonObject chapter = state.chapter("301").deepCopy();
            chapter.addProperty("chapter_video_id", "399");
            state.array("chapters").add(chapter);
            state.sockets.contentChanged(chapter, "chapter-count");
        }
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.getChapterRefresh();
            }
        });
        assertTrue(session.getSectionRefresh());
    }

    @Test
    public void appDetailsEventReloadsTheAppDetails() throws Exception {
        openHome();
        connectSocket();
        synchronized (state) {
            // After the event the app refetches the app details and stores them in the session's
            // course data, parsed here with Gson.
            state.object("app_details").getAsJsonObject("appdetails").addProperty("title", "Talranor Academy Plus");
            state.sockets.appDetailsChanged();
        }
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CourseData courseData = new Gson().fromJson(session.getCourseData(), CourseData.class);
                return "Talranor Academy Plus".equals(courseData.appdetails.title);
            }
        });
    }

    @Test
    public void firstResumeSyncsTimeZoneAndPushSetting() throws Exception {
        openHome();
        synchronized (state) {
            // The first resume posts the GMT offset and the device token, and sets the device
            // active, while the session keeps the default time zone ID.
            assertEquals(Utils.getGMTTime(), learner.time_zone);
            JsonObject device = deviceOf(learner);
            assertNotNull(device);
            assertEquals("stub-fcm-token", device.get("device_gcm_token").getAsString());
            assertEquals("1", device.get("active").getAsString());
        }
        assertEquals(TimeZone.getDefault().getID(), session.getStringValues("time_zone"));
        assertTrue(session.getPushNotificationScreen());
    }

    @Test
    public void laterResumeSendsOnlyWhatChanged() throws Exception {
        openHome();
        // Counts taken after the first resume, so only the second resume's requests are compared.
        final int timeZoneCalls = count("POST update_time_zone");
        final int pushCalls = count("POST push_notification_settings");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications disabled, the second resume sends one push setting that clears the
        // token, but no time zone request, since the zone is unchanged.
        shadowOf(notifications).setNotificationsEnabled(false);
        home.pause().resume();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count("POST push_notification_settings") == pushCalls + 1 && !session.getPushNotificationScreen();
            }
        });
        synchronized (state) {
            assertEquals("", deviceOf(learner).get("device_gcm_token").getAsString());
        }
        assertEquals(timeZoneCalls, count("POST update_time_zone"));
    }

    @Test
    public void openingANewChapterClearsItsNewMark() throws Exception {
        openHome();
        // Called directly with home as context; the backend's is_new for 301 should drop to 0.
        new UpdateIsNew().updateIsNewStatus(home.get(), "301");
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (state) {
                    return state.chapter("301").get("is_new").getAsInt() == 0;
                }
            }
        });
    }

    /**
     * Starts the app at its launcher screen; the signed-in user past the notification screen
     * goes home.
     */
    private void openHome() throws Exception {
        Intent next = AppTestSupport.startFromLauncher();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        home = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Waits a fixed 300 ms rather than for the course list, which is enough for the first
        // resume's requests here.
        AppTestSupport.idleFor(300);
    }

    /**
     * Runs the socket service that home started, as the system would, until the stand-in knows
     * the learner's client.
     */
    private void connectSocket() throws Exception {
        // The intent home passed to startService, run with flags 0 and start id 1.
        Intent started = AppTestSupport.startedService(SocketServiceProvider.class);
        socketService = Robolectric.buildService(SocketServiceProvider.class, started).create().startCommand(0, 1);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return state.sockets.clientsOf(learner.id) > 0;
            }
        });
    }

    /**
     * Scans every device and returns the first whose user_id matches, or null; callers hold the
     * lock on state.
     */
    private JsonObject deviceOf(Account account) {
        for (JsonObject device : state.devices.values()) {
            if (device.has("user_id") && account.id.equals(device.get("user_id").getAsString())) {
                return device;
            }
        }
        return null;
    }

    /**
     * Counts exact matches among logged request lines, such as "POST update_time_zone", under the
     * lock.
     */
    private int count(String request) {
        synchronized (state) {
            int n = 0;
            for (String line : state.requestLog) {
                if (line.equals(request)) {
                    n++;
                }
            }
            return n;
        }
    }
}
