/*
 * Stand-in for Google Play services' Api (play-services-base; served only in versions that pull
 * AndroidX): the type of Auth.GOOGLE_SIGN_IN_API.
 */
package com.google.android.gms.common.api;

/**
 * Describes a section of the Google Play Services API that can be accessed.
 *
 * @param <O> the type of the options of the API
 */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
