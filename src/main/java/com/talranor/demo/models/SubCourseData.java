/*
 * Course or section summary that implements Serializable but not Parcelable, so it can go into a
 * Bundle only as a Serializable. Every field is a string except is_contains_only_content.
 */
package com.talranor.demo.models;

import java.io.Serializable;

public class SubCourseData implements Serializable {

    public String course_id;

    public String section_id;

    public String name;

    public String share_url;

    public String background;

    public String total_duration;

    public String no_of_chapters;

    public String no_of_sections;

    public String overall_avg_watched_percentage;

    public String is_paid;

    public String is_wish_list;

    public String is_sequence_order;

    public String no_of_default_sections;

    /**
     * The one int field. The rest, counts and yes/no flags alike, are strings, so any numeric or
     * boolean check on them needs parsing first.
     */
    public int is_contains_only_content;

    public String before_quiz_id;

    public String after_quiz_id;

    public String is_authorized;

    public String is_category_lock;

    public String category_lock_inst;

    public String before_quiz_status;

    public String after_quiz_status;

    public String is_pending_approval;

    public String no_of_total_contents;

    public String course_type;

    public String debug_log_hash;

    public String is_new;

    public String section_property_is_enabled;
}
