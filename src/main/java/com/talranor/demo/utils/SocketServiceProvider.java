/*
 * A started service that drives the socket held by ByjiApp. The first start records itself in the
 * static instance, connects the socket and registers listeners; on connect it emits
 * register-socket-client with app and user tokens, source and device key. Later starts see
 * instance set and return early. onDestroy removes the listeners, disconnects and clears instance,
 * so a new start can connect again. Disconnect, error and message events post to the main Looper.
 */
package com.talranor.demo.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.talranor.demo.app.ByjiApp;
import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketServiceProvider extends Service {
    private ByjiApp signalApplication;
    public static SocketServiceProvider instance;

    // Guards against the service setting up the socket connection more than once
    public static boolean isInstanceCreated() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        // signalApplication is assigned only when no connection is live; connectConnection and the
        // connect listener read it.
        if (isInstanceCreated()) {
            return;
        }
        super.onCreate();
        signalApplication = (ByjiApp) getApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isInstanceCreated()) {
            // A repeat start returns without reconnecting.
            return START_STICKY_COMPATIBILITY;
        }
        super.onStartCommand(intent, flags, startId);
        connectConnection();
        // START_STICKY has the system recreate a killed service and call onStartCommand again with
        // a null intent, which is unused here.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients start the service instead.
        return null;
    }

    private void connectConnection() {
        // Set before connecting so starts arriving meanwhile are turned away.
        instance = this;
        signalApplication.getSocket().connect();
        signalApplication.getSocket().on("connect_error", onConnectError);
        // Timeouts share the error listener; both are removed in disconnectConnection.
        signalApplication.getSocket().on("connect_timeout", onConnectError);
        signalApplication.getSocket().on("connect", onConnect);
        signalApplication.getSocket().on("disconnect", onDisconnect);
        signalApplication.getSocket().on("message", message);
    }

    private void disconnectConnection() {
        // Clearing instance lets the next start connect again.
        instance = null;
        signalApplication.getSocket().off("connect", onConnect);
        signalApplication.getSocket().off("disconnect", onDisconnect);
        signalApplication.getSocket().off("connect_error", onConnectError);
        signalApplication.getSocket().off("connect_timeout", onConnectError);
        signalApplication.getSocket().off("message", message);
        signalApplication.getSocket().disconnect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnectConnection();
    }

    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Log.e("Socket ID", signalApplication.getSocket().id());
            JSONObject data = new JSONObject();
            try {
                data.put("appauth", "YOUR_APP_AUTH_TOKEN");
                // A fresh Session on each connect reads the current access token, so a later
                // connect sends whatever token is stored then.
                data.put("userauth", new Session(SocketServiceProvider.this).getAppAuthAccessToken());
                data.put("source", "android");
                data.put("device_key", UserData.getDeviceKey(SocketServiceProvider.this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            signalApplication.getSocket().emit("register-socket-client", data);
            Log.e("Socket", "emit");
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // socket.io delivers events off the UI thread, so work that touches views has to be
            // posted to the main Looper as done here.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    private Emitter.Listener message = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The payload must be a single JSONObject; any other type, or no argument, makes this
            // line throw.
            JSONObject data = (JSONObject) args[0];
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    };
}
