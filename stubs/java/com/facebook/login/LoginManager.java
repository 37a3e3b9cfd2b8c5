/*
 * Stand-in for the Facebook SDK 4.x's LoginManager (facebook-common; not on the build's class
 * path). A login starts the login activity for a result with request code 64206, as the real one
 * (intent action com.facebook.katana.ProxyAuth, package com.facebook.katana; under Robolectric
 * nothing answers it: a test hands a result back, e.g. shadowOf(activity).receiveResult(...)).
 * When that result reaches CallbackManager.onActivityResult, whatever it holds, the outcome is the
 * configured account (system properties stub.facebook.email / .name / .id, see
 * com.facebook.internal.StandInAccount): onSuccess with a new current AccessToken and Profile, or
 * onCancel when none is set.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.StandInAccount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Manages login and permissions for Facebook.
 */
public class LoginManager {

    /** The action of the login intent. */
    public static final String ACTION_LOGIN = "com.facebook.katana.ProxyAuth";

    private static final LoginManager INSTANCE = new LoginManager();

    private List<String> requestedPermissions = Collections.emptyList();

    LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the login callback with the callback manager.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        deliverResult(callback);
                        return true;
                    }
                });
    }

    /**
     * Logs the user in with read permissions, from an activity.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(loginIntent(permissions), CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    /**
     * Logs the user in with publish permissions, from a fragment.
     */
    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(permissions), CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    /**
     * Logs out: no current access token or profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private Intent loginIntent(Collection<String> permissions) {
        requestedPermissions = permissions == null ? Collections.<String>emptyList() : new ArrayList<String>(permissions);
        return new Intent(ACTION_LOGIN).setPackage("com.facebook.katana")
                .putStringArrayListExtra("scope", new ArrayList<String>(requestedPermissions));
    }

    private void deliverResult(FacebookCallback<LoginResult> callback) {
        if (!StandInAccount.isConfigured()) {
            callback.onCancel();
            return;
        }
        AccessToken token = new AccessToken("stand-in-facebook-token-" + StandInAccount.id(), StandInAccount.id(),
                requestedPermissions);
        AccessToken.setCurrentAccessToken(token);
        Profile.fetchProfileForCurrentAccessToken();
        callback.onSuccess(new LoginResult(token));
    }
}
