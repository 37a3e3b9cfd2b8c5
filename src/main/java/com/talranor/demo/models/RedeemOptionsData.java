/*
 * Gson model for a redeem-options response: a gamification flag held as a string, the user's point
 * total as an int, and a list of options that can be redeemed. Each option nests a Redeem_values
 * holding points, a code and a description. JSON keys come from the @SerializedName strings, so a
 * Java field can be renamed safely, but editing an annotation changes which key is read.
 */
package com.talranor.demo.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RedeemOptionsData {

    @SerializedName("gamification_enabled")
    public String gamification_enabled;

    @SerializedName("user_points")
    public int user_points;

    @SerializedName("redeem_option")
    public List<Redeem_option> redeem_option;


    public static class Redeem_option {

        @SerializedName("id")
        public String id;

        @SerializedName("redeem_type")
        public int redeem_type;

        @SerializedName("app_id")
        public String app_id;

        @SerializedName("course_id")
        public String course_id;

        @SerializedName("section_id")
        public String section_id;

        @SerializedName("redeem_values")
        public Redeem_values redeem_values;

        @SerializedName("no_of_default_sections")
        public int no_of_default_sections;

        @SerializedName("course_name")
        public String course_name;

        @SerializedName("course_image")
        public String course_image;

        @SerializedName("redeem_request_status")
        public String redeem_request_status;

        @SerializedName("is_contains_only_content")
        public int is_contains_only_content;

    }

    /**
     * points is a string here, while user_points above is an int, so comparing the two needs a
     * parse first.
     */
    public static class Redeem_values {

        @SerializedName("points")
        public String points;

        @SerializedName("code")
        public String code;

        @SerializedName("description")
        public String description;

    }
}
