/*
 * Chapter or section item that Gson fills from the JSON keys named by @SerializedName, and that
 * Android can pass between components as a Parcelable. writeToParcel and the Parcel constructor
 * work as a pair: a Parcel stores values without names, so the constructor must read each field in
 * the same order, and with the same kind of call, that writeToParcel used. The framework rebuilds
 * instances through CREATOR, which calls that constructor. Only properties is left out of the
 * parcel, so it does not survive a round trip.
 */
package com.talranor.demo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SectionChapter implements Parcelable {

    @SerializedName("type")
    public String type;

    @SerializedName("section_id")
    public String section_id;

    @SerializedName("chapter_video_id")
    public String chapter_video_id;


    @SerializedName("title")
    public String title;

    /**
     * Neither writeToParcel nor the Parcel constructor touches this field, so a copy rebuilt from
     * a Parcel holds null here even when the original had properties; Properties itself is not
     * Parcelable.
     */
    @SerializedName("properties")
    public Properties properties;

    @SerializedName("video_type")
    public String video_type;

    @SerializedName("cover")
    public String cover;

    @SerializedName("video")
    public String video;

    @SerializedName("video_id")
    public String video_id;

    @SerializedName("video_duration")
    public String video_duration;

    @SerializedName("likes_count")
    public String likes_count;

    @SerializedName("fav_count")
    public String fav_count;

    @SerializedName("comments_count")
    public String comments_count;

    @SerializedName("end_message")
    public String end_message;

    /**
     * This flag, like is_fav, is_commented and is_watched, travels through the parcel as a single
     * byte rather than as a string.
     */
    @SerializedName("is_liked")
    public boolean is_liked;

    @SerializedName("like_id")
    public String like_id;

    @SerializedName("is_fav")
    public boolean is_fav;

    @SerializedName("favorite_id")
    public String favorite_id;

    @SerializedName("is_commented")
    public boolean is_commented;

    @SerializedName("comment_id")
    public String comment_id;

    @SerializedName("is_watched")
    public boolean is_watched;

    @SerializedName("watched_percentage")
    public String watched_percentage;

    @SerializedName("total_watched")
    public String total_watched;

    @SerializedName("video_is_paid")
    public String video_is_paid;

    @SerializedName("before_quiz_id")
    public String before_quiz_id;

    @SerializedName("after_quiz_id")
    public String after_quiz_id;

    @SerializedName("before_quiz_status")
    public String before_quiz_status;

    @SerializedName("after_quiz_status")
    public String after_quiz_status;

    @SerializedName("share_url")
    public String share_url;

    /**
     * is_new is an int, unlike most flags in this class, and it is parcelled with writeInt and
     * readInt.
     */
    @SerializedName("is_new")
    public int is_new;

    @SerializedName("download_url")
    public String download_url;

    @SerializedName("vimeo_response")
    public String vimeo_response;

    @SerializedName("is_external")
    public String is_external;

    @SerializedName("external_url")
    public String external_url;

    @SerializedName("tags")
    public String tags;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("no_of_chapters")
    public String no_of_chapters;

    @SerializedName("background")
    public String background;

    @SerializedName("total_duration")
    public String total_duration;

    @SerializedName("is_paid")
    public String is_paid;

    @SerializedName("section_property_is_enabled")
    public String section_property_is_enabled;


    /**
     * Reads 41 values in exactly the order writeToParcel writes them. Swapping two reads, or
     * adding a field on only one side, shifts every later value onto the wrong field or the wrong
     * read type. Because the constructor is protected, code outside the package reaches it through
     * CREATOR.
     */
    protected SectionChapter(Parcel in) {
        type = in.readString();
        section_id = in.readString();
        chapter_video_id = in.readString();
        title = in.readString();
        video_type = in.readString();
        cover = in.readString();
        video = in.readString();
        video_id = in.readString();
        video_duration = in.readString();
        likes_count = in.readString();
        fav_count = in.readString();
        comments_count = in.readString();
        end_message = in.readString();
        // Any non-zero byte counts as true. writeToParcel writes 1 or 0, so with is_liked true and
        // is_fav false, the bytes 1 and 0 come back as true and false.
        is_liked = in.readByte() != 0;
        like_id = in.readString();
        is_fav = in.readByte() != 0;
        favorite_id = in.readString();
        is_commented = in.readByte() != 0;
        comment_id = in.readString();
        is_watched = in.readByte() != 0;
        watched_percentage = in.readString();
        total_watched = in.readString();
        video_is_paid = in.readString();
        before_quiz_id = in.readString();
        after_quiz_id = in.readString();
        before_quiz_status = in.readString();
        after_quiz_status = in.readString();
        share_url = in.readString();
        // Must stay readInt to match the writeInt in writeToParcel; reading it as a string would
        // misalign every later field.
        is_new = in.readInt();
        download_url = in.readString();
        vimeo_response = in.readString();
        is_external = in.readString();
        external_url = in.readString();
        tags = in.readString();
        name = in.readString();
        description = in.readString();
        no_of_chapters = in.readString();
        background = in.readString();
        total_duration = in.readString();
        is_paid = in.readString();
        section_property_is_enabled = in.readString();
    }

    /**
     * Framework hook for unparcelling: createFromParcel delegates to the protected constructor,
     * and newArray returns an array of the requested size whose slots are all null.
     */
    public static final Creator<SectionChapter> CREATOR = new Creator<SectionChapter>() {
        @Override
        public SectionChapter createFromParcel(Parcel in) {
            return new SectionChapter(in);
        }

        @Override
        public SectionChapter[] newArray(int size) {
            return new SectionChapter[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 41 of the 42 fields, skipping properties, in the order the Parcel constructor reads
     * them. A new parcelled field needs a write here and a read there at the same position. The
     * flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(section_id);
        dest.writeString(chapter_video_id);
        dest.writeString(title);
        dest.writeString(video_type);
        dest.writeString(cover);
        dest.writeString(video);
        dest.writeString(video_id);
        dest.writeString(video_duration);
        dest.writeString(likes_count);
        dest.writeString(fav_count);
        dest.writeString(comments_count);
        dest.writeString(end_message);
        dest.writeByte((byte) (is_liked ? 1 : 0));
        dest.writeString(like_id);
        dest.writeByte((byte) (is_fav ? 1 : 0));
        dest.writeString(favorite_id);
        dest.writeByte((byte) (is_commented ? 1 : 0));
        dest.writeString(comment_id);
        dest.writeByte((byte) (is_watched ? 1 : 0));
        dest.writeString(watched_percentage);
        dest.writeString(total_watched);
        dest.writeString(video_is_paid);
        dest.writeString(before_quiz_id);
        dest.writeString(after_quiz_id);
        dest.writeString(before_quiz_status);
        dest.writeString(after_quiz_status);
        dest.writeString(share_url);
        dest.writeInt(is_new);
        dest.writeString(download_url);
        dest.writeString(vimeo_response);
        dest.writeString(is_external);
        dest.writeString(external_url);
        dest.writeString(tags);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(no_of_chapters);
        dest.writeString(background);
        dest.writeString(total_duration);
        dest.writeString(is_paid);
        dest.writeString(section_property_is_enabled);
    }

    public static class Properties {

        public String key_name;

        public String address;

        public String bathrooms;

        public String bedrooms;

        public String city;

        public String idxid;

        public String latitude;

        public String listingid;

        public String listingprice;

        public String longitude;

        public String make_offer_url;

        public String state;

        public String[] slider_images;

        public String zipcode;

        public String property_status;

        public String sqft;

    }
}
