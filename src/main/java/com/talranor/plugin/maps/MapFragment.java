/*
 * Shows a main property and its nearby related properties as custom markers on a Google map, lets
 * the user switch between normal and hybrid map types, and hands navigation off to an external geo
 * app. onCreateView keeps the inflated root; onViewCreated forwards lifecycle calls to the
 * MapView, reads the fragment arguments through init, then wires the controls and requests the map
 * through intiMap. When onMapReady fires, the main marker is placed and the camera moved, then
 * related properties are filtered and added with their list index as the marker tag, which
 * onMarkerClick later uses to look the property up. The host activity must implement MapsListener,
 * because it is cast to that type for every callback.
 */
package com.talranor.plugin.maps;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class MapFragment extends Fragment implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback, View.OnClickListener {

    private MapView mapView;
    private GoogleMap googleMap;
    private Properties main_property;
    private ArrayList<RelatedProperties> arrRelatedProperties;

    /**
     * Indexes into arrRelatedProperties that already received a marker, in the order they were
     * added; isMarkerWithSameLocation scans it to suppress duplicates.
     */
    private ArrayList<Integer> arrAlreadyAddedMarkerIndexes;

    private MapTextView tv_map,tv_satellite;
    /**
     * Root from onCreateView, kept so intiMap can look up the toggle and icon views.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_maps, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A MapView must receive the fragment's lifecycle calls itself, so create and resume are
        // forwarded here before the map is requested.
        mapView = (MapView) view.findViewById(R.id.googleMapView);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        // init must run before intiMap so the property data is already in place when onMapReady
        // eventually uses it.
        init();
        intiMap();

        ((MapsListener) getActivity()).onMapShown();

        // The key listener only receives events while the root view holds focus, hence
        // focusable-in-touch-mode plus requestFocus.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((MapsListener) getActivity()).onMapClosed(getSectionId(),getChapterId());
                    // Returning true consumes the back key so the host decides how the map is
                    // closed.
                    return true;
                }
                return false;
            }
        });
    }

    private void intiMap(){

        mapView.getMapAsync(this);

        tv_map = (MapTextView) view.findViewById(R.id.tv_map);
        tv_map.setOnClickListener(this);
        // Initial styling marks the Map toggle as selected, matching the map's default normal
        // type.
        tv_map.setBackgroundResource(R.drawable.maps_grey_background);
        tv_map.setTextColor(MapsUtills.getColor(getActivity(),R.color.maps_white));

        tv_satellite = (MapTextView) view.findViewById(R.id.tv_satellite);
        tv_satellite.setBackgroundResource(R.drawable.satelite_white_background);
        tv_satellite.setTextColor(MapsUtills.getColor(getActivity(),R.color.maps_black));

        tv_satellite.setOnClickListener(this);

        view.findViewById(R.id.ic_mapsBack).setOnClickListener(this);
        view.findViewById(R.id.ic_mapsNavigate).setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init() {

        arrAlreadyAddedMarkerIndexes = new ArrayList<>();
        // Defaults to an empty list, so addrelatedPropertyLocation adds no related markers when
        // the argument is absent.
        arrRelatedProperties = new ArrayList<>();

        Bundle mapBundle = getArguments();

        if (mapBundle != null) {

            if (mapBundle.containsKey(MapsUtills.property_key)) {
                // onMapReady dereferences main_property unconditionally, so the arguments are
                // expected to carry it under this key.
                main_property = (Properties) mapBundle.getSerializable(MapsUtills.property_key);
            }

            if (mapBundle.getParcelableArrayList(MapsUtills.related_properties_locations_key) != null) {
                arrRelatedProperties = new ArrayList<>();
                arrRelatedProperties = mapBundle.getParcelableArrayList(MapsUtills.related_properties_locations_key);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
        googleMap.setOnMarkerClickListener(this);

        // Coordinates arrive as strings; Double.valueOf throws NumberFormatException for text that
        // is not a number.
        LatLng mainPropertyLatlong = new LatLng(Double.valueOf(main_property.latitude), Double.valueOf(main_property.longitude));

        // Index -1 tags the main marker so onMarkerClick can tell it apart from related
        // properties; the empty colour is never parsed because isRelatedProperty is false.
        addMarker(mainPropertyLatlong, main_property.address, false, -1,"");

        addrelatedPropertyLocation(mainPropertyLatlong);

    }

    private void addrelatedPropertyLocation(LatLng mainLatlong) {

        for (int i = 0; i < arrRelatedProperties.size(); ++i) {

            RelatedProperties relatedProperties = arrRelatedProperties.get(i);
            // A related entry gets a marker only if its coordinates differ numerically from the
            // main property, MapsUtills.isInRange accepts the pair, and no earlier marker shares
            // its coordinate strings. For example, if indexes 0 and 3 both hold "12.9","77.6",
            // index 0 is added first and index 3 is then skipped.
            LatLng relatedPropertyLatlong = new LatLng(Double.valueOf(relatedProperties.latitude), Double.valueOf(relatedProperties.longitude));

            /**
             * Checks if marker is in range of the main property
             *
             * Also checks if the marker's lat and long are not equal to main property.
             */
            if ( (mainLatlong.latitude != Double.valueOf(relatedProperties.latitude) || mainLatlong.longitude != Double.valueOf(relatedProperties.longitude)) && MapsUtills.isInRange(mainLatlong.latitude, mainLatlong.longitude, relatedPropertyLatlong.latitude, relatedPropertyLatlong.longitude) && !isMarkerWithSameLocation(i)) {
                addMarker(relatedPropertyLatlong, relatedProperties.listingprice, true, i, relatedProperties.property_color);
                // Recorded only after the marker exists, so the first occurrence of a location
                // wins.
                arrAlreadyAddedMarkerIndexes.add(i);
            }
        }
    }

    private boolean isMarkerWithSameLocation(int currentIndex){

        // Comparison is by case-insensitive string equality, not by numeric value, against the
        // main property first and then every confirmed index.
        String currentLat = arrRelatedProperties.get(currentIndex).latitude,currentLong = arrRelatedProperties.get(currentIndex).longitude;

        if((main_property.latitude.equalsIgnoreCase(currentLat) && main_property.longitude.equalsIgnoreCase(currentLong))){
            return true;
        }else {

            for (int i = 0; i < arrAlreadyAddedMarkerIndexes.size(); ++i) {

                int confirmedIndex = arrAlreadyAddedMarkerIndexes.get(i);

                String confirmedLat = arrRelatedProperties.get(confirmedIndex).latitude,confirmedLong = arrRelatedProperties.get(confirmedIndex).longitude;

                if(confirmedLat.equalsIgnoreCase(currentLat) && confirmedLong.equalsIgnoreCase(currentLong)){
                    return true;
                }
            }
        }

        return false;
    }

    private void addMarker(LatLng propertyLatLng, String propertyTitle, boolean isRelatedProperty, int index, String property_color) {

        Marker marker;

        if (isRelatedProperty) {
            // Related markers render a price label tinted with the property's colour; the main
            // marker renders its address and centres the camera at zoom 14.
            marker = googleMap.addMarker(new MarkerOptions().position(propertyLatLng).icon(BitmapDescriptorFactory.fromBitmap(MapsUtills.getMarkerBitmapFromView(getRelateLocationView(propertyTitle, property_color)))));
        } else {
            marker = googleMap.addMarker(new MarkerOptions().position(propertyLatLng).icon(BitmapDescriptorFactory.fromBitmap(MapsUtills.getMarkerBitmapFromView(getMainLocationView(propertyTitle)))));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(propertyLatLng, 14));
        }

        // The tag is read back as an int in onMarkerClick, so every marker must receive one here.
        marker.setTag(index);
    }

    private View getMainLocationView(String propertyTitle) {

        View viewMain = View.inflate(getActivity(), R.layout.custom_marker_view, null);
        ((TextView) viewMain.findViewById(R.id.tv_propertyName)).setText(propertyTitle);

        return viewMain;
    }

    private View getRelateLocationView(String price,String mColor) {

        View viewMain = View.inflate(getActivity(), R.layout.related_properties_layout, null);
        ((TextView) viewMain.findViewById(R.id.tv_price)).setText(price);

        MapTextView iv_marker = (MapTextView) viewMain.findViewById(R.id.iv_marker);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // property_color must be a valid colour string.
        iv_marker.setTextColor(Color.parseColor(mColor));

        return viewMain;
    }

    @Override
    public void onClick(View v) {

        // Each toggle swaps both buttons' backgrounds and text colours so exactly one appears
        // selected, then changes the map type.
        if (v.getId() == R.id.tv_map) {

            tv_map.setBackgroundResource(R.drawable.maps_grey_background);
            tv_map.setTextColor(MapsUtills.getColor(getActivity(),R.color.maps_white));

            tv_satellite.setBackgroundResource(R.drawable.satelite_white_background);
            tv_satellite.setTextColor(MapsUtills.getColor(getActivity(),R.color.maps_black));

            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        } else if (v.getId() == R.id.tv_satellite) {

            tv_map.setBackgroundResource(R.drawable.maps_white_background);
            tv_satellite.setBackgroundResource(R.drawable.sateliite_grey_background);

            tv_map.setTextColor(MapsUtills.getColor(getActivity(),R.color.maps_black));
            tv_satellite.setTextColor(MapsUtills.getColor(getActivity(),R.color.maps_white));

            // Hybrid shows satellite imagery with road and place labels.
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        }else if(v.getId() == R.id.ic_mapsBack){
            ((MapsListener) getActivity()).onMapClosed(getSectionId(),getChapterId());
        }else if(v.getId() == R.id.ic_mapsNavigate){
            // The geo URI with a q parameter asks the receiving app to drop a pin at the main
            // property's coordinates.
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + main_property.latitude + "," + main_property.longitude + "?q=" + main_property.latitude + "," + main_property.longitude)));
        }
    }

    private String getSectionId(){
        // Falls back to an empty string when there are no arguments or the key is missing.
        return getArguments()!=null && getArguments().containsKey("section_id")?getArguments().getString("section_id"):"";
    }

    private String getChapterId(){
        return getArguments()!=null && getArguments().containsKey("chapter_id")?getArguments().getString("chapter_id"):"";
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Portrait orientation is re-requested on every resume, not only on first display.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mapView.onResume();

    }

    @Override
    public void onPause() {
        // The MapView is paused before the fragment itself.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        int index = (int) marker.getTag();

        // Only related-property markers notify the host; the main marker's -1 tag is ignored.
        if (index != -1) {
            ((MapsListener) getActivity()).onMarkerClicked(arrRelatedProperties.get(index), getSectionId());
        }

        // Returning false lets the map still perform its default marker behaviour of centring the
        // camera and showing the info window.
        return false;
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed together with the fragment's view, after which the host is told
        // the map is gone.
        mapView.onDestroy();
        super.onDestroyView();
        ((MapsListener) getActivity()).onMapDestroy();
    }

    /**
     * Implemented by the host activity, which receives show, close, destroy and related-marker tap
     * events along with the section and chapter ids from the arguments.
     */
    public interface MapsListener {
        void onMapShown();
        void onMapClosed(String sectionId, String chapterId);
        void onMapDestroy();
        void onMarkerClicked(RelatedProperties property,String sectionID);
    }

}
