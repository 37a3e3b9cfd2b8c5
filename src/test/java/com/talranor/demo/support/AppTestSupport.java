package com.talranor.demo.support;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the backend stand-in on an ephemeral port with the app pointed at it, a session
 * as after sign-in, and waiting for Volley's replies on the main looper.
 */
public final class AppTestSupport {

    public static final String LEARNER = "learner@example.com";
    public static final String PASSWORD = "Password1";

    private AppTestSupport() {
    }

    /**
     * Starts the backend stand-in and points the app at it.
     */
    public static BackendServer startBackend() throws Exception {
        resetAppStatics();
        BackendServer backend = new BackendServer();
        backend.start(0);
        System.setProperty("api.base.url", backend.getBaseUrl());
        return backend;
    }

    /**
     * Puts the app's shared static state back as a new process has it: Robolectric keeps statics
     * from one test to the next.
     */
    private static void resetAppStatics() {
        Utils.CourseOffset = 0;
        Utils.ChapterOffset = 0;
        Utils.SectionOffset = 0;
        Utils.NotesOffset = 0;
        Utils.NotificationOffset = 0;
        Utils.FavsOffset = 0;
        Utils.totalCountCourse = 0;
        Utils.totalCountChapter = 0;
        Utils.totalCountSection = 0;
        Utils.totalCountNotify = 0;
        Utils.totalCountFav = 0;
        Utils.arrSingleVideoDownloadUrls.clear();
        Utils.arrAllVideosDownloadUrls.clear();
        Utils.arrAllChapterIDs.clear();
        Utils.strCurrentVideoDownloadUrl = null;
        Utils.arrayFavList.clear();
        Utils.arrayHistoryList.clear();
        Utils.isSequence = 0;
        Utils.pausedTime = 0;
        Utils.videoPlayedTime = 0;
        Utils.intCurretnSliderIndex = 0;
        Utils.isChapterSelected = false;
        Utils.isRedirectionToChapter = false;
        Utils.isChapterFromSectionList = false;
        Utils.isFromFav = false;
        Utils.isFromHis = false;
        Utils.isCourseintroDownloading = false;
        Utils.result = false;
        Utils.quiz_complete = false;
    }

    public static void stopBackend(BackendServer backend) {
        System.clearProperty("api.base.url");
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Signs the seed learner in on the backend and stores the session as the sign-in screens do.
     */
    public static Session signIn(BackendServer backend) {
        Context context = RuntimeEnvironment.getApplication();
        String deviceKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        BackendState state = backend.getState();
        BackendState.SignIn signIn;
        synchronized (state) {
            signIn = state.signIn(state.findUserByEmail(LEARNER), deviceKey);
        }
        Session session = new Session(context);
        session.setUserAccessToken(signIn.userToken);
        session.setAppAuthAccessToken(signIn.appToken);
        session.setEmail(LEARNER);
        session.setFirstName(signIn.account.first_name);
        session.setLastName(signIn.account.last_name);
        session.setLoginType("email");
        session.setIsUserLogin(true);
        return session;
    }

    /**
     * Sends the connectivity broadcast that the system sends to a newly registered receiver.
     */
    public static void connectivityBroadcast() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Runs the main looper until the condition holds (Volley answers from its own threads), at
     * most thirty seconds (a loaded machine answers slowly).
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            looper.idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * Runs the main looper for a while, letting replies arrive and posted work run.
     */
    public static void idleFor(long millis) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            looper.idle();
            Thread.sleep(25);
        }
        looper.idle();
    }
}
