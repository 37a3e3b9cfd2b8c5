package com.talranor.demo.support;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.session.Session;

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
        BackendServer backend = new BackendServer();
        backend.start(0);
        System.setProperty("api.base.url", backend.getBaseUrl());
        return backend;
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
     * most about ten seconds.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200; i++) {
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
