/*
 * Stand-in for Google Maps' Marker (play-services-maps; served only from 17.0.0, which pulls
 * AndroidX): position and tag. GoogleMap.addMarker makes it (the public constructor is the
 * stand-in's own).
 */
package com.google.android.gms.maps.model;

/**
 * An icon placed at a location on the map.
 */
public final class Marker {

    private final LatLng position;
    private Object tag;

    /**
     * Stand-in only: made by GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
