/*
 * Stand-in for the Facebook SDK 4.x's CallbackManagerImpl (facebook-core; not on the build's
 * class path): routes onActivityResult to the callback registered for the request code
 * (64206 = the login's, as in the real SDK).
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The CallbackManager made by CallbackManager.Factory.create().
 */
public final class CallbackManagerImpl implements CallbackManager {

    /** The request code of the login activity. */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    /**
     * A callback for one request code.
     */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
