/*
 * Stand-in for Google Maps' CameraUpdateFactory (play-services-maps; served only from 17.0.0,
 * which pulls AndroidX): the two factory methods the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Creates CameraUpdate objects.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Moves the centre of the screen to a location, keeping the zoom.
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }

    /**
     * Moves the centre of the screen to a location, at a zoom level.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
