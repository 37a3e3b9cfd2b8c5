/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps; served only from 17.0.0, which pulls
 * AndroidX): no tiles. It keeps the markers, the camera (target and zoom) and the map type, and
 * its MapView draws each marker's icon where the camera puts it (a plain background stands for
 * the map: light for MAP_TYPE_NORMAL, dark for the satellite types). A click on a marker's view
 * goes to the OnMarkerClickListener; when there is none or it returns false, the camera centres
 * on the marker, the real default.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The main class of the Google Maps API. Get one with {@link MapView#getMapAsync}.
 */
public final class GoogleMap {

    /** Basic map. */
    public static final int MAP_TYPE_NORMAL = 1;
    /** Satellite imagery. */
    public static final int MAP_TYPE_SATELLITE = 2;
    /** Satellite imagery with roads and labels. */
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * Listener of clicks on markers.
     */
    public interface OnMarkerClickListener {

        /**
         * Called when a marker is clicked. Return true to skip the default behaviour (centring
         * the camera on the marker).
         */
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    double cameraLatitude;
    double cameraLongitude;
    float zoom = 2f;
    int mapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Adds a marker to the map.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mapView.addMarkerView(marker, options);
        return marker;
    }

    /**
     * Moves the camera at once.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraLatitude = update.target.latitude;
            cameraLongitude = update.target.longitude;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(2f, Math.min(21f, update.zoom));
        }
        mapView.requestLayout();
    }

    /**
     * Sets the type of map tiles to show.
     */
    public void setMapType(int type) {
        mapType = type;
        mapView.showMapType(type);
    }

    /**
     * Sets the listener of marker clicks.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    void onMarkerClicked(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }
}
