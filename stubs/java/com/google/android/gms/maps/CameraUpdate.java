/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps; served only from 17.0.0, which pulls
 * AndroidX): a target and, optionally, a zoom level.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Defines a camera move. Made by {@link CameraUpdateFactory}.
 */
public final class CameraUpdate {

    final LatLng target;
    /** The zoom level, or NaN to keep the current one. */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
