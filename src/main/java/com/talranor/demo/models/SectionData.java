/*
 * Section summary that can be passed between Android components either as a Parcelable, through
 * CREATOR and writeToParcel, or through Java serialization; the two paths are independent. The
 * Parcel constructor and writeToParcel must list the same 13 fields in the same order, because a
 * Parcel stores values without names.
 */
package com.talranor.demo.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SectionData implements Parcelable, Serializable {
    public String no_of_chapters;

    public String section_id;

    public String is_paid;

    public String total_duration;

    public String background;

    public String name;

    public String before_quiz_id;

    public String after_quiz_id;

    public String before_quiz_status;

    public String after_quiz_status;

    public String share_url;

    public String course_id;

    /**
     * course_id and section_property_is_enabled are written last in the parcel.
     */
    public String section_property_is_enabled;

    /**
     * This is the only constructor, so an instance is built from a Parcel or restored by Java
     * deserialization, and a plain new SectionData() does not compile. Each readString takes the
     * next value, so it pairs one-to-one with the writeString at the same position.
     */
    public SectionData(Parcel in) {
        no_of_chapters = in.readString();
        section_id = in.readString();
        is_paid = in.readString();
        total_duration = in.readString();
        background = in.readString();
        name = in.readString();
        before_quiz_id = in.readString();
        after_quiz_id = in.readString();
        before_quiz_status = in.readString();
        after_quiz_status = in.readString();
        share_url = in.readString();
        course_id = in.readString();
        section_property_is_enabled = in.readString();
    }

    /**
     * createFromParcel passes the Parcel to the constructor; newArray returns an array of null
     * slots.
     */
    public static final Creator<SectionData> CREATOR = new Creator<SectionData>() {
        @Override
        public SectionData createFromParcel(Parcel in) {
            return new SectionData(in);
        }

        @Override
        public SectionData[] newArray(int size) {
            return new SectionData[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(no_of_chapters);
        dest.writeString(section_id);
        dest.writeString(is_paid);
        dest.writeString(total_duration);
        dest.writeString(background);
        dest.writeString(name);
        dest.writeString(before_quiz_id);
        dest.writeString(after_quiz_id);
        dest.writeString(before_quiz_status);
        dest.writeString(after_quiz_status);
        dest.writeString(share_url);
        dest.writeString(course_id);
        dest.writeString(section_property_is_enabled);
    }

}
