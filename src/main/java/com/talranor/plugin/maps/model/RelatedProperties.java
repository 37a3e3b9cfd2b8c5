/*
 * Carries a related property's id, price, coordinates, status and color across an intent as a
 * Parcelable, so a list of them can be read back with getParcelableArrayList.
 */
package com.talranor.plugin.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RelatedProperties implements Parcelable {

    public String chapter_id;
    public String listingid;
    public String listingprice;
    public String latitude;
    public String longitude;
    public String property_status;
    public String property_color;


    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
     * means changing both, or values land in the wrong fields.
     */
    public RelatedProperties(Parcel in){

        chapter_id = in.readString();
        listingid = in.readString();
        listingprice = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        property_status = in.readString();
        property_color = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(chapter_id);
        dest.writeString(listingid);
        dest.writeString(listingprice);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(property_status);
        dest.writeString(property_color);
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<RelatedProperties> CREATOR = new Creator<RelatedProperties>() {
        @Override
        public RelatedProperties createFromParcel(Parcel in) {
            return new RelatedProperties(in);
        }

        @Override
        public RelatedProperties[] newArray(int size) {
            return new RelatedProperties[size];
        }
    };
}
