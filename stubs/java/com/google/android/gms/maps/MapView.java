/*
 * Stand-in for Google Maps' MapView (play-services-maps; served only from 17.0.0, which pulls
 * AndroidX): a FrameLayout with the lifecycle calls of the real one and getMapAsync, which posts
 * onMapReady on the main looper (under Robolectric: when the test idles the main looper). No
 * tiles are loaded: the background stands for the map, and each marker is an ImageView child
 * (its icon; the view's tag is the Marker) placed by a Web Mercator projection around the camera,
 * anchored at the bottom centre of the icon as real markers are. Clicking a marker's view is a
 * click on the marker (see GoogleMap).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A view which displays a map. Forward the lifecycle calls of the host to it.
 */
public class MapView extends FrameLayout {

    private static final int COLOR_NORMAL = Color.rgb(0xE8, 0xE4, 0xD8);
    private static final int COLOR_SATELLITE = Color.rgb(0x3B, 0x4A, 0x3A);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(COLOR_NORMAL);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Posts {@code callback.onMapReady(map)} on the main looper.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    void addMarkerView(final Marker marker, MarkerOptions options) {
        ImageView view = new ImageView(getContext());
        Bitmap icon = options.getIcon() != null ? options.getIcon().getBitmap() : null;
        if (icon != null) {
            view.setImageBitmap(icon);
        } else {
            view.setImageResource(android.R.drawable.star_on);
        }
        view.setContentDescription("Marker");
        view.setTag(marker);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.onMarkerClicked(marker);
            }
        });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void showMapType(int mapType) {
        setBackgroundColor(mapType == GoogleMap.MAP_TYPE_NORMAL ? COLOR_NORMAL : COLOR_SATELLITE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float density = getResources().getDisplayMetrics().density;
        double worldSize = 256 * Math.pow(2, map.zoom) * density;
        double centerX = worldX(map.cameraLongitude, worldSize);
        double centerY = worldY(map.cameraLatitude, worldSize);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getTag() instanceof Marker)) {
                continue;
            }
            LatLng position = ((Marker) child.getTag()).getPosition();
            if (position == null) {
                continue;
            }
            int x = (int) Math.round((right - left) / 2.0 + worldX(position.longitude, worldSize) - centerX);
            int y = (int) Math.round((bottom - top) / 2.0 + worldY(position.latitude, worldSize) - centerY);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            child.layout(x - width / 2, y - height, x - width / 2 + width, y);
        }
    }

    private static double worldX(double longitude, double worldSize) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private static double worldY(double latitude, double worldSize) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
