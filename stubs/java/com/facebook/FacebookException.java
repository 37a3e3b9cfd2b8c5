/*
 * Stand-in for the Facebook SDK 4.x's FacebookException (facebook-core; not on the build's class
 * path).
 */
package com.facebook;

/**
 * Represents an error condition specific to the Facebook SDK.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
