/*
 * Describes a Gson-read response that holds top-level flags and text plus nested Sections and
 * Chapters wrappers. Each wrapper carries total_records, has_records and a list of Section or
 * Chapter objects. All fields carry @Expose with a @SerializedName equal to the field name, so
 * parsing works the same whether or not the Gson instance requires @Expose. Every nested class
 * implements Serializable, so the whole tree can go through Java serialization. No class declares
 * a serialVersionUID, so changing fields changes the computed identifier and stops older
 * serialized bytes from being read.
 */
package com.talranor.demo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ModelSectionChapter implements Serializable {
    /**
     * Kept as a String. The same key also appears on each Section, and the two values are read
     * independently.
     */
    @Expose
    @SerializedName("section_property_is_enabled")
    public String section_property_is_enabled;
    @Expose
    @SerializedName("sections")
    public Sections sections;
    /**
     * A missing key leaves false. A quoted JSON value is parsed with Boolean.parseBoolean, so only
     * a case-insensitive "true" yields true, and "1" yields false.
     */
    @Expose
    @SerializedName("valid")
    public boolean valid;
    @Expose
    @SerializedName("chapters")
    public Chapters chapters;
    @Expose
    @SerializedName("course_name")
    public String course_name;
    @Expose
    @SerializedName("message")
    public String message;
    /**
     * An int, so a missing key leaves 0. A JSON number or numeric string such as "1" gives 1,
     * while a non-numeric string makes Gson throw.
     */
    @Expose
    @SerializedName("is_contains_only_content")
    public int is_contains_only_content;
    /**
     * total_records is text and has_records is a boolean. Nothing here checks that either one
     * agrees with the size of the list.
     */
    public static class Chapters implements Serializable {
        @Expose
        @SerializedName("total_records")
        public String total_records;
        /**
         * Null when the key is absent or null rather than an empty list, so code iterating it must
         * handle null. Gson fills it with an ArrayList, which keeps the parent Serializable.
         */
        @Expose
        @SerializedName("chapter")
        public List<Chapter> chapter;
        @Expose
        @SerializedName("has_records")
        public boolean has_records;
    }

    /**
     * Counts such as fav_count, likes_count and comments_count are Strings, so they must be parsed
     * before any arithmetic.
     */
    public static class Chapter implements Serializable {
        @Expose
        @SerializedName("fav_count")
        public String fav_count;
        @Expose
        @SerializedName("likes_count")
        public String likes_count;
        @Expose
        @SerializedName("is_fav")
        public boolean is_fav;
        @Expose
        @SerializedName("is_liked")
        public boolean is_liked;
        @Expose
        @SerializedName("chapter_video_id")
        public String chapter_video_id;
        @Expose
        @SerializedName("video_is_paid")
        public String video_is_paid;
        @Expose
        @SerializedName("course_id")
        public String course_id;
        @Expose
        @SerializedName("description")
        public String description;
        @Expose
        @SerializedName("vimeo_response")
        public String vimeo_response;
        @Expose
        @SerializedName("tags")
        public String tags;
        @Expose
        @SerializedName("media_ext_type")
        public String media_ext_type;
        @Expose
        @SerializedName("video")
        public String video;
        @Expose
        @SerializedName("section_id")
        public String section_id;
        @Expose
        @SerializedName("before_quiz_status")
        public String before_quiz_status;
        @Expose
        @SerializedName("favorite_id")
        public String favorite_id;
        @Expose
        @SerializedName("is_external")
        public String is_external;
        @Expose
        @SerializedName("total_watched")
        public String total_watched;
        @Expose
        @SerializedName("video_id")
        public String video_id;
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("video_duration")
        public String video_duration;
        @Expose
        @SerializedName("watched_percentage")
        public String watched_percentage;
        @Expose
        @SerializedName("type")
        public String type;
        @Expose
        @SerializedName("share_url")
        public String share_url;
        @Expose
        @SerializedName("before_quiz_id")
        public String before_quiz_id;
        @Expose
        @SerializedName("after_quiz_id")
        public String after_quiz_id;
        @Expose
        @SerializedName("download_url")
        public String download_url;
        @Expose
        @SerializedName("external_url")
        public String external_url;
        @Expose
        @SerializedName("after_quiz_status")
        public String after_quiz_status;
        /**
         * An int, unlike most fields in this class. It stays 0 when the key is missing.
         */
        @Expose
        @SerializedName("is_new")
        public int is_new;
        @Expose
        @SerializedName("cover")
        public String cover;
        @Expose
        @SerializedName("comment_id")
        public String comment_id;
        @Expose
        @SerializedName("end_message")
        public String end_message;
        @Expose
        @SerializedName("comments_count")
        public String comments_count;
        @Expose
        @SerializedName("video_type")
        public String video_type;
        @Expose
        @SerializedName("is_commented")
        public boolean is_commented;
        @Expose
        @SerializedName("is_watched")
        public boolean is_watched;
        @Expose
        @SerializedName("like_id")
        public String like_id;
        /**
         * Refers to the empty Properties class, so every member inside the incoming object is
         * discarded.
         */
        @Expose
        @SerializedName("properties")
        public Properties properties;
    }
    /**
     * Has no fields, so Gson builds an instance from a JSON object and skips all of its members. A
     * JSON primitive at this key makes parsing fail instead. The class implements Serializable
     * because a Chapter holds a reference to it.
     */
    public static class Properties implements Serializable {

    }
    /**
     * Same shape as Chapters. The section list is null when its key is missing.
     */
    public static class Sections implements Serializable {
        @Expose
        @SerializedName("total_records")
        public String total_records;
        @Expose
        @SerializedName("section")
        public List<Section> section;
        @Expose
        @SerializedName("has_records")
        public boolean has_records;
    }

    public static class Section implements Serializable {
        @Expose
        @SerializedName("name")
        public String name;
        @Expose
        @SerializedName("description")
        public String description;
        @Expose
        @SerializedName("no_of_chapters")
        public String no_of_chapters;
        @Expose
        @SerializedName("background")
        public String background;
        @Expose
        @SerializedName("type")
        public String type;
        @Expose
        @SerializedName("is_paid")
        public String is_paid;
        @Expose
        @SerializedName("total_duration")
        public String total_duration;
        @Expose
        @SerializedName("section_property_is_enabled")
        public String section_property_is_enabled;
        @Expose
        @SerializedName("section_id")
        public String section_id;
        @Expose
        @SerializedName("before_quiz_id")
        public String before_quiz_id;
        /**
         * Unlike before_quiz_id and Chapter.after_quiz_id, this is an int. A missing key leaves 0,
         * "12" reads as 12, and a non-numeric string makes Gson throw a JsonSyntaxException.
         */
        @Expose
        @SerializedName("after_quiz_id")
        public int after_quiz_id;
        @Expose
        @SerializedName("before_quiz_status")
        public String before_quiz_status;
        /**
         * Stays 0 when the key is missing.
         */
        @Expose
        @SerializedName("is_new")
        public int is_new;
        @Expose
        @SerializedName("share_url")
        public String share_url;
        @Expose
        @SerializedName("after_quiz_status")
        public String after_quiz_status;

    }
}
