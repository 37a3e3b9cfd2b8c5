/*
 * Holds one property listing as plain string fields; it is Serializable so it can travel in an
 * intent extra, and the map screen parses latitude and longitude as doubles.
 */
package com.talranor.plugin.maps.model;

import java.io.Serializable;

public class Properties implements Serializable {

    public String bedrooms;
    public String bathrooms;
    public String sqft;
    public String city;
    public String state;
    public String key_name;
    public String zipcode;
    public String latitude;
    public String longitude;
    public String listingid;
    public String listingprice;
    public String property_status;
    public String address;
    public String[] slider_images;
    public String make_offer_url;
    public String idxid;
}
