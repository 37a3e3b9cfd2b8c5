package com.talranor.demo.app;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The application: keeps the current activity and fragment, owns the Volley request queue and the
 * one socket.io socket.
 * <p>
 * The system property {@code api.base.url} (for example {@code http://127.0.0.1:8089}) points
 * the app at another backend: every request URL then keeps its path and query but takes that
 * scheme and host, and the socket connects there too. Unset, requests go where the code names them.
 */
public class ByjiApp extends Application {

    public static final String TAG = ByjiApp.class.getSimpleName();
    public static final String API_BASE_URL_PROPERTY = "api.base.url";
    private static final String SOCKET_URL = "https://socket.learnapp.example";

    private RequestQueue mRequestQueue;
    private Socket mSocket;
    private Activity mCurrentActivity = null;
    private Fragment mCurrentFragment = null;

    /**
     * @return the backend base URL that replaces every request's scheme and host, or null
     */
    public static String getBaseUrl() {
        String base = System.getProperty(API_BASE_URL_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /**
     * Replaces the scheme and host (and port) of the url with the base URL, when one is set.
     */
    public static String rewriteUrl(String url) {
        String base = getBaseUrl();
        if (base == null || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return ByjiApp.rewriteUrl(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * @return the one socket.io socket (made on first use, not yet connected)
     */
    public Socket getSocket() {
        if (mSocket == null) {
            String base = getBaseUrl();
            try {
                mSocket = IO.socket(base != null ? base : SOCKET_URL);
            } catch (URISyntaxException e) {
                Log.e(TAG, "socket url", e);
                throw new IllegalStateException(e);
            }
        }
        return mSocket;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.mCurrentActivity = currentActivity;
    }

    public Fragment getmCurrentFragment() {
        return mCurrentFragment;
    }

    public void setmCurrentFragment(Fragment currentFragment) {
        this.mCurrentFragment = currentFragment;
    }
}
