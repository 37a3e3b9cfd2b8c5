/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps; served only from 17.0.0, which
 * pulls AndroidX).
 */
package com.google.android.gms.maps;

/**
 * Callback for when the map is ready to be used.
 */
public interface OnMapReadyCallback {

    /**
     * Called when the map is ready to be used (on the main looper).
     */
    void onMapReady(GoogleMap googleMap);
}
