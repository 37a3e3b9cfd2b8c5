package com.talranor.plugin.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keys of the map screen's bundle, and helpers for its markers: a colour from resources, a
 * marker bitmap drawn from a view, and whether a related property lies near the main one.
 */
public class MapsUtills {

    /**
     * Bundle key of the main property (a Serializable Properties).
     */
    public static final String property_key = "property";

    /**
     * Bundle key of the related properties (a Parcelable ArrayList of RelatedProperties).
     */
    public static final String related_properties_locations_key = "related_properties_locations";

    /**
     * How far from the main property a related property may lie to get a marker.
     */
    private static final float RANGE_IN_METERS = 50000;

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Measures and lays out a view that is not attached to a window (at its wanted size), and
     * draws it into a bitmap.
     */
    public static Bitmap getMarkerBitmapFromView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * True when the second point lies within RANGE_IN_METERS of the first.
     */
    public static boolean isInRange(double latitude, double longitude, double otherLatitude, double otherLongitude) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, otherLatitude, otherLongitude, distance);
        return distance[0] <= RANGE_IN_METERS;
    }
}
