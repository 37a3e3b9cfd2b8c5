/*
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps; served only from 17.0.0, which
 * pulls AndroidX): holds the marker image. getBitmap() is the stand-in's own (the MapView draws
 * the marker with it); the real class hides its image.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Defines a bitmap image of a marker.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Stand-in only: the image.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
