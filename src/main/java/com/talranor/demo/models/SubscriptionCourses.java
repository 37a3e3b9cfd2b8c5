/*
 * Gson model for a course's subscription offer: text fields for description, features, heading and
 * trial, plus a list of subscription types, each with a title, a price and store product ids.
 * Every field is marked @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation still
 * reads and writes all of them. Both classes are Serializable.
 */
package com.talranor.demo.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SubscriptionCourses implements Serializable {

    @Expose
    @SerializedName("course_id")
    public String course_id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("app_description")
    public String app_description;

    @Expose
    @SerializedName("app_features")
    public String app_features;

    @Expose
    @SerializedName("app_heading")
    public String app_heading;

    @Expose
    @SerializedName("trial")
    public String trial;

    @Expose
    @SerializedName("subscription_types")
    public List<Subscription_types> subscription_types;

    public static class Subscription_types implements Serializable {

        @Expose
        @SerializedName("type")
        public String type;

        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("price")
        public String price;

        @Expose
        @SerializedName("play_store_product_id")
        public String play_store_product_id;

        @Expose
        @SerializedName("app_store_product_id")
        public String app_store_product_id;


        /**
         * The annotation string, not the field name, decides the key, so this reads the key
         * discription exactly as spelled.
         */
        @Expose
        @SerializedName("discription")
        public String discription;


        /**
         * Reads the JSON key itemIsChecked into a field with a different name; renaming the field
         * leaves the key unchanged.
         */
        @Expose
        @SerializedName("itemIsChecked")
        public int itemClickedStatus;
    }

}
