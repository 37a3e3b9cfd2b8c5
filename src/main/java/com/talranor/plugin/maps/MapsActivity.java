/*
 * Shows one property on a map, with nearby related properties as price-labeled markers. onCreate
 * reads the main Properties object and the RelatedProperties list from the intent, wires the four
 * buttons and requests the map asynchronously. When onMapReady delivers the map, the main marker
 * is placed, and each related property that MapsUtills.isInRange accepts gets its own marker, each
 * drawn from an inflated layout turned into a bitmap. The map and satellite buttons swap the map
 * type and their highlight, navigate hands the coordinates to another app, and back closes the
 * screen.
 */
package com.talranor.plugin.maps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talranor.plugin.maps.model.Properties;
import com.talranor.plugin.maps.model.RelatedProperties;
import com.talranor.plugin.maps.widgets.MapTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback ,GoogleMap.OnMarkerClickListener ,View.OnClickListener {

    private GoogleMap googleMap;
    private MapTextView tv_map,tv_satellite,ic_mapsBack,ic_mapsNavigate;
    private Properties main_property;
    private ArrayList<RelatedProperties> arrRelatedProperties;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        init();
        initMap();
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();

        if(bundle != null){

            if(bundle.containsKey(MapsUtills.property_key)){

                // onMapReady and the navigate button read this object without a null check, so the
                // launching intent has to supply it.
                main_property = (Properties) bundle.getSerializable(MapsUtills.property_key);
            }

            // When this key is absent the list stays null, and addrelatedPropertyLocation adds no
            // related markers.
            if(bundle.containsKey(MapsUtills.related_properties_locations_key)){

                arrRelatedProperties = new ArrayList<>();
                arrRelatedProperties = bundle.getParcelableArrayList(MapsUtills.related_properties_locations_key);
            }

        }

    }

    private void initMap() {

        tv_map = (MapTextView) findViewById(R.id.tv_map);
        tv_map.setOnClickListener(this);
        // Map view is the starting mode, so the map button starts highlighted (grey with white
        // text) and satellite does not; onClick swaps these two styles.
        tv_map.setBackgroundResource(R.drawable.maps_grey_background);
        tv_map.setTextColor(getResources().getColor(R.color.maps_white));

        tv_satellite = (MapTextView) findViewById(R.id.tv_satellite);
        tv_satellite.setBackgroundResource(R.drawable.satelite_white_background);
        tv_satellite.setTextColor(getResources().getColor(R.color.maps_black));
        tv_satellite.setOnClickListener(this);

        ic_mapsBack = (MapTextView) findViewById(R.id.ic_mapsBack);
        ic_mapsBack.setOnClickListener(this);

        ic_mapsNavigate = (MapTextView) findViewById(R.id.ic_mapsNavigate);
        ic_mapsNavigate.setOnClickListener(this);

        MapView mapView = (MapView) findViewById(R.id.googleMapView);
        // The MapView starts with no saved state; getMapAsync later calls onMapReady on this
        // activity.
        mapView.onCreate(null);
        mapView.getMapAsync(this);

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Coordinates arrive as strings; Double.valueOf throws NumberFormatException for text that
        // is not a number.
        LatLng property_location = new LatLng(Double.valueOf(main_property.latitude), Double.valueOf(main_property.longitude));
        // The label joins price and key name with no separator, e.g. "450000" and "Lot 7" give
        // "450000Lot 7".
        addMarker(property_location,main_property.listingprice+main_property.key_name,false);

        addrelatedPropertyLocation(property_location);


    }

    private void addrelatedPropertyLocation(LatLng parent_location) {

        if(arrRelatedProperties == null){
            return;
        }

        for(int i = 0;i<arrRelatedProperties.size();i++){

            RelatedProperties relatedProperties = arrRelatedProperties.get(i);
            LatLng location = new LatLng(Double.valueOf(relatedProperties.latitude),Double.valueOf(relatedProperties.longitude));

            if(MapsUtills.isInRange(parent_location.latitude, parent_location.longitude, location.latitude, location.longitude)){

                addMarker(location,relatedProperties.listingprice,true);
            }
        }
    }


    /**
     * Related markers use the price layout, the main marker uses the property-name layout. The
     * camera recenters on every added marker, so it ends on the last in-range related property, or
     * on the main property when none was added.
     */
    private void addMarker(LatLng property_location,String price,boolean isRelatedMarker) {

        if(isRelatedMarker){
            googleMap.addMarker(new MarkerOptions().position(property_location).
                    icon(BitmapDescriptorFactory.fromBitmap(MapsUtills.getMarkerBitmapFromView
                            (getRelateLocationView(price)))));
        }
        else{

            googleMap.addMarker(new MarkerOptions().position(property_location).
                    icon(BitmapDescriptorFactory.fromBitmap(MapsUtills.getMarkerBitmapFromView
                            (getMainLocationView(price)))));

        }

        googleMap.moveCamera(CameraUpdateFactory.newLatLng(property_location));

    }

    private View getMainLocationView(String price) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the view only feeds MapsUtills.getMarkerBitmapFromView to
        // become the marker icon.
        View customView = inflater.inflate(R.layout.custom_marker_view, null);

        TextView tv_propertyName = (TextView) customView.findViewById(R.id.tv_propertyName);
        tv_propertyName.setText(price);

        return customView;
    }

    private View  getRelateLocationView(String price) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.related_properties_layout, null);

        TextView tv_price = (TextView) customView.findViewById(R.id.tv_price);
        tv_price.setText(price);

        return customView ;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        return false;
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.tv_map){
            tv_map.setBackgroundResource(R.drawable.maps_grey_background);
            tv_map.setTextColor(getResources().getColor(R.color.maps_white));

            tv_satellite.setBackgroundResource(R.drawable.satelite_white_background);
            tv_satellite.setTextColor(getResources().getColor(R.color.maps_black));
            // Normal shows the road map; the satellite branch uses hybrid, which is satellite
            // imagery with road and place labels.
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL );
        }

        else if(v.getId() == R.id.tv_satellite){
            tv_map.setBackgroundResource(R.drawable.maps_white_background);
            tv_satellite.setBackgroundResource(R.drawable.sateliite_grey_background);

            tv_map.setTextColor(getResources().getColor(R.color.maps_black));
            tv_satellite.setTextColor(getResources().getColor(R.color.maps_white));
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID );
        }

        else if(v.getId() == R.id.ic_mapsNavigate){
            // Builds a geo URI centered on the property with a query pin at the same point, e.g.
            // "geo:40.1,-75.2?q=40.1,-75.2", for an installed map app to handle.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + main_property.latitude + "," + main_property.longitude + "?q=" + main_property.latitude + "," + main_property.longitude)));
        }

        else if(v.getId() == R.id.ic_mapsBack){
            finish();
        }

    }
}
