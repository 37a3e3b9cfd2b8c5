/*
 * Stand-in for the Facebook SDK 4.x's CallbackManager (facebook-core; not on the build's class
 * path): hands activity results to the login callback registered with LoginManager.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Manages the callbacks into the SDK from an activity's or fragment's onActivityResult().
 */
public interface CallbackManager {

    /**
     * To be called from onActivityResult(); returns true when the result was handled.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The factory class of CallbackManager.
     */
    class Factory {

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
