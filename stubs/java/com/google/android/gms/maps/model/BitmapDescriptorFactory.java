/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps; served only from 17.0.0,
 * which pulls AndroidX): the one factory method the app calls.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Creates bitmap descriptors for marker icons.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * Creates a descriptor from a bitmap.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
