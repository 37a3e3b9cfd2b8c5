/*
 * Stand-in for Google Maps' MarkerOptions (play-services-maps; served only from 17.0.0, which
 * pulls AndroidX): position and icon.
 */
package com.google.android.gms.maps.model;

/**
 * Defines the options of a marker.
 */
public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latLng) {
        this.position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
        this.icon = iconDescriptor;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
