/*
 * Stand-in for the Facebook SDK 4.x's FacebookCallback (facebook-common; not on the build's class
 * path).
 */
package com.facebook;

/**
 * A callback of Facebook operations.
 *
 * @param <RESULT> the type of the result
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
